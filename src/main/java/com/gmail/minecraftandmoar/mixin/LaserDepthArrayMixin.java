package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.textures.GpuTexture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10860;
import net.minecraft.class_10868;

import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * When the laser depth scratch target's texture is bound, binds the raw GL_TEXTURE_2D_ARRAY
 * laser depth texture instead and sends the following texture parameter writes to that array.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10860.class)
public abstract class LaserDepthArrayMixin {

    /**
     * Shared by the two redirects below. A matching bind sets it to 2 and each rerouted
     * texParameter counts it down. Any other bind resets it to 0, so stray parameter writes never
     * reach the array.
     */
    @Unique
    private static int eftmod$laserArrayParameterWrites = 0; // 2 after bind, decrements each texParameter we redirect

    @Redirect(method = "method_68351(Lnet/minecraft/class_10866;Ljava/util/Collection;)Z",
              at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/opengl/GlStateManager;_bindTexture(I)V"))
    private void eftmod$bindLaserArray(int textureId) {
        // For this draw, redirect to the raw 2D-array texture if the current laser depth scratch
        // target is the one we care about; otherwise behave normally.
        int ourDummyId = 0;
        // Until both the array id and the scratch target exist, every bind passes straight through
        // unchanged.
        if (EFTModMain.LASER_DEPTH_ARRAY_ID != 0 && EFTModMain.LASER_DEPTH_SCRATCH != null) {
            // Our scratch dummy's texture is the handle we need to swap away from.
            GpuTexture dummyColor = EFTModMain.LASER_DEPTH_SCRATCH.method_30278();
            if (dummyColor instanceof class_10868 gl) ourDummyId = gl.method_68427();
        }

        // ourDummyId stays 0 when the scratch texture is not a class_10868, so a bind of texture 0
        // is never taken for the scratch target.
        if (ourDummyId != 0 && textureId == ourDummyId) {
            GL30.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, EFTModMain.LASER_DEPTH_ARRAY_ID);
            eftmod$laserArrayParameterWrites = 2; // redirect the next two texParameters
        } else {
            eftmod$laserArrayParameterWrites = 0;
            GlStateManager._bindTexture(textureId);
        }
    }

    /**
     * Only GL_TEXTURE_2D writes are rerouted, and only while the count is above 0, so writes to
     * other targets never use up the count.
     */
    @Redirect(method = "method_68351",
              at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/opengl/GlStateManager;_texParameter(III)V"))
    private void eftmod$laserArrayTexParameter(int target, int pname, int param) {
        // Redirect the first couple of GL_TEXTURE_2D parameter calls right after bindTexture
        // to the raw array binding instead.
        if (eftmod$laserArrayParameterWrites > 0 && target == GL30.GL_TEXTURE_2D && EFTModMain.LASER_DEPTH_ARRAY_ID != 0) {
            GL30.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, pname, param);
            eftmod$laserArrayParameterWrites--;
        } else {
            GlStateManager._texParameter(target, pname, param);
        }
    }
}
