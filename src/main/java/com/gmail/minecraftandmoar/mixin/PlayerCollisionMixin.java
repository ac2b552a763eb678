/*
 * Injected at the head of class_1657.method_52558, this code forces a false result when the pose
 * being tested is field_18076 and a box derived for that pose meets any box held in
 * EFTModMain.COLLISIONS. Every other case falls through to the original method.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks the player from standing up while the standing box would overlap any
 * of the registered collision volumes.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerCollisionMixin {
    @Inject(method = "method_52558", at = @At("HEAD"), cancellable = true)
    private void tarkov$preventUncrouch(class_4050 pose, CallbackInfoReturnable<Boolean> cir) {
        class_1657 self = (class_1657) (Object) this;
        // only the standing pose is checked
        if (pose != class_4050.field_18076) {
            return;
        }
        // An empty map means nothing can block, so the box is never built.
        if (EFTModMain.COLLISIONS.isEmpty()) {
            return;
        }

        // The box comes from method_18377 for the pose, is placed with method_30757 and is widened
        // by 1.0E-7 through method_1011.
        class_238 standingBox = self.method_18377(pose).method_30757(self.method_73189()).method_1011(1.0E-7);

        for (List<class_238> boxes : EFTModMain.COLLISIONS.values()) {
            for (class_238 collider : boxes) {
                if (collider.method_994(standingBox)) {
                    // The first hit decides. Setting a return value on a cancellable injection
                    // also cancels the original method.
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
