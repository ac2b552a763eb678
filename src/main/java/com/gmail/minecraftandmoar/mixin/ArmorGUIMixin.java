/*
 * Runs at the start of the item render call and, for class_1738 items drawn in one of three
 * transformation modes whose class_9334.field_49637 component holds a positive value at index 0,
 * applies a fixed offset and two rotations to the caller's matrix stack. shouldRenderDifferently
 * makes the decision and modifyRenderItem applies the transforms. The callback never cancels, so
 * the original render always runs afterwards with the modified stack.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public class ArmorGUIMixin {

    @Inject(at = @At("HEAD"), method = "renderItem(Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;IILnet/minecraft/client/render/model/BakedModel;Z)V")
    private void modifyRenderItem(class_1799 stack, class_811 transformationMode,
                                  class_4587 matrices, class_4597 vertexConsumers,
                                  int light, int overlay, class_1087 model, boolean useInventoryModel,
                                  CallbackInfo ci) {
        // No push or pop surrounds these transforms, so they stay on the caller's matrix stack for
        // the rest of the original render.
        if (shouldRenderDifferently(stack, transformationMode)) {

            class_1792 item = stack.method_7909();

            if (item == null) {
                return;
            }
            // These three items get the larger second offset (-1.33 instead of -0.75); the first
            // offset is -0.1 and the third is 0.0 in both branches.
            if (item.equals(class_1802.field_8743) || item.equals(class_1802.field_8805) || item.equals(class_1802.field_22027)) {
                matrices.method_22904(-0.1, -1.33, 0.0);
            } else {
                matrices.method_22904(-0.1, -0.75, 0.0);
            }
            // The 80-degree rotation is applied before the 10-degree one, and rotations do not
            // commute, so swapping the two calls changes the final pose.
            matrices.method_22907(class_7833.field_40713.rotationDegrees(80.0F));
            matrices.method_22907(class_7833.field_40717.rotationDegrees(10.0F));
        }
    }


    @Unique
    private boolean shouldRenderDifferently(class_1799 stack, class_811 transformationMode) {
        // Any other transformation mode, or an item that is not a class_1738, falls through to
        // false.
        if ((transformationMode == class_811.field_4317 ||
                transformationMode == class_811.field_4318 ||
                transformationMode == class_811.field_4319) && stack.method_7909() instanceof class_1738) {
            class_9280 componentNbt = stack.method_58694(class_9334.field_49637);
            if (componentNbt != null) {
                // A null entry at index 0 counts as 0, so it yields false, as a value of 0 or a
                // negative value does, while a value of 3 yields true.
                int dataNum = componentNbt.method_65362(0) == null ? 0 : componentNbt.method_65362(0).intValue();
                return dataNum > 0;
            }
        }
        return false;
    }
}
