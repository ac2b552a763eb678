package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.gui.*;
import com.gmail.minecraftandmoar.mixin.HandledScreenAccessor;
import com.gmail.minecraftandmoar.mixin.InventoryHealthMixin;
import host.HostRunner;
import java.io.*;
import java.util.*;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The Tarkov inventory, container and stash screens, their tabs, the tooltip and the HUD bits. */
class ScreensTest {
    static class_310 mc() { return class_310.method_1551(); }

    /** What a host or mixin call that has no runner event prints. */
    static List<String> call(Runnable r) throws Exception {
        ModHost.run();
        var b = new ByteArrayOutputStream();
        PrintStream old = HostRunner.out;
        HostRunner.out = new PrintStream(b, true, "UTF-8");
        try { r.run(); } finally { HostRunner.out = old; }
        return List.of(b.toString("UTF-8").split("\n"));
    }

    /** Where a text was drawn ({x, y}), or null. */
    static int[] at(List<String> out, String text) {
        for (String[] w : out.stream().map(l -> l.split(" ", 4)).toList())
            if (w.length == 4 && w[0].equals("text") && w[3].equals(text)) return new int[]{Integer.parseInt(w[1]), Integer.parseInt(w[2])};
        return null;
    }

    static void seen(List<String> out, String... texts) { for (String t : texts) assertNotNull(at(out, t), t + " not in " + out); }
    static String click(int x, int y) { return "click " + x + " " + y; }
    static void has(List<String> out, String line) { assertTrue(out.contains(line), line + " not in " + out); }

    /** For each label: a frame, a click on it; returns what the last click and frame print. */
    static List<String> clickText(String... labels) throws Exception {
        List<String> out = null;
        for (String t : labels) {
            int[] p = at(ModHost.run("frame"), t);
            assertNotNull(p, "no " + t + " drawn");
            out = ModHost.run(click(p[0] + 1, p[1] + 1), "frame");
        }
        return out;
    }

    static String clickSlot(int menuIndex, int button) {
        var a = (HandledScreenAccessor) mc().field_1755;
        class_1735 slot = ((class_465<?>) a).method_17577().field_7761.get(menuIndex);
        return "click " + (a.getX() + slot.field_7873 + 8) + " " + (a.getY() + slot.field_7872 + 8) + " " + button;
    }

    static String hex(Object... parts) {
        var b = io.netty.buffer.Unpooled.buffer();
        for (Object o : parts) switch (o) {
            case Integer i -> b.writeInt(i);
            case Float f -> b.writeFloat(f);
            case Boolean z -> b.writeBoolean(z);
            case Byte x -> b.writeByte(x);
            default -> CustomCodecs.writeString(b, (String) o);
        }
        return io.netty.buffer.ByteBufUtil.hexDump(b);
    }

    static class_1799 stack(class_1792 item, int count) { return new class_1799(item, count); }
    static class_1661 inv() { return mc().field_1724.method_31548(); }
    /** The stack with these PublicBukkitValues (key, value, ...), as the server tags it. */
    static class_1799 tagged(class_1799 s, String... kv) {
        class_2487 root = new class_2487(), b = new class_2487();
        for (int i = 0; i < kv.length; i += 2) b.method_10582(kv[i], kv[i + 1]);
        root.method_10566("PublicBukkitValues", b);
        s.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        return s;
    }

    /** A server container of n slots, then the player's 36. */
    static class_1703 container(class_1277 box, int n) {
        return new class_1703() {{
            for (int i = 0; i < n; i++) method_7621(new class_1735(box, i, 0, 0));
            for (int i = 0; i < 36; i++) method_7621(new class_1735(inv(), i, 0, 0));
        }};
    }

    /** A chest screen opens; OpenTarkovInventoryMixin swaps it while a loot kind is pending. */
    static List<String> openContainer(class_1703 menu, String title) throws Exception {
        int kind = TarkovStatsClient.takeLootKind();
        var t = class_2561.method_43470(title);
        return call(() -> mc().method_1507(kind > 0 ? new TarkovContainerScreen(menu, mc().field_1724, t, kind) : new class_476(menu, inv(), t)));
    }
    static class_1799 carried() { return ((class_465<?>) mc().field_1755).method_17577().method_34255(); }

