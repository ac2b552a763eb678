/*
 * While EFTModMain.inspectionMode is true, drops outgoing packets of five listed types at the head
 * of every method_10743 overload of class_2535, which the trailing wildcard matches. All other
 * packets, and every packet when the flag is false, are sent as usual.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2824;
import net.minecraft.class_2846;
import net.minecraft.class_2879;
import net.minecraft.class_2885;
import net.minecraft.class_2886;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class TarkraftNetworkMixin {

    @Inject(method = "method_10743*", at = @At("HEAD"), cancellable = true)
    private void onSend(class_2596<?> packet, CallbackInfo ci) {
        // With the flag off, the handler returns before any type checks.
        if (!EFTModMain.inspectionMode) return;

        if (packet instanceof class_2886 ||
                packet instanceof class_2885 ||
                packet instanceof class_2824 ||
                packet instanceof class_2879 ||
                packet instanceof class_2846) {
            ci.cancel();
        }
    }
}
