/*
 * Runs after the render method of class_761 returns and asks ScopeRenderer to capture the zoomed
 * view, but only while EFTModMain reports zooming. The RETURN injection point means the capture
 * sees the fully rendered world instead of a partly drawn frame. Both the zoom flag and the
 * capture level are static state read from EFTModMain.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldScopeRendererMixin {

    @Inject(method = "render", at = @At("RETURN"))
    private void captureAfterRender(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline,
                                    class_4184 camera, class_757 gameRenderer,
                                    class_765 lightmapTextureManager,
                                    Matrix4f positionMatrix, Matrix4f projectionMatrix, CallbackInfo ci) {
        // Only capture after the full world render completes
        if (EFTModMain.isZooming()) {
            // currentCaptureLevel is read at call time, so the value EFTModMain holds when this
            // frame's render finishes decides what gets captured.
            ScopeRenderer.captureZoomedView(EFTModMain.currentCaptureLevel);
        }
    }


}
