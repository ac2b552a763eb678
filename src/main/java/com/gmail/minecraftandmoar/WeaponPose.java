package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.HandInspect;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Weapon poses and the third-person roll they drive:
 * <ul>
 *   <li><b>Canted sight</b>: while aiming with a side sight engaged.</li>
 *   <li><b>Low-ready</b>: selected by scrolling down with the Stance
 *       Modifier held; scrolling up drops the selection.</li>
 *   <li><b>Third-person roll</b>: every avatar's held gun leans by
 *       low-ready = 35°, canted sight = 45°, the low-ready sign taken from
 *       the mount types of the side attachments, blended over time.</li>
 * </ul>
 *
 * <p>The client sends its own flags as a small, rate-limited request; the
 * state of other players arrives as a server-to-client payload. Blend state
 * is keyed by player UUID.
 */
@Environment(EnvType.CLIENT)
public final class WeaponPose {

    /**
     * Distinct bits so the three poses share one byte on the wire; tick() sets CANT only together
     * with ADS, and LOW only without ADS.
     */
    public static final byte ADS = 1;
    public static final byte CANT = 2;
    public static final byte LOW = 4;

    /** Z roll while low-ready, degrees. */
    public static final float LOW_ROLL_DEG = 35f;
    /** Low-ready pitch, degrees. */
    public static final float LOW_PITCH_DEG = 4f;
    /** Low-ready yaw, degrees. */
    public static final float LOW_YAW_DEG = 4f;
    /** Low-ready drop, blocks. */
    public static final float LOW_DROP = 0.17f;
    /** Low-ready pull towards the player, blocks. */
    public static final float LOW_IN = 0.12f;
    /** Z roll while canted, degrees. */
    public static final float CANT_ROLL_DEG = 45f;
    /** Blend time for ADS and cant, seconds. */
    private static final float BLEND_TIME = 0.2f;
    /** Low-ready blends a bit longer. */
    private static final float LOW_BLEND_TIME = 0.35f;

    public static class_304 stanceModifierKeybind;
    /** Whether low-ready was selected by scrolling down. */
    private static boolean lowSelected;
    /** Whether the low-ready pose is currently applied. */
    private static boolean lowActive;
    /** What we last told the server; -1 forces the initial send. */
    private static int sentFlags = -1;
    private static long lastSendMs;

    /** uuid → per-avatar blend state. */
    private static final Map<UUID, Blend> BLENDS = new ConcurrentHashMap<>();

    /** Maximum gap between wheel events of one gesture. */
    private static final long GESTURE_GAP_NS = 250_000_000L;
    /** How long after the last modified wheel event an unmodified one still
     * extends the gesture. */
    private static final long MOMENTUM_CAP_NS = 1_500_000_000L;
    /** Wheel distance needed to switch. */
    private static final double GESTURE_STEP = 1.0;
    /**
     * Halved so that now minus this value stays clear of overflow for ordinary nanoTime readings,
     * and the very first wheel event is never inside a gesture.
     */
    private static long lastGestureEventNs = Long.MIN_VALUE / 2;
    private static long lastModifiedEventNs = Long.MIN_VALUE / 2;
    /**
     * Signed running sum of wheel deltas for the current gesture; it resets only when a modified
     * event arrives after the gap.
     */
    private static double gestureTotal;
    private static boolean gestureUsed;

    private WeaponPose() {
    }

