package com.gmail.minecraftandmoar;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11280;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;

/**
 * The per-frame uniform storages of the mod's shaders and the slices written into them this
 * frame, and the scope texture: a square crop of the main view copied into a render target that
 * render types bind under scopeTextureId.
 */
@Environment(EnvType.CLIENT)
public class ScopeRenderer {
    // Sizes are the std140 layouts the *Uniform records write, 16 bytes a vec4.
    public static final class_11280<EFTModMain.ScopeUniform> SCOPE_UNIFORMS = new class_11280<>("ScopeData", 32, 4);
    public static final class_11280<EFTModMain.SmokeUniform> SMOKE_UNIFORMS = new class_11280<>("SmokeData", 32, 4);
    public static final class_11280<EFTModMain.VigUniform> VIG_UNIFORMS = new class_11280<>("VigData", 32, 4);
    public static final class_11280<EFTModMain.FSUniform> FS_UNIFORMS = new class_11280<>("FSData", 48, 4);
    public static final class_11280<EFTModMain.GASUniform> GAS_UNIFORMS = new class_11280<>("GASData", 320, 4);
    public static final class_11280<EFTModMain.SunUniform> SUN_UNIFORMS = new class_11280<>("SunData", 32, 4);
    public static final class_11280<EFTModMain.PointLightUniform> POINT_LIGHT_UNIFORMS = new class_11280<>("PointLightData", 256, 4);
    public static final class_11280<EFTModMain.TracerUniform> TRACER_UNIFORMS = new class_11280<>("TracerData", 256 * 3 * 16, 4);
    public static final class_11280<EFTModMain.SunShadowUniform> SUN_TERRAIN_SHADOW_UNIFORMS = new class_11280<>("SunShadowData", 144, 8);
    public static final class_11280<EFTModMain.FlashShadowUniform> FLASH_SHADOW_UNIFORMS = new class_11280<>("FlashShadowData", 896, 4);
    public static final class_11280<EFTModMain.LaserDepthUniform> LASER_DEPTH_UNIFORMS = new class_11280<>("LaserDepthData", 3584, 4);
    public static final class_11280<EFTModMain.LaserCameraUniform> LASER_CAMERA_UNIFORMS = new class_11280<>("LaserCameraData", 80, 4);
    public static final class_11280<EFTModMain.LodControlUniform> LOD_CONTROL_UNIFORMS = new class_11280<>("LodControlData", 16, 4);

    public static GpuBufferSlice currentScopeSlice, smokeSlice, currentVigSlice, currentFSSlice, gasSlice, sunSlice,
            pointLightSlice, tracerSlice, sunTerrainShadowSlice, currentLaserCasterSlice, currentFlashCasterSlice,
            flashShadowSlice, laserDepthSlice, laserCameraSlice;

    /** Set when the data behind a cached slice changed, so it is written again. */
    public static boolean sunTerrainShadowDataDirty = true, flashShadowDataDirty = true, laserDepthDataDirty = true;
    public static boolean laserDepthActive, flashlightShadowActive;

    /** The reticle drawn on the lens; the scope items set their own. */
    public static class_2960 reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE1;
    public static final class_2960 scopeTextureId = class_2960.method_60655(EFTModMain.MOD_ID, "scope_capture");

    private static class_6367 target;

    /** Ends the frame on every storage, so the next frame writes from the start. */
    public static void endFrameUniforms() {
        for (class_11280<?> storage : new class_11280<?>[]{SCOPE_UNIFORMS, SMOKE_UNIFORMS, VIG_UNIFORMS, FS_UNIFORMS,
                GAS_UNIFORMS, SUN_UNIFORMS, POINT_LIGHT_UNIFORMS, TRACER_UNIFORMS, SUN_TERRAIN_SHADOW_UNIFORMS,
                FLASH_SHADOW_UNIFORMS, LASER_DEPTH_UNIFORMS, LASER_CAMERA_UNIFORMS, LOD_CONTROL_UNIFORMS}) {
            storage.method_71100();
        }
    }

    /** Copies the centre of the main view, narrowed by the zoom, into the scope texture. */
    public static void captureZoomedView(float zoom) {
        class_276 main = class_310.method_1551().method_1522();
        int side = (int) (Math.min(main.field_1482, main.field_1481) / Math.max(1.0f, zoom));
        copyCentre(main, Math.max(1, side));
    }

    /** Copies the square centre of the main view into the scope texture. */
    public static void captureCroppedScreenshot() {
        class_276 main = class_310.method_1551().method_1522();
        copyCentre(main, Math.min(main.field_1482, main.field_1481));
    }

    private static void copyCentre(class_276 main, int side) {
        if (main.method_30277() == null) return;
        ensureTarget(side);
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(main.method_30277(), target.method_30277(), 0,
                0, 0, (main.field_1482 - side) / 2, (main.field_1481 - side) / 2, side, side);
    }

    /** Sizes the target to the crop, so the scope texture holds the whole crop at any zoom. */
    private static void ensureTarget(int size) {
        if (target != null && target.field_1482 == size) return;
        if (target == null) target = new class_6367("tarkraft scope capture", size, size, false);
        else target.method_1234(size, size);
        ScopeViewRenderer.TargetTexture texture = new ScopeViewRenderer.TargetTexture();
        texture.bind(target);
        class_310.method_1551().method_1531().method_4616(scopeTextureId, texture);
    }
}
