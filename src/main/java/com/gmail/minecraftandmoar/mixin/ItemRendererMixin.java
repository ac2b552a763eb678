/*
 * Replaces the item model for certain tagged stacks just before renderItem runs. A stack qualifies
 * when it has either tag, has a stack component with a positive float at index 0, and is one of
 * seven items. Helmets and vests each get a primary lookup, and a second lookup is tried when the
 * first returns null. A model that is found has its quads and texture written into the renderer's
 * shared render state, and the original call is cancelled. Any failed check leaves vanilla
 * rendering unchanged.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CustomBakedModel;
import com.gmail.minecraftandmoar.CustomFeatureRenderer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_777;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_918;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererMixin {

	@Inject(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ItemDisplayContext;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;Lnet/minecraft/world/World;III)V", 
	at = @At("HEAD"), cancellable = true)
	private void injectCustomModel(class_1309 entity, class_1799 stack, class_811 displayContext,
			class_4587 matrices, class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed, CallbackInfo ci) {
		
		// The double cast lets the mixin treat itself as the target renderer, so the accessor
		// interface applied to that class can be used.
		class_918 self = (class_918) (Object) this;
		class_10444 state = ((ItemRendererAccessor) self).getItemRenderState();
		class_1792 item = stack.method_7909();
		
		if (stack.method_31573(class_3489.field_48296)||stack.method_31573(class_3489.field_48297)) {
			class_9280 componentNbt = stack.method_58694(class_9334.field_49637);
			if (componentNbt != null) {
				// Only the first float is read, and a null value or one at or below zero keeps the
				// default model.
				Float dataNum = componentNbt.method_65362(0);
				if (dataNum != null && dataNum > 0) {
					CustomBakedModel customModel = null;
					// Any other tagged item leaves customModel null and renders normally.
					if (item.equals(class_1802.field_8267) || item.equals(class_1802.field_8743)||item.equals(class_1802.field_8805)||item.equals(class_1802.field_22027)) {
						customModel = CustomFeatureRenderer.getCustomArmorHelmet(stack);
						if(customModel== null) {
							customModel = CustomFeatureRenderer.getCustomArmorHelmetObj(stack);
						}
					} 
					else if (item.equals(class_1802.field_8523)||item.equals(class_1802.field_8058)||item.equals(class_1802.field_22028)) {
						customModel = CustomFeatureRenderer.getCustomArmorVest(stack);
						if(customModel== null) {
							customModel = CustomFeatureRenderer.getCustomArmorVestObj(stack);
						}
					}
					if (customModel != null) {
						state.method_65605();
						class_10444.class_10446 layer = state.method_65601();
						// Copying into a new list keeps the layer from holding the model's own
						// geometry list.
						List<class_777> quads = new ArrayList<>(customModel.bakedGeometry().method_68048());
						layer.method_67997().addAll(quads);
						class_2960 textureId = customModel.atlasId();
						layer.method_67992(class_1921.method_29379(textureId));
						layer.method_67993(class_804.field_4284);
						layer.method_67996(true);
						layer.method_65615(class_10444.class_10445.field_55341);
						state.method_72172(false);
						// Cancelling at HEAD skips the original renderItem body, so this stack is
						// drawn only from the layer filled above.
						ci.cancel();
					}
				}
			}
		}
	}

}
