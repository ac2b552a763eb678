/*
 * At the HEAD of method_3950, this decides whether an entity is drawn. Other class_1657 players
 * that are not corpses return false when method_29504 is true or RagdollState reports them as just
 * died. Other class_742 players within the 32-block threshold return true. Anything else falls
 * through to vanilla's check.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CorpsePlayerEntity;
import com.gmail.minecraftandmoar.RagdollState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_742;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents rendering real player models when a CorpsePlayerEntity
 * should draw the corpse instead, and always renders other players nearby.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public class CorpseRenderBlockMixin {

	@Inject(
			method = "method_3950",
			at = @At("HEAD"),
			cancellable = true
	)
	private <E extends class_1297> void eft$block(E entity,
												  class_4604 frustum,
												  double x, double y, double z,
												  CallbackInfoReturnable<Boolean> cir) {
		class_310 mc = class_310.method_1551();

		// This check runs first, so a player hidden here stays hidden even inside the 32-block
		// range.
		if (entity instanceof class_1657 player) {
			if (!(entity instanceof CorpsePlayerEntity) && player != mc.field_1724) {
				if (player.method_29504() || RagdollState.isJustDied(player.method_5667())) {
					cir.setReturnValue(false);
					return;
				}
			}
		}

		// Other players within 32 blocks are rendered regardless of the frustum
		if (entity instanceof class_742 player &&
						mc.field_1724 != null &&
				player != mc.field_1724) {

			// The threshold is 32.0 * 32.0 = 1024, so the value from method_5858 is compared
			// against a squared distance.
			if (mc.field_1724.method_5858(player) <= 32.0 * 32.0) {
				cir.setReturnValue(true);
				return;
			}
		}
	}
}
