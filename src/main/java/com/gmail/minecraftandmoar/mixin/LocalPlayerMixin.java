/*
 * Blocks method_7290 on class_746 while EFTModMain.inspectionMode is set, by returning false
 * before the original body runs; the bl argument is ignored.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class LocalPlayerMixin {
    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void onDrop(boolean bl, CallbackInfoReturnable<Boolean> cir) {
        // With the mode off, the original method runs and chooses its own result.
        if (EFTModMain.inspectionMode) cir.setReturnValue(false);
    }
}
