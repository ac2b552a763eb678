package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.ClientLightShaderManager;
import com.gmail.minecraftandmoar.EFTModMain;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_11280;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.jspecify.annotations.NonNull;

/**
 * Bullet impact marks
 *
 * Flat marks are drawn as quads on world surfaces; projected marks (on models
 * and entities) are sent to the shader as a uniform array holding the nearest
 * ones each frame.
 */
@Environment(EnvType.CLIENT)
public final class BulletMarks {

    private BulletMarks() {}

    // Config

    /** Most world marks kept at once */
    public static int MAX_WORLD_MARKS = 256;

    /** Most entity marks kept at once */
    public static int MAX_ENTITY_MARKS = 64;

    /** Seconds a world mark lasts */
    public static float WORLD_LIFETIME = 300.f;

    /** Seconds an entity mark lasts */
    public static float ENTITY_LIFETIME = 90.f;

    /** Seconds a mark takes to cool from fresh metal to dull */
    public static float COOL_SECONDS = 2.5f;

    /** Seconds a blood mark takes to dry */
    public static float DRY_SECONDS = 25.f;

    /** Seconds before the end of its lifetime that a mark starts fading out */
    public static float FADE_SECONDS = 15.f;

    /** Seconds the scorch mark's glow lasts */
    public static float SCORCH_GLOW_SECONDS = 4.f;

    /** Impact crater half-extent, in blocks */
    public static float LEAD_HALF_SIZE = 0.085f;

    /** Blood patch half-extent, in blocks */
    public static float BLOOD_HALF_SIZE = 0.13f;

    /** Blocks from the camera within which anything gets marked at all */
    public static float RENDER_DISTANCE = 72.f;

    /** Blocks before the impact the model projection range starts */
    public static float MODEL_RANGE_BEFORE = 0.25f;

    /** Least blocks past the impact the model projection range reaches */
    public static float MODEL_RANGE_AFTER = 0.75f;

    /** Farthest (blocks) a model projection may reach past the impact */
    public static float MODEL_RANGE_MAX = 3.0f;

    /** Blocks before the impact the projection range starts, for hits on players and mobs */
    public static float BODY_RANGE_BEFORE = 0.10f;

    /** Blocks past the impact the projection range reaches, for hits on players and mobs */
    public static float BODY_RANGE_AFTER = 0.85f;

    /** Most projected marks sent to the shader per frame */
    public static final int MAX_PROJECTED = 32;

    // World space

    /**
     * A single impact mark. Entity marks store their position and direction
     * relative to the entity's base, in body-local axes.
     */
    @Environment(EnvType.CLIENT)
    private static final class Mark {
        double x, y, z;       // Impact position
        float dx, dy, dz;     // Unit shot direction, or surface normal for flat marks
        boolean projected;    // Projected onto the hit surface by the shader
        float rangeBefore, rangeAfter; // Projection reach along the shot
        long bornNanos;
        int seed;
        boolean blood;
        boolean scorch;       // Flat scorch mark
        float half;           // Scorch half-extent

        /** -1 = world mark */
        int entityId = -1;
    }

    /** World impacts, oldest first */
    private static final ArrayDeque<Mark> worldMarks = new ArrayDeque<>();

    /** Marks on mobs and players */
    private static final ArrayDeque<Mark> entityMarks = new ArrayDeque<>();

    /** Last world the marks were placed in */
    private static class_638 lastLevel;

    // Visible set

    /** Bytes of the mark uniform: a count vec4, then four vec4 arrays of MAX_PROJECTED entries */
    public static final int MARK_DATA_SIZE = 2064;

    /**
     * The uniform is sized for the whole layout: a 16-byte count vec4, plus 4 arrays × 32 slots ×
     * 16 bytes = 2048, for 2064 bytes in all.
     */
    public static final class_11280<MarkUniform> MARK_UNIFORMS =
            new class_11280<>("MarkData", MARK_DATA_SIZE, 4);
    private static GpuBufferSlice markSlice;

    /** Squared camera distance of each slot in use this frame */
    private static final float[] slotDistance = new float[MAX_PROJECTED];

    /** Mark records, sixteen floats per slot */
    private static final float[][] slotData = new float[MAX_PROJECTED][16];
    private static int slotCount = 0;

