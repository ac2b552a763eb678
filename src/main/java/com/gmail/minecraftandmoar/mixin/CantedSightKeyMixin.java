/*
 * Hooks the start of the keyboard key callback so that, on presses only, CantedSight.interceptKey
 * sees the key before anything else. When it returns true the callback is cancelled and no later
 * handler sees that press. Releases and repeats always pass through unchanged.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CantedSight;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class CantedSightKeyMixin {
    // method_1466() = the keyboard's key callback; Alt + the switch key is taken before a binding
    // that shares the key sees it.
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void eftmod$switchSight(long window, int action, class_11908 input, CallbackInfo ci) {
        if (action == GLFW.GLFW_PRESS && CantedSight.interceptKey(class_3675.class_307.field_1668.method_1447(input.comp_4795()))) {
            ci.cancel();
        }
    }
}
