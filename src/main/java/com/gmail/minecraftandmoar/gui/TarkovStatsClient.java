/*
 * Receives survival, skill, loot-animation and stash packets from the server, and registers the
 * stash-scroll and inventory-open packets the client sends back. onInitializeClient registers each
 * payload type with its codec first, then installs receivers that copy each decoded packet into
 * public static fields and collections, which serve as the shared client state. Each receiver
 * defers its writes through the client's execute, so updates run on the client thread rather than
 * the network thread. A disconnect hook resets most of that state, and each packet record pairs a
 * "tarkov" channel id with a codec whose read order mirrors its write order.
 */
package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.CustomCodecs;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Client side receiver for the survival, skill, loot and stash packets.
 * Stores the latest values in static fields.
 */
@Environment(EnvType.CLIENT)
public final class TarkovStatsClient implements ClientModInitializer {

    /**
     * Distinct single-bit masks tested by has, so one int can carry several conditions at once;
     * for example flags 0x14 means exhausted and in a raid.
     */
    public static final int FLAG_UPSET = 0x1;
    public static final int FLAG_DEHYDRATED = 0x2;
    public static final int FLAG_EXHAUSTED = 0x4;
    public static final int FLAG_LOW_ENERGY = 0x8;
    /** The player is in a raid. */
    public static final int FLAG_IN_RAID = 0x10;

    /** true once we have received at least one packet. */
    public static boolean received = false;
    /**
     * Starts at 100 before any survival packet arrives; the disconnect hook puts back these same
     * defaults.
     */
    public static float energy = 100f;
    public static float hydration = 100f;
    public static float stamina = 100f;
    /** Arm stamina. */
    public static float armStamina = 100f;
    /**
     * Defaults to 0 and is reset to 0 on disconnect, unlike the gauges, which go back to 100.
     */
    public static float hydrationRate = 0f;
    public static int flags = 0;

    /** Client mirror of the server skills. */
    @Environment(EnvType.CLIENT)
    public record SkillEntry(int id, String name, int level, float xp, float xpNeeded, String effect) {
        /**
         * Clamps xp / xpNeeded to 0..1, so xp 30 with xpNeeded 120 gives 0.25 and an overshoot of
         * 150/120 gives 1; a non-positive xpNeeded skips the division and reports full.
         */
        public float progress() { return xpNeeded <= 0 ? 1f : Math.max(0f, Math.min(1f, xp / xpNeeded)); }
        /**
         * Uses the same non-positive xpNeeded test as progress, so an elite skill always shows a
         * full bar.
         */
        public boolean elite() { return xpNeeded <= 0; }
    }
    /**
     * Replaced as a whole by each skills packet and emptied on disconnect; in this class it is
     * changed only inside execute tasks.
     */
    public static final List<SkillEntry> SKILLS = new ArrayList<>();

    /** Loot UI animation kind from the server (0 = none). */
    private static int lootKind = 0;
    /**
     * Arrival time in milliseconds of the last loot packet, which takeLootKind compares against
     * its two-second window.
     */
    private static long lootTime = 0L;

    /** Stash view state from the server and the decoded preview items. */
    public static int stashTotalRows = 0;
    /**
     * Copied as-is from each stash info packet and zeroed on disconnect.
     */
    public static int stashOffset = 0;
    /** Rows in the stash window view. */
    public static int stashWindowRows = 5;
    /** Top row of the stash view. */
    public static int stashViewTop = 0;
    /** Stash grid capacity. */
    public static int stashCapacity = Integer.MAX_VALUE;
    /**
     * Time in milliseconds when the last stash info packet was applied.
     */
    public static long stashInfoTime = 0L;
    /**
     * Maps slot index to the decoded stack; rebuilt from scratch on every stash info packet, and
     * entries whose stacks decode empty are left out.
     */
    public static final Map<Integer, class_1799> STASH_PREVIEW = new HashMap<>();

    /**
     * Bitwise test, so it is true if any bit of the given mask is set, not only when all of them
     * are.
     */
    public static boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Requires received, so the zeroed flags before the first packet can never report exhaustion.
     */
    public static boolean exhausted() {
        return received && has(FLAG_EXHAUSTED);
    }

