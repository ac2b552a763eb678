/*
 * Tracks crouch, prone and lean for the local player and for other players, and exchanges them
 * with the server over two custom payloads. tick() turns key presses into a requested stance and
 * lean, and sends a StanceRequestPacket with a new seq when either changes. onState() applies
 * StanceStatePacket replies, either confirming the local request or updating the REMOTE map. Lean
 * is a value in -1..1 stepped toward its target once per tick with the previous value kept, so
 * view(), getLocalLean() and the eye offsets blend the two by partialTick. forcedPose() turns a
 * stance into a pose.
 */
package com.gmail.minecraftandmoar;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side stance and lean controller.
 *
 * <p>The local player's stance and lean are requested from the server and overwritten by its
 * confirmations; remote players are tracked from the state packets the server sends.
 */
@Environment(EnvType.CLIENT)
public final class StanceClient {
    private StanceClient() {
    }

    /**
     * Stance codes carried as bytes in both packets; forcedPose treats any other byte as standing.
     */
    public static final byte STAND = 0;
    public static final byte CROUCH = 1;
    public static final byte PRONE = 2;

    /**
     * Full lean moves the eye 0.38 sideways and 0.06 down; half lean gives 0.19 and 0.03.
     */
    public static final float LEAN_MAX_OFFSET = 0.38f;
    public static final float LEAN_DROP = 0.06f;
    public static final int LEAN_TICKS = 5;

    /**
     * Lean moves by 0.2 per tick, so 0 to ±1 takes five ticks and -1 to 1 takes ten.
     */
    private static final float LEAN_STEP = 1f / 5f;
    /**
     * Requests are at least 60 ms apart. After the server answers with a different lean than was
     * sent, new leans wait 250 ms. Remote players silent for over 6 s are dropped.
     */
    private static final long MIN_SEND_INTERVAL_MS = 60L;
    private static final long LEAN_RETRY_BACKOFF_MS = 250L;
    private static final long REMOTE_STALE_MS = 6000L;

    /**
     * Added to LEAN_MAX_OFFSET for the wall check, so the rays reach 0.58 to the side.
     */
    public static final float LEAN_CLEARANCE = 0.20f;

    public static final float LEAN_CAMERA_ROLL_RAD = (float) Math.toRadians(12.0);
    public static final float LEAN_BODY_ROLL_RAD = (float) Math.toRadians(22.0);

    public static final float PRONE_ARM_XROT = -3.2f;
    public static final float PRONE_ITEM_PITCH_RAD = 1.6292037f;
    public static final float CROUCH_LEG_SPLIT_RAD = 0.60f;

    public static net.minecraft.class_304 leanLeftKeybind;
    public static net.minecraft.class_304 leanRightKeybind;
    public static net.minecraft.class_304 crouchKeybind;
    public static net.minecraft.class_304 proneKeybind;
    public static boolean leanToggleMode = false;
    public static boolean vanillaKeysMigrated = false;
    public static boolean playerListMigrated = false;

    /** Server-confirmed stance of the local player. */
    private static byte confirmedStance = STAND;
    /**
     * requestedStance is what the player asks for, the sent fields are the last values put in a
     * request, and toggledLean is the -1/0/1 lean latched in toggle mode.
     */
    private static byte requestedStance = STAND;
    private static byte sentStance = STAND;
    private static byte sentLean = 0;
    private static byte toggledLean = 0;
    /** Sequence number of the latest request; state packets with another seq are ignored. */
    private static byte seq = 0;
    private static long lastSendMs = 0L;
    private static long leanRetryAtMs = 0L;
    /**
     * resetAll leaves this set, so the key migration runs on the first tick with a player and
     * world in each run of the game.
     */
    private static boolean migrationChecked = false;

    private static final Map<UUID, RemoteStance> REMOTE = new HashMap<>();

