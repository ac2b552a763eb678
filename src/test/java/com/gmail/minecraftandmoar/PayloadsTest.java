/*
 * Builds payload bytes by hand with Wire and wraps them with recv into "recv tarkov:<path> <hex>"
 * commands for ModHost. The tests then check the static client state that the receivers change.
 * One test decodes straight through each payload's PACKET_CODEC instead, and another reads the
 * movement bytes the client sends back. State in EFTModMain, MuzzleLightHandler, GpuSmokeHit and
 * LimbData is shared between tests. So each test runs "join" and "tick" first and puts back what
 * it changed in a finally block.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.gui.LimbData;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.mojang.authlib.GameProfile;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.class_310;
import net.minecraft.class_742;
import org.junit.jupiter.api.Test;

/** EFTModMain's play payloads: the server's bytes go through the registered codec to the receiver. */
class PayloadsTest {
    /** Payload bytes in the server's layout (big-endian, strings as an int length and UTF-8). */
    static final class Wire {
        /**
         * Every write goes to the end of one growing buffer and each method returns this, so a
         * payload reads left to right in the order the receiver decodes it.
         */
        final ByteBuf buf = Unpooled.buffer();
        Wire i(int v) { buf.writeInt(v); return this; }
        Wire f(float v) { buf.writeFloat(v); return this; }
        Wire d(double v) { buf.writeDouble(v); return this; }
        Wire b(int v) { buf.writeByte(v); return this; }
        Wire l(long v) { buf.writeLong(v); return this; }
        /**
         * Sixteen bytes: the most significant long first, then the least significant one.
         */
        Wire u(UUID v) { return l(v.getMostSignificantBits()).l(v.getLeastSignificantBits()); }
        /**
         * Takes any object through toString, so a UUID and a plain string are written alike: a
         * four-byte length, then the UTF-8 bytes, so "ab" becomes 00000002 6162.
         */
        Wire s(Object v) { byte[] x = v.toString().getBytes(StandardCharsets.UTF_8); buf.writeInt(x.length); buf.writeBytes(x); return this; }
        Wire raw(byte[] v) { buf.writeBytes(v); return this; }
    }

    static Wire w() { return new Wire(); }

    /**
     * hexDump covers only the readable bytes and leaves the reader index alone, so the whole Wire
     * is spelled out in the command.
     */
    static String recv(String path, Wire w) { return "recv tarkov:" + path + " " + ByteBufUtil.hexDump(w.buf); }

