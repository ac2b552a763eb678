/*
 * On each call of class_761.method_22710, before its body runs, this passes the camera, both
 * matrices and the partial tick to WeatherFX.update. It then begins a ShadowCasters level pass
 * unless ScopeViewRenderer.rendering is set.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.WeatherFX;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Updates the weather effects at the top of LevelRenderer.method_22710,
 * passing the camera, matrices and partial tick.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WeatherLevelRendererMixin {

    @Inject(method = "method_22710", at = @At("HEAD"))
    private void tarkraft$updateWeather(class_9922 resources, class_9779 delta, boolean renderOutline,
                                        class_4184 camera, Matrix4f modelView, Matrix4f projection,
                                        Matrix4f cullingProjection, GpuBufferSlice fogBuffer,
                                        Vector4f fogColor, boolean renderSky, CallbackInfo ci) {
        // WeatherFX gets the same camera and matrices this render call received, so its state
        // matches the frame about to be drawn.
        WeatherFX.update(camera, modelView, projection, delta.method_60637(false));
        // When ScopeViewRenderer.rendering is true, this call starts no ShadowCasters level pass,
        // but WeatherFX.update above still runs.
        if (!com.gmail.minecraftandmoar.ScopeViewRenderer.rendering) com.gmail.minecraftandmoar.render.ShadowCasters.beginLevel(camera);
    }
}
