package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.FirstPersonSpace;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_11280;
import net.minecraft.class_11286;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_241;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the world along the optic's line of sight into a texture that the scope overlay samples
 * inside the tube, dimmed by how well the player's eye lines up with the lens.
 */
@Environment(EnvType.CLIENT)
public final class ScopeViewRenderer {

	/** The first-person hand FOV, as kept by {@link FirstPersonSpace#handFov}. */
	private static float handFov() { return FirstPersonSpace.handFov; }

	private static final String MOD_ID = "eftmod";
	public static final class_2960 TEXTURE_ID = class_2960.method_60655(MOD_ID, "scope_view");
	/** Near clip of the scope camera. */
	private static final float NEAR_PLANE = 1.5f;
	/** Width and height of the square scope render target. */
	private static final int TARGET_SIZE = 1024;
	private static final int UPDATE_INTERVAL = 1;
	/** Hand FOV the capture offsets are normalized against (half of it is used as the tangent angle). */
	private static final float HAND_FOV = 70.0f;
	private static final boolean REST_CALIBRATION = true;
	/** Scale applied to the eye box, the blackout band and the eye offsets sent to the shader. */
	private static final float EYE_BOX_SCALE = 1.0f;
	/**
	 * Debug mode, an index into DEBUG_MODE_NAMES. Any mode other than 0 shows a readout; mode 2 and up
	 * force an aligned view; mode 3 also aims the optic camera along the camera axis.
	 */
	public static int debugMode = 0;
	public static final String[] DEBUG_MODE_NAMES = {"Off", "Readout", "Force Aligned", "Camera Axis"};
	private static float debugRawX, debugRawY, debugRestX, debugRestY, debugLegacyX, debugLegacyY, debugAds, debugTrueVisibility, debugScopeFov;
	private static boolean forcesAligned() { return debugMode >= 2; }
	private static String debugState = "-";
	private static long debugLastLogNanos;
	private static final Vector3f debugOpticCenter = new Vector3f();
	/** How fast the learned rest offset follows gradual drift while the player holds steady. */
	private static final float REST_LEARN_PER_SECOND = 1.5f;
	private static final float SHADOW_SIGN_X = 1.0f;
	private static final float SHADOW_SIGN_Y = 1.0f;

	private ScopeViewRenderer() {}

	/**
	 * Per-optic view-pass tuning: the eye box half-extent (inner edge of the blackout band), the outer
	 * edge of the blackout band, and the shadow gain passed to the shader.
	 */
	@Environment(EnvType.CLIENT)
	public record Profile(float eyeBox, float blackout, float shadowGain) {}

	private static final Profile DEFAULT_PROFILE = new Profile(0.045f, 0.105f, 5.0f);
	private static final Map<String, Profile> PROFILES = Map.ofEntries(
		Map.entry("acog", new Profile(0.040f, 0.095f, 5.5f)),
		Map.entry("acogcanted", new Profile(0.040f, 0.095f, 5.5f)),
		Map.entry("pso1", new Profile(0.022f, 0.060f, 8.0f)),
		Map.entry("retro2xak", new Profile(0.060f, 0.135f, 4.0f)),
		Map.entry("scopevuduu", DEFAULT_PROFILE),
		Map.entry("scopekarrina", DEFAULT_PROFILE),
		Map.entry("valdayps320", new Profile(0.070f, 0.150f, 3.5f))
	);

	/** True while the view pass renders. */
	public static boolean rendering;
	public static boolean pipelineActive;
	/** Draws the scope view image, the reticle and the occluder depth onto the lens. */
	public static RenderPipeline PIPELINE;
	/** Uniform slice holding the current ScopeViewData. */
	public static GpuBufferSlice viewSlice;
	/** Set once the pass throws; disables the view pass for the session. */
	private static boolean failed;

	private static class_6367 target;
	private static TargetTexture targetTexture;
	private static class_11286 projectionBuffer;

