/*
 * Client-only hook that runs at the start of method_15515 on class_3558 and stores the data
 * layer's method_12144 result in EFTModMain.worldBaseline, keyed by section position, unless
 * EFTModMain.skipBaselineCapture is set.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2804;
import net.minecraft.class_3558;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_3558.class)
public class LightMotionMixin {
    @Inject(method = "method_15515", at = @At("HEAD"))
    private void captureServerSection(long sectionPos, class_2804 dataLayer, CallbackInfo ci) {
        // 标记跳过时不记录基线
        if (EFTModMain.skipBaselineCapture.get()) return;

        // A null layer stores nothing, so any earlier baseline entry for that section stays as it
        // was.
        if (dataLayer != null) {
            EFTModMain.worldBaseline.put(sectionPos, dataLayer.method_12144());
        }
    }
}
