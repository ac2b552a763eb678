/*
 * Replaces the Vector4f that method_3211 returns with a fixed opaque colour picked by
 * EFTModMain.vibe. A vibe of 0, or any value outside 1 to 4, returns early and leaves vanilla's
 * result in place.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Changes the fog colour depending on the current vibe
 */
@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public class BackgroundRendererMixin {
	@Inject(method = "method_3211", at = @At("RETURN"), cancellable = true)
	private void onApplyFog(class_4184 camera, int fogType, class_9779 deltaTracker, float partialTicks,
			class_638 level, CallbackInfoReturnable<Vector4f> cir) {
		if (EFTModMain.vibe == 0) {
			return; // off
		}
		float r, g, b;

		switch (EFTModMain.vibe) {
			case 1:
				r = 0.94f;
				g = 0.90f;
				b = 0.55f;
				break;
			case 2:
				r = 0.33f;
				g = 0.24f;
				b = 0.35f;
				break;
			case 3:
				r = 0.784f;
				g = 0.863f;
				b = 0.941f;
				break;
			case 4:
				// The hex value is split into bytes and each is scaled to 0..1: 0x8E is 142,
				// giving r ≈ 0.557; 0x5A is 90, giving g ≈ 0.353; 0x3A is 58, giving b ≈ 0.227.
				int hex3 = 0x8E5A3A;          // brown
				r = ((hex3 >> 16) & 0xFF) / 255f;
				g = ((hex3 >> 8)  & 0xFF) / 255f;
				b = (hex3 & 0xFF)         / 255f;
				break;
			default:
				return;
		}

		cir.setReturnValue(new Vector4f(r, g, b, 1.0f));
	}
}