	/**
	 * This must match the two vec4 values written in method_71104, which comes to 32 bytes under
	 * std140.
	 */
	private static final int VIEW_DATA_SIZE = new Std140SizeCalculator().putVec4().putVec4().get();
	private static class_11280<ViewUniform> VIEW_UNIFORMS;
	private static final Map<class_2960, class_1921> RENDER_TYPES = new HashMap<>();
	/**
	 * Learned rest offset per scope and receiver: where the optic sits relative to the line of sight
	 * while the player holds it steady. Eye offsets are measured from it.
	 */
	private static final Map<String, class_241> REST_OFFSETS = new HashMap<>();
	/**
	 * Seconds fully aimed before the rest offset is learned, and seconds near black while settled
	 * before it is re-learned.
	 */
	private static final float SETTLE_SECONDS = 0.30f, RELEARN_SECONDS = 0.35f;
	private static long aimedSinceNanos, blackSinceNanos;
	private static final Vector3f OPTIC_FORWARD = new Vector3f(0, 0, -1);
	private static final Vector3f OPTIC_UP = new Vector3f(0, 1, 0);

	private static String capturedScope = "";
	private static long capturedFrame = Long.MIN_VALUE;
	private static long capturedNanos;
	private static float eyeX, eyeY; // eye offset from the learned rest, as a fraction of the screen's tangent span
	private static float visibility; // how strongly the view shows, 0 to 1, derived from the eye offset
	/** Profile in effect at the last capture, used for the uniform and the readout. */
	private static Profile capturedProfile = DEFAULT_PROFILE;
	private static long frameCounter;
	private static boolean imageValid;

	/** Whether this scope gets the live view pass (anything with a profile). */
	public static boolean usesViewPass(String scopeName) {
		// After fail(), this is false for every scope, which turns the view pass off for the rest
		// of the session.
		return !failed && scopeName != null && PROFILES.containsKey(scopeName);
	}

