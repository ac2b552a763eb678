/*
 * Manages a small pool of GPU-drawn gas effects: hits, muzzle smoke and flame, blood, sparks,
 * portals and map flares. Each spawn method funnels into queueGas, which places the request in one
 * of four activeGas slots or in the bounded pendingGas queue, ranked by type priority. tick
 * expires finished effects, keeps the nearest woods-map flares slotted and refills free slots from
 * the queue. render stamps each instance's age, hands a copy of the slot array to
 * ScopeRenderer.gasSlice and draws proxy cubes. All state is static and is accessed without
 * locking.
 */
package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.StaticMapManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class GpuSmokeHit {
    /**
     * pollHighestPriorityPending discards pending requests older than 100 ms instead of activating
     * them, so a stale effect never starts late.
     */
    private static final long MAX_PENDING_AGE_NANOS = 100_000_000L;

    /**
     * priority decides who wins a slot or a queue position: a higher number evicts a lower one,
     * and ties never evict. HIT, BLOOD and SPARK rank 3, MUZZLE and MUZZLE_FLAME rank 2, FLARE and
     * PORTAL rank 1. shaderId values are distinct, from 0 to 6.
     */
    @Environment(EnvType.CLIENT)
    public enum GasType {
        HIT(3, 0),
        MUZZLE(2, 1),
        FLARE(1, 2),
        PORTAL(1, 3),
        MUZZLE_FLAME(2, 4),
        BLOOD(3, 5),
        SPARK(3, 6);

        public final int priority;
        public final int shaderId;

        GasType(int priority, int shaderId) {
            this.priority = priority;
            this.shaderId = shaderId;
        }
    }

    private static final float DEFAULT_LIFETIME = 0.5f;
    private static final float DEFAULT_TIME_SCALE = 24.0f;
    private static final float DEFAULT_GAS_SIZE = 1.25f;

    private static final float MUZZLE_SMOKE_LIFETIME = 0.8f;

    private static final float DEFAULT_RED = 0.02f;
    private static final float DEFAULT_GREEN = 1.0f;
    private static final float DEFAULT_BLUE = 0.02f;

    /**
     * Number of effects shown at once. render emits proxy geometry for every slot, filled or not.
     */
    private static final int MAX_ACTIVE_GAS = 4;

    /**
     * Capacity of the overflow queue. Once it is full, a new request can only displace a queued
     * request of strictly lower priority.
     */
    private static final int MAX_PENDING_GAS = 32;

    private static final float FLARE_SIZE = 1.25f;

    /**
     * World name seen on the previous tick. A change clears flare slots and forces woodsFlares to
     * be rebuilt.
     */
    private static String lastServerWorld = null;

    private static final String WOODS_WORLD_PREFIX = "world_woods";
    private static final int MAX_FLARE_SLOTS = 2;
    private static final double FLARE_VIEW_DISTANCE = 320.0;
    /**
     * Built lazily, one instance per WOODS_FLARE_POSITIONS entry, and null outside the woods
     * world. Instances persist across ticks because slot membership is tested by reference.
     */
    private static GasInstance[] woodsFlares = null;

    private static final class_243[] WOODS_FLARE_POSITIONS = new class_243[] {
            new class_243(804.0, 141.0, 156.0),
            new class_243(437.0, 87.0, 1909.0),
            new class_243(1144.30, 106.0, 2013.92),
            new class_243(242.47, 100.0, 1317.30),
            };

    /**
     * tick's expiry loop skips flares, so they never time out. They leave slots only through
     * clearFlare, placeNearestFlares or the array being cleared when gas is disabled.
     */
    private static final float FLARE_LIFETIME = 1_000_000.0f;
    private static final float FLARE_TIME_SCALE = 24.0f;

    /**
     * Shared by queueGas, tick and render; null marks a free slot. render hands off a clone, so
     * later slot changes don't alter that snapshot, although the instances themselves are shared.
     */
    private static final GasInstance[] activeGas = new GasInstance[MAX_ACTIVE_GAS];
    private static final ArrayDeque<GasRequest> pendingGas = new ArrayDeque<>(MAX_PENDING_GAS);

    private GpuSmokeHit() {
    }

    /**
     * Steps run in this order: reset on disable, handle a world change, place flares, expire timed
     * gas, then refill freed slots from the queue. Disabling gas also drops the pending queue.
     */
    public static void tick(class_310 client) {
        if (!EFTModMain.gasEffectsEnabled) {
            Arrays.fill(activeGas, null);
            pendingGas.clear();
            woodsFlares = null;
            return;
        }
        // Without a world or player only the flares are dropped. Other gas and the pending queue
        // remain, and expiry is skipped until both return.
        if (client.field_1687 == null || client.field_1724 == null) {
            clearFlare();
            woodsFlares = null;
            return;
        }

        String serverWorld = StaticMapManager.getServerWorld();
        if (!Objects.equals(serverWorld, lastServerWorld)) {
            clearFlare();
            lastServerWorld = serverWorld;
            woodsFlares = null;
        }

        if (serverWorld != null && serverWorld.startsWith(WOODS_WORLD_PREFIX)) {
            if (woodsFlares == null)
                woodsFlares = createWoodsFlares();

            placeNearestFlares(client.field_1724.method_73189());
        }

        long now = System.nanoTime();
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance instance = activeGas[i];
            if (instance == null || instance.type == GasType.FLARE)
                continue;
            // Lifetime is in seconds and converted to nanoseconds. Example: a HIT with lifetime
            // 0.25 is freed once 250,000,000 ns have passed since its origin time.
            if (now - instance.originTimeNanos >= (long) (instance.lifetime * 1_000_000_000.0f))
                activeGas[i] = null;
        }

        fillFreeSlots();
    }

    /**
     * All flares share one start time. Each gets a random seed in 1..1,000,000, since nextInt's
     * upper bound is exclusive.
     */
    private static GasInstance[] createWoodsFlares() {
        class_243 direction = new class_243(0.0, 1.0, 0.0);
        long start = System.nanoTime();
        GasInstance[] flares = new GasInstance[WOODS_FLARE_POSITIONS.length];
        for (int i = 0; i < flares.length; i++) {
            GasInstance flare = new GasInstance();
            flare.position = WOODS_FLARE_POSITIONS[i].method_1031(0.0, 0.05, 0.0);
            flare.direction = direction;
            flare.type = GasType.FLARE;
            flare.red = DEFAULT_RED;
            flare.green = DEFAULT_GREEN;
            flare.blue = DEFAULT_BLUE;
            flare.size = DEFAULT_GAS_SIZE;
            flare.lifetime = FLARE_LIFETIME;
            flare.timeScale = FLARE_TIME_SCALE;
            flare.originTimeNanos = start;
            flare.seed = ThreadLocalRandom.current().nextInt(1, 1_000_001);
            flares[i] = flare;
        }
        return flares;
    }

    // Keeps the closest flares within view distance (horizontal) in the active slots.
    private static void placeNearestFlares(class_243 player) {
        // chosen stays sorted nearest first. A candidate is inserted at the first index whose
        // distance it beats, shifting later entries down and dropping the last. Example with d²
        // values of 100, 400, 50: [100,-], then [100,400], then [50,100].
        GasInstance[] chosen = new GasInstance[MAX_FLARE_SLOTS];
        double[] chosenDistance = new double[MAX_FLARE_SLOTS];
        Arrays.fill(chosenDistance, Double.MAX_VALUE);

        for (GasInstance flare : woodsFlares) {
            double dx = flare.position.field_1352 - player.field_1352;
            double dz = flare.position.field_1350 - player.field_1350;
            double d = dx * dx + dz * dz;
            // Squared values avoid a square root: the cutoff is 320² = 102400, and height is
            // ignored.
            if (d > FLARE_VIEW_DISTANCE * FLARE_VIEW_DISTANCE)
                continue;
            for (int k = 0; k < MAX_FLARE_SLOTS; k++) {
                if (d >= chosenDistance[k])
                    continue;
                for (int m = MAX_FLARE_SLOTS - 1; m > k; m--) {
                    chosen[m] = chosen[m - 1];
                    chosenDistance[m] = chosenDistance[m - 1];
                }
                chosen[k] = flare;
                chosenDistance[k] = d;
                break;
            }
        }

        // Flares that are no longer chosen are removed first, so their slots are free before new
        // ones are placed.
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance gas = activeGas[i];
            if (gas == null || gas.type != GasType.FLARE)
                continue;
            if (!contains(chosen, gas))
                activeGas[i] = null;
        }

        // A chosen flare not yet in a slot takes a free slot, or else evicts the lowest-priority
        // non-flare gas whatever its priority. If no such slot exists the flare isn't shown this
        // tick.
        for (GasInstance flare : chosen) {
            if (flare == null || contains(activeGas, flare))
                continue;
            int slot = findFreeSlot();
            if (slot < 0)
                slot = findWeakestNonFlareSlot();
            if (slot >= 0)
                activeGas[slot] = flare;
        }
    }

    /**
     * Compares by reference, not by equals.
     */
    private static boolean contains(GasInstance[] array, GasInstance gas) {
        for (GasInstance g : array)
            if (g == gas)
                return true;
        return false;
    }

    /**
     * The matrix origin is treated as an offset from the camera point and added to it. The
     * direction comes from the player's method_5828, not from the matrix.
     */
    public static void spawnGpuMuzzleFlame(Matrix4f muzzleMatrix, EFTModMain.MuzzleFlashType type, float scale) {
        if (!EFTModMain.gasEffectsEnabled)
            return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null)
            return;
        class_4184 camera = client.field_1773.method_19418();
        Vector3f relative = new Vector3f(0.0f, 0.0f, 0.0f);
        muzzleMatrix.transformPosition(relative);
        class_243 position = camera.method_71156().method_1031(relative.x(), relative.y(), relative.z());
        class_243 direction = client.field_1724.method_5828(1.0f).method_1029();
        spawnGpuMuzzleFlame(position, direction, type, scale);
    }

    public static void spawnGpuMuzzleFlame(class_243 position, class_243 direction, EFTModMain.MuzzleFlashType type,
            float scale) {
        if (!EFTModMain.gasEffectsEnabled)
            return;
        float size;
        float lifetime;
        float timeScale;
        // Larger flash types get a bigger size, a longer lifetime and a faster time scale.
        // Example: MEDIUM with scale 2 gives size 0.64 lasting 0.055 s. Any other type returns
        // without queueing anything.
        switch (type) {
            case SMALL -> {
                size = 0.22f * scale;
                lifetime = 0.045f;
                timeScale = 32.0f;
            }
            case MEDIUM -> {
                size = 0.32f * scale;
                lifetime = 0.055f;
                timeScale = 34.0f;
            }
            case LARGE -> {
                size = 0.45f * scale;
                lifetime = 0.070f;
                timeScale = 36.0f;
            }
            default -> {
                return;
            }
        }
        queueGas(position, direction, GasType.MUZZLE_FLAME, 1.0f, 0.42f, 0.035f, size, lifetime, timeScale);
    }

    public static void spawnHit(class_243 hitPosition, class_243 direction, float red, float green, float blue) {
        queueGas(hitPosition, direction.method_1029(), GasType.HIT, red, green, blue, DEFAULT_GAS_SIZE, 0.25f, 24.0f);
    }

    public static void spawnBlood(class_243 woundPosition, class_243 direction, float red, float green, float blue) {
        queueGas(woundPosition, direction.method_1029(), GasType.BLOOD, red, green, blue, 0.9f, 0.55f, 24.0f);
    }

    public static void spawnSparks(class_243 impactPosition, class_243 direction) {
        queueGas(impactPosition, direction.method_1029(), GasType.SPARK, 1.00f, 0.90f, 0.70f, 1.00f, 0.38f, 24.0f);
    }

    /**
     * Half the default size (0.625), but twice the lifetime of spawnHit (0.5 s instead of 0.25 s).
     */
    public static void spawnSmallHit(class_243 hitPosition, class_243 normal, float red, float green, float blue) {
        queueGas(hitPosition, normal.method_1029(), GasType.HIT, red, green, blue, DEFAULT_GAS_SIZE * 0.5f, 0.5f,
                24.0f);
    }

    public static void spawnMuzzle(class_243 muzzlePosition, class_243 direction, float red, float green, float blue) {
        spawnMuzzle(muzzlePosition, direction, red, green, blue, 1.0f);
    }

    /**
     * sizeScale only multiplies the size; lifetime stays at MUZZLE_SMOKE_LIFETIME and the time
     * scale is 4.8.
     */
    public static void spawnMuzzle(class_243 muzzlePosition, class_243 direction, float red, float green, float blue,
            float sizeScale) {
        queueGas(muzzlePosition, direction.method_1029(), GasType.MUZZLE, red, green, blue,
                1.0f * sizeScale, MUZZLE_SMOKE_LIFETIME, 4.8f);
    }

    /**
     * With a 5-second lifetime, portals outlast every other non-flare effect. Their priority of 1
     * still makes them the first gas evicted by hits, blood, sparks or muzzle effects.
     */
    public static void spawnPortal(class_243 position, class_243 direction, float red, float green, float blue) {
        queueGas(position, direction.method_1029(), GasType.PORTAL, red, green, blue,
                DEFAULT_GAS_SIZE, 5.0f, DEFAULT_TIME_SCALE);
    }

    /**
     * Frees only flare slots; all other gas keeps running.
     */
    private static void clearFlare() {
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance gas = activeGas[i];
            if (gas == null || gas.type != GasType.FLARE)
                continue;
            activeGas[i] = null;
        }
    }

    @SuppressWarnings("unused")
    private static int findActiveType(GasType type) {
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance gas = activeGas[i];
            if (gas != null && gas.type == type)
                return i;
        }
        return -1;
    }

    /**
     * Loops until no slot is free or the queue yields nothing, so several queued requests can
     * start in the same tick.
     */
    private static void fillFreeSlots() {
        while (true) {
            int slot = findFreeSlot();
            if (slot < 0)
                return;
            GasRequest request = pollHighestPriorityPending();
            if (request == null)
                return;
            activate(slot, request);
        }
    }

    /**
     * A single pass purges expired requests and picks the highest priority. Because the comparison
     * is strict, the earliest of equal-priority requests wins, which gives FIFO order since
     * requests are appended at the tail.
     */
    private static GasRequest pollHighestPriorityPending() {
        long now = System.nanoTime();
        GasRequest best = null;
        Iterator<GasRequest> iterator = pendingGas.iterator();
        while (iterator.hasNext()) {
            GasRequest request = iterator.next();
            if (now - request.requestedAtNanos() > MAX_PENDING_AGE_NANOS) {
                iterator.remove();
                continue;
            }
            if (best == null || request.type().priority > best.type().priority)
                best = request;
        }
        if (best != null)
            pendingGas.remove(best);
        return best;
    }

    /**
     * Returns the lowest-priority non-flare slot, taking the earliest index on ties, or -1 if
     * every slot is empty or a flare. Flares are never candidates, so queued gas can't displace
     * them.
     */
    private static int findWeakestActiveSlot() {
        int weakest = -1;
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance instance = activeGas[i];
            if (instance == null || instance.type == GasType.FLARE)
                continue;
            if (weakest < 0 || instance.type.priority < activeGas[weakest].type.priority)
                weakest = i;
        }
        return weakest;
    }

    private static int findFreeSlot() {
        for (int i = 0; i < activeGas.length; i++)
            if (activeGas[i] == null)
                return i;
        return -1;
    }

    /**
     * Origin time is the request time rather than now, so time spent pending already counts toward
     * age and lifetime. age starts at 0 and render recomputes it.
     */
    private static void activate(int slot, GasRequest request) {
        GasInstance instance = new GasInstance();
        instance.position = request.position();
        instance.direction = request.direction();
        instance.type = request.type();
        instance.red = request.red();
        instance.green = request.green();
        instance.blue = request.blue();
        instance.size = request.size();
        instance.originTimeNanos = request.requestedAtNanos();
        instance.age = 0.0f;
        instance.lifetime = request.lifetime();
        instance.timeScale = request.timeScale();
        instance.seed = ThreadLocalRandom.current().nextInt(1, 1_000_001);
        activeGas[slot] = instance;
    }

    /**
     * Same selection as findWeakestActiveSlot; flare placement uses it to take a slot from
     * non-flare gas.
     */
    private static int findWeakestNonFlareSlot() {
        int weakest = -1;
        for (int i = 0; i < activeGas.length; i++) {
            GasInstance instance = activeGas[i];
            if (instance == null || instance.type == GasType.FLARE)
                continue;
            if (weakest < 0 || instance.type.priority < activeGas[weakest].type.priority)
                weakest = i;
        }
        return weakest;
    }

    /**
     * Placement order for a request: a flare takes any free or non-flare slot outright. Any other
     * type takes a free slot, or replaces the weakest active gas if its priority is strictly
     * higher, or joins the queue, or displaces the lowest-priority queued request it strictly
     * beats. Example: a HIT arriving while four HITs are active is queued, because equal priority
     * never evicts.
     */
    private static void queueGas(class_243 position, class_243 direction, GasType type, float red, float green,
            float blue, float size, float lifetime, float timeScale) {
        if (!EFTModMain.gasEffectsEnabled)
            return;
        GasRequest request = new GasRequest(position, direction.method_1029(), type, red, green, blue, size,
                lifetime, timeScale, System.nanoTime());
        if (type == GasType.FLARE) {
            int slot = findFreeSlot();
            if (slot < 0)
                slot = findWeakestNonFlareSlot();
            if (slot >= 0)
                activate(slot, request);
            return;
        }

        int freeSlot = findFreeSlot();
        if (freeSlot >= 0) {
            activate(freeSlot, request);
            return;
        }

        int weakestSlot = findWeakestActiveSlot();
        if (weakestSlot >= 0 && type.priority > activeGas[weakestSlot].type.priority) {
            activate(weakestSlot, request);
            return;
        }

        if (pendingGas.size() < MAX_PENDING_GAS) {
            pendingGas.addLast(request);
            return;
        }

        // The queue is full, so find the first request of minimum priority. A new request that
        // doesn't strictly beat it is dropped.
        GasRequest weakestPending = null;
        for (GasRequest queued : pendingGas) {
            if (weakestPending == null || queued.type().priority < weakestPending.type().priority)
                weakestPending = queued;
        }
        if (weakestPending != null && type.priority > weakestPending.type().priority) {
            pendingGas.remove(weakestPending);
            pendingGas.addLast(request);
        }
    }

    @SuppressWarnings("unused")
    private static void spawn(class_243 position, class_243 direction, GasType type) {
        boolean flare = type == GasType.FLARE;
        queueGas(position, direction, type,
                DEFAULT_RED,
                DEFAULT_GREEN,
                DEFAULT_BLUE,
                flare ? FLARE_SIZE : DEFAULT_GAS_SIZE,
                flare ? FLARE_LIFETIME : DEFAULT_LIFETIME,
                flare ? FLARE_TIME_SCALE : DEFAULT_TIME_SCALE);
    }

    /**
     * When every slot is empty nothing is drawn and gasSlice is left untouched.
     */
    public static void render(WorldRenderContext context) {
        boolean anyGas = false;
        for (GasInstance gas : activeGas) {
            if (gas != null) {
                anyGas = true;
                break;
            }
        }
        if (!anyGas)
            return;

        class_4184 camera = context.gameRenderer().method_19418();
        class_243 cameraPos = camera.method_71156();

        // Age in seconds, refreshed every frame before the snapshot. Example: 125,000,000 ns
        // elapsed gives 0.125.
        long now = System.nanoTime();
        for (GasInstance gas : activeGas) {
            if (gas != null)
                gas.age = (now - gas.originTimeNanos) / 1_000_000_000.0f;
        }

        // The uniform receives a copy of the slot array together with the camera point as floats.
        ScopeRenderer.gasSlice = ScopeRenderer.GAS_UNIFORMS.method_71102(
                new EFTModMain.GASUniform(activeGas.clone(), (float) cameraPos.field_1352,
                        (float) cameraPos.field_1351, (float) cameraPos.field_1350));

        // Proxy cubes per gas slot; a zero-size cube emits no visible geometry.
        class_4587 poseStack = context.matrices();
        // Every slot emits 14 cubes each frame whether it is occupied or not, so 4 × 14 × 36 =
        // 2016 vertices are always written.
        final int proxiesPerGas = 14;
        class_4588 consumer = context.consumers().method_73477(EFTModMain.GAS_RENDER_TYPE);
        for (GasInstance gas : activeGas) {
            for (int i = 0; i < proxiesPerGas; i++) {
                poseStack.method_22903();
                float proxyMultiplier = 0.0f;
                // Flares and muzzle flames use all 14 proxies at size 1, and muzzle smoke uses
                // only the first. Hits, blood, sparks and portals also use only the first,
                // enlarged to 1.25 / 0.75 ≈ 1.667.
                if (gas != null) {
                    if (gas.type == GasType.FLARE) {
                        proxyMultiplier = 1.0f;
                    } else if (gas.type == GasType.MUZZLE_FLAME) {
                        proxyMultiplier = 1.0f;
                    } else if (gas.type == GasType.MUZZLE) {
                        proxyMultiplier = (i == 0) ? 1.0f : 0.0f;
                    } else {
                        proxyMultiplier = (i == 0) ? (DEFAULT_GAS_SIZE / 0.75f) : 0.0f;
                    }
                }
                renderCube(poseStack, consumer, proxyMultiplier);
                poseStack.method_22909();
            }
        }
    }

    /**
     * Emits 12 triangles (36 vertices), two per face, forming an axis-aligned cube from -size to
     * +size on each axis in the current pose. Size 0 collapses every vertex to the origin.
     */
    private static void renderCube(class_4587 poseStack, class_4588 consumer, float size) {
        class_4587.class_4665 pose = poseStack.method_23760();
        float s = size;
        vertex(pose, consumer, s, -s, -s);    vertex(pose, consumer, s,  s, -s);    vertex(pose, consumer, s,  s,  s);
        vertex(pose, consumer, s, -s, -s);    vertex(pose, consumer, s,  s,  s);    vertex(pose, consumer, s, -s,  s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer, -s, -s,  s);   vertex(pose, consumer, -s,  s,  s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer, -s,  s,  s);   vertex(pose, consumer, -s,  s, -s);
        vertex(pose, consumer, -s,  s, -s);   vertex(pose, consumer, -s,  s,  s);   vertex(pose, consumer,  s,  s,  s);
        vertex(pose, consumer, -s,  s, -s);   vertex(pose, consumer,  s,  s,  s);   vertex(pose, consumer,  s,  s, -s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer,  s, -s, -s);   vertex(pose, consumer,  s, -s,  s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer,  s, -s,  s);   vertex(pose, consumer, -s, -s,  s);
        vertex(pose, consumer, -s, -s,  s);   vertex(pose, consumer,  s, -s,  s);   vertex(pose, consumer,  s,  s,  s);
        vertex(pose, consumer, -s, -s,  s);   vertex(pose, consumer,  s,  s,  s);   vertex(pose, consumer, -s,  s,  s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer, -s,  s, -s);   vertex(pose, consumer,  s,  s, -s);
        vertex(pose, consumer, -s, -s, -s);   vertex(pose, consumer,  s,  s, -s);   vertex(pose, consumer,  s, -s, -s);
    }

    private static void vertex(class_4587.class_4665 pose, class_4588 consumer, float x, float y, float z) {
        consumer.method_56824(pose, x, y, z);
    }

    /**
     * Mutable state of one effect. age is seconds since originTimeNanos and is written by render,
     * while lifetime and timeScale are set per type by the spawn paths. Flare instances are kept
     * and reused across ticks.
     */
    @Environment(EnvType.CLIENT)
    public static final class GasInstance {
        public class_243 position;

        public class_243 direction;

        public GasType type;

        public float red;

        public float green;

        public float blue;

        public float size;

        public float age;

        public float lifetime;

        public float timeScale;

        public int seed;

        public long originTimeNanos;
    }

    /**
     * Immutable queued request. requestedAtNanos drives queue expiry and, once the request is
     * activated, becomes the instance's origin time.
     */
    @Environment(EnvType.CLIENT)
    private record GasRequest(class_243 position, class_243 direction, GasType type, float red, float green,
            float blue, float size, float lifetime, float timeScale, long requestedAtNanos) {
    }
}
