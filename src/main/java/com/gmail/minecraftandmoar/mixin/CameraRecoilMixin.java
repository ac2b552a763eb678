/*
 * Adds recoil and lean on top of the camera at the RETURN of method_19321, through three
 * injections that change the shadowed angles, the field_21518 quaternion and the position set by
 * method_19327. applyRecoil advances ClientRecoilHandler and stores a small roll,
 * applyRecoilCamera turns EFTModMain impulses into smoothed angle offsets, tilts and a
 * spring-driven eye offset, and applyLean shifts and rolls the camera of the local player. The
 * @Unique fields carry this state from one camera update to the next.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.ClientRecoilHandler;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.StanceClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraRecoilMixin {

	/**
	 * Targets are set from impulses and decay toward zero on each update, and the Current values
	 * are moved toward them, so a shot eases the view instead of snapping it.
	 */
	@Unique
	private float recoilYawTarget = 0f;
	@Unique
	private float recoilPitchTarget = 0f;

	@Unique
	private float recoilYawCurrent = 0f;
	@Unique
	private float recoilPitchCurrent = 0f;
	@Unique
	private float bodyPitch = 0f;
	@Unique
	private float recoilZ = 0f;
	@Unique
	private float recoilZVelocity = 0f;
	@Unique
	private float recoilRoll = 0f;

	@Shadow private float field_18717; // pitch
	@Shadow private float field_18718; // yaw
	@Final
	@Shadow
	private Quaternionf field_21518; // rotation
	@Shadow
	private boolean field_18719; // detached (camera mode)
	@Shadow
	protected abstract void method_19325(float yaw, float pitch); // set rotation
	@Shadow public abstract class_243 method_71156();
	@Shadow
	protected abstract void method_19327(double x, double y, double z); // set position

	@Inject(method = "method_19321", at = @At("RETURN"))
	private void applyRecoil(
			class_1937 area,
			class_1297 focusedEntity,
			boolean thirdPerson,
			boolean thirdPersonReverse,
			float tickDelta,
			CallbackInfo ci
	) {
		// The handler is ticked before the field_18719 check, so it keeps advancing even while
		// detached. recoilRoll is cleared first, so applyRecoilCamera reads 0 whenever this method
		// returns early.
		ClientRecoilHandler.tick();
		recoilRoll = 0f;

		if (this.field_18719 || !ClientRecoilHandler.isActive()) return;

		float curve = ClientRecoilHandler.getProgress();
		float decay = (float) Math.pow(curve, 0.7);

		float fade = (1f - curve) * 0.5f;
		float cameraRoll = 0.01f * class_3532.method_15374(fade * 25f) * decay;

		recoilRoll = cameraRoll;
		Quaternionf shakeQuat = new Quaternionf().rotateZ(cameraRoll);
		this.field_21518.mul(shakeQuat);
	}
	@Inject(method = "method_19321", at = @At("RETURN"))
	private void applyRecoilCamera(
			class_1937 area,
			class_1297 focusedEntity,
			boolean thirdPerson,
			boolean thirdPersonReverse,
			float tickDelta,
			CallbackInfo ci
	) {
		if (this.field_18719) return; // dont recoil in third person

		float yawInput = EFTModMain.consumeYawImpulse2();
		float pitchInput = EFTModMain.consumePitchImpulse2();

		// Every pitch impulse, whatever its sign, kicks the spring the same way: a pitch impulse
		// of 2 adds -0.0384 to recoilZVelocity.
		float backImpulse = -Math.abs(pitchInput);
		backImpulse *= 0.0192f;

		recoilZVelocity += backImpulse;

		final float deadzone = 0.0001f;
		// An impulse inside the deadzone leaves the old target in place, and that target then only
		// decays by 0.3 * delta per update.
		if (Math.abs(yawInput) > deadzone) recoilYawTarget = yawInput * 1.65f;
		if (Math.abs(pitchInput) > deadzone) recoilPitchTarget = pitchInput * 1.65f;

		class_310 mc = class_310.method_1551();
		float delta = mc.method_61966().method_60638();

		float yawDiff = recoilYawTarget - recoilYawCurrent;
		float pitchDiff = recoilPitchTarget - recoilPitchCurrent;

		// signum(0) is 0, so a target that has just become non-zero while current rests at 0
		// counts as a reversal and gets the larger boost.
		boolean yawRecoil = Math.signum(recoilYawTarget) != Math.signum(recoilYawCurrent);
		boolean pitchRecoil = Math.signum(recoilPitchTarget) != Math.signum(recoilPitchCurrent);

		float shock = EFTModMain.recoilShock;
		// With shock 0 and delta 1, stiff is 0.18. For a yaw reversal with |yawDiff| = 1, the
		// boost is 2.2 times the bounded 2.5, so stiff * boost is 0.99 before method_15363 applies
		// the 0 and 0.9 arguments.
		float stiff = (0.18f + shock * 0.25f) * delta;

		float yawPunchBoost = yawRecoil ? 2.2f : 1f;
		float pitchPunchBoost = pitchRecoil ? 2.0f : 1f;

		yawPunchBoost *= class_3532.method_15363(Math.abs(yawDiff) * 2.5f, 1f, 2.5f);
		pitchPunchBoost *= class_3532.method_15363(Math.abs(pitchDiff) * 2.0f, 1f, 2.2f);

		float smoothYaw = class_3532.method_15363(stiff * yawPunchBoost, 0f, 0.9f);
		float smoothPitch = class_3532.method_15363(stiff * pitchPunchBoost, 0f, 0.9f);

		float decay = 0.3f * delta;
		recoilYawCurrent = class_3532.method_16439(smoothYaw, recoilYawCurrent, recoilYawTarget);
		recoilPitchCurrent = class_3532.method_16439(smoothPitch, recoilPitchCurrent, recoilPitchTarget);
		bodyPitch = class_3532.method_16439(0.05f * delta, bodyPitch, recoilPitchCurrent * 1.2f);
		EFTModMain.recoilShock = class_3532.method_16439(0.08f * delta, EFTModMain.recoilShock, 0f);

		recoilYawTarget = class_3532.method_16439(decay, recoilYawTarget, 0f);
		recoilPitchTarget = class_3532.method_16439(decay, recoilPitchTarget, 0f);

		// The angle offsets are passed first and the quaternion multiplications follow, so the
		// extra rolls and the tilt stack on the rotation this call leaves.
		method_19325(field_18718 + recoilYawCurrent, field_18717 + recoilPitchCurrent);
		field_21518.mul(new Quaternionf().rotateZ(recoilRoll));

		Quaternionf bodyTilt = new Quaternionf().rotateX((float) Math.toRadians(bodyPitch * 0.5f));
		field_21518.mul(bodyTilt);

		float totalPitch = recoilPitchCurrent * 0.05f;
		Quaternionf shoulderTwist = new Quaternionf().rotateZ((float) Math.toRadians(-totalPitch * 8f));
		field_21518.mul(shoulderTwist);

		float springConstant = 0.78f * delta;
		float dampingPerSecond = 0.42f;
		// Raising the damping to the power delta scales the loss with frame time: at delta 1 the
		// velocity keeps 42 percent, and at delta 0.5 it keeps about 65 percent.
		float dampingFactor = (float) Math.pow(dampingPerSecond, delta);

		recoilZVelocity += (-recoilZ * springConstant);
		recoilZVelocity *= dampingFactor;
		recoilZ += recoilZVelocity * delta;

		Vector3f forward = new Vector3f(0, 0, 1);
		field_21518.transform(forward);

		// forward is +Z rotated by the final field_21518, and the eye moves along it by -recoilZ,
		// so the negative recoilZ from a kick shifts the eye toward +forward.
		double eyeX = this.method_71156().field_1352 - forward.x * recoilZ;
		double eyeY = this.method_71156().field_1351 - forward.y * recoilZ;
		double eyeZ = this.method_71156().field_1350 - forward.z * recoilZ;
		method_19327(eyeX, eyeY, eyeZ);
	}

	@Inject(method = "method_19321", at = @At("RETURN"))
	private void applyLean(
			class_1937 area,
			class_1297 focusedEntity,
			boolean thirdPerson,
			boolean thirdPersonReverse,
			float tickDelta,
			CallbackInfo ci
	) {
		if (this.field_18719 || focusedEntity != class_310.method_1551().field_1724) return;

		float lean = StanceClient.getLocalLean(tickDelta);
		if (Math.abs(lean) < 0.0001f) return;

		// Shift the camera sideways along the player's horizontal axis, lower it slightly and roll it
		float yawRad = focusedEntity.method_5705(tickDelta) * 0.017453292f;
		double sideX = -class_3532.method_15362(yawRad);
		double sideZ = -class_3532.method_15374(yawRad);

		// The 0.017453292 above converts degrees to radians. A lean of 1 moves the camera 0.38
		// units sideways and 0.06 down, and rolls it by LEAN_CAMERA_ROLL_RAD.
		double side = lean * 0.38f;
		this.method_19327(
				this.method_71156().field_1352 + sideX * side,
				this.method_71156().field_1351 - Math.abs(lean) * 0.06f,
				this.method_71156().field_1350 + sideZ * side
		);
		this.field_21518.mul(new Quaternionf().rotateZ(-lean * StanceClient.LEAN_CAMERA_ROLL_RAD));
	}
}
