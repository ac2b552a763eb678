package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the render type of living entities with the mod's own
 * entity render type for their texture.
 * Keeps point-light and sun-slice buffers up to date before it is used.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class EFTEntityRendererMixin {
	/**
	 * Cancels when the body is visible; otherwise vanilla's render type choice runs.
	 */
	@Inject(
			method = "method_24302",
			at = @At("HEAD"),
			cancellable  = true
	)
	private void tarkraftEntityType(
			class_10042 state, boolean bodyVisible, boolean translucent, boolean outline,
			CallbackInfoReturnable<class_1921> info) {
		if (!bodyVisible) {
			return;
		}
		class_922 renderer = (class_922) (Object) this;
		class_2960 tex = renderer.method_3885(state);
		// Both buffers are refreshed on every call, before the render type that uses them is
		// fetched.
		EFTModMain.ensureSunSlice();
		EFTModMain.updatePointLightBuffer();
		info.setReturnValue(EFTModMain.getEntityRenderType(tex));
	}
}
