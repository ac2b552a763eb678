/*
 * Adds two injectors on class_11224 that do nothing but cancel at HEAD, so method_70868 and
 * method_70865 return at once whenever the client calls them. Removing either injector restores
 * that method's body alone.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disable the vanilla XP bar entirely by cancelling both of its
 * rendering methods at HEAD.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11224.class)
public class XpBarMixin {
    @Inject(method = "method_70868", at = @At("HEAD"), cancellable = true)
    private void eft$disableXp(CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "method_70865", at = @At("HEAD"), cancellable = true)
    private void eft$disableXp2(CallbackInfo ci) {
        ci.cancel();
    }
}