    /** Rebuild an item stack from server NBT bytes via the client's registries.
     *  Returns the empty stack when not connected or when decoding fails. */
    private static class_1799 decodeItem(byte[] bytes) {
        try {
            // Decoding needs the live connection's registries; without one the bytes are ignored
            // and the empty stack is returned.
            class_634 conn = class_310.method_1551().method_1562();
            if (conn == null) return class_1799.field_8037;
            class_2487 nbt = class_2507.method_10629(
                    new ByteArrayInputStream(bytes),
                    class_2505.method_53898());
            nbt.method_10551("DataVersion");
            // Parses the compound with ops bound to the connection's registries; a failed parse
            // yields no result and falls back to the empty stack.
            return class_1799.field_24671.parse(
                    conn.method_29091().method_57093(class_2509.field_11560), nbt)
                    .result().orElse(class_1799.field_8037);
        } catch (Exception ignored) {
            // Any failure while reading or parsing is reduced to the empty stack, so one bad entry
            // cannot abort the stash update that called this.
            return class_1799.field_8037;
        }
    }

    /** Returns and clears the pending loot animation kind; a value received
     *  more than two seconds ago counts as none. */
    public static int takeLootKind() {
        // The kind is read, then cleared whatever its age, so each loot packet is handed out at
        // most once.
        int k = lootKind;
        // For example, a packet stored at 10000 ms and taken at 11500 ms is fresh (1500 < 2000),
        // but taken at 12500 ms it returns 0.
        boolean fresh = System.currentTimeMillis() - lootTime < 2000L;
        lootKind = 0;
        return fresh ? k : 0;
    }

