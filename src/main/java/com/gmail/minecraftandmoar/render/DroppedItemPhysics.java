package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class DroppedItemPhysics {

    private DroppedItemPhysics() {
    }

    /** Runtime toggle for whether dropped items use client-side fancy physics. Set false to revert to vanilla behavior. */
    public static boolean ENABLED = true;

    // ---------------------------------------------------------------------
    // Vertical (tick-stepped)
    // ---------------------------------------------------------------------
    private static final double GRAVITY = 0.04;
    /**
     * GRAVITY is subtracted before DRAG each tick, so velocity from rest tends to the fixed point
     * of v = 0.98 * (v - 0.04), which is -1.96 blocks/tick. The first tick gives -0.0392.
     */
    private static final double DRAG = 0.98;
    /**
     * Gravity alone never reaches this cap, so it only limits a faster downward velocity taken
     * from the entity.
     */
    private static final double MAX_FALL = 3.0;

    /**
     * An impact at 0.5 blocks/tick rebounds upward at 0.16.
     */
    private static final double RESTITUTION = 0.32;      // modest bounce so items settle quickly
    private static final double MIN_BOUNCE_SPEED = 0.09; // below this impact speed the item stays grounded

    // ---------------------------------------------------------------------
    // Rotation. Orientation is a true quaternion (axis-angle): the item spins
    // freely about an arbitrary axis in the air, damps hard on contact so it
    // does not roll, and settles onto a stable face by slerping to a rest
    // orientation. Render-only interpolation between the previous and current
    // tick state gives smooth output at any framerate.
    // ---------------------------------------------------------------------
    private static final float AIR_SPIN_DAMP = 0.985f;   // per-tick angular velocity keep in air
    private static final float GROUND_SPIN_DAMP = 0.55f; // fast contact spin-down so the item stops rolling
    private static final float MAX_SPIN = 0.7f;          // rad/tick cap
    private static final float REST_SLERP = 0.3f;        // per-tick settle rate while on the ground
    private static final float BOUNCE_SLERP = 0.12f;     // milder settle rate while bouncing
    private static final float REST_SPIN = 0.01f;        // sleep threshold on angular speed
    // Tight angular tolerance so the item genuinely lays flat before it goes
    // to sleep.
    private static final float REST_ANGLE = 0.03f;

    /** If an item does not settle within this many ticks it is forced to its rest orientation. */
    private static final int MAX_SETTLE_TICKS = 100;

    /**
     * How often (in game ticks, staggered by a per-item phase) a sleeping
     * item re-checks whether the floor under it is still present.
     */
    private static final int SUPPORT_PROBE_INTERVAL = 4;

    // ---------------------------------------------------------------------
    // Reconciliation with the entity position
    // ---------------------------------------------------------------------

    // Entity movement in one tick beyond this is treated as a teleport.
    private static final double TELEPORT_DIST = 2.0;
    // The entity rising this far above the body resyncs the body to it.
    private static final double RISE_RESYNC = 0.75;
    // Largest step a block collider may lift an embedded body.
    private static final double BLOCK_STEP = 0.6;
    // Largest step a server collision box may lift an embedded body.
    private static final double SERVER_BOX_STEP = 4.0;
    // Per-tick decay of the visual correction offset.
    private static final float CORRECTION_DECAY = 0.55f;
    // Upper bound on the XZ support footprint half-size.
    private static final double MAX_FOOTPRINT = 0.3;
    // Lower bound on the XZ support footprint half-size.
    private static final double MIN_FOOTPRINT = 0.04;

    private static final double MIN_HALF_HEIGHT = 0.02;
    private static final double MAX_HALF_HEIGHT = 0.6;

    /**
     * Used to pad sweep queries and to ignore colliders that only touch the body at an edge.
     */
    private static final double EPS = 1.0e-4;

    @Environment(EnvType.CLIENT)
    public static final class Body {
        final int id;

        // Vertical sim: y is the bottom of the body; vy is the velocity
        // consumed next tick.
        double y, prevY, vy;
        // Transient visual offset from a position correction; decays each tick
        // so a snap is never visible.
        float corr;

        // Orientation + angular velocity (true quaternion, no gimbal lock).
        // `restTarget` is cached while grounded so the settle slerp and sleep
        // test do not recompute it every tick.
        final org.joml.Quaternionf rot = new org.joml.Quaternionf();
        final org.joml.Quaternionf prevRot = new org.joml.Quaternionf();
        final org.joml.Vector3f spin = new org.joml.Vector3f();
        org.joml.Quaternionf restTarget;

        boolean grounded;
        boolean asleep;
        // Set for an item that was already lying still when first seen: it
        // snaps to its rest orientation once the render extents are known.
        boolean snapRestOnExtents;
        int awakeTicks;

        // Last observed entity position, for teleport and movement detection.
        double lastEx, lastEy, lastEz;

        // Default half-extents until the renderer reports the real ones.
        float hx = 0.125f, hy = 0.125f, hz = 0.125f;
        boolean hasExtents;

        final Random random;

        Body(int id, long seed) {
            this.id = id;
            this.random = new Random(seed);
        }
    }

    /**
     * Keyed by entity id. Ids only mean something within one level, hence the clear on level
     * change.
     */
    private static final Int2ObjectMap<Body> BODIES = new Int2ObjectOpenHashMap<>();
    private static class_638 lastLevel;
    private static boolean registered;

    private static void ensureRegistered() {
        if (registered) {
            return;
        }
        registered = true;
        ClientTickEvents.END_CLIENT_TICK.register(DroppedItemPhysics::tick);
    }

    @Environment(EnvType.CLIENT)
    public static final class RenderPose {
        public Body body;
        public float partial;
        public double entityY;
    }

    /**
     * Returns null when disabled or when the entity is not in the current client level. Bodies are
     * created lazily on first render, and reuse lets the caller avoid allocating a pose per frame.
     */
    public static RenderPose extract(class_1542 entity, double renderY, float partial, RenderPose reuse) {
        if (!ENABLED) {
            return null;
        }
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level != null && entity.method_73183() == level) {
            ensureRegistered();
            checkLevel(level);
            Body b = BODIES.get(entity.method_5628());
            if (b == null) {
                b = create(entity);
                BODIES.put(entity.method_5628(), b);
            }
            RenderPose p = reuse != null ? reuse : new RenderPose();
            p.body = b;
            p.partial = partial;
            p.entityY = renderY;
            return p;
        }
        return null;
    }

    /**
     * The bounds are stored as half-extents, each at least 0.01. They drive the footprint, height
     * and rest choice on later ticks.
     */
    public static void applyPose(RenderPose p, class_4587 poseStack, double minX, double minY, double minZ, double maxX,
            double maxY, double maxZ) {
        Body b = p.body;
        float hx = (float) Math.max(0.01, (maxX - minX) * 0.5);
        float hy = (float) Math.max(0.01, (maxY - minY) * 0.5);
        float hz = (float) Math.max(0.01, (maxZ - minZ) * 0.5);
        b.hx = hx;
        b.hy = hy;
        b.hz = hz;
        b.hasExtents = true;
        // The snap is deferred from create because the rest face depends on the real extents. With
        // the default cube every face would tie on stability.
        if (b.snapRestOnExtents) {
            b.snapRestOnExtents = false;
            Quaternionf rest = computeRest(b, b.rot);
            b.rot.set(rest);
            b.prevRot.set(rest);
            b.restTarget = rest;
        }
        Quaternionf rot = new Quaternionf();
        b.prevRot.slerp(b.rot, p.partial, rot);
        // The correction is scaled by 1 at partial 0 and by 0.55 at partial 1, which equals
        // CORRECTION_DECAY. So the offset drawn at the end of a tick matches the decayed value
        // drawn at the start of the next one: corr -0.5 shows -0.5, then -0.275.
        double y = class_3532.method_16436(p.partial, b.prevY, b.y) + b.corr * (1.0f - p.partial * 0.45f);
        // Lift so the rotated model rests on its bottom.
        float lift = rotatedHalfHeight(rot, hx, hy, hz);
        // Order matters: move to the body, rotate, then bring the model's own center to the
        // origin. Rotation is then about the model center, and adding lift puts the lowest rotated
        // point at y.
        poseStack.method_22904(0.0, y - p.entityY + lift, 0.0);
        poseStack.method_22907(rot);
        poseStack.method_22904(-(minX + maxX) * 0.5, -(minY + maxY) * 0.5, -(minZ + maxZ) * 0.5);
    }

    private static Body create(class_1542 e) {
        // The seed depends only on the entity's UUID, so a body recreated for the same entity
        // draws the same yaw, tilt and spin.
        long seed = e.method_5667().getMostSignificantBits() ^ e.method_5667().getLeastSignificantBits();
        Body b = new Body(e.method_5628(), seed);
        Random r = b.random;
        b.y = b.prevY = e.method_23318();
        b.lastEx = e.method_23317();
        b.lastEy = e.method_23318();
        b.lastEz = e.method_23321();
        class_243 v = e.method_18798();
        double speed = v.method_1033();
        // Below 0.05 blocks/tick the item is taken as already resting: no tilt, no spin, and it is
        // laid flat once extents arrive.
        boolean lyingStill = speed < 0.05;
        b.rot.rotationY(r.nextFloat() * 6.2831855f);
        if (lyingStill) {
            b.vy = 0.0;
            b.asleep = false;
            b.snapRestOnExtents = true;
        } else {
            b.rot.rotateX((r.nextFloat() - 0.5f) * 1.2f).rotateZ((r.nextFloat() - 0.5f) * 1.2f);
            b.vy = v.field_1351;
            // Example: speed 0.2 gives 0.33 here, which randomSpin turns into 0.1 + 0.33 * 0.8 =
            // 0.364 rad/tick.
            randomSpin(b, 0.15 + speed * 0.9);
        }
        b.prevRot.set(b.rot);
        return b;
    }

    private static void checkLevel(class_638 level) {
        if (level != lastLevel) {
            BODIES.clear();
            lastLevel = level;
        }
    }

    private static final List<class_238> COLLIDERS = new ArrayList<>();
    private static final List<Boolean> COLLIDER_IS_SERVER = new ArrayList<>();

    // =====================================================================
    // Tick
    // =====================================================================

    public static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level == null) {
            BODIES.clear();
            lastLevel = null;
            return;
        }
        checkLevel(level);
        if (BODIES.isEmpty()) {
            return;
        }
        // Clearing while disabled means re-enabling starts every item fresh from its entity.
        if (!ENABLED) {
            BODIES.clear();
            return;
        }
        long gameTime = level.method_75260();
        ObjectIterator<Body> iterator = BODIES.values().iterator();
        while (iterator.hasNext()) {
            Body b = iterator.next();
            class_1297 ent = level.method_8469(b.id);
            if (ent instanceof class_1542 e && !e.method_31481()) {
                tickBody(level, b, e, gameTime);
                continue;
            }
            iterator.remove();
        }
    }

    private static void tickBody(class_638 level, Body b, class_1542 e, long gameTime) {
        // Saving the previous state first keeps render interpolation right even on the early
        // returns for sleeping bodies.
        b.prevY = b.y;
        b.prevRot.set(b.rot);
        b.corr *= CORRECTION_DECAY;
        if (Math.abs(b.corr) < 0.0001f) {
            b.corr = 0.0f;
        }
        double ex = e.method_23317();
        double ey = e.method_23318();
        double ez = e.method_23321();
        double mdx = ex - b.lastEx;
        double mdy = ey - b.lastEy;
        double mdz = ez - b.lastEz;
        b.lastEx = ex;
        b.lastEy = ey;
        b.lastEz = ez;
        double moved = Math.sqrt(mdx * mdx + mdy * mdy + mdz * mdz);
        double movedH = Math.sqrt(mdx * mdx + mdz * mdz);
        // A jump over 2 blocks is placed directly, with prevY equal to y and no offset, so nothing
        // is interpolated across the gap.
        if (moved > TELEPORT_DIST) {
            b.prevY = ey;
            b.y = ey;
            b.corr = 0.0f;
            b.vy = 0.0;
            wake(b);
        } else if (ey > b.y + RISE_RESYNC) {
            resyncY(b, ey);
            b.vy = Math.max(0.0, e.method_18798().field_1351);
            wake(b);
        } else if (b.asleep && movedH > 0.2) {
            wake(b);
            randomSpin(b, movedH);
        }
        // Either the body height or the entity height being in fluid switches to the fluid branch
        // at the end.
        if (!inFluid(level, ex, b.y, ez) && !inFluid(level, ex, ey, ez)) {
            if (b.asleep) {
                // Sleeping bodies skip the whole simulation. The (gameTime + id) phase spreads the
                // floor probe so each body checks once every 4 ticks, and different ids check on
                // different ticks.
                if ((gameTime + b.id) % SUPPORT_PROBE_INTERVAL != 0L || supported(level, b, ex, ez)) {
                    return;
                }
                wake(b);
            }
            // wake only resets this counter when coming from sleep, so the settle timer keeps
            // running otherwise.
            b.awakeTicks++;
            double fx = footprintX(b);
            double fz = footprintZ(b);
            double h = rotatedHalfHeight(b.rot, b.hx, b.hy, b.hz) * 2.0;
            h = class_3532.method_15350(h, 0.04, 1.2);
            // The body is lifted before integrating so a sunk body is not swept from inside a
            // block.
            unEmbed(level, b, ex, ez, fx, fz, h);
            b.vy -= GRAVITY;
            b.vy *= DRAG;
            if (b.vy < -MAX_FALL) {
                b.vy = -MAX_FALL;
            }
            double dy = sweepY(level, ex, ez, fx, fz, b.y, h, b.vy);
            // A stopped move returns less than requested. When the move is unblocked and the body
            // is not rising, a 0.02 probe counts it as grounded if a surface lies within 0.0199
            // below.
            boolean blocked = Math.abs(dy - b.vy) > EPS;
            b.y += dy;
            boolean bouncedNow = false;
            b.grounded = false;
            if (blocked) {
                if (b.vy < 0.0) {
                    double impact = -b.vy;
                    b.grounded = true;
                    if (impact > MIN_BOUNCE_SPEED) {
                        b.vy = impact * RESTITUTION;
                        bouncedNow = true;
                        // On a bounce most existing spin is dropped and a fresh kick along a
                        // random axis is added, capped at MAX_SPIN. restTarget is cleared because
                        // the orientation is about to change.
                        b.spin.mul(0.35f);
                        Vector3f kick = randomAxis(b.random).mul((float) Math.min(MAX_SPIN, impact * 1.4));
                        b.spin.add(kick);
                        b.restTarget = null;
                    } else {
                        b.vy = 0.0;
                    }
                } else {
                    b.vy = 0.0;
                }
            } else if (b.vy <= 0.0 && sweepY(level, ex, ez, fx, fz, b.y, h, -0.02) > -0.0199) {
                // Resting right on a surface without having hit it this tick.
                b.grounded = true;
                b.vy = 0.0;
            }
            if (b.grounded) {
                b.spin.mul(GROUND_SPIN_DAMP);
            } else {
                b.spin.mul(AIR_SPIN_DAMP);
            }
            float s = b.spin.length();
            if (s > MAX_SPIN) {
                b.spin.mul(MAX_SPIN / s);
            }
            applySpin(b);
            if (b.grounded) {
                if (b.restTarget == null) {
                    b.restTarget = computeRest(b, b.rot);
                }
                // Settling is slow while bouncing or rising and fast otherwise.
                b.rot.slerp(b.restTarget, !bouncedNow && !(b.vy > 0.0) ? REST_SLERP : BOUNCE_SLERP);
            }
            b.rot.normalize();
            // Sleeping copies restTarget into rot, so the null check guards that.
            if (b.grounded && b.vy == 0.0 && b.spin.length() < REST_SPIN && b.restTarget != null
                    && angle(b.rot, b.restTarget) < REST_ANGLE) {
                sleep(b);
            } else if (b.awakeTicks >= MAX_SETTLE_TICKS) {
                snapToRest(level, b, ex, ez, ey);
            }
            return;
        }
        // In fluid: follow the entity height and drift towards rest.
        b.y += (ey - b.y) * 0.3;
        // In fluid the body closes 30% of its gap to the entity each tick (1.0, then 0.7, then
        // 0.49) and never sleeps.
        b.vy = 0.0;
        b.spin.mul(0.8f);
        applySpin(b);
        Quaternionf rot = b.rot;
        Quaternionf restTarget;
        if (b.restTarget != null) {
            restTarget = b.restTarget;
        } else {
            b.restTarget = restTarget = computeRest(b, b.rot);
        }
        rot.slerp(restTarget, 0.08f);
        b.rot.normalize();
        b.asleep = false;
        b.grounded = false;
    }

    private static void wake(Body b) {
        if (b.asleep) {
            b.asleep = false;
            b.awakeTicks = 0;
        }
    }

    private static void sleep(Body b) {
        b.rot.set(b.restTarget);
        b.spin.zero();
        b.vy = 0.0;
        b.asleep = true;
        b.awakeTicks = 0;
    }

    /**
     * Probes up to 8 blocks down. If nothing is hit the sweep returns about -8, and the entity
     * height is used instead.
     */
    private static void snapToRest(class_638 level, Body b, double ex, double ez, double ey) {
        b.restTarget = computeRest(b, b.rot);
        b.rot.set(b.restTarget);
        double fx = footprintX(b);
        double fz = footprintZ(b);
        double h = class_3532.method_15350(rotatedHalfHeight(b.rot, b.hx, b.hy, b.hz) * 2.0, 0.04, 1.2);
        double drop = sweepY(level, ex, ez, fx, fz, b.y, h, -8.0);
        if (drop > -7.9999) {
            b.y += drop;
        } else {
            b.y = ey;
        }
        sleep(b);
    }

    /** Moves the body to a new height, keeping the visual position through the correction offset. */
    private static void resyncY(Body b, double newY) {
        // Moves y without a visible jump: corr absorbs the difference and prevY shifts by the same
        // amount. Example: y going from 1.0 to 1.5 gives corr -0.5. Offsets over 4 blocks are
        // dropped instead of eased.
        float c = b.corr + (float) (b.y - newY);
        b.prevY += newY - b.y;
        b.y = newY;
        b.corr = Math.abs(c) > 4.0f ? 0.0f : c;
    }

    /**
     * spin is a world-space angular velocity: its length is the angle per tick and its direction
     * is the axis. Lengths under 0.0001 are skipped to avoid dividing by near zero.
     */
    private static void applySpin(Body b) {
        float s = b.spin.length();
        if (s > 0.0001f) {
            Quaternionf d = new Quaternionf().rotationAxis(s, b.spin.x / s, b.spin.y / s, b.spin.z / s);
            d.mul(b.rot, b.rot);
        }
    }

    private static void randomSpin(Body b, double speed) {
        b.spin.set(randomAxis(b.random).mul((float) Math.min(MAX_SPIN, 0.1 + speed * 0.8)));
    }

    /**
     * Falls back to +X when the sample is near zero so normalize has a length to divide by.
     */
    private static Vector3f randomAxis(Random r) {
        Vector3f a = new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f);
        if (a.lengthSquared() < 0.0001f) {
            a.set(1.0f, 0.0f, 0.0f);
        }
        return a.normalize();
    }

    private static final Vector3f[] FACE_AXES = {new Vector3f(1.0f, 0.0f, 0.0f), new Vector3f(-1.0f, 0.0f, 0.0f),
            new Vector3f(0.0f, 1.0f, 0.0f), new Vector3f(0.0f, -1.0f, 0.0f), new Vector3f(0.0f, 0.0f, 1.0f),
            new Vector3f(0.0f, 0.0f, -1.0f)};
    private static final Vector3f DOWN = new Vector3f(0.0f, -1.0f, 0.0f);

    /**
     * Picks the face that points most downwards, preferring faces across the
     * thinnest extent, and returns the orientation that lays it flat.
     */
    static Quaternionf computeRest(Body b, Quaternionf from) {
        // Each face scores how far it points down (-1 to 1), plus 0.9 times how thin the box is
        // across it relative to the largest half-extent. Example: with hx = hz = 0.25 and hy =
        // 0.03125, each Y face gets a 0.7875 bonus. A Y face pointing only 0.3 down then scores
        // 1.0875 and beats an X face pointing straight down at 1.0.
        float maxH = Math.max(b.hx, Math.max(b.hy, b.hz));
        float best = -3.4028235E38f;
        Vector3f bestDir = new Vector3f(0.0f, -1.0f, 0.0f);
        Vector3f d = new Vector3f();
        for (Vector3f axis : FACE_AXES) {
            float h = axis.x != 0.0f ? b.hx : axis.y != 0.0f ? b.hy : b.hz;
            from.transform(axis, d);
            float down = -d.y;
            float stability = maxH > 0.0f ? (maxH - h) / maxH : 0.0f;
            float score = down + 0.9f * stability;
            if (score > best) {
                best = score;
                bestDir.set(d);
            }
        }
        // The shortest rotation from the chosen face to world down is premultiplied, so the rest
        // of the orientation, including yaw, is kept.
        Quaternionf align = new Quaternionf().rotationTo(bestDir, DOWN);
        return align.mul(from, new Quaternionf()).normalize();
    }

    /**
     * The absolute dot treats q and -q as the same orientation. Clamping to 1 keeps acos from
     * returning NaN after rounding.
     */
    private static float angle(Quaternionf a, Quaternionf b) {
        float dot = Math.abs(a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w);
        return 2.0f * (float) Math.acos(Math.min(1.0f, dot));
    }

    /**
     * Half height of the world-aligned bounds of the rotated box: row 1 of the matrix times each
     * half-extent. The identity gives hy; 90 degrees about Z gives hx.
     */
    static float rotatedHalfHeight(Quaternionf rot, float hx, float hy, float hz) {
        Matrix3f m = rot.get(new Matrix3f());
        return Math.abs(m.m01) * hx + Math.abs(m.m11) * hy + Math.abs(m.m21) * hz;
    }

    /**
     * Same projection onto X, scaled by 0.8 and bounded by the footprint limits. An unrotated hx
     * of 0.25 gives 0.2.
     */
    private static double footprintX(Body b) {
        Matrix3f m = b.rot.get(new Matrix3f());
        double fx = Math.abs(m.m00) * b.hx + Math.abs(m.m10) * b.hy + Math.abs(m.m20) * b.hz;
        return class_3532.method_15350(fx * 0.8, MIN_FOOTPRINT, MAX_FOOTPRINT);
    }

    private static double footprintZ(Body b) {
        Matrix3f m = b.rot.get(new Matrix3f());
        double fz = Math.abs(m.m02) * b.hx + Math.abs(m.m12) * b.hy + Math.abs(m.m22) * b.hz;
        return class_3532.method_15350(fz * 0.8, MIN_FOOTPRINT, MAX_FOOTPRINT);
    }

    /** Collects block and server collision boxes intersecting the query into COLLIDERS. */
    private static void gather(class_638 level, class_238 query) {
        // Fills shared static lists, valid only until the next call. COLLIDER_IS_SERVER stays
        // index-aligned with COLLIDERS.
        COLLIDERS.clear();
        COLLIDER_IS_SERVER.clear();
        for (class_265 shape : level.method_20812(null, query)) {
            for (class_238 box : shape.method_1090()) {
                if (box.method_994(query)) {
                    COLLIDERS.add(box);
                    COLLIDER_IS_SERVER.add(Boolean.FALSE);
                }
            }
        }
        if (!EFTModMain.COLLISIONS.isEmpty()) {
            for (List<class_238> list : EFTModMain.COLLISIONS.values()) {
                for (class_238 box : list) {
                    if (box.method_994(query)) {
                        COLLIDERS.add(box);
                        COLLIDER_IS_SERVER.add(Boolean.TRUE);
                    }
                }
            }
        }
    }

    /** Returns how far the body box can move vertically by dy before hitting a collider. */
    private static double sweepY(class_638 level, double x, double z, double fx, double fz, double y, double h,
            double dy) {
        // Colliders that only touch the body in X or Z within EPS are ignored. Going down, the
        // nearest top at or below the bottom limits the move; going up, the nearest bottom at or
        // above the top does. The result never points against dy, so a top lying within EPS above
        // the bottom yields 0.
        if (dy == 0.0) {
            return 0.0;
        }
        class_238 box = new class_238(x - fx, y, z - fz, x + fx, y + h, z + fz);
        class_238 query = dy < 0.0 ? box.method_1012(0.0, dy - EPS, 0.0) : box.method_1012(0.0, dy + EPS, 0.0);
        gather(level, query);
        double result = dy;
        for (class_238 c : COLLIDERS) {
            if (!(c.field_1320 <= box.field_1323 + EPS) && !(c.field_1323 >= box.field_1320 - EPS)
                    && !(c.field_1324 <= box.field_1321 + EPS) && !(c.field_1321 >= box.field_1324 - EPS)) {
                if (dy < 0.0) {
                    if (c.field_1325 <= box.field_1322 + EPS) {
                        double allowed = c.field_1325 - box.field_1322;
                        if (allowed > result) {
                            result = allowed;
                        }
                    }
                    continue;
                }
                if (c.field_1322 >= box.field_1325 - EPS) {
                    double allowed = c.field_1322 - box.field_1325;
                    if (allowed < result) {
                        result = allowed;
                    }
                }
            }
        }
        if (dy < 0.0 && result > 0.0) {
            result = 0.0;
        }
        if (dy > 0.0 && result < 0.0) {
            result = 0.0;
        }
        return result;
    }

    /** Lifts the body onto the top of any collider it overlaps, within the allowed step height. */
    private static void unEmbed(class_638 level, Body b, double x, double z, double fx, double fz, double h) {
        // Up to 4 passes are made because one lift can push the box into a higher collider. The
        // box starts 0.0004 above the bottom so the supporting surface itself is not counted. Only
        // tops above y by at most the step limit are used; taller colliders are left alone.
        for (int iter = 0; iter < 4; iter++) {
            class_238 box = new class_238(x - fx, b.y + 0.0004, z - fz, x + fx, b.y + h, z + fz);
            gather(level, box.method_35580(0.0002, 0.0, 0.0002));
            double top = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < COLLIDERS.size(); i++) {
                class_238 c = COLLIDERS.get(i);
                double step = c.field_1325 - b.y;
                double maxStep = COLLIDER_IS_SERVER.get(i).booleanValue() ? SERVER_BOX_STEP : BLOCK_STEP;
                if (step > 0.0 && step <= maxStep && c.field_1325 > top) {
                    top = c.field_1325;
                }
            }
            if (top == Double.NEGATIVE_INFINITY) {
                return;
            }
            resyncY(b, top);
            if (b.vy < 0.0) {
                b.vy = 0.0;
            }
        }
    }

    /**
     * Supported when a surface lies within 0.0499 below the bottom.
     */
    private static boolean supported(class_638 level, Body b, double x, double z) {
        double fx = footprintX(b);
        double fz = footprintZ(b);
        double h = class_3532.method_15350(rotatedHalfHeight(b.rot, b.hx, b.hy, b.hz) * 2.0, 0.04, 1.2);
        return sweepY(level, x, z, fx, fz, b.y, h, -0.05) > -0.0499;
    }

    private static boolean inFluid(class_638 level, double x, double y, double z) {
        // Sampled 0.05 above the bottom so a bottom lying exactly on a block boundary is not
        // tested at the boundary itself.
        class_2338 pos = class_2338.method_49637(x, y + 0.05, z);
        return !level.method_8316(pos).method_15769();
    }
}