    /**
     * Reads a private static field; get(null) works only because the field belongs to no instance.
     */
    static Object hidden(Class<?> owner, String field) throws Exception {
        var f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void payloadsBuiltWithCustomCodecsDecodeToTheValuesWritten() {
        var effect = EFTModMain.EffectPacket.PACKET_CODEC.decode(w().f(1.5f).f(-2f).f(64.25f).i(420).buf);
        assertEquals(new EFTModMain.EffectPacket(1.5f, -2f, 64.25f, 420), effect);
        // One byte, three floats and one byte make 14 bytes, all of which the codec must consume,
        // as the isReadable check shows.
        ByteBuf melee = w().b(2).f(3f).f(4f).f(5f).b(-1).buf;
        assertEquals(new EFTModMain.MeleePacket((byte) 2, 3f, 4f, 5f, (byte) -1), EFTModMain.MeleePacket.PACKET_CODEC.decode(melee));
        assertFalse(melee.isReadable());
        // A reload without its optional rounds byte decodes as -1 rounds.
        assertEquals(-1, EFTModMain.ReloadingPacket.PACKET_CODEC.decode(w().b(1).buf).rounds());
    }

    @Test
    void portalFlameAutomaticMuzzleLightAndCollisionPayloadsReachTheirReceivers() throws Exception {
        // A join and a tick come first, so the client world exists before any payload arrives.
        ModHost.run("join", "tick");
        var world = class_310.method_1551().field_1687;
        UUID shooter = UUID.randomUUID(), box = UUID.randomUUID();
        // An entity with the shooter's profile enters the world, so the light packet's UUID
        // matches a player who is present.
        world.method_53875(new class_742(world, new GameProfile(shooter, "Shooter")));
        try {
            // The effect is at 1, 70, 1 with type PORTAL_FLAME. The light carries the shooter's
            // UUID, a float 2, an int 1 that shows up as fireMode, and 50. Each collision is a
            // UUID, a centre, nine floats in an identity pattern and three half sizes, so the
            // first box is 1 high.
            ModHost.run(recv("effect", w().f(1).f(70).f(1).i(EFTModMain.PORTAL_FLAME)),
                    recv("light", w().s(shooter).f(2).i(1).i(50)),
                    recv("collisions", w().s(box).f(0).f(65).f(0).f(1).f(0).f(0).f(0).f(1).f(0).f(0).f(0).f(1).f(0.5f).f(0.5f).f(0.5f)),
                    // the same UUID again, 2.8 high: cut into three boxes that replace the first one
                    recv("collisions", w().s(box).f(0).f(65).f(0).f(1).f(0).f(0).f(0).f(1).f(0).f(0).f(0).f(1).f(0.5f).f(1.4f).f(0.5f)),
                    "tick");
            // The gas array is private, so it is read by reflection; any non-null slot of type
            // PORTAL shows the effect payload started the portal gas.
            var gas = (GpuSmokeHit.GasInstance[]) hidden(GpuSmokeHit.class, "activeGas");
            assertTrue(Arrays.stream(gas).anyMatch(g -> g != null && g.type == GpuSmokeHit.GasType.PORTAL));
            assertEquals(1, MuzzleLightHandler.getState(shooter).fireMode, "automatic fire stays hot between packets");
            var boxes = EFTModMain.COLLISIONS.get(box);
            // Three boxes, not four: the second packet with the same UUID replaced the first one's
            // entry.
            assertEquals(3, boxes.size());
            assertEquals(63.58, boxes.get(0).field_1322, 1e-5); // 65 - 1.4, grown by 0.02

            Thread.sleep(60); // no light packet for more than 52 ms: the burst is over
            // An int 0 in collision_clear empties the whole map, and the tick after the 60 ms
            // sleep drops the shooter's light state.
            ModHost.run(recv("collision_clear", w().i(0)), "tick");
            assertNull(MuzzleLightHandler.getState(shooter));
            assertTrue(EFTModMain.COLLISIONS.isEmpty());
        } finally {
            EFTModMain.gasEffectsEnabled = false; // the gas off for a tick empties its slots
            ModHost.run("tick");
            EFTModMain.gasEffectsEnabled = true;
        }
    }

    @Test
    void movementIsSentOnlyWhileAMovementKeyIsHeld() throws Exception {
        var out = ModHost.run("join", "tick", "hold key.forward", "tick", "release key.forward", "tick");
        // Facing yaw 0, forward is +z at walking speed 0.2 (x is -0.0): sent once, only while held.
        assertEquals(1, out.stream().filter(l -> l.startsWith("sent tarkov:movement")).count(), out.toString());
        // The dump reads 80000000 for x as the float -0.0, 3e4ccccd for z as the float 0.2, then
        // one byte 00.
        assertTrue(out.contains("sent tarkov:movement 800000003e4ccccd00"), out.toString());
    }

    @Test
    void playerAndHudPayloadsReachTheirReceivers() throws Exception {
        ModHost.run("join", "tick");
        UUID other = UUID.randomUUID();
        // The name comes from a random UUID, so no earlier level entry can match it.
        String name = "Lvl" + other.toString().substring(0, 8);
        // Two recoil packets of 0.5 and 1.5 sum to 1.0 yaw and 3.0 pitch. The backpack packet
        // whose string is not a UUID is dropped. limbupdate sends limb 2, value 40 and flags 5.
        ModHost.run(recv("vibe", w().i(3)), recv("kraftzoom", w().i(4)),
                recv("recoil", w().f(0.5f).f(1.5f)), recv("recoil", w().f(0.5f).f(1.5f)),
                recv("backpack", w().s(other).i(7)), recv("backpack", w().s("not-a-uuid").i(8)),
                recv("lvl", w().s(name).i(15)), recv("limbupdate", w().i(2).i(40).i(5)));
        try {
            assertEquals(3, EFTModMain.vibe);
            // kraftzoom's int 4 is stored as the double 4.0.
            assertEquals(4.0, EFTModMain.zoomLevel);
            // Recoil impulses add up until the camera takes them.
            assertEquals(1.0f, EFTModMain.consumeYawImpulse());
            assertEquals(3.0f, EFTModMain.consumePitchImpulse());
            // Taking an impulse resets it, so a second read gives 0.
            assertEquals(0f, EFTModMain.consumeYawImpulse());
            assertEquals(1f, EFTModMain.recoilShock);
            assertEquals(7, EFTModMain.CACHED_BACKPACKS.get(other));
            assertFalse(EFTModMain.CACHED_BACKPACKS.containsValue(8));

            // Level and limb values are checked only after this extra tick.
            ModHost.run("tick");
            assertEquals(15, PlayerLevelManager.get(name).level());
            assertEquals(0x55FF55, PlayerLevelManager.get(name).color().method_27716());
            // 5 is binary 101, so bits 0 and 2 are set: the second and fourth arguments are true
            // and the third is false.
            assertEquals(new LimbData(40, true, false, true), LimbData.LIMB_MAP.get(2)); // flags 5: bleeding, fracture
        } finally {
            // Recoil and limb state is static and outlives the test, so it is cleared here for the
            // tests that follow.
            EFTModMain.consumePitchImpulse2();
            EFTModMain.consumeYawImpulse2();
            EFTModMain.recoilShock = 0f;
            LimbData.LIMB_MAP.remove(2);
        }
    }
}
