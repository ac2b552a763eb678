/*
 * Forwards every client tick to WiwineMenuScreen.clientTick at TAIL, so the menu logic runs after
 * the client's own tick work.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.menu.WiwineMenuScreen;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class WiwineTickMixin {

    // method_1574() = client tick
    @Inject(method = "method_1574", at = @At("TAIL"))
    private void wiwine$tick(CallbackInfo ci) {
        // The cast through Object lets the mixin pass itself as the class_310 it is merged into.
        WiwineMenuScreen.clientTick((class_310) (Object) this);
    }
}
