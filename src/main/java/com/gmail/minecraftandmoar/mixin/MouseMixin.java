/*
 * Adds gun controls to mouse handling. Left button presses and releases send trigger packets, and
 * right button events send ADS packets. Cursor movement releases a held trigger once a screen is
 * open, and look deltas are scaled and smoothed while zooming. A second HEAD injector on the same
 * button method takes over every click in attachment mode, which is why onMouseButton returns
 * early in that mode.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.AttachmentRails;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.WeaponPose;
import com.gmail.minecraftandmoar.ZoomRange;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11910;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3532;
import net.minecraft.class_490;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {
    /**
     * The trigger state last sent to the server, kept so that a release can be sent if a screen
     * opens mid-squeeze.
     */
    @Unique private boolean isSqueezing = false;
    /**
     * Running averages of the look input. They are reset to 0 whenever zoom is off, so a new zoom
     * starts from rest.
     */
    @Unique private double smoothYaw = 0.0;
    @Unique private double smoothPitch = 0.0;
    @Inject(method = "method_1601", at = @At("HEAD"))
    private void onMouseButton(long window, class_11910 mouseButtonInfo, int action, CallbackInfo ci) {
        if (EFTModMain.inspectionMode) return;
        if (EFTModMain.attachmentMode) return;
        int button = mouseButtonInfo.comp_4801();
        if (button == 0) {
            class_310 client = class_310.method_1551();
            class_746 player = client.field_1724;
            if (player == null) return;

            class_1799 mainHand = player.method_6047();
            if (client.field_1755 == null && EFTModMain.isGun(mainHand)) {
                // Action 1 is a press and anything else counts as release. A packet goes out on
                // every left button event while holding a gun with no screen open.
                this.isSqueezing = (action == 1);
                EFTModMain.TriggerPacket packet = new EFTModMain.TriggerPacket(isSqueezing);
                ClientPlayNetworking.send(packet);
            }
        } else if (button == 1) {
            class_310 client = class_310.method_1551();
            class_746 player = client.field_1724;
            if (player == null) return;

            class_1799 mainHand = player.method_6047();
            if (client.field_1755 != null) return;
            if (!EFTModMain.isGun(mainHand)) return;
            // WeaponPose may consume the right click itself, and then no ADS packet is sent.
            if (WeaponPose.onRightClick(action, EFTModMain.adsToggleMode)) return;

            boolean pressed = (action == 1);

            // Toggle mode flips the ADS state on press and ignores release. Hold mode mirrors the
            // button state on both edges.
            if (EFTModMain.adsToggleMode) {
                if (pressed) {
                    EFTModMain.clientAdsState = !EFTModMain.clientAdsState;
                    ClientPlayNetworking.send(new EFTModMain.AdsPacket(EFTModMain.clientAdsState));
                }
            } 
            else {
                EFTModMain.clientAdsState = pressed;
                ClientPlayNetworking.send(new EFTModMain.AdsPacket(pressed));
            }
        }
    }

    @Inject(method = "method_1600", at = @At("HEAD"))
    private void onCursorPos(long window, double x, double y, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The button handler skips clicks while a screen is open, so a release could be missed.
        // The next cursor movement with a screen open sends the missing release.
        if (this.isSqueezing && client.field_1755 != null) {
            this.isSqueezing = false;
            EFTModMain.TriggerPacket packet = new EFTModMain.TriggerPacket(false);
            ClientPlayNetworking.send(packet);
        }
    }

    @ModifyArgs(method = "method_1606", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V"))
    private void modifyLookArgs(Args args) {
        if (!EFTModMain.isZooming()) {
            smoothYaw = 0.0;
            smoothPitch = 0.0;
            return;
        }
        ZoomRange range = EFTModMain.ZOOMABLE_SCOPES.get(EFTModMain.currentScope);
        // A scope with no ZoomRange leaves the raw look input unchanged.
        if (range == null) return;
        double rawYaw = args.get(0);
        double rawPitch = args.get(1);
        float zoom = EFTModMain.currentCaptureLevel;
        float t;
        // t is the capture level's position in the range, clamped to [0,1] and eased by ^1.8. For
        // min 1, max 4 and zoom 2.5, t = 0.5 gives ≈ 0.287. An empty or inverted range gives t =
        // 0.
        float denom = range.max() - range.min();
        if (denom <= 0.0f) t = 0.0f;
        else {
            t = (zoom - range.min()) / denom;
            t = class_3532.method_15363(t, 0.0f, 1.0f);
            t = (float)Math.pow((double)t, (double)1.8);
        }
        double minMult = 0.12;
        double maxMult = 1.0;
        double sensitivityTarget = class_3532.method_16436((float)t, (double)maxMult, (double)minMult);
        double exponent = 0.88;
        // The chosen multiplier is softened by ^0.88, so 0.5 becomes about 0.54.
        double factor = Math.pow(sensitivityTarget, exponent);
        double baseAlpha = 0.16;
        double smoothing = baseAlpha + 0.1 * (double)t;
        // Because t is never negative, the min keeps smoothing at 0.16 for every t.
        smoothing = Math.min(smoothing, baseAlpha);
        double scaledYaw = rawYaw * factor;
        double scaledPitch = rawPitch * factor;
        // Each call moves the output 16% of the way toward the scaled input. A steady input of 10
        // gives 1.6, then 2.94, and so on.
        this.smoothYaw = this.smoothYaw * (1.0 - smoothing) + scaledYaw * smoothing;
        this.smoothPitch = this.smoothPitch * (1.0 - smoothing) + scaledPitch * smoothing;
        args.set(0, this.smoothYaw);
        args.set(1, this.smoothPitch);
    }

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void eft$attachmentClick(long window, class_11910 buttonInfo, int action, CallbackInfo ci) {
        if (!EFTModMain.attachmentMode) return;
        if (class_310.method_1551().field_1755 != null) return;

        ci.cancel();

        if (buttonInfo.comp_4801() != 0) return; // LMB only
        if (action != 1) return; // press only

        // If nothing hovered, keep deny-only behavior (do nothing).
        UUID hoveredMountId = EFTModMain.hoveredAttachmentMountId;
        if (hoveredMountId == null) return;

        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;

        String mountName = EFTModMain.ATTACHMENT_MOUNT_SCREEN_NAMES.get(hoveredMountId);
        if (mountName == null) return;

        class_1799 gun = player.method_6047();
        String subAttString =
                (String) EFTModMain.getSubAttachmentString(gun).orElse(null);

        // An optic mount counts as occupied when AttachmentRails finds an optic in the main
        // attachment string. Other mounts are checked in the sub-attachment string.
        if ("mount_optic".equalsIgnoreCase(mountName)) {
            String attachments =
                    (String) EFTModMain.getAttachmentString(gun).orElse(null);

            if (AttachmentRails.opticOf(attachments) != null) {
                ClientPlayNetworking.send(
                        new EFTModMain.ReqAttPacket(mountName + ":null"));
                ci.cancel();
                return;
            }
        } else {
            if (EFTModMain.hasSubAttachmentAtMount(subAttString, mountName)) {
                String result = mountName + ":null";
                ClientPlayNetworking.send(new EFTModMain.ReqAttPacket(result));
                ci.cancel();
                return;
            }
        }

        EFTModMain.selectedAttachmentMount = mountName;
        EFTModMain.attachmentSelectingItem = true;

        class_310.method_1551().method_1507(new class_490(player));
        ci.cancel();
    }
}
