/*
 * Cancels the hooked logo draw and replaces it with one 320x80 blit of
 * minecraft/textures/gui/title/minecraft.png. The blit is centred horizontally at the given y, and
 * its alpha is taken from the transparency argument.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_8020;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_8020.class)
public class LogoRendererMixin {
    @Unique
    private static final class_2960 TARKRAFT_LOGO = class_2960.method_60655("minecraft", "textures/gui/title/minecraft.png");
    @Inject(method = "method_48210(Lnet/minecraft/class_332;IFI)V",
            at = @At("HEAD"), cancellable = true)
    private void eftmod$renderTarkraftLogo(class_332 guiGraphics, int screenWidth, float transparency, int y, CallbackInfo ci) {
        int logoWidth = 320;
        int logoHeight = 80;
        // The logo is centred on the screen width, so a width of 854 gives x = 427 - 160 = 267.
        int x = screenWidth / 2 - logoWidth / 2;
        // The region size equals the stated texture size and u, v are 0, so the whole texture is
        // mapped onto the 320x80 box once.
        guiGraphics.method_25291(
                class_10799.field_56883,
                TARKRAFT_LOGO,
                x, y,
                0.0f, 0.0f,
                logoWidth, logoHeight,
                logoWidth, logoHeight,
                class_9848.method_61317(transparency)
        );
        ci.cancel();
    }
}