    /** Called each frame to release the uniform storage */
    public static void endFrameUniforms() {
        MARK_UNIFORMS.method_71100();
    }

    /** The current mark uniform slice, writing an empty one if none exists yet */
    public static GpuBufferSlice slice() {
        // Used before the first render: the shader gets a count-0 slice.
        if (markSlice == null)
            markSlice = MARK_UNIFORMS.method_71102(new MarkUniform(0, new float[0][]));
        return markSlice;
    }

    // Public api

    /**
     * Adds a flat mark on a world surface.
     *
     * @param point  Where the shot reached
     * @param normal The surface's normal
     */
    public static void addWorld(class_243 point, class_243 normal) {
        Mark mark = newMark(false);
        class_243 n = normal.method_1029();
        mark.x = point.field_1352;
        mark.y = point.field_1351;
        mark.z = point.field_1350;
        mark.dx = (float) n.field_1352;
        mark.dy = (float) n.field_1351;
        mark.dz = (float) n.field_1350;
        pushWorld(mark);
    }

    /**
     * Adds a flat scorch mark.
     *
     * @param point  Where the mark is centred
     * @param normal Away from the surface
     * @param half   Half-extent, blocks
     */
    public static void addScorch(class_243 point, class_243 normal, float half) {
        Mark mark = newMark(false);
        class_243 n = normal.method_1029();
        mark.x = point.field_1352;
        mark.y = point.field_1351;
        mark.z = point.field_1350;
        mark.dx = (float) n.field_1352;
        mark.dy = (float) n.field_1351;
        mark.dz = (float) n.field_1350;
        mark.scorch = true;
        mark.half = half;
        pushWorld(mark);
    }

    /**
     * Adds a mark projected along the shot onto the model that took the hit.
     */
    public static void addProjected(class_243 point, class_243 dir) {
        Mark mark = newMark(false);
        class_243 d = dir.method_1029();
        mark.projected = true;
        mark.rangeBefore = MODEL_RANGE_BEFORE;
        // Reach past the impact as far as the collision boxes along the shot extend
        mark.rangeAfter = (float) class_3532.method_15350(
                collisionDepth(point, d) + 0.1, MODEL_RANGE_AFTER, MODEL_RANGE_MAX);
        mark.x = point.field_1352;
        mark.y = point.field_1351;
        mark.z = point.field_1350;
        mark.dx = (float) d.field_1352;
        mark.dy = (float) d.field_1351;
        mark.dz = (float) d.field_1350;
        pushWorld(mark);
    }

    /** Walk steps before the search gives up */
    private static final int RETRACE_STEPS = 8;

    /**
     * How far the shot travels through the registered collision boxes from the
     * impact, walking from box exit to box exit.
     *
     * @param point Where the ray hit something
     * @param dir   Unit shot direction, toward impact
     * @return Blocks of collision the shot passes through
     */
    private static double collisionDepth(class_243 point, class_243 dir) {
        class_243 at = point;
        double depth = 0;
        // Stops after RETRACE_STEPS boxes or once MODEL_RANGE_MAX is reached, since the caller
        // clamps to that limit anyway.
        for (int i = 0; i < RETRACE_STEPS && depth < MODEL_RANGE_MAX; i++) {
            double segment = 0;
            // Far point to raycast back from, so the box exit can be found
            class_243 beyond = at.method_1019(dir.method_1021(MODEL_RANGE_MAX * 2));
            for (List<class_238> boxes : EFTModMain.COLLISIONS.values())
                for (class_238 box : boxes) {
                    // Slightly grown so points on a face still count as inside
                    class_238 grown = box.method_1014(0.01);
                    if (!grown.method_1006(at)) continue;
                    Optional<class_243> exit = grown.method_992(beyond, at);
                    if (exit.isPresent())
                        segment = Math.max(segment, exit.get().method_1022(at));
                }
            // Not inside any box: the shot has left the collision
            if (segment < 0.005) return depth;
            depth += segment;
            // Steps just past the exit so the next pass starts outside the box it has just
            // crossed. Without this it would find the same face again at zero distance.
            at = at.method_1019(dir.method_1021(segment + 0.005));
        }
        return depth;
    }

