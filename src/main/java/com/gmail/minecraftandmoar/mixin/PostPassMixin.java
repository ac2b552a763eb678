/*
 * This injection runs just before class_9909.method_61910 inside class_761.method_22710, updating
 * shared effect state and adding a post-processing chain to the frame graph. It advances a time
 * counter and calls ScreenEffects.updateShockwave. It then packs the heat, time, hurt, concussion
 * and shockwave values into one EFTModMain.FSUniform, written through ScopeRenderer.FS_UNIFORMS,
 * and keeps the resulting slice in ScopeRenderer.currentFSSlice. Finally it looks up the
 * TARKRAFT_POST chain and, if one is returned, adds it sized to method_1522's dimensions.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.ScreenEffects;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9960;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class PostPassMixin {
    /**
     * The counter is static, so time keeps growing across frames and is shared by every class_761
     * instance. Nothing in this code resets it.
     */
    @Unique
	private static float eftmod$timeAccumulator = 0;
	@Final
	@Shadow
	private class_9960 field_53081;

    @Inject(
		method = "method_22710", at = @At(
		value = "INVOKE",
		target = "Lnet/minecraft/class_9909;method_61910(Lnet/minecraft/class_9922;Lnet/minecraft/class_9909$class_9912;)V",
		shift = At.Shift.BEFORE
	)
	)
	private void eftmod$addPostPass(
		class_9922 allocator,
		class_9779 deltaTracker,
		boolean renderOutline,
		class_4184 camera,
		Matrix4f frustumMatrix,
		Matrix4f projectionMatrix,
		Matrix4f modelViewMatrix,
		GpuBufferSlice gpuBufferSlice,
		Vector4f vector,
		boolean secondFlag,
		CallbackInfo ci,
		@Local class_9909 frameGraphBuilder
	) {
		class_310 mc = class_310.method_1551();
		// Without field_1687, nothing is updated: the time, the shockwave and the uniform slice
		// all keep their last values.
		if (mc.field_1687 == null) return;

		// Each frame adds the deltaTracker value times 0.05. For example, a value of 1.0 advances
		// the time by 0.05.
		eftmod$timeAccumulator += deltaTracker.method_60638() * 0.05f;
		float currentTime = eftmod$timeAccumulator;

        // The shockwave is updated before its fields are read into the uniform, so this frame's
        // values are the ones packed.
        ScreenEffects.updateShockwave();

		ScopeRenderer.currentFSSlice = ScopeRenderer.FS_UNIFORMS.method_71102(new EFTModMain.FSUniform(
			ScreenEffects.heatEffect.x, ScreenEffects.heatEffect.y, ScreenEffects.heatEffect.z, currentTime,
			EFTModMain.hurtEffect, ScreenEffects.heatStrength, EFTModMain.concussionEffect,
            ScreenEffects.shockwave.x, ScreenEffects.shockwave.y, ScreenEffects.shockwave.z, ScreenEffects.shockwave.w
		));

		class_279 vfilm = mc.method_62887().method_62941(
			EFTModMain.TARKRAFT_POST,
			class_9960.field_53902
		);
		// When no chain is returned, the uniform slice is still written but no pass is added.
		if (vfilm != null) {
			int w = mc.method_1522().field_1482;
			int h = mc.method_1522().field_1481;
			vfilm.method_62234(frameGraphBuilder, w, h, field_53081);
		}
	}
}
