/*
 * Cancels class_970's method_4169 at its head for a non-empty stack carrying either of two
 * class_3489 tags whose class_9280 component holds a positive value at index 0. In every other
 * case the original method runs unchanged, because nothing is cancelled.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
public abstract class CustomArmorMixin <S extends class_10034, M extends class_572<S>, A extends class_572<S>> {

    // Injecting into the method_4169 method before the armor is rendered.
    @Inject(method = "method_4169", at = @At("HEAD"), cancellable = true)
    private void onRenderArmor(class_4587 poseStack, class_11659 submitNodeCollector, class_1799 itemStack, class_1304 equipmentSlot, int light, S humanoidRenderState, CallbackInfo ci) {
        // Skip rendering tagged armor pieces whose first custom model value is positive.
        if (!itemStack.method_7960() && (itemStack.method_31573(class_3489.field_48301) || itemStack.method_31573(class_3489.field_48302) )) {
            class_9280 modelData = itemStack.method_58694(class_9334.field_49637);
            // The component and its index-0 value are each checked for null, so a tagged stack
            // lacking either falls through and renders normally.
            if (modelData != null) {
                Float dataNum = modelData.method_65362(0);
                if (dataNum != null) {
                    // The Float unboxes for this test: 1.0 cancels, while 0.0 or a negative value
                    // lets method_4169 continue.
                    if (dataNum > 0) {
                        ci.cancel();
                    }
                }
            }
        }
    }
}
