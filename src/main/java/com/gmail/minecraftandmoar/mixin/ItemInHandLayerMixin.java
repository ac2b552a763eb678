/*
 * Adjusts held items drawn on armed entities and collects world-space emitters from them. All four
 * injections fire just before method_65604 draws the item render state inside method_4192, and
 * they share the same poseStack. Translations and rotations pushed by one are therefore still in
 * effect when another reads the matrix. The prone tilt and muzzle roll change how the item is
 * drawn. The inspect tilt applies only for the camera entity. The flashlight and laser hooks only
 * read the pose to append emitters to FlashShadowData and LaserBeamData lists.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.LivingEntityRenderStateAccess;
import com.gmail.minecraftandmoar.ThirdPersonMuzzle;
import com.gmail.minecraftandmoar.WeaponPose;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.HandInspect;
import com.gmail.minecraftandmoar.render.LaserBeamData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3881;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_989;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class ItemInHandLayerMixin<S extends class_10426, M extends class_583<S> & class_3881> {

    // Runs right before the held item is drawn in third person: (1) while prone,
    // non-crossbow items are tilted by the prone amount; (2) the main-hand
    // crossbow is rolled about its muzzle axis; (3) crossbow muzzles are submitted.
    @Inject(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"
            )
    )
    private void eftmod$thirdPersonStanceAndMuzzle(
            S armedEntityRenderState,
            class_10444 itemStackRenderState,
            class_1799 itemStack,
            class_1306 humanoidArm,
            class_4587 poseStack,
            class_11659 submitNodeCollector,
            int light,
            CallbackInfo ci
    ) {
        // Render states without the access interface skip everything below, including the muzzle
        // submit.
        if (!(armedEntityRenderState instanceof LivingEntityRenderStateAccess access)) return;

        // The tilt applies in stance 2 to every item except field_8184. It grows with the
        // humanoid's field_53403 amount; for example, 0.5 gives -1.6292037 * 0.5 = -0.8146 rad.
        if (access.eFTFabricMod$getStance() == 2 && !itemStack.method_31574(class_1802.field_8184)) {
            if (armedEntityRenderState instanceof class_10034 humanoid && humanoid.field_53403 > 0f) {
                poseStack.method_22907(class_7833.field_40714.rotation(-1.6292037F * humanoid.field_53403));
            }
        }

        // The roll and the muzzle submit below concern only field_8184 items.
        if (!itemStack.method_31574(class_1802.field_8184)) return;

        // Only the main-hand copy is rolled; the off-hand copy still reaches the submit call.
        if (humanoidArm == armedEntityRenderState.field_55303) {
            float roll = WeaponPose.thirdPersonRoll(access.eFTFabricMod$getEntityUuid(), itemStack);
            // The lookup is keyed by the item render state, so a state with no recorded muzzle
            // matrix yields null and the roll is skipped.
            Matrix4f ownMuzzle = ThirdPersonMuzzle.THIRD_PERSON_MUZZLES.get(itemStackRenderState);
            if (roll != 0f && ownMuzzle != null) {
                // The roll axis is the muzzle's local -Z direction expressed in pose space.
                Vector3f axis = ownMuzzle.transformDirection(
                        new Vector3f(0f, 0f, -1f));
                // This guards against a near-zero axis, which normalize would turn into NaN
                // components.
                if (axis.lengthSquared() > 1e-8f) {
                    axis.normalize();

                    Vector3f muzzlePos = ownMuzzle.transformPosition(new Vector3f());
                    // Subtracting the projection onto the axis leaves the point on the muzzle line
                    // nearest the origin, which lies on the same axis line. For example, muzzlePos
                    // (1,0,2) with axis (0,0,1) gives dot 2 and pivot (1,0,0).
                    Vector3f pivot = new Vector3f(muzzlePos)
                            .sub(new Vector3f(axis).mul(muzzlePos.dot(axis)));

                    // Translate, rotate, then translate back, so the rotation turns about the
                    // muzzle line rather than the pose origin.
                    poseStack.method_46416(pivot.x, pivot.y, pivot.z);
                    poseStack.method_22907(new Quaternionf().rotateAxis(roll,
                            axis.x, axis.y, axis.z));
                    poseStack.method_46416(-pivot.x, -pivot.y, -pivot.z);
                }
            }
        }

        // This is reached for both hands, after any roll, so submitted muzzles follow the rolled
        // pose.
        ThirdPersonMuzzle.submit(access.eFTFabricMod$getEntityUuid(),
                itemStackRenderState, poseStack, submitNodeCollector);
    }

    @Inject(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"
            )
    )
    private void eftmod$inspectInHand(
            S armedEntityRenderState,
            class_10444 itemStackRenderState,
            class_1799 itemStack,
            class_1306 humanoidArm,
            class_4587 poseStack,
            class_11659 submitNodeCollector,
            int light,
            CallbackInfo ci
    ) {
        if (!(armedEntityRenderState instanceof LivingEntityRenderStateAccess access)) return;
        // The inspect tilt belongs only to the entity the camera is on.
        if (!access.eFTFabricMod$isCameraEntity()) return;

        float b = HandInspect.blend;
        if (b <= 0f) return;

        boolean isMainHand = humanoidArm == armedEntityRenderState.field_55303;
        if (!isMainHand) return;
        // Items for which heldByBody is false keep their normal pose even while inspecting.
        if (!HandInspect.heldByBody(itemStack)) return;

        // Tilt the held item by the inspect yaw/pitch about a pivot slightly
        // above and in front of the hand (translate / rotate / translate back).
        float pivotDown = 0.125f * b;
        float pivotFwd = -0.0625f * b;
        poseStack.method_46416(0f, pivotDown, pivotFwd);
        // Yaw is applied before pitch, and both are scaled by blend; for example, yaw 30 at blend
        // 0.5 turns 15 degrees.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(
                HandInspect.yaw * b));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(
                HandInspect.pitch * b));
        poseStack.method_46416(0f, -pivotDown, -pivotFwd);
    }

    @Inject(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"
            )
    )
    private void eftmod$thirdPersonFlashlight(
            S armedEntityRenderState,
            class_10444 itemStackRenderState,
            class_1799 itemStack,
            class_1306 humanoidArm,
            class_4587 poseStack,
            class_11659 submitNodeCollector,
            int light,
            CallbackInfo ci
    ) {
        // Only field_8184 items can carry a recorded flashlight.
        if (!itemStack.method_31574(class_1802.field_8184)) return;

        var data = FlashShadowData.THIRD_PERSON_FLASHLIGHTS.get(itemStackRenderState);

        if (data == null) return;

        Vector3f outPosition = new Vector3f(data.location());
        // A copy of the current matrix is used, so transforming the emitter leaves the poseStack
        // itself unchanged.
        Matrix4f flashMatrix = new Matrix4f(poseStack.method_23760().method_23761());

        flashMatrix.transformPosition(outPosition);

        class_4184 camera = class_310.method_1551().field_1773.method_19418();

        // The camera's method_71156 vector is added to the transformed point. This treats pose
        // space as camera-relative and stores the light in the frame used by WORLD_FLASHLIGHTS.
        outPosition.add(
                (float) camera.method_71156().field_1352,
                (float) camera.method_71156().field_1351,
                (float) camera.method_71156().field_1350
        );

        Vector3f direction = new Vector3f(data.direction());

        // transformDirection ignores translation, and the pose may scale the vector, hence the
        // normalize after it.
        flashMatrix.transformDirection(direction);
        direction.normalize();

        // One entry is appended on each call, so the list grows by one per drawn flashlight item
        // per frame.
        FlashShadowData.WORLD_FLASHLIGHTS.add(new EFTModMain.Flashlight(outPosition, direction, 1));

    }

    @Inject(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"
            )
    )
    private void eftmod$thirdPersonLaser(
            S armedEntityRenderState,
            class_10444 itemStackRenderState,
            class_1799 itemStack,
            class_1306 humanoidArm,
            class_4587 poseStack,
            class_11659 submitNodeCollector,
            int light,
            CallbackInfo ci
    ) {
        // The laser path mirrors the flashlight one: the same matrix copy and camera offset, but
        // lookup and output use the laser lists.
        if (!itemStack.method_31574(class_1802.field_8184)) return;

        var data = LaserBeamData.THIRD_PERSON_LASERS.get(itemStackRenderState);

        if (data == null) return;

        Vector3f outPosition = new Vector3f(data.location());
        Matrix4f laserMatrix = new Matrix4f(poseStack.method_23760().method_23761());

        laserMatrix.transformPosition(outPosition);

        class_4184 camera = class_310.method_1551().field_1773.method_19418();

        outPosition.add(
                (float) camera.method_71156().field_1352,
                (float) camera.method_71156().field_1351,
                (float) camera.method_71156().field_1350
        );

        Vector3f direction = new Vector3f(data.direction());

        laserMatrix.transformDirection(direction);
        direction.normalize();

        // The two colour vectors differ only in w, which is 1 for IR_LASER and 0 for every other
        // type.
        LaserBeamData.WORLD_LASERS.add(new EFTModMain.Laser(
                outPosition, direction,
                data.type() == EFTModMain.EmitterType.IR_LASER
                    ? new Vector4f(1f, 1f, 0f, 1f)
                    : new Vector4f(1f, 1f, 0f, 0f),
                1));
    }
}
