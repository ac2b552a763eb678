package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.ClientLightShaderManager;
import com.gmail.minecraftandmoar.TarkPerf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Light + reflection switches.
 *  - lights OFF: skip the light manager's client tick and report full sun exposure.
 *  - reflections OFF: report zero gloss and zero metallic.
 */
@Mixin(ClientLightShaderManager.class)
public class TarkLightsMixin {

    /**
     * The handlers are static to match static targets. Cancelling at HEAD skips the whole
     * clientTick body.
     */
    @Inject(method = "clientTick", at = @At("HEAD"), cancellable = true)
    private static void tark$skipLightSimulation(CallbackInfo info) {
        // While lights are off the tick never runs, so the manager's state stays as it was when
        // lights went off.
        if (!TarkPerf.lightsOn()) info.cancel();
    }

    /** Lights off -> report fully lit (no shadow). */
    @Inject(method = "getSunExposure", at = @At("HEAD"), cancellable = true)
    private static void tark$fullSunExposure(CallbackInfoReturnable<Float> info) {
        if (!TarkPerf.lightsOn()) info.setReturnValue(1.0f);
    }

    /** Reflections off -> no gloss. */
    @Inject(method = "getSunGloss", cancellable = true, at = @At("HEAD"))
    private static void tark$noGloss(CallbackInfoReturnable<Float> info) {
        // Returning at HEAD skips the real computation. Metallic below follows the same switch.
        if (!TarkPerf.reflectionsOn()) info.setReturnValue(0f);
    }

    /** Reflections off -> no metallic. */
    @Inject(method = "getSunMetallic", cancellable = true, at = @At("HEAD"))
    private static void tark$noMetallic(CallbackInfoReturnable<Float> info) {
        if (!TarkPerf.reflectionsOn()) info.setReturnValue(0f);
    }
}