	/**
	 * Called while the optic is drawn, with its pose. Measures how far the optic center sits from where
	 * its axis points, learns the player's rest offset, and derives the view visibility from it.
	 */
	public static void captureOptic(Matrix4f opticPose, String scopeName, float adsProgress) {
		if (!usesViewPass(scopeName)) return;
		class_310 client = class_310.method_1551();
		class_4184 camera = client.field_1773.method_19418();
		// Bring the pose into camera space and undo the first-person bob.
		Quaternionf toCamera = new Quaternionf(camera.method_23767()).conjugate();
		Matrix4f unbob = new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert();
		Vector3f forward = opticPose.transformDirection(new Vector3f(0, 0, -1));
		Vector3f up = opticPose.transformDirection(new Vector3f(0, 1, 0));
		toCamera.transform(forward);
		toCamera.transform(up);
		unbob.transformDirection(forward);
		unbob.transformDirection(up);
		// A degenerate pose leaves the previous axis and capture untouched.
		if (forward.lengthSquared() < 1.0e-8f || up.lengthSquared() < 1.0e-8f) return;
		OPTIC_FORWARD.set(forward).normalize();
		OPTIC_UP.set(up).normalize();
		// Offset of the optic center from the direction its axis points, in tangent units.
		Vector3f opticCenter = opticPose.transformPosition(new Vector3f());
		toCamera.transform(opticCenter);
		unbob.transformPosition(opticCenter);
		float forwardDepth = Math.max(0.0001f, -OPTIC_FORWARD.z);
		float opticDepth = Math.max(0.0001f, -opticCenter.z);
		// Both terms are x/(-z) screen tangents, so the difference is how far the lens center sits
		// off the point the axis aims at. Depths are floored at 0.0001 so a point at or behind the
		// eye cannot divide by zero.
		float offsetTanX = opticCenter.x / opticDepth - OPTIC_FORWARD.x / forwardDepth;
		float offsetTanY = opticCenter.y / opticDepth - OPTIC_FORWARD.y / forwardDepth;
		// Normalize by the full tangent span of the hand FOV.
		float tanFull = 2.0f * (float) Math.tan(Math.toRadians(HAND_FOV * 0.5));
		float rawX = offsetTanX / tanFull, rawY = offsetTanY / tanFull;
		// Clamped elapsed time drives the rest learning.
		long now = System.nanoTime();
		// The step is clamped to 0.1 s, so the first call (capturedNanos still 0) or a long pause
		// moves the rest by at most 0.15 of the gap.
		float dt = class_3532.method_15363((now - capturedNanos) / 1e9f, 0f, 0.1f);
		capturedNanos = now;
		// Rest offset is keyed by scope and receiver.
		String restKey = scopeName + "|" + EFTModMain.currentReceiver;
		class_241 offset = REST_OFFSETS.get(restKey);
		// Fully aimed: ADS finished and no sight switch in progress.
		float swap = CantedSight.switchWeight(scopeName);
		boolean adsNow = adsProgress >= 0.999f && swap <= 0.0f;
		// Leaving ADS or starting a sight switch restarts both timers, so settling and re-learning
		// always count from a fresh, uninterrupted aim.
		if (!adsNow) { aimedSinceNanos = 0L; blackSinceNanos = 0L; }
		else if (aimedSinceNanos == 0L) aimedSinceNanos = now;
		// Learning waits SETTLE_SECONDS after full ADS and pauses during recoil or an optic
		// animation, so transient poses never become the rest.
		boolean aimed = adsNow && (now - aimedSinceNanos) / 1e9f >= SETTLE_SECONDS && !EFTModMain.isRecoilAnimationPlaying && EFTModMain.OPTIC_ANIMATION_DELTA == null;
		if (aimed) {
			if (offset == null) {
				offset = new class_241(rawX, rawY);
				REST_OFFSETS.put(restKey, offset);
			}
			else {
				float k = class_3532.method_15363(REST_LEARN_PER_SECOND * dt, 0f, 1f);
				float dx = rawX - offset.field_1343, dy = rawY - offset.field_1342;
				// The threshold is 0.08 in raw screen-span units, nearly twice the default eye
				// box. A deliberate look off-axis therefore reads as misalignment instead of being
				// absorbed into the rest.
				if (dx * dx + dy * dy < 0.08f * 0.08f) { // gradual drift only; larger jumps leave the rest alone
					offset = new class_241(offset.field_1343 + dx * k, offset.field_1342 + dy * k);
					REST_OFFSETS.put(restKey, offset);
				}
			}
		}
		// With no learned rest yet, an aimed but unsettled optic is measured against itself, so
		// the eye offset is 0 and the view shows. When not aimed, the offset is measured from
		// zero.
		if (offset == null) offset = adsNow ? new class_241(rawX, rawY) : class_241.field_1340;
		eyeX = rawX - offset.field_1343;
		eyeY = rawY - offset.field_1342;
		debugRawX = rawX; debugRawY = rawY; debugRestX = offset.field_1343; debugRestY = offset.field_1342; debugAds = adsProgress; debugOpticCenter.set(opticCenter);
		class_241 legacy = EFTModMain.RETICLE_PLANE_OFFSET;
		float gh = Math.max(1.0f, client.method_22683().method_4502());
		debugLegacyX = legacy == null ? 0.0f : legacy.field_1343 / gh;
		debugLegacyY = legacy == null ? 0.0f : legacy.field_1342 / gh;
		Profile profile = PROFILES.getOrDefault(scopeName, DEFAULT_PROFILE);
		// Zooming in tightens the eye box and the blackout band.
		ZoomRange range = EFTModMain.ZOOMABLE_SCOPES.get(scopeName);
		if (range != null && range.max() > range.min()) {
			float zoomT = class_3532.method_15363((EFTModMain.currentCaptureLevel - range.min()) / (range.max() - range.min()), 0f, 1f);
			// The shrink factor runs from 1.15 at the zoom minimum to 0.75 at the maximum. Shadow
			// gain is divided by it, so higher zoom darkens the edge more strongly.
			float shrink = class_3532.method_16439(zoomT, 1.15f, 0.75f);
			profile = new Profile(profile.eyeBox() * shrink, profile.blackout() * shrink, profile.shadowGain() / shrink);
		}
		capturedProfile = profile;
		float misalignment = (float) Math.sqrt(eyeX * eyeX + eyeY * eyeY);
		// Visibility is 1 inside the eye box and 0 past the blackout edge, ramping linearly
		// between them. With the default profile (0.045, 0.105), a misalignment of 0.075 gives
		// (0.075 - 0.045) / 0.06 = 0.5 before smoothing. The 0.0001 floor avoids dividing by zero
		// when blackout equals eyeBox.
		visibility = 1.0f - class_3532.method_15363((misalignment - profile.eyeBox() * EYE_BOX_SCALE) / Math.max(0.0001f, (profile.blackout() - profile.eyeBox()) * EYE_BOX_SCALE), 0f, 1f);
		visibility = visibility * visibility * (3.0f - 2.0f * visibility); // smoothstep
		// Re-learn the rest after staying near black while settled for RELEARN_SECONDS.
		if (aimed && visibility < 0.05f) {
			if (blackSinceNanos == 0L) blackSinceNanos = now;
			else if ((now - blackSinceNanos) / 1e9f >= RELEARN_SECONDS) {
				REST_OFFSETS.put(restKey, new class_241(rawX, rawY));
				// Rebase this frame too: eye at the new rest, fully lined up.
				eyeX = 0.0f; eyeY = 0.0f; visibility = 1.0f;
				blackSinceNanos = 0L;
			}
		}
		else blackSinceNanos = 0L;
		// During a sight switch the view fades out with the switch weight.
		if (swap > 0.0f) visibility = Math.min(visibility, (1.0f - swap) * (1.0f - swap) * (3.0f - 2.0f * (1.0f - swap)));
		debugTrueVisibility = visibility;
		// Debug: force a perfectly aligned view while fully aimed.
		if (forcesAligned() && adsNow) { visibility = 1.0f; eyeX = 0.0f; eyeY = 0.0f; }
		capturedScope = scopeName;
		capturedFrame = EFTModMain.RENDER_FRAME_ID;
	}

