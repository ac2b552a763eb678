/*
 * Two TAIL injections on method_62604 fill a class_10055 render state through
 * LivingEntityRenderStateAccess. The first records whether the avatar is mc.field_1724 with the
 * method_31034 check and EFTModMain.renderOn all true. It also clears the three hide flags and
 * copies stance, lean and UUID from StanceClient.view. The second reads that flag back and, only
 * when it is set, moves the state's position backward along the interpolated yaw. It therefore
 * relies on the first having written the flag on the same state.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.LivingEntityRenderStateAccess;
import com.gmail.minecraftandmoar.StanceClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void extractRenderState(class_11890 avatar, class_10055 avatarRenderState, float tickDelta, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        LivingEntityRenderStateAccess access = (LivingEntityRenderStateAccess) avatarRenderState;
        // All three conditions must hold, so any avatar other than mc.field_1724 always gets
        // false.
        boolean firstPersonView = avatar == mc.field_1724
                && mc.field_1690.method_31044().method_31034()
                && EFTModMain.renderOn;
        access.eFTFabricMod$setIsCameraEntity(firstPersonView);
        // start from nothing hidden
        access.eFTFabricMod$setHideBody(false);
        access.eFTFabricMod$setHideLeftArm(false);
        access.eFTFabricMod$setHideRightArm(false);
        // StanceClient.view receives the avatar's UUID and the same tickDelta the render state is
        // built with.
        StanceClient.View sv = StanceClient.view(avatar.method_5667(), tickDelta);
        access.eFTFabricMod$setStance(sv.stance());
        access.eFTFabricMod$setLean(sv.lean());
        access.eFTFabricMod$setEntityUuid(avatar.method_5667());
    }

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void eft$offsetRenderState(
            class_11890 entity,
            class_10055 state,
            float tickDelta,
            CallbackInfo ci
    ) {
        LivingEntityRenderStateAccess access = (LivingEntityRenderStateAccess) state;

        boolean firstPerson = access.eFTFabricMod$isCameraEntity();
        if (!firstPerson) {
            return;
        }

        float yaw = entity.method_61415(tickDelta);
        double rad = Math.toRadians(yaw);

        // forwardX and forwardZ form the unit vector for the yaw. Yaw 0 gives (0, 1) and yaw 90
        // gives (-1, 0).
        double forwardX = -Math.sin(rad);
        double forwardZ =  Math.cos(rad);

        // shift the body back along the view direction, further when swimming
        double offset = -0.3;
        // When method_20232 is true, the offset becomes -0.7 and the three yaw fields all take the
        // same yaw. field_53403 is set to 1 and field_53534 to 0.
        if (entity.method_20232()) {
            offset += -0.40;
            state.field_53447 = yaw;
            state.field_53446 = yaw;
            state.field_53521 = yaw;
            state.field_53403 = 1f;
            state.field_53534 = 0f;
        }

        // Adding the forward vector times a negative offset moves the position opposite the
        // facing. At yaw 0 with offset -0.3, field_53327 drops by 0.3 and field_53325 is
        // unchanged.
        state.field_53325 += forwardX * offset;
        state.field_53327 += forwardZ * offset;
    }


}
