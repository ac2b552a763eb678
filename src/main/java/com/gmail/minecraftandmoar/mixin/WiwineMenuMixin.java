/*
 * Replaces the title screen with the Wiwine menu: once the title screen's init has finished, the
 * client is asked to show a new WiwineMenuScreen, unless one is already there.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.menu.WiwineMenuScreen;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_442.class)
public class WiwineMenuMixin {

    // TAIL of the title screen's init: replace it with the Wiwine menu.
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void wiwine$openMenu(CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // If field_1755 already holds a WiwineMenuScreen, the method returns early so no second
        // instance replaces it.
        if (mc.field_1755 instanceof WiwineMenuScreen) return;
        System.out.println("[WIWINE] opening menu screen");
        mc.method_1507(new WiwineMenuScreen());
    }
}
