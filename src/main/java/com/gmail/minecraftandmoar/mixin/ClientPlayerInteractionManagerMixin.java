/*
 * Targets class_1309 and cancels method_6104 for the local client player when the stack from
 * method_6047 is the carrot-on-a-stick item. Other entities and items are not affected.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class ClientPlayerInteractionManagerMixin
{
    @Inject(method = "method_6104(Lnet/minecraft/class_1268;)V", at = @At("HEAD"), cancellable = true)
    private void cancelSwing(class_1268 interactionHand, CallbackInfo ci)
    {
        // The Object cast lets the mixin test its target's runtime type, and only class_746
        // instances pass.
        if ((Object) this instanceof class_746 clientPlayer)
        {
            boolean isCarrotOnAStick = clientPlayer.method_6047().method_31574(class_1802.field_8184);
            if (isCarrotOnAStick)
            {
                ci.cancel();
            }
        }
    }
}
