package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.WeaponSwitch;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2735;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags held-slot changes forced by the server while they are applied, so
 * {@link WeaponSwitch} can tell them apart from the player's own picks.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class HeldSlotPacketMixin {

    @Inject(method = "method_11135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1661;method_61496(I)V"))
    private void eft$beforeForcedSlot(class_2735 packet, CallbackInfo ci) {
        // Set just before the slot call inside this handler and cleared just after it, so only
        // code that runs during that call sees true.
        WeaponSwitch.serverForced = true;
    }

    @Inject(method = "method_11135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1661;method_61496(I)V", shift = At.Shift.AFTER))
    private void eft$afterForcedSlot(class_2735 packet, CallbackInfo ci) {
        // If the slot call throws, this line is skipped and the flag stays true.
        WeaponSwitch.serverForced = false;
    }
}