    /**
     * Adds a mark on an entity, projected along the shot.
     *
     * @param entity The entity struck
     * @param point  Where the shot reached
     * @param dir    Shot direction, toward impact
     * @param blood  Whether the mark is blood
     */
    public static void addEntity(class_1297 entity, class_243 point, class_243 dir, boolean blood) {
        Mark mark = newMark(blood);
        mark.entityId = entity.method_5628();
        mark.projected = true;
        mark.rangeBefore = BODY_RANGE_BEFORE;
        mark.rangeAfter = BODY_RANGE_AFTER;
        // Store everything relative to the entity's base, in body-local axes,
        // so render time only needs a yaw turn and a translate
        float yaw = bodyYaw(entity, 1);
        float cos = class_3532.method_15362(yaw);
        float sin = class_3532.method_15374(yaw);
        class_243 base = entity.method_73189();
        double ox = point.field_1352 - base.field_1352;
        double oz = point.field_1350 - base.field_1350;
        // Rotates the offset by minus the yaw into body-local axes. The render loop applies the
        // opposite turn, so the two must stay inverse.
        mark.x = ox * cos + oz * sin;
        mark.y = point.field_1351 - base.field_1351;
        mark.z = -ox * sin + oz * cos;
        class_243 d = dir.method_1029();
        mark.dx = (float) (d.field_1352 * cos + d.field_1350 * sin);
        mark.dy = (float) d.field_1351;
        mark.dz = (float) (-d.field_1352 * sin + d.field_1350 * cos);
        while (entityMarks.size() >= MAX_ENTITY_MARKS) entityMarks.pollFirst();
        entityMarks.addLast(mark);
    }

    private static void pushWorld(Mark mark) {
        while (worldMarks.size() >= MAX_WORLD_MARKS) worldMarks.pollFirst();
        worldMarks.addLast(mark);
    }

    private static Mark newMark(boolean blood) {
        Mark mark = new Mark();
        mark.bornNanos = System.nanoTime();
        // Seeds stay within 0–255 so they fit a vertex colour channel unchanged and map to the 256
        // roll steps.
        mark.seed = ThreadLocalRandom.current().nextInt(256);
        mark.blood = blood;
        return mark;
    }

    /**
     * Moves a hit onto an elliptical body profile around the entity, with a
     * rounder profile at head height.
     *
     * @return Mark position on the profile, and unit outward normal
     */
    public static class_243[] bodySurface(class_1297 entity, class_243 point) {
        float yaw = bodyYaw(entity, 1);
        float cos = class_3532.method_15362(yaw);
        float sin = class_3532.method_15374(yaw);
        class_243 base = entity.method_73189();
        double height = entity.method_17682();
        double dy = class_3532.method_15350(point.field_1351 - base.field_1351,
                0.05, Math.max(height - 0.03, 0.06));

        // Elliptical profile in body-local axes
        boolean head = dy > height * 0.8;
        double radiusX = head ? 0.27 : 0.28;
        double radiusZ = head ? 0.27 : 0.16;

        double ox = point.field_1352 - base.field_1352;
        double oz = point.field_1350 - base.field_1350;
        double lx = ox * cos + oz * sin;
        double lz = -ox * sin + oz * cos;

        // Scale onto the profile's edge
        double length = Math.sqrt((lx / radiusX) * (lx / radiusX)
                + (lz / radiusZ) * (lz / radiusZ));
        // A hit on the vertical axis has no direction to scale, so it is put at the front of the
        // profile.
        if (length < 1e-4) {
            lx = 0;
            lz = radiusZ;
        } else {
            lx /= length;
            lz /= length;
        }

        // Outward normal: gradient of the ellipse
        double nlx = lx / (radiusX * radiusX);
        double nlz = lz / (radiusZ * radiusZ);
        double nLength = Math.sqrt(nlx * nlx + nlz * nlz);
        nlx /= nLength;
        nlz /= nLength;

        class_243 surface = new class_243(
                base.field_1352 + lx * cos - lz * sin,
                base.field_1351 + dy,
                base.field_1350 + lx * sin + lz * cos);
        class_243 normal = new class_243(nlx * cos - nlz * sin, 0,
                nlx * sin + nlz * cos);
        return new class_243[] { surface, normal };
    }

    /** Body yaw in radians; living entities use their body rotation */
    private static float bodyYaw(class_1297 entity, float partialTicks) {
        float degrees;
        if (entity instanceof class_1309 lv)
            degrees = class_3532.method_17821(partialTicks, lv.field_6220, lv.field_6283);
        else
            degrees = entity.method_61415(partialTicks);
        // Converts degrees to radians.
        return degrees * ((float) Math.PI / 180);
    }

