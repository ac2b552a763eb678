/*
 * Drives the mod's client key handling through the test host. ModHost.run takes events such as
 * join, tick, key, hold, release and press, and returns the lines printed; each test then checks
 * for the command or payload lines the mod sent. Calls that have no host event, such as the scroll
 * wheel and the keyboard callback, go through printed instead. Many tests change shared statics,
 * like the command cooldown, EFTModMain flags, the player's sprinting and hotbar, and the config
 * files. Those tests set them back at their end or in finally blocks, because later tests see the
 * same state.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.mixin.CantedSightKeyMixin;
import host.HostRunner;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class KeysTest {
    /**
     * The binding name as hold and release events spell it. The scroll tests hold it so that wheel
     * events go to WeaponPose.
     */
    static final String MOD = "Stance Modifier (hold + scroll)";

    /** Lines printed while the mod is called directly, as a mixin or callback calls it. */
    static List<String> printed(Runnable call) {
        PrintStream old = HostRunner.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        HostRunner.out = new PrintStream(b, true, StandardCharsets.UTF_8);
        // The old stream is put back in finally, so an assertion failing inside call cannot leave
        // later output going into this buffer.
        try { call.run(); } finally { HostRunner.out = old; }
        // lines() yields no element for empty output, so a silent call gives an empty list.
        // ScreensTest.call splits on newlines and gives a single empty string instead.
        return b.toString(StandardCharsets.UTF_8).lines().toList();
    }

    static class_746 player() { return class_310.method_1551().field_1724; }

    /**
     * A single stack carrying the adar receiver attachment string. subs adds a sub-attachment
     * string; null leaves it unset, which the low-ready test uses as a gun with no tactical
     * device.
     */
    static class_1799 gun(String subs) {
        class_1799 s = new class_1799(class_1802.field_8184);
        EFTModMain.setAttachmentString(s, "a_b_c_d_e_adarreceiver");
        if (subs != null) EFTModMain.setSubAttachmentString(s, subs);
        return s;
    }

    @Test
    void eachKeySendsItsCommandOrPayload() throws Exception {
        // One tick after joining, so a player exists before any key is pressed.
        ModHost.run("join", "tick");
        // Each pair is a binding name and the start of the line it must print. The emitter entry
        // ends in a space, and the check below appends a space to every line, so a line with an
        // empty payload still matches.
        String[][] keys = {{"Reload", "command loadgun"}, {"Unload", "command unloadgun"},
                {"Toggle Firing Mode", "command switchfiremode"}, {"Check Raid Time", "command efttime"},
                {"Check Ammo Count", "command checkammo"}, {"Trader Menu", "command traders"},
                {"Hideout Modules", "command hideoutmodules"}, {"Open Secure Container", "command securecontainer"},
                {"Toggle Night Vision", "sent tarkov:nightvision ffffffff"}, {"Toggle Emitter State", "sent tarkov:toggle_emitter "}};
        for (String[] k : keys) {
            Keybindings.LAST_COMMAND_TIME = 0; // the shared cooldown is tested on its own below
            List<String> out = ModHost.run("key " + k[0], "tick");
            assertTrue(out.stream().anyMatch(l -> (l + " ").startsWith(k[1])), k[0] + " " + out);
        }
    }

    @Test
    void oneCooldownForAllKeysDropsPressesAndSprintingSkipsReloadButUsesTheWindow() throws Exception {
        ModHost.run("join", "tick");
        // Clears the shared cooldown so Reload opens a fresh window.
        Keybindings.LAST_COMMAND_TIME = 0;
        // Both presses fall in the same tick, so only the first command goes out and Check Ammo
        // Count lands inside the window.
        List<String> out = ModHost.run("key Reload", "key Check Ammo Count", "tick");
        assertTrue(out.contains("command loadgun") && !out.contains("command checkammo"), out.toString());
        Thread.sleep(250);
        // The window has passed, yet the tick prints no check-ammo command, so a press made inside
        // the window was discarded rather than held back.
        assertFalse(ModHost.run("tick").contains("command checkammo"), "a dropped press is not queued");
        player().method_5728(true);
        // While sprinting, Reload sends nothing. Unload on the next tick is dropped as well, and
        // it only goes through after another 250 ms wait.
        out = ModHost.run("key Reload", "tick", "key Unload", "tick");
        assertFalse(out.contains("command loadgun") || out.contains("command unloadgun"), out.toString());
        Thread.sleep(250);
        assertTrue(ModHost.run("key Unload", "tick").contains("command unloadgun"));
        // Sprinting is switched off again so later tests start with a player who is not sprinting.
        player().method_5728(false);
    }

    @Test
    void inspectAndAttachmentKeysActWhileHeld() throws Exception {
        ModHost.run("join", "tick");
        class_310 mc = class_310.method_1551();
        // The FOV option, read before and after inspection to see it narrow and come back.
        var fov = mc.field_1690.method_41808();
        int before = fov.method_41753();
        ModHost.run("hold Inspect Item", "tick");
        assertTrue(EFTModMain.inspectionMode);
        // Inspection lowers the FOV by 3 but never below 30. For example, 70 reads 67 while held,
        // and 31 reads 30.
        assertEquals(Math.max(30, before - 3), fov.method_41753());
        ModHost.run("release Inspect Item", "tick");
        assertFalse(EFTModMain.inspectionMode);
        assertEquals(before, fov.method_41753());
        Keybindings.LAST_COMMAND_TIME = 0;
        assertFalse(ModHost.run("press " + GLFW.GLFW_KEY_I, "tick").contains("command hideoutmodules"), "I inspects alone");
        ModHost.run("hold Modify Attachments", "tick");
        // While held, attachment mode frees the mouse cursor; releasing the key locks it again.
        assertTrue(EFTModMain.attachmentMode && !mc.field_1729.method_1613(), "mode on, cursor free");
        ModHost.run("release Modify Attachments", "tick");
        assertTrue(!EFTModMain.attachmentMode && mc.field_1729.method_1613(), "mode off, cursor locked");
    }

    @Test
    void leanAndStanceKeysSendRequestsAndVanillaKeysMakeRoom() throws Exception {
        ModHost.run("join", "tick");
        class_315 o = class_310.method_1551().field_1690;
        // The vanilla drop, inventory and player-list bindings must be moved to key codes 71, 258
        // and 74.
        assertEquals(List.of(71, 258, 74), List.of(o.field_1869.boundKey().method_1444(),
                o.field_1822.boundKey().method_1444(), o.field_1907.boundKey().method_1444()), "drop, inventory, player list");
        // The migration flag must be set in memory and also written to the client config file.
        assertTrue(StanceClient.vanillaKeysMigrated && Files.readString(Path.of("config/tarkraft_client.json"))
                .contains("\"vanillaKeysMigrated\": true"));
        // A 70 ms wait comes before each stance request, spacing it from the one sent before.
        Thread.sleep(70);
        List<String> out = ModHost.run("hold Lean Left", "tick");
        // The pattern leaves the first payload byte open and fixes only the last two bytes.
        assertTrue(out.stream().anyMatch(l -> l.matches("sent tarkov:stance_req ..00ff")), out.toString());
        Thread.sleep(70);
        out = ModHost.run("release Lean Left", "key Crouch", "tick");
        assertTrue(out.stream().anyMatch(l -> l.matches("sent tarkov:stance_req ..0100")), out.toString());
        Thread.sleep(70);
        out = ModHost.run("key Crouch", "key Prone", "tick");
        // Crouch and Prone are pressed in the same tick, and the request sent must be the prone
        // one.
        assertTrue(out.stream().anyMatch(l -> l.matches("sent tarkov:stance_req ..0200")), "prone wins " + out);
    }

    @Test
    void leanIsNotRequestedWhileSprintingOrWithAScreenOpen() throws Exception {
        ModHost.run("join", "tick");
        Thread.sleep(70);
        // Sprinting is on only around the first hold. It is off again before the open-screen case
        // is tried.
        player().method_5728(true);
        List<String> out = ModHost.run("hold Lean Right", "tick");
        player().method_5728(false);
        out = new java.util.ArrayList<>(out);
        // With sprinting off, the inventory is opened and Lean Right is held and released. The
        // final press of 256, the GLFW escape key, closes that screen.
        out.addAll(ModHost.run("release Lean Right", "key key.inventory", "tick", "hold Lean Right", "tick", "release Lean Right", "press 256"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("sent tarkov:stance_req")), out.toString());
    }

    @Test
    void stanceModifierScrollSelectsLowReadyAndLeavesAds() throws Exception {
        ModHost.run("join");
        // Slot 0 gets a gun with a laser sub-attachment, and the client is put into aiming, so
        // selecting low ready has aiming to leave.
        player().method_31548().method_5447(0, gun("rail:taclaser:1"));
        EFTModMain.clientAdsState = true;
        ModHost.run("tick", "hold " + MOD);
        // The scroll reaches WeaponPose only through the GLFW scroll callback, which calls it first.
        List<String> out = printed(() -> assertTrue(WeaponPose.onScroll(-1)));
        // The ads payload is sent inside the scroll call itself; the pose request only appears on
        // the next tick.
        assertEquals(List.of("sent tarkov:ads 00"), out);
        assertTrue(ModHost.run("tick").contains("sent tarkov:wpose_req 04"));
        Thread.sleep(300); // a new gesture
        // After 300 ms the upward scroll starts a new gesture and gets its own selection, with
        // another ads payload and a different pose request.
        out = printed(() -> assertTrue(WeaponPose.onScroll(1)));
        assertEquals(List.of("sent tarkov:ads 01"), out);
        assertTrue(ModHost.run("tick").contains("sent tarkov:wpose_req 01"));
        // Releases the modifier and clears aiming so that neither carries over into the next test.
        ModHost.run("release " + MOD);
        EFTModMain.clientAdsState = false;
    }

    @Test
    void oneSelectionAGestureWhichARefusedLowReadyUsesUp() throws Exception {
        ModHost.run("join");
        player().method_31548().method_5447(0, gun(null)); // no tactical sub-attachment
        ModHost.run("tick", "hold " + MOD);
        // The 300 ms wait keeps this gesture apart from any earlier scroll, as in the previous
        // test.
        Thread.sleep(300);
        // Low ready is refused because the gun has no tactical device, but the event is still
        // consumed and uses up the gesture's one selection.
        assertTrue(WeaponPose.onScroll(-1), "consumed though refused");
        player().method_31548().method_5447(0, gun("rail:taclaser:1"));
        // Fitting the laser now gives no second selection inside the same gesture.
        WeaponPose.onScroll(-1);
        ModHost.run("release " + MOD);
        // Even with the modifier released, wheel events inside the gesture are still taken.
        assertTrue(WeaponPose.onScroll(-1), "an unmodified wheel event inside the gesture is consumed");
        assertFalse(WeaponPose.onRightClick(1, false), "nothing was selected in that gesture");
        Thread.sleep(300);
        // After another 300 ms with no scroll the gesture has ended, and the wheel goes back to
        // the game.
        assertFalse(WeaponPose.onScroll(-1), "after the gesture the wheel is not ours");
    }

    @Test
    void switchSightKeyWithoutASideSightSaysSo() throws Exception {
        assertTrue(ModHost.run("join", "tick", "key Switch Sight (hold Alt)", "tick")
                .contains("actionbar No offset sight on this optic"));
    }

    /** What CantedSightKeyMixin does at the head of the keyboard's key callback for a press: what it printed, then whether it cancelled. */
    static List<String> keyCallback(int key) throws Exception {
        // The handler is found by its name and parameter types, so renaming it or changing its
        // parameters makes this lookup throw NoSuchMethodException.
        Method handler = CantedSightKeyMixin.class.getDeclaredMethod("eftmod$switchSight", long.class, int.class, class_11908.class, CallbackInfo.class);
        handler.setAccessible(true);
        // The second argument makes the info cancellable, so a cancel by the handler shows up in
        // isCancelled.
        CallbackInfo ci = new CallbackInfo("method_1466", true);
        List<String> out = new ArrayList<>(printed(() -> {
            // Reflective failures are wrapped in AssertionError because the Runnable given to
            // printed cannot throw checked exceptions.
            try { handler.invoke(new CantedSightKeyMixin(), 0L, GLFW.GLFW_PRESS, new class_11908(key, 0, 0), ci); }
            catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        }));
        if (ci.isCancelled()) out.add("cancelled");
        return out;
    }

    @Test
    void altSwitchesTheSightWhenChatSharesItsKeyAndPlainTIsLeftToChat() throws Exception {
        ModHost.run("join", "tick");
        class_315 options = class_310.method_1551().field_1690;
        class_304[] keys = options.field_1839;
        // Appends a chat binding on T to the key list, so chat and the sight switch share that
        // key. The original array stays in keys for the finally block.
        options.field_1839 = Arrays.copyOf(keys, keys.length + 1);
        options.field_1839[keys.length] = new class_304("key.chat", class_3675.class_307.field_1668, GLFW.GLFW_KEY_T, Keybindings.eftCategory);
        // A held optic with a side sight, as the item-model mixin begins its frame.
        CantedSight.beginFrame(new CustomBakedModel(null, Map.of(CantedSight.SIDE_GROUP, CustomFeatureRenderer.MODEL_MAP.get(0).bakedGeometry()), Map.of(), null, null, null), "");
        try {
            // Without Alt, a press of T prints nothing and is not cancelled, so it goes on to
            // chat.
            assertEquals(List.of(), keyCallback(GLFW.GLFW_KEY_T), "plain T goes on to chat");
            assertEquals(List.of(""), ModHost.run("key Switch Sight (hold Alt)", "tick"), "the binding's own press is ignored");
            // With left Alt held, T switches the sight and cancels the callback. Two presses go to
            // the offset red dot and then back to the main optic.
            class_3675.HELD.add(GLFW.GLFW_KEY_LEFT_ALT);
            assertEquals(List.of("actionbar Sight: offset red dot", "cancelled"), keyCallback(GLFW.GLFW_KEY_T));
            assertEquals(List.of("actionbar Sight: main optic", "cancelled"), keyCallback(GLFW.GLFW_KEY_T));
        } finally {
            // Releases Alt, restores the key list and begins a frame with an empty model, so no
            // side sight is left for later tests.
            class_3675.HELD.remove(GLFW.GLFW_KEY_LEFT_ALT);
            options.field_1839 = keys;
            CantedSight.beginFrame(new CustomBakedModel(null, Map.of(), Map.of(), null, null, null), "");
        }
    }

    @Test
    void cantedsightCommandArguments() throws Exception {
        // Seven commands give exactly seven chat lines, in order. Out-of-range values are refused
        // with the argument parser's message: roll may not exceed 180, and plate may not be below
        // 0.05.
        List<String> out = ModHost.run("join", "cmd cantedsight roll auto", "cmd cantedsight roll -30",
                "cmd cantedsight roll 181", "cmd cantedsight plate 2", "cmd cantedsight plate 0.01",
                "cmd cantedsight eye 1 2 3", "cmd cantedsight info");
        assertEquals("chat Offset sight roll: auto", out.get(0));
        assertEquals("chat Offset sight roll: -30.0", out.get(1));
        assertTrue(out.get(2).startsWith("chat Float must not be more than 180.0"), out.get(2));
        assertEquals("chat Offset sight plate: 2.0", out.get(3));
        assertTrue(out.get(4).startsWith("chat Float must not be less than 0.05"), out.get(4));
        assertEquals("chat Offset sight eye shift: ( 1.000E+0  2.000E+0  3.000E+0)", out.get(5));
        // info prints every setting on one line; only the plate and eye just set are checked.
        assertTrue(out.get(6).startsWith("chat scope=") && out.get(6).contains(" plate=2.0 eye=( 1.000E+0  2.000E+0  3.000E+0)"), out.get(6));
        assertEquals(7, out.size(), out.toString());
        // Sets roll, plate and eye to auto, 0.85 and (0, 0, -0.2), so the values set here do not
        // carry into later tests.
        ModHost.run("cmd cantedsight roll auto", "cmd cantedsight plate 0.85", "cmd cantedsight eye 0 0 -0.2");
    }

    /** A corpse from tarkov:body standing 2 blocks ahead of the player's eye (the player looks along +z). */
    static java.util.UUID corpseAhead() throws Exception {
        var corpse = java.util.UUID.randomUUID();
        // A body at (0, 0, 2) with yaw 180 and empty stacks. It is encoded through its own codec
        // and given to the host as a hex payload.
        var p = new EFTModMain.BodyPacket(java.util.UUID.randomUUID().toString(), corpse.toString(), 0, 0, 2, 180f, 0f,
                "minecraft:air", 0, "minecraft:air", 0, class_1799.field_8037, class_1799.field_8037, 0, 0, 0);
        var b = io.netty.buffer.Unpooled.buffer();
        EFTModMain.BodyPacket.PACKET_CODEC.encode(b, p);
        // Two ticks after the packet, followed by the wait below, let the prompt pick up the
        // corpse.
        ModHost.run("join", "tick", "recv tarkov:body " + io.netty.buffer.ByteBufUtil.hexDump(b), "tick 2");
        Thread.sleep(60); // the prompt detects at most every 50 ms
        LootPrompt.render(new class_332()); // as HudMixin does after the HUD
        return corpse;
    }

    @Test
    void useKeyOnTheAimedCorpseAsksToLootIt() throws Exception {
        var corpse = corpseAhead();
        List<String> out = ModHost.run("hold key.use", "tick");
        // The request carries the corpse UUID as 32 hex digits with the dashes taken out.
        assertTrue(out.contains("sent tarkov:body_loot " + corpse.toString().replace("-", "")), out.toString());
        Thread.sleep(310); // past the request cooldown
        LootPrompt.render(new class_332());
        // A key held past the cooldown sends no second request; only a new press would.
        assertFalse(ModHost.run("tick", "release key.use").toString().contains("body_loot"), "a held key does not repeat");
        player().method_36456(180f); // turn away
        Thread.sleep(60);
        LootPrompt.render(new class_332());
        // After the turn, a fresh press finds no corpse under aim, so no request is sent.
        assertFalse(ModHost.run("hold key.use", "tick", "release key.use").toString().contains("body_loot"));
    }

    @Test
    void hotbarSwitchBlockedWhileZoomedOrReloadingDeferredWhileDrawing() throws Exception {
        ModHost.run("join");
        class_1661 inv = player().method_31548();
        inv.method_5447(0, gun(null));
        inv.method_5447(1, gun(null));
        // Animation events are queued on this player to put the gun into draw, reload or idle
        // states for each part of the test.
        AnimationPlayer anim = AnimationSystem.getPlayer("adar_animation");
        anim.queue(AnimationPlayer.AnimationEvent.HOLSTER);
        select(inv, 1); // draws the gun in slot 1
        assertEquals(1, inv.method_67532());
        assertTrue(WeaponSwitch.isDrawing(inv.method_5438(1)));
        // A switch asked for during the draw is not applied at once; onTick applies it after the
        // draw ends.
        select(inv, 2);
        WeaponSwitch.onTick(inv); // SlotStopMixin: each inventory tick
        assertEquals(1, inv.method_67532(), "deferred while drawing");
        Thread.sleep(1000); // draw 0.5 s + 0.4 s
        WeaponSwitch.onTick(inv);
        assertEquals(2, inv.method_67532(), "committed after the draw");
        select(inv, 0);
        // With an empty-magazine reload queued, the switch from slot 0 is refused outright rather
        // than deferred.
        anim.queue(AnimationPlayer.AnimationEvent.RELOAD_EMPTY);
        select(inv, 1);
        assertEquals(0, inv.method_67532(), "blocked while reloading");
        anim.queue(AnimationPlayer.AnimationEvent.HOLSTER);
        // A zoom level of 1 blocks switching. The finally puts it back to 0 and queues HOLSTER
        // again.
        EFTModMain.zoomLevel = 1;
        try {
            select(inv, 3);
            assertEquals(0, inv.method_67532(), "blocked while zoomed");
            WeaponSwitch.serverForced = true; // HeldSlotPacketMixin around the server's slot change
            select(inv, 3);
            WeaponSwitch.serverForced = false;
            assertEquals(3, inv.method_67532(), "the server's change goes through");
        } finally {
            EFTModMain.zoomLevel = 0;
            anim.queue(AnimationPlayer.AnimationEvent.HOLSTER);
        }
    }

    /** The slot change as SlotStopMixin lets it through or cancels it. */
    static void select(class_1661 inv, int slot) {
        // onSelect returns true when it cancels the change, which the test then skips. Only on
        // false is the slot set directly.
        if (!WeaponSwitch.onSelect(inv, inv.method_67532(), slot)) inv.method_61496(slot);
    }

    @Test
    void clientConfigSavesAndLoadsItsSettingsWithTheirLimits() throws Exception {
        Path file = Path.of("config/tarkraft_client.json");
        // The current values are kept so the finally block can restore them and write the file
        // again.
        boolean lean = StanceClient.leanToggleMode;
        float fade = com.gmail.minecraftandmoar.gui.StanceHud.fadeDelayMs;
        // Flips lean mode, saves it, flips it back in memory and then loads. Only a value read
        // back from the file can pass the check.
        StanceClient.leanToggleMode = !lean;
        ClientConfig.save();
        StanceClient.leanToggleMode = lean;
        ClientConfig.load();
        assertEquals(!lean, StanceClient.leanToggleMode, "read back from the file");
        String saved = Files.readString(file);
        try {
            // Edits the saved JSON in place, setting a 200 ms fade and turning shadows off.
            Files.writeString(file, saved.replaceFirst("\"stanceHudFadeMs\": [^,]*", "\"stanceHudFadeMs\": 200.0")
                    .replaceFirst("\"shadowsEnabled\": \\w+", "\"shadowsEnabled\": false"));
            ClientConfig.load();
            // The 200 ms fade in the file is read as 500.
            assertEquals(500f, com.gmail.minecraftandmoar.gui.StanceHud.fadeDelayMs);
            // Shadows set off in the file stay on after load; only a flag is set, and they go off
            // at the next join.
            assertTrue(EFTModMain.SHADOWS_ENABLED && EFTModMain.disableShadowsAfterLogin, "shadows go off after login");
            ModHost.run("join", "tick");
            assertFalse(EFTModMain.SHADOWS_ENABLED);
        } finally {
            EFTModMain.SHADOWS_ENABLED = true;
            EFTModMain.disableShadowsAfterLogin = false;
            com.gmail.minecraftandmoar.gui.StanceHud.fadeDelayMs = fade;
            StanceClient.leanToggleMode = lean;
            // Saving again writes the restored values back to the file.
            ClientConfig.save();
        }
    }

    @Test
    void perfSettingIsWrittenAndReadByTheNextStart() throws Exception {
        boolean on = TarkPerf.reflectionsOn();
        try {
            TarkPerf.setReflections(!on);
            // setReflections writes the new value to the perf file straight away.
            assertTrue(Files.readString(Path.of("config/tarkraft_perf.txt")).contains("reflectionsEnabled=" + !on));
            // A fresh TarkPerf, as in the next run, loads its value from the file on first use.
            try (var next = new URLClassLoader(new java.net.URL[] {TarkPerf.class.getProtectionDomain().getCodeSource().getLocation()},
                    ClassLoader.getPlatformClassLoader())) {
                // The new loader's parent is the platform loader, so TarkPerf is loaded again from
                // its own code source with fresh statics rather than found in the test loader.
                assertEquals(!on, next.loadClass(TarkPerf.class.getName()).getMethod("reflectionsOn").invoke(null));
            }
        } finally {
            // Restores the setting, which also rewrites the file.
            TarkPerf.setReflections(on);
        }
    }
}
