/*
 * Builds the first-person gun render: an inject at the head of method_3233 poses the held gun and
 * then fires queued shots with flare, audio, light, smoke and hit effects. The pose covers
 * inspection spin, presentation, collision push, sway, recoil, aim-down-sights, attachment and
 * low-ready poses, and a final eye-distance push. A HandPrePass pre-pass may run the same path
 * first; it only records the pose, and the real pass replays the recorded delta instead of
 * recomputing it. Static flags carry work between injects within one method_3233 call:
 * PENDING_MODEL_UPDATES lets the after-model-update inject capture flashlight, laser, muzzle,
 * shadow, red-dot and mount data from the posed stack, and INSPECTION_POSE_PUSHED makes the return
 * inject pop the inspection entry. All state is static and shared with EFTModMain globals, so the
 * order of calls within a frame matters.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.AnimationPlayer;
import com.gmail.minecraftandmoar.AnimationSystem;
import com.gmail.minecraftandmoar.CantedSight;
import com.gmail.minecraftandmoar.ClientLightShaderManager;
import com.gmail.minecraftandmoar.CorpsePlayerEntity;
import com.gmail.minecraftandmoar.CustomBakedModel;
import com.gmail.minecraftandmoar.CustomFeatureRenderer;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.HandGrip;
import com.gmail.minecraftandmoar.HandPrePass;
import com.gmail.minecraftandmoar.Particles.SmokeParticle;
import com.gmail.minecraftandmoar.RedDotSight;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.ScopeViewRenderer;
import com.gmail.minecraftandmoar.ScreenEffects;
import com.gmail.minecraftandmoar.StanceClient;
import com.gmail.minecraftandmoar.WeaponPose;
import com.gmail.minecraftandmoar.ZoomRange;
import com.gmail.minecraftandmoar.render.BarrelHeat;
import com.gmail.minecraftandmoar.render.FirstPersonSpace;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.gmail.minecraftandmoar.render.HandInspect;
import com.gmail.minecraftandmoar.render.HitEffects;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9779;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into class_759, client only. Every field here is static, so state is shared by all
 * instances and survives from one frame to the next; the methods read and write EFTModMain globals
 * rather than instance data.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public class BadRendererMixin {

    /**
     * Smoke time fed to EFTModMain.SmokeUniform. It grows by 0.05 times method_60638() on each
     * full gun pose and is never reset. The value is also handed to HandPrePass.record with the
     * pose.
     */
    @Unique
    private static float eftmod$timeAccumulator2 = 0.0f;
    /**
     * Current backward kick depth. applyCustomRecoil eases it toward targetZKick and applies its
     * negative as the z translation.
     */
    @Unique
    private static float zKick = 0.0f;
    /**
     * Sprint blend in 0..1, kept between calls so applyCustomSway can ease toward 1 while
     * sprinting and back toward 0 after.
     */
    @Unique
    private static float lastSprintProgress = 0.0f;
    /**
     * Base easing step for the sprint blend, multiplied by method_60638() on each applyCustomSway
     * call.
     */
    @Unique
    private static final float LERP_FACTOR = 0.2f;
    @Unique
    private static final float LERP_FACTOR2 = 0.07f;
    @Unique
    private static float lastReloadProgress = 0.0f;
    /**
     * Set when EFTModMain.isReloading turns on during a gun render and cleared, together with the
     * direction flag and progress, when it turns off.
     */
    @Unique
    private static boolean isReloadAnimationPlaying = false;
    @Unique
    private static boolean isReloadAnimationForward = true;
    /**
     * Muzzle position in normalised device coordinates halved, so the visible screen spans about
     * -0.5..0.5. updateMuzzleLocation writes it and the heat effects read it. When projection
     * fails the old value stays.
     */
    @Unique
    private static float muzzleShaderX = 0.0f;
    @Unique
    private static float muzzleShaderY = 0.0f;
    /**
     * Heat effect radius, written by updateMuzzleLocation as 0.12 / clip w clamped to 0.015..0.08,
     * so it shrinks as the muzzle moves away from the camera.
     */
    @Unique
    private static float muzzleShaderRadius = 0.0f;
    /**
     * Raw attachment-mode blend in 0..1. It rises while EFTModMain.attachmentMode is on and falls
     * otherwise. Smoothstep is applied before use.
     */
    @Unique
    private static float attachmentModeProgress = 0.0f;
    /**
     * Drag state from the previous inspection frame, used to detect the first dragged frame.
     */
    @Unique
    private static boolean wasDragging = false;
    /**
     * Last zoom level chosen per variable-zoom scope name. doScopeLogic restores it when switching
     * back to that scope, unless a zoom change is pending.
     */
    @Unique
    private static final Map<String, Float> LAST_ZOOM_BY_SCOPE = new HashMap<>();
    /**
     * Raw aim-down-sights blend in 0..1. The pose uses a smoothstepped copy, while
     * maintainEyeDistance and ScopeViewRenderer.captureOptic get this raw value.
     */
    @Unique
    private static float zoomProgress = 0.0f;

    /**
     * Ticks past the firing tick during which the flare may draw; added to the player's age when a
     * shot fires.
     */
    @Unique
    private static final int MUZZLE_FLARE_TICKS = 2;
    /**
     * Fixed light value written into every flare and smoke vertex.
     */
    @Unique
    private static final int MUZZLE_TEXTURE_BRIGHTNESS = 0xF000F0;
    /**
     * Number of renderMuzzleFlare calls over which flare alpha falls from 240 to 0.
     */
    @Unique
    private static final int FADE_DURATION = 10;

    /**
     * Count of flare draws since the last consumed shot. renderMuzzleFlare increments it per call,
     * and applyCustomShoot resets it to 0.
     */
    @Unique
    private static int currentTick = 0;

    /**
     * Skips the first-person hands pass unless either hand holds a rigged gun.
     */
    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true)
    private void eft$disableHandsWhenEmpty(float tickDelta, class_4587 poseStack,
                                           class_11659 submitNodeCollector,
                                           class_746 localPlayer, int packedLight, CallbackInfo ci) {
        // Both class_1306 values are checked, so a rigged gun in either hand keeps the pass.
        // Cancelling at HEAD skips the whole method_22976 body for that frame.
        boolean riggedGun = HandInspect.isRiggedGun(localPlayer.method_61420(class_1306.field_6183))
                || HandInspect.isRiggedGun(localPlayer.method_61420(class_1306.field_6182));
        if (!riggedGun) ci.cancel();
    }

    /**
     * Set by onRenderItem once the gun pose is built; consumed by the inject
     * after the item model update.
     */
    @Unique private static boolean PENDING_MODEL_UPDATES = false;

    /**
     * Runs right after the item model state has been updated, using the posed
     * stack to refresh flashlight, laser, muzzle and shadow data, the red dot
     * and the attachment mount screen positions.
     */
    @Inject(method = "method_3233", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_10442;method_65598(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1937;Lnet/minecraft/class_11566;I)V",
            shift = At.Shift.AFTER))
    private void eft$afterModelUpdate(class_1309 livingEntity, class_1799 stack,
                                       class_811 itemDisplayContext, class_4587 poseStack,
                                       class_11659 submitNodeCollector, int light,
                                       CallbackInfo ci) {
        // Consumes the flag set by onRenderItem, so capture runs at most once per gun pose. The
        // flag is cleared before the context check, so it cannot carry over into a later item
        // render.
        if (!PENDING_MODEL_UPDATES) return;
        PENDING_MODEL_UPDATES = false;
        // Only the two display contexts that onRenderItem poses are handled here.
        if (itemDisplayContext != class_811.field_4321 && itemDisplayContext != class_811.field_4322) return;
        // True in the real pass when a pre-pass already ran this frame. That pre-pass captured
        // flashlights, lasers, muzzle and shadows from the same recorded pose, so the data is
        // kept.
        boolean keepPrePass = !HandPrePass.active && HandPrePass.ranThisFrame();
        // The three local capture methods each push and pop their own stack entry, so they all
        // read the same posed matrix whatever their order.
        if (!keepPrePass) {
            // Keep the data captured by the pre-pass when it already ran this frame.
            updateFlashlightsFromModel(poseStack);
            updateLasersFromModel(poseStack);
            updateMuzzleWorld(poseStack);
            ShadowCasters.captureFirstPerson(poseStack);
        }

        // The pre-pass stops here: the red dot and the mount screen positions come only from the
        // pose that is actually drawn.
        if (HandPrePass.active) return;

        RedDotSight.update(poseStack);

        // Mount screen positions are rebuilt only while attachment mode is on. Otherwise the maps
        // keep whatever they held last.
        if (EFTModMain.attachmentMode) {
            renderAttachmentMounts(poseStack);
        }
    }

    /**
     * Set when the inspection branch pushes a pose entry; the entry is popped on return.
     */
    @Unique private static boolean INSPECTION_POSE_PUSHED = false;

    /**
     * Runs at every return of method_3233 and pops the entry the inspection branch pushed, keeping
     * the stack balanced for the caller. For every other item render the flag is false and nothing
     * happens.
     */
    @Inject(method = "method_3233", at = @At("RETURN"))
    private void eft$popInspectionPose(class_1309 livingEntity, class_1799 stack,
                                       class_811 itemDisplayContext, class_4587 poseStack,
                                       class_11659 submitNodeCollector, int light,
                                       CallbackInfo ci) {
        if (!INSPECTION_POSE_PUSHED) return;
        INSPECTION_POSE_PUSHED = false;
        poseStack.method_22909();
    }

    /**
     * Runs at the head of method_3233 for items held by a player in the two first-person display
     * contexts. In inspection mode it places, spins or drags the item in front of the camera.
     * Otherwise, for the gun item (class_1802.field_8184) with an attachment string, it builds the
     * whole weapon pose or replays the pre-pass delta, then shoots and draws smoke. Any other item
     * only clears the shot queue when neither hand holds the gun.
     */
    @Inject(method = "method_3233", at = @At("HEAD"))
    private static void onRenderItem(class_1309 livingEntity, class_1799 stack, class_811 itemDisplayContext, class_4587 poseStack, class_11659 submitNodeCollector, int light, CallbackInfo ci) {
        if (livingEntity instanceof class_1657 player) {
            if (itemDisplayContext == class_811.field_4321 || itemDisplayContext == class_811.field_4322) {
                class_1792 item = stack.method_7909();
                // Animation clock: the player's age in ticks plus method_47600() scaled by 1e-9.
                // The idle spin turns one degree per unit of it, and the bob follows a sine of it.
                float time = player.field_6012 + class_310.method_1551().method_47600() / 1000000000.0f;
                if (EFTModMain.inspectionMode) {
                    class_310 mc = class_310.method_1551();
                    mc.field_1729.method_1610();

                    // Holds the player still while inspecting: method_18800 is given zeros and
                    // field_6017 is reset on every frame of inspection.
                    player.method_18800(0, 0, 0);
                    player.field_6017 = 0;

                    boolean isDragging = mc.field_1729.method_1608();

                    // On the first dragged frame the yaw restarts at the current idle spin angle
                    // (the idle branch rotates by time degrees) and the pitch at zero, so the
                    // model does not jump when the mouse takes over.
                    if (isDragging && !wasDragging) {
                        EFTModMain.itemYaw = time;
                        EFTModMain.itemPitch = 0.0f;
                        EFTModMain.lastMouseX = mc.field_1729.method_1603();
                        EFTModMain.lastMouseY = mc.field_1729.method_1604();
                    }

                    if (isDragging) {
                        double deltaX = mc.field_1729.method_1603() - EFTModMain.lastMouseX;
                        double deltaY = mc.field_1729.method_1604() - EFTModMain.lastMouseY;

                        // Half a degree per unit of mouse delta: a 40 unit move in x adds 20
                        // degrees of yaw. deltaY is subtracted, so the vertical axis has the
                        // opposite sign.
                        float sensitivity = 0.5f;
                        EFTModMain.itemYaw += (float)(deltaX * sensitivity);
                        EFTModMain.itemPitch -= (float)(deltaY * sensitivity);

                        // Pitch is clamped to -90..90, so a long drag cannot tip the model past
                        // vertical.
                        EFTModMain.itemPitch = class_3532.method_15363(EFTModMain.itemPitch, -90.0f, 90.0f);
                    }

                    // The cursor position is stored every frame, dragging or not, so the first
                    // dragged frame sees a zero delta.
                    EFTModMain.lastMouseX = mc.field_1729.method_1603();
                    EFTModMain.lastMouseY = mc.field_1729.method_1604();
                    wasDragging = isDragging;

                    // Every placement below lands on this extra entry and is discarded when
                    // eft$popInspectionPose pops it at the method's return.
                    poseStack.method_22903();
                    INSPECTION_POSE_PUSHED = true;

                    // Rotation pivot in item space. The pose is moved to the pivot, rotated, then
                    // moved back, so the spin happens about this point; each item branch below
                    // adjusts it.
                    float pivotX = 0.5f;
                    float pivotY = 0.5f;
                    float pivotZ = 0.5f;

                    // Custom armour: items tagged class_3489.field_48297 drop 1.5, other armour
                    // drops 1.0. When no custom baked model is found, the pivot is zeroed and a
                    // different x offset is used.
                    if (EFTModMain.isCustomArmorStack(stack)) {
                        boolean isObj = false;
                        if (stack.method_31573(class_3489.field_48297)) {
                            poseStack.method_22904(0, -1.5, 0);
                            CustomBakedModel customModel = CustomFeatureRenderer.getCustomArmorHelmet(stack);
                            if (customModel == null) {
                                isObj = true;
                                pivotX = 0.0f;
                                pivotY = 0.0f;
                                pivotZ = 0.0f;
                            }
                        } else {
                            poseStack.method_46416(0, -1.0f, 0);
                            CustomBakedModel customModel = CustomFeatureRenderer.getCustomArmorVest(stack);
                            if (customModel == null) {
                                isObj = true;
                                pivotX = 0.0f;
                                pivotY = 0.0f;
                                pivotZ = 0.0f;
                            }
                        }
                        // Net x shift after the +0.5 below: -0.5 without a custom model, -1.0 with
                        // one.
                        if (isObj) {
                            poseStack.method_22904(-1, 0.2, -2);
                        } else {
                            poseStack.method_22904(-1.5, 0.2, -2);
                        }
                        poseStack.method_22904(0.5, 0, 0);
                    } else if (stack.method_31574(class_1802.field_8184)) {
                        poseStack.method_22904(0, 0.3, -1.25);
                        pivotX = -0.5f;
                        pivotY = 0.0f;
                        pivotZ = -0.5f;
                    } else if (stack.method_31574(class_1802.field_8545)) {
                        poseStack.method_22904(-1, 0.2, -1);
                        pivotZ = 0.0f;
                    } else {
                        poseStack.method_22904(-0.5, +0.4, -0.8);
                        pivotX += -.57f;
                        pivotY += -.5f;
                        pivotZ += -.5f;
                    }

                    poseStack.method_46416(pivotX, pivotY, pivotZ);

                    // While dragging, the stored yaw and pitch drive the rotation. Otherwise the
                    // item bobs by 0.05 on a sine of time/10 and spins one degree per time unit.
                    if (isDragging) {
                        poseStack.method_22907(class_7833.field_40716.rotationDegrees(EFTModMain.itemYaw));
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(EFTModMain.itemPitch));
                    } else {
                        poseStack.method_22904(0, Math.sin(time*0.1f) * 0.05, 0);
                        poseStack.method_22907(class_7833.field_40716.rotationDegrees(time));
                    }

                    // A fixed tilt per item kind is applied after the spin, so it stays fixed
                    // relative to the spinning model.
                    if (stack.method_31574(class_1802.field_8184)) {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(25));
                    } else if (EFTModMain.isCustomArmorStack(stack) || stack.method_31574(class_1802.field_8545)) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-20));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(-25));
                    }

                    poseStack.method_46416(-pivotX, -pivotY, -pivotZ);
                } else {
                    // Only the gun item is posed, and only when an attachment string exists.
                    // Without one, ifPresent does nothing: the gun renders unposed and
                    // PENDING_MODEL_UPDATES stays unset.
                    if (item.equals(class_1802.field_8184)) {
                        Optional<String> attachmentsOpt = EFTModMain.getAttachmentString(stack);

                        attachmentsOpt.ifPresent(attachments -> {
                            // The pre-pass already built this frame's pose: replay its
                            // recorded delta instead of recomputing the placement.
                            Matrix4f prePassDelta = HandPrePass.active ? null
                                    : HandPrePass.replay(itemDisplayContext);
                            // Replay path: multiply the recorded delta onto the incoming pose,
                            // restore currentReceiver and the smoke slice, then shoot and draw
                            // smoke. Sway, recoil, ADS, scope capture and eye-distance steps are
                            // skipped here, so the globals they write keep the values set during
                            // the pre-pass.
                            if (prePassDelta != null) {
                                poseStack.method_34425(new Matrix4f(prePassDelta));
                                // Re-derive the runtime globals from the attachment string.
                                String[] replayParts = attachments.split("_");
                                // Same field layout as the full path: index 5 is the receiver and
                                // index 4 the scope; a missing field becomes an empty string.
                                String replayReceiver = replayParts.length > 5 ? replayParts[5] : "";
                                String replayScope = replayParts.length > 4 ? replayParts[4] : "";
                                EFTModMain.currentReceiver = replayReceiver;
                                ScopeRenderer.smokeSlice = ScopeRenderer.SMOKE_UNIFORMS.method_71102(
                                        new EFTModMain.SmokeUniform(HandPrePass.smokeTime));
                                class_4597 replayConsumers =
                                        class_310.method_1551().method_22940().method_23000();
                                applyCustomShoot(poseStack, replayConsumers, attachments,
                                        replayReceiver, replayScope, player, stack);
                                renderSmoke(replayConsumers);
                                // Set on replay too, so the after-update inject still places the
                                // red dot and mounts from the replayed pose.
                                PENDING_MODEL_UPDATES = true;
                                return;
                            }

                            // Pose before any presentation / sway / ADS placement.
                            Matrix4f poseBefore = new Matrix4f(poseStack.method_23760().method_23761());

                            // Fixed presentation offset. Both ADS targets subtract it again, so
                            // the sight still lands on the eye target.
                            Vector3f presentation = new Vector3f(-0.1f, 0.1f, 0.0f);
                            poseStack.method_46416(presentation.x, presentation.y, presentation.z);

                            float amountPerMovement;
                            // The rendered collision value moves 35% of the way toward
                            // WEAPON_COLLISION each call and is then squared. For example, 0.5
                            // gives 0.25, which pushes the gun back 0.4 at hip (1.6 × 0.25) or
                            // 0.025 when zoomed, and pitches it by 3 degrees.
                            EFTModMain.WEAPON_COLLISION_RENDER = class_3532.method_16439(
                                    0.35f,
                                    EFTModMain.WEAPON_COLLISION_RENDER,
                                    EFTModMain.WEAPON_COLLISION
                            );

                            float collision = EFTModMain.WEAPON_COLLISION_RENDER;
                            collision *= collision;

                            amountPerMovement = EFTModMain.isZooming() ? 0.1f : 1.6f;
                            poseStack.method_46416(0, 0, collision * amountPerMovement);
                            poseStack.method_22907(class_7833.field_40714.rotationDegrees(collision * 12));

                            // zoomProgress moves 10 per unit of the scaled method_47600() value
                            // and is clamped to 0..1, so a full transition needs 0.1 of that value
                            // accumulated in one direction.
                            float speed = 10.0f;
                            float dt = class_310.method_1551().method_47600() / 1000000000.0f;
                            zoomProgress += (EFTModMain.isZooming() ? speed : -speed) * dt;
                            zoomProgress = class_3532.method_15363(zoomProgress, 0.0f, 1.0f);

                            // Attachment string fields are separated by '_': index 2 is the grip,
                            // 4 the scope and 5 the receiver. Shorter strings leave the later
                            // names empty.
                            String[] attachmentsArr = attachments.split("_");
                            String scopeName = "";
                            String receiverName = "";
                            String gripName = "";

                            if (attachmentsArr.length > 5) {
                                receiverName = attachmentsArr[5];
                                // currentReceiver is only overwritten when the string has a
                                // receiver field; otherwise the previous value stays.
                                EFTModMain.currentReceiver = receiverName;
                            }
                            if (attachmentsArr.length > 4) {
                                scopeName = attachmentsArr[4];
                            }
                            if (attachmentsArr.length > 2) {
                                gripName = attachmentsArr[2];
                            }

                            class_4597 vertexConsumers = class_310.method_1551().method_22940().method_23000();

                            // Sway and the sprint pose go on first, so recoil, ADS, attachment and
                            // low-ready transforms are all applied in the swayed frame.
                            applyCustomSway(poseStack, player, receiverName);

                            // The reload flags start once per reload and reset with the progress
                            // when isReloading clears.
                            if (EFTModMain.isReloading) {
                                if (!isReloadAnimationPlaying) {
                                    isReloadAnimationPlaying = true;
                                    isReloadAnimationForward = true;
                                    lastReloadProgress = 0.0f;
                                }
                            } else {
                                isReloadAnimationPlaying = false;
                                isReloadAnimationForward = true;
                                lastReloadProgress = 0.0f;
                            }

                            // Recoil is applied only while isRecoilAnimationPlaying is set.
                            // applyCustomShoot turns the flag on, and applyCustomRecoil turns it
                            // off once everything has settled.
                            if (EFTModMain.isRecoilAnimationPlaying) {
                                applyCustomRecoil(poseStack);
                            }

                            // Smoothstep of zoomProgress: 0.25 becomes 0.15625, 0.5 stays 0.5 and
                            // 0.75 becomes 0.84375, so the pose eases in and out of ADS.
                            float t = zoomProgress;
                            t = t * t * (3.0f - 2.0f * t);

                            CantedSight.setAdsProgress(t);

                            // Offset added last to the pose. It is also added to each sight marker
                            // below, so the ADS target accounts for it.
                            Vector3f hipCameraPosition = new Vector3f(0.3F, 0.1F, 0.6F);
                            Vector3f hip = new Vector3f();
                            // The hip offset moves the iron sight marker onto the fixed hip sight
                            // point for this gun class. With no iron marker it stays zero.
                            if (EFTModMain.IRON_VIEW_POS != null) {
                                hip.set(hipSightFor(receiverName)).sub(EFTModMain.IRON_VIEW_POS);
                            }
                            Vector3f desired = new Vector3f(hip);
                            boolean scoped = false;

                            // Scoped ADS needs both a known scope shape and an optic marker;
                            // failing that, the iron sight marker is aimed. With neither, desired
                            // equals hip and the pose stays at hip for every t.
                            if (EFTModMain.SCOPE_SHAPES.containsKey(scopeName) &&
                                    EFTModMain.LAST_OPTIC_POS != null) {

                                // Red dots and holographic sights sit 0.2 nearer in z, the okp7
                                // variants 0.3, before the canted-sight shift is added.
                                Vector3f eyeTarget = new Vector3f(-0.0602f, 1.018f, 1.088f);

                                switch (scopeName) {
                                    case "eoholo":
                                    case "srodot":
                                    case "rmrdot":
                                    case "sighthco":
                                    case "sightolight":
                                        eyeTarget.sub(0.0f, 0.0f, 0.2f);
                                        break;
                                    case "okp7":
                                    case "okp7ak":
                                        eyeTarget.sub(0.0f, 0.0f, 0.3f);
                                        break;
                                }

                                eyeTarget.add(CantedSight.eyeShift(scopeName));
                                Vector3f opticTransformed = new Vector3f(EFTModMain.LAST_OPTIC_POS).add(hipCameraPosition);
                                // desired = eyeTarget - (optic marker + hipCameraPosition) -
                                // presentation: the translation that brings the optic marker onto
                                // the eye target once the later offsets are applied.
                                desired.set(eyeTarget).sub(opticTransformed).sub(presentation);

                                scoped = true;
                            } else if (EFTModMain.IRON_VIEW_POS != null) {
                                Vector3f eyeTarget = new Vector3f(-0.0602f, 1.018f, 0.98f);
                                Vector3f opticTransformed = new Vector3f(EFTModMain.IRON_VIEW_POS).add(hipCameraPosition);
                                desired.set(eyeTarget).sub(opticTransformed).sub(presentation);
                            }

                            // Blends from hip to desired by the eased t, so t = 0.5 sits exactly
                            // halfway.
                            poseStack.method_46416(
                                    class_3532.method_16439(t, hip.x, desired.x),
                                    class_3532.method_16439(t, hip.y, desired.y),
                                    class_3532.method_16439(t, hip.z, desired.z)
                            );

                            // doScopeLogic runs before hipCameraPosition is added, so the optic
                            // matrix it captures lacks that offset. Moving the call after the next
                            // translation would shift every captured optic position.
                            if (scoped) {
                                doScopeLogic(poseStack, scopeName);
                            }

                            poseStack.method_46416(hipCameraPosition.x, hipCameraPosition.y, hipCameraPosition.z);

                            class_9779 deltaTracker = class_310.method_1551().method_61966();
                            // Advances the smoke clock and stores a new uniform slice on every
                            // full pose, pre-pass included.
                            eftmod$timeAccumulator2 += deltaTracker.method_60638() *  0.05f;
                            float currentTime = eftmod$timeAccumulator2;
                            ScopeRenderer.smokeSlice = ScopeRenderer.SMOKE_UNIFORMS.method_71102(new EFTModMain.SmokeUniform(currentTime));

                            float attachmentSpeed = 10.0f;
                            // Divided by 20, so at speed 10 the attachment pose crosses 0..1 after
                            // 2 ticks.
                            float attachmentDt = class_310.method_1551().method_61966().method_60638() / 20.0f;
                            // attachmentModeProgress moves 10 × attachmentDt per call and is
                            // clamped to 0..1, then smoothstepped. The result is published to
                            // HandGrip.attachmentPoseT on every call, so it reads 0 once the gun
                            // is fully out of attachment mode.
                            attachmentModeProgress += (EFTModMain.attachmentMode ? attachmentSpeed : -attachmentSpeed) * attachmentDt;
                            attachmentModeProgress = class_3532.method_15363(attachmentModeProgress, 0.0f, 1.0f);
                            float attachmentT = attachmentModeProgress;
                            attachmentT = attachmentT * attachmentT * (3.0f - 2.0f * attachmentT);

                            com.gmail.minecraftandmoar.HandGrip.attachmentPoseT = attachmentT;
                            if (attachmentT > 0.0f) {
                                // Pivot on the midpoint between iron sight and muzzle
                                // (offset from the sight), then shift and rotate the
                                // gun about it (pitch 20, yaw 40). Without both markers
                                // the default AK centre is used.
                                Vector3f centreFromSight = (EFTModMain.IRON_VIEW_POS != null && EFTModMain.MUZZLE_LOC != null)
                                        ? new Vector3f(EFTModMain.MUZZLE_LOC).sub(EFTModMain.IRON_VIEW_POS).mul(0.5f)
                                        : new Vector3f(ATTACH_AK_CENTRE_FROM_SIGHT);
                                // Shift relative to the AK centre plus the fixed
                                // attachment-mode offset.
                                Vector3f shift = new Vector3f(ATTACH_AK_CENTRE_FROM_SIGHT)
                                        .sub(centreFromSight).add(ATTACH_OFFSET);
                                // The pivot is the iron sight plus half the sight-to-muzzle
                                // vector, moved by -0.5 into the centred space the markers use.
                                // Without an iron marker the origin is used.
                                Vector3f pivot = (EFTModMain.IRON_VIEW_POS != null)
                                        ? new Vector3f(EFTModMain.IRON_VIEW_POS).add(centreFromSight).sub(0.5f, 0.5f, 0.5f)
                                        : new Vector3f(0.0f, 0.0f, 0.0f);
                                // The shift scales with attachmentT, and the rotation blends to 20
                                // degrees pitch and 40 degrees yaw at full attachment mode.
                                poseStack.method_46416(shift.x * attachmentT, shift.y * attachmentT, shift.z * attachmentT);
                                poseStack.method_46416(pivot.x, pivot.y, pivot.z);
                                poseStack.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(attachmentT, 0.0f, 20.0f)));
                                poseStack.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_16439(attachmentT, 0.0f, 40.0f)));
                                poseStack.method_46416(-pivot.x, -pivot.y, -pivot.z);
                            }

                            // Low-ready pose in local gun space: drop the gun, then
                            // rotate it about the sight/muzzle midpoint, with the roll
                            // direction taken per gun from rollSign.
                            float lowT = WeaponPose.localLow();
                            // The roll uses lowT squared, so it lags the drop: at lowT 0.5 the gun
                            // has moved (-0.06, -0.085) but rolled only 8.75 × rollSign degrees.
                            if (lowT > 0.0f) {
                                Vector3f lowCentre = (EFTModMain.IRON_VIEW_POS != null && EFTModMain.MUZZLE_LOC != null)
                                        ? new Vector3f(EFTModMain.MUZZLE_LOC).sub(EFTModMain.IRON_VIEW_POS).mul(0.5f)
                                        : new Vector3f(ATTACH_AK_CENTRE_FROM_SIGHT);
                                Vector3f lowPivot = (EFTModMain.IRON_VIEW_POS != null)
                                        ? new Vector3f(EFTModMain.IRON_VIEW_POS).add(lowCentre).sub(0.5f, 0.5f, 0.5f)
                                        : new Vector3f(0.0f, 0.0f, 0.0f);
                                float lowSign = WeaponPose.rollSign(stack);
                                poseStack.method_46416(-0.12f * lowT, -0.17f * lowT, 0.0f);
                                poseStack.method_46416(lowPivot.x, lowPivot.y, lowPivot.z);
                                poseStack.method_22907(class_7833.field_40716.rotationDegrees(4.0f * lowT));
                                poseStack.method_22907(class_7833.field_40718.rotationDegrees(35.0f * lowSign * lowT * lowT));
                                poseStack.method_22907(class_7833.field_40714.rotationDegrees(-4.0f * lowT));
                                poseStack.method_46416(-lowPivot.x, -lowPivot.y, -lowPivot.z);
                            }

                            // After every placement: push the view-model back if a sight
                            // marker comes too close to the camera.
                            maintainEyeDistance(poseStack, scopeName, receiverName);

                            // The pre-pass records poseBefore, the final matrix and the smoke
                            // time, and nothing more. Shooting and smoke happen only in the real
                            // pass, so a queued shot is not consumed twice in one frame.
                            if (HandPrePass.active) {
                                // Pre-pass only records the poses for replay.
                                HandPrePass.record(itemDisplayContext, poseBefore,
                                        poseStack.method_23760().method_23761(), currentTime);
                            } else {
                                applyCustomShoot(poseStack, vertexConsumers, attachments, receiverName, scopeName, player, stack);
                                renderSmoke(vertexConsumers);
                            }
                            // Set in both passes, so the after-update inject runs its captures for
                            // this render.
                            PENDING_MODEL_UPDATES = true;

                        });
                    } else {
                        // Not holding the gun: drop queued first-person shots.
                        if (!HandPrePass.active && !player.method_6047().method_31574(class_1802.field_8184)
                                && !player.method_6079().method_31574(class_1802.field_8184)) EFTModMain.shotsQueued = 0;
                    }
                }
            }
        }
    }

    /**
     * Rolls the flash for one shot from the receiver name. One roll in 0..99 picks no flash,
     * SMALL, MEDIUM or LARGE by the group's thresholds, and further draws set scale, overlay,
     * rotation 0..360 and texture scale 0.8..1.0. Groups are matched by substring in order, so a
     * name containing "mp5sd" lands in the suppressed group before the "mp5" test is reached.
     */
    @Unique
    private static EFTModMain.MuzzleFlashSample sampleMuzzleFlash(String receiverName) {
        // A null receiver becomes an empty string and falls into the default group.
        String gun = receiverName == null ? "" : receiverName.toLowerCase();
        int roll = RANDOM.nextInt(100);
        EFTModMain.MuzzleFlashType type;
        float scale;
        boolean textureOverlay;

        if (gun.contains("vss") || gun.contains("asval") || gun.contains("mp5sd") || gun.contains("dvl10")) {
            // Suppressed group: rolls 0..87 give no flash (88%); the rest give SMALL at scale
            // 0.30..0.55.
            if (roll < 88) return EFTModMain.MuzzleFlashSample.NONE;
            type = EFTModMain.MuzzleFlashType.SMALL;
            scale = RANDOM.nextFloat(0.30F, 0.55F);
            textureOverlay = RANDOM.nextInt(100) < 8;
        } else if (gun.contains("m17") || gun.contains("m1911") || gun.contains("makarov") || gun.contains("mp443") || gun.contains("g18c")) {
            // Pistols: 60% no flash, rolls 60..92 SMALL, 93..99 MEDIUM.
            if (roll < 60) return EFTModMain.MuzzleFlashSample.NONE;
            if (roll < 93) { type = EFTModMain.MuzzleFlashType.SMALL; scale = RANDOM.nextFloat(0.55F, 0.80F); textureOverlay = RANDOM.nextInt(100) < 12; }
            else { type = EFTModMain.MuzzleFlashType.MEDIUM; scale = RANDOM.nextFloat(0.75F, 0.95F); textureOverlay = RANDOM.nextInt(100) < 25; }
        } else if (gun.contains("m870") || gun.contains("saiga12") || gun.contains("db50")) {
            // Shotguns flash most often: 8% none, 34% SMALL, 46% MEDIUM and 12% LARGE, with the
            // overlay always on for LARGE.
            if (roll < 8) return EFTModMain.MuzzleFlashSample.NONE;
            if (roll < 42) { type = EFTModMain.MuzzleFlashType.SMALL; scale = RANDOM.nextFloat(0.85F, 1.05F); textureOverlay = RANDOM.nextInt(100) < 20; }
            else if (roll < 88) { type = EFTModMain.MuzzleFlashType.MEDIUM; scale = RANDOM.nextFloat(1.00F, 1.25F); textureOverlay = RANDOM.nextInt(100) < 35; }
            else { type = EFTModMain.MuzzleFlashType.LARGE; scale = RANDOM.nextFloat(1.20F, 1.45F); textureOverlay = true; }
        } else if (gun.contains("sr25") || gun.contains("sr15") || gun.contains("sv98") || gun.contains("svds") || gun.contains("ar10") || gun.contains("sa58")) {
            if (roll < 12) return EFTModMain.MuzzleFlashSample.NONE;
            if (roll < 52) { type = EFTModMain.MuzzleFlashType.SMALL; scale = RANDOM.nextFloat(0.85F, 1.05F); textureOverlay = RANDOM.nextInt(100) < 15; }
            else if (roll < 90) { type = EFTModMain.MuzzleFlashType.MEDIUM; scale = RANDOM.nextFloat(1.00F, 1.20F); textureOverlay = RANDOM.nextInt(100) < 35; }
            else { type = EFTModMain.MuzzleFlashType.LARGE; scale = RANDOM.nextFloat(1.20F, 1.45F); textureOverlay = true; }
        } else if (gun.contains("mp5") || gun.contains("ppsh") || gun.contains("pp19") || gun.contains("ump") || gun.contains("vector") || gun.contains("mp7") || gun.contains("p90")) {
            if (roll < 48) return EFTModMain.MuzzleFlashSample.NONE;
            if (roll < 90) { type = EFTModMain.MuzzleFlashType.SMALL; scale = RANDOM.nextFloat(0.60F, 0.90F); textureOverlay = RANDOM.nextInt(100) < 10; }
            else { type = EFTModMain.MuzzleFlashType.MEDIUM; scale = RANDOM.nextFloat(0.80F, 1.05F); textureOverlay = RANDOM.nextInt(100) < 25; }
        } else {
            // Default group: rolls 0..27 give no flash (28%), 28..72 SMALL, 73..95 MEDIUM and
            // 96..99 LARGE.
            if (roll < 28) return EFTModMain.MuzzleFlashSample.NONE;
            if (roll < 73) { type = EFTModMain.MuzzleFlashType.SMALL; scale = RANDOM.nextFloat(0.75F, 1.00F); textureOverlay = RANDOM.nextInt(100) < 12; }
            else if (roll < 96) { type = EFTModMain.MuzzleFlashType.MEDIUM; scale = RANDOM.nextFloat(0.95F, 1.20F); textureOverlay = RANDOM.nextInt(100) < 30; }
            else { type = EFTModMain.MuzzleFlashType.LARGE; scale = RANDOM.nextFloat(1.15F, 1.40F); textureOverlay = true; }
        }

        float textureRotation = RANDOM.nextFloat(0.0F, 360.0F);
        float textureScale = RANDOM.nextFloat(0.80F, 1.00F);
        return new EFTModMain.MuzzleFlashSample(type, scale, textureOverlay, textureRotation, textureScale);
    }

    /**
     * Projects every attachment mount marker to window pixels using the hand field of view and
     * publishes the results by mount id. Both maps are cleared first, so a mount behind the camera
     * (clip w ≤ 0) has no entry this frame.
     */
    @Unique
    private static void renderAttachmentMounts(class_4587 poseStack) {
        class_310 mc = class_310.method_1551();
        Matrix4f projection = mc.field_1773.method_22973(FirstPersonSpace.handFov);
        poseStack.method_22903();
        // The -0.5 shift recentres marker coordinates, as in the other marker projections. The
        // entry is popped at the end.
        poseStack.method_46416(-0.5f, -0.5f, -0.5f);

        // A copy of the model-view matrix times the current pose; each point goes through it and
        // then through the projection.
        Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        modelView.mul(poseStack.method_23760().method_23761());

        EFTModMain.ATTACHMENT_MOUNT_SCREEN_POSITIONS.clear();
        EFTModMain.ATTACHMENT_MOUNT_SCREEN_NAMES.clear();

        for (EFTModMain.MountPoint mount : EFTModMain.ATTACHMENT_MOUNTS.values()) {
            Vector3f p = mount.location();
            Vector4f clipPos = new Vector4f(p.x(), p.y(), p.z(), 1.0f);
            clipPos.mul(modelView);
            clipPos.mul(projection);
            if (clipPos.w() <= 0.0f) continue;
            float ndcX = clipPos.x() / clipPos.w();
            float ndcY = clipPos.y() / clipPos.w();
            // NDC -1..1 maps to 0..method_4486() in x, and y is flipped so +1 is the top: NDC
            // (0.5, 0.5) on a 1920 × 1080 window gives (1440, 270).
            float screenX = (ndcX * 0.5f + 0.5f) * mc.method_22683().method_4486();
            float screenY = (1.0f - (ndcY * 0.5f + 0.5f)) * mc.method_22683().method_4502();
            EFTModMain.ATTACHMENT_MOUNT_SCREEN_POSITIONS.put(mount.id(), new Vector2f(screenX, screenY));
            EFTModMain.ATTACHMENT_MOUNT_SCREEN_NAMES.put(mount.id(), mount.name());
        }

        poseStack.method_22909();
    }

    /**
     * Passes the vector to FirstPersonSpace.compensateFov; callers keep using the same vector
     * afterwards.
     */
    @Unique
    private static void compensateFirstPersonFov(Vector3f position, class_4184 camera) {
        FirstPersonSpace.compensateFov(position);
    }

    /**
     * Last published laser / flashlight positions and directions with the frame they were set.
     */
    @Unique private static final Vector3f[] PREV_LASER_POS = newVectors(32);
    /**
     * Slot counts match the caps used below: 32 lasers and 8 flashlights.
     */
    @Unique private static final Vector3f[] PREV_LASER_DIR = newVectors(32);
    @Unique private static final long[] PREV_LASER_FRAME = new long[32];
    @Unique private static final Vector3f[] PREV_FLASH_POS = newVectors(8);
    @Unique private static final Vector3f[] PREV_FLASH_DIR = newVectors(8);
    @Unique private static final long[] PREV_FLASH_FRAME = new long[8];
    @Unique private static final float HIP_FORWARD = 0.2f;

    /**
     * Fills every slot with a new zero vector, so predictOneFrame can set() into any slot without
     * a null check.
     */
    @Unique
    private static Vector3f[] newVectors(int n) {
        Vector3f[] out = new Vector3f[n];
        for (int i = 0; i < n; i++) out[i] = new Vector3f();
        return out;
    }

    /**
     * Copies this frame's position and direction into slot i and stamps it with
     * EFTModMain.RENDER_FRAME_ID; set() copies the values, so later edits to the arguments do not
     * reach the slot.
     */
    @Unique
    private static void predictOneFrame(int i, Vector3f position, Vector3f direction,
                                        Vector3f[] prevPos, Vector3f[] prevDir, long[] prevFrame) {
        prevPos[i].set(position);
        prevDir[i].set(direction);
        prevFrame[i] = EFTModMain.RENDER_FRAME_ID;
    }

    /**
     * Publishes first-person laser origins and directions in camera-aligned axes. Each marker goes
     * through the posed matrix with the bob removed, is rotated by the inverse camera rotation,
     * then passes FOV compensation; directions are normalised last. A slot whose marker or
     * direction is null keeps its previously published values.
     */
    @Unique
    private static void updateLasersFromModel(class_4587 poseStack) {
        // Returns before pushing, so no pop is needed when there are no lasers.
        if (EFTModMain.FIRST_PERSON_LASER_COUNT <= 0) return;

        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // Capped at 32 to match the PREV_LASER arrays.
        int laserCount = Math.min(EFTModMain.FIRST_PERSON_LASER_COUNT, 32);

        poseStack.method_22903();
        poseStack.method_46416(-0.5f, -0.5f, -0.5f);
        Matrix4f mat = new Matrix4f(poseStack.method_23760().method_23761());

        // Undo the first-person bob, applied in camera-rotated space.
        Matrix4f inverseBob = new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert();
        Quaternionf cameraRotation = new Quaternionf(camera.method_23767());
        Matrix4f cameraToWorld = new Matrix4f().rotation(cameraRotation);
        Matrix4f worldToCamera = new Matrix4f().rotation(new Quaternionf(cameraRotation).conjugate());
        // cameraToWorld × inverseBob × worldToCamera applies the inverted bob along world axes;
        // multiplying the pose in after it gives a matrix with the bob taken out.
        Matrix4f inverseBobWorld = new Matrix4f(cameraToWorld).mul(inverseBob).mul(worldToCamera);
        inverseBobWorld.mul(mat);

        mat = inverseBobWorld;

        for (int i = 0; i < laserCount; i++) {
            Vector3f laserLoc = EFTModMain.FIRST_PERSON_LASER_LOC[i];
            Vector3f laserDirectionLocal = EFTModMain.FIRST_PERSON_LASER_DIRECTION[i];

            if (laserLoc != null && laserDirectionLocal != null) {
                Vector3f laserPosition = new Vector3f(laserLoc);
                mat.transformPosition(laserPosition);
                // The conjugate of the camera rotation turns the world-axis offset into view axes.
                new Quaternionf(camera.method_23767()).conjugate().transform(laserPosition);
                compensateFirstPersonFov(laserPosition, camera);

                Vector3f laserDirection = new Vector3f(laserDirectionLocal);
                // transformDirection ignores translation, so only the rotation and scale of the
                // pose affect the direction. Normalising after FOV compensation restores unit
                // length.
                mat.transformDirection(laserDirection);
                new Quaternionf(camera.method_23767()).conjugate().transform(laserDirection);
                compensateFirstPersonFov(laserDirection, camera);
                laserDirection.normalize();

                predictOneFrame(i, laserPosition, laserDirection, PREV_LASER_POS, PREV_LASER_DIR, PREV_LASER_FRAME);
                EFTModMain.FIRST_PERSON_LASER_POSITIONS[i].set(laserPosition);
                EFTModMain.FIRST_PERSON_LASER_DIRECTIONS[i].set(laserDirection);
            }
        }

        poseStack.method_22909();
    }

    /**
     * Same pipeline as updateLasersFromModel for up to 8 flashlights, publishing to
     * FIRST_PERSON_FLASH_POSITIONS and FIRST_PERSON_FLASH_DIRECTIONS and stamping the PREV_FLASH
     * slots. Null markers leave their slots unchanged.
     */
    @Unique
    private static void updateFlashlightsFromModel(class_4587 poseStack) {
        if (EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT <= 0) return;

        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // Capped at 8 to match the PREV_FLASH arrays.
        int flashlightCount = Math.min(EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT, 8);

        poseStack.method_22903();
        poseStack.method_46416(-0.5f, -0.5f, -0.5f);
        Matrix4f mat = new Matrix4f(poseStack.method_23760().method_23761());

        // Undo the first-person bob, applied in camera-rotated space.
        Matrix4f inverseBob = new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert();
        Quaternionf cameraRotation = new Quaternionf(camera.method_23767());
        Matrix4f cameraToWorld = new Matrix4f().rotation(cameraRotation);
        Matrix4f worldToCamera = new Matrix4f().rotation(new Quaternionf(cameraRotation).conjugate());
        Matrix4f inverseBobWorld = new Matrix4f(cameraToWorld).mul(inverseBob).mul(worldToCamera);
        inverseBobWorld.mul(mat);

        mat = inverseBobWorld;

        for (int i = 0; i < flashlightCount; i++) {
            Vector3f flashLoc = EFTModMain.FIRST_PERSON_FLASH_LOC[i];
            Vector3f flashDirectionLocal = EFTModMain.FIRST_PERSON_FLASH_DIRECTION[i];

            if (flashLoc != null && flashDirectionLocal != null) {
                Vector3f flashPosition = new Vector3f(flashLoc);
                mat.transformPosition(flashPosition);
                new Quaternionf(camera.method_23767()).conjugate().transform(flashPosition);
                compensateFirstPersonFov(flashPosition, camera);

                Vector3f flashDirection = new Vector3f(flashDirectionLocal);
                mat.transformDirection(flashDirection);
                new Quaternionf(camera.method_23767()).conjugate().transform(flashDirection);
                compensateFirstPersonFov(flashDirection, camera);
                flashDirection.normalize();

                predictOneFrame(i, flashPosition, flashDirection, PREV_FLASH_POS, PREV_FLASH_DIR, PREV_FLASH_FRAME);
                EFTModMain.FIRST_PERSON_FLASH_POSITIONS[i].set(flashPosition);
                EFTModMain.FIRST_PERSON_FLASH_DIRECTIONS[i].set(flashDirection);
            }
        }

        poseStack.method_22909();
    }

    /**
     * Sets currentScope and the capture level for the scope, then moves to the optic marker (with
     * the canted-sight delta, position and roll) and hands that matrix to updateOpticLocations and
     * ScopeViewRenderer.captureOptic. The stack is pushed and popped, so the caller's pose is
     * unchanged.
     */
    @Unique
    private static void doScopeLogic(class_4587 matrices, String scopeName) {
        // Unknown scope: capture level 6, with no optic capture.
        if (!EFTModMain.SCOPE_SHAPES.containsKey(scopeName)) {
            EFTModMain.currentCaptureLevel = 6.0f;
            EFTModMain.currentScope = scopeName;
            return;
        }

        EFTModMain.currentScope = scopeName;

        // Fixed optics use a constant capture level; every other known scope follows the stored
        // zoom.
        switch (scopeName) {
            case "pso1" -> EFTModMain.currentCaptureLevel = 10.0f;
            case "acog", "acogcanted" -> EFTModMain.currentCaptureLevel = 9.5f;
            case "retro2xak" -> EFTModMain.currentCaptureLevel = 8.0f;
            case "okp7", "okp7ak" -> EFTModMain.currentCaptureLevel = 10.0f;
            case "srodot" -> EFTModMain.currentCaptureLevel = 9.0f;
            case "rmrdot" -> EFTModMain.currentCaptureLevel = 12.0f;
            case "sighthco"  -> EFTModMain.currentCaptureLevel = 6.0f;
            case "sightolight"  -> EFTModMain.currentCaptureLevel = 15.0f;
            case "eoholo"     -> EFTModMain.currentCaptureLevel = 10.0f;
            default -> {
                // A scope reaching this branch needs a ZOOMABLE_SCOPES entry, since range is read
                // without a check. Example: with range 1.5..8 and no pending change, a remembered
                // 4.0 is restored. If the user set 9 with zoomDirty, it is clamped to 8, stored,
                // and the flag is cleared.
                ZoomRange range = EFTModMain.ZOOMABLE_SCOPES.get(scopeName);
                if (!EFTModMain.zoomDirty) {
                    Float rememberedZoom = LAST_ZOOM_BY_SCOPE.get(scopeName);
                    if (rememberedZoom != null) EFTModMain.currentCaptureLevel = rememberedZoom;
                }
                EFTModMain.currentCaptureLevel = class_3532.method_15363(
                        EFTModMain.currentCaptureLevel, range.min(), range.max());
                if (EFTModMain.zoomDirty) {
                    LAST_ZOOM_BY_SCOPE.put(scopeName, EFTModMain.currentCaptureLevel);
                    EFTModMain.zoomDirty = false;
                }
            }
        }

        // The reference is taken before the offsets below, and is handed on only after them and
        // the scope roll are applied.
        matrices.method_22903();
        Matrix4f matrix = matrices.method_23760().method_23761();

        Matrix4f opticDelta = CantedSight.scopeOpticDelta(scopeName, EFTModMain.OPTIC_ANIMATION_DELTA);
        Vector3f opticPos = CantedSight.scopeOpticPos(scopeName, EFTModMain.LAST_OPTIC_POS);

        // Fixed base offset, then the optional animation delta, then the optic position from
        // CantedSight, in that order.
        matrices.method_22904(-0.2, -0.398, 0.1);
        if (opticDelta != null) matrices.method_34425(opticDelta);
        matrices.method_46416(opticPos.x, opticPos.y, opticPos.z);

        CantedSight.applyScopeRoll(scopeName, matrices);

        updateOpticLocations(matrix);

        // The capture gets the raw zoomProgress, not the eased pose blend.
        ScopeViewRenderer.captureOptic(matrix, scopeName, zoomProgress);

        matrices.method_22909();
    }

    /**
     * Projects the optic to the screen and derives the reticle plane offset. The field of view is
     * currentFov while zooming and 70 otherwise.
     */
    @Unique
    private static void updateOpticLocations(Matrix4f modelMatrix) {
        class_310 mc = class_310.method_1551();
        Matrix4f viewMatrix = new Matrix4f(RenderSystem.getModelViewMatrix());
        float fov = EFTModMain.isZooming() ? (float) EFTModMain.currentFov : 70f;
        Matrix4f projectionMatrix = new Matrix4f(mc.field_1773.method_22973(fov));
        Matrix4f mvp = new Matrix4f(projectionMatrix);
        mvp.mul(viewMatrix);
        mvp.mul(modelMatrix);

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // SCOPE_CENTER is the projected optic-local origin.
        Vector4f optic = new Vector4f(0, 0, 0, 1);
        // Model, then view, then projection. w ≤ 0.001 means the origin is at or behind the camera
        // plane, and SCOPE_CENTER is cleared.
        optic.mul(modelMatrix);
        optic.mul(viewMatrix);
        optic.mul(projectionMatrix);
        if (optic.w() > 0.001f) {
            float ndcX = optic.x() / optic.w();
            float ndcY = optic.y() / optic.w();
            EFTModMain.SCOPE_CENTER = new class_241(
                    (ndcX * 0.5f + 0.5f) * screenWidth,
                    (1.0f - (ndcY * 0.5f + 0.5f)) * screenHeight
            );
        } else {
            EFTModMain.SCOPE_CENTER = null;
        }

        // The far point 1000 units along the optic's -Z axis stands for where the weapon points.
        EFTModMain.RETICLE_SCREEN_POINT = projectWeaponRayToScreen(
                modelMatrix, projectionMatrix, viewMatrix, 1000.0f, screenWidth, screenHeight);
        // Screen offset between the optic centre and the far point of the weapon
        // ray, clamped so it cannot blow up at grazing angles.
        if (EFTModMain.SCOPE_CENTER != null && EFTModMain.RETICLE_SCREEN_POINT != null) {
            // dx uses field_1343 and dy field_1342 with the sign flipped. Example: centre (960,
            // 540) and reticle (950, 560) give (10, 20); both are clamped to ±300.
            float dx = EFTModMain.SCOPE_CENTER.field_1343 - EFTModMain.RETICLE_SCREEN_POINT.field_1343;
            float dy = -EFTModMain.SCOPE_CENTER.field_1342 + EFTModMain.RETICLE_SCREEN_POINT.field_1342;
            float max = 300.0f;
            dx = class_3532.method_15363(dx, -max, max);
            dy = class_3532.method_15363(dy, -max, max);
            EFTModMain.RETICLE_PLANE_OFFSET = new class_241(dx, dy);
        } else {
            // Fallback offset when either projection failed.
            EFTModMain.RETICLE_PLANE_OFFSET = new class_241(1.5f, 1.5f);
        }
    }

    /**
     * Projects a point distance units along the model's -Z axis from its origin; forward has w =
     * 0, so translation does not move it. Returns null when that point is at or behind the camera
     * (w ≤ 0.001).
     */
    @Unique
    private static class_241 projectWeaponRayToScreen(Matrix4f modelMatrix, Matrix4f projectionMatrix,
                                                      Matrix4f viewMatrix, float distance,
                                                      int screenWidth, int screenHeight) {
        Vector4f origin = new Vector4f(0, 0, 0, 1);
        Vector4f forward = new Vector4f(0, 0, -1, 0);
        origin.mul(modelMatrix);
        forward.mul(modelMatrix);

        Vector4f worldPoint = new Vector4f(
                origin.x() + forward.x() * distance,
                origin.y() + forward.y() * distance,
                origin.z() + forward.z() * distance,
                1.0f
        );
        Vector4f clip = new Vector4f(worldPoint);
        clip.mul(viewMatrix);
        clip.mul(projectionMatrix);
        if (clip.w() <= 0.001f) return null;

        float ndcX = clip.x() / clip.w();
        float ndcY = clip.y() / clip.w();
        return new class_241(
                (ndcX * 0.5f + 0.5f) * screenWidth,
                (1.0f - (ndcY * 0.5f + 0.5f)) * screenHeight
        );
    }

    @Unique
    private static class_241 projectToScreen(Matrix4f mvp, float x, float y, float z, int width, int height) {
        Vector4f clip = new Vector4f(x, y, z, 1.0f);
        clip.mul(mvp);

        if (clip.w() <= 0.001f) return null;

        float ndcX = clip.x() / clip.w();
        float ndcY = clip.y() / clip.w();
        float screenX = (ndcX * 0.5f + 0.5f) * width;
        float screenY = (1.0f - (ndcY * 0.5f + 0.5f)) * height;
        return new class_241(screenX, screenY);
    }

    @Unique
    private static void applyCustomReload(class_4587 matrices) {
        float tickDelta = class_310.method_1551().method_61966().method_60638();
        float targetProgress = isReloadAnimationForward ? 1.0f : 0.0f;
        float reloadProgress = class_3532.method_16439(LERP_FACTOR2 * tickDelta, lastReloadProgress, targetProgress);
        lastReloadProgress = reloadProgress;

        matrices.method_46416(0.0f, -reloadProgress * 0.7f, -reloadProgress * 0.5f);
        matrices.method_22907(class_7833.field_40713.rotationDegrees(reloadProgress * 20.0f));
        matrices.method_22907(class_7833.field_40715.rotationDegrees(-reloadProgress * 15.0f));
        matrices.method_22907(class_7833.field_40717.rotationDegrees(-reloadProgress * 10.0f));

        if (isReloadAnimationForward && reloadProgress >= 0.99f) {
            isReloadAnimationForward = false;
        }
    }

    /**
     * Nearest living, non-spectator, non-corpse player hit by the shooter's
     * view ray within maxDistance, with a random puff direction.
     */
    @Unique
    private static PlayerRayHit findNearestPlayerHit(class_1657 shooter, double maxDistance) {
        // With no shooter there is no hit.
        if (shooter == null) return null;

        // The ray starts at the leaned eye from StanceClient and runs maxDistance along the
        // normalised view vector.
        class_243 start = StanceClient.getLocalLeanedEye(shooter, 1.0f);
        class_243 direction = shooter.method_5828(1.0f).method_1029();
        class_243 end = start.method_1019(direction.method_1021(maxDistance));
        // The search box is the shooter's box shifted by start minus method_5836(1.0f), stretched
        // along the ray and grown 0.3 sideways; only players inside it are ray-tested.
        class_238 searchBox = shooter.method_5829().method_997(start.method_1020(shooter.method_5836(1.0f)))
                .method_18804(end.method_1020(start)).method_1009(0.3, 0.0, 0.3);

        PlayerRayHit nearest = null;
        double nearestDistanceSq = maxDistance * maxDistance;
        for (class_1657 target : shooter.method_73183().method_8390(class_1657.class, searchBox,
                p -> p != shooter && p.method_5805() && !p.method_7325() && !p.method_31481()
                        && !((Object) p instanceof CorpsePlayerEntity))) {
            // Each target hitbox is grown 0.3 horizontally, matching the search box growth.
            class_238 hitbox = target.method_5829().method_1009(0.3, 0.0, 0.3);
            Optional<class_243> intersection = hitbox.method_992(start, end);
            if (intersection.isEmpty()) continue;

            class_243 hitPos = intersection.get();
            double distanceSq = start.method_1025(hitPos);
            // Compares squared distances. Starting at maxDistance squared drops any hit beyond the
            // range, and among several targets the closest wins.
            if (distanceSq >= nearestDistanceSq) continue;

            nearestDistanceSq = distanceSq;
            // Random unit puff direction: yaw in 0..2π and pitch in -π/2..π/2, drawn from the
            // level's random source.
            double yaw = shooter.method_73183().field_9229.method_43058() * Math.PI * 2.0;
            double pitch = (shooter.method_73183().field_9229.method_43058() - 0.5) * Math.PI;
            class_243 puffDirection = new class_243(
                    -Math.sin(yaw) * Math.cos(pitch),
                    Math.sin(pitch),
                    Math.cos(yaw) * Math.cos(pitch)
            ).method_1029();
            nearest = new PlayerRayHit(target, hitPos, puffDirection);
        }
        return nearest;
    }

    @Unique
    @Environment(EnvType.CLIENT)
    private record PlayerRayHit(class_1657 player, class_243 hitPos, class_243 direction) {}

    /**
     * Handles the shooting work of one gun render. A pending isShooting flag is consumed once: it
     * starts recoil, adds random recoil targets, restarts the flare fade and tests for a player
     * hit within 20. Queued shots draw the flare on every call, but a shot fires only after the
     * gun's period has passed. Firing plays audio, rolls a flash, spawns flame, smoke, light and
     * heat, traces an impact, adds screen effects and shortens the queue. With nothing queued,
     * updateMuzzle runs instead.
     */
    @Unique
    private static void applyCustomShoot(class_4587 matrices, class_4597 vertexConsumers, String longName,
                                         String receiverName, String scopeName, class_1657 player, class_1799 gunStack) {
        if (player == null) return;

        // Entered only while isShooting is set, and the flag is cleared at the end of the block,
        // so each set is handled once.
        if ((EFTModMain.isShooting || player.field_6012 - EFTModMain.lastShootTick < 2) && EFTModMain.isShooting) {
            if (!EFTModMain.isRecoilAnimationPlaying) {
                EFTModMain.isRecoilAnimationPlaying = true;
            }
            EFTModMain.lastShootTick = player.field_6012;

            float shotMagnitude = 0.5f;
            // Random per-shot targets: X ±0.15, Y 0..0.5, Z -0.125..0.025. The running sums are
            // kept within X ±0.6, Y 0..1.2 and Z -0.7..0.6.
            targetOffsetX += RANDOM.nextFloat(-shotMagnitude * 0.3f, shotMagnitude * 0.3f);
            targetOffsetY += RANDOM.nextFloat(0.0f, shotMagnitude);

            float zMaxPerShot = 0.15f;
            float zAdd = RANDOM.nextFloat(-shotMagnitude * 0.25f, shotMagnitude * 0.05f);
            zAdd = class_3532.method_15363(zAdd, -zMaxPerShot, zMaxPerShot);
            // Z stays in -0.7..0.6 by trimming this shot's addition: at 0.58, an addition of 0.025
            // becomes 0.02.
            if (targetOffsetZ + zAdd > 0.6f) zAdd = 0.6f - targetOffsetZ;
            if (targetOffsetZ + zAdd < -0.7f) zAdd = -0.7f - targetOffsetZ;
            targetOffsetZ += zAdd;

            targetOffsetX = class_3532.method_15363(targetOffsetX, -0.6f, 0.6f);
            targetOffsetY = class_3532.method_15363(targetOffsetY, 0.0f, 1.2f);
            // Restarts the flare fade counted by renderMuzzleFlare.
            currentTick = 0;

            // Player hits use the leaned eye with a partial tick of 1.0 and a 20 range.
            PlayerRayHit playerHit = findNearestPlayerHit(player, 20.0);
            if (playerHit != null) {
                HitEffects.playerHit(playerHit.player(), playerHit.hitPos(), player.method_5828(1.0f));
            }
            EFTModMain.isShooting = false;
        }

        if (EFTModMain.shotsQueued > 0) {
            // At most two shots stay queued; any extra queued shots are dropped.
            if (EFTModMain.shotsQueued > 2) EFTModMain.shotsQueued = 2;

            // The flare draws on every call while shots are queued, even when the rate checks
            // below return early.
            renderMuzzleFlare(matrices, vertexConsumers, longName, receiverName, scopeName, gunStack);
            EFTModMain.isHUDRed = true;

            String gunName = EFTModMain.CACHED_GUN_NAMES.get(longName);
            long nanosPerShot = EFTModMain.getGunNanos(gunName);
            long now = class_156.method_648();
            // Fire no faster than the gun's rate.
            if (now <= lastAudioNanos) return;
            // These early returns skip the rest of the method, including updateMuzzle. If
            // getGunNanos returns 100,000,000, accepted shots are at least 0.1 s apart on the
            // method_648 clock.
            if (now < nextShotTimeNanos) return;

            EFTModMain.playGunAudio(gunName);
            BarrelHeat.onShot();

            // A new flash is rolled per fired shot; it may be NONE, in which case the flare and
            // the light are skipped.
            EFTModMain.currentMuzzleFlash = sampleMuzzleFlash(receiverName);
            // The flash stays drawable until two ticks past the player's current age.
            EFTModMain.muzzleFlashUntilTick = player.field_6012 + MUZZLE_FLARE_TICKS;
            EFTModMain.muzzleLightEmitted = false;
            // randomFlare1 picks one of 4 side-strip cells and randomFlare2 one of 6 front cells
            // in the flare sheet.
            randomFlare1 = RANDOM.nextInt(4);
            randomFlare2 = RANDOM.nextInt(6);

            // With no muzzle marker, neither the flame nor the smoke spawns, but audio and the
            // other effects still run.
            Matrix4f muzzleMatrix = captureMuzzleMatrix(matrices, longName, receiverName);
            if (muzzleMatrix != null) {
                class_243 muzzleWorld = FirstPersonSpace.poseOriginToWorld(muzzleMatrix);
                GpuSmokeHit.spawnGpuMuzzleFlame(muzzleWorld,
                        class_310.method_1551().field_1724.method_5828(1.0f).method_1029(),
                        EFTModMain.currentMuzzleFlash.type(), EFTModMain.currentMuzzleFlash.scale());
                spawnGpuMuzzleSmoke(muzzleMatrix);
            }

            if (EFTModMain.currentMuzzleFlash.hasFlash() && !EFTModMain.muzzleLightEmitted) {
                // Light strength by flash size: 0.45, 0.75 or 1.15. Any other type emits no light.
                float lightStrength = switch (EFTModMain.currentMuzzleFlash.type()) {
                    case SMALL -> 0.45f;
                    case MEDIUM -> 0.75f;
                    case LARGE -> 1.15f;
                    default -> 0.0f;
                };
                if (lightStrength > 0.0f) {
                    ClientLightShaderManager.addMuzzleFlash(lightStrength, class_310.method_1551().field_1724, true);
                    // The heat puff uses the muzzle screen position last computed by
                    // updateMuzzleLocation, which runs only on calls with nothing queued.
                    ScreenEffects.spawnHeat(muzzleShaderX, muzzleShaderY, muzzleShaderRadius);
                    EFTModMain.muzzleLightEmitted = true;
                }
            }

            // The impact trace uses the current partial tick, while the player hit above used 1.0;
            // both start from the leaned eye.
            float shotPartial = class_310.method_1551().method_61966().method_60637(true);
            class_243 eyePosition = StanceClient.getLocalLeanedEye(player, shotPartial);
            class_243 viewVector = player.method_5828(shotPartial);
            class_243 clientSideImpact = EFTModMain.findBulletImpact(player.method_73183(), player, eyePosition,
                    viewVector, 20.0);
            if (clientSideImpact != null) {
                class_1937 playerLevel = player.method_73183();
                class_243 rayEnd = eyePosition.method_1019(viewVector.method_1021(20.0));
                // A separate block ray to the same 20 unit end supplies the hit result that
                // HitEffects.surfaceHit needs alongside the impact point.
                class_3965 hitResult = playerLevel.method_17742(new class_3959(eyePosition, rayEnd,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                HitEffects.surfaceHit(playerLevel, clientSideImpact, hitResult, viewVector);
            }

            ScreenEffects.addSuppression(0.05f);
            ScreenEffects.addConcussion(0.1f);

            // Both timers advance only when a shot actually fires; then the queue shrinks by one.
            lastAudioNanos = now;
            nextShotTimeNanos = now + nanosPerShot;
            EFTModMain.shotsQueued--;

            // && binds tighter than ||: the SHOOT animation queues when hip-firing, or when aiming
            // through a scope that is neither zoomable nor one of the four listed fixed optics.
            boolean zoomable = EFTModMain.ZOOMABLE_SCOPES.containsKey(scopeName);
            boolean bad = "pso1".equalsIgnoreCase(scopeName) || "acog".equalsIgnoreCase(scopeName)
                    || "acogcanted".equalsIgnoreCase(scopeName) || "retro2xak".equalsIgnoreCase(scopeName);
            if (!EFTModMain.isZooming() || !zoomable && !bad) {
                AnimationSystem.queue(AnimationPlayer.AnimationEvent.SHOOT);
            }
        } else {
            updateMuzzle(matrices, vertexConsumers, longName, receiverName, scopeName, gunStack);
        }
    }

    /**
     * Eases the recoil state one step per call and applies it as a yaw and pitch rotation at 30%
     * of the current angles, a small translation and a roll. Server impulses, consumed once each,
     * set new angle targets and a z kick and start a pause of RECOIL_PAUSE_MS. During the pause
     * the current angles jolt toward the targets; after it, targets and angles ease back to zero.
     */
    @Unique
    private static void applyCustomRecoil(class_4587 matrices) {
        // Clears the playing flag once no pause is active and every angle and target offset is
        // under 0.01. This call still applies its transform.
        if (!isRecoilPaused && Math.abs(currentYawRecoil) < 0.01f && Math.abs(currentPitchRecoil) < 0.01f
                && Math.abs(targetOffsetX) < 0.01f && Math.abs(targetOffsetY) < 0.01f && Math.abs(targetOffsetZ) < 0.01f) {
            EFTModMain.isRecoilAnimationPlaying = false;
        }

        float tickDelta = class_310.method_1551().method_61966().method_60638();
        float serverRecoilYawImpulse = EFTModMain.consumeYawImpulse();
        float serverRecoilPitchImpulse = EFTModMain.consumePitchImpulse();
        // A non-zero impulse replaces the targets outright rather than adding to them.
        if (serverRecoilYawImpulse != 0.0f || serverRecoilPitchImpulse != 0.0f) {
            targetZKick = -0.1f;
            targetYawRecoil = serverRecoilYawImpulse;
            targetPitchRecoil = serverRecoilPitchImpulse;
            isRecoilPaused = true;
            recoilPauseEndTime = System.currentTimeMillis() + RECOIL_PAUSE_MS;
        }

        float applySpeed = 0.9f * tickDelta;
        float returnSpeed = 0.32f * tickDelta;
        if (isRecoilPaused && System.currentTimeMillis() < recoilPauseEndTime) {
            // Jolt toward the impulse while the pause lasts.
            float joltLerp = class_3532.method_15363(0.85f * tickDelta, 0.0f, 0.35f);
            currentYawRecoil = class_3532.method_16439(joltLerp, currentYawRecoil, targetYawRecoil);
            currentPitchRecoil = class_3532.method_16439(joltLerp, currentPitchRecoil, targetPitchRecoil);
        } else {
            isRecoilPaused = false;
            // Targets decay toward zero at 0.32 × the factor while the current angles follow them
            // at 0.9 ×, so the gun returns smoothly after the pause.
            targetYawRecoil = class_3532.method_16439(returnSpeed, targetYawRecoil, 0.0f);
            targetPitchRecoil = class_3532.method_16439(returnSpeed, targetPitchRecoil, 0.0f);
            currentYawRecoil = class_3532.method_16439(applySpeed, currentYawRecoil, targetYawRecoil);
            currentPitchRecoil = class_3532.method_16439(applySpeed, currentPitchRecoil, targetPitchRecoil);
        }

        float zLerpSpeed = 0.06f;
        // zKick closes 6% of its gap each call while targetZKick loses 85%. From -0.1, after one
        // call the target is -0.015 and zKick is -0.006; after two, zKick is about -0.0065, so the
        // kick peaks small and fades.
        zKick = class_3532.method_16439(zLerpSpeed, zKick, targetZKick);
        float zDecay = 0.85f;
        targetZKick = class_3532.method_16439(zDecay, targetZKick, 0.0f);

        float baseLerpT = 0.025f;
        float totalOffset = Math.abs(targetOffsetX) + Math.abs(targetOffsetY) + Math.abs(targetOffsetZ);
        float lerpT = Math.min(baseLerpT * (1.0f + totalOffset), 0.95f);
        recoilOffsetX = class_3532.method_16439(lerpT, recoilOffsetX, 0.0f);
        recoilOffsetY = class_3532.method_16439(lerpT, recoilOffsetY, 0.0f);
        recoilOffsetZ = class_3532.method_16439(lerpT * 0.9f, recoilOffsetZ, 0.0f);

        float decayT = 0.13f;
        float maxOffset = Math.max(Math.abs(targetOffsetX), Math.max(Math.abs(targetOffsetY), Math.abs(targetOffsetZ)));
        // Larger offsets decay more slowly: with the largest at 0 the step is 0.13, at 1.0 it is
        // 0.065. Z uses its own 0.05 / (1 + |Z|).
        float adaptiveDecay = decayT / (1.0f + maxOffset);
        float adaptiveDecayZ = 0.05f / (1.0f + Math.abs(targetOffsetZ));
        targetOffsetX = class_3532.method_16439(adaptiveDecay, targetOffsetX, 0.0f);
        targetOffsetY = class_3532.method_16439(adaptiveDecay, targetOffsetY, 0.0f);
        targetOffsetZ = class_3532.method_16439(adaptiveDecayZ, targetOffsetZ, 0.0f);

        float osc = (float) Math.sin(System.currentTimeMillis() * 0.004) * 0.006f;
        float cosmeticRecoil = 0.045f;
        // forwardX and forwardY come from the current recoil angles in radians and are scaled by
        // 0.045 × 0.08 = 0.0036 into a very small offset.
        float yawRad = (float) Math.toRadians(currentYawRecoil);
        float pitchRad = (float) Math.toRadians(currentPitchRecoil);
        float forwardX = -class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad);
        float forwardY = class_3532.method_15374(pitchRad);
        float forwardStrength = cosmeticRecoil * 0.08f;
        float verticalOscillation = class_3532.method_15374(System.currentTimeMillis() * 0.008f) * 0.002f;

        // The view-model turns by only 30% of the recoil angles: 10 degrees of pitch recoil tilts
        // the gun 3 degrees.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-currentYawRecoil * 0.3f));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-currentPitchRecoil * 0.3f));

        float zKickYFactor = -0.15f;
        // The kick also lowers the gun by 0.15 × zKick: a kick of -0.006 moves it 0.0009 down and
        // 0.006 along +z.
        float zKickYOffset = -zKick * zKickYFactor;
        matrices.method_46416(
                recoilOffsetX * cosmeticRecoil + forwardX * forwardStrength,
                -recoilOffsetY * cosmeticRecoil + forwardY * forwardStrength + verticalOscillation + zKickYOffset,
                -zKick
        );
        matrices.method_22907(class_7833.field_40718.rotationDegrees(recoilOffsetZ * cosmeticRecoil + osc));
    }

    /**
     * Length of the jolt phase after each server recoil impulse.
     */
    @Unique
    private static final long RECOIL_PAUSE_MS = 250;
    /**
     * Earliest method_648 reading at which the next queued shot may fire.
     */
    @Unique
    private static long nextShotTimeNanos = 0;
    /**
     * Reading at the last fired shot. Starting at -1 puts it below any non-negative clock reading.
     */
    @Unique
    private static long lastAudioNanos = -1L;
    /**
     * Wall-clock end of the current jolt pause, in milliseconds.
     */
    @Unique
    private static long recoilPauseEndTime = 0L;
    @Unique
    private static boolean isRecoilPaused = false;

    /**
     * Recoil displacement.
     */
    @Unique
    private static float recoilOffsetX = 0, recoilOffsetY = 0, recoilOffsetZ = 0;
    /**
     * Random per-shot recoil targets, added in applyCustomShoot and decayed in applyCustomRecoil.
     * They also set its decay rates and its stop test.
     */
    @Unique
    private static float targetOffsetX = 0, targetOffsetY = 0, targetOffsetZ = 0;

    /**
     * Angle targets set by server impulses and eased back to zero after the pause.
     */
    @Unique
    private static float targetYawRecoil = 0, targetPitchRecoil = 0;
    /**
     * Angles actually applied to the pose, following the targets.
     */
    @Unique
    private static float currentYawRecoil = 0, currentPitchRecoil = 0;
    /**
     * Kick target set to -0.1 per impulse and decayed 85% each recoil call.
     */
    @Unique
    private static float targetZKick = 0;

    /**
     * Muzzle smoke particle system.
     */
    @Unique
    private static final ArrayList<SmokeParticle> SMOKE_PARTICLES = new ArrayList<>();
    /**
     * Cap on SMOKE_PARTICLES.
     */
    @Unique
    private static final int MAX_SMOKE = 30;

    /**
     * Probability that a muzzle puff spawns: spawnGpuMuzzleSmoke returns when nextFloat() exceeds
     * it, so 0.5 spawns about half the time.
     */
    @Unique
    private static final float MUZZLE_SMOKE_CHANCE = 0.5f;
    @Unique
    private static final float MUZZLE_SMOKE_SIZE   = 0.8f;

    /**
     * P90 puffs spawn less often (30%) and are smaller.
     */
    @Unique
    private static final float P90_SMOKE_CHANCE = 0.3f;
    @Unique
    private static final float P90_SMOKE_SIZE   = 0.6f;

    /**
     * How far inside the remembered rest depth the sight markers may come
     * before the view-model is pushed back.
     */
    @Unique
    private static final float MAX_RECOIL_APPROACH = 0.025f;

    /**
     * Closest the sight markers may come to the camera.
     */
    @Unique
    private static final float MIN_EYE_DISTANCE = 0.06f;

    /** Hip-fire sight position for long guns and pistols. */
    @Unique private static final Vector3f HIP_SIGHT_LONG   = new Vector3f(0.0f, 0.7127f, 0.29119998f);
    @Unique private static final Vector3f HIP_SIGHT_PISTOL = new Vector3f(0.0f, 0.6377f, 0.102099985f);

    /**
     * Only the five listed pistol receivers use the pistol point; every other name, including an
     * empty one, gets the long-gun point. A null receiver would throw in the string switch, so
     * callers pass empty strings.
     */
    @Unique private static Vector3f hipSightFor(String receiverName) {
        return switch (receiverName) {
            case "g18creceiver", "m17pistol", "m1911a1", "makarovpm", "mp443grach" -> HIP_SIGHT_PISTOL;
            default -> HIP_SIGHT_LONG;
        };
    }

    /** Default attachment-mode pivot offset from the iron sight, used when the
     *  muzzle or sight marker is missing. */
    @Unique private static final Vector3f ATTACH_AK_CENTRE_FROM_SIGHT = new Vector3f(0.0000f, -0.0887f, -0.8536f);
    /** Extra gun shift applied in attachment mode. */
    @Unique private static final Vector3f ATTACH_OFFSET = new Vector3f(-0.2600f, 0.0600f, -0.3000f);

    /** Remembered steady hip / ADS depth of the sight markers, reset per receiver. */
    @Unique private static float restDepthHip = -1f, restDepthAds = -1f;
    /**
     * Receiver whose rest depths are stored; a different receiver resets both depths to -1,
     * meaning unknown.
     */
    @Unique private static String restDepthReceiver = "";

    /**
     * Keeps the nearest sight marker from coming much closer to the camera than its learned rest
     * depth. While steady (no recoil, no animation) it only learns the hip and ADS depths. During
     * recoil or animation it pushes the pose back along the view axis when the marker crosses rest
     * - 0.025, never allowing less than 0.06. Example: rest 0.20 and depth 0.16 give a limit of
     * 0.175 and a push of 0.015.
     */
    @Unique
    private static void maintainEyeDistance(class_4587 poseStack, String scopeName, String receiverName) {
        // Depths learned on one gun would be wrong for another, so they reset per receiver name.
        if (!receiverName.equals(restDepthReceiver)) {
            restDepthReceiver = receiverName; restDepthHip = -1f; restDepthAds = -1f;
        }
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Quaternionf toView = new Quaternionf(camera.method_23767()).conjugate();
        Matrix4f pose = poseStack.method_23760().method_23761();
        float depth = Float.MAX_VALUE;
        // The optic marker counts only for a known scope shape. Each marker is centred by -0.5,
        // posed and rotated into view axes, and its depth in front of the camera is -z; the
        // smallest depth is kept.
        for (Vector3f marker : new Vector3f[]{
                EFTModMain.IRON_VIEW_POS,
                EFTModMain.SCOPE_SHAPES.containsKey(scopeName) ? EFTModMain.LAST_OPTIC_POS : null }) {
            if (marker == null) continue;
            Vector3f p = pose.transformPosition(new Vector3f(marker).sub(0.5f, 0.5f, 0.5f));
            toView.transform(p);
            depth = Math.min(depth, -p.z);
        }
        // No markers means nothing to measure.
        if (depth == Float.MAX_VALUE) return;
        float t = zoomProgress;
        // Learning uses the raw zoomProgress: hip below 0.01, ADS above 0.99, taking the first
        // sample directly and then blending 10% per call. Frames in between learn nothing.
        boolean steady = !EFTModMain.isRecoilAnimationPlaying && !EFTModMain.ANIMATION_PLAYING;
        if (steady) {
            if (t < 0.01f)      restDepthHip = restDepthHip < 0f ? depth : class_3532.method_16439(0.1f, restDepthHip, depth);
            else if (t > 0.99f) restDepthAds = restDepthAds < 0f ? depth : class_3532.method_16439(0.1f, restDepthAds, depth);
            return;
        }
        // With both depths known, rest blends by zoomProgress; otherwise the side t is on is used.
        // An unknown (-1) rest skips the push.
        float rest;
        if (restDepthHip >= 0f && restDepthAds >= 0f) rest = class_3532.method_16439(t, restDepthHip, restDepthAds);
        else rest = t < 0.5f ? restDepthHip : restDepthAds;
        if (rest < 0f) return;
        // The allowed depth is rest minus MAX_RECOIL_APPROACH, but never below MIN_EYE_DISTANCE.
        float min = Math.max(rest - MAX_RECOIL_APPROACH, MIN_EYE_DISTANCE);
        if (depth >= min) return;
        // Push back along the view axis, converted to a pose-local shift.
        Vector3f push = new Vector3f(0f, 0f, -(min - depth));
        new Quaternionf(camera.method_23767()).transform(push);   // view-space → world
        new Matrix3f(pose).invert().transform(push);              // world → pose-local
        poseStack.method_46416(push.x, push.y, push.z);
    }

    /**
     * Applies the idle sway and the sprint pose to the gun and publishes ROTATE_DOWN and
     * HIDE_LEFT_ARM. The sprint blend eases toward 1 while sprinting with no zoom or reload, and
     * toward 0 otherwise. Receivers marked rotateDown swing sideways and roll while sprinting; the
     * others pitch up to 80 degrees and hide the left arm past 15.
     */
    @Unique
    private static void applyCustomSway(class_4587 matrices, class_1657 player, String receiverName) {
        if (player == null) return;

        // Receivers not listed default to false, the same as the explicit false group.
        boolean rotateDown = switch (receiverName) {
            case "ak12receiver", "ak74receiver", "ak74mreceiver", "ak109receiver", "aks74ureceiver",
                 "ar10receiver", "asval", "auga3receiver", "colt933receiver", "dbstreceiver",
                 "db50receiver", "svdsreceiver", "g36receiver", "dvl10urbana", "mk47receiver",
                 "m870t", "rpk16receiver", "sa58", "saiga12receiver", "scarhamr", "scarssr",
                 "sksreceiver", "sr15receiver", "sr25", "sv98" -> true;
            case "hnybgr", "p90", "vssvintorez", "vector9", "mp5kreceiver", "mp5sdreceiver",
                 "mp7receiver", "pp19vityaz", "ump9receiver" -> false;
            default -> false;
        };
        EFTModMain.ROTATE_DOWN = rotateDown;

        boolean isSprinting = player.method_5624();
        float tickDelta = class_310.method_1551().method_61966().method_60638();
        boolean sprintBlocked = EFTModMain.isZooming() || EFTModMain.isReloading;
        // Zooming or reloading forces the sprint target to 0 even while the player sprints.
        float targetProgress = isSprinting && !sprintBlocked ? 1.0f : 0.0f;
        float swag = 0.02f;
        float sprintProgress = class_3532.method_16439(LERP_FACTOR * tickDelta, lastSprintProgress, targetProgress);
        lastSprintProgress = sprintProgress;

        float centerPull = sprintProgress * 0.05f;
        float pitchPlayer = player.method_36455();
        // Looking down reduces the sprint drop: at pitch 45 the factor is 0.5, so full sprint
        // gives a downPush of -0.275 instead of -0.55.
        float lookDownFactor = class_3532.method_15363(pitchPlayer / 90.0f, 0.0f, 1.0f);
        float downPush = sprintProgress * -0.55f * (1.0f - lookDownFactor);

        // Both branches apply the same sprint pose, so it keeps easing out after sprinting stops;
        // only the idle sine sway is limited to the non-sprint branch.
        if (!isSprinting) {
            float swayAmount = (float) Math.sin((player.field_6012 + tickDelta) * 0.2f) * swag * 0.15f;
            if (EFTModMain.isZooming()) swayAmount /= 10.0f;
            // The sway is cut to a tenth while zooming and halved again above zoom level 4, so
            // scoped aim stays nearly still.
            if (EFTModMain.zoomLevel > 4.0) swayAmount /= 2.0f;
            matrices.method_46416(swayAmount, swayAmount, swayAmount);

            matrices.method_46416(sprintProgress * 0.2f, sprintProgress * 0.2f, -sprintProgress * 0.1f);
            // At full sprint the pitch is 80 degrees. rotateDown guns use a quarter of it (20)
            // plus a yaw and roll of centerPull × 380, up to 19 degrees.
            float pitch = sprintProgress * 80.0f;
            if (rotateDown) {
                matrices.method_46416(centerPull * -10.0f, downPush, centerPull);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(centerPull * 380.0f));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(centerPull * 380.0f));
                matrices.method_22907(class_7833.field_40713.rotationDegrees(pitch / 4.0f));
                EFTModMain.HIDE_LEFT_ARM = false;
            } else {
                // The arm hides once pitch passes 15 degrees, which is a sprint blend above
                // 0.1875.
                EFTModMain.HIDE_LEFT_ARM = pitch > 15.0f;
                matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
            }
        } else {
            matrices.method_46416(sprintProgress * 0.2f, sprintProgress * 0.2f, -sprintProgress * 0.1f);
            float pitch = sprintProgress * 80.0f;
            if (rotateDown) {
                matrices.method_46416(centerPull * -10.0f, downPush, centerPull);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(centerPull * 380.0f));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(centerPull * 380.0f));
                matrices.method_22907(class_7833.field_40713.rotationDegrees(pitch / 4.0f));
                EFTModMain.HIDE_LEFT_ARM = false;
            } else {
                EFTModMain.HIDE_LEFT_ARM = pitch > 15.0f;
                matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
            }
        }
    }

    /**
     * Publishes the muzzle's world position from the posed stack. With no muzzle marker nothing is
     * published, and the stack is restored either way.
     */
    @Unique
    private static void updateMuzzleWorld(class_4587 poseStack) {
        poseStack.method_22903();
        if (translateToMuzzleMarker(poseStack)) {
            FirstPersonSpace.setMuzzleWorld(FirstPersonSpace.poseOriginToWorld(
                    new Matrix4f(poseStack.method_23760().method_23761())));
        }
        poseStack.method_22909();
    }

    /**
     * Returns a copy of the muzzle matrix, taken before the pop, or null when no marker is known.
     */
    @Unique
    private static Matrix4f captureMuzzleMatrix(class_4587 matrices, String longName, String receiverName) {
        matrices.method_22903();
        if (!translateToMuzzleMarker(matrices)) {
            matrices.method_22909();
            return null;
        }
        Matrix4f muzzleMatrix = new Matrix4f(matrices.method_23760().method_23761());
        matrices.method_22909();
        return muzzleMatrix;
    }

    /**
     * Moves the stack to the muzzle marker; false when no marker is known.
     */
    @Unique
    private static boolean translateToMuzzleMarker(class_4587 matrices) {
        Vector3f muzzle = EFTModMain.MUZZLE_LOC;
        if (muzzle == null) return false;
        // The -0.5 recentres into the same centred space as the other markers. Callers push before
        // calling and pop on both outcomes.
        matrices.method_46416(-0.5f, -0.5f, -0.5f);
        matrices.method_46416(muzzle.x(), muzzle.y(), muzzle.z());
        return true;
    }

    /**
     * Draws the flare quads at the muzzle while the sampled flash has a flash and the player's age
     * has not passed muzzleFlashUntilTick.
     */
    @Unique
    private static void renderMuzzleFlare(class_4587 matrices, class_4597 vertexConsumers, String longName, String receiverName, String scopeName, class_1799 gunStack) {
        if (!EFTModMain.currentMuzzleFlash.hasFlash()) return;
        class_310 mc = class_310.method_1551();
        // The flare stops once the player's age is past the until tick, or when there is no client
        // player.
        if (mc.field_1724 == null || mc.field_1724.field_6012 > EFTModMain.muzzleFlashUntilTick) return;
        matrices.method_22903();
        if (!translateToMuzzleMarker(matrices)) {
            matrices.method_22909();
            return;
        }
        currentTick++;
        // Alpha falls by 24 per draw: 216 on the first call after a shot, 120 on the fifth, and 0
        // from the tenth on.
        int alpha = Math.max(0, 240 - (int)((currentTick / (float)FADE_DURATION) * 240));
        renderTexture(matrices, vertexConsumers, EFTModMain.MUZZLE_FLARE_TEXTURE, alpha);
        matrices.method_22909();
    }

    /**
     * Spawns a GPU smoke puff at the muzzle, if gas effects are enabled and the
     * per-gun chance passes.
     */
    @Unique
    private static long lastLingerNanos = 0L;
    /**
     * Spawns one grey (0.38) GPU smoke puff at the muzzle's world position, moving along the
     * camera's forward vector rather than the barrel axis. It does nothing when gas effects are
     * off or the chance roll fails.
     */
    @Unique
    private static void spawnGpuMuzzleSmoke(Matrix4f muzzleMatrix) {
        if (!EFTModMain.gasEffectsEnabled) return;
        // Only an exact, case-insensitive "p90" receiver uses the P90 chance and size.
        boolean p90 = "p90".equalsIgnoreCase(EFTModMain.currentReceiver);
        if (RANDOM.nextFloat() > (p90 ? P90_SMOKE_CHANCE : MUZZLE_SMOKE_CHANCE)) return;
        float smokeSize = p90 ? P90_SMOKE_SIZE : MUZZLE_SMOKE_SIZE;
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        class_243 muzzlePosition = FirstPersonSpace.poseOriginToWorld(muzzleMatrix);
        Vector3f forward = camera.method_19335().normalize(new Vector3f());
        class_243 direction = new class_243(forward.x(), forward.y(), forward.z());
        GpuSmokeHit.spawnMuzzle(muzzlePosition, direction,
                0.38F, 0.38F, 0.38F, smokeSize);
    }


    @Unique
    private static UUID currentWeaponUuid = UUID.randomUUID();

    @Unique
    private static class_1799 lastWeaponStack = class_1799.field_8037;

    @Unique
    private static UUID getWeaponUUID(class_1799 gunStack) {
        if (gunStack != lastWeaponStack) {
            lastWeaponStack = gunStack;
            currentWeaponUuid = UUID.randomUUID();
        }
        return currentWeaponUuid;
    }


    /**
     * Runs on gun renders with nothing queued. It projects the muzzle for the heat shimmer, holds
     * a haze over a hot barrel, and spawns lingering smoke at a time-based rate. The stack is
     * restored on every path.
     */
    @Unique
    private static void updateMuzzle(class_4587 matrices, class_4597 vertexConsumers, String longName, String receiverName, String scopeName, class_1799 gunStack) {
        matrices.method_22903();
        if (!translateToMuzzleMarker(matrices)) {
            matrices.method_22909();
            return;
        }
        Matrix4f muzzleMatrix = new Matrix4f(matrices.method_23760().method_23761());
        updateMuzzleLocation(muzzleMatrix);

        matrices.method_22907(class_7833.field_40714.rotationDegrees(0.0f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(0.0f));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(0));

        // Barrel-heat haze over the muzzle.
        float heat = BarrelHeat.current() * 100f;
        // Haze above 0.02 holds a heat effect whose radius blends from 0.006 to 0.02 and whose
        // strength is 0.12 × haze.
        float haze = BarrelHeat.hazeAmount(heat / 100f);
        if (haze > 0.02f) {
            ScreenEffects.holdHeat(muzzleShaderX, muzzleShaderY,
                    class_3532.method_16439(haze, 0.006f, 0.02f), 0.12f * haze);
        }
        // Lingering smoke from a hot barrel, spawned at a time-based rate.
        long smokeNow = System.nanoTime();
        // The elapsed time since the last call is capped at 0.1 s and is 0 on the first call. The
        // spawn chance is rate × dt, so a rate of 5 per second at 0.016 s gives 0.08.
        float smokeDt = lastLingerNanos == 0L ? 0f
                : Math.min((smokeNow - lastLingerNanos) / 1_000_000_000f, 0.1f);
        lastLingerNanos = smokeNow;
        float lingerRate = BarrelHeat.lingeringSmokeRate(heat / 100f);
        if (lingerRate > 0f && RANDOM.nextFloat() < lingerRate * smokeDt) {
            spawnGpuMuzzleSmoke(muzzleMatrix);
        }
        matrices.method_22909();
    }

    /**
     * Projects the muzzle origin with currentFov for the heat shimmer. When the origin is at or
     * behind the camera (w ≤ 0.001), the previous values stay.
     */
    @Unique
    private static void updateMuzzleLocation(Matrix4f muzzleMatrix) {
        class_310 mc = class_310.method_1551();
        Matrix4f viewMatrix = new Matrix4f(RenderSystem.getModelViewMatrix());
        // Project the muzzle to screen space for the heat shimmer.
        Matrix4f projectionMatrix = new Matrix4f(mc.field_1773.method_22973((float) EFTModMain.currentFov));

        Vector4f muzzle = new Vector4f(0, 0, 0, 1);
        muzzle.mul(muzzleMatrix);        // model → world
        muzzle.mul(viewMatrix);          // world → view
        muzzle.mul(projectionMatrix);    // view → clip
        if (muzzle.w() <= 0.001f) return;

        float ndcX = muzzle.x() / muzzle.w();
        float ndcY = muzzle.y() / muzzle.w();
        // NDC halved: the screen centre is (0, 0) and the edges are ±0.5.
        muzzleShaderX = ndcX * 0.5f;
        muzzleShaderY = ndcY * 0.5f;
        // Example: w = 2 gives 0.06; w = 1 gives 0.12, which is clamped to 0.08.
        muzzleShaderRadius = class_3532.method_15363(0.12f / muzzle.w(), 0.015f, 0.08f);
    }

    /**
     * Cell indices rolled per fired shot: 0..3 for the side strip and 0..5 for the front flare.
     */
    @Unique
    private static int randomFlare1 = 0;
    @Unique
    private static int randomFlare2 = 0;
    /**
     * One random source shared by flash rolls, recoil targets and smoke chances.
     */
    @Unique
    private static final Random RANDOM = new Random();

    /**
     * Render a textured quad at the muzzle flare location.
     */
    @Unique
    private static void renderTexture(class_4587 matrices, class_4597 vertexConsumers, class_2960 texture, int alpha) {
        // Draws three quads with the FLARE render type: two crossed strips along the barrel and
        // one front flare, all with the same alpha.
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 consumer = vertexConsumers.method_73477(EFTModMain.FLARE_RENDER_TYPE);
        // The sheet is 1536 × 768 pixels, laid out in 256 pixel cells.
        int texWidth = 1536;
        int texHeight = 768;

        // Render cross flares
        for (int i = 0; i < 2; i++) {
            // Side strips use a 256 × 512 cell starting at y 256. randomFlare1 = 2 gives x 512, so
            // u runs 0.333..0.5 and v 0.333..1.0.
            int x = randomFlare1 * 256;
            int y = 256;
            int width = 256;
            int height = 512;

            float u0 = (float) x / texWidth;
            float v0 = (float) y / texHeight;
            float u1 = (float) (x + width) / texWidth;
            float v1 = (float) (y + height) / texHeight;

            // The first strip lies in the plane y = 0, the second in x = 0. Both run from z 0 to
            // -2.5, so the flare is visible from any roll angle.
            if (i == 0) {
                consumer.method_22918(matrix, 0.5f, 0.0f, -2.5f).method_1336(255, 255, 255, alpha).method_22913(u0, v1).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(1.0f, 0f, 0f);
                consumer.method_22918(matrix, -0.5f, 0.0f, -2.5f).method_1336(255, 255, 255, alpha).method_22913(u1, v1).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(1.0f, 0f, 0f);
                consumer.method_22918(matrix, -0.5f, 0.0f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u1, v0).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(1.0f, 0f, 0f);
                consumer.method_22918(matrix, 0.5f, 0.0f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u0, v0).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(1.0f, 0f, 0f);
            } else {
                consumer.method_22918(matrix, 0.0f, 0.5f, -2.5f).method_1336(255, 255, 255, alpha).method_22913(u0, v1).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(0.0f, 1, 0f);
                consumer.method_22918(matrix, 0.0f, -0.5f, -2.5f).method_1336(255, 255, 255, alpha).method_22913(u1, v1).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(0.0f, 1, 0f);
                consumer.method_22918(matrix, 0.0f, -0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u1, v0).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(0.0f, 1, 0f);
                consumer.method_22918(matrix, 0.0f, 0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u0, v0).method_22922(0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22914(0.0f, 1, 0f);
            }
        }

        // Render the rotated flare facing the camera
        int x = randomFlare2 * 256;
        // The front flare uses a 256 × 256 cell in the top row: randomFlare2 = 3 gives u
        // 0.5..0.667 and v 0..0.333.
        int y = 0;
        int width = 256;
        int height = 256;

        float u0 = (float) x / texWidth;
        float v0 = (float) y / texHeight;
        float u1 = (float) (x + width) / texWidth;
        float v1 = (float) (y + height) / texHeight;
        float nx = 0.0f, ny = 0.0f, nz = 1.0f;
        // The flash's texture rotation in degrees turns the unit quad about its centre after
        // scaling it by textureScale.
        float angle = (float) Math.toRadians(EFTModMain.currentMuzzleFlash.textureRotation());
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float scale = EFTModMain.currentMuzzleFlash.textureScale();
        float[][] corners = new float[][]{{-0.5f, -0.5f, u0, v1},{0.5f, -0.5f, u1, v1},{0.5f, 0.5f, u1, v0},{-0.5f, 0.5f, u0, v0}};

        for (float[] corner : corners) {
            float localX = corner[0] * scale;
            float localY = corner[1] * scale;
            float texU = corner[2];
            float texV = corner[3];
            // A standard 2D rotation of each scaled corner: at 90 degrees, the corner (0.5, -0.5)
            // moves to (0.5, 0.5).
            float rotatedX = localX * cos - localY * sin;
            float rotatedY = localX * sin + localY * cos;
            consumer.method_22918(matrix, rotatedX, rotatedY, 0.0f)
                    .method_1336(255, 255, 255, alpha)
                    .method_22913(texU, texV)
                    .method_22922(0)
                    .method_60803(MUZZLE_TEXTURE_BRIGHTNESS)
                    .method_22914(nx, ny, nz);
        }
    }

    /**
     * Render all active smoke particles as billboarded quads with animated frames.
     */
    @Unique
    private static void renderSmoke(class_4597 vertexConsumers) {
        // Advances every CPU smoke particle by one step per call, drops dead ones, and draws the
        // rest as quads with a frame taken from a 4 × 3 sheet.
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        Iterator<SmokeParticle> iterator = SMOKE_PARTICLES.iterator();

        while (iterator.hasNext()) {
            SmokeParticle smoke = iterator.next();
            // Each call ticks the particles, so their life runs per render call rather than per
            // game tick.
            smoke.tick();
            if (smoke.dead()) {
                iterator.remove();
                continue;
            }
            // Each particle gets a fresh stack, independent of the gun pose.
            class_4587 matrices = new class_4587();
            class_746 player = mc.field_1724;
            Vector3f movementDelta = new Vector3f();
            if (player != null) {
                movementDelta.set(
                        (float) player.method_23317() - smoke.spawnPlayerPosition.x,
                        (float) player.method_23318() - smoke.spawnPlayerPosition.y,
                        (float) player.method_23321() - smoke.spawnPlayerPosition.z
                );
            }
            // Undoes the current camera rotation, applies the rotation stored at spawn, offsets by
            // the particle position minus the player's movement since spawn, then reapplies the
            // camera rotation, roll and a scale of 0.35 × the particle's size.
            matrices.method_22907(new Quaternionf(camera.method_23767()).invert());
            matrices.method_22907(smoke.spawnCameraRotation);
            matrices.method_46416(
                    smoke.position.x - movementDelta.x,
                    smoke.position.y - movementDelta.y,
                    smoke.position.z - movementDelta.z
            );
            matrices.method_22907(camera.method_23767());
            matrices.method_22907(class_7833.field_40718.rotationDegrees(smoke.rotation));
            float size = smoke.currentSize() * 0.35f;
            matrices.method_22905(size, size, size);
            Matrix4f matrix = matrices.method_23760().method_23761();
            class_4588 consumer = vertexConsumers.method_73477(EFTModMain.SMOKE_RENDER_TYPE);
            // 4 x 3 frame sheet
            int frame = class_3532.method_15340(smoke.frame(), 0, 11);
            int column = frame % 4;
            int row = frame / 4;
            float u0 = column / 4.0f;
            float v0 = row / 3.0f;
            float u1 = (column + 1) / 4.0f;
            float v1 = (row + 1) / 3.0f;
            // Particle alpha in 0..1 scaled to 0..255.
            int alpha = (int)(255 * smoke.alpha());
            consumer.method_22918(matrix, -0.5f, -0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u0, v1).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22922(0);
            consumer.method_22918(matrix, 0.5f, -0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u1, v1).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22922(0);
            consumer.method_22918(matrix, 0.5f, 0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u1, v0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22922(0);
            consumer.method_22918(matrix, -0.5f, 0.5f, 0.0f).method_1336(255, 255, 255, alpha).method_22913(u0, v0).method_60803(MUZZLE_TEXTURE_BRIGHTNESS).method_22922(0);
        }
    }

    @Unique
    private static void spawnSmoke(Matrix4f muzzleTransform) {
        if (SMOKE_PARTICLES.size() >= MAX_SMOKE) SMOKE_PARTICLES.removeFirst();
        SmokeParticle particle = new SmokeParticle(muzzleTransform);
        Vector4f origin = new Vector4f(0, 0, 0, 1);
        origin.mul(muzzleTransform);
        particle.position.set(origin.x(), origin.y(), origin.z());
        SMOKE_PARTICLES.add(particle);
    }
}
