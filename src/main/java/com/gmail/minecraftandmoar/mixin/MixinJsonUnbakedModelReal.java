/*
 * Runs at the start of each bake call on class_10802 and keeps the first class_7775 baker it sees
 * in EFTModMain.baker.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_10802;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_3665;
import net.minecraft.class_7775;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_10802.class)
public class MixinJsonUnbakedModelReal {
    @Inject(method = "bake*", at = @At("HEAD"))
    private void captureBaker(class_10419 context, class_7775 baker, class_3665 modelState, class_10813 resolver, CallbackInfoReturnable<class_10817> cir) {
        // Only the first baker is stored. Later bakes, including ones after a resource reload,
        // never replace it.
        if (EFTModMain.baker == null) EFTModMain.baker = baker;
    }
}
