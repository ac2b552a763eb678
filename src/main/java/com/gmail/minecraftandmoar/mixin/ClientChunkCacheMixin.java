/*
 * Lets StaticMapManager fill gaps in the client chunk cache. A method_2857 result that is null or
 * is the shadowed field_3676 is swapped for a stored static chunk. While a static map that is not
 * live is active, the radius returned by method_20230 becomes the static render distance.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.StaticMapManager;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_631.class)
public abstract class ClientChunkCacheMixin {
	@Shadow @Final private class_2818 field_3676;

	@Inject(method = "method_2857(IILnet/minecraft/class_2806;Z)Lnet/minecraft/class_2818;",
			at = @At("RETURN"), cancellable = true)
	private void tarkraft$staticChunkFallback(
			int chunkX,
			int chunkZ,
			class_2806 requiredStatus,
			boolean load,
			CallbackInfoReturnable<class_2818> cir
	) {
		if (!StaticMapManager.isActive()) {
			return;
		}

		// Only lookups that ask for status field_12803 fall back; any other status keeps vanilla's
		// answer.
		if (requiredStatus != class_2806.field_12803) {
			return;
		}

		class_2818 current = cir.getReturnValue();
		if (current != null && current != field_3676) {
			return;
		}

		class_2818 staticChunk = StaticMapManager.getChunk(chunkX, chunkZ);
		// If StaticMapManager holds no chunk at these coordinates, vanilla's null or field_3676
		// result is kept.
		if (staticChunk != null) {
			cir.setReturnValue(staticChunk);
		}
	}

	@ModifyReturnValue(method = "method_20230", at = @At("RETURN"))
	private static int tarkraft$staticStorageRadius(int viewDistance) {
		if (!StaticMapManager.isActive() || StaticMapManager.isLiveClientMap()) {
			return viewDistance;
		}

		return StaticMapManager.getStaticRenderDistance();
	}
}