    // Render

    /** Forgets every mark */
    public static void clear() {
        worldMarks.clear();
        entityMarks.clear();
    }

    public static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        // Marks are dropped on any world change. Stored entity ids and positions belong to the old
        // world.
        if (world != lastLevel) {
            clear();
            lastLevel = world;
        }

        // The slot set is rebuilt from scratch every frame. Even with no marks a count-0 uniform
        // is written, so the shader never sees last frame's marks.
        slotCount = 0;
        if (world == null || (worldMarks.isEmpty() && entityMarks.isEmpty())) {
            writeUniform();
            return;
        }

        long now = System.nanoTime();
        class_243 camera = context.gameRenderer().method_19418().method_71156();
        float pt = mc.method_61966().method_60637(false);
        // Sun height maps to a 0.2–1 sky factor. A y of -0.08 or below gives 0.2, 0.07 gives 0.6,
        // and 0.22 or above gives 1.
        float day = 0.2f + 0.8f * class_3532.method_15363(
                (ClientLightShaderManager.getSunDirectionWorld(mc).y() + 0.08f) / 0.3f,
                0f, 1f);
        // Without the render type or consumers, flat marks are not drawn, but they still expire
        // here.
        boolean stacked = EFTModMain.MARK_RENDER_TYPE != null
                && context.consumers() != null;
        class_4588 buffer = null;
        class_2338.class_2339 samplePos = new class_2338.class_2339();

