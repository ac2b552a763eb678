package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.BulletMarks;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11280;
import net.minecraft.class_12206;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_638;

import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4d;
import org.joml.Vector4f;
import org.jspecify.annotations.NonNull;
import org.lwjgl.system.MemoryUtil;

/**
 * State for the weather visuals: wetness, rain direction, and cloud drift. Updated
 * once per frame; the cloud pass reads the WeatherData uniform built here.
 *
 * Design notes:
 *
 *   - Wetness uses asymmetric rates: WET_SECONDS to fully wet during rain, DRY_SECONDS
 *     to fully dry once rain stops.
 *
 *   - Roof heightmap is a small rolling grid of MOTION_BLOCKING samples around the
 *     camera.
 */
@Environment(EnvType.CLIENT)
public final class WeatherFX {
    private WeatherFX() {
    }

    // Tunable weather parameters; rates are per real second.

    // Cloud coverage: BASE_CLOUD_COVERAGE in clear weather, swinging by
    // CLOUD_COVERAGE_SWING, and rising toward 1 with rain.
    public static float BASE_CLOUD_COVERAGE = 0.42f;
    public static float CLOUD_COVERAGE_SWING = 0.12f;
    // Fixed cloud-plane altitude; 0 or less uses the camera's environment value instead.
    public static float CLOUD_HEIGHT = 300.0f;
    public static float CLOUD_WIND_X = 1.6f;
    public static float CLOUD_WIND_Z = 0.7f;
    // Rain slant, scaled up by thunder. Small keeps rain close to straight-down.
    public static float RAIN_SLANT_X = 0.10f;
    public static float RAIN_SLANT_Z = 0.04f;
    public static float WET_SECONDS = 4.0f;
    public static float DRY_SECONDS = 3.0f;

    // Roof heightmap: 24x24 grid at 4-block spacing.
    public static final int ROOF_CELLS = 24;
    public static final int ROOF_CELL_SIZE = 4;

    // Seconds to wait after a stop-raining signal, then seconds to fade rain out locally.
    public static float ORPHAN_STOP_RAIN_GRACE = 1.5f;
    public static float ORPHAN_STOP_RAIN_FADE = 2.0f;

    /**
     * This is the number of frames between roof grid refreshes while the camera stays in one cell.
     */
    public static int ROOF_REFRESH_FRAMES = 40;

    // WeatherData std140 layout:
    //   invViewProj (mat4)         offset   0   64 bytes
    //   cameraPosTime (vec4)       offset  64   16 bytes
    //   sunDirDay (vec4)           offset  80   16 bytes
    //   weatherState (vec4)        offset  96   16 bytes  rain, thunderBlend, skyExposure, wetness
    //   cloudParams (vec4)         offset 112   16 bytes  coverage, height, _, _
    //   cloudDrift (vec4)          offset 128   16 bytes  driftX, driftZ, morphT, _
    //   rainDirection (vec4)       offset 144   16 bytes  slantX, slantZ, _, _
    //   roofGrid (vec4)            offset 160   16 bytes  originX, originZ, cellSize, cellCount
    //   heights (float[576])       offset 176  2304 bytes
    public static final int WEATHER_DATA_SIZE = new Std140SizeCalculator()
            .putMat4f().putVec4().putVec4().putVec4().putVec4().putVec4().putVec4()
            .get() + 16 + ROOF_CELLS * ROOF_CELLS * 4;
    /**
     * WEATHER_DATA_SIZE comes to 64 + 6*16 = 160 from the calculator, plus 16 for roofGrid and
     * 576*4 = 2304 for the heights. That is 2480 bytes, matching the layout above.
     */
    public static final class_11280<WeatherUniform> WEATHER_UNIFORMS =
            new class_11280<>("WeatherData", WEATHER_DATA_SIZE, 4);

    // The uniform slice the cloud pass binds. update() publishes the world camera's
    // slice here; the scope camera gets its own.
    private static GpuBufferSlice mainSlice;
    private static GpuBufferSlice scopeSlice;