	/** Target, camera matrices and projection slice for one scope view render. */
	@Environment(EnvType.CLIENT)
	public record Frame(class_276 target, Matrix4f view, Matrix4f projection, GpuBufferSlice projectionSlice) {}

	/** Builds this frame's scope camera and uniforms, or returns null when there is nothing to render. */
	public static Frame prepare(class_4184 camera, Matrix4f mainProjection) {
		if (failed) return null;
		Frame frame = prepareFrame(camera, mainProjection);
		if (debugMode != 0) debugReadout();
		return frame;
	}

	private static Frame prepareFrame(class_4184 camera, Matrix4f mainProjection) {
		class_310 client = class_310.method_1551();
		// The capture must come from this frame or the previous one. Otherwise the stored pose is
		// treated as gone.
		boolean available = EFTModMain.RENDER_FRAME_ID - capturedFrame <= 1
			&& usesViewPass(capturedScope) && client.field_1690.method_31044().method_31034();
		// For a perspective matrix, m11 is 1 / tan(fov / 2), so this recovers the main
		// half-tangent.
		float mainHalfTan = 1.0f / Math.max(0.0001f, mainProjection.m11());
		float captureHalfTan = (float) Math.tan(Math.toRadians(handFov() * 0.5));
		// Scale the optic axis from the hand projection into the main projection.
		float k = mainHalfTan / captureHalfTan;
		// Copies are used here so the captured axis stays in camera space for the next frame and
		// for the readout.
		Vector3f forward = new Vector3f(OPTIC_FORWARD);
		forward.x *= k; forward.y *= k;
		forward.normalize();
		Vector3f up = new Vector3f(OPTIC_UP);
		if (debugMode == 3) { forward.set(0, 0, -1); up.set(0, 1, 0); } // debug: aim the optic camera along the camera axis
		// Only render when the optic axis is within 60 degrees of camera forward.
		boolean legible = forward.z <= -0.5f;
		boolean renderable = available && visibility > 0.001f;
		// The uniform is written even when nothing renders, with visibility 0, so the overlay
		// never shows a stale image.
		writeViewUniform(renderable && legible ? visibility : 0.0f);
		if (!renderable) {
			imageValid = false;
			debugState = !available ? "NO OPTIC CAPTURE (frame gap " + (EFTModMain.RENDER_FRAME_ID - capturedFrame) + ", scope '" + capturedScope + "')" : "SKIPPED: not lined up";
			return null;
		}
		if (!legible) {
			imageValid = false;
			debugState = "SKIPPED: scope axis more than 60 deg off camera";
			return null;
		}
		// The camera rotation takes the axis from camera space into world space for the look-along
		// view.
		camera.method_23767().transform(forward);
		camera.method_23767().transform(up);
		Matrix4f view = new Matrix4f().setLookAlong(forward, up);
		// The current capture level narrows the main FOV; the clamp keeps the projection valid.
		float tanHalf = mainHalfTan / Math.max(1.0f, EFTModMain.currentCaptureLevel);
		tanHalf = class_3532.method_15363(tanHalf, 0.002f, mainHalfTan);
		float fov = (float) Math.toDegrees(2.0 * Math.atan(tanHalf));
		Matrix4f projection = new Matrix4f().perspective(
			(float) Math.toRadians(fov), 1.0f, NEAR_PLANE, Math.max(3.0f, client.field_1773.method_32796()));
		debugScopeFov = fov;
		debugState = "RENDERED";
		ensureTarget();
		if (projectionBuffer == null) projectionBuffer = new class_11286("tarkraft scope view");
		return new Frame(target, view, projection, projectionBuffer.method_71123(projection));
	}

