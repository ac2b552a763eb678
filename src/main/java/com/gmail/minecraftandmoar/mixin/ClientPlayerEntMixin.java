/*
 * Runs at the start of every call to the client player's method_5773 and triggers EFTModMain's
 * sound playback.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerEntMixin
{
    @Inject(at = @At("HEAD"), method = "method_5773")
    private void playSounds(CallbackInfo ci)
    {
        class_1657 player = class_310.method_1551().field_1724;
        // This checks the client's shared player field rather than this instance, so nothing plays
        // while that field is null.
        if (player != null)
        {
            EFTModMain.getInstance().playSounds();
        }
    }
}
