/*
 * While ShadowCasters is capturing, this wraps the vertex consumer that class_4597.class_4598's
 * method_73477 returns for accepted render types, so that geometry also passes through
 * ShadowCasters.tee. Outside capture, or for other types, vanilla's consumer goes through
 * unchanged.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.render.ShadowCasters;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4597.class_4598.class)
public class BufferSourceTeeMixin {

    @Inject(method = "method_73477", at = @At("RETURN"), cancellable = true)
    private void eft$teeShadowCasters(class_1921 type, CallbackInfoReturnable<class_4588> cir) {
        if (!ShadowCasters.capturing() || !ShadowCasters.accepts(type))
            return;
        class_4588 vanilla = cir.getReturnValue();
        class_4588 teed = ShadowCasters.tee(vanilla);
        // The return value is replaced only when tee hands back a different object, so the vanilla
        // result stands whenever ShadowCasters declines to wrap.
        if (teed != vanilla)
            cir.setReturnValue(teed);
    }
}
