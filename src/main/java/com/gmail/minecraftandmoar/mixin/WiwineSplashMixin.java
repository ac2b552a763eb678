/*
 * Draws the Wiwine splash on top of class_425's own render each frame. It reads the window width
 * and height from the client and passes them, with the draw context, to WiwineBrand.splash. Any
 * Throwable is caught and printed, so a failing splash never escapes the render call.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.menu.WiwineBrand;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_425.class)
public class WiwineSplashMixin {

    /**
     * This flag is static, so the size line prints once per run, not once per overlay instance.
     */
    private static boolean wiwine$logged = false;

    // method_25394(class_332,int,int,float) = render — TAIL draw over vanilla
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void wiwine$splash(class_332 g, int mouseX, int mouseY, float delta,
                               CallbackInfo ci) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) return;
            int w = mc.method_22683().method_4486();
            int h = mc.method_22683().method_4502();
            WiwineBrand.splash(g, w, h);
            // The flag is set before printing, so later frames skip the log.
            if (!wiwine$logged) {
                wiwine$logged = true;
                System.out.println("[WIWINE] custom splash " + w + "x" + h);
            }
        } catch (Throwable t) {
            System.out.println("[WIWINE] splash failed: " + t);
        }
    }
}
