/*
 * Replaces the result of the injected static method with a fixed RGB integer picked from the
 * global EFTModMain.vibe value, cancelling the original so tickDelta is unused.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5478;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_5478.class)
public abstract class SkyColorMixin {
	@Inject(method = "method_30932", at = @At("HEAD"), cancellable = true)
	private static void modifySkyColor(float tickDelta, CallbackInfoReturnable<Integer> cir) {
		int hexColor = 0x87CEEB;
		// Values 2 and 4 give the same colour; 0 or any value outside 1 to 4 keeps the default set
		// above.
		if (EFTModMain.vibe == 1) {
			hexColor = 0x9E9E3A;
		} else if (EFTModMain.vibe == 2) {
			hexColor = 0x8E5A3A;
		} else if (EFTModMain.vibe == 3) {
			hexColor = 0x4B5D6F;
		} else if (EFTModMain.vibe == 4) {
			hexColor = 0x8E5A3A;
		}
		cir.setReturnValue(hexColor);
	}
}