    @Override
    public void onInitializeClient() {
        // Payload types are registered before their receivers, because the networking API needs a
        // channel's codec to be known before a receiver can be bound to it.
        PayloadTypeRegistry.playS2C().register(SurvivalPacket.PACKET_ID, SurvivalPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(SkillsPacket.PACKET_ID, SkillsPacket.PACKET_CODEC);

        // The callback arrives off the client thread, so the writes are posted through execute to
        // keep every static write on one thread.
        ClientPlayNetworking.registerGlobalReceiver(SurvivalPacket.PACKET_ID, (packet, context) ->
            class_310.method_1551().execute(() -> {
                float oldStamina = stamina;
                float oldArm = armStamina;
                energy = packet.energy();
                hydration = packet.hydration();
                stamina = packet.stamina();
                armStamina = packet.armStamina();
                hydrationRate = packet.hydrationRate();
                flags = packet.flags();
                received = true;
            })
        );

        ClientPlayNetworking.registerGlobalReceiver(SkillsPacket.PACKET_ID, (packet, context) ->
            class_310.method_1551().execute(() -> {
                // Clearing before adding makes each packet a full snapshot, so skills absent from
                // the new list disappear.
                SKILLS.clear();
                SKILLS.addAll(packet.skills());
            })
        );

        // Loot UI and stash packets.
        PayloadTypeRegistry.playS2C().register(LootUiPacket.PACKET_ID, LootUiPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(StashInfoPacket.PACKET_ID, StashInfoPacket.PACKET_CODEC);
        // These two types travel client to server, so they are registered with no receiver here.
        PayloadTypeRegistry.playC2S().register(StashScrollPacket.PACKET_ID, StashScrollPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(InventoryOpenPacket.PACKET_ID, InventoryOpenPacket.PACKET_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(LootUiPacket.PACKET_ID, (packet, context) ->
            class_310.method_1551().execute(() -> {
                // The kind is stored with its arrival time, and takeLootKind discards it once it
                // is two seconds old.
                lootKind = packet.kind();
                lootTime = System.currentTimeMillis();
            })
        );

        ClientPlayNetworking.registerGlobalReceiver(StashInfoPacket.PACKET_ID, (packet, context) ->
            class_310.method_1551().execute(() -> {
                stashTotalRows = packet.totalRows();
                stashOffset = packet.offset();
                stashWindowRows = packet.windowRows();
                stashViewTop = packet.viewTop();
                // A capacity from the server overrides the Integer.MAX_VALUE default, which stands
                // until the first stash packet arrives.
                stashCapacity = packet.capacity();
                // The preview is cleared before decoding, so items missing from this packet do not
                // linger from the previous view.
                STASH_PREVIEW.clear();
                for (int i = 0; i < packet.indexes().length; i++) {
                    class_1799 stack = decodeItem(packet.items()[i]);
                    // The decoder fills indexes and items to the same length, so pairing them by i
                    // stays in bounds; a repeated index keeps the last non-empty stack.
                    if (!stack.method_7960()) STASH_PREVIEW.put(packet.indexes()[i], stack);
                }
                // Stamped after the preview is rebuilt, so the time marks a finished update.
                stashInfoTime = System.currentTimeMillis();
            })
        );

        // Reset on server disconnect so a later session does not see
        // stale state from the previous one.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            // Runs through execute like the receivers, so the reset cannot interleave with a
            // packet still being applied.
            received = false;
            armStamina = 100f;
            stamina = 100f;
            hydration = 100f;
            energy = 100f;
            hydrationRate = 0f;
            flags = 0;
            SKILLS.clear();
            lootKind = 0;
            stashTotalRows = 0;
            stashOffset = 0;
            STASH_PREVIEW.clear();
        }));
    }

    /** S2C: survival stats snapshot. */
    @Environment(EnvType.CLIENT)
    public record SurvivalPacket(float energy, float hydration, float stamina, float armStamina,
                                 float hydrationRate, int flags) implements class_8710 {
        public static final class_8710.class_9154<@NotNull SurvivalPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "survival"));
        /**
         * Writes five floats then one int, 24 bytes; the reader must consume them in the same
         * order because the fields carry no tags.
         */
        public static final class_9139<ByteBuf, SurvivalPacket> PACKET_CODEC =
                class_9139.method_56437((buf, v) -> {
                    buf.writeFloat(v.energy());
                    buf.writeFloat(v.hydration());
                    buf.writeFloat(v.stamina());
                    buf.writeFloat(v.armStamina());
                    buf.writeFloat(v.hydrationRate());
                    buf.writeInt(v.flags());
                }, buf -> new SurvivalPacket(buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readInt()));
        /**
         * Returns the static channel id, so every instance of this record is routed on the
         * tarkov:survival channel.
         */
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

