/*
 * Replaces the pose from class_1007's static getArmPose with field_3403 when the hand's stack is
 * class_1802.field_8184 and its field_49637 component starts with a value above zero. Any other
 * stack keeps the pose that was already computed.
 */
package com.gmail.minecraftandmoar.mixin;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_572;
import net.minecraft.class_742;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Provides correct weapon pose when holding items.
 *
 */
@Mixin(class_1007.class)
public class WeaponRenderingMixin {

	/**
	 * TAIL hooks only the final return, so earlier returns skip this check; cancellable is what
	 * allows setReturnValue.
	 */
	@Inject(method = "getArmPose", at = @At("TAIL"), cancellable = true)
	private static void tryItemPose(class_742 player, class_1268 hand, CallbackInfoReturnable<class_572.class_573> ci) {
		class_1799 itemstack = player.method_5998(hand);
		class_9280 cTag = itemstack.method_58694(class_9334.field_49637);
		// Null and empty checks short-circuit before getFirst, which throws on an empty
		// collection; a first value of 0 keeps the original pose.
		if ((itemstack.method_7909().equals(class_1802.field_8184)) && (cTag != null) && !cTag.comp_3354().isEmpty() && (cTag.comp_3354().getFirst() > 0)) {
			ci.setReturnValue(class_572.class_573.field_3403);
		}
	}

}
