/*
 * Switches off class_11226's method_70868 and method_70865 entirely. Both head injections cancel
 * unconditionally, so neither original body runs.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11226;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_11226.class)
public class LocatorBarRendererMixin {
    @Inject(method = "method_70868", at = @At("HEAD"), cancellable = true)
    private void eft$disableLocator(CallbackInfo ci) {
        // Cancelling at the head of a void method returns at once and skips all of its work.
        ci.cancel();
    }
    @Inject(method = "method_70865", at = @At("HEAD"), cancellable = true)
    private void eft$disableLocator2(CallbackInfo ci) {
        ci.cancel();
    }
}
