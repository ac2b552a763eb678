package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.menu.WiwineMenuScreen;

import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pause menu → open the Wiwine menu instead.
 *
 * We hook Minecraft.setScreen at HEAD: when something tries to open the vanilla
 * game-menu screen (class_433) while a player is in the world, we cancel it and
 * open our own WiwineMenuScreen.
 */
@Mixin(class_310.class)
public class WiwinePauseMixin {

    // method_1507(class_437) = setScreen(Screen)
    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void wiwine$openInsteadOfPause(class_437 screen, CallbackInfo ci) {
        if (!((Object) screen instanceof class_433)) return;          // not the pause menu
        class_310 self = (class_310) (Object) this;
        if (self.field_1724 == null) return;                          // only in-world
        // Cancel first, then re-enter method_1507 with a WiwineMenuScreen; that call fails the
        // class_433 check above and returns at once, so the hook cannot recurse.
        ci.cancel();
        self.method_1507(new WiwineMenuScreen());
    }
}
