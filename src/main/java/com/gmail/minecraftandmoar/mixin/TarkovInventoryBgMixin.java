/*
 * Replaces every background blit in class_490.method_2389 with a Tarkov panel, an inset and slot
 * cells. All three are placed from the blit's own x, y, w and h, so they keep the vanilla
 * background position.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.TarkovUI;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Tarkov panel in place of the vanilla inventory background texture. */
@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class TarkovInventoryBgMixin {

    /**
     * The pipeline, texture id, u, v, tw and th arguments are dropped, so the vanilla texture
     * never draws. There is no v check here, so each matching blit draws a full panel.
     */
    @Redirect(method = "method_2389", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    private void tarkraft$tarkovBackground(class_332 g, RenderPipeline pipeline, class_2960 id,
                                           int x, int y, float u, float v,
                                           int w, int h, int tw, int th) {
        class_465<?> screen = (class_465<?>) (Object) this;
        // The last two panel arguments, 0 and 80, are the values this screen passes; the container
        // screen passes 15 and guiHeight - 97.
        TarkovUI.panel(g, x, y, w, h, 0, 80);
        // inset behind the player model
        TarkovUI.inset(g, x + 25, y + 7, 51, 72);
        // Cells are drawn last so they sit above the panel and the inset.
        TarkovUI.cells(g, screen, x, y);
    }
}
