package com.gmail.minecraftandmoar;
import com.gmail.minecraftandmoar.render.LaserBeamData;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10868;
import net.minecraft.class_11515;
import net.minecraft.class_11532;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_6367;
import net.minecraft.class_9909;
import net.minecraft.class_9916;
import net.minecraft.class_9923;
import net.minecraft.class_9925;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL30;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
	public static boolean SHADOWS_ENABLED = true;
	public static class_276 currentShadowTarget;
	public static Matrix4f currentSunViewProjection;
	private static final Map<UUID, BedrockShadowModel> BEDROCK_SHADOW_CACHE = new HashMap<>();
	public static List<Flashlight> ACTIVE_FLASHLIGHTS = new ArrayList<>();
	public static List<Laser> ACTIVE_LASERS = new ArrayList<>();

	public static final class_6367[] FLASH_SHADOW_TARGETS = new class_6367[8];
	public static class_6367 LASER_DEPTH_SCRATCH;
	public static int[] LASER_DEPTH_FBOS = new int[32];
	private static int LASER_DEPTH_SOURCE_FBO = 0;

	public static final Matrix4f[] FIRST_PERSON_LASER_VIEW_PROJECTIONS = new Matrix4f[32];
	public static RenderPipeline BEDROCK_SHADOW_PIPELINE;
	public static RenderPipeline TERRAIN_SHADOW_PIPELINE;
	public static int FIRST_PERSON_LASER_COUNT = 0;
	public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS;

	@Environment(EnvType.CLIENT)
	public record Laser(Vector3f position, Vector3f direction, Vector4f params, int priority) {}
	@Environment(EnvType.CLIENT)
	public record SubAttachment(String mount, String subAttName, int state) {
		/**
		 * An empty slot is marked by the literal text "null" in any letter case, not by a Java
		 * null. A null name throws here.
		 */
		public boolean isEmpty() {
			return subAttName.equalsIgnoreCase("null");
		}
	}

	@Environment(EnvType.CLIENT)
	public enum EmitterType {
		FLASHLIGHT, VISIBLE_LASER, IR_LASER
	}

	@Environment(EnvType.CLIENT)
	private record BedrockShadowModel(GpuBuffer vertexBuffer, int vertexCount) {
		/**
		 * Frees the GPU vertex buffer. The record must not be drawn after this.
		 */
		void close() {
			vertexBuffer.close();
		}
	}

	/**
	 * Returns true when the emitter of the given type is dark. Any attachment other than
	 * "ubflashlight" or "taclaser" counts as off for every type. For example, taclaser in state 3
	 * lights the flashlight and the IR laser but not the visible laser.
	 */
	public static boolean isEmitterOff(SubAttachment sub, EmitterType type) {
		String name = sub.subAttName();
		int state = sub.state();

		if (name.equalsIgnoreCase("ubflashlight")) {
			return !(state == 1 && type == EmitterType.FLASHLIGHT);
		}
		if (name.equalsIgnoreCase("taclaser")) {
			return switch (state) {
				case 1 -> type != EmitterType.FLASHLIGHT;
				case 2 -> !(type == EmitterType.FLASHLIGHT || type == EmitterType.VISIBLE_LASER);
				case 3 -> !(type == EmitterType.FLASHLIGHT || type == EmitterType.IR_LASER);
				case 4 -> type != EmitterType.VISIBLE_LASER;
				case 5 -> type != EmitterType.IR_LASER;
				default -> true;
			};
		}
		return true;
	}

	public static void addShadowPass(class_9909 frameGraphBuilder, class_4184 camera, class_11532 allChunksInfo) {
		// This is a 4096x4096 depth-backed target created fresh by the frame graph for this pass.
		class_9923 shadowDesc = new class_9923(4096, 4096, true, 0);

		class_9916 pass = frameGraphBuilder.method_61911("tarkraft_shadow");
		class_9925<class_276> shadowHandle = pass.method_61930("tarkraft_shadow", shadowDesc);

		pass.method_61924();

		pass.method_61929(() -> {
			class_276 shadowTarget = shadowHandle.get();
			currentShadowTarget = shadowTarget;

			GpuTextureView colorView = shadowTarget.method_71639();
			GpuTextureView depthView = shadowTarget.method_71640();
			if (colorView == null) throw new IllegalStateException("Shadow target has no color texture");
			if (depthView == null) throw new IllegalStateException("Shadow target has no depth texture");

			Vector3f sunDir = ClientLightShaderManager.getSunDirectionWorld(class_310.method_1551()).normalize();

			class_243 shadowCenter = camera.method_71156();

			Matrix4f sunViewProj = computeSunViewProjection(shadowCenter, sunDir);
			// This stores a copy, so later changes to sunViewProj do not alter the published
			// matrix.
			currentSunViewProjection = new Matrix4f(sunViewProj);

			GpuDevice device = RenderSystem.getDevice();

			// The target is cleared to depth 1.0 before the shadows check, so with shadows off it
			// still holds a uniform far-depth map.
			device.createCommandEncoder().clearColorAndDepthTextures(
					shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
			);

			// The uniform slice is also written before the early return, so readers of
			// sunTerrainShadowSlice see this frame's matrix either way.
			ScopeRenderer.sunTerrainShadowSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
					new SunShadowUniform(sunViewProj, getCameraToWorldMatrix(), 0.0f, isSunShadowActive())
			);

			// With shadows off, the target is still cleared above but the shadow-caster draws below are skipped
			if (!SHADOWS_ENABLED) return;

			ShadowCasters.upload();

			try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
					() -> "Tarkraft Shadow Pass",
					colorView,
					java.util.OptionalInt.empty(),
					depthView,
					OptionalDouble.of(1.0)
			)) {
				RenderSystem.bindDefaultUniforms(renderPass);

				RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
				// When the reported count is zero, no sequential index buffer is fetched, and both
				// index buffer and type are passed as null.
				GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
				VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

				List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
						(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
				if (solidDraws != null && !solidDraws.isEmpty()) {
					renderPass.setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
					renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
					renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
				}

				List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
						(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
				if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
					renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
					renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
				}

				if (!VISIBLE_MODELS.isEmpty()) {
					renderPass.setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
					renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
					for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
						if (modelData == null) continue;
						// Models without a cached shadow mesh are skipped instead of drawn.
						BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
						if (shadowModel == null) continue;
						renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
						renderPass.draw(0, shadowModel.vertexCount);
					}
				}

				ShadowCasters.draw(renderPass, ScopeRenderer.sunTerrainShadowSlice);
			}
		});
	}

	public static void addLaserDepthPass(class_9909 frameGraphBuilder, class_11532[] perCameraChunks) {
		List<Laser> lasers = ACTIVE_LASERS;
		if (lasers == null || lasers.isEmpty()) return;

		// The cap of 32 matches the LASER_DEPTH_FBOS and FIRST_PERSON_LASER_VIEW_PROJECTIONS
		// lengths. perCameraChunks must have at least this many entries, or indexing throws.
		int activeLasers = Math.min(lasers.size(), 32);
		for (int i = 0; i < activeLasers; i++) {
			Laser laser = lasers.get(i);
			if (laser == null) continue;
			class_11532 allChunksInfo = perCameraChunks[i];
			if (allChunksInfo == null) continue;
			final int index = i;

			class_9916 pass = frameGraphBuilder.method_61911("tarkraft_laser_depth_" + index);
			pass.method_61924();

			// The lambda runs later, when the frame graph executes, and uses the laser and chunk
			// info captured now.
			pass.method_61929(() -> {
				// Every laser index renders into this same scratch target. The per-laser result
				// lives only in LASER_DEPTH_FBOS after the copy below.
				class_6367 shadowTarget = EFTModMain.LASER_DEPTH_SCRATCH;
				GpuTextureView colorView = shadowTarget.method_71639();
				GpuTextureView depthView = shadowTarget.method_71640();
				if (colorView == null) throw new IllegalStateException("Laser depth scratch has no color texture");
				if (depthView == null) throw new IllegalStateException("Laser depth scratch has no depth texture");

				Matrix4f laserViewProj;
				// Lasers below FIRST_PERSON_LASER_COUNT take their precomputed matrix, so
				// first-person lasers must come first in ACTIVE_LASERS. The copy keeps the shared
				// array entry from being modified.
				if (index < FIRST_PERSON_LASER_COUNT) {
					laserViewProj = new Matrix4f(FIRST_PERSON_LASER_VIEW_PROJECTIONS[index]);
				} else {
					laserViewProj = computeLaserViewProjection(laser.position(), laser.direction());
				}

				ScopeRenderer.currentLaserCasterSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
						new SunShadowUniform(laserViewProj, getCameraToWorldMatrix(), 2.0f, true)
				);

				ScopeRenderer.laserDepthActive = true;
				try {
					GpuDevice device = RenderSystem.getDevice();

					device.createCommandEncoder().clearColorAndDepthTextures(
							shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
					);

					try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
							() -> "Tarkraft Laser Depth Pass " + index,
							colorView,
							java.util.OptionalInt.empty(),
							depthView,
							OptionalDouble.of(1.0)
					)) {
						RenderSystem.bindDefaultUniforms(renderPass);

						RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
						GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
						VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

						List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
						if (solidDraws != null && !solidDraws.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
						if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						if (!VISIBLE_MODELS.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
							for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
								if (modelData == null) continue;
								BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
								if (shadowModel == null) continue;
								renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
								renderPass.draw(0, shadowModel.vertexCount);
							}
						}
					}

					// All laser passes share the one 8x8 scratch target, so each pass must copy
					// its depth out here before the next pass clears and redraws it.
					copyLaserDepthToArray(index);
				} finally {
					GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
					ScopeRenderer.laserDepthActive = false;
				}
			});
		}
	}

	/**
	 * index must be in 0..31 and LASER_DEPTH_FBOS[index] must name an existing framebuffer with a
	 * depth attachment. If the scratch has no depth texture, nothing is copied.
	 */
	public static void copyLaserDepthToArray(int index) {
		class_10868 srcDepth = (class_10868) (Object) LASER_DEPTH_SCRATCH.method_30278();
		if (srcDepth == null) return;

		int SCRATCH_SIZE = 8;

		ensureLaserDepthSourceFbo();
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, LASER_DEPTH_SOURCE_FBO);
		GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_TEXTURE_2D, srcDepth.method_68427(), 0);
		// Depth-only transfer, so colour read and draw buffers are disabled on both framebuffers.
		GL30.glReadBuffer(GL30.GL_NONE);

		// Blit the scratch depth into the FBO for this layer
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, LASER_DEPTH_FBOS[index]);
		GL30.glDrawBuffer(GL30.GL_NONE);

		// Depth blits must use GL_NEAREST, and source and destination rectangles are the same
		// size, so no scaling happens. SCRATCH_SIZE has to match the 8x8 size in
		// ensureLaserDepthScratch.
		GL30.glBlitFramebuffer(0, 0, SCRATCH_SIZE, SCRATCH_SIZE,
							   0, 0, SCRATCH_SIZE, SCRATCH_SIZE,
							   GL30.GL_DEPTH_BUFFER_BIT, GL30.GL_NEAREST);

		// Both bindings are reset to the default framebuffer so later rendering does not write
		// into a laser layer.
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
	}

	public static void addFlashShadowPass(class_9909 frameGraphBuilder, class_11532[] perCameraChunks) {
		List<Flashlight> flashlights = ACTIVE_FLASHLIGHTS;
		if (flashlights == null || flashlights.isEmpty()) return;

		// The cap of 8 matches FLASH_SHADOW_TARGETS. ensureFlashShadowTargets must have run before
		// these passes execute, or the target lookup yields null.
		int activeFlashes = Math.min(flashlights.size(), 8);
		for (int i = 0; i < activeFlashes; i++) {
			Flashlight flash = flashlights.get(i);
			if (flash == null) continue;
			class_11532 allChunksInfo = perCameraChunks[i];
			if (allChunksInfo == null) continue;
			// Flashlights for which ShadowCasters declines rendering get no pass at all, and their
			// target keeps whatever it last held.
			if (!ShadowCasters.renderFlash(i)) continue;
			final int index = i;

			class_9916 pass = frameGraphBuilder.method_61911("tarkraft_flashlight_shadow_" + index);
			pass.method_61924();

			pass.method_61929(() -> {
				class_276 shadowTarget = FLASH_SHADOW_TARGETS[index];
				GpuTextureView colorView = shadowTarget.method_71639();
				GpuTextureView depthView = shadowTarget.method_71640();
				if (colorView == null) throw new IllegalStateException("Flashlight shadow target has no color texture");
				if (depthView == null) throw new IllegalStateException("Flashlight shadow target has no depth texture");

				Matrix4f flashViewProj = computeFlashViewProjection(flash.position(), flash.direction());

				// The third argument is 0 for the sun pass, 1 for flashlight passes and 2 for
				// laser passes, which keeps the three uses of the shared uniform type apart.
				ScopeRenderer.currentFlashCasterSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
						new SunShadowUniform(flashViewProj, getCameraToWorldMatrix(), 1.0f, true)
				);

				ScopeRenderer.flashlightShadowActive = true;
				try {
					GpuDevice device = RenderSystem.getDevice();

					device.createCommandEncoder().clearColorAndDepthTextures(
							shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
					);

					ShadowCasters.upload();

					try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
							() -> "Tarkraft Flashlight Shadow Pass " + index,
							colorView,
							java.util.OptionalInt.empty(),
							depthView,
							OptionalDouble.of(1.0)
					)) {
						RenderSystem.bindDefaultUniforms(renderPass);

						RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
						GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
						VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

						List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
						if (solidDraws != null && !solidDraws.isEmpty()) {
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
						if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						if (!VISIBLE_MODELS.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentFlashCasterSlice);
							renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
							for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
								if (modelData == null) continue;
								BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
								if (shadowModel == null) continue;
								renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
								renderPass.draw(0, shadowModel.vertexCount);
							}
						}

						ShadowCasters.draw(renderPass, ScopeRenderer.currentFlashCasterSlice);
					}
				} finally {
					ScopeRenderer.flashlightShadowActive = false;
				}
			});
		}
	}

	public static Matrix4f computeLaserViewProjection(Vector3f laserPos, Vector3f laserDir) {
		Vector3f lightDir = new Vector3f(laserDir).normalize();

		Vector3f up = new Vector3f(0, 1, 0);
		// When the direction is within about 8 degrees of vertical (|dot| > 0.99), a world-up
		// lookAt degenerates, so Z is used as up. A zero direction normalizes to NaN and yields a
		// NaN matrix.
		if (Math.abs(lightDir.dot(up)) > 0.99f) {
			up.set(0, 0, 1);
		}

		Matrix4f lightView = new Matrix4f().lookAt(
				laserPos,
				new Vector3f(laserPos).add(lightDir),
				up
		);

		// The order is projection times view, so points are moved into laser space first and then
		// projected.
		return new Matrix4f(LaserBeamData.LASER_PROJECTION)
				.mul(lightView);
	}

	@Environment(EnvType.CLIENT)
	public record Flashlight(Vector3f position, Vector3f direction, int priority) {}

	public static Matrix4f computeFlashViewProjection(Vector3f pos, Vector3f dir) {
		Vector3f lightDir = new Vector3f(dir).normalize();

		Vector3f up = new Vector3f(0, 1, 0);
		// This uses the same near-vertical up swap as computeLaserViewProjection.
		if (Math.abs(lightDir.dot(up)) > 0.99f) {
			up.set(0, 0, 1);
		}

		Matrix4f lightView = new Matrix4f().lookAt(
				pos,
				new Vector3f(pos).add(lightDir),
				up
		);

		// 64 range / 0.05 near
		Matrix4f projection = new Matrix4f().perspective((float)Math.toRadians(70.0), 1.0f, 0.05f, 64.0f);

		return projection.mul(lightView);
	}

	public static void ensureFlashShadowTargets() {
		// Only slot 0 is checked, because all eight targets are always created together.
		if (FLASH_SHADOW_TARGETS[0] != null) return;
		for (int i = 0; i < 8; i++) {
			FLASH_SHADOW_TARGETS[i] = new class_6367(
					"Tarkraft Flashlight Shadow " + i,
					512, 512, true
			);
		}
	}

	/**
	 * The 8x8 size is tied to SCRATCH_SIZE in copyLaserDepthToArray.
	 */
	public static void ensureLaserDepthScratch() {
		if (LASER_DEPTH_SCRATCH != null) return;
		LASER_DEPTH_SCRATCH = new class_6367(
				"Tarkraft Laser Depth Scratch",
				8, 8, true
		);
	}
}