    // ── Stash manager C2S packets ─────────────────────────────────────────────
    /** C2S: requested stash view (top row, row count and focused row). */
    @Environment(EnvType.CLIENT)
    public record StashScrollPacket(int viewTop, int viewRows, int focusRow) implements class_8710 {
        public static final class_8710.class_9154<@NotNull StashScrollPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "stash_scroll"));
        /**
         * Three ints, 12 bytes, in the order viewTop, viewRows, focusRow.
         */
        public static final class_9139<ByteBuf, StashScrollPacket> PACKET_CODEC =
                class_9139.method_56437((buf, v) -> {
                    buf.writeInt(v.viewTop());
                    buf.writeInt(v.viewRows());
                    buf.writeInt(v.focusRow());
                }, buf -> new StashScrollPacket(buf.readInt(), buf.readInt(), buf.readInt()));
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

    /** C2S: the client's inventory was opened. */
    @Environment(EnvType.CLIENT)
    public record InventoryOpenPacket() implements class_8710 {
        public static final class_8710.class_9154<@NotNull InventoryOpenPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "inv_open"));
        /**
         * The payload has no fields, so a single byte is written and the reader discards it.
         */
        public static final class_9139<ByteBuf, InventoryOpenPacket> PACKET_CODEC =
                class_9139.method_56437((buf, v) -> buf.writeByte(1), buf -> { buf.readByte(); return new InventoryOpenPacket(); });
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

    // ── Stash manager S2C packets ──────────────────────────────────────────

    /** S2C: stash view state, with the preview items sent as per-stack
     *  NBT byte arrays alongside their slot indexes. */
    @Environment(EnvType.CLIENT)
    public record StashInfoPacket(int totalRows, int offset, int windowRows, int viewTop, int capacity,
                                  int[] indexes, byte[][] items) implements class_8710 {
        public static final class_8710.class_9154<@NotNull StashInfoPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "stash_info"));
        public static final class_9139<ByteBuf, StashInfoPacket> PACKET_CODEC = class_9139.method_56437(
                (buf, v) -> {
                    // Layout is five header ints, an entry count, then per entry its slot index, a
                    // byte length and the raw bytes.
                    buf.writeInt(v.totalRows); buf.writeInt(v.offset); buf.writeInt(v.windowRows);
                    buf.writeInt(v.viewTop); buf.writeInt(v.capacity); buf.writeInt(v.indexes.length);
                    for (int i = 0; i < v.indexes.length; i++) {
                        buf.writeInt(v.indexes[i]);
                        buf.writeInt(v.items[i].length);
                        buf.writeBytes(v.items[i]);
                    }
                },
                buf -> {
                    int total = buf.readInt(), off = buf.readInt(), win = buf.readInt(), viewTop = buf.readInt(), cap = buf.readInt();
                    // The count read from the buffer is clamped to 0..1024, so a value of 5000
                    // allocates only 1024 entries and a negative value yields none.
                    int n = Math.max(0, Math.min(1024, buf.readInt()));
                    int[] idx = new int[n]; byte[][] items = new byte[n][];
                    for (int i = 0; i < n; i++) {
                        idx[i] = buf.readInt();
                        // Each item length is clamped to 0..1048576 (1 << 20) before the array is
                        // allocated, which caps the memory one entry can claim.
                        int len = Math.max(0, Math.min(1 << 20, buf.readInt()));
                        items[i] = new byte[len];
                        buf.readBytes(items[i]);
                    }
                    return new StashInfoPacket(total, off, win, viewTop, cap, idx, items);
                });
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

    /** S2C: the player's skills. */
    @Environment(EnvType.CLIENT)
    public record SkillsPacket(
            List<SkillEntry> skills
    ) implements class_8710 {
        public static final class_8710.class_9154<@NotNull SkillsPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "skills"));
        /**
         * Each skill is written as id, name, level, xp, xpNeeded and effect, with both strings
         * going through CustomCodecs so the reader can use its matching readString.
         */
        public static final class_9139<ByteBuf, SkillsPacket> PACKET_CODEC =
                class_9139.method_56437((buf, v) -> {
                    buf.writeInt(v.skills.size());
                    for (SkillEntry s : v.skills) {
                        buf.writeInt(s.id());
                        CustomCodecs.writeString(buf, s.name());
                        buf.writeInt(s.level());
                        buf.writeFloat(s.xp());
                        buf.writeFloat(s.xpNeeded());
                        CustomCodecs.writeString(buf, s.effect());
                    }
                }, buf -> {
                    // The count is clamped to 0..64, so at most 64 skills are decoded from one
                    // packet.
                    int n = Math.max(0, Math.min(64, buf.readInt()));
                    List<SkillEntry> list = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        int id = buf.readInt();
                        String name = CustomCodecs.readString(buf);
                        int level = buf.readInt();
                        float xp = buf.readFloat();
                        float need = buf.readFloat();
                        String effect = CustomCodecs.readString(buf);
                        list.add(new SkillEntry(id, name, level, xp, need, effect));
                    }
                    return new SkillsPacket(list);
                });
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

    /** S2C: loot UI animation kind. */
    @Environment(EnvType.CLIENT)
    public record LootUiPacket(int kind) implements class_8710 {
        public static final class_8710.class_9154<@NotNull LootUiPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "loot_ui"));
        /**
         * A single int carries the kind, which the receiver stores along with its arrival time.
         */
        public static final class_9139<ByteBuf, LootUiPacket> PACKET_CODEC =
                class_9139.method_56437((buf, v) -> buf.writeInt(v.kind()), buf -> new LootUiPacket(buf.readInt()));
        @Override public @NotNull class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
    }

}
