/*
 * Hooks the start of the armor layer's per-piece render. Stacks that carry either of two tags and
 * a positive value at index 0 of a data component get a custom baked model, chosen by item group.
 * A group of four helmet items and a group of three vest items each try CustomFeatureRenderer's
 * primary lookup first, then its Obj fallback. When a model is found, its quads are queued
 * directly and the original render is cancelled; otherwise the default path runs.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CustomBakedModel;
import com.gmail.minecraftandmoar.CustomFeatureRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_777;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
public abstract class ArmorLayerMixin<S extends class_10034, M extends class_572<S>, A extends class_572<S>>
{
    @Inject(method = "method_4169", at = @At("HEAD"), cancellable = true)
    private void onRenderArmorPiece(class_4587 matrices, class_11659 queue, class_1799 itemStack, class_1304 equipmentSlot, int light, S entityRenderState, CallbackInfo ci)
    {
        if (itemStack.method_7960())
        {
            return;
        }
        if (itemStack.method_31573(class_3489.field_48296) || itemStack.method_31573(class_3489.field_48297))
        {
            class_9280 coat = itemStack.method_58694(class_9334.field_49637);
            // A null component, a missing value at index 0, or a value of zero or below leaves
            // rendering unchanged.
            if (coat != null && coat.method_65362(0) != null && coat.method_65362(0) > 0.0F)
            {
                CustomBakedModel model = null;
                class_1792 item = itemStack.method_7909();
                if (item.equals(class_1802.field_8267) || item.equals(class_1802.field_8743) || item.equals(class_1802.field_8805) || item.equals(class_1802.field_22027))
                {
                    model = CustomFeatureRenderer.getCustomArmorHelmet(itemStack);
                    if (model == null)
                    {
                        model = CustomFeatureRenderer.getCustomArmorHelmetObj(itemStack);
                    }
                }
                else if (item.equals(class_1802.field_8523) || item.equals(class_1802.field_8058) || item.equals(class_1802.field_22028))
                {
                    model = CustomFeatureRenderer.getCustomArmorVest(itemStack);
                    if (model == null)
                    {
                        model = CustomFeatureRenderer.getCustomArmorVestObj(itemStack);
                    }
                }
                if (model != null)
                {
                    // This final copy is needed because model is reassigned, and the lambda can
                    // only capture effectively final variables.
                    CustomBakedModel finalModel = model;
                    // The render layer is built from the model's atlas ID. The callback emits
                    // every baked quad with 1f for the four float values, the captured light, and
                    // 0 as the last argument.
                    queue.method_73483(matrices, class_12249.method_75998(finalModel.atlasId()),
                            (matrices2, vertexConsumer) ->
                            {
                                var m = matrices2.method_56822();
                                for (class_777 q : finalModel.bakedGeometry().method_68048())
                                {
                                    vertexConsumer.method_22919(m, q, 1f, 1f, 1f, 1f, light, 0);
                                }
                            });
                    // Cancelling only after a model has been queued keeps the default rendering
                    // for items in neither group or without a model.
                    ci.cancel();
                }
            }
        }
    }
}
