/*
 * After class_572.method_17087 runs on a class_10034 state, this injection fetches the state's
 * CorpsePlayerEntity through CorpseRenderStateExt. If there is one, it overrides six shadowed
 * class_630 parts with poses from the corpse's ragdoll. States without a corpse keep whatever the
 * original method set.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CorpsePlayerEntity;
import com.gmail.minecraftandmoar.CorpseRenderStateExt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class RagdollMixin {

    @Shadow @Final public class_630 field_3398;
    @Shadow @Final public class_630 field_3391;
    @Shadow @Final public class_630 field_3401;
    @Shadow @Final public class_630 field_27433;
    @Shadow @Final public class_630 field_3392;
    @Shadow @Final public class_630 field_3397;

    @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
    private void eft$ragdollPose(class_10034 state, CallbackInfo ci) {
        CorpsePlayerEntity corpse = ((CorpseRenderStateExt) state).eFTFabricMod$getCorpse();

        if (corpse == null) {
            return;
        }

        // method_41923 runs on every part that applyTo receives, before any of them is posed.
        field_3398.method_41923();
        field_3391.method_41923();
        field_3401.method_41923();
        field_27433.method_41923();
        field_3392.method_41923();
        field_3397.method_41923();

        // A sleeping ragdoll uses a fixed value of 1, so its pose does not change with frame
        // timing. An awake ragdoll uses the client's value from
        // method_61966().method_60637(false).
        float partialTick = corpse.getRagdoll().isAsleep()
                ? 1f
                : class_310.method_1551().method_61966().method_60637(false);

        // The arguments are positional, so reordering the parts would pose the wrong ones. The
        // state's field_53325, field_53326 and field_53327 are passed as three coordinates.
        corpse.getRagdoll().applyTo(
                this.field_3398,
                this.field_3391,
                this.field_3401,
                this.field_27433,
                this.field_3392,
                this.field_3397,
                partialTick,
                state.field_53325,
                state.field_53326,
                state.field_53327
        );
    }


}
