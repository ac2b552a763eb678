/*
 * Hooks the head of class_329's method_1753 so two HUDEffects calls run each time it runs, before
 * its own body.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.HUDEffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameOverlayRendererMixin {
    /**
     * Not cancellable, so method_1753 always proceeds after these calls.
     */
    @Inject(method = "method_1753", at = @At("HEAD"))
    private void renderCustomOverlays(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // The client is fetched on each call and passed, with the static EFTModMain.effectMask, to
        // drawActiveEffects, which runs before renderNightVision.
        class_310 client = class_310.method_1551();

        // draw active effects
        HUDEffects.drawActiveEffects(client, guiGraphics, EFTModMain.effectMask);

        // render night vision overlay
        HUDEffects.renderNightVision(guiGraphics);
    }
}
