/*
 * Client side of item repair and weapon jam feedback: registers one client-to-server request
 * payload and two server-to-client reply payloads, and handles their replies. requestQuote clears
 * the previous quote and result and sends op 0. The server's RepairPacket is decoded into either a
 * Quote or an operation result, and the receiver keeps it only if RepairOverlay.wants that slot.
 * Kept replies go into the static fields that the overlay reads, and requestRepair sends op 1
 * using a kept Quote. Disconnecting clears those fields and closes the overlay, and a jam packet
 * in state 2 queues the bolt animation.
 */
package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.AnimationPlayer;
import com.gmail.minecraftandmoar.AnimationSystem;
import com.gmail.minecraftandmoar.CustomCodecs;
import com.gmail.minecraftandmoar.EFTModMain;

import io.netty.buffer.ByteBuf;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Client side of Mechanic/Ragman repairs: sends quote and repair requests and keeps the last
 * quote ({@link #quote}, received at {@link #quoteTime} ms) and result for the overlay.
 * Also plays the bolt animation on jam packets.
 */
@Environment(EnvType.CLIENT)
public final class RepairClient implements ClientModInitializer {

    /** Indexed by repairer id: 0 Mechanic, 1 Ragman. */
    public static final String[] REPAIRERS = {"Mechanic", "Ragman"};

    /**
     * Repairer ids that match the REPAIRERS indices.
     */
    public static final int MECHANIC = 0, RAGMAN = 1;

    /** One repairer's offer on one item, as sent by the server. */
    @Environment(EnvType.CLIENT)
    public record Quote(int slot, int repairer, int kind, String name, int armorClass, boolean wholePoints,
                        float current, float cap, float absMax, float maxTarget,
                        float fixedLoss, float lossPerPoint, float pricePerPoint, int minPrice,
                        int stash, boolean allowed, String reason) {
        public boolean isGun() { return kind == 1; }
        /** Durability lost when repairing up to target: whole points (at least 1) or hundredths. */
        public float lossFor(final float target) {
            // A target below current restores nothing, so only fixedLoss applies. Example:
            // fixedLoss 0.5, lossPerPoint 0.2, current 40, target 50 gives raw 0.5 + 0.2 * 10 =
            // 2.5.
            final double raw = fixedLoss + lossPerPoint * Math.max(0f, target - current);
            // Math.round(2.5) is 3 and the floor of 1 keeps it at 3. The long result widens back
            // to float.
            if (wholePoints) return Math.max(1L, Math.round(raw));
            // The same 2.5 becomes round(250) / 100 = 2.5, kept to two decimals.
            return (float) (Math.round(raw * 100.0) / 100.0);
        }
        public int priceFor(final float target) {
            // Example: pricePerPoint 12.5 and 10 points restored give 125. With minPrice 200 the
            // result is 200, so minPrice acts as a floor even when nothing is restored.
            final double restored = Math.max(0f, target - current);
            return (int) Math.max(minPrice, Math.round(pricePerPoint * restored));
        }
        /** Spinner step: whole points or tenths. */
        public float step() { return wholePoints ? 1f : 0.1f; }
        /** Clamp a target into [lowest legal value .. maxTarget], snapped to the quote's step so
         *  the spinner never lands between legal values. */
        public float snap(float target) {
            // Non-whole lower bound: one tenth above current, not itself rounded to tenths.
            float lo = current + step();
            if (wholePoints) {
                // Example: current 37.4 gives lo 38, and target 37.6 rounds to 38. Because min is
                // applied last, maxTarget wins even when it is below lo.
                lo = (float) Math.floor(current) + 1f;
                target = Math.round(target);
                return Math.min(maxTarget, Math.max(lo, target));
            }
            // Example: target 40.04 becomes round(400.4) / 10 = 40.0.
            target = Math.round(target * 10f) / 10f;
            return Math.min(maxTarget, Math.max(lo, target));
        }
    }

    /** Request: op 0 = quote for (slot, repairer); op 1 = repair to target. */
    @Environment(EnvType.CLIENT)
    public record RepairRequestPacket(byte op, int slot, byte repairer, float target, int expectedPrice) implements class_8710 {
        public static final class_8710.class_9154<@NotNull RepairRequestPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "repair_req"));
        /**
         * target and expectedPrice are written only for op 1. The reader below mirrors this
         * exactly, so an op 0 request decodes with 0 for both.
         */
        public static final class_9139<ByteBuf, RepairRequestPacket> PACKET_CODEC = class_9139.method_56437((buf, p) -> {
            buf.writeByte(p.op());
            buf.writeInt(p.slot());
            buf.writeByte(p.repairer());
            if (p.op() == 1) {
                buf.writeFloat(p.target());
                buf.writeInt(p.expectedPrice());
            }
        }, buf -> {
            final byte op = buf.readByte();
            final int slot = buf.readInt();
            final byte r = buf.readByte();
            float t = 0;
            int price = 0;
            if (op == 1) {
                t = buf.readFloat();
                price = buf.readInt();
            }
            return new RepairRequestPacket(op, slot, r, t, price);
        });

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /** Reply: the priced quote (type 0) or an operation result (message). */
    @Environment(EnvType.CLIENT)
    public record RepairPacket(Quote quote, boolean ok, String message, int slot) implements class_8710 {
        public static final class_8710.class_9154<@NotNull RepairPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "repair"));
        public static final class_9139<ByteBuf, RepairPacket> PACKET_CODEC = class_9139.method_56437(
                (buf, p) -> { throw new UnsupportedOperationException("S2C only"); },
                buf -> {
                    // Type 0 is a quote, and any other type is a result. The reads must follow the
                    // sender's field order, which is also the Quote component order: slot,
                    // repairer byte, kind byte, name, armorClass, wholePoints flag, seven floats,
                    // minPrice, stash, allowed flag, reason.
                    final byte type = buf.readByte();
                    if (type == 0) {
                        final Quote q = new Quote(buf.readInt(), buf.readByte(), buf.readByte(),
                                CustomCodecs.readString(buf), buf.readInt(), buf.readByte() != 0, buf.readFloat(),
                                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readInt(),
                                buf.readByte() != 0, CustomCodecs.readString(buf));
                        // A quote reply carries no result, so ok is false, message is null and
                        // slot is copied from the quote.
                        return new RepairPacket(q, false, null, q.slot());
                    }
                    final boolean ok = buf.readByte() != 0;
                    final String msg = CustomCodecs.readString(buf);
                    final int slot = buf.readInt();
                    return new RepairPacket(null, ok, msg, slot);
                });

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /** Weapon jam state update from the server. */
    @Environment(EnvType.CLIENT)
    public record JamPacket(int state, int ticks) implements class_8710 {
        public static final class_8710.class_9154<@NotNull JamPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "jam"));
        public static final class_9139<ByteBuf, JamPacket> PACKET_CODEC = class_9139.method_56437((buf, p) -> {
            buf.writeByte(p.state());
            buf.writeInt(p.ticks());
        }, buf -> new JamPacket(buf.readByte(), buf.readInt()));

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /**
     * Shared with the repair overlay. They are written only inside client-thread tasks, and
     * quoteTime and resultTime hold System.currentTimeMillis at arrival.
     */
    public static Quote quote;
    public static long quoteTime;
    public static String resultMessage;
    public static boolean resultOk;
    public static long resultTime;

    /** Ask a repairer for a quote on the item in {@code slot}. */
    public static void requestQuote(final int slot, final int repairer) {
        // Cleared before sending, so the overlay shows no stale quote or result while the reply is
        // pending.
        quote = null;
        resultMessage = null;
        ClientPlayNetworking.send(
                new RepairRequestPacket((byte) 0, slot, (byte) repairer, 0f, 0));
    }

    /** Ask for the repair up to {@code target} at the quote's price. */
    public static void requestRepair(final Quote q, final float target) {
        // Sends the price computed locally by priceFor for this quote and target, together with
        // the target itself.
        ClientPlayNetworking.send(
                new RepairRequestPacket((byte) 1, q.slot(), (byte) q.repairer(), target, q.priceFor(target)));
    }

    @Override
    public void onInitializeClient() {
        // The request is registered as client-to-server and both replies as server-to-client,
        // before the receivers below are attached to these ids.
        PayloadTypeRegistry.playC2S().register(RepairRequestPacket.PACKET_ID, RepairRequestPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(RepairPacket.PACKET_ID, RepairPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(JamPacket.PACKET_ID, JamPacket.PACKET_CODEC);
        RepairOverlay.init();

        ClientPlayNetworking.registerGlobalReceiver(RepairPacket.PACKET_ID, (p, ctx) ->
                class_310.method_1551().execute(() -> {
                    if (p.quote() != null) {
                        // A quote the overlay is not waiting for, such as one for a different slot
                        // or repairer, is dropped.
                        if (RepairOverlay.wants(p.quote().slot(), p.quote().repairer())) {
                            quote = p.quote();
                            quoteTime = System.currentTimeMillis();
                            RepairOverlay.onQuote(quote);
                        }
                    } else if (RepairOverlay.wants(p.slot(), -1)) {
                        resultOk = p.ok();
                        resultMessage = p.message();
                        resultTime = System.currentTimeMillis();
                    } else if (p.message() != null && !p.ok()) {
                        // No overlay is waiting for this result: show the failure on the action bar.
                        final class_746 player = class_310.method_1551().field_1724;
                        if (player != null) player.method_7353(class_2561.method_43470(p.message()), true);
                    }
                }));

        // State 2: play the bolt animation if the current receiver has one.
        ClientPlayNetworking.registerGlobalReceiver(JamPacket.PACKET_ID, (p, ctx) ->
                class_310.method_1551().execute(() -> {
                    // Only state 2 triggers the animation, and only when the current receiver has
                    // a bolt clip.
                    if (p.state() == 2 && AnimationSystem.hasClip(EFTModMain.currentReceiver, "bolt")) {
                        AnimationSystem.queue(AnimationPlayer.AnimationEvent.BOLT);
                    }
                }));

        // Runs on the client thread, so the overlay closes and the stored quote and result are
        // dropped before any new connection can deliver replies.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            quote = null;
            resultMessage = null;
            RepairOverlay.close();
        }));
    }
}
