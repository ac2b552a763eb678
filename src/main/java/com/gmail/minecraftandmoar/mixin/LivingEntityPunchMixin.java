/*
 * Adds two head injections on class_1309 that act only for class_1657 instances. One forces
 * method_6055 to return 0 while a gun is held. The other records the entity's death with
 * RagdollState when event status 3 arrives.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.RagdollState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class LivingEntityPunchMixin {

    /**
     * Hide punch/swing animation when using a gun
     */
    @Inject(method = "method_6055", at = @At("HEAD"), cancellable = true)
    private void disableGunSwing(float tickDelta, CallbackInfoReturnable<Float> cir) {
        // The double cast through Object lets the mixin treat itself as the target class_1309.
        class_1309 entity = (class_1309) (Object) this;

        if (!(entity instanceof class_1657)) return;

        class_1657 player = (class_1657) entity;
        class_1799 stack = player.method_6047();
        // Both the method_6047 stack and the stack for the method_6058 hand are checked, so a gun
        // in either one forces the zero result.
        class_1799 offhandStack = player.method_5998(player.method_6058());

        if (EFTModMain.isGun(stack) || EFTModMain.isGun(offhandStack)) {
            // Setting the return value cancels the original method, so callers get 0.0 instead of
            // the computed value.
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(method = "method_5711", at = @At("HEAD"))
    private void onEntityEvent(byte status, CallbackInfo ci) {
        class_1309 entity = (class_1309) (Object) this;
        if (!(entity instanceof class_1657)) return;

        // status == 3 is the death event
        if (status == 3) {
            // The event is not cancelled, so the original handler still runs after this mark.
            RagdollState.markJustDied(entity.method_5667());
        }
    }
}
