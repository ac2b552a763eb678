package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_630;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Eleven-particle Verlet ragdoll with distance sticks, a horizontal tether on the pelvis and
 * collision against world blocks and the {@link EFTModMain#COLLISIONS} boxes. Client-only.
 */
@Environment(EnvType.CLIENT)
public final class RagdollSim {

    /** Horizontal reach of the pelvis from the spawn anchor. */
    public static final double TETHER_RADIUS  = 1.00;
    /** How far below the found ground the floor plane sits. */
    public static final double TETHER_DROP    = 1.25;
    /** How far below the spawn point the ground is searched for. */
    public static final double GROUND_SEARCH  = 24.0;

    // ── Spawn wire ───────────────────────────────────────────────────────────────
    /** Flag bit → apply the packed impulse instead of the separation nudge. */
    private static final int FORMAT_FLAG   = 0x40000000;
    /** Flag bit → presettle the body at construction. */
    private static final int SETTLED_FLAG  = 0x20000000;

    // ── Authored body plan ───────────────────────────────────────────────────────
    /** Model pixels → world units. */
    private static final float PX = 0.05859375f;
    private static final float GROUND_PX = 24.016f;

    private static final int SHOULDER_R = 0, SHOULDER_L = 1, HIP_R = 2, HIP_L = 3,
                             CHEST = 4, CORE = 5, HEAD = 6, HAND_R = 7, HAND_L = 8,
                             FOOT_R = 9, FOOT_L = 10, COUNT = 11;

    private static final float[][] BIND = new float[][]{
            {-5.0f,  2.0f, 0f}, { 5.0f,  2.0f, 0f},   //  0,  1  shoulders
            {-1.9f, 12.0f, 0f}, { 1.9f, 12.0f, 0f},   //  2,  3  hips
            { 0.0f,  7.0f, -5f}, { 0.0f,  7.0f, 0f},  //  4  chest  5  core (pelvis)
            { 0.0f, -4.0f, 0f},                        //  6  head
            {-5.0f, 12.0f, 0f}, { 5.0f, 12.0f, 0f},   //  7  hand_r   8  hand_l
            {-1.9f, 24.0f, 0f}, { 1.9f, 24.0f, 0f}    //  9  foot_r  10  foot_l
    };

    /** Collision radius per particle; zero means the particle does not collide. */
    private static final double[] RADIUS = {
            0.110, 0.110, 0.110, 0.110,  //  shoulders, hips
            0.000,                        //  chest
            0.117,                        //  core
            0.230,                        //  head
            0.110, 0.110,                 //  hands
            0.110, 0.110                  //  feet
    };

    /** Per-particle share of the spawn impulse. */
    private static final double[] IMPULSE_WEIGHT = {
            1.0, 1.0,   0.6, 0.6,
            0.9, 0.85, 1.0,
            0.80, 0.80, 0.15, 0.15
    };

    private static final int    SUBSTEPS        = 3;
    private static final int    ITERATIONS      = 6;
    /**
     * Equals 0.08 / SUBSTEPS², so the fall rate per tick stays fixed only while SUBSTEPS is 3.
     * Change both together.
     */
    private static final double GRAVITY         = 0.008888888888888889;
    private static final double AIR_DRAG        = 0.985;
    private static final double GROUND_FRICTION = 0.45;
    private static final double MAX_STEP        = 0.25;    //  tunnelling clamp per micro-step
    private static final double JITTER          = 0.03;
    private static final int    MAX_BOXES       = 256;
    private static final double SLEEP_MOVEMENT  = 0.004;
    private static final int    SLEEP_TICKS     = 12;
    private static final int    MAX_LIVE_TICKS  = 160;
    private static final int    PRESETTLE_TICKS = 200;

    private static final double HIT_TORSO = 0.27;
    private static final double HIT_HEAD  = 0.27;
    private static final double HIT_ARM   = 0.14;
    private static final double HIT_LEG   = 0.16;

    private final double[] x = new double[COUNT], y = new double[COUNT], z = new double[COUNT];
    private final double[] px = new double[COUNT], py = new double[COUNT], pz = new double[COUNT];
    private final double[] tx = new double[COUNT], ty = new double[COUNT], tz = new double[COUNT];

    private final List<Stick> sticks = new ArrayList<>();

    /** Blocks gathered for the current tick, shared by every substep. */
    private final List<class_238> boxes = new ArrayList<>();

    private final double anchorX;
    private final double anchorZ;
    /** Floor plane beneath the body, read once at spawn. */
    private final double floorY;

    private boolean asleep = false;
    private int stillTicks = 0;
    private int age = 0;

    /** Distance constraint between two particles, kept within [min, max]. */
    @Environment(EnvType.CLIENT)
    private record Stick(int a, int b, double min, double max) {}

    public RagdollSim(class_1937 level, class_243 origin, float yawDegrees, int packed, int seed) {
        Random rng = new Random(seed);

        // ── Lay out the bind pose around the origin, rotated to the body yaw ─────────
        float bodyYaw = yawDegrees * 0.017453292f;
        // This is the forward vector for the yaw. Model -Z maps onto it, so the chest (z = -5)
        // sits ahead of the core.
        double fx = -class_3532.method_15374(bodyYaw), fz = class_3532.method_15362(bodyYaw);
        double rx =  class_3532.method_15362(bodyYaw), rz = class_3532.method_15374(bodyYaw);
        for (int i = 0; i < COUNT; i++) {
            double lx =  BIND[i][0] * PX;
            // Model y grows downward, so GROUND_PX minus the pixel y puts the feet at the origin.
            // The head at -4 px ends up 28.016 × PX ≈ 1.64 above it.
            double ly = (GROUND_PX - BIND[i][1]) * PX;   //  feet-at-origin
            double lz = -BIND[i][2] * PX;                //  forward = -Z in the model
            x[i] = origin.field_1352 + rx * lx + fx * lz;
            y[i] = origin.field_1351 + ly;
            z[i] = origin.field_1350 + rz * lx + fz * lz;
        }

        buildSticks();

        anchorX = origin.field_1352;
        anchorZ = origin.field_1350;
        floorY = findGround(level, origin) - TETHER_DROP;

        // ── Initial velocity from the packed impulse, or a small backward nudge ─────
        //  Verlet reads pos - prev as velocity, so the velocity is written into prev.
        double vx, vy, vz;
        if ((packed & FORMAT_FLAG) != 0) {
            // Bits 0–9 hold yaw in 1024 steps, bits 10–17 hold speed and bits 18–25 hold the
            // upward part, each mapped to 0..1 blocks per tick. Example: a yaw field of 256 gives
            // 90°, so vx = -speed and vz = 0.
            double yaw    = (packed & 0x3ff) / 1024.0 * Math.PI * 2.0;
            double speed  = ((packed >> 10) & 0xff) / 255.0;
            double upFrac = ((packed >> 18) & 0xff) / 255.0;
            vx = -Math.sin(yaw) * speed;
            vy =  upFrac;
            vz =  Math.cos(yaw) * speed;
        } else {
            // Without the flag, the body gets a 0.07 push backwards, opposite its facing.
            vx = -fx * 0.07;
            vy =  0.0;
            vz = -fz * 0.07;
        }
        for (int i = 0; i < COUNT; i++) {
            double w   = IMPULSE_WEIGHT[i];
            // Jitter is ±0.015 horizontally and half that vertically. It comes from the seeded
            // Random, so a given seed repeats the same motion.
            double ivx = vx * w + (rng.nextDouble() - 0.5) * JITTER;
            double ivy = vy * w + (rng.nextDouble() - 0.5) * JITTER * 0.5;
            double ivz = vz * w + (rng.nextDouble() - 0.5) * JITTER;
            // prev is set to pos minus one micro-step of velocity, because integrate() runs
            // SUBSTEPS times per tick. Dividing by SUBSTEPS keeps the impulse in blocks per tick:
            // a speed of 0.3 becomes 0.1 per micro-step.
            px[i] = x[i] - ivx / SUBSTEPS;
            py[i] = y[i] - ivy / SUBSTEPS;
            pz[i] = z[i] - ivz / SUBSTEPS;
            tx[i] = x[i]; ty[i] = y[i]; tz[i] = z[i];
        }

        // ── Presettle: run the simulation to rest before the body is shown ──────────
        if ((packed & SETTLED_FLAG) != 0) {
            for (int step = 0; step < PRESETTLE_TICKS && !asleep; step++) tick(level);
            // Sleep is forced even if PRESETTLE_TICKS ran out while the body was still moving.
            asleep = true;
            // The last tick() snapped before moving, so tx still holds the previous step. Snapping
            // again makes the first rendered frame sit at rest.
            snapToLastTick();
        }
    }

    // ── Topology ─────────────────────────────────────────────────────────────────

    private void buildSticks() {
        // Every pair of torso particles is held at its bind distance.
        int[] torso = {SHOULDER_R, SHOULDER_L, HIP_R, HIP_L, CHEST, CORE};
        // Six torso particles give 15 rigid sticks, keeping the torso from shearing.
        for (int i = 0; i < torso.length; i++)
            for (int j = i + 1; j < torso.length; j++)
                rigid(torso[i], torso[j]);

        // Limbs and head are rigid against their sockets.
        rigid(SHOULDER_R, HAND_R); rigid(SHOULDER_L, HAND_L);
        rigid(HIP_R, FOOT_R);       rigid(HIP_L, FOOT_L);
        rigid(CORE, HEAD);

        // Ranged sticks (in model pixels) limit how far the head, feet and hands may fold.
        range(HEAD, SHOULDER_R, 6.3, 9.0);
        range(HEAD, SHOULDER_L, 6.3, 9.0);
        range(HEAD, CHEST,      9.5, 14.0);
        // An upper bound of 99 px (about 5.8 blocks) never binds, so only the minimum limits
        // folding.
        range(FOOT_R, CORE,    12.5, 99.0);
        range(FOOT_L, CORE,    12.5, 99.0);
        range(FOOT_R, FOOT_L,   3.5, 16.0);
        range(FOOT_R, HIP_L,   12.2, 99.0);
        range(FOOT_L, HIP_R,   12.2, 99.0);
        range(HAND_R, CORE,     6.0, 99.0);
        range(HAND_L, CORE,     6.0, 99.0);
    }

    private void rigid(int a, int b) {
        double d = bindDistance(a, b) * PX;
        sticks.add(new Stick(a, b, d, d));
    }

    private void range(int a, int b, double minPx, double maxPx) {
        sticks.add(new Stick(a, b, minPx * PX, maxPx * PX));
    }

    private static double bindDistance(int a, int b) {
        double dx = BIND[a][0] - BIND[b][0];
        double dy = BIND[a][1] - BIND[b][1];
        double dz = BIND[a][2] - BIND[b][2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ── Ground ───────────────────────────────────────────────────────────────────

    /** Casts down from just above the spawn point; a miss falls back to the spawn height. */
    private static double findGround(class_1937 level, class_243 spawn) {
        class_243 top = spawn.method_1031(0, 0.3, 0);
        class_243 bot = spawn.method_1031(0, -(RagdollSim.GROUND_SEARCH - 0.3), 0);
        class_3965 hit = level.method_17742(new class_3959(top, bot,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        // A miss leaves the floor at the spawn height minus TETHER_DROP.
        return hit.method_17783() == class_239.class_240.field_1333 ? spawn.field_1351 : hit.method_17784().field_1351;
    }

    // ── Simulation ───────────────────────────────────────────────────────────────

    public boolean isAsleep() { return asleep; }

    public void tick(class_1937 level) {
        // Snapshot first. tx/ty/tz must hold the positions from the start of this tick, because
        // applyTo interpolates from them and the sleep test measures against them. A sleeping body
        // also snaps, so rendering stops interpolating.
        snapToLastTick();
        if (asleep) return;
        age++;

        // Boxes are gathered once, from the bounds before this tick moves anything, and reused by
        // all substeps. A particle can move at most 3 × MAX_STEP = 0.75 per tick, plus a radius of
        // up to 0.23, which is 0.98. That stays inside the 1.0 margin added in collectBoxes.
        collectBoxes(level);

        for (int sub = 0; sub < SUBSTEPS; sub++) {
            integrate();
            // Sticks and tether alternate so neither has the last word for long. Collision runs
            // once afterwards and can leave sticks slightly out of range.
            for (int it = 0; it < ITERATIONS; it++) {
                solveSticks();
                solveTether();
            }
            collide();
        }

        // ── Sleep decision: largest per-particle movement this tick ─────────────────
        double displacement = 0;
        for (int i = 0; i < COUNT; i++)
            displacement = Math.max(displacement,
                    Math.abs(x[i] - tx[i]) + Math.abs(y[i] - ty[i]) + Math.abs(z[i] - tz[i]));
        // Any tick moving at least SLEEP_MOVEMENT resets the count, so sleep needs SLEEP_TICKS
        // still ticks in a row.
        stillTicks = displacement < SLEEP_MOVEMENT ? stillTicks + 1 : 0;
        // Bodies still moving after MAX_LIVE_TICKS are put to sleep anyway.
        if (stillTicks >= SLEEP_TICKS || age >= MAX_LIVE_TICKS) {
            asleep = true;
            // A sleeping body returns before collectBoxes, so the list is not needed again.
            boxes.clear();
        }
    }

    private void snapToLastTick() {
        System.arraycopy(x, 0, tx, 0, COUNT);
        System.arraycopy(y, 0, ty, 0, COUNT);
        System.arraycopy(z, 0, tz, 0, COUNT);
    }

    private void integrate() {
        for (int i = 0; i < COUNT; i++) {
            double vx = (x[i] - px[i]) * AIR_DRAG;
            double vy = (y[i] - py[i]) * AIR_DRAG - GRAVITY;
            double vz = (z[i] - pz[i]) * AIR_DRAG;
            double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (speed > MAX_STEP) { double k = MAX_STEP / speed; vx *= k; vy *= k; vz *= k; }
            px[i] = x[i]; py[i] = y[i]; pz[i] = z[i];
            x[i] += vx;   y[i] += vy;   z[i] += vz;
        }
    }

    private void solveSticks() {
        for (int s = 0, end = sticks.size(); s < end; s++) {
            Stick stick = sticks.get(s);
            int   a = stick.a(), b = stick.b();
            double dx = x[b] - x[a], dy = y[b] - y[a], dz = z[b] - z[a];
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Coincident particles give no direction to push, so the stick is skipped this pass.
            if (len < 1.0e-9) continue;

            double rest;
            if      (len < stick.min()) rest = stick.min();
            else if (len > stick.max()) rest = stick.max();
            else continue;

            // Each end moves by half the error along the stick. Example: len 1.0 and rest 0.8 give
            // k = 0.1, so each end moves 0.1 of the difference vector and together they close 0.2.
            double k = (len - rest) / len * 0.5;
            x[a] += dx * k;  y[a] += dy * k;  z[a] += dz * k;
            x[b] -= dx * k;  y[b] -= dy * k;  z[b] -= dz * k;
        }
    }

    /** Keeps the pelvis horizontally within {@link #TETHER_RADIUS} of the anchor. */
    private void solveTether() {
        double dx = x[CORE] - anchorX, dz = z[CORE] - anchorZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Only horizontal distance is limited, so the pelvis can fall freely. Only the position
        // moves, so the clamp also changes the implied velocity.
        if (len > TETHER_RADIUS) {
            double k = TETHER_RADIUS / len;
            x[CORE] = anchorX + dx * k;
            z[CORE] = anchorZ + dz * k;
        }
    }

    // ── Collision ────────────────────────────────────────────────────────────────

    private void collectBoxes(class_1937 level) {
        boxes.clear();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < COUNT; i++) {
            minX = Math.min(minX, x[i]);
            minY = Math.min(minY, y[i]);
            minZ = Math.min(minZ, z[i]);
            maxX = Math.max(maxX, x[i]);
            maxY = Math.max(maxY, y[i]);
            maxZ = Math.max(maxZ, z[i]);
        }
        class_238 area = new class_238(minX, minY, minZ, maxX, maxY, maxZ).method_1014(1.0);

        for (class_265 shape : level.method_20812(null, area)) {
            for (class_238 b : shape.method_1090()) {
                boxes.add(b);
                // World shapes are added before mod boxes. Once MAX_BOXES is reached, the
                // remaining boxes are dropped for this tick.
                if (boxes.size() >= MAX_BOXES) return;
            }
        }
        // Extra collision boxes registered by the mod, kept only where they reach the body.
        for (List<class_238> derived : EFTModMain.COLLISIONS.values()) {
            for (class_238 b : derived) {
                if (b.method_994(area)) {
                    boxes.add(b);
                    if (boxes.size() >= MAX_BOXES) return;
                }
            }
        }
    }

    private void collide() {
        for (int i = 0; i < COUNT; i++) {
            double r = RADIUS[i];
            // The chest particle has radius zero, so it is moved only by sticks.
            if (r <= 0) continue;

            for (int n = 0, end = boxes.size(); n < end; n++) {
                class_238 b = boxes.get(n);
                double cx = class_3532.method_15350(x[i], b.field_1323, b.field_1320);
                double cy = class_3532.method_15350(y[i], b.field_1322, b.field_1325);
                double cz = class_3532.method_15350(z[i], b.field_1321, b.field_1324);
                double dx = x[i] - cx, dy = y[i] - cy, dz = z[i] - cz;
                double d2 = dx * dx + dy * dy + dz * dz;
                if (d2 >= r * r) continue;

                // Centre inside the box: push out through the face it sank least far into,
                //  preferring the top face on ties.
                double nx, ny, nz;
                // Centre outside the box: push out from the closest point to exactly one radius.
                if (d2 > 1.0e-12) {
                    double dist = Math.sqrt(d2);
                    nx = dx / dist; ny = dy / dist; nz = dz / dist;
                    x[i] = cx + nx * r; y[i] = cy + ny * r; z[i] = cz + nz * r;
                } else {
                    double pl = x[i] - b.field_1323, pr = b.field_1320 - x[i];
                    double pd = y[i] - b.field_1322, pu = b.field_1325 - y[i];
                    double pb = z[i] - b.field_1321, pf = b.field_1324 - z[i];
                    double depth = pu; nx = 0; ny = 1; nz = 0;
                    if (pl < depth) { depth = pl; nx = -1; ny = 0; nz = 0; }
                    if (pr < depth) { depth = pr; nx = 1;  ny = 0; nz = 0; }
                    if (pb < depth) { depth = pb; nx = 0;  ny = 0; nz = -1; }
                    if (pf < depth) { depth = pf; nx = 0;  ny = 0; nz = 1;  }
                    // The bottom face is tested last with a strict comparison, so it wins only
                    // when it is shallower than every other face.
                    if (pd < depth) { nx = 0;  ny = -1; nz = 0; }
                    // Only the chosen axis is moved, to one radius beyond that face.
                    if (nx != 0) x[i] = nx > 0 ? b.field_1320 + r : b.field_1323 - r;
                    if (ny != 0) y[i] = ny > 0 ? b.field_1325 + r : b.field_1322 - r;
                    if (nz != 0) z[i] = nz > 0 ? b.field_1324 + r : b.field_1321 - r;
                }
                // Contact runs once for every overlapping box. A particle touching n boxes keeps
                // only 0.55ⁿ of its slide.
                contact(i, nx, ny, nz);
            }

            // Floor plane found once at spawn.
            if (y[i] < floorY + r) {
                y[i] = floorY + r;
                contact(i, 0, 1, 0);
            }
        }
    }

    /** Removes the inward velocity of a particle resting on a surface and bleeds off the slide. */
    private void contact(int i, double nx, double ny, double nz) {
        double vx = x[i] - px[i], vy = y[i] - py[i], vz = z[i] - pz[i];
        // A negative inward value means the particle is moving into the surface. Only that part is
        // removed, while outward motion is kept in full.
        double inward = vx * nx + vy * ny + vz * nz;
        double tx2 = vx - nx * inward, ty2 = vy - ny * inward, tz2 = vz - nz * inward;
        double keep = 0.55;
        double oi = Math.max(0, inward);
        // Example: on the floor, v = (0.1, -0.2, 0) becomes (0.055, 0, 0).
        px[i] = x[i] - (tx2 * keep + nx * oi);
        py[i] = y[i] - (ty2 * keep + ny * oi);
        pz[i] = z[i] - (tz2 * keep + nz * oi);
    }

    // ── Render coupling ──────────────────────────────────────────────────────────
    //
    //  Particles are mapped into model pixels relative to the render origin:
    //
    //      v → ((wx - rx) / PX,  24.016 - (wy - ry) / PX,  -(wz - rz) / PX)

    private static final Vector3f[] M = new Vector3f[COUNT];
    static { for (int i = 0; i < COUNT; i++) M[i] = new Vector3f(); }

    /** Writes pivots and rotations from the interpolated simulation into the model parts. */
    public void applyTo(class_630 head, class_630 body,
                        class_630 rightArm, class_630 leftArm,
                        class_630 rightLeg, class_630 leftLeg,
                        float partialTick,
                        double renderOX, double renderOY, double renderOZ) {
        for (int i = 0; i < COUNT; i++) {
            // Interpolation goes from the tick-start snapshot to the current positions. This is
            // the inverse of the constructor's pixel mapping without the yaw rotation, so the part
            // rotations carry the heading.
            double wx = class_3532.method_16436(partialTick, tx[i], x[i]);
            double wy = class_3532.method_16436(partialTick, ty[i], y[i]);
            double wz = class_3532.method_16436(partialTick, tz[i], z[i]);
            M[i].set((float)((wx - renderOX) / PX),
                     GROUND_PX - (float)((wy - renderOY) / PX),
                     (float)(-(wz - renderOZ) / PX));
        }

        // ── Body basis: right shoulder to left shoulder, shoulders to hips ──────────
        TORSO_X.set(M[SHOULDER_L]).sub(M[SHOULDER_R]);
        if (!safeNormalize(TORSO_X)) TORSO_X.set(1, 0, 0);

        TMP.set(M[SHOULDER_L]).add(M[SHOULDER_R]).mul(0.5f);
        float cx = TMP.x, cy = TMP.y, cz = TMP.z;   //  shoulder midpoint, model space
        TORSO_Y.set(M[HIP_L]).add(M[HIP_R]).mul(0.5f).sub(cx, cy, cz);
        // Hip direction is made perpendicular to the shoulder axis. It falls back to model down
        // (+Y) when the two are parallel.
        orthogonalize(TORSO_Y, TORSO_X, 0, 1, 0);
        // X × Y completes a right-handed basis.
        TORSO_X.cross(TORSO_Y, TORSO_Z);

        //  neck: 2 px above the shoulder midpoint along the torso axis
        float mx = cx - TORSO_Y.x * 2f, my = cy - TORSO_Y.y * 2f, mz = cz - TORSO_Y.z * 2f;
        setPart(body, mx, my, mz, TORSO_X, TORSO_Y, TORSO_Z);

        // The head axis points from the head particle toward the neck, which is model down like
        // the limbs.
        AY.set(mx, my, mz).sub(M[HEAD]);
        if (!safeNormalize(AY)) AY.set(TORSO_Y);
        limbFrame(AY);
        setPart(head, mx, my, mz, AX, AY, AZ);

        limb(rightArm, SHOULDER_R, HAND_R);
        limb(leftArm,  SHOULDER_L, HAND_L);
        limb(rightLeg, HIP_R,      FOOT_R);
        limb(leftLeg,  HIP_L,      FOOT_L);
    }

    private static void limb(class_630 part, int proximal, int distal) {
        AY.set(M[distal]).sub(M[proximal]);
        if (!safeNormalize(AY)) AY.set(TORSO_Y);
        limbFrame(AY);
        setPart(part, M[proximal].x, M[proximal].y, M[proximal].z, AX, AY, AZ);
    }

    /** {@code down} must be unit. AX takes the body's lateral direction projected off it. */
    private static void limbFrame(Vector3f down) {
        AX.set(TORSO_X);
        float d = AX.dot(down);
        AX.sub(down.x * d, down.y * d, down.z * d);
        // Fallback when the limb lies along the lateral axis, so the projection vanishes.
        if (!safeNormalize(AX)) {   //  limb parallel to the lateral axis
            down.cross(TORSO_Z, AX);
            if (!safeNormalize(AX)) AX.set(1, 0, 0);
        }
        // AZ = AX × down completes the limb basis, with the pivot at the proximal particle.
        AX.cross(down, AZ);
    }

    private static void orthogonalize(Vector3f v, Vector3f against, float fx, float fy, float fz) {
        float d = v.dot(against);
        v.sub(against.x * d, against.y * d, against.z * d);
        if (!safeNormalize(v)) v.set(fx, fy, fz);
    }

    private static boolean safeNormalize(Vector3f v) {
        float len2 = v.lengthSquared();
        // Vectors shorter than about 1e-5 are left untouched and reported as unusable.
        if (len2 < 1.0e-10f) return false;
        v.mul((float) (1.0 / Math.sqrt(len2)));
        return true;
    }

    /**
     * Scratch state, including M, is shared by every instance. Each applyTo overwrites it, so
     * calls must not overlap.
     */
    private static final Vector3f AX = new Vector3f(), AY = new Vector3f(), AZ = new Vector3f();
    private static final Vector3f TORSO_X = new Vector3f(), TORSO_Y = new Vector3f(), TORSO_Z = new Vector3f();
    private static final Vector3f TMP = new Vector3f(), EULER = new Vector3f();
    private static final Matrix3f ROT = new Matrix3f();

    private static void setPart(class_630 part, float x, float y, float z,
                                Vector3f ax, Vector3f ay, Vector3f az) {
        // The three vectors become the matrix columns, so they must be orthonormal for the Euler
        // angles to mean anything.
        ROT.set(ax, ay, az);
        ROT.getEulerAnglesZYX(EULER);
        part.field_3657 = x; part.field_3656 = y; part.field_3655 = z;
        part.field_3654 = EULER.x; part.field_3675 = EULER.y; part.field_3674 = EULER.z;
    }

    // ── Projectile queries ───────────────────────────────────────────────────────

    /** Closest hit distance along {@code dir} within {@code maxDist}, or -1. */
    public double raycast(class_243 origin, class_243 dir, double maxDist) {
        double best = -1.0;
        // The torso capsule runs from the shoulder midpoint to the hip midpoint, and the CHEST
        // particle is not used.
        double chestX = (x[SHOULDER_L] + x[SHOULDER_R]) * 0.5;
        double chestY = (y[SHOULDER_L] + y[SHOULDER_R]) * 0.5;
        double chestZ = (z[SHOULDER_L] + z[SHOULDER_R]) * 0.5;
        double hipX = (x[HIP_L] + x[HIP_R]) * 0.5;
        double hipY = (y[HIP_L] + y[HIP_R]) * 0.5;
        double hipZ = (z[HIP_L] + z[HIP_R]) * 0.5;

        best = closer(best, capsule(origin, dir, maxDist, chestX, chestY, chestZ, hipX, hipY, hipZ, HIT_TORSO));
        // Head is a sphere: a capsule with both ends at the head particle.
        best = closer(best, capsule(origin, dir, maxDist, x[HEAD], y[HEAD], z[HEAD], x[HEAD], y[HEAD], z[HEAD], HIT_HEAD));
        best = closer(best, capsule(origin, dir, maxDist, SHOULDER_R, HAND_R, HIT_ARM));
        best = closer(best, capsule(origin, dir, maxDist, SHOULDER_L, HAND_L, HIT_ARM));
        best = closer(best, capsule(origin, dir, maxDist, HIP_R, FOOT_R, HIT_LEG));
        best = closer(best, capsule(origin, dir, maxDist, HIP_L, FOOT_L, HIT_LEG));
        return best;
    }

    public class_243 center() { return new class_243(x[CORE], y[CORE], z[CORE]); }

    private static double closer(double best, double candidate) {
        // A negative value is a miss and never replaces a hit.
        if (candidate < 0) return best;
        return best < 0 ? candidate : Math.min(best, candidate);
    }

    private double capsule(class_243 o, class_243 d, double maxDist, int a, int b, double r) {
        return capsule(o, d, maxDist, x[a], y[a], z[a], x[b], y[b], z[b], r);
    }

    /** Closest approach between the ray segment and the capsule axis; s is along the ray, t along the axis. */
    private static double capsule(class_243 o, class_243 d, double maxDist,
                                  double ax, double ay, double az, double bx, double by, double bz, double r) {
        double ox = o.field_1352, oy = o.field_1351, oz = o.field_1350;
        // The ray is scaled by maxDist, so s runs 0..1 over the segment. The result is a distance
        // only when dir has unit length.
        double dx = d.field_1352 * maxDist, dy = d.field_1351 * maxDist, dz = d.field_1350 * maxDist;
        double ux = bx - ax, uy = by - ay, uz = bz - az;
        double wx = ox - ax, wy = oy - ay, wz = oz - az;

        double a = dx * dx + dy * dy + dz * dz;
        double e = ux * ux + uy * uy + uz * uz;
        double f = ux * wx + uy * wy + uz * wz;

        double s, t;
        // A zero direction or a zero maxDist never hits.
        if (a < 1.0e-12) return -1;   //  degenerate ray

        double c = dx * wx + dy * wy + dz * wz;
        // A zero-length axis makes a sphere, and s is the ray point nearest to a.
        if (e < 1.0e-12) {
            t = 0; s = class_3532.method_15350(-c / a, 0, 1);
        } else {
            double bb = dx * ux + dy * uy + dz * uz;
            double denom = a * e - bb * bb;
            // Parallel ray and axis give no unique solution, so the search starts from the ray
            // origin.
            s = denom > 1.0e-12 ? class_3532.method_15350((bb * f - c * e) / denom, 0, 1) : 0;
            t = (bb * s + f) / e;
            // When t leaves the axis, it is clamped to that end and s is recomputed against the
            // end point.
            if (t < 0) { t = 0; s = class_3532.method_15350(-c / a, 0, 1); }
            else if (t > 1) { t = 1; s = class_3532.method_15350((bb - c) / a, 0, 1); }
        }

        double qx = ox + dx * s - (ax + ux * t);
        double qy = oy + dy * s - (ay + uy * t);
        double qz = oz + dz * s - (az + uz * t);
        // The reported distance is at the closest approach to the axis. That point can lie up to r
        // past where the ray enters the capsule.
        if (qx * qx + qy * qy + qz * qz > r * r) return -1;
        return s * maxDist;
    }
}
