/*
 * Adjusts the hooked renderer's render distance, field of view and view bobbing for zooming,
 * recoil and the static map. The FOV hook runs in two modes. With changingFov true it computes the
 * world FOV, stores the unmodified value in eft$vanillaWorldFov and eases EFTModMain.currentFov
 * toward the zoom target. With changingFov false it scales the hand FOV by currentFov /
 * eft$vanillaWorldFov, so it relies on the world call having run first. Both results are copied
 * into FirstPersonSpace, and the bob hook always replaces the vanilla bob.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.ClientRecoilHandler;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.StaticMapManager;
import com.gmail.minecraftandmoar.render.FirstPersonSpace;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class LogicalZoomMixin {
    @ModifyExpressionValue(
            method = "method_3188",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315;method_38521()I")
    )
    private int tarkraft$staticRenderDistance(int renderDistance) {
        // While the static map is active the render distance option is replaced by a fixed 96,
        // whatever the player has set.
        return StaticMapManager.isActive() ? 96 : renderDistance;
    }
    @Unique
    private static boolean eft$wasZooming = false;
    @Unique
    private static double eft$vanillaWorldFov = 70.0;
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    public void getZoomLevel(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        double vanillaFov = cir.getReturnValue();
        boolean zooming = EFTModMain.isZooming();

        double recoilOffset = 0.0;
        // Recoil swing: time = (1 - p) * 0.5 and offset = 0.5 * sin(time * 20) * p. At p = 1 the
        // offset is 0, at p = 0.5 it is 0.5 * sin(5) * 0.5 ≈ -0.24, and at p = 0 it is 0.
        if (ClientRecoilHandler.isActive()) {
            float progress2 = ClientRecoilHandler.getProgress();
            float time = (1.0f - progress2) * 0.5f;
            recoilOffset = 0.5f * (float)Math.sin((double)(time * 20.0f)) * progress2;
        }
        if (!changingFov) {
            double ratio = 1.0;
            // The hand zooms by the same ratio as the world. With currentFov 35 and world 70 the
            // ratio is 0.5, so a hand FOV of 70 becomes 35. The > 1.0 guard keeps a near-zero
            // divisor out.
            if (zooming && eft$vanillaWorldFov > 1.0) {
                ratio = EFTModMain.currentFov / eft$vanillaWorldFov;
            }
            float handFov = (float)(vanillaFov * ratio + recoilOffset);
            FirstPersonSpace.handFov = handFov;
            cir.setReturnValue(handFov);
            return;
        }
        eft$vanillaWorldFov = vanillaFov;
        double finalFov = vanillaFov;
        // currentFov is reset to the vanilla value when idle and on the first zoomed frame, so
        // every zoom animates from the unzoomed FOV.
        if (!zooming) {
            EFTModMain.currentFov = vanillaFov;
        }
        if (zooming && !eft$wasZooming) {
            EFTModMain.currentFov = vanillaFov;
        }
        if (!zooming && eft$wasZooming) {
            EFTModMain.currentFov = vanillaFov;
            eft$wasZooming = false;
        }
        eft$wasZooming = zooming;
        if (zooming) {
            // The target narrows by zoomLevel percent. Level 30 at 70 gives 49. The min means
            // currentFov only ever narrows here, by at most 1 per call, so 70 to 49 takes 21
            // calls.
            double targetFov = vanillaFov * (1.0 - (double)EFTModMain.zoomLevel * 0.01);
            if ((targetFov = Math.min(targetFov, EFTModMain.currentFov)) != EFTModMain.currentFov) {
                double maxDeltaPerFrame = 1.0;
                double delta = class_3532.method_15350(targetFov - EFTModMain.currentFov, -maxDeltaPerFrame, maxDeltaPerFrame);
                EFTModMain.currentFov += delta;
            }
            finalFov = EFTModMain.currentFov;
        }
        // Recoil is added after the zoom easing, so it shakes the zoomed FOV without changing
        // currentFov.
        finalFov += recoilOffset;
        FirstPersonSpace.worldFov = (float)finalFov;
        cir.setReturnValue((float)finalFov);
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void eft$halfBobWhenZooming(class_4587 poseStack, float tickDelta, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1560() instanceof class_742 player) {
            class_11902 state = player.method_74192();
            float bobPhase = state.method_74205(tickDelta);
            float bobAmplitude = state.method_74204(tickDelta);
            float amp = EFTModMain.isZooming() ? 0.5f : 1.0f;
            float sin = class_3532.method_15374((float)(bobPhase * (float)Math.PI));
            float cos = class_3532.method_15362((float)(bobPhase * (float)Math.PI));
            Matrix4f bob = EFTModMain.FIRST_PERSON_BOB_MATRIX.identity();
            bob.translate(sin * bobAmplitude * 0.5f * amp, -Math.abs(cos * bobAmplitude) * amp, 0.0f);
            bob.rotateZ((float) Math.toRadians(sin * bobAmplitude * 3.0f * amp));
            bob.rotateX((float) Math.toRadians(Math.abs(class_3532.method_15362((float)(bobPhase * (float)Math.PI - 0.2f)) * bobAmplitude) * 5.0f * amp));
            poseStack.method_46416(sin * bobAmplitude * 0.5f * amp, -Math.abs(cos * bobAmplitude) * amp, 0.0f);
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(sin * bobAmplitude * 3.0f * amp));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(Math.abs(class_3532.method_15362((float)(bobPhase * (float)Math.PI - 0.2f)) * bobAmplitude) * 5.0f * amp));
            ci.cancel();
            return;
        }

        EFTModMain.FIRST_PERSON_BOB_MATRIX.identity();
        ci.cancel();
    }
}