    public static void init() {
        PayloadTypeRegistry.playC2S().register(StanceRequestPacket.PACKET_ID, StanceRequestPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(StanceStatePacket.PACKET_ID, StanceStatePacket.PACKET_CODEC);

        // The handler hops onto the client thread, so onState and tick never run at the same time
        // over the shared fields.
        ClientPlayNetworking.registerGlobalReceiver(StanceStatePacket.PACKET_ID, (p, ctx) -> ctx.client().execute(() -> onState(ctx.client(), p)));

        ClientTickEvents.END_CLIENT_TICK.register(StanceClient::tick);
        // Both join and disconnect reset, so no stance, lean or remote entry carries over to the
        // next server.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> resetAll());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> resetAll());
    }

    private static void resetAll() {
        confirmedStance = STAND;
        requestedStance = STAND;
        sentStance = STAND;
        sentLean = 0;
        toggledLean = 0;
        leanTarget = 0;
        lean = 0f;
        prevLean = 0f;
        leanRetryAtMs = 0L;
        REMOTE.clear();
    }

    public static float getLocalLean(float partialTick) {
        return net.minecraft.class_3532.method_16439(partialTick, prevLean, lean);
    }

    /**
     * World-space eye offset for the current lean: sideways by the lean amount and slightly lower.
     */
    public static net.minecraft.class_243 getLocalLeanEyeOffset(net.minecraft.class_1657 player, float partialTick) {
        float lean = getLocalLean(partialTick);
        // With no player, or a lean under 1e-4, the constant field_1353 is returned and no vector
        // is built.
        if (player == null || Math.abs(lean) < 1.0E-4f) {
            return net.minecraft.class_243.field_1353;
        }
        // Yaw in degrees times π/180. The sideways part is scaled by lean, whose sign picks the
        // side. The drop uses its magnitude, so leaning either way lowers the eye.
        float yaw = player.method_5705(partialTick) * 0.017453292f;
        double side = lean * LEAN_MAX_OFFSET;
        return new net.minecraft.class_243(-net.minecraft.class_3532.method_15362(yaw) * side, -Math.abs(lean) * LEAN_DROP, -net.minecraft.class_3532.method_15374(yaw) * side);
    }

    /** Eye position shifted by the local lean. */
    public static net.minecraft.class_243 getLocalLeanedEye(net.minecraft.class_1657 player, float partialTick) {
        return player.method_5836(partialTick)
                .method_1019(getLocalLeanEyeOffset(player, partialTick));
    }

    /**
     * Returns what the server confirmed, so a pending request changes nothing here until its reply
     * arrives.
     */
    public static byte getLocalStance() {
        return confirmedStance;
    }

    public static View view(UUID playerUuid, float partialTick) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(playerUuid)) {
            // Standing with no lean in either sample needs no blend, so the shared DEFAULT is
            // returned.
            if (confirmedStance == STAND && lean == 0f && prevLean == 0f) {
                return View.DEFAULT;
            }
            return new View(confirmedStance, getLocalLean(partialTick));
        }
        RemoteStance remote = REMOTE.get(playerUuid);
        // Players with no state packet yet, or dropped as stale, render standing and upright.
        if (remote == null) {
            return View.DEFAULT;
        }
        return new View(remote.stance, net.minecraft.class_3532.method_16439(partialTick, remote.prevLean, remote.lean));
    }

    public static net.minecraft.class_4050 forcedPose(net.minecraft.class_1657 player) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        byte stance;
        if (player == client.field_1724) {
            stance = confirmedStance;
        } else {
            RemoteStance remote = REMOTE.get(player.method_5667());
            stance = remote == null ? STAND : remote.stance;
        }
        // STAND and any unknown code give null, leaving the pose unforced.
        return switch (stance) {
            case CROUCH -> net.minecraft.class_4050.field_18081;
            case PRONE -> net.minecraft.class_4050.field_18079;
            default -> null;
        };
    }

    private static void onState(net.minecraft.class_310 client, StanceStatePacket packet) {
        UUID uuid = new UUID(packet.uuidMost(), packet.uuidLeast());
        long now = System.currentTimeMillis();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(uuid)) {
            // A reply with another seq answers an older request; applying it would roll back a
            // newer one still in flight.
            if (packet.seq() != seq) {
                return;
            }
            confirmedStance = packet.stance();
            requestedStance = packet.stance();
            sentStance = packet.stance();
            // A differing leanTarget means the server did not take the sent lean. The backoff
            // stops it from being asked for again at once, and toggledLean follows so toggle mode
            // stops re-requesting it.
            if (packet.leanTarget() != sentLean) {
                leanRetryAtMs = now + LEAN_RETRY_BACKOFF_MS;
                toggledLean = packet.leanTarget();
            }
            sentLean = packet.leanTarget();
            leanTarget = packet.leanTarget();
            return;
        }
        RemoteStance remote = REMOTE.computeIfAbsent(uuid, ignored -> new RemoteStance());
        boolean fresh = remote.lastUpdateMs == 0L;
        remote.stance = packet.stance();
        remote.leanTarget = packet.leanTarget();
        remote.lastUpdateMs = now;
        // The first packet, or a gap over 0.45 (for example 0.2 against -0.6), snaps the lean;
        // smaller gaps are glided by tickRemote toward leanTarget.
        if (fresh || Math.abs(remote.lean - packet.lean()) > 0.45f) {
            remote.lean = packet.lean();
            remote.prevLean = packet.lean();
        }
    }

    /**
     * The local lean animates toward leanTarget, which is set when a request goes out, before the
     * server replies.
     */
    private static byte leanTarget = 0;
    private static float lean = 0f;
    private static float prevLean = 0f;

    /**
     * Each tick runs in this order: one-time key migration, remote animation, input, stance rules,
     * lean choice, a rate-limited send, then the local lean step.
     */
    private static void tick(net.minecraft.class_310 client) {
        net.minecraft.class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            return;
        }
        if (!migrationChecked) {
            migrationChecked = true;
            migrateVanillaKeys(client);
        }
        tickRemote(client);

        long now = System.currentTimeMillis();
        // canAct needs field_1755 to be null, method_5805 true and method_7325 false; it gates
        // only key-driven changes.
        boolean canAct = client.field_1755 == null && player.method_5805() && !player.method_7325();

        /*
         * Key presses are drained even when the player can't act, so they don't fire later.
         */
        boolean crouchPressed = drain(crouchKeybind);
        boolean pronePressed = drain(proneKeybind);
        if (canAct) {
            boolean sprintHeld = client.field_1690.field_1867.method_1434() && !client.field_1690.method_42450().method_41753();
            // Prone wins over crouch when both are pressed in one tick, and pressing the current
            // stance's key again returns to standing.
            if (pronePressed) {
                requestedStance = requestedStance == PRONE ? STAND : PRONE;
                player.method_5728(false);
            } else if (crouchPressed) {
                requestedStance = requestedStance == CROUCH ? STAND : CROUCH;
                player.method_5728(false);
            } else if (confirmedStance != STAND && requestedStance != STAND && (client.field_1690.field_1903.method_1434() || player.method_5624() || sprintHeld)) {
                /* Jumping or sprinting brings the player back to standing. */
                requestedStance = STAND;
            }
        }

        // These conditions force standing even when canAct is false.
        if (!player.method_5805() || player.method_5765() || player.method_7325()) {
            requestedStance = STAND;
        }

        // Lean keys are drained in both modes, so hold mode leaves no queued presses behind for
        // toggle mode.
        boolean lLeft = drain(leanLeftKeybind);
        boolean lRight = drain(leanRightKeybind);
        byte wanted;
        if (leanToggleMode) {
            if (canAct) {
                // Pressing the active side again clears the lean, while the other key switches
                // sides, for example from -1 to 1.
                if (lLeft) {
                    toggledLean = (byte) (toggledLean == -1 ? 0 : -1);
                } else if (lRight) {
                    toggledLean = (byte) (toggledLean == 1 ? 0 : 1);
                }
            }
            wanted = toggledLean;
        } else {
            boolean right = canAct && leanRightKeybind.method_1434();
            boolean leftPressed = canAct && leanLeftKeybind.method_1434();
            // Both keys or neither give 0, left alone gives -1, and right alone gives 1.
            wanted = (byte) (leftPressed == right ? 0 : (leftPressed ? -1 : 1));
        }

        boolean leanAllowed = player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5624()
                && requestedStance != PRONE && confirmedStance != PRONE;
        // Clearing toggledLean too keeps a blocked or disallowed lean from coming back on its own.
        if (!leanAllowed || (wanted != 0 && isLeanBlockedLocally(player, wanted))) {
            wanted = 0;
            toggledLean = 0;
        }

        // During the backoff, a new non-zero lean is held at the last sent value; returning to 0
        // is still sent at once.
        if (wanted != 0 && wanted != sentLean && now < leanRetryAtMs) {
            wanted = sentLean;
        }

        // A change within 60 ms of the last send is not lost: the sent fields stay unchanged, so
        // the next tick tries again. seq is a byte and wraps, and replies are only compared to it
        // for equality.
        if ((wanted != sentLean || requestedStance != sentStance) && now - lastSendMs >= MIN_SEND_INTERVAL_MS) {
            seq++;
            sentLean = wanted;
            sentStance = requestedStance;
            lastSendMs = now;
            // Animation starts before the reply arrives; onState later overwrites leanTarget with
            // the server's value.
            leanTarget = wanted;
            if (ClientPlayNetworking.canSend(StanceRequestPacket.PACKET_ID)) {
                ClientPlayNetworking.send(new StanceRequestPacket(seq, requestedStance, wanted));
            } else {
                leanTarget = 0;
                requestedStance = STAND;
                sentStance = STAND;
                sentLean = 0;
                toggledLean = 0;
            }
        }

        // prevLean is saved before the step so that getLocalLean blends across exactly this tick's
        // movement.
        prevLean = lean;
        lean = approach(lean, leanTarget);
    }

    private static void tickRemote(net.minecraft.class_310 client) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, RemoteStance>> iterator = REMOTE.entrySet().iterator();
        while (iterator.hasNext()) {
            RemoteStance remote = iterator.next().getValue();
            // Entries with no packet for over 6 s are removed through the iterator during the
            // walk.
            if (now - remote.lastUpdateMs > REMOTE_STALE_MS) {
                iterator.remove();
                continue;
            }
            remote.prevLean = remote.lean;
            remote.lean = approach(remote.lean, remote.leanTarget);
        }
    }

    /**
     * Moves value toward target by at most LEAN_STEP: 0.5 toward -1 gives 0.3, and 0.1 toward 0
     * snaps to 0.
     */
    private static float approach(float value, float target) {
        float delta = target - value;
        if (Math.abs(delta) <= LEAN_STEP) {
            return target;
        }
        return value + Math.signum(delta) * LEAN_STEP;
    }

    /**
     * Calls method_1436 until it returns false, so every queued press is consumed and several
     * count as one; a null key yields false.
     */
    private static boolean drain(net.minecraft.class_304 key) {
        boolean pressed = false;
        while (key != null && key.method_1436()) {
            pressed = true;
        }
        return pressed;
    }

    /**
     * Casts two rays 0.58 long to the side picked by direction (-1 or 1), from method_33571 and
     * from 0.35 below it. The lean is blocked if either raycast's method_17783 is not field_1333,
     * or if an EFTModMain.COLLISIONS box holds the end point or crosses the segment.
     */
    public static boolean isLeanBlockedLocally(net.minecraft.class_746 player, int direction) {
        float yaw = player.method_36454() * 0.017453292f;
        net.minecraft.class_243 right = new net.minecraft.class_243(-net.minecraft.class_3532.method_15362(yaw), 0, -net.minecraft.class_3532.method_15374(yaw)).method_1021(direction);
        double reach = LEAN_MAX_OFFSET + LEAN_CLEARANCE;
        for (double dy : new double[]{0.0, 0.35}) {
            net.minecraft.class_243 from = player.method_33571().method_1023(0, dy, 0);
            net.minecraft.class_243 to = from.method_1019(right.method_1021(reach));
            net.minecraft.class_239 hit = player.method_73183().method_17742(new net.minecraft.class_3959(from, to, net.minecraft.class_3959.class_3960.field_17558, net.minecraft.class_3959.class_242.field_1348, player));
            if (hit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
                return true;
            }
            for (List<net.minecraft.class_238> boxes : EFTModMain.COLLISIONS.values()) {
                for (net.minecraft.class_238 box : boxes) {
                    if (box.method_1006(to) || box.method_992(from, to).isPresent()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fixed key used as the new binding for field_1907.
     */
    private static final net.minecraft.class_3675.class_306 PLAYER_LIST_KEY = net.minecraft.class_3675.class_307.field_1668.method_1447(74);

    /**
     * Each step has its own flag, so the lean-clash rebinding and the field_1907 rebinding each
     * happen at most once while the flags stay set. field_1869 and field_1822 are moved off any
     * key shared with a lean binding. field_1907 is moved when it is unbound or shares
     * field_1822's key. ClientConfig.save() runs whenever the first check passes, recording the
     * flags even if no binding changed.
     */
    private static void migrateVanillaKeys(net.minecraft.class_310 client) {
        if (vanillaKeysMigrated && playerListMigrated) {
            return;
        }
        net.minecraft.class_315 options = client.field_1690;
        boolean changed = false;
        if (!vanillaKeysMigrated) {
            vanillaKeysMigrated = true;
            if (options.field_1869.method_1427() && sharesLeanKey(options.field_1869)) {
                options.field_1869.method_1422(net.minecraft.class_3675.class_307.field_1668.method_1447(71));
                changed = true;
            }
            if (options.field_1822.method_1427() && sharesLeanKey(options.field_1822)) {
                // field_1907 is moved to PLAYER_LIST_KEY before field_1822 takes its new key.
                if (options.field_1907.method_1427()) {
                    options.field_1907.method_1422(PLAYER_LIST_KEY);
                }
                options.field_1822.method_1422(net.minecraft.class_3675.class_307.field_1668.method_1447(258));
                changed = true;
            }
        }
        if (!playerListMigrated) {
            playerListMigrated = true;
            boolean unbound = options.field_1907.method_1415();
            boolean sharesInventory = options.field_1907.method_1435(options.field_1822);
            if (unbound || sharesInventory) {
                options.field_1907.method_1422(PLAYER_LIST_KEY);
                changed = true;
            }
        }
        if (changed) {
            net.minecraft.class_304.method_1426();
            options.method_1640();
        }
        ClientConfig.save();
    }

    /**
     * A null lean binding counts as not shared.
     */
    private static boolean sharesLeanKey(net.minecraft.class_304 vanilla) {
        return (leanLeftKeybind != null && vanilla.method_1435(leanLeftKeybind)) || (leanRightKeybind != null && vanilla.method_1435(leanRightKeybind));
    }

    @Environment(EnvType.CLIENT)
    public record View(byte stance, float lean) {
        public static final View DEFAULT = new View(STAND, 0f);
    }

    @Environment(EnvType.CLIENT)
    public record StanceStatePacket(long uuidMost, long uuidLeast, byte stance, byte leanTarget, float lean,
                                    byte seq) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<@NotNull StanceStatePacket> PACKET_ID =
                new net.minecraft.class_8710.class_9154<>(net.minecraft.class_2960.method_60655("tarkov", "stance"));

        public static final net.minecraft.class_9139<ByteBuf, StanceStatePacket> PACKET_CODEC =
                net.minecraft.class_9139.method_56437(
                        (buf, packet) -> {
                            buf.writeLong(packet.uuidMost);
                            buf.writeLong(packet.uuidLeast);
                            buf.writeByte(packet.stance);
                            buf.writeByte(packet.leanTarget);
                            buf.writeFloat(packet.lean);
                            buf.writeByte(packet.seq);
                        }, buf -> new StanceStatePacket(buf.readLong(), buf.readLong(), buf.readByte(), buf.readByte(), buf.readFloat(), buf.readByte())
                );

        @Override
        public @NotNull net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record StanceRequestPacket(byte seq, byte stance, byte lean) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<@NotNull StanceRequestPacket> PACKET_ID =
                new net.minecraft.class_8710.class_9154<>(net.minecraft.class_2960.method_60655("tarkov", "stance_req"));

        public static final net.minecraft.class_9139<ByteBuf, StanceRequestPacket> PACKET_CODEC =
                net.minecraft.class_9139.method_56437(
                        (buf, packet) -> {
                            buf.writeByte(packet.seq);
                            buf.writeByte(packet.stance);
                            buf.writeByte(packet.lean);
                        }, buf -> new StanceRequestPacket(buf.readByte(), buf.readByte(), buf.readByte())
                );

        @Override
        public @NotNull net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class RemoteStance {
        byte stance;
        byte leanTarget;
        float lean;
        float prevLean;
        long lastUpdateMs;
    }
}
