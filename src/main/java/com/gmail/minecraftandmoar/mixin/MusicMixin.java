/*
 * Replaces the music tick while field_1687 is null. When it is non-null the vanilla tick runs
 * unchanged. The replacement plays CustomSounds.MY_MENU_MUSIC and counts field_5572 down from 6620
 * ticks before starting the track again. It also fades field_55164 toward the volume from
 * method_75759 through fadePlaying. onStartPlaying only logs the track name of each music start.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CustomSounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1142;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5195;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public abstract class MusicMixin {
    @Shadow private @Nullable class_1113 field_5574;
    @Shadow private float field_55164;
    @Shadow private int field_5572;
    @Shadow private boolean field_60951;
    @Final @Shadow private class_310 field_5575;

    @Inject(method = "method_4858", at = @At("HEAD"))
    private void onStartPlaying(class_5195 music, CallbackInfo ci) {
        System.out.println("[EFT-MUSIC] startPlaying() called with: " + ((class_3414) music.comp_5124().comp_349()).comp_3319());
    }

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true)
    private void overrideMenuMusicTick(CallbackInfo ci) {
        if (this.field_5575.field_1687 != null) return;
        float volume = this.field_5575.method_75759();
        if (this.field_5574 != null) {
            if (this.field_55164 != volume) {
                fadePlaying(volume);
            }

            // When the countdown reaches 0 the instance is dropped, and the block below starts a
            // new one in the same tick.
            --this.field_5572;
            if (this.field_5572 <= 0) {
                this.field_5574 = null;
            }
        }

        if (this.field_5574 == null) {
            this.field_5575.method_1483().method_4870(this.field_5574);
            class_1113 inst = class_1109.method_4759((class_3414)CustomSounds.MY_MENU_MUSIC.comp_5124().comp_349());
            var result = this.field_5575.method_1483().method_4873(inst);
            // The instance is kept only for these two result values. Otherwise field_5574 stays
            // null and playback is retried on the next tick.
            if (result == class_1140.class_11518.field_60954 || result == class_1140.class_11518.field_60955) {
                this.field_5574 = inst;
                this.field_55164 = volume;
            }

            this.field_60951 = false;
            this.field_5572 = 6620;
        }
        ci.cancel();
    }
    @Unique
    private void fadePlaying(float targetGain) {
        if (this.field_5574 == null) return;
        // Rising volume climbs a fixed 0.005 per tick, since the max always picks 0.005, so 0 to 1
        // takes 200 ticks. Falling volume moves 3% of the gap per tick, so 1 toward 0.5 gives
        // 0.985. It snaps to the target within 1e-4 or on overshoot.
        if (this.field_55164 < targetGain) {
            this.field_55164 += Math.max(5.0E-4f, 0.005f);
            if (this.field_55164 > targetGain) this.field_55164 = targetGain;
        } else {
            this.field_55164 = 0.03f * targetGain + 0.97f * this.field_55164;
            if (Math.abs(this.field_55164 - targetGain) < 1.0E-4f || this.field_55164 < targetGain) {
                this.field_55164 = targetGain;
            }
        }
        // The gain is clamped to [0,1] before it is applied to the class_3419.field_15253 sound
        // category.
        this.field_55164 = class_3532.method_15363((float)this.field_55164, (float)0.0f, (float)1.0f);
        this.field_5575.method_1483().method_76570(class_3419.field_15253, this.field_55164);
    }
}
