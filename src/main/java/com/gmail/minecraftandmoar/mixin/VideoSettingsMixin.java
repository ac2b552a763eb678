/*
 * Appends one integer option to the class_353 body of class_446 after method_60325 finishes,
 * reached through GameOptionsScreenMixin. The option displays and edits
 * EFTModMain.customModelRenderDistance, with bounds 128 and 512.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_353;
import net.minecraft.class_446;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_446.class)
public class VideoSettingsMixin {

    @Inject(method = "method_60325", at = @At("TAIL"))
    private void addRenderDistanceSlider(CallbackInfo ci) {
        class_353 body = ((GameOptionsScreenMixin)(Object)this).getBody();
        // If no body exists yet, the screen is left unchanged.
        if (body == null) return;

        // The option starts from the current static value, and its callback writes each change
        // straight back to that field, keeping slider and field in step.
        class_7172<Integer> modelRenderDistanceOption = new class_7172<>(
                "options.eftmod.modelRenderDistance",
                class_7172.method_42399(),
                (optionText, value) -> class_2561.method_43470("Model Render Distance: " + value),
                new class_7172.class_7174(128, 512),
                EFTModMain.customModelRenderDistance,
                value -> EFTModMain.customModelRenderDistance = value
        );

        body.method_20408(new class_7172[]{ modelRenderDistanceOption });
    }
}