    private static long lastNanos = 0L;
    private static long stopRainingAtNanos = 0L;
    private static float timeSeconds = 0.0f;
    private static double cloudOffsetX = 0.0;
    private static double cloudOffsetZ = 0.0;
    private static float cloudMorph = 0.0f;

    public static float wetness = 0.0f;
    public static float skyExposure = 0.0f;

    private static final float[] roofHeights = new float[ROOF_CELLS * ROOF_CELLS];
    /**
     * No reachable origin equals MIN_VALUE, so the first updateRoofGrid after a reset always
     * resamples.
     */
    private static int roofOriginX = Integer.MIN_VALUE;
    private static int roofOriginZ = Integer.MIN_VALUE;
    private static int roofAge = 0;

    /**
     * Created on first draw and kept from then on.
     */
    private static GpuBuffer cloudTriangle;

    // Cloud ray bases for the world camera and the scope camera, rebuilt from each
    // frame's matrices.
    private static final Matrix4f mainCloudRays = new Matrix4f();
    private static final Matrix4f scopeCloudRays = new Matrix4f();

    // Height stored for cells whose chunk isn't loaded.
    private static final float ROOF_UNKNOWN = 10000f;

    // Detects world changes.
    private static class_638 lastLevel;

    /** Advance the weather state and publish the current camera's WeatherData. */
    public static void update(class_4184 camera, Matrix4f modelView, Matrix4f projection,
                              float partialTick) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Without a level or camera nothing is published, and slice() falls back to the last main
        // slice or the neutral one.
        if (level == null || camera == null) {
            return;
        }

        // The main pass starts the frame's uniform storage and advances the weather;
        // the scope pass reuses that state.
        boolean scopePass = ScopeViewRenderer.rendering;
        if (!scopePass) {
            WEATHER_UNIFORMS.method_71100();
            BulletMarks.endFrameUniforms();
            if (level != lastLevel) {
                onLevelChanged();
                lastLevel = level;
            }
            advance(mc, level, camera, partialTick);
        }

        class_243 cam = camera.method_71156();
        float rain = level.method_8430(partialTick);
        float thunder = level.method_8478(partialTick);
        // Rain only counts where the biome actually rains at the camera
        float rainHere = rainsAt(level, camera.method_19328()) ? rain : 0f;

        Vector3f sun = ClientLightShaderManager.getSunDirectionWorld(mc);
        // The day factor rises from 0 at sun height -0.08 to 1 at 0.22.
        float daylight = smoothstep(-0.08f, 0.22f, sun.y());
        // Below the horizon the light direction flips to the opposite hemisphere
        Vector3f light = new Vector3f(sun);
        // Below -0.02 the negated vector is used, so the light still points into the upper
        // hemisphere at night.
        if (sun.y() < -0.02f) {
            light.negate();
        }

        // In clear weather coverage swings between 0.30 and 0.54, and at full rain it is 1.
        // cloudMorph rises 0.004 per second, so one swing takes about 2π / (2.1 * 0.004) ≈ 748 s,
        // and less in rain.
        float coverage = class_3532.method_15363(
                class_3532.method_16439(rain, BASE_CLOUD_COVERAGE, 1.0f)
                        + CLOUD_COVERAGE_SWING * (1.0f - rain) * class_3532.method_15374(cloudMorph * 2.1f),
                0.0f, 1.0f);

        // A positive CLOUD_HEIGHT overrides the camera's environment value.
        float cloudHeight = CLOUD_HEIGHT > 0.0f
                ? CLOUD_HEIGHT
                : ((Float) camera.method_75756().method_75689(class_12206.field_63748, partialTick)).floatValue();

        // The inverse is computed in double precision and then narrowed for the uniform.
        Matrix4d invViewProjD = new Matrix4d(projection).mul(new Matrix4d(modelView)).invert();
        Matrix4f invViewProj = new Matrix4f().set(invViewProjD);
        cloudRayBasis(invViewProjD, scopePass ? scopeCloudRays : mainCloudRays);

