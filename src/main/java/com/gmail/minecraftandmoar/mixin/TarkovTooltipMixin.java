/*
 * At the head of class_8002.method_47946, a tooltip whose class_2960 is null gets its background
 * from TarkovUI.tooltip and the vanilla drawing is cancelled. A tooltip with an id falls through
 * to vanilla.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.TarkovUI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_8002;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tarkov tooltips: tooltips without a custom style get their background
 * drawn by {@link TarkovUI} instead of vanilla.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_8002.class)
public abstract class TarkovTooltipMixin {

    @Inject(method = "method_47946", at = @At("HEAD"), cancellable = true)
    private static void tarkraft$tarkovTooltip(class_332 g, int x, int y, int w, int h, @Nullable class_2960 id, CallbackInfo ci) {
        if (id != null) return;
        // The box grows 3 pixels on each side: a 100x20 box at (10,10) becomes 106x26 at (7,7).
        TarkovUI.tooltip(g, x - 3, y - 3, w + 6, h + 6);
        ci.cancel();
    }
}