    public static void init(class_304.class_11900 category) {
        stanceModifierKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Stance Modifier (hold + scroll)",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_LEFT_CONTROL,
                category));

        PayloadTypeRegistry.playC2S().register(WeaponPoseRequestPacket.PACKET_ID,
                WeaponPoseRequestPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(WeaponPoseStatePacket.PACKET_ID,
                WeaponPoseStatePacket.PACKET_CODEC);
        // Render code reads BLENDS, so the update is queued on the client executor; the UUID is
        // built beforehand from the payload's two halves.
        ClientPlayNetworking.registerGlobalReceiver(WeaponPoseStatePacket.PACKET_ID, (payload, context) -> {
            UUID uuid = new UUID(payload.uuidMost(), payload.uuidLeast());
            context.client().execute(() -> {
                class_746 self = context.client().field_1724;
                // The server's echo of our own flags is ignored; tick() mirrors the local player
                // every tick and must not be overwritten by a stale copy.
                if (self != null && self.method_5667().equals(uuid)) {
                    return;
                }
                // An entry is created for any UUID the server names, and entries are removed only
                // by reset().
                BLENDS.computeIfAbsent(uuid, k -> new Blend()).flags = payload.flags();
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(WeaponPose::tick);
        // Clearing on join and on disconnect sets sentFlags to -1, so the new connection always
        // receives our flags on the first tick.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    private static void reset() {
        BLENDS.clear();
        lowSelected = false;
        lowActive = false;
        sentFlags = -1;
    }

    /** Low-ready needs a rigged gun with a tactical sub-attachment. */
    private static boolean lowAllowed(class_746 player) {
        class_1799 held = player.method_6047();
        return HandInspect.isRiggedGun(held) && hasTacticalSubAttachment(held);
    }

    /**
     * Called with the wheel delta. Scrolling down selects low-ready,
     * scrolling up drops the selection. Returns true when the event is
     * consumed: the Stance Modifier is held with a rigged gun in hand, or a
     * modified gesture is still under way.
     */
    public static boolean onScroll(double dy) {
        long now = System.nanoTime();
        // Measured against the previous event's time, before it is refreshed below, so a pause
        // longer than 250 ms starts a new gesture.
        boolean inGesture = now - lastGestureEventNs < GESTURE_GAP_NS;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        /* Only with no screen open and a bound Stance Modifier key held down. */
        boolean modified = player != null && mc.field_1755 == null && dy != 0
                && stanceModifierKeybind != null
                && !stanceModifierKeybind.method_1415()
                && class_3675.method_15987(mc.method_22683(),
                    KeyBindingHelper.getBoundKeyOf(stanceModifierKeybind).method_1444())
                && HandInspect.isRiggedGun(player.method_6047());
        if (!modified) {
            /* Wheel events shortly after a modified one still belong to the
             * gesture and are consumed; they only refresh the gesture time,
             * not the modifier time. */
            if (inGesture && now - lastModifiedEventNs < MOMENTUM_CAP_NS) {
                lastGestureEventNs = now;
                return true;
            }
            return false;
        }
        /* One selection per gesture. */
        if (!inGesture) {
            gestureTotal = 0;
            gestureUsed = false;
        }
        lastGestureEventNs = now;
        lastModifiedEventNs = now;
        gestureTotal += dy;
        // Fractional deltas add up: -0.4, -0.4, -0.4 reaches -1.2 on the third event and selects
        // low-ready. Further scrolling in the same gesture, even the other way, selects nothing.
        if (!gestureUsed && Math.abs(gestureTotal) >= GESTURE_STEP) {
            gestureUsed = true;
            select(player, gestureTotal < 0);
        }
        return true;
    }

    private static void select(class_746 player, boolean low) {
        // A refused low-ready selection still uses up the gesture, because gestureUsed is already
        // set.
        if (low && !lowAllowed(player)) {
            return;
        }
        lowSelected = low;
        /* Selecting low-ready while aiming leaves ADS and applies the pose;
         * deselecting an active pose goes back into ADS. */
        if (low && EFTModMain.clientAdsState) {
            setAds(false);
            lowActive = true;
        } else if (!low && lowActive) {
            lowActive = false;
            setAds(true);
        }
    }

    /**
     * Called on a right-click with the GLFW {@code action}: 1 press,
     * 0 release, 2 repeat. Returns true when low-ready owns the click and
     * it must not be handled further.
     */
    public static boolean onRightClick(int action, boolean toggleMode) {
        class_746 player = class_310.method_1551().field_1724;
        // Returning false hands the click to normal handling, which includes ADS.
        if (player == null || !lowSelected || !lowAllowed(player)) {
            /* Without a valid selection the pose is dropped. */
            if (lowActive) {
                lowActive = false;
            }
            return false;
        }
        boolean pressed = action == 1;
        // Toggle mode flips on press only. Hold mode follows press and release, and repeats (2)
        // are ignored so holding the button never changes the pose.
        if (toggleMode) {
            if (pressed) {
                lowActive = !lowActive;
            }
        } else if (action != 2) {
            lowActive = pressed;
        }
        /* Low-ready and ADS exclude each other. */
        if (EFTModMain.clientAdsState) {
            setAds(false);
        }
        return true;
    }

    private static void setAds(boolean ads) {
        /* Update the local flag and tell the server. */
        EFTModMain.clientAdsState = ads;
        // The local flag changes even when the server has no channel for the packet.
        if (ClientPlayNetworking.canSend(EFTModMain.AdsPacket.PACKET_ID)) {
            ClientPlayNetworking.send(new EFTModMain.AdsPacket(ads));
        }
    }

    private static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            return;
        }
        class_1799 held = player.method_6047();
        boolean gun = HandInspect.isRiggedGun(held);
        /* An open screen or a held item that no longer allows it drops the pose. */
        if (lowActive && (mc.field_1755 != null || !lowAllowed(player))) {
            lowActive = false;
        }

        // Holding anything other than a rigged gun sends 0. Low-ready is also suppressed while
        // attachment or inspection mode is on.
        byte flags = 0;
        if (gun) {
            boolean ads = EFTModMain.clientAdsState;
            if (ads) {
                flags |= ADS;
                if (CantedSight.sideSightEngaged()) {
                    flags |= CANT;
                }
            } else if (lowActive && !EFTModMain.attachmentMode && !EFTModMain.inspectionMode) {
                flags |= LOW;
            }
        }
        /* Mirror the local player locally; the server broadcasts to others. */
        BLENDS.computeIfAbsent(player.method_5667(), k -> new Blend()).flags = flags;

        long now = System.currentTimeMillis();
        // Changes go out at once, and nonzero flags are repeated every 2 s. Holding ADS for 5 s
        // sends near 0 s, 2.05 s and 4.1 s, while 0 is sent only once.
        if (flags != sentFlags || (flags != 0 && now - lastSendMs > 2000)) {
            if (ClientPlayNetworking.canSend(WeaponPoseRequestPacket.PACKET_ID)) {
                ClientPlayNetworking.send(new WeaponPoseRequestPacket(flags));
            }
            // Updated even when sending was impossible, so no retry happens until the flags change
            // or the 2 s repeat comes due.
            sentFlags = flags;
            lastSendMs = now;
        }
    }

    /** Whether the weapon carries any non-empty sub-attachment. */
    public static boolean hasTacticalSubAttachment(class_1799 stack) {
        String subs = EFTModMain.getSubAttachmentString(stack).orElse(null);
        // The literal text "null" counts as no sub-attachments.
        if (subs == null || subs.isBlank() || subs.equalsIgnoreCase("null")) {
            return false;
        }
        for (var s : EFTModMain.parseSubAttachments(subs)) {
            if (!s.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Which way the weapon leans: -1 when side attachments are mounted only
     * on the left, otherwise 1.
     */
    public static float rollSign(class_1799 stack) {
        String subs = EFTModMain.getSubAttachmentString(stack).orElse(null);
        if (subs == null || subs.isBlank()) {
            return 1.0f;
        }
        boolean left = false;
        boolean right = false;
        for (var s : EFTModMain.parseSubAttachments(subs)) {
            if (s.isEmpty()) {
                continue;
            }
            /* Grips don't count towards the lean. */
            if (s.subAttName().toLowerCase(Locale.ROOT).contains("grip")) {
                continue;
            }
            String type = EFTModMain.getMountType(s.mount());
            if (type.endsWith("_left")) {
                left = true;
            }
            if (type.endsWith("_right")) {
                right = true;
            }
        }
        // Attachments on both sides, or on neither, give 1. Only a left-only setup mirrors the
        // roll.
        return left && !right ? -1.0f : 1.0f;
    }

    // ----------------------------------------------------- Blend rendering

    /** Advances this avatar's state toward its flags; returns null for unknown avatars. */
    private static Blend advance(UUID uuid) {
        Blend b = uuid == null ? null : BLENDS.get(uuid);
        if (b == null) {
            return null;
        }
        long now = System.nanoTime();
        // A first call uses a full second, so step is 5 and the blend snaps to its target. Later
        // gaps are capped at 0.1 s, and 0.1 / 0.2 moves at most half a blend after a stall.
        float dt = b.lastNs < 0 ? 1.0f : Math.min((now - b.lastNs) / 1_000_000_000f, 0.1f);
        // Back-to-back calls in the same nanosecond leave lastNs and the blends unchanged.
        if (dt <= 0) {
            return b;
        }
        b.lastNs = now;
        float step = dt / BLEND_TIME;
        byte f = b.flags;
        b.ads = approach(b.ads, (f & ADS) != 0 ? 1 : 0, step);
        b.cant = approach(b.cant, (f & CANT) != 0 ? 1 : 0, step);
        b.low = approach(b.low, (f & LOW) != 0 ? 1 : 0, dt / LOW_BLEND_TIME);
        return b;
    }

    private static float approach(float v, float target, float step) {
        // Clamps at the target, so values stay within 0..1 when they start at 0 and targets are 0
        // or 1.
        return v < target ? Math.min(target, v + step) : Math.max(target, v - step);
    }

    /** Smoothstep. */
    private static float ease(float t) {
        // Maps 0..1 onto 0..1 with flat ends: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return t * t * (3f - 2f * t);
    }

    /** 0..1 eased ADS blend for the given avatar (0 if unknown). */
    public static float ads(UUID uuid) {
        Blend b = advance(uuid);
        return b == null ? 0f : ease(b.ads);
    }

    /** 0..1 eased canted-sight blend for the given avatar (0 if unknown). */
    public static float cant(UUID uuid) {
        Blend b = advance(uuid);
        return b == null ? 0f : ease(b.cant);
    }

    /** 0..1 eased low-ready blend for the given avatar (0 if unknown). */
    public static float low(UUID uuid) {
        Blend b = advance(uuid);
        return b == null ? 0f : ease(b.low);
    }

    /** Low-ready blend for the local player. */
    public static float localLow() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? 0f : low(p.method_5667());
    }

    /**
     * The third-person Z roll for one avatar's weapon, radians: the sum of
     * the cant roll and the signed low-ready roll. Zero for avatars in
     * neither pose.
     */
    public static float thirdPersonRoll(UUID uuid, class_1799 stack) {
        float cant = cant(uuid);
        float low = low(uuid);
        // Skips parsing the attachment string for avatars in neither pose.
        if (cant <= 0f && low <= 0f) {
            return 0f;
        }
        // With a full cant, 45° becomes -0.785 rad. With full low-ready on a left-only mount, -35°
        // becomes +0.611 rad.
        float deg = cant * CANT_ROLL_DEG + low * LOW_ROLL_DEG * rollSign(stack);
        return -deg * ((float) Math.PI / 180f);
    }

    /** Per-avatar blend state. */
    @Environment(EnvType.CLIENT)
    private static final class Blend {
        /**
         * Written by the state receiver and read during rendering; the other fields are touched
         * only in advance().
         */
        volatile byte flags;
        float ads;
        float cant;
        float low;
        /**
         * -1 marks a blend that has never advanced.
         */
        long lastNs = -1;
    }

    /** C2S request: the sender's own pose flags. */
    @Environment(EnvType.CLIENT)
    public record WeaponPoseRequestPacket(byte flags) implements class_8710 {
        public static final class_8710.class_9154<WeaponPoseRequestPacket> PACKET_ID = new class_8710.class_9154<>(
                class_2960.method_60655("tarkov", "wpose_req"));
        /**
         * One byte per request.
         */
        public static final class_9139<ByteBuf, WeaponPoseRequestPacket> PACKET_CODEC = class_9139.method_56437(
                (buf, packet) -> buf.writeByte(packet.flags()),
                buf -> new WeaponPoseRequestPacket(buf.readByte()));

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /** S2C broadcast: one avatar's current flags. */
    @Environment(EnvType.CLIENT)
    public record WeaponPoseStatePacket(long uuidMost, long uuidLeast,
                                        byte flags) implements class_8710 {
        public static final class_8710.class_9154<WeaponPoseStatePacket> PACKET_ID = new class_8710.class_9154<>(
                class_2960.method_60655("tarkov", "wpose"));
        /**
         * 17 bytes: two longs for the UUID, then the flag byte, in the same order on both sides.
         */
        public static final class_9139<ByteBuf, WeaponPoseStatePacket> PACKET_CODEC = class_9139.method_56437(
                (buf, packet) -> {
                    buf.writeLong(packet.uuidMost());
                    buf.writeLong(packet.uuidLeast());
                    buf.writeByte(packet.flags());
                },
                buf -> new WeaponPoseStatePacket(buf.readLong(), buf.readLong(), buf.readByte()));

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }
}
