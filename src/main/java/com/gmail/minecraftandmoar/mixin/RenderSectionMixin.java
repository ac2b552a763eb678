package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.StaticMapManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Disables the chunk fade-in while a static map is active, so a chunk appears
 * the frame its mesh arrives. The check is read live on every call.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_846.class_851.class)
public class RenderSectionMixin {
	/**
	 * argsOnly targets the long parameter at entry. When no static map is active, the caller's
	 * duration passes through unchanged.
	 */
	@ModifyVariable(method = "method_76548", at = @At("HEAD"), argsOnly = true)
	private long tarkraft$disableChunkFade(long fadeDuration) {
		return StaticMapManager.isActive() ? 0L : fadeDuration;
	}
}