	/** Shows the debug readout in the action bar and logs the details at most once a second. */
	private static void debugReadout() {
		class_310 client = class_310.method_1551();
		float axisRight = (float) Math.toDegrees(Math.atan2(OPTIC_FORWARD.x, -OPTIC_FORWARD.z));
		float axisUp = (float) Math.toDegrees(Math.atan2(OPTIC_FORWARD.y, -OPTIC_FORWARD.z));
		Profile p = capturedProfile;
		String shortLine = String.format(Locale.ROOT,
			"[%s] %s | vis %.2f | off %.3f,%.3f (box %.3f-%.3f) | axis %.1f,%.1f deg | ads %.2f",
			DEBUG_MODE_NAMES[debugMode], debugState, debugTrueVisibility,
			debugRawX - debugRestX, debugRawY - debugRestY,
			p.eyeBox() * EYE_BOX_SCALE, p.blackout() * EYE_BOX_SCALE,
			axisRight, axisUp, debugAds);
		client.field_1705.method_1758(class_2561.method_43470(shortLine), false);
		long now = System.nanoTime();
		// The action bar updates every frame, but the console line is limited to once per second.
		if (now - debugLastLogNanos < 1_000_000_000L) return;
		debugLastLogNanos = now;
		System.out.println(String.format(Locale.ROOT,
			"[Tarkraft ScopeDebug] %s scope=%s zoom=%.2f scopeFov=%.2f | raw %.4f,%.4f rest %.4f,%.4f old %.4f,%.4f | forward %.4f,%.4f,%.4f up %.4f,%.4f,%.4f | optic %.4f,%.4f,%.4f",
			shortLine, capturedScope, EFTModMain.currentCaptureLevel, debugScopeFov,
			debugRawX, debugRawY, debugRestX, debugRestY, debugLegacyX, debugLegacyY,
			OPTIC_FORWARD.x, OPTIC_FORWARD.y, OPTIC_FORWARD.z,
			OPTIC_UP.x, OPTIC_UP.y, OPTIC_UP.z,
			debugOpticCenter.x, debugOpticCenter.y, debugOpticCenter.z));
	}

	public static void onRendered() { imageValid = true; }

	public static void fail(Throwable cause) {
		// Marks the pass as failed so usesViewPass returns false and the overlay stops trusting
		// the last image.
		failed = true;
		imageValid = false;
		System.err.println("[Tarkraft] Scope view pass failed and has been disabled; scopes fall back to screen capture.");
		cause.printStackTrace();
	}

