/*
 * Raises EFTModMain.renderOn for the span of class_761's method_72917. At the end of that method,
 * it adds the entry that method_72914 builds for the local player to the render state's
 * field_61735 list. The head injection sets the flag, and each exit of the tail handler clears it
 * again. The player is added only when the options check passes and the camera entity is the local
 * player.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11658;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class LevelRendererMixin {
    @Shadow
    protected abstract class_10017 method_72914(class_1297 player, float partialTick);

    @Inject(method = "method_72917", at = @At("HEAD"))
    private void start(class_4184 camera, class_4604 frustum, class_9779 renderTickCounter, class_11658 levelRenderState, CallbackInfo ci) {
        EFTModMain.renderOn = true;
    }

    @Inject(method = "method_72917", at = @At("TAIL"))
    private void extractVisibleEntities(class_4184 camera, class_4604 frustum, class_9779 deltaTracker, class_11658 levelRenderState, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // When the options check fails, the player is not added, but the flag is still cleared so
        // it does not stay true after this call.
        if (!mc.field_1690.method_31044().method_31034()) { EFTModMain.renderOn = false; return; }

        class_1297 entity = camera.method_19331();
        class_1297 player = mc.field_1724;

        // The player is added only when the camera follows mc.field_1724 itself; with any other
        // camera entity, the list is left as it is.
        if (entity != player) { EFTModMain.renderOn = false; return; }

        // The contains check relies on the list's equality test. It keeps a second equal entry out
        // when one is already present.
        if (!levelRenderState.field_61735.contains(method_72914(player, deltaTracker.method_60637(true)))) {
            levelRenderState.field_61735.add(method_72914(player, deltaTracker.method_60637(true)));
        }

        EFTModMain.renderOn = false;
    }
}