    @AfterEach
    void leaveAsFound() throws Exception {
        LimbData.LIMB_MAP.clear();
        ModHost.run("press 256", "leave", "tick");
    }

    @Test
    void inventoryKeyOpensTheTarkovInventoryWhichAnnouncesItselfOnce() throws Exception {
        ModHost.run("join", "tick");
        inv().method_5447(9, stack(class_1802.field_8077, 2));
        // The host opens the vanilla inventory on the key; OpenTarkovInventoryMixin swaps it for this.
        has(ModHost.run("key key.inventory", "tick"), "screen net.minecraft.class_490");
        var out = call(() -> mc().method_1507(new TarkovInventoryScreen(mc().field_1724)));
        assertEquals(List.of("sent tarkov:inv_open 01", "screen " + TarkovInventoryScreen.class.getName()), out);
        assertEquals(List.of(""), call(() -> mc().field_1755.method_25423(mc(), 854, 480)), "sent again on re-init");
        seen(ModHost.run("frame"), "GEAR", "HEALTH", "SKILLS", "OFF", "INVENTORY", "2");
        var a = (HandledScreenAccessor) mc().field_1755;
        // The logo in the gear pane's corner asks to open the store link; Esc goes back.
        var logo = ModHost.run(click(a.getX() + 17, a.getY() + a.getHeight() - 15), "frame");
        assertEquals("screen net.minecraft.class_407", logo.get(0));
        seen(logo, "https://modstore.example");
        assertEquals("screen " + TarkovInventoryScreen.class.getName(), ModHost.run("press 256").get(0));
        // Closing puts the shared player slots back where the vanilla inventory draws them.
        ModHost.run("press 256", "key key.inventory", "tick");
        a = (HandledScreenAccessor) mc().field_1755;
        assertArrayEquals(new int[]{a.getX() + 8 + 11, a.getY() + 84 + 9}, at(ModHost.run("frame"), "2"));
    }

    @Test
    void lootKindPicksTheContainerScreenAndScrollsItsColumn() throws Exception {
        ModHost.run("join", "recv tarkov:loot_ui 00000001", "tick");
        class_1277 box = new class_1277(400);
        box.method_5447(9, stack(class_1802.field_8077, 7));
        assertTrue(openContainer(container(box, 400), "Crate").contains("screen " + TarkovContainerScreen.class.getName()));
        assertEquals(0, TarkovStatsClient.takeLootKind(), "taken once");
        var before = ModHost.run("frame");
        int[] title = at(before, "CRATE"), seven = at(before, "7");
        // Row 1 of the column is drawn below row 0; one notch down brings it to the top row.
        assertEquals(title[1] + 9 + 20 + 2 + 9, seven[1]);
        ModHost.run(click(title[0] + 1, title[1] + 1));
        assertEquals(seven[1] - 20, at(ModHost.run("scroll -1", "frame"), "7")[1]);
    }

