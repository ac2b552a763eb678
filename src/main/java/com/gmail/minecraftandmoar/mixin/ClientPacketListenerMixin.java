/*
 * Hooks three client packet handlers. method_11085 forwards some weather events to WeatherFX. A
 * HEAD/RETURN pair around method_11117 clears weather and bullet marks when the level object is
 * the same before and after. method_11107 is cancelled for chunks that StaticMapManager holds.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.StaticMapManager;
import com.gmail.minecraftandmoar.WeatherFX;
import com.gmail.minecraftandmoar.render.BulletMarks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2666;
import net.minecraft.class_2668;
import net.minecraft.class_2724;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pipes vanilla weather packets to WeatherFX
 * so we can start / stop rain.
 * Also kill weather on respawn into the same level,
 * and keep static map chunks from being unloaded.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {
	/**
	 * This is set at the HEAD of method_11117 and cleared at its RETURN once the thread check
	 * passes, so the comparison sees only the level captured for that same call.
	 */
	@Unique
	private class_638 tarkraft$levelBeforeRespawn;

	@Inject(method = "method_11085", at = @At("RETURN"))
	private void tarkraft$watchWeatherEvents(class_2668 packet, CallbackInfo ci) {
		// Don't touch FX on worker / integrated-server threads
		if (!class_310.method_1551().method_18854()) {
			return;
		}

		final class_2668.class_5402 evt = packet.method_11491();

		// field_25647 calls onServerStopRaining, while field_25646 and field_25652 both call
		// onServerRainLevel; every other event is ignored.
		if (evt == class_2668.field_25647) {
			WeatherFX.onServerStopRaining();
		} else if (evt == class_2668.field_25646 || evt == class_2668.field_25652) {
			WeatherFX.onServerRainLevel();
		}
	}

	@Inject(method = "method_11117", at = @At("HEAD"))
	private void tarkraft$rememberLevel(class_2724 packet, CallbackInfo ci) {
		this.tarkraft$levelBeforeRespawn = class_310.method_1551().field_1687;
	}

	@Inject(method = "method_11117", at = @At("RETURN"))
	private void tarkraft$resetWeatherOnWorldSwitch(class_2724 packet, CallbackInfo ci) {
		final class_310 mc = class_310.method_1551();
		if (!mc.method_18854()) {
			return;
		}

		class_638 currentLevel = mc.field_1687;
		class_638 before = this.tarkraft$levelBeforeRespawn;
		this.tarkraft$levelBeforeRespawn = null;

		// The reset runs only when the level object is identical before and after; a null level or
		// a new one skips it.
		if (currentLevel == null || currentLevel != before) {
			return;
		}

		// The level's own values are cleared through method_157(false), method_8519(0) and
		// method_8496(0) before WeatherFX and BulletMarks are reset.
		currentLevel.method_28104().method_157(false);
		currentLevel.method_8519(0f);
		currentLevel.method_8496(0f);
		WeatherFX.resetForNewWorld();
		BulletMarks.clear();
	}

	@Inject(method = "method_11107", at = @At("HEAD"), cancellable = true)
	private void tarkraft$preserveStaticChunk(class_2666 packet, CallbackInfo ci) {
		if (!StaticMapManager.isActive()) {
			return;
		}

		// field_9181 and field_9180 are passed in the same order as getChunk's chunkX and chunkZ.
		// A stored chunk cancels the packet, so vanilla never handles it.
		if (StaticMapManager.getChunk(packet.comp_1726().field_9181, packet.comp_1726().field_9180) == null) {
			return;
		}

		ci.cancel();
	}
}
