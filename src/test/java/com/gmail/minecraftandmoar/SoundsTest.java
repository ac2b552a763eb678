/*
 * Tests the mod's client audio by feeding server messages and direct calls, then reading the
 * printed "sound id volume pitch" lines. Melee hits are played at once, with volume from distance.
 * `tarkov:sounds` messages are only queued, and the player's tick plays them through AcousticFx
 * parameters based on ClientAcoustics' indoor state and room size. Those two fields are static and
 * changed by some tests, so each such test sets them back. Zoom scrolling is driven through the
 * mod's own GLFW scroll callback and the next tick.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.EFTModMain.SoundType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.audio.AcousticFx;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.UUID;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallback;

class SoundsTest {
    static String melee(float x) {
        // Layout: byte 1, the hit's x, y and z as floats, then byte 0. Only x varies, so the
        // distance is along the x axis.
        var b = Unpooled.buffer().writeByte(1).writeFloat(x).writeFloat(0).writeFloat(0).writeByte(0);
        return "recv tarkov:melee " + ByteBufUtil.hexDump(b);
    }

    static String sounds(String message) {
        var b = Unpooled.buffer();
        CustomCodecs.writeString(b, message);
        return "recv tarkov:sounds " + ByteBufUtil.hexDump(b);
    }

    /** What ClientPlayerEntMixin does at the head of the player's tick. */
    static List<String> playerTick() {
        // Prints what playSounds does outside the host's event loop. It guards on the player like
        // the mixin does, so it prints nothing before a join.
        return KeysTest.printed(() -> {
            if (class_310.method_1551().field_1724 != null) EFTModMain.getInstance().playSounds();
        });
    }

    @Test
    void meleeHitSoundIsQuieterWithDistance() throws Exception {
        // The eye is at (0, 1.62, 0): 1.5 - 0.2 * distance, never below 0.25.
        ModHost.run("join", "tick");
        // Worked values: at x 0 the distance is 1.62, so 1.5 - 0.324 = 1.176. At x 5 it is about
        // 5.256, giving about 0.449. At x 20 the formula goes negative and is held at 0.25.
        List<String> out = ModHost.run(melee(0), melee(5), melee(20), "tick");
        assertEquals(List.of("sound eftmod:light_hit_1 1.176 1.0", "sound eftmod:light_hit_1 0.4488216 1.0",
                "sound eftmod:light_hit_1 0.25 1.0"), out);
    }

    @Test
    void soundsMessageIsQueuedThenPlayedWithItsAcousticsAndAnUnknownIdIsSkipped() throws Exception {
        // A fresh UUID for each run, so the activeSounds entry checked at the end is this test's
        // own.
        String u = "_" + UUID.randomUUID();
        // The queue is static, so entries from earlier tests are cleared before counting.
        EFTModMain.incomingSounds.clear();
        ModHost.run("join", "tick 10");
        List<String> out = ModHost.run(sounds("play_90_0_eftmod:no_such_1_0_0_main" + u),
                sounds("play_90_0_eftmod:m4a4_0.5_0_0_echo_fx=0.5;30;15;0" + u), "tick");
        // Sounds messages are only queued on receipt: the tick prints nothing.
        assertEquals(List.of(""), out, "queued for the player's tick");
        assertEquals(2, EFTModMain.incomingSounds.size());
        out = playerTick();
        var fx = AcousticFx.compute(ECHO, AcousticFx.Packet.parse("fx=0.5;30;15;0"));
        assertEquals(AcousticFx.OUTDOORS, fx.room(), "empty air is outdoors");
        // Only the m4a4 sound plays, because the unknown id is skipped. Its volume is the
        // message's 0.5 times 0.04, and its pitch is the echo's pitch multiplier times 1.02.
        assertEquals(List.of("sound eftmod:m4a4 " + 0.5f * 0.04f + " " + fx.pitchMul() * 1.02f), out);
        assertTrue(EFTModMain.incomingSounds.isEmpty());
        // Removing the entry both checks that playing it stored it under the message's UUID and
        // leaves the map as found.
        assertNotNull(EFTModMain.activeSounds.remove(UUID.fromString(u.substring(1))));
    }

    @Test
    void roomProbeUpdatesIndoorsAndRoomSizeEveryTenTicks() throws Exception {
        // Ten ticks after joining a probe has already run, giving outdoors with room size 1.
        ModHost.run("join", "tick 10");
        assertFalse(ClientAcoustics.IS_INDOORS);
        assertEquals(1f, ClientAcoustics.ROOM_SIZE);
        ClientAcoustics.IS_INDOORS = true;
        ClientAcoustics.ROOM_SIZE = 0.2f;
        // Nine more ticks are not enough for the next probe, so the hand-set values stay.
        ModHost.run("tick 9");
        assertTrue(ClientAcoustics.IS_INDOORS && ClientAcoustics.ROOM_SIZE == 0.2f, "held between probes");
        // The tenth tick probes open air again and resets both fields.
        ModHost.run("tick");
        assertTrue(!ClientAcoustics.IS_INDOORS && ClientAcoustics.ROOM_SIZE == 1f, "probed again");
    }

    @Test
    void acousticFxRules() {
        try {
            ClientAcoustics.IS_INDOORS = false;
            var clear = AcousticFx.compute(MAIN, null);
            // With no packet and outdoors, MAIN gets full direct gain and these fixed defaults.
            assertEquals(new AcousticFx.Params(1f, 1f, 0.08f, 0.6f, AcousticFx.OUTDOORS, 1f), clear);
            // The fx packet has four semicolon-separated numbers. The first one fully set with the
            // others zero cuts direct gain to 0.55 and HF to 0.08.
            var blocked = AcousticFx.compute(MAIN, AcousticFx.Packet.parse("fx=1;0;0;0"));
            assertEquals(0.55f, blocked.directGain(), 1e-6);
            assertEquals(0.08f, blocked.directGainHF(), 1e-6);
            var around = AcousticFx.compute(MAIN, AcousticFx.Packet.parse("fx=1;30;15;2"));
            assertEquals(0.9f, around.directGain(), 1e-6);
            // Expected HF here is exp(-0.1) * 0.6 / sqrt(2), about 0.384.
            assertEquals(Math.exp(-0.1) * 0.6 / Math.sqrt(2), around.directGainHF(), 1e-6);
            var far = AcousticFx.compute(MAIN, AcousticFx.Packet.parse("fx=0;900;900;1"));
            assertEquals(0.12f, far.directGainHF(), 1e-6);
            assertEquals(0.85f, far.wetGain(), 1e-6);
            assertEquals(0.965f, far.pitchMul(), 1e-6);
            // Even an all-zero packet lowers pitch a little, to 0.992.
            assertEquals(0.992f, AcousticFx.compute(MAIN, AcousticFx.Packet.parse("fx=0;0;0;0")).pitchMul(), 1e-6);
            assertEquals(0.35f, AcousticFx.compute(ECHO, null).directGain(), 1e-6);
            assertEquals(0.15f, AcousticFx.compute(REVERB, null).directGain(), 1e-6);
            assertEquals(0.5f, AcousticFx.compute(DIFFRACTION, null).directGainHF(), 1e-6);
            ClientAcoustics.IS_INDOORS = true;
            ClientAcoustics.ROOM_SIZE = 0.44f;
            // Room sizes below 0.45 are small rooms, and 0.45 itself is large.
            assertEquals(AcousticFx.ROOM_SMALL, AcousticFx.compute(MAIN, null).room());
            ClientAcoustics.ROOM_SIZE = 0.45f;
            var large = AcousticFx.compute(MAIN, null);
            assertEquals(AcousticFx.ROOM_LARGE, large.room());
            // A large room's wet gain is 0.30 + 0.15 * 0.55, about 0.3825.
            assertEquals(0.30 + 0.15 * 0.55, large.wetGain(), 1e-6);
            // Parse returns null for three fields, a non-number, or a missing "fx=" prefix.
            assertNull(AcousticFx.Packet.parse("fx=1;2;3"));
            assertNull(AcousticFx.Packet.parse("fx=1;x;3;0"));
            assertNull(AcousticFx.Packet.parse("1;2;3;0"));
        } finally {
            // Restored even when an assertion fails, since the probe test and others expect
            // outdoors with size 1.
            ClientAcoustics.IS_INDOORS = false;
            ClientAcoustics.ROOM_SIZE = 1f;
        }
    }

    @Test
    void everyModSoundIsRegisteredUnderItsIdAndMenuMusicUsesBgSound() {
        long inRegistry = 0;
        for (class_3414 e : class_7923.field_41172) {
            class_2960 id = class_7923.field_41172.method_10221(e);
            if (id.toString().startsWith("eftmod:")) {
                inRegistry++;
                assertSame(e, CustomSounds.soundsMap.get(id.toString()), id.toString());
            }
        }
        // Equal counts mean soundsMap holds no id that is not registered, since every registered
        // eftmod id was matched above.
        assertEquals(CustomSounds.soundsMap.size(), inRegistry);
        assertTrue(inRegistry > 400, "" + inRegistry);
        assertSame(CustomSounds.BG_SOUND, CustomSounds.MY_MENU_MUSIC.comp_5124().comp_349());
    }

    @Test
    void gunBoltAndZoomSounds() throws Exception {
        ModHost.run("join", "tick");
        List<String> out = KeysTest.printed(() -> {
            EFTModMain.playGunAudio("adarreceiver");
            EFTModMain.playBoltAudio("adarreceiver");
            EFTModMain.playGunAudio("no_such_receiver");
        });
        // The unknown receiver plays nothing, so only the shoot and bolt sounds print.
        assertEquals(2, out.size(), out.toString());
        assertTrue(out.get(0).startsWith("sound " + GunAudioRegistry.GUN_SHOOT_SOUNDS.get("adarreceiver") + " 0.1"), out.toString());
        assertTrue(out.get(1).startsWith("sound " + GunAudioRegistry.GUN_BOLT_SOUNDS.get("adarreceiver") + " 0.1"), out.toString());
        float v = Float.parseFloat(out.get(0).split(" ")[2]);
        assertTrue(v >= 0.145f && v < 0.155f, "" + v);
    }

    /** The mod's GLFW scroll callback, called as GLFW calls it: the stand-in has no window to install it in (README). */
    static void glfwScroll(double y) throws Exception {
        // Walks EFTModMain's anonymous classes $1, $2, ... until one is a GLFWScrollCallback. If
        // none is, Class.forName throws ClassNotFoundException, which ends the loop.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(EFTModMain.class.getName() + "$" + i);
            if (!GLFWScrollCallback.class.isAssignableFrom(c)) continue;
            var ctor = c.getDeclaredConstructors()[0];
            ctor.setAccessible(true);
            // The outer EFTModMain instance is the constructor's first argument.
            GLFWScrollCallback callback = (GLFWScrollCallback) ctor.newInstance(EFTModMain.getInstance(), null);
            // free() releases the native callback object made by the constructor.
            try { callback.invoke(0L, 0, y); } finally { callback.free(); }
            return;
        }
    }

    @Test
    void altScrollOnAVariableScopeStopsAtItsLimitsAndClicksPerStep() throws Exception {
        ModHost.run("join", "tick");
        // The callback adds the wheel to scrollDelta; the tick applies it within the scope's
        // ZoomRange and clicks once per 0.5 step crossed.
        float level = EFTModMain.currentCaptureLevel;
        String scope = EFTModMain.currentScope;
        EFTModMain.currentScope = "flirrs32";
        // Adding left Alt to HELD makes the mod see it as held without a key event.
        class_3675.HELD.add(GLFW.GLFW_KEY_LEFT_ALT);
        try {
            EFTModMain.currentCaptureLevel = 10f;
            glfwScroll(100);
            List<String> out = ModHost.run("tick");
            // 10 plus a scroll of 100 is clamped to the flirrs32 maximum of 15, with one click.
            assertEquals(15f, EFTModMain.currentCaptureLevel, "the scope's max");
            assertEquals(List.of("sound eftmod:click 0.3 0.085"), out);
            glfwScroll(-100);
            out = ModHost.run("tick");
            // Scrolling -100 is clamped to the minimum of 8.25. The click pitch differs from the
            // upward one.
            assertEquals(8.25f, EFTModMain.currentCaptureLevel, "the scope's min");
            assertEquals(List.of("sound eftmod:click 0.3 " + (0.08f - 0.005f)), out);
            glfwScroll(-1);
            // A further -1 at the minimum changes nothing, so no click plays.
            assertEquals(List.of(""), ModHost.run("tick"), "held at the limit, same step");
        } finally {
            // Alt, the scope and the capture level are restored so later tests start with the old
            // zoom state.
            class_3675.HELD.remove(GLFW.GLFW_KEY_LEFT_ALT);
            EFTModMain.currentScope = scope;
            EFTModMain.currentCaptureLevel = level;
        }
    }
}
