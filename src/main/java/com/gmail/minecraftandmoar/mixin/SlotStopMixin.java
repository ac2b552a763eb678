package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.WeaponSwitch;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1661.class)
public class SlotStopMixin {
    @Shadow
    private int field_7545;   // the currently selected slot

    /**
     * Runs before the selected slot is changed: field_7545 is still the old
     * slot and the argument is the incoming one. WeaponSwitch may veto the change.
     */
    @Inject(method = "method_61496", at = @At("HEAD"), cancellable = true)
    private void eft$preventSlotChange(int newSlot, CallbackInfo ci) {
        // When onSelect returns true the change is cancelled, so field_7545 keeps the old slot and
        // newSlot is dropped.
        if (WeaponSwitch.onSelect((class_1661) (Object) this, this.field_7545, newSlot)) {
            ci.cancel();
        }
    }

    /**
     * Runs every inventory tick so WeaponSwitch can keep its state in sync.
     */
    @Inject(method = "method_7381", at = @At("HEAD"))
    private void eft$tick(CallbackInfo ci) {
        // This runs at HEAD, so WeaponSwitch sees the inventory before the body of method_7381
        // runs on this tick.
        WeaponSwitch.onTick((class_1661) (Object) this);
    }
}