	private static void ensureTarget() {
		if (target != null) return;
		// The target is created only once at TARGET_SIZE squared. It is cleared to opaque black
		// with depth 1.0 so the first sample is never undefined.
		target = new class_6367("tarkraft scope view", TARGET_SIZE, TARGET_SIZE, true);
		RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
			target.method_30277(), 0xFF000000, target.method_30278(), 1.0);
		ensureTexture();
		targetTexture.bind(target);
	}

	/** The overlay samples this as a normal texture, so register it once and reuse it. */
	private static void ensureTexture() {
		if (targetTexture != null) return;
		targetTexture = new TargetTexture();
		// Registering under TEXTURE_ID lets render types bind the target by id.
		class_310.method_1551().method_1531().method_4616(TEXTURE_ID, targetTexture);
	}

	/** Render type the overlay uses to draw the scope view with the given reticle texture on the lens. */
	public static class_1921 renderType(class_2960 reticleTexture) {
		if (PIPELINE == null) {
			VertexFormat format = VertexFormat.builder()
				.add("Position", VertexFormatElement.POSITION)
				.add("UV0", VertexFormatElement.UV0)
				.build();
			PIPELINE = RenderPipeline.builder(class_10799.field_56854)
				.withLocation(class_2960.method_60655(MOD_ID, "scope_view_pipeline"))
				.withFragmentShader(class_2960.method_60655(MOD_ID, "core/scope_view"))
				.withVertexFormat(format, VertexFormat.class_5596.field_27382)
				.withSampler("Sampler0")
				.withSampler("ReticleTexture")
				.withSampler("OccluderDepth")
				.withBlend(BlendFunction.TRANSLUCENT)
				.withUniform("ScopeData", class_10789.field_60031)
				.withUniform("ScopeViewData", class_10789.field_60031)
				.withCull(false)
				.withDepthWrite(false)
				.withColorWrite(true)
				.build();
		}
		ensureTarget();
		ScopeOccluder.ensure();
		if (viewSlice == null) writeViewUniform(0.0f); // make sure a view uniform exists before the first draw
		// One render type is cached per reticle texture. All of them share the same scope view and
		// occluder textures.
		return RENDER_TYPES.computeIfAbsent(
			reticleTexture,
			texture -> class_1921.method_75940(
				"eft_scope_view",
				class_12247.method_75927(PIPELINE)
					.method_75934("Sampler0", TEXTURE_ID)
					.method_75934("ReticleTexture", texture)
					.method_75934("OccluderDepth", ScopeOccluder.TEXTURE_ID)
					.method_75938()
			)
		);
	}

	private static void writeViewUniform(float visible) {
		if (VIEW_UNIFORMS == null) VIEW_UNIFORMS = new class_11280("ScopeViewData", VIEW_DATA_SIZE, 4);
		else VIEW_UNIFORMS.method_71100();
		Profile p = capturedProfile;
		viewSlice = VIEW_UNIFORMS.method_71102(
			new ViewUniform(eyeX * EYE_BOX_SCALE, eyeY * EYE_BOX_SCALE, visible, p.shadowGain())
		);
	}

	@Environment(EnvType.CLIENT)
	private record ViewUniform(float eyeX, float eyeY, float visibility, float shadowGain) implements class_11280.class_11281 {
		@Override
		public void method_71104(ByteBuffer data) {
			Std140Builder.intoBuffer(data).putVec4(eyeX, eyeY, visibility, shadowGain).putVec4(0.4f, 0.52f, 0f, 0f);
		}
	}

	/**
	 * Exposes the scope render target as a registered texture so it can be sampled normally.
	 * close() does nothing, so the target is not freed through the texture.
	 */
	@Environment(EnvType.CLIENT)
	static final class TargetTexture extends class_1044 {
		void bind(class_276 renderTarget) {
			this.field_56974 = renderTarget.method_30277();
			this.field_60597 = renderTarget.method_71639();
			this.field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
		}

		@Override
		public void close() {}
	}
}
