package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11223;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs only on the client; returning without cancelling lets the level text draw as usual.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11223.class)
public abstract class BarMixin {

	// Utilizza l'inject statico per drawExperienceLevel
	@Inject(method = "drawExperienceLevel", at = @At("HEAD"), cancellable = true)
	private static void hideLevelTextWhileIdle(class_332 context, class_327 textRenderer, int level, CallbackInfo ci) {
		long idleMillis = System.currentTimeMillis() - EFTModMain.lastHotbarInteractionTime;
		// Nascondi la scritta se non si interagisce con la hotbar da più di 3 secondi
		if (idleMillis > 3000L) {
			// Cancelling at HEAD skips the whole draw while idle. For example, 3001 ms idle hides
			// the text, but exactly 3000 ms still shows it.
			ci.cancel();
		}
	}

}