    @Test
    void stashScreenRequestsItsViewDrawsPreviewsAndLocksCells() throws Exception {
        ModHost.run("join", "recv tarkov:loot_ui 00000002", "tick");
        class_1277 box = new class_1277(50);
        box.method_5447(0, tagged(stack(class_1802.field_8077, 64), "tarkraft:stash_lock", "1"));
        box.method_5447(11, stack(class_1802.field_8184, 3));
        var open = openContainer(container(box, 50), "x");
        has(open, "sent tarkov:stash_scroll 000000000000000100000002");
        var loading = ModHost.run("frame");
        seen(loading, "Loading stash...");
        int gx = at(loading, "STASH")[0], gy = at(loading, "STASH")[1] + 9;
        // 20 rows, window 0..4, view top 0, capacity 120, an apple x5 previewed at cell 85 (row 8)
        String apple = "1f8b0800000000000203e36260e06060ca4c61e0cfcdcc4b4d2e4a4c2bb14a2c28c8496566604dce2fcd2b616060606500006f822e9426000000";
        String info = "recv tarkov:stash_info " + hex(20, 0, 5, 0, 120, 1, 85, apple.length() / 2) + apple;
        var shown = ModHost.run(info, "tick", "frame");
        assertArrayEquals(new int[]{gx + 5 * 20 + 2 + 11, gy + 8 * 20 + 2 + 9}, at(shown, "5"));
        assertArrayEquals(new int[]{gx + 20 + 2 + 11, gy + 20 + 2 + 9}, at(shown, "3"));
        assertNull(at(shown, "64"), "a lock filler is drawn as a locked cell");
        // A locked cell (130, past the capacity) is no slot: the click sends and takes nothing.
        assertEquals(List.of(""), ModHost.run(click(gx + 10, gy + 13 * 20 + 10)));
        seen(ModHost.run(click(gx + 110, gy + 170), "frame"), "apple");
        // One row down: the preview moves up; the view is asked for, focused on the hovered row.
        var scrolled = ModHost.run("scroll -1", "frame");
        assertArrayEquals(new int[]{gx + 113, gy + 7 * 20 + 11}, at(scrolled, "5"));
        has(scrolled, "sent tarkov:stash_scroll " + hex(0, 20, 9));
        // Row 1's slot, now on top, ignores clicks until the view arrives.
        ModHost.run(click(gx + 30, gy + 10));
        assertTrue(carried().method_7960());
        // The answer has the window around the focus, rows 7..11: that slot is row 8 now.
        String slot8 = click(gx + 30, gy + 7 * 20 + 10);
        ModHost.run("recv tarkov:stash_info " + hex(20, 7, 5, 0, 120, 0), "tick", "frame", slot8);
        assertEquals(3, carried().method_7947());
        ModHost.run(slot8);
    }

    @Test
    void healthAndSkillsTabsShowServerDataAndALimbClickHeals() throws Exception {
        ModHost.run("join", "tick");
        inv().method_5447(9, stack(class_1802.field_8184, 1));
        call(() -> mc().method_1507(new TarkovInventoryScreen(mc().field_1724)));
        seen(clickText("HEALTH"), "Waiting for server stats...");
        // thorax at 10 hp; dehydrated and upset stomach
        var data = ModHost.run("recv tarkov:limbupdate " + hex(3, 10, 5),
                "recv tarkov:survival " + hex(100f, 100f, 100f, 100f, -1f, 3), "tick", "frame");
        seen(data, "10/85", "DEHYDRATED", "STOMACH UPSET", "-1.0/min");
        ModHost.run(clickSlot(9, 0));
        var tip = clickText("THORAX");
        has(tip, "sent tarkov:heal 00000003");
        seen(tip, "Use carrot_on_a_stick on THORAX");
        ModHost.run(clickSlot(9, 0));

        seen(clickText("SKILLS"), "No skill data from the server yet");
        var skills = ModHost.run("recv tarkov:skills " + hex(2, 1, "Endurance", 3, 30f, 120f, "Stamina +5%", 2, "Strength", 51, 0f, 0f, "Max"), "tick", "frame");
        seen(skills, "ENDURANCE", "30 / 120 XP", "STRENGTH", "ELITE", "MAX");
        clickText("GEAR");
    }

    @Test
    void slotRegionHitsItsScaledBoxInclusiveAtTopLeftOnly() {
        // InventoryHealthMixin's thorax box, anchored and scaled as it does: x 379..399, y 187..194.
        SlotRegion thorax = new SlotRegion(-131, 34, 60, 23, 16, 0);
        assertTrue(thorax.isHovered(379, 187, 425, 176, 0.35f));
        assertTrue(thorax.isHovered(399, 194, 425, 176, 0.35f));
        assertFalse(thorax.isHovered(400, 190, 425, 176, 0.35f));
        assertFalse(thorax.isHovered(380, 195, 425, 176, 0.35f));
    }

