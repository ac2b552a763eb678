/*
 * Sends survival, stash, repair, stance and weapon-pose payloads through ModHost with
 * PayloadsTest's Wire and recv, then checks TarkovStatsClient, RepairClient, StanceClient and
 * WeaponPose. The stash test builds gzipped NBT by hand for its preview entries. The repair test
 * places a helmet, drives the inventory and repair window by clicks, and checks which results land
 * in the window and which in the action bar. The stance test reads the sequence number out of the
 * client's own request and confirms it.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.PayloadsTest.recv;
import static com.gmail.minecraftandmoar.PayloadsTest.w;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.gui.RepairClient;
import com.gmail.minecraftandmoar.gui.TarkovStatsClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The stats/stash, repair and stance/pose payloads of the other entrypoints. */
class PlayerPayloadsTest {
    /** A stack as the server sends it for the stash preview: gzipped NBT {id, count}. */
    private static byte[] stackNbt(String id, int count) throws Exception {
        // Bytes in the NBT binary format: tag 10 opens an unnamed compound, tag 8 is a string, tag
        // 3 an int, and tag 0 ends the compound.
        var bytes = new ByteArrayOutputStream();
        // writeUTF gives each name and string a two-byte length, as NBT needs.
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeByte(10); out.writeUTF("");
            out.writeByte(8); out.writeUTF("id"); out.writeUTF(id);
            out.writeByte(3); out.writeUTF("count"); out.writeInt(count);
            out.writeByte(0);
        }
        // Read only after the try block has closed the stream, since closing writes the gzip
        // trailer; earlier the bytes would be cut short.
        return bytes.toByteArray();
    }

    @Test
    void survivalAndStashPayloadsUpdateTheStatsClientUntilLeave() throws Exception {
        byte[] stone = stackNbt("minecraft:stone", 3);
        // In survival the fourth float, 80, becomes armStamina, and the flags combine exhausted
        // with in-raid. In stash_info, 300 is the capacity and 2 is the entry count. Each entry is
        // an index, a byte length and those bytes: here stack 7, then three bytes for index 8.
        ModHost.run("join", "tick",
                recv("survival", w().f(50).f(60).f(70).f(80).f(-1.5f).i(TarkovStatsClient.FLAG_EXHAUSTED | TarkovStatsClient.FLAG_IN_RAID)),
                recv("stash_info", w().i(30).i(4).i(5).i(6).i(300).i(2).i(7).i(stone.length).raw(stone).i(8).i(3).raw(new byte[]{1, 2, 3})),
                "tick");
        try {
            assertEquals(80f, TarkovStatsClient.armStamina);
            assertTrue(TarkovStatsClient.exhausted());
            assertEquals(300, TarkovStatsClient.stashCapacity);
            // Index 7 holds the decoded stack; index 8's bytes are not NBT and leave no preview.
            assertEquals(java.util.Set.of(7), TarkovStatsClient.STASH_PREVIEW.keySet());
            // method_7947 gives the stack's count, the 3 written into the NBT.
            assertEquals(3, TarkovStatsClient.STASH_PREVIEW.get(7).method_7947());
        } finally {
            // Runs in finally, so a failed assert still leaves no stats or preview behind for
            // other tests.
            ModHost.run("leave", "tick");
        }
        assertFalse(TarkovStatsClient.exhausted());
        assertEquals(100f, TarkovStatsClient.armStamina);
        assertTrue(TarkovStatsClient.STASH_PREVIEW.isEmpty());
    }

    @Test
    void repairResultsForTheOpenWindowAreKeptOtherFailuresGoToTheActionBar() throws Exception {
        ModHost.run("join", "tick");
        // A worn helmet in the head slot (inventory slot 39).
        class_2487 nbt = new class_2487(), components = new class_2487(), equippable = new class_2487();
        // The stack is built as the NBT that the item codec reads: an id plus a components
        // compound holding the equippable slot and 60 of 100 damage.
        nbt.method_10582("id", "minecraft:iron_helmet");
        equippable.method_10582("slot", "head");
        components.method_10566("minecraft:equippable", equippable);
        components.method_10569("minecraft:max_damage", 100);
        components.method_10569("minecraft:damage", 60);
        nbt.method_10566("components", components);
        var player = class_310.method_1551().field_1724;
        // The item codec parses the compound; orElseThrow makes a malformed compound fail the test
        // here rather than later.
        player.method_31548().method_5447(39, class_1799.field_24671.parse(null, nbt).result().orElseThrow());
        try {
            // Inventory open; right click the head slot, pick Mechanic: the window for slot 39 asks.
            var out = ModHost.run("key key.inventory", "tick", "frame", "click 350 170 1", "frame", "click 360 190");
            // The request payload is 00000027, the int 39 for the slot, then a 00 byte.
            assertTrue(out.contains("sent tarkov:repair_req 000000002700"), out.toString());
            // The result payload is byte 1, byte 0, the message and slot 38, which is not the open
            // window's slot 39.
            out = ModHost.run(recv("repair", w().b(1).b(0).s("Not enough money").i(38)), "tick");
            assertEquals(java.util.List.of("actionbar Not enough money"), out, "not the window's slot");
            assertNull(RepairClient.resultMessage);
            // The same failure for slot 39 fills the window's result message instead of the action
            // bar.
            out = ModHost.run(recv("repair", w().b(1).b(0).s("Out of parts").i(39)), "tick");
            assertEquals("Out of parts", RepairClient.resultMessage);
            assertFalse(out.contains("actionbar Out of parts"), out.toString());
            // With no window, a success says nothing.
            out = ModHost.run("press 256", "press 256", recv("repair", w().b(1).b(1).s("Repaired").i(39)), "tick");
            // Key 256 is GLFW's Escape. Pressed twice beforehand, it leaves no screen open, so the
            // success for slot 39 adds no action bar line.
            assertFalse(out.stream().anyMatch(l -> l.startsWith("actionbar")), out.toString());
        } finally {
            // Puts back the stack used for empty slots, so the helmet does not carry into other
            // tests.
            player.method_31548().method_5447(39, class_1799.field_8037);
            // Closes any screen still open if an assert failed midway.
            if (class_310.method_1551().field_1755 != null) class_310.method_1551().method_1507(null);
            ModHost.run("leave", "tick");
        }
    }

    @Test
    void stanceAndPosePayloadsSetOtherPlayersAndConfirmTheLocalRequest() throws Exception {
        ModHost.run("join", "tick");
        UUID other = UUID.randomUUID(), self = class_310.method_1551().field_1724.method_5667();
        ModHost.run(recv("stance", w().u(other).b(StanceClient.CROUCH).b(-1).f(-0.5f).b(0)),
                recv("wpose", w().u(other).b(WeaponPose.ADS)), "tick");
        // The other player's payload gave CROUCH, a byte -1, lean -0.5 and sequence 0; view at
        // partial tick 1 reads it back.
        var view = StanceClient.view(other, 1f);
        assertEquals(StanceClient.CROUCH, view.stance());
        assertEquals(-0.7f, view.lean(), 1e-6f); // snapped to -0.5, then one tick towards -1
        assertEquals(1f, WeaponPose.ads(other));

        Thread.sleep(70); // requests go out at most once per 60 ms
        var sent = ModHost.run("key Crouch", "tick").stream().filter(l -> l.startsWith("sent tarkov:stance_req ")).toList();
        assertEquals(1, sent.size(), sent.toString());
        // The prefix "sent tarkov:stance_req " is 23 characters long, so characters 23 and 24 hold
        // the first payload byte, the request's sequence number in hex.
        int seq = Integer.parseInt(sent.get(0).substring(23, 25), 16);
        // A confirmation for an older request is ignored; the one for this request sets the stance.
        ModHost.run(recv("stance", w().u(self).b(StanceClient.PRONE).b(0).f(0).b(seq - 1)), "tick");
        // STAND here shows that the PRONE in the stale confirmation never reached the local
        // stance.
        assertEquals(StanceClient.STAND, StanceClient.getLocalStance());
        ModHost.run(recv("stance", w().u(self).b(StanceClient.CROUCH).b(0).f(0).b(seq)), "tick");
        assertEquals(StanceClient.CROUCH, StanceClient.getLocalStance());
        // Leaving ends the session this test joined.
        ModHost.run("leave");
    }
}
