/*
 * Makes the hooked method return null for every entity at HEAD, so the original body never runs
 * for any entity.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class NameplateMixin {
    @Inject(method = "method_62426", at = @At("HEAD"), cancellable = true)
    private void eftmod$cancelNameTag(class_1297 entity, CallbackInfoReturnable<class_2561> cir) {
        cir.setReturnValue(null);
    }
}
