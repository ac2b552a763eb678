/*
 * Drives client world effects through the test host. Each test encodes a payload with the mod's
 * own codec and feeds it to ModHost as a "recv tarkov:<id> <hex>" event. It then runs ticks and
 * frames and checks the shared static state the effect changes: the tracer list, the grenade map,
 * gas slots, light arrays and screen-effect levels. Private state is read by reflection through
 * field. Most tests finish with quiet, which runs 30 more tick-and-frame rounds and fails if any
 * printed line starts with "error". Because all of this state is static and shared, tests clear
 * lists or gas slots before they assert.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.render.GpuSmokeHit.*;
import static com.gmail.minecraftandmoar.render.GrenadeClient.*;
import static com.gmail.minecraftandmoar.render.ShotgunBlast.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.EFTModMain.*;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.gmail.minecraftandmoar.render.GrenadeClient;
import com.gmail.minecraftandmoar.render.GrenadeExplosion;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.minecraft.*;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** World effects: a payload, then ticks and frames change the effect's state. */
class EffectsTest {
    /**
     * The manager's own list, not a copy: tests clear it and read it directly.
     */
    static final List<ClientTracer> TRACERS = ClientTracerManager.TRACERS;

    static <T> String recv(String id, class_9139<ByteBuf, T> codec, T v) {
        // Encodes with the same codec the client decodes with, so the hex dump after the id is
        // exactly the payload bytes the host delivers.
        ByteBuf b = Unpooled.buffer();
        codec.encode(b, v);
        return "recv tarkov:" + id + " " + ByteBufUtil.hexDump(b);
    }

    static List<String> run(String... events) throws Exception { return ModHost.run(events); }

    /** Then 30 ticks and frames: no error printed. */
    static void quiet(List<String> out) throws Exception {
        List<String> all = new ArrayList<>(out);
        for (int i = 0; i < 30; i++) all.addAll(run("tick", "frame"));
        assertTrue(all.stream().noneMatch(l -> l.startsWith("error")), all.toString());
    }

