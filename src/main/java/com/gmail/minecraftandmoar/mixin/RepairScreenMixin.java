/*
 * Adds HoveredSlotAccess to class_465 by returning the shadowed field_2787. It also cancels
 * method_2380 at its head whenever RepairOverlay.isOpen() is true.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.HoveredSlotAccess;
import com.gmail.minecraftandmoar.gui.RepairOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Exposes the hovered slot of container screens and suppresses the slot
 * tooltip while the repair overlay is open.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class RepairScreenMixin implements HoveredSlotAccess {
    @Shadow protected class_1735 field_2787;

    @Override
    public class_1735 eft$hoveredSlot() {
        // Returns the field's current value directly, so callers must be ready for null.
        return field_2787;
    }

    @Inject(method = "method_2380", at = @At("HEAD"), cancellable = true)
    private void eft$noTooltipUnderRepair(class_332 g, int x, int y, CallbackInfo ci) {
        // The check runs on every call, so method_2380 works normally again as soon as isOpen()
        // returns false.
        if (RepairOverlay.isOpen()) {
            ci.cancel();
        }
    }
}