        Iterator<Mark> it = worldMarks.iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            float age = (now - mark.bornNanos) / 1_000_000_000f;
            // Floors to a block, then shifts by 4 to get the chunk. For example, x = -0.5 floors
            // to -1, giving chunk -1.
            if (age > WORLD_LIFETIME || !world.method_8393(
                    class_3532.method_15357(mark.x) >> 4,
                    class_3532.method_15357(mark.z) >> 4)) {
                // Expired, or its chunk is not loaded
                it.remove();
            } else if (mark.projected) {
                // Projected marks go to the uniform, while flat ones are drawn as quads.
                offerProjected(world, samplePos, camera, day, mark,
                        mark.x, mark.y, mark.z, mark.dx, mark.dy, mark.dz,
                        age, WORLD_LIFETIME);
            } else if (stacked) {
                // The buffer is only fetched once a flat mark actually needs drawing.
                if (buffer == null)
                    buffer = context.consumers().method_73477(EFTModMain.MARK_RENDER_TYPE);
                emitQuad(buffer, world, samplePos, camera, day, mark, age);
            }
        }

        Iterator<Mark> eit = entityMarks.iterator();
        while (eit.hasNext()) {
            Mark mark = eit.next();
            float age = (now - mark.bornNanos) / 1_000_000_000f;
            // The mark is dropped once its entity is gone, removed or dead.
            class_1297 target = world.method_8469(mark.entityId);
            if (age > ENTITY_LIFETIME || target == null
                    || target.method_31481() || !target.method_5805()) {
                eit.remove();
                continue;
            }
            // Invisible entities keep their marks but draw none
            if (target.method_5767()) continue;

            // Turn the stored body-local mark back into world space with the
            // entity's current facing and position
            float yaw = bodyYaw(target, pt);
            float cos = class_3532.method_15362(yaw);
            float sin = class_3532.method_15374(yaw);
            class_243 base = target.method_30950(pt);
            // This is the inverse of the turn in addEntity, so a mark follows the entity as it
            // turns and moves.
            double wx = base.field_1352 + mark.x * cos - mark.z * sin;
            double wy = base.field_1351 + mark.y;
            double wz = base.field_1350 + mark.x * sin + mark.z * cos;
            float wnx = mark.dx * cos - mark.dz * sin;
            float wnz = mark.dx * sin + mark.dz * cos;
            offerProjected(world, samplePos, camera, day, mark,
                    wx, wy, wz, wnx, mark.dy, wnz, age, ENTITY_LIFETIME);
        }

        writeUniform();
    }

    /** Pushes this frame's nearest marks to the uniform */
    private static void writeUniform() {
        float[][] out = new float[slotCount][];
        // The slot arrays are reused and overwritten next frame. The record gets its own copies.
        for (int i = 0; i < slotCount; i++) out[i] = slotData[i].clone();
        markSlice = MARK_UNIFORMS.method_71102(new MarkUniform(slotCount, out));
    }

    /** 1 when fresh, falling to 0 as the mark cools, dries or stops glowing */
    private static float warmth(Mark m, float age) {
        if (m.scorch) return 1f - class_3532.method_15363(
                age / SCORCH_GLOW_SECONDS, 0f, 1f);
        return 1f - class_3532.method_15363(
                age / (m.blood ? DRY_SECONDS : COOL_SECONDS), 0f, 1f);
    }

    private static float fade(float age, float lifetime) {
        return class_3532.method_15363(
                (lifetime - age) / Math.max(FADE_SECONDS, 0.01f), 0f, 1f);
    }

    /** Block light or sky light scaled by daylight, whichever is brighter */
    private static float lightAt(class_638 world, class_2338.class_2339 pos,
                                 double x, double y, double z, float day) {
        pos.method_10103(class_3532.method_15357(x),
                class_3532.method_15357(y), class_3532.method_15357(z));
        float lv = Math.max(world.method_8314(class_1944.field_9282, pos),
                world.method_8314(class_1944.field_9284, pos) * day);
        // Levels run 0–15. Full sky light at night gives 15 × 0.2 / 15 = 0.2. The result never
        // drops below 0.1, so marks stay faintly visible.
        return class_3532.method_15363(lv / 15f, 0.1f, 1f);
    }

    /** Claims a mark slot, replacing the farthest one when all are taken */
    private static void offerProjected(class_638 world,
                                       class_2338.class_2339 samplePos, class_243 camera, float day,
                                       Mark mark, double wx, double wy, double wz,
                                       float wnx, float wny, float wnz,
                                       float age, float lifetime) {
        float cx = (float) (wx - camera.field_1352);
        float cy = (float) (wy - camera.field_1351);
        float cz = (float) (wz - camera.field_1350);
        float dist = cx * cx + cy * cy + cz * cz;
        // Distances are compared squared, so the limit is squared too; 72 blocks becomes 5184.
        if (dist > RENDER_DISTANCE * RENDER_DISTANCE) return;

        int slot;
        if (slotCount < MAX_PROJECTED) {
            slot = slotCount++;
        } else {
            slot = 0;
            for (int i = 1; i < MAX_PROJECTED; i++)
                if (slotDistance[i] > slotDistance[slot]) slot = i;
            // With every slot taken, a mark only displaces the farthest one if it is strictly
            // nearer. Ties keep the existing mark.
            if (dist >= slotDistance[slot]) return;
        }
        slotDistance[slot] = dist;
        float[] o = slotData[slot];
        o[0] = cx;
        o[1] = cy;
        o[2] = cz;
        o[3] = mark.blood ? BLOOD_HALF_SIZE : LEAD_HALF_SIZE;
        o[4] = wnx;
        o[5] = wny;
        o[6] = wnz;
        o[7] = mark.blood ? 1f : 0f;
        o[8] = warmth(mark, age);
        o[9] = mark.seed;
        // Sampled a quarter block back along the shot, outside the surface
        o[10] = lightAt(world, samplePos, wx - wnx * 0.25,
                wy - wny * 0.25, wz - wnz * 0.25, day);
        o[11] = fade(age, lifetime);
        o[12] = mark.rangeBefore;
        o[13] = mark.rangeAfter;
        // These floats are padding that completes the fourth vec4.
        o[14] = 0f;
        o[15] = 0f;
    }

    /**
     * One quad for a flat (non-projected) world mark.
     */
    private static void emitQuad(class_4588 m, class_638 world,
                                 class_2338.class_2339 samplePos, class_243 camera, float day,
                                 Mark mark, float age) {
        // Unit surface normal
        float nx = mark.dx, ny = mark.dy, nz = mark.dz;
        // Raises the quad off the surface so it does not blend into it. The scorch sits lower so
        // bullet marks over it draw on top.
        float lift = mark.scorch ? 0.004f : 0.006f;
        float ox = (float) (mark.x - camera.field_1352) + nx * lift;
        float oy = (float) (mark.y - camera.field_1351) + ny * lift;
        float oz = (float) (mark.z - camera.field_1350) + nz * lift;
        if (ox * ox + oy * oy + oz * oz
                > RENDER_DISTANCE * RENDER_DISTANCE) return;

        // Tangent from a fixed up, falling back when the normal points up
        float ux, uy, uz;
        // Crossing with up fails for near-vertical normals, so those use the x axis instead.
        if (Math.abs(ny) < 0.95f) {
            ux = 0f;
            uy = 1f;
            uz = 0f;
        } else {
            ux = 1f;
            uy = 0f;
            uz = 0f;
        }
        float tx = uy * nz - uz * ny;
        float ty = uz * nx - ux * nz;
        float tz = ux * ny - uy * nx;
        float len = class_3532.method_15355(tx * tx + ty * ty + tz * tz);
        // This only happens for a zero normal, which would produce no usable quad.
        if (len < 1e-5f) return;
        tx /= len;
        ty /= len;
        tz /= len;
        // n × t of two orthogonal unit vectors is already unit length, so no second normalise is
        // needed.
        float bx = ny * tz - nz * ty;
        float by = nz * tx - nx * tz;
        float bz = nx * ty - ny * tx;

        // Random roll from the seed (seed / 256 of a full turn)
        int spin = mark.seed;
        // 0.024543693 is 2π / 256. A seed of 64 turns a quarter, and 128 turns a half.
        float a = spin * 0.024543693f;
        float ca = class_3532.method_15362(a);
        float sa = class_3532.method_15374(a);
        float r = mark.scorch ? mark.half : (mark.blood ? BLOOD_HALF_SIZE : LEAD_HALF_SIZE);
        float rx = (tx * ca + bx * sa) * r, ry = (ty * ca + by * sa) * r, rz = (tz * ca + bz * sa) * r;
        float sx = (bx * ca - tx * sa) * r, sy = (by * ca - ty * sa) * r, sz = (bz * ca - tz * sa) * r;

        float light = lightAt(world, samplePos, mark.x + nx * 0.2,
                mark.y + ny * 0.2, mark.z + nz * 0.2, day);
        // Vertex colour carries shader inputs: R = warmth, G = seed,
        // B = light, A = fade
        int hot = (int) (warmth(mark, age) * 255f);
        // The seed goes in as is; its 0–255 range matches a colour channel.
        int pack = mark.seed;
        int glow = (int) (light * 255f);
        int alpha = (int) (fade(age, WORLD_LIFETIME) * 255f);

        // u selects the kind: 0 lead, 2 blood, 4 scorch
        float u = mark.scorch ? 4f : (mark.blood ? 2f : 0f);
        // Corners lie at ±r ±s, so the quad is a square 2 × half-extent on a side.
        m.method_22912(ox - rx - sx, oy - ry - sy, oz - rz - sz).method_22913(u, 0)
                .method_1336(hot, pack, glow, alpha);
        m.method_22912(ox + rx - sx, oy + ry - sy, oz + rz - sz).method_22913(u + 1, 0)
                .method_1336(hot, pack, glow, alpha);
        m.method_22912(ox + rx + sx, oy + ry + sy, oz + rz + sz).method_22913(u + 1, 1)
                .method_1336(hot, pack, glow, alpha);
        m.method_22912(ox - rx + sx, oy - ry + sy, oz - rz + sz).method_22913(u, 1)
                .method_1336(hot, pack, glow, alpha);
    }

    /**
     * Per-frame mark set, std140 `MarkData`: a count vec4, then four arrays of
     * MAX_PROJECTED vec4s (position and half size, direction and type,
     * warmth/seed/light/fade, projection range).
     */
    @Environment(EnvType.CLIENT)
    public record MarkUniform(int count, float[][] marks) implements class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);
            b.putVec4(count, 0, 0, 0);
            // Arrays are written field by field, not mark by mark. Array f takes floats f*4 to
            // f*4+3 of every slot, so slot data for one mark is spread across the four arrays.
            for (int f = 0; f < 4; f++)
                for (int i = 0; i < MAX_PROJECTED; i++)
                    if (i < count) {
                        float[] m = marks[i];
                        int o = f * 4;
                        b.putVec4(m[o], m[o + 1], m[o + 2], m[o + 3]);
                    } else b.putVec4(0, 0, 0, 0);
        }
    }
}
