package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.WeatherFX;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4063;
import net.minecraft.class_9955;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the vanilla cloud rendering and replaces it with our custom
 * clouds.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_9955.class)
public class CloudRendererMixin {
	/**
	 * Runs at HEAD and cancels, so vanilla clouds are fully replaced once the pipeline exists.
	 */
	@Inject(
			method = "method_62168",
			at = @At("HEAD"),
			cancellable = true
	)
    private void tarkraft$renderClouds(
			int color,
			class_4063 cloudStatus,
			float cloudHeight,
			class_243 cameraPosition,
			long gameTime,
			float partialTick,
			CallbackInfo ci
	) {
		// keep vanilla clouds until our cloud pipeline is ready
		if (EFTModMain.CLOUD_PIPELINE == null) {
			return;
		}

		// Render must happen before cancel. Cancel only stops vanilla from running, not this
		// method.
		WeatherFX.renderClouds();
		ci.cancel();// Prevents vanilla code from running
	}
}