    @Test
    void limbHoverEndsWhenThePointerLeavesThePlayerPreview() throws Exception {
        ModHost.run("join", "tick");
        class AtOrigin extends InventoryHealthMixin implements HandledScreenAccessor {
            public int getX() { return 0; } public int getY() { return 0; } public int getWidth() { return 176; } public int getHeight() { return 166; }
        }
        var draw = InventoryHealthMixin.class.getDeclaredMethod("drawLimbBoxesInFrontOfEntity", class_332.class, float.class, int.class, int.class, CallbackInfo.class);
        draw.setAccessible(true);
        mc().field_1724.field_7512.method_34254(stack(class_1802.field_8184, 1));
        // Dragging over the thorax box (x 40..60, y 31..38 here), then out past the preview's right edge at x 76.
        draw.invoke(new AtOrigin(), new class_332(), 0f, 50, 35, null);
        assertTrue(EFTModMain.hoveringLimb);
        draw.invoke(new AtOrigin(), new class_332(), 0f, 150, 35, null);
        assertFalse(EFTModMain.hoveringLimb, "no limb stays hovered outside the preview");
        mc().field_1724.field_7512.method_34254(class_1799.field_8037);
    }

    @Test
    void weaponTooltipCollapsesUntilShiftAndNamesTheInsurer() throws Exception {
        ModHost.run("join", "tick");
        class_1799 gun = tagged(stack(class_1802.field_8184, 1),
                "tarkraft:ins_owner", mc().field_1724.method_5667().toString(), "tarkraft:ins_trader", "Prapor");
        gun.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Caliber 5.56"))));
        inv().method_5447(9, gun);
        ModHost.run("key key.inventory", "tick");
        String slot = clickSlot(9, 0);
        var shut = ModHost.run(slot, slot, "frame");
        int[] name = at(shut, "carrot_on_a_stick");
        assertArrayEquals(new int[]{name[0], name[1] + 10}, at(shut, "▸ DETAILS"));
        assertArrayEquals(new int[]{name[0], name[1] + 20}, at(shut, "Hold Shift to expand"));
        var open = ModHost.run("hold key.sneak", "frame", "release key.sneak");
        assertArrayEquals(new int[]{name[0], name[1] + 20}, at(open, "Insured by Prapor"));
        assertArrayEquals(new int[]{name[0], name[1] + 30}, at(open, "Caliber 5.56"));
    }

    @Test
    void deathOverlayAndHudEffectsFollowTheirPayloads() throws Exception {
        ModHost.run("join", "tick");
        has(ModHost.run("recv tarkov:death 00000001"), "sound minecraft:field_14904 1.0 1.0");
        assertTrue(DeathOverlay.active);
        // A second death while it shows is ignored (cause 9 alone ends at its first frame).
        assertEquals(List.of(""), ModHost.run("recv tarkov:death 00000009", "frame"));
        assertTrue(DeathOverlay.active);
        ModHost.run("recv tarkov:effects 00000005", "recv tarkov:nightvision 00000002");
        assertEquals(5, EFTModMain.effectMask);
        assertEquals(2, EFTModMain.nightVisionMode);
        // A corpse 2 blocks ahead; the HUD drawn as InGameOverlayRendererMixin, TarkovHudMixin, HudMixin do.
        var body = new EFTModMain.BodyPacket(UUID.randomUUID().toString(), UUID.randomUUID().toString(), 0, 0, 2, 180f, 0f,
                "minecraft:air", 0, "minecraft:air", 0, class_1799.field_8037, class_1799.field_8037, 0, 0, 0);
        var buf = io.netty.buffer.Unpooled.buffer();
        EFTModMain.BodyPacket.PACKET_CODEC.encode(buf, body);
        ModHost.run("recv tarkov:body " + io.netty.buffer.ByteBufUtil.hexDump(buf), "tick 2");
        var g = new class_332();
        Runnable hud = () -> { HUDEffects.drawActiveEffects(mc(), g, EFTModMain.effectMask); HUDEffects.renderNightVision(g); StanceHud.render(g); LootPrompt.render(g); };
        call(hud);
        Thread.sleep(150);
        seen(call(hud), "INTERACT");
        Thread.sleep(2600);
        ModHost.run("frame", "recv tarkov:effects 00000000", "recv tarkov:nightvision 00000000");
        assertFalse(DeathOverlay.active, "over after 2.5 s");
    }
}
