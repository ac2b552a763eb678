package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.ScopeOccluder;
import com.gmail.minecraftandmoar.ScopeViewRenderer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10366;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the per-frame scope view by rendering the world a second time, into
 * the scope view target, at the end of the main world draw, then renders the
 * scope occluder with the same view and projection.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class ScopeViewLevelRendererMixin {
    @Shadow
    private double field_4115;

    @Shadow
    public abstract void method_22710(class_9922 resourceAllocator, class_9779 timer, boolean blockOutlineEnabled,
                                      class_4184 camera, Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
                                      Matrix4f positionMatrix, GpuBufferSlice terrainFog, Vector4f fogColor,
                                      boolean renderSky);

    /**
     * Runs after the main world draw and renders the world again through the same method.
     * Everything the nested call changes is put back before returning.
     */
    @Inject(method = "method_22710", at = @At("TAIL"))
    private void tarkraft$renderScopeView(class_9922 resourceAllocator, class_9779 timer, boolean blockOutlineEnabled,
                                          class_4184 camera, Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
                                          Matrix4f positionMatrix, GpuBufferSlice terrainFog, Vector4f fogColor,
                                          boolean renderSky, CallbackInfo ci) {
        com.gmail.minecraftandmoar.render.ShadowCasters.endLevel();
        // The nested method_22710 call below reaches this TAIL again; this flag stops it from
        // starting another pass.
        if (ScopeViewRenderer.rendering) return; // the nested scope-view call itself
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        ScopeViewRenderer.Frame frame;
        // An exception from prepare is passed to fail, and this frame skips the scope view; a null
        // frame also skips it.
        try {
            frame = ScopeViewRenderer.prepare(camera, projectionMatrix);
        } catch (Throwable t) {
            ScopeViewRenderer.fail(t);
            return;
        }
        if (frame == null) return;

        // State the nested call changes, restored in the finally even if the
        // nested draw throws; the model-view stack top is restored on a throw.
        class_276 savedTarget = mc.method_1522();
        GpuBufferSlice savedProjSlice = RenderSystem.getProjectionMatrixBuffer();
        class_10366 savedProjType = RenderSystem.getProjectionType();
        Matrix4fStack savedModelView = RenderSystem.getModelViewStack();
        // Copied by value, because savedModelView is the live stack and would change along with
        // it.
        Matrix4f savedModelViewMatrix = new Matrix4f(savedModelView);
        MinecraftMainTargetAccessor access = (MinecraftMainTargetAccessor) (Object) mc;
        // Set before the try and cleared in the finally, so a throw cannot leave it set.
        ScopeViewRenderer.rendering = true;
        try {
            access.tarkraft$setMainRenderTarget(frame.target());
            RenderSystem.setProjectionMatrix(frame.projectionSlice(), class_10366.field_54953);
            // Set to NaN both before the nested draw and after it, so neither pass keeps the value
            // the other left in field_4115.
            field_4115 = Double.NaN;
            // Block outlines are off in the scope view. frame.projection() is passed as both the
            // projection and the position matrix.
            method_22710(resourceAllocator, timer, false, camera, frame.view(), frame.projection(),
                    frame.projection(), terrainFog, fogColor, renderSky);
            ScopeViewRenderer.onRendered();
            // An occluder failure is only logged; it does not go to fail, and onRendered has
            // already run.
            try {
                ScopeOccluder.render(camera, frame.view(), frame.projection());
            } catch (Throwable t) {
                System.err.println("[Tarkraft] Scope occluder failed: " + t);
            }
        } catch (Throwable t) {
            // Restore the model-view stack top (the throw may have cut the nested
            // call mid-frame) and report the failure.
            savedModelView.set(savedModelViewMatrix);
            ScopeViewRenderer.fail(t);
            return;
        } finally {
            access.tarkraft$setMainRenderTarget(savedTarget);
            // The projection is restored only if one was set when the frame began; otherwise the
            // scope projection stays in place.
            if (savedProjSlice != null) RenderSystem.setProjectionMatrix(savedProjSlice, savedProjType);
            field_4115 = Double.NaN;
            ScopeViewRenderer.rendering = false;
        }
    }
}
