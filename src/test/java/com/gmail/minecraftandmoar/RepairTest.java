/*
 * Drives the repair feature end to end through the host. A stack is put in inventory slot 9, the
 * vanilla inventory is opened on its key, and a right click on the stack opens a menu of
 * repairers. Picking one sends a quote request, and a `tarkov:repair` message built with
 * ScreensTest.hex answers it; the window then shows the quote, a refusal or a timeout. The tests
 * all act on one shared client, so each must close its screens and leave in the AfterEach step.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.ScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The repair menu and window that RepairOverlay puts on the vanilla inventory. */
class RepairTest {
    /**
     * Builds an iron chestplate through the item codec, with an equippable chest component and a
     * max damage of 100, so the menu treats it as armour. orElseThrow fails the test if the codec
     * rejects the NBT.
     */
    static class_1799 armour() {
        class_2487 c = new class_2487(), eq = new class_2487(), n = new class_2487();
        eq.method_10582("slot", "chest");
        c.method_10566("minecraft:equippable", eq);
        c.method_10569("minecraft:max_damage", 100);
        n.method_10582("id", "minecraft:iron_chestplate");
        n.method_10566("components", c);
        return class_1799.field_24671.parse(null, n).result().orElseThrow();
    }

    /**
     * A quote reply for slot 9 from one repairer index. The second test shows Mechanic is 0 and
     * Ragman is 1: its Mechanic request ends in 00, and a quote for 1 is ignored there.
     */
    static String quote(int repairer, boolean allowed, String reason) {
        return "recv tarkov:repair " + hex((byte) 0, 9, (byte) repairer, (byte) 0, "Vest", 4, false,
                40f, 90f, 100f, 80f, 0.5f, 0.1f, 100f, 500, 10000, allowed, reason);
    }

    /** The stack in slot 9, the vanilla inventory opened on its key, a right click on the stack. */
    static List<String> rightClick(class_1799 stack) throws Exception {
        // Joining and ticking first gives a player whose slot can be filled before the inventory
        // key opens the screen.
        ModHost.run("join", "tick");
        inv().method_5447(9, stack);
        ModHost.run("key key.inventory", "tick");
        return ModHost.run(clickSlot(9, 1), "frame");
    }

    @AfterEach
    void leaveAsFound() throws Exception {
        // Two Escapes close the repair window and then the inventory before leaving, so the next
        // test starts with no screen open.
        ModHost.run("press 256", "press 256", "leave", "tick");
    }

    @Test
    void rightClickMenuAsksForAQuoteThenRepairsToTheChosenPoint() throws Exception {
        var menu = rightClick(armour());
        seen(menu, "Repair", "Mechanic  (class 4+)", "Ragman");
        var asking = clickText("Ragman");
        // This is hex((byte) 0, 9, (byte) 1): 00, then slot 9 as 00000009, then 01 for Ragman.
        assertEquals("sent tarkov:repair_req 000000000901", asking.get(0));
        seen(asking, "Repair - Ragman", "Asking Ragman...");

        var quoted = ModHost.run(quote(1, true, ""), "tick", "frame");
        seen(quoted, "Vest", "Class 4 armor", "80.0 / 100.0", "Max for good  90.0  ->  85.5   (-4.5)", "₽4,000", "Stash ₽10,000", "Cancel");
        var repair = clickText("Repair");
        // The repair request starts with byte 1 where the quote request starts with 0. It repeats
        // the slot and repairer and carries the ₽4,000 price shown above.
        assertEquals("sent tarkov:repair_req " + hex((byte) 1, 9, (byte) 1, 80f, 4000), repair.get(0));
        // In flight: the button waits and a second press sends nothing.
        seen(repair, "...");
        var again = clickText("...");
        assertFalse(again.stream().anyMatch(l -> l.startsWith("sent")), again.toString());
        seen(ModHost.run("recv tarkov:repair " + hex((byte) 1, true, "Done", 9), "tick", "frame"), "Done");
    }

    @Test
    void windowSaysNoAnswerAfterThreeSecondsAndCloses() throws Exception {
        // A tagged carrot on a stick with an attachments value is the weapon case: the menu offers
        // only the Mechanic.
        var menu = rightClick(tagged(new class_1799(class_1802.field_8184), "minicraft:attachments", "a_b_c_d_e_scope_g"));
        assertNotNull(at(menu, "Mechanic"), "a weapon only goes to the Mechanic, without the class note");
        assertNull(at(menu, "Ragman"));
        assertEquals("sent tarkov:repair_req 000000000900", clickText("Mechanic").get(0));
        // A quote from another repairer is not this window's.
        seen(ModHost.run(quote(1, true, ""), "tick", "frame"), "Asking Mechanic...");
        // Sleeps just past three seconds so the window's wait has run out before the next frame is
        // drawn.
        Thread.sleep(3100);
        seen(ModHost.run("frame"), "No answer - repairs work in your hideout.");
        assertNull(at(clickText("Close"), "Repair - Mechanic"));
        // Closing the window leaves the vanilla inventory as the current screen.
        assertEquals(net.minecraft.class_490.class, mc().field_1755.getClass());
    }

    @Test
    void refusedQuoteShowsItsReasonAndFailuresWithoutAWindowGoToTheActionBar() throws Exception {
        rightClick(armour());
        clickText("Mechanic  (class 4+)");
        var refused = ModHost.run(quote(0, false, "Class too low"), "tick", "frame");
        seen(refused, "Class too low", "Durability  40.0 / 100.0  (max 90.0)", "Close");
        assertNull(at(refused, "Repair"));
        // Esc closes the window only; the inventory stays open.
        assertNull(at(ModHost.run("press 256", "frame"), "Repair - Mechanic"));
        assertEquals(net.minecraft.class_490.class, mc().field_1755.getClass());
        // With the window already closed, a failed repair result is printed only as an action bar
        // line.
        assertEquals(List.of("actionbar No money"), ModHost.run("recv tarkov:repair " + hex((byte) 1, false, "No money", 9), "tick"));
        // A plain stack gets no menu: the right click reaches the slot.
        inv().method_5447(10, new class_1799(class_1802.field_8077, 4));
        ModHost.run(clickSlot(10, 1), "frame");
        // All 4 items are carried, so the click reached the slot rather than opening a menu. The
        // left click after it puts them back.
        assertEquals(4, carried().method_7947());
        ModHost.run(clickSlot(10, 0));
    }
}
