package com.gmail.minecraftandmoar;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * The part of body looting that runs on the client.
 *
 * <p>Client-only: this class must never be loaded in a dedicated server.</p>
 */
@Environment(EnvType.CLIENT)
public final class BodyLootClient implements ClientModInitializer {
    /** How far from the player's eye a corpse can be targeted, in blocks. */
    public static final double REACH = 3.0;

    /** Cheap pre-filter to skip far away corpses before doing the exact ray test. */
    private static final double PREFILTER_DISTANCE = 7.0;

    /** How long a corpse hit keeps looting working after the ray slips off, in milliseconds. */
    private static final long TARGET_FRESH_MS = 250;

    /** Minimum gap between send attempts, in milliseconds. */
    private static final long REQUEST_COOLDOWN_MS = 300;

    /**
     * Written only by detect; getTarget returns it only within TARGET_FRESH_MS of targetSeenMs.
     */
    private static UUID targetCorpse = null;
    private static long targetSeenMs = 0;
    private static long lastRequestMs = 0;
    /**
     * Use-key state from the previous tick, for edge detection.
     */
    private static boolean useWasDown = false;

    /**
     * The single packet used to tell the server a corpse was interacted with.
     *
     * @param uuidMost the upper 64 bits of the corpse's UUID
     * @param uuidLeast the lower 64 bits of the corpse's UUID
     */
    @Environment(EnvType.CLIENT)
    public record BodyLootPacket(long uuidMost, long uuidLeast) implements class_8710 {

        public static final class_8710.class_9154<BodyLootPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "body_loot"));

        public static final class_9139<ByteBuf, BodyLootPacket> PACKET_CODEC = class_9139.method_56437(
                (buf, packet) -> {
                    // Written most-significant first; the decoder's two readLong calls run left to
                    // right, so they land in the same order.
                    buf.writeLong(packet.uuidMost());
                    buf.writeLong(packet.uuidLeast());
                },
                buf -> new BodyLootPacket(buf.readLong(), buf.readLong())
        );

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Override
    public void onInitializeClient() {
        // The payload type is registered before any send; tick still checks canSend before
        // sending.
        PayloadTypeRegistry.playC2S().register(BodyLootPacket.PACKET_ID, BodyLootPacket.PACKET_CODEC);
        ClientTickEvents.END_CLIENT_TICK.register(BodyLootClient::tick);
    }

    /**
     * The corpse the local player is currently close to and pointing at, if any.
     *
     * @return the corpse UUID, or null if nothing is close or targetable
     */
    public static UUID getTarget() {
        // Example: a hit stamped at 1000 ms is returned until 1250 ms and gives null from 1251 ms.
        if (targetCorpse != null && System.currentTimeMillis() - targetSeenMs <= TARGET_FRESH_MS) {
            return targetCorpse;
        }
        return null;
    }

    /** Client tick: samples the use-key (so a held press doesn't re-fire) and sends a loot request for the targeted corpse. */
    private static void tick(class_310 mc) {
        boolean useDown = mc.field_1690.field_1904.method_1434();
        // Only the tick where the key goes from up to down counts as a press, so holding the key
        // never repeats.
        boolean pressed = useDown && !useWasDown;
        // Updated before any early return, so a key already held when a screen closes or the
        // player appears does not fire.
        useWasDown = useDown;
        if (!pressed || mc.field_1724 == null || mc.field_1755 != null || !mc.field_1724.method_5805()) {
            return;
        }

        UUID target = getTarget();
        if (target == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Example: a request sent at 1000 ms blocks presses until 1300 ms; a press at 1200 ms is
        // dropped.
        if (now - lastRequestMs < REQUEST_COOLDOWN_MS) {
            return;
        }
        // Stamped before the send check, so an attempt that cannot be sent still starts the 300 ms
        // cooldown.
        lastRequestMs = now;
        if (ClientPlayNetworking.canSend(BodyLootPacket.PACKET_ID)) {
            ClientPlayNetworking.send(new BodyLootPacket(target.getMostSignificantBits(), target.getLeastSignificantBits()));
        }
    }

    /**
     * Finds the eligible corpse the player's view is pointing at.
     *
     * <p>Scans every loaded corpse within {@link #PREFILTER_DISTANCE} of the eye and ray tests
     * it up to {@link #REACH}. The nearest hit is kept, and if anything solid sits in front of
     * it in the mod's collision map or the vanilla block collision, it's treated as blocked.</p>
     *
     * @return whether a reachable, unobstructed corpse was found
     */
    public static boolean detect(class_310 mc) {
        // In these states no corpse is targetable, and the old target is dropped with it.
        if (mc.field_1724 == null || mc.field_1687 == null || !mc.field_1724.method_5805() || mc.field_1724.method_7325()) {
            targetCorpse = null;
            return false;
        }

        class_243 eye = mc.field_1724.method_33571();
        class_243 look = mc.field_1724.method_5828(1.0f);
        // Squared distances skip the square root: 7 blocks becomes 49.
        double prefilterSq = PREFILTER_DISTANCE * PREFILTER_DISTANCE;

        CorpsePlayerEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof CorpsePlayerEntity corpse)) {
                continue;
            }
            if (corpse.getRagdoll().center().method_1025(eye) > prefilterSq) {
                continue;
            }

            double distance = corpse.getRagdoll().raycast(eye, look, REACH);
            // A negative distance is a miss; of the hits, the smallest distance wins.
            if (distance >= 0 && distance < bestDistance) {
                bestDistance = distance;
                best = corpse;
            }
        }

        if (best != null && !isBlocked(mc, eye, look, bestDistance)) {
            targetCorpse = best.getCorpseUUID();
            targetSeenMs = System.currentTimeMillis();
            return true;
        }

        targetCorpse = null;
        return false;
    }

    /** Whether anything solid sits along the ray between the eye and the corpse (with a little margin). */
    private static boolean isBlocked(class_310 mc, class_243 eye, class_243 look, double bodyDistance) {
        final double MARGIN = 0.15;
        // Stops short of the body so the body's own surface is not counted as an obstacle.
        // Example: a hit at 2.0 checks blocks only up to 1.85.
        double checkDistance = bodyDistance - MARGIN;
        // A body closer than the margin is never treated as blocked.
        if (checkDistance <= 0) {
            return false;
        }

        class_243 end = eye.method_1019(look.method_1021(checkDistance));
        class_239 blockHit = mc.field_1687.method_17742(new class_3959(
                eye, end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                mc.field_1724
        ));
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            return true;
        }

        // Every box in every collision list is tested against the same eye-to-end segment.
        for (List<class_238> boxes : EFTModMain.COLLISIONS.values()) {
            for (class_238 box : boxes) {
                if (box.method_992(eye, end).isPresent()) {
                    return true;
                }
            }
        }
        return false;
    }
}
