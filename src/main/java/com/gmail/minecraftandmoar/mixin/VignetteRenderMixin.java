/*
 * Takes over the target's method_1735 at its head: it cancels the original body, picks a tint
 * colour, computes a shifted vignette centre, stores that centre as this frame's uniform slice,
 * then draws the vignette texture through EFTModMain.VIGNETTE_PIPELINE. The colour comes from how
 * close the entity is to the worldborder threshold when that is positive, and otherwise from
 * field_2013 clamped to [0, 1]. EFTModMain's hurt and suppression values move the centre.
 * ScopeRenderer.currentVigSlice is reassigned before the draw call on every frame that draws.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2784;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class VignetteRenderMixin {

    @Shadow
    public float field_2013;

    @Shadow
    @Final
    private class_310 field_2035;

    @Unique
    private static final class_2960 EFTMOD$VIGNETTE_LOCATION =
            class_2960.method_60655("minecraft", "textures/misc/vignette.png");

    /**
     * Replaces the vanilla vignette with one drawn through the mod's vignette pipeline,
     * shifted by the current hurt and suppression effects.
     */
    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void eftmod$renderVignette(class_332 guiGraphics, class_1297 entity, CallbackInfo ci) {
        // The cancel runs before the early return, so with no field_1687 nothing is drawn at all,
        // not even the original vignette.
        ci.cancel();

        if (field_2035.field_1687 == null) return;
        class_2784 worldborder = field_2035.field_1687.method_8621();
        float distToBorder = 0.0F;
        if (entity != null) {
            float sizeOfBlock = (float) worldborder.method_11979(entity);
            double warningDistance = Math.min(worldborder.method_11974() * worldborder.method_11956(), Math.abs(worldborder.method_11954() - worldborder.method_11965()));
            double threshold = Math.max(worldborder.method_11972(), warningDistance);
            if (sizeOfBlock < threshold) {
                // Example: sizeOfBlock 2 and threshold 8 give 1 − 0.25 = 0.75, which rises toward
                // 1 as the value nears 0.
                distToBorder = 1.0F - (float)(sizeOfBlock / threshold);
            }
        }

        int color;
        if (distToBorder > 0.0F) {
            distToBorder = class_3532.method_15363(distToBorder, 0.0F, 1.0F);
            color = class_9848.method_61318(1.0F, 0.0F, distToBorder, distToBorder);
        } else {
            // This branch also runs when the entity is null or sits at or beyond the threshold.
            float brightness = class_3532.method_15363(field_2013, 0.0F, 1.0F);
            color = class_9848.method_61318(1.0F, brightness, brightness, brightness);
        }

        float centerX = 0.0F;
        float centerY = 0.5F;

        // Example: suppressionEffect 1 and hurtEffect 1 give centerX −0.3 and centerY 0.5 − 0.3 −
        // 0.5 = −0.3, so suppression only moves Y.
        float suppression = EFTModMain.suppressionEffect * -0.5F;
        float hurt = EFTModMain.hurtEffect * -0.3F;
        centerX += hurt;
        centerY += hurt + suppression;

        // Update per-frame uniform slice
        ScopeRenderer.currentVigSlice = ScopeRenderer.VIG_UNIFORMS.method_71102(new EFTModMain.VigUniform(centerX, centerY));

        guiGraphics.method_25291(
                EFTModMain.VIGNETTE_PIPELINE,
                EFTMOD$VIGNETTE_LOCATION,
                0,
                0,
                0.0F, 0.0F,
                guiGraphics.method_51421(),
                guiGraphics.method_51443(),
                guiGraphics.method_51421(),
                guiGraphics.method_51443(),
                color
        );
    }
}
