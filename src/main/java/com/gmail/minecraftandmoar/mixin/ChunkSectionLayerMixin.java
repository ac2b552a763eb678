/*
 * Overrides the render pipeline chosen for two chunk section layers, substituting EFTModMain's
 * terrain and cutout terrain pipelines. Every other layer keeps its default.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11515;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_11515.class)
public class ChunkSectionLayerMixin
{
    @Inject(method = "method_72020", at = @At("HEAD"), cancellable = true)
    private void eftmod$customTerrainPipeline(CallbackInfoReturnable<RenderPipeline> cir)
    {
        // Match on our own mixin instance to pick which terrain pipeline to replace.
        class_11515 self = (class_11515) (Object) this;
        if (self == class_11515.field_60923)
        {
            cir.setReturnValue(EFTModMain.TERRAIN_PIPELINE);
        }
        else if (self == class_11515.field_60925)
        {
            cir.setReturnValue(EFTModMain.TERRAIN_CUTOUT_PIPELINE);
        }
    }
}
