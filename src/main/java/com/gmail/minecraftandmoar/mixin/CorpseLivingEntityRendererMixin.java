package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CorpsePlayerEntity;
import com.gmail.minecraftandmoar.CorpseRenderStateExt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_1309;
import net.minecraft.class_4050;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the corpse entity into the RenderState and
 * freezes its animation values so it doesn't blend with walk or swing animations
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)  // Catch both players and mobs
public class CorpseLivingEntityRendererMixin<T extends class_1309, S extends class_10042> {
	/**
	 * Runs at TAIL, so these values overwrite whatever the target method just filled in.
	 */
	@Inject(method = "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V", at = @At("TAIL"))
	private void captureCorpse(T entity, S state, float tickDelta, CallbackInfo ci) {
		// store the corpse instance
		if (entity instanceof CorpsePlayerEntity corpse) {
			((CorpseRenderStateExt) state).eFTFabricMod$setCorpse(corpse);
			// disable walking or swing animation
			state.field_53446 = 0f;
			state.field_53447 = 0f;
			state.field_53448 = 0f;
			state.field_53449 = 0f;
			state.field_53450 = 0f;
			state.field_53451 = 0f;
			// Pose is pinned to field_18076 for every corpse.
			state.field_53465 = class_4050.field_18076;

			// These extra fields exist only on class_10034 states.
			if (state instanceof class_10034 srs) {
				srs.field_53403 = 0f;
				srs.field_53410 = false;
				srs.field_53411 = false;
				srs.field_53412 = false;
				srs.field_53413 = false;
			}
		}
		else {
			((CorpseRenderStateExt) state).eFTFabricMod$setCorpse(null);
		}
	}
}
