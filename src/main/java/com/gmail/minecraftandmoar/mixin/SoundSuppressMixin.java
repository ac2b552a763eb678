/*
 * Cancels a sound-playing method of class_638 at its head whenever the requested class_3414 is one
 * of six fixed class_3417 fields, so those sounds never play on this client and all others pass
 * through.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public class SoundSuppressMixin {
    @Inject(
            method = "method_43207",
            at = @At("HEAD"),
            cancellable = true
    )
    private void suppressMeleeSounds(double x, double y, double z, class_3414 soundEvent, class_3419 soundSource, float volume, float pitch, boolean flag, long seed, CallbackInfo ci) {
        // The check is reference equality against static fields; any event not among these six
        // falls through and plays normally.
        if (soundEvent == class_3417.field_14706 ||
                soundEvent == class_3417.field_14840 ||
                soundEvent == class_3417.field_14625 ||
                soundEvent == class_3417.field_15016 ||
                soundEvent == class_3417.field_14914 ||
                soundEvent == class_3417.field_14999) {
            ci.cancel();
        }
    }
}
