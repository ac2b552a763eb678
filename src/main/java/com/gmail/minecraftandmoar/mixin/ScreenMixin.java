/*
 * Cancels two methods of the mixed-in class at their head, so neither body ever runs: one takes a
 * graphics object and a frame delta, the other a graphics object and a rectangle given as four
 * ints.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenMixin {
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void eftmod$disablePanorama(class_332 graphics, float delta, CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "method_57736(Lnet/minecraft/class_332;IIII)V", at = @At("HEAD"), cancellable = true)
    private void eftmod$disableMenuBackground(class_332 graphics, int x, int y, int width, int height, CallbackInfo ci) {
        ci.cancel();
    }
}
