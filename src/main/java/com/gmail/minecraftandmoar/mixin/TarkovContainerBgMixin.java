package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.TarkovUI;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Tarkov style for the generic container screen: the vanilla background
 * texture is replaced by one full-size panel plus slot cells.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_476.class)
public abstract class TarkovContainerBgMixin {

    /**
     * Every matching blit call inside method_2389 is routed here, and the original call never
     * runs.
     */
    @Redirect(method = "method_2389", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    private void tarkraft$tarkovBackground(class_332 g, RenderPipeline pipeline, class_2960 id,
                                           int x, int y, float u, float v,
                                           int w, int h, int tw, int th) {
        if (v != 0) return; // only the first blit draws the panel; the rest are swallowed
        class_465<?> screen = (class_465<?>) (Object) this;
        HandledScreenAccessor acc = (HandledScreenAccessor) screen;
        int guiWidth = acc.getWidth();
        int guiHeight = acc.getHeight();
        // The panel is sized from the screen, not from w and h. For guiHeight 222 the last
        // argument is 222 - 97 = 125.
        TarkovUI.panel(g, x, y, guiWidth, guiHeight, 15, guiHeight - 97);
        // Cells are drawn after the panel so they sit on top of it.
        TarkovUI.cells(g, screen, x, y);
    }
}