        // Thunder steepens the rain slant.
        float gust = 1.0f + thunder;
        // The heights are cloned so a later grid refresh can't change values already handed to
        // this uniform.
        WeatherUniform uniform = new WeatherUniform(
                invViewProj,
                new Vector4f((float) cam.field_1352, (float) cam.field_1351, (float) cam.field_1350, timeSeconds),
                new Vector4f(light.x(), light.y(), light.z(), daylight),
                // The scope view gets no wetness.
                new Vector4f(rainHere, thunder, skyExposure, scopePass ? 0.0f : wetness),
                new Vector4f(coverage, cloudHeight, 0.0f, 0.0f),
                new Vector4f((float) cloudOffsetX, (float) cloudOffsetZ, cloudMorph, 0.0f),
                new Vector4f(RAIN_SLANT_X * gust, RAIN_SLANT_Z * gust, 1.0f, 0.0f),
                new Vector4f(roofOriginX, roofOriginZ, ROOF_CELL_SIZE, ROOF_CELLS),
                roofHeights.clone()
        );
        GpuBufferSlice slice = WEATHER_UNIFORMS.method_71102(uniform);
        if (scopePass) {
            scopeSlice = slice;
        } else {
            mainSlice = slice;
            // Clearing this means that, until the scope pass publishes, slice() returns the main
            // slice rather than last frame's scope slice. So each frame the main pass must update
            // before the scope pass.
            scopeSlice = null;
        }
    }

    /**
     * Runs only from the main pass, once per frame. skyExposure eases with a time constant of 1/3
     * s, so after 1 s it has closed 1 - e^-3 ≈ 95% of the gap.
     */
    private static void advance(class_310 mc, class_638 level, class_4184 camera, float partialTick) {
        long now = System.nanoTime();
        // A lastNanos of 0 marks that there was no previous frame, so the first frame after a
        // reset advances nothing.
        float dt = lastNanos == 0L ? 0f : (now - lastNanos) / 1_000_000_000f;
        lastNanos = now;
        // No frame counts for more than 0.1 s, so even a long stall raises wetness by at most
        // 0.025 at full rain.
        dt = class_3532.method_15363(dt, 0f, 0.1f); // clamp huge frame hitches
        if (mc.method_1493()) {
            dt = 0f; // a paused game integrates no weather
        }

        fadeOrphanedRain(level, now, dt);

        float rain = level.method_8430(partialTick);

        // Wrapping every 3600 s keeps the value small enough for fine float steps; the shader time
        // jumps back to 0 once an hour.
        timeSeconds = (timeSeconds + dt) % 3600.0f;
        // windBoost runs from 1 to 2.5; at full rain the X drift is 1.6 * 2.5 = 4 blocks per
        // second.
        float windBoost = 1.0f + rain * 1.5f; // storms push the clouds harder
        cloudOffsetX += CLOUD_WIND_X * windBoost * dt;
        cloudOffsetZ += CLOUD_WIND_Z * windBoost * dt;
        cloudMorph += dt * 0.004f * windBoost;

        class_2338 pos = camera.method_19328();
        updateRoofGrid(level, pos);

        // Wetness: only when the camera is actually standing under rain.
        boolean openSky = level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)
                && pos.method_10264() >= level.method_8624(
                class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260());
        boolean gettingWet = openSky && rain > 0.05f && rainsAt(level, pos);
        if (gettingWet) {
            // The rate scales with rain strength. Full rain takes wetness from 0 to 1 in
            // WET_SECONDS (4 s) and half rain in 8 s, while drying always takes DRY_SECONDS (3 s).
            // The max() keeps a zero setting from dividing by zero.
            wetness += dt / Math.max(WET_SECONDS, 0.01f) * rain;
        } else {
            wetness -= dt / Math.max(DRY_SECONDS, 0.01f);
        }
        wetness = class_3532.method_15363(wetness, 0f, 1f);

        // Ease sky exposure toward whether the camera is under open sky
        skyExposure += ((openSky ? 1f : 0f) - skyExposure) * (1f - (float) Math.exp(-dt * 3.0f));
    }

    private static int roofWarmupFrames = 0;

    // Called when the server signals that rain stopped
    public static void onServerStopRaining() {
        stopRainingAtNanos = System.nanoTime();
    }

    public static void onServerRainLevel() {
        // Any rain-level update cancels a pending local fade.
        stopRainingAtNanos = 0L;
    }

    // After a stop-raining signal with no further rain-level updates, ease rainLevel and
    // thunderLevel to zero locally once the grace period has passed.
    private static void fadeOrphanedRain(class_638 level, long now, float dt) {
        if (stopRainingAtNanos == 0L) {
            return;
        }
        // The level reports rain again - nothing is orphaned.
        if (level.method_28104().method_156()) {
            stopRainingAtNanos = 0L;
            return;
        }
        if ((now - stopRainingAtNanos) / 1_000_000_000f < ORPHAN_STOP_RAIN_GRACE) {
            return;
        }
        // With a 2 s fade, full rain reaches zero 2 s after the grace period ends. Reading at
        // partial tick 1 takes the current level values.
        float step = dt / Math.max(ORPHAN_STOP_RAIN_FADE, 0.01f);
        float rain = Math.max(0f, level.method_8430(1f) - step);
        float thunder = Math.max(0f, level.method_8478(1f) - step);
        level.method_8519(rain);
        level.method_8496(thunder);
        // The pending signal clears only once both levels reach zero; until then each frame steps
        // them down further.
        if (rain <= 0f && thunder <= 0f) {
            stopRainingAtNanos = 0L;
        }
    }

    /** Reset world-bound state (wetness/heightmap) when leaving a world - camera-independent. */
    public static void resetForNewWorld() {
        onLevelChanged();
    }

    private static void onLevelChanged() {
        roofOriginX = Integer.MIN_VALUE;
        roofOriginZ = Integer.MIN_VALUE;
        roofAge = 0;
        // For the next 300 frames the grid refreshes at least every 5 frames, so cells left
        // unknown by unloaded chunks fill in quickly.
        roofWarmupFrames = 300; // refresh often while chunks load in
        Arrays.fill(roofHeights, ROOF_UNKNOWN);
        wetness = 0f;
        skyExposure = 0f;
        lastNanos = 0L; // no dt spike from clock values left over in another world/session
    }

    private static void updateRoofGrid(class_638 level, class_2338 pos) {
        // half = 12 * 4 = 48, so the grid spans 96 blocks with the camera's cell at index 12.
        // floorDiv snaps negative coordinates downward: x = -5 snaps to -8, giving origin -56.
        int half = (ROOF_CELLS / 2) * ROOF_CELL_SIZE;
        int originX = (Math.floorDiv(pos.method_10263(), ROOF_CELL_SIZE) * ROOF_CELL_SIZE) - half;
        int originZ = (Math.floorDiv(pos.method_10260(), ROOF_CELL_SIZE) * ROOF_CELL_SIZE) - half;

        boolean moved = originX != roofOriginX || originZ != roofOriginZ;
        int refreshFrames = ROOF_REFRESH_FRAMES;
        if (roofWarmupFrames > 0) {
            roofWarmupFrames--;
            refreshFrames = Math.min(refreshFrames, 5);
        }
        // While the origin stays the same, roofAge counts frames and the grid is resampled on the
        // refreshFrames-th one. Any move resamples at once and restarts the count.
        if (!moved && ++roofAge < refreshFrames) {
            return;
        }
        roofAge = 0;
        roofOriginX = originX;
        roofOriginZ = originZ;

        for (int cz = 0; cz < ROOF_CELLS; cz++) {
            for (int cx = 0; cx < ROOF_CELLS; cx++) {
                int cellX = originX + cx * ROOF_CELL_SIZE;
                int cellZ = originZ + cz * ROOF_CELL_SIZE;
                // Only the chunk at the cell corner is checked. ROOF_CELL_SIZE divides 16 and
                // cells are aligned to it, so every sample in the cell lies in that same chunk.
                if (!level.method_8393(cellX >> 4, cellZ >> 4)) {
                    // Chunk not loaded - mark the cell unknown
                    roofHeights[cz * ROOF_CELLS + cx] = ROOF_UNKNOWN;
                    continue;
                }
                // Highest of a 2x2 sample pattern within the cell.
                int highest = Integer.MIN_VALUE;
                // ROOF_CELL_SIZE must be at least 2, or the step is 0 and this loop never ends. At
                // 4 it samples offsets 0 and 2 on each axis, which gives four points per cell.
                for (int dz = 0; dz < ROOF_CELL_SIZE; dz += ROOF_CELL_SIZE / 2) {
                    for (int dx = 0; dx < ROOF_CELL_SIZE; dx += ROOF_CELL_SIZE / 2) {
                        highest = Math.max(highest, level.method_8624(
                                class_2902.class_2903.field_13197,
                                originX + cx * ROOF_CELL_SIZE + dx,
                                originZ + cz * ROOF_CELL_SIZE + dz));
                    }
                }
                roofHeights[cz * ROOF_CELLS + cx] = highest;
            }
        }
    }

    private static boolean rainsAt(class_638 level, class_2338 pos) {
        return level.method_23753(pos).comp_349()
                .method_48162(pos, level.method_8615()) == class_1959.class_1963.field_9382;
    }

    /**
     * Builds a basis of view-ray directions: the ray at NDC (0,0) and its change toward
     * NDC +x and +y, each ray taken as far point minus near point.
     */
    private static void cloudRayBasis(Matrix4d invViewProj, Matrix4f out) {
        Vector4d c = ndcRay(invViewProj, 0.0, 0.0);
        Vector4d x = ndcRay(invViewProj, 1.0, 0.0).sub(c);
        Vector4d y = ndcRay(invViewProj, 0.0, 1.0).sub(c);
        // One scale for the whole basis keeps the directions in proportion.
        double scale = 1.0 / Math.max(c.length(), 1e-12);
        // JOML reads these 16 values column by column: column 0 is the +x change, column 1 the +y
        // change and column 2 the centre ray, all scaled so the centre ray has length 1.
        out.set(
                (float) (x.x * scale), (float) (x.y * scale), (float) (x.z * scale), 0f,
                (float) (y.x * scale), (float) (y.y * scale), (float) (y.z * scale), 0f,
                (float) (c.x * scale), (float) (c.y * scale), (float) (c.z * scale), 0f,
                0f, 0f, 0f, 1f
        );
    }

    private static Vector4d ndcRay(Matrix4d invViewProj, double x, double y) {
        // NDC depth runs from -1 at the near plane to 1 at the far plane. Each point is divided by
        // its own w before subtracting, and w = 0 marks the result as a direction.
        Vector4d near = invViewProj.transform(new Vector4d(x, y, -1.0, 1.0));
        Vector4d far = invViewProj.transform(new Vector4d(x, y, 1.0, 1.0));
        return new Vector4d(
                far.x / far.w - near.x / near.w,
                far.y / far.w - near.y / near.w,
                far.z / far.w - near.z / near.w,
                0.0
        );
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        float t = class_3532.method_15363((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** The uniform slice matching the current camera. */
    public static GpuBufferSlice slice() {
        if (ScopeViewRenderer.rendering && scopeSlice != null) {
            return scopeSlice;
        }
        // The neutral slice stays as mainSlice until update publishes a real one.
        if (mainSlice == null) { // nothing published yet: fall back to neutral weather
            mainSlice = WEATHER_UNIFORMS.method_71102(WeatherUniform.neutral());
        }
        return mainSlice;
    }

    /**
     * The cloud pass: draws one fullscreen triangle through CLOUD_PIPELINE.
     */
    public static void renderClouds() {
        if (EFTModMain.CLOUD_PIPELINE == null) {
            return; // pipeline unavailable
        }
        class_310 mc = class_310.method_1551();
        // Prefer the level renderer's target, falling back to the main framebuffer.
        class_276 target = mc.field_1769.method_29364();
        if (target == null) {
            target = mc.method_1522();
        }

        // Rays for the current camera (see cloudRayBasis above)
        Matrix4f rays = ScopeViewRenderer.rendering ? scopeCloudRays : mainCloudRays;
        // The ray basis is passed as the last matrix of DynamicTransforms.
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().method_71106(
                RenderSystem.getModelViewMatrix(),
                new Vector4f(1f, 1f, 1f, 1f),
                new Vector3f(),
                new Matrix4f(rays));

        // Empty clear values leave the target's colour and depth in place, so the clouds draw over
        // the scene.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Tarkraft Clouds",
                target.method_71639(), OptionalInt.empty(),
                target.method_71640(), OptionalDouble.empty())) {
            pass.setPipeline(EFTModMain.CLOUD_PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            pass.setUniform("WeatherData", slice());
            pass.setVertexBuffer(0, cloudTriangle());
            pass.draw(0, 3);
        }
    }

    /** One clip-space triangle covering the screen, drawn without indices. */
    private static GpuBuffer cloudTriangle() {
        if (cloudTriangle != null) {
            return cloudTriangle;
        }
        // Corners at (-1,-1), (3,-1) and (-1,3) enclose the whole -1..1 clip square, and the parts
        // outside it are clipped.
        float[] vertices = {
                -1f, -1f, 0f,
                3f, -1f, 0f,
                -1f, 3f, 0f,
        };
        ByteBuffer data = MemoryUtil.memAlloc(vertices.length * 4).order(ByteOrder.nativeOrder());
        try {
            for (float v : vertices) {
                data.putFloat(v);
            }
            // flip limits the buffer to the 36 bytes just written.
            data.flip();
            cloudTriangle = RenderSystem.getDevice().createBuffer(
                    () -> "Tarkraft Cloud Triangle", GpuBuffer.USAGE_VERTEX, data);
        } finally {
            MemoryUtil.memFree(data);
        }
        return cloudTriangle;
    }

    @Environment(EnvType.CLIENT)
    public record WeatherUniform(
            Matrix4f invViewProj,
            Vector4f camera,
            Vector4f sun,
            Vector4f rain,
            Vector4f cloud,
            Vector4f wind,
            Vector4f misc,
            Vector4f roofGrid,
            float[] roofHeights
    ) implements class_11280.class_11281 {
        /**
         * Neutral means no rain, zero coverage, the sun straight up at full day and a roof grid of
         * 0 cells. Cloud height falls back to 192 when CLOUD_HEIGHT is 0 or less, since there is
         * no camera to ask.
         */
        public static WeatherUniform neutral() {
            return new WeatherUniform(
                    new Matrix4f(),
                    new Vector4f(0f, 0f, 0f, 0f),
                    new Vector4f(0f, 1f, 0f, 1f),
                    new Vector4f(0f, 0f, 0f, 0f),
                    new Vector4f(0f, CLOUD_HEIGHT > 0.0f ? CLOUD_HEIGHT : 192f, 0f, 0f),
                    new Vector4f(0f, 0f, 0f, 0f),
                    new Vector4f(0f, 0f, 0f, 0f),
                    new Vector4f(0f, 0f, 1f, 0f),
                    new float[ROOF_CELLS * ROOF_CELLS]
            );
        }

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder = Std140Builder.intoBuffer(buf)
                    .putMat4f(invViewProj)
                    .putVec4(camera)
                    .putVec4(sun)
                    .putVec4(rain)
                    .putVec4(cloud)
                    .putVec4(wind)
                    .putVec4(misc)
                    .putVec4(roofGrid);
            // Heights are packed four to a vec4, at 4 bytes each, where a std140 float array would
            // take 16 bytes per element. The length must stay a multiple of 4 (576 is), or the
            // loop reads past the end.
            for (int i = 0; i < roofHeights.length; i += 4) {
                builder.putVec4(roofHeights[i], roofHeights[i + 1], roofHeights[i + 2], roofHeights[i + 3]);
            }
        }
    }
}
