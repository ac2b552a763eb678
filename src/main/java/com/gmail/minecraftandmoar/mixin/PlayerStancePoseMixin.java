package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.StanceClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds the client-side player in the pose forced by the stance system,
 * replacing the vanilla pose update, unless the player is spectating, riding,
 * sleeping or fall-flying.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerStancePoseMixin {
    /**
     * Cancelling at HEAD replaces the vanilla pose update for this call. Every early return lets
     * that update run as usual.
     */
    @Inject(method = "method_7318", at = @At("HEAD"), cancellable = true)
    private void eft$pinStancePose(CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;
        // only on the client side
        if (!self.method_73183().method_8608()) {
            return;
        }
        class_4050 forced = StanceClient.forcedPose(self);
        // A null result means the stance system has no pose to hold.
        if (forced == null) {
            return;
        }
        if (self.method_7325() || self.method_5765() || self.method_6113() || self.method_6128()) {
            return;
        }
        // The pose is set before cancelling because the vanilla update that would otherwise choose
        // it is skipped.
        self.method_18380(forced);
        ci.cancel();
    }
}