    /** Ticks and frames, a few ms apart for worker threads, until done. */
    static List<String> until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        List<String> out = new ArrayList<>();
        // At most 200 rounds of about 5 ms, about a second, before the final assertion fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            out.addAll(run("tick", "frame"));
            Thread.sleep(5);
        }
        assertTrue(done.call());
        return out;
    }

    static Object field(Class<?> c, String name, Object on) throws Exception {
        var f = c.getDeclaredField(name);
        // Returns null instead of throwing when access is refused, so the caller's cast or lookup
        // fails on that null.
        return f.trySetAccessible() ? f.get(on) : null;
    }

    static class_310 mc() { return class_310.method_1551(); }

    /**
     * Only the last argument varies between tests; it is the effect id.
     */
    static String effect(int type) { return recv("effect", EffectPacket.PACKET_CODEC, new EffectPacket(1, 70, 1, type)); }

    static String tracer(float speed, int color) {
        return recv("tracer", TracerPacket.PACKET_CODEC, new TracerPacket(10, 70, 10, 0, 0, speed, color));
    }

    @Test
    void tracerFliesThenExpiresAndOnlyTheNewest256AreKept() throws Exception {
        run("join");
        TRACERS.clear();
        var out = run(tracer(1000f, 7), "tick");
        assertEquals(7, TRACERS.getFirst().color);
        assertEquals(100f, TRACERS.getFirst().travelDistance, 1e-3); // nothing in the air stops it
        Thread.sleep(200); // 0.1 s flight + 50 ms fade
        run("tick");
        assertTrue(TRACERS.isEmpty());
        List<String> many = new ArrayList<>();
        // 300 tracers with colours 0 to 299 arrive in one batch.
        for (int i = 0; i < 300; i++) many.add(tracer(1f, i));
        many.add("tick");
        out = run(many.toArray(String[]::new));
        assertEquals(256, TRACERS.size());
        // 300 − 256 = 44, so colour 44 is the oldest one kept.
        assertEquals(44, TRACERS.getFirst().color); // the 44 oldest made room
        quiet(out);
    }

    static String blast(int pellets, byte kind) {
        return recv("shotblast", ShotBlastPacket.PACKET_CODEC,
                new ShotBlastPacket(10, 70, 10, 30, -10, 200f, pellets, 4f, kind, -5, 42L));
    }

    static List<String> pelletDirections() {
        // Pellets are picked out by the colour 0xFFC266; the remaining tracers are sparks.
        return TRACERS.stream().filter(t -> t.color == 0xFFC266).map(t -> t.direction.toString()).toList();
    }

    @Test
    void shotgunBlastDrawsSeededPelletsOrOneSlugPlusSparks() throws Exception {
        run("join");
        TRACERS.clear();
        var out = run(blast(100, KIND_BUCKSHOT), "tick");
        var dirs = pelletDirections();
        assertTrue(dirs.size() == 32 && TRACERS.size() == 32 + 18); // 100 pellets clamp to 32; 18 sparks
        assertEquals(ClientTracerManager.directionFromYawPitch(30, -10).method_1029().toString(), dirs.get(0)); // pellet 0 on the aim
        TRACERS.clear();
        run(blast(100, KIND_BUCKSHOT), "tick");
        assertEquals(dirs, pelletDirections()); // same seed, same pattern
        for (byte kind : new byte[] {KIND_SLUG, KIND_EXPLOSIVE_SLUG}) {
            TRACERS.clear();
            out = run(blast(1, kind), "tick");
            // A slug draws one tracer in its own colour, and the rest are sparks: 9 − 1 = 8 for a
            // slug, 27 − 1 = 26 for an explosive slug.
            int color = kind == KIND_SLUG ? 0xFFE6A8 : 0xFF6A30;
            assertEquals(1, TRACERS.stream().filter(t -> t.color == color).count());
            assertEquals(kind == KIND_SLUG ? 9 : 27, TRACERS.size());
        }
        quiet(out);
    }

    static String grenade(int id, double y, float vx, float vy, int fuse, int flags) {
        return recv("grenade", GrenadeStatePacket.PACKET_CODEC,
                new GrenadeStatePacket(id, TYPE_FRAG, 0, 0, y, 0, vx, vy, 0, fuse, (byte) flags, 1));
    }

    static String grenadeBlast(int id, int kind) {
        return recv("grenadeblast", GrenadeBlastPacket.PACKET_CODEC,
                new GrenadeBlastPacket(id, (byte) kind, 0, 0, 3, 1f));
    }

    /** A grenade body's x or y; NaN when gone. */
    static double at(int id, String axis) throws Exception {
        // GRENADES is keyed by grenade id, and axis names a double field on the stored body.
        Object g = ((Map<?, ?>) field(GrenadeClient.class, "GRENADES", null)).get(id);
        return g == null ? Double.NaN : (double) field(g.getClass(), axis, g);
    }

    @Test
    void grenadeFliesBouncesRestsAndBlasts() throws Exception {
        run("join", "tick 200");
        // Grenade 7 is thrown from height 80 with sideways and upward speed, then flies
        // client-side for 30 ticks.
        var out = run(grenade(7, 80, 0.3f, 0.2f, 80, FLAG_THROWN | FLAG_BOUNCE), "tick 30");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("sound")), out.toString()); // no thud on spawn
        assertTrue(at(7, "y") < 80 && at(7, "x") > 3, "arcs and falls");
        // A second state for the same id moves the grenade, and the bounce flag makes it thud.
        out = run(grenade(7, 75, 0.1f, 0.2f, 50, FLAG_BOUNCE), "tick");
        var thud = out.stream().filter(l -> l.startsWith("sound ")).findFirst().orElseThrow().split(" ");
        // Volume is speed times 1.6; the velocity (0.1, 0.2, 0) has squared length 0.01 + 0.04 =
        // 0.05.
        assertEquals(Math.sqrt(0.05) * 1.6, Float.parseFloat(thud[2]), 1e-4); // louder when faster
        run(grenade(7, 70, 0f, 0f, 50, FLAG_AT_REST), "tick 20");
        assertEquals(70.0, at(7, "y")); // a resting body stays
        run(grenade(8, 90, 0f, 0f, 5, FLAG_THROWN), "tick 65");
        assertFalse(Double.isNaN(at(8, "y"))); // fuse 5 + 60 grace ticks
        run("tick");
        assertTrue(Double.isNaN(at(8, "y"))); // no blast came: dropped

        TRACERS.clear();
        out = run(grenadeBlast(7, BLAST_FRAG), "tick");
        assertTrue(Double.isNaN(at(7, "y")));
        assertEquals(GrenadeExplosion.FRAGMENT_STREAKS, TRACERS.size()); // shrapnel streaks
        assertTrue(EFTModMain.concussionEffect > 0.5f && EFTModMain.suppressionEffect > 0.3f);
        ScreenEffects.updateShockwave(); // as PostPassMixin: the shock ring around the blast on screen
        assertTrue(ScreenEffects.shockwave.z > 0f && ScreenEffects.shockwave.w > 0.5f, ScreenEffects.shockwave.toString());
        assertTrue(ClientLightShaderManager.EFT_LIGHT_COLORS[15] > 0f); // blast light
        // After 450 ms and 201 more ticks, the concussion and the blast light are both exactly
        // zero.
        Thread.sleep(450);
        run("tick", "tick 200");
        assertTrue(EFTModMain.concussionEffect == 0f && ClientLightShaderManager.EFT_LIGHT_COLORS[15] == 0f);
        out = run(grenadeBlast(9, BLAST_FLASH), "tick");
        assertTrue(EFTModMain.concussionEffect == 0f && EFTModMain.suppressionEffect > 0f); // a flash only suppresses
        quiet(out);
        TRACERS.clear();
    }

    static List<GasType> gas() throws Exception {
        // activeGas is a fixed array of slots. Empty slots map to null, so the list keeps its
        // length, which is four in these tests.
        return Arrays.stream((GasInstance[]) field(GpuSmokeHit.class, "activeGas", null))
                .map(g -> g == null ? null : g.type).toList();
    }

    static int pending() throws Exception {
        return ((java.util.Collection<?>) field(GpuSmokeHit.class, "pendingGas", null)).size();
    }

    /** The gas setting off: the next tick empties the slots and the queue. */
    static void clearGas() throws Exception {
        // Turning the setting off for one tick is what empties the slots; it is switched back on
        // so later steps can spawn gas again.
        EFTModMain.gasEffectsEnabled = false;
        run("tick");
        EFTModMain.gasEffectsEnabled = true;
    }

    @Test
    void gasSlotsGoByPriorityQueueBrieflyAndKeepTheMapFlares() throws Exception {
        run("join");
        clearGas();
        var P = GasType.PORTAL;
        // The portal flame and three effect-420 payloads all give portal gas and fill the four
        // slots.
        var out = run(effect(EFTModMain.PORTAL_FLAME), effect(420), effect(420), effect(420), "tick");
        assertEquals(List.of(P, P, P, P), gas());
        run(effect(420));
        assertEquals(1, pending()); // equal priority waits
        class_243 at = new class_243(0, 70, 0), up = new class_243(0, 1, 0);
        spawnHit(at, up, 1, 1, 1);
        assertEquals(List.of(GasType.HIT, P, P, P), gas()); // higher priority takes a slot
        quiet(out);
        // The portal request waits because all slots hold flames. At 60 ms the flames are gone and
        // the still-waiting request takes slot 0; at 150 ms the request has expired and slot 0
        // stays empty.
        for (long wait : new long[] {60, 150}) {
            clearGas();
            for (int i = 0; i < 4; i++) spawnGpuMuzzleFlame(at, up, MuzzleFlashType.SMALL, 1f);
            spawnPortal(at, up, 1, 1, 1);
            Thread.sleep(wait); // flames live 45 ms, a request waits 100 ms
            run("tick");
            assertEquals(wait < 100 ? P : null, gas().get(0));
            // Either way nothing is left queued.
            assertEquals(0, pending());
        }
        clearGas();
        // Puts the player near the woods map's flare before the map payload arrives.
        mc().field_1724.method_5814(800, 141, 150);
        run(recv("map_packet", MapPacket.PACKET_CODEC, new MapPacket("world_woods")));
        // The finally block makes sure leave runs even if an assertion fails, so the woods map
        // does not stay loaded for the next test.
        try {
            // The runner's tick stops at the woods map's storage (StaticMapTest): call the gas tick.
            GpuSmokeHit.tick(mc());
            assertEquals(List.of(GasType.FLARE), gas().subList(0, 1)); // the flare near the player
            for (int i = 0; i < 4; i++) spawnHit(at, up, 1, 1, 1);
            assertEquals(GasType.FLARE, gas().get(0)); // hits never displace it
            mc().field_1724.method_5814(0, 70, 0);
            GpuSmokeHit.tick(mc());
            assertFalse(gas().contains(GasType.FLARE)); // out of view distance
        } finally {
            run("leave");
        }
    }

    @Test
    void explosionEffectShowsForFourTicksAndOtherIdsDoNothing() throws Exception {
        run("join");
        ExplosionEffects.get().clear();
        clearGas();
        var out = run(effect(419), "tick", "frame");
        // Effect 419 is still there after four ticks in total and gone after the fifth.
        assertEquals(419, ExplosionEffects.get().getFirst().getEffectType());
        run("tick 3", "frame");
        assertEquals(1, ExplosionEffects.get().size());
        run("tick");
        assertTrue(ExplosionEffects.get().isEmpty());
        run(effect(421), "tick");
        assertTrue(ExplosionEffects.get().isEmpty());
        // Effect 421 spawns neither an explosion nor any gas.
        assertEquals(Arrays.asList(null, null, null, null), gas());
        quiet(out);
    }

    @Test
    void suppressionAddsUpToOneAndFadesWhileHurtFollowsHealth() throws Exception {
        run("join", "tick 200");
        String supper = recv("supper", SupperPacket.PACKET_CODEC, new SupperPacket(0.8f));
        var out = run(supper, "tick");
        // After one tick the 0.8 hit is already scaled by the 0.94 fade.
        assertEquals(0.8f * 0.94f, EFTModMain.suppressionEffect, 1e-6);
        run(supper, supper, "tick");
        assertEquals(0.94f, EFTModMain.suppressionEffect, 1e-6); // capped at 1
        run("tick 120");
        // 120 ticks bring both levels to exactly zero, not just close to it.
        assertTrue(EFTModMain.suppressionEffect == 0f && EFTModMain.hurtEffect == 0f);
        // At health 5, one tick puts the hurt level between 0.6 and 0.95; health is set back to 20
        // at the end so later tests start unhurt.
        mc().field_1724.health = 5f;
        run("tick");
        assertTrue(EFTModMain.hurtEffect > 0.6f && EFTModMain.hurtEffect < 0.95f, "" + EFTModMain.hurtEffect);
        quiet(out);
        mc().field_1724.health = 20f;
    }

    static String pointLight(int action, float radius) {
        return recv("point_light", PointLightPacket.PACKET_CODEC, new PointLightPacket((byte) action, 31, 1, 70, 1, radius, 1, 0.5f, 0.2f, 2f));
    }

    static String light(UUID who) {
        return recv("light", LightPacket.PACKET_CODEC, new LightPacket(who.toString(), 1f, 0, 600));
    }

    @Test
    void pointLightsAndMuzzleFlashesFillTheLightSlots() throws Exception {
        run("join", "tick 5");
        float[] pos = ClientLightShaderManager.EFT_LIGHT_POSITIONS, col = ClientLightShaderManager.EFT_LIGHT_COLORS;
        // As used here: action 3 then 0 with radius 8 fills slot 3, action 2 changes its radius to
        // 12, and action 1 sets it back to 0.
        var out = run(pointLight(3, 0), pointLight(0, 8), "tick");
        assertTrue(pos[15] == 8f && col[15] == 2f); // slot 3: radius, intensity
        run(pointLight(2, 12), "tick");
        assertEquals(12f, pos[15]);
        run(pointLight(1, 0), "tick");
        assertEquals(0f, pos[15]);

        // Adds a second player to the client world so a light payload can name a real entity's
        // UUID.
        var other = new class_742(mc().field_1687, new com.mojang.authlib.GameProfile(UUID.randomUUID(), "other"));
        mc().field_1687.method_53875(other);
        run(light(other.method_5667()), "tick", "tick");
        assertEquals(8f, col[15]); // one full muzzle flash
        assertNull(MuzzleLightHandler.getState(other.method_5667())); // single fire: one flash only
        Thread.sleep(250);
        run(light(UUID.randomUUID()), "tick", "tick");
        assertEquals(0f, col[15]); // over; nobody there: no flash
        // As the item layer mixin: the next model submit spawns the muzzle smoke.
        clearGas();
        // Registers a muzzle matrix for this item render state as the item layer would, submits
        // it, then removes the entry so the static map does not carry the state into later tests.
        var state = new class_10444();
        ThirdPersonMuzzle.THIRD_PERSON_MUZZLES.put(state, new Matrix4f().translate(0, 1, 0));
        run(light(other.method_5667()), "tick");
        ThirdPersonMuzzle.submit(other.method_5667(), state, new class_4587(), null);
        ThirdPersonMuzzle.THIRD_PERSON_MUZZLES.remove(state);
        assertTrue(gas().contains(GasType.MUZZLE), gas().toString());
        quiet(out);
    }

    @Test
    void shotStartsTheRecoilKickThatCameraUpdatesWindDown() throws Exception {
        run("join");
        int shots = EFTModMain.shotsQueued;
        var out = run(recv("shoot", ShootingPacket.PACKET_CODEC, new ShootingPacket(true)));
        // A shoot payload with true queues one shot and sets recoil progress to 1.
        assertTrue(EFTModMain.shotsQueued == shots + 1 && ClientRecoilHandler.getProgress() == 1f);
        for (int i = 0; i < 10; i++) ClientRecoilHandler.tick(); // as CameraRecoilMixin does
        assertFalse(ClientRecoilHandler.isActive());
        run(recv("shoot", ShootingPacket.PACKET_CODEC, new ShootingPacket(false)));
        // A false payload neither queues a shot nor restarts the recoil.
        assertFalse(ClientRecoilHandler.isActive() || EFTModMain.shotsQueued != shots + 1);
        quiet(out);
    }

    static void weatherFrames(int n) throws Exception {
        for (int i = 0; i < n; i++) { // as WeatherLevelRendererMixin, once a world render
            WeatherFX.update(mc().field_1773.method_19418(), new Matrix4f(), new Matrix4f().perspective(1.2f, 1.5f, 0.05f, 512f), 0f);
            Thread.sleep(30);
        }
    }

    @Test
    void rainWetsTheViewOverFramesAndItDriesOrResetsWithTheWorld() throws Exception {
        run("join");
        mc().field_1687.method_8519(1f);
        weatherFrames(6);
        float wet = WeatherFX.wetness;
        // After the world's level is set to 1, six frames bring wetness into the range 0.02 to
        // 0.2.
        assertTrue(wet > 0.02f && wet < 0.2f && WeatherFX.skyExposure > 0f, "" + wet);
        mc().field_1687.method_8519(0f);
        weatherFrames(3);
        assertTrue(WeatherFX.wetness < wet);
        mc().field_1687.method_8519(1f);
        weatherFrames(3);
        run("join");
        weatherFrames(1);
        assertEquals(0f, WeatherFX.wetness); // a new world starts dry
        // renderClouds is called once so that quiet can check it printed no error.
        WeatherFX.renderClouds();
        quiet(List.of());
    }

    @Test
    void muzzleSmokeParticleFromItsFactoryRisesAndDies() throws Exception {
        run("join");
        @SuppressWarnings("unchecked")
        var factory = (class_707<class_2400>) ParticleFactoryRegistry.getInstance().factories.get(EFTModMain.MUZZLE_SMOKE);
        class_703 p = factory.method_3090(EFTModMain.MUZZLE_SMOKE, mc().field_1687, 0, 70, 0, 0, 0, 0, class_5819.method_43053());
        assertInstanceOf(com.gmail.minecraftandmoar.Particles.MuzzleSmokeParticle.class, p);
        // The lifetime falls between 8 and 13 ticks.
        assertTrue(p.maxAge() >= 8 && p.maxAge() <= 13, "" + p.maxAge());
        int ticks = 0;
        // Ticks are counted while method_3086 holds, up to 50; the particle lasts until its maxAge
        // + 1'th tick.
        for (; p.method_3086() && ticks < 50; ticks++) p.method_3070();
        assertEquals(p.maxAge() + 1, ticks);
        assertTrue(p.y() > 70.04, "" + p.y()); // it drifts up
    }
}
