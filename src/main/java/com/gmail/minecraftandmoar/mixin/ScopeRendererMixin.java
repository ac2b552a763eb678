/*
 * Routes the mod's GPU uniform slices and shadow and depth textures into the render passes of the
 * mixed-in class. When a pipeline is set, static flags on EFTModMain and ScopeViewRenderer record
 * which of the mod's pipelines is bound, and that pass's uniforms are bound once. Each later
 * slice-based setUniform call then rebinds the mod's uniforms for the flagged pipeline.
 * Whole-buffer setUniform calls for certain block names are cancelled and replaced by the mod's
 * current slices. The second hook reads flags written by the first, so it depends on setPipeline
 * having run earlier in the same pass.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CantedSight;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.ScopeViewRenderer;
import com.gmail.minecraftandmoar.StaticLodRenderer;
import com.gmail.minecraftandmoar.WeatherFX;
import com.gmail.minecraftandmoar.render.BulletMarks;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10866;
import net.minecraft.class_12137;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_10866.class)
public abstract class ScopeRendererMixin {
	/**
	 * Calls through this shadow run the target's real method, including the injected hook below,
	 * so every nested bind here re-enters eftmod$setScopeUniforms.
	 */
	@Shadow public abstract void setUniform(String name, GpuBufferSlice buf);
	@Shadow public abstract void bindTexture(String name, @Nullable GpuTextureView view, @Nullable class_12137 sampler);

	@Inject(method = "setPipeline", at = @At("HEAD"))
	public void scopeRenderPass(RenderPipeline renderPipeline, CallbackInfo ci) {
		// Every flag is reassigned on each setPipeline by comparing against a fixed pipeline, so
		// flags left over from the previous pipeline are cleared.
		EFTModMain.scopeActive = renderPipeline == EFTModMain.SCOPE_PIPELINE;
		// Set only while the scope-view world pipeline is bound.
		ScopeViewRenderer.pipelineActive = ScopeViewRenderer.PIPELINE != null
				&& renderPipeline == ScopeViewRenderer.PIPELINE;
		EFTModMain.vigActive = renderPipeline == EFTModMain.VIGNETTE_PIPELINE;
		EFTModMain.smokeActive = renderPipeline == EFTModMain.SMOKE_PIPELINE;
		EFTModMain.armorActive = renderPipeline == EFTModMain.ARMOR_PIPELINE
				|| renderPipeline == EFTModMain.ARMOR_CUTOUT_PIPELINE;
		EFTModMain.terrainActive = renderPipeline == EFTModMain.TERRAIN_PIPELINE
				|| renderPipeline == EFTModMain.TERRAIN_CUTOUT_PIPELINE;
		EFTModMain.tracerActive = renderPipeline == EFTModMain.TRACER_PIPELINE;
		EFTModMain.laserQuadActive = renderPipeline == EFTModMain.LASER_PIPELINE;
		EFTModMain.sunShadowActive = renderPipeline == EFTModMain.TERRAIN_SHADOW_PIPELINE
				|| renderPipeline == EFTModMain.TERRAIN_SHADOW_CUTOUT_PIPELINE;
		EFTModMain.bedrockShadowActive = renderPipeline == EFTModMain.BEDROCK_SHADOW_PIPELINE;
		EFTModMain.staticLodActive = renderPipeline == StaticLodRenderer.PIPELINE;
		EFTModMain.entityPipelineActive = renderPipeline == EFTModMain.ENTITY_PIPELINE;
		EFTModMain.gasPipelineActive = renderPipeline == EFTModMain.GAS_PIPELINE;

		// Per-pass uniforms, bound once when the pipeline is set.
		if (EFTModMain.gasPipelineActive) setUniform("GASData", ScopeRenderer.gasSlice);

		// Canted sight plates use their own ScopeData slice on the collimator pipeline.
		if (renderPipeline == EFTModMain.COLLIMATOR_PIPELINE && CantedSight.plateThisFrame() && CantedSight.collimatorSlice != null)
			setUniform("ScopeData", CantedSight.collimatorSlice);

		if (EFTModMain.entityPipelineActive) {
			setUniform("SunData", ScopeRenderer.sunSlice);
			setUniform("PointLightData", ScopeRenderer.pointLightSlice);
		}
		if (renderPipeline == EFTModMain.RAIN_PIPELINE) {
			setUniform("WeatherData", WeatherFX.slice());
		}

		// Static LOD draws get none of the bindings below, and the slice hook also returns at once
		// for them.
		if (EFTModMain.staticLodActive) {
			return;
		}

		if (EFTModMain.vigActive) setUniform("VigData", ScopeRenderer.currentVigSlice);
		if (EFTModMain.smokeActive) setUniform("SmokeData", ScopeRenderer.smokeSlice);
		if (EFTModMain.armorActive || EFTModMain.terrainActive) {
			// The shared sampler is created lazily from the sampler cache with nearest filtering
			// and reused by all later binds; the same check guards each place that needs it.
			if (EFTModMain.SHADOW_SAMPLER == null)
				EFTModMain.SHADOW_SAMPLER = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
			if (EFTModMain.currentShadowTarget != null)
				bindTexture("SunShadowMap", EFTModMain.currentShadowTarget.method_71640(), EFTModMain.SHADOW_SAMPLER);
			// Bind all flash shadow maps
			for (int flashIndex = 0; flashIndex < 8; flashIndex++) {
				if (EFTModMain.FLASH_SHADOW_TARGETS[flashIndex] != null)
					bindTexture("FlashShadowMap" + flashIndex, EFTModMain.FLASH_SHADOW_TARGETS[flashIndex].method_71640(), EFTModMain.SHADOW_SAMPLER);
			}
			// Bind laser depth map so it's available for terrain and armor passes
			if (EFTModMain.LASER_DEPTH_SCRATCH != null)
				bindTexture("LaserDepthMap", EFTModMain.LASER_DEPTH_SCRATCH.method_71640(), EFTModMain.SHADOW_SAMPLER);
			// Shadow and light inputs for the GBuffer shader
			setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
			// The flash and laser slices are null-checked, but the sun, point-light and
			// terrain-shadow slices are passed as they are.
			if (ScopeRenderer.flashShadowSlice != null) setUniform("FlashShadowData", ScopeRenderer.flashShadowSlice);
			if (ScopeRenderer.laserDepthSlice != null) setUniform("LaserDepthData", ScopeRenderer.laserDepthSlice);
			setUniform("SunData", ScopeRenderer.sunSlice);
			setUniform("PointLightData", ScopeRenderer.pointLightSlice);
			// Only the armor pipelines receive weather data here; terrain does not.
			if (EFTModMain.armorActive) setUniform("WeatherData", WeatherFX.slice());
		}
		if (EFTModMain.tracerActive) setUniform("TracerData", ScopeRenderer.tracerSlice);
		if (EFTModMain.laserQuadActive) {
			if (EFTModMain.SHADOW_SAMPLER == null)
				EFTModMain.SHADOW_SAMPLER = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
			if (EFTModMain.LASER_DEPTH_SCRATCH != null)
				bindTexture("LaserDepthMap", EFTModMain.LASER_DEPTH_SCRATCH.method_71640(), EFTModMain.SHADOW_SAMPLER);
			if (ScopeRenderer.laserDepthSlice != null)
				setUniform("LaserDepthData", ScopeRenderer.laserDepthSlice);
			setUniform("LaserCameraData", ScopeRenderer.laserCameraSlice);
		}
		// When laserDepthActive and flashlightShadowActive are both true, the laser caster slice
		// wins, so the flashlight caster is used only when no laser depth pass is running.
		if (EFTModMain.sunShadowActive || EFTModMain.bedrockShadowActive) {
			// Bind the caster matrix of whichever shadow is currently being rendered:
			// laser first, then flashlight, otherwise the sun.
			if (ScopeRenderer.laserDepthActive)
				setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
			else if (ScopeRenderer.flashlightShadowActive)
				setUniform("SunShadowData", ScopeRenderer.currentFlashCasterSlice);
			else
				setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
		}
	}

	// On any uniform bound while one of the mod's pipelines is active, also bind the
	// mod's own uniforms for that pipeline; calls for those names themselves are skipped
	// so the nested setUniform calls don't recurse.
	@Inject(method = "setUniform(Ljava/lang/String;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V", at = @At("HEAD"))
	private void eftmod$setScopeUniforms(String name, GpuBufferSlice buffer, CallbackInfo ci) {
		// Static LOD is checked before the chain, so none of the branches below ever applies to
		// it.
		if (EFTModMain.staticLodActive) return;
		// The else-if order decides which pipeline's uniforms are bound, and the scope-view
		// pipeline is tested first.
		if (ScopeViewRenderer.pipelineActive) {
			// The world draw into the hidden scope_view target reads both
			// ScopeData and ScopeViewData.
			if (!"ScopeData".equals(name) && !"ScopeViewData".equals(name)) {
				setUniform("ScopeData", ScopeRenderer.currentScopeSlice);
				if (ScopeViewRenderer.viewSlice != null)
					setUniform("ScopeViewData", ScopeViewRenderer.viewSlice);
			}
		} else if (EFTModMain.scopeActive) {
			// Outside binds on the scope pipeline are followed by the current scope slice; the
			// nested ScopeData call is skipped.
			if (!"ScopeData".equals(name)) setUniform("ScopeData", ScopeRenderer.currentScopeSlice);
		} else if (EFTModMain.armorActive || EFTModMain.terrainActive) {
			// These are exactly the names this branch binds itself, so the nested calls stop here,
			// while a bind under any other name triggers a full rebind of the textures and slices
			// below.
			if ("SunData".equals(name) || "PointLightData".equals(name) || "SunShadowData".equals(name) || "FlashShadowData".equals(name) || "LaserDepthData".equals(name) || "WeatherData".equals(name)) return;
			if (EFTModMain.SHADOW_SAMPLER == null) EFTModMain.SHADOW_SAMPLER = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
			if (EFTModMain.currentShadowTarget != null) bindTexture("SunShadowMap", EFTModMain.currentShadowTarget.method_71640(), EFTModMain.SHADOW_SAMPLER);
			// Re-bind all flash shadow maps on every terrain draw
			for (int flashIndex = 0; flashIndex < 8; flashIndex++) {
				if (EFTModMain.FLASH_SHADOW_TARGETS[flashIndex] != null)
					bindTexture("FlashShadowMap" + flashIndex, EFTModMain.FLASH_SHADOW_TARGETS[flashIndex].method_71640(), EFTModMain.SHADOW_SAMPLER);
			}
			// Re-bind laser depth map on every terrain draw
			if (EFTModMain.LASER_DEPTH_SCRATCH != null)
				bindTexture("LaserDepthMap", EFTModMain.LASER_DEPTH_SCRATCH.method_71640(), EFTModMain.SHADOW_SAMPLER);
			// Always provide the current slices to the GBuffer shader.
			setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
			if (ScopeRenderer.flashShadowSlice != null) setUniform("FlashShadowData", ScopeRenderer.flashShadowSlice);
			if (ScopeRenderer.laserDepthSlice != null) setUniform("LaserDepthData", ScopeRenderer.laserDepthSlice);
			setUniform("SunData", ScopeRenderer.sunSlice);
			setUniform("PointLightData", ScopeRenderer.pointLightSlice);
			if (EFTModMain.armorActive) setUniform("WeatherData", WeatherFX.slice());
		} else if (EFTModMain.tracerActive) {
			// Only the tracer slice is bound, and the nested TracerData call is skipped.
			if (!"TracerData".equals(name)) setUniform("TracerData", ScopeRenderer.tracerSlice);
		} else if (EFTModMain.sunShadowActive || EFTModMain.bedrockShadowActive) {
			// Same caster selection as in setPipeline.
			if (!"SunShadowData".equals(name)) {
				// This picks the caster in the same order as setPipeline, laser first, so a shader
				// bind under another name still leaves the active caster's matrix bound.
				if (ScopeRenderer.laserDepthActive)
					setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
				else if (ScopeRenderer.flashlightShadowActive)
					setUniform("SunShadowData", ScopeRenderer.currentFlashCasterSlice);
				else
					setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
			}
		} else if (EFTModMain.laserQuadActive) {
			// These names are skipped so the nested laser binds below do not recurse.
			if ("LaserDepthMap".equals(name) || "LaserDepthData".equals(name) || "LaserCameraData".equals(name)) return;
			if (EFTModMain.SHADOW_SAMPLER == null) EFTModMain.SHADOW_SAMPLER = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
			if (EFTModMain.LASER_DEPTH_SCRATCH != null) bindTexture("LaserDepthMap", EFTModMain.LASER_DEPTH_SCRATCH.method_71640(), EFTModMain.SHADOW_SAMPLER);
			if (ScopeRenderer.laserDepthSlice != null) setUniform("LaserDepthData", ScopeRenderer.laserDepthSlice);
			setUniform("LaserCameraData", ScopeRenderer.laserCameraSlice);
		} else if (EFTModMain.entityPipelineActive) {
			// Either name ends recursion here, because each nested call for SunData or
			// PointLightData fails this test.
			if (!"SunData".equals(name) && !"PointLightData".equals(name)) {
				setUniform("SunData", ScopeRenderer.sunSlice);
				setUniform("PointLightData", ScopeRenderer.pointLightSlice);
			}
		} else if (EFTModMain.gasPipelineActive) {
			// Outside binds on the gas pipeline are followed by the gas slice; the nested GASData
			// call is skipped.
			if (!"GASData".equals(name)) setUniform("GASData", ScopeRenderer.gasSlice);
		}
	}

	// Replaces whole-buffer bindings of the mod's uniform blocks (used by post passes)
	// with the mod's current slices.
	@Inject(method = "setUniform(Ljava/lang/String;Lcom/mojang/blaze3d/buffers/GpuBuffer;)V", at = @At("HEAD"), cancellable = true)
	private void eftmod$setPostPassUniforms(String name, GpuBuffer buffer, CallbackInfo ci) {
		// A matched name cancels the whole-buffer call, so the passed buffer is never bound, and
		// the slice is bound in its place; unmatched names go through unchanged. Each replacement
		// uses the slice overload and so also runs eftmod$setScopeUniforms.
		if ("FSData".equals(name)) {
			setUniform("FSData", ScopeRenderer.currentFSSlice);
			ci.cancel();
		} else if ("PointLightData".equals(name)) {
			setUniform("PointLightData", ScopeRenderer.pointLightSlice);
			ci.cancel();
		} else if ("SunShadowData".equals(name)) {
			// The laser caster is chosen first, then the flashlight caster, otherwise the sun
			// terrain slice, the same order as the other two hooks.
			if (ScopeRenderer.laserDepthActive)
				setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
			else if (ScopeRenderer.flashlightShadowActive)
				setUniform("SunShadowData", ScopeRenderer.currentFlashCasterSlice);
			else
				setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
			ci.cancel();
		} else if ("LaserCameraData".equals(name)) {
			// The whole-buffer bind is cancelled even when the laser quad is not active; in that
			// case this call binds nothing under LaserCameraData.
			if (EFTModMain.laserQuadActive) setUniform("LaserCameraData", ScopeRenderer.laserCameraSlice);
			ci.cancel();
		} else if ("SunData".equals(name)) {
			setUniform("SunData", ScopeRenderer.sunSlice);
			ci.cancel();
		} else if ("GASData".equals(name)) {
			setUniform("GASData", ScopeRenderer.gasSlice);
			ci.cancel();
		} else if ("WeatherData".equals(name)) {
			setUniform("WeatherData", WeatherFX.slice());
			ci.cancel();
		} else if ("MarkData".equals(name)) {
			// Bullet marks come only through this whole-buffer path, and their slice is read fresh
			// on each call.
			setUniform("MarkData", BulletMarks.slice());
			ci.cancel();
		}
	}
}
