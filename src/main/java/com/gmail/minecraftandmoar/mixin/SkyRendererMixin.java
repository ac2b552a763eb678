/*
 * Replaces two sky-drawing methods of class_9975 with its own draws. Each handler runs at the
 * method head and builds a model-view matrix from the given poseStack, then lifts and widens it
 * and uploads it as a dynamic transform. It then records one indexed draw of 6 indices in a named
 * render pass, targeting the color and depth views from class_310.method_1551().method_1522(), and
 * cancels the original method. Both handlers read the sun or moon vertex buffer, the quad index
 * source and the celestials atlas through SkyRendererAccessor. Both push and pop the global
 * model-view stack, so the stack is left as it was found.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12131;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_9975;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_9975.class)
public abstract class SkyRendererMixin {

    @Inject(method = "method_62303", at = @At("HEAD"), cancellable = true)
    private void renderSun(float partialTick, class_4587 poseStack, CallbackInfo ci) {
        // The mixin instance is the target object at runtime, so casting through Object lets it
        // reach the accessor methods.
        SkyRendererAccessor self = (SkyRendererAccessor)(Object)this;

        Matrix4fStack mv = RenderSystem.getModelViewStack();
        // This push pairs with the popMatrix after the pass; without the pair, the translate and
        // scale would stay on the global stack for every later user.
        mv.pushMatrix();
        mv.mul(poseStack.method_23760().method_23761());
        // Scaling is applied after translating, so vertex x and z are multiplied by 30 first and
        // the result is then moved 100 along y in the pose's frame.
        mv.translate(0f, 100f, 0f);
        mv.scale(30f, 1f, 30f);

        // The Vector4f packs white with partialTick in its fourth component; the other arguments
        // are a zero vector and an identity matrix.
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().method_71106(
                mv,
                new Vector4f(1f, 1f, 1f, partialTick),
                new Vector3f(),
                new Matrix4f()
        );

        GpuTextureView color = class_310.method_1551().method_1522().method_71639();
        GpuTextureView depth = class_310.method_1551().method_1522().method_71640();
        GpuBuffer indices = self.getQuadIndices().method_68274(6);

        // The empty OptionalInt and OptionalDouble request no color clear and no depth clear, so
        // the draw lands on what the targets already hold.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Tarkraft Sun", color, OptionalInt.empty(), depth, OptionalDouble.empty())) {

            pass.setPipeline(EFTModMain.SUN_PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            pass.bindTexture("Sampler0",
                    self.getCelestialsAtlas().method_71659(),
                    self.getCelestialsAtlas().method_75484());
            pass.setVertexBuffer(0, self.getSunBuffer());
            pass.setIndexBuffer(indices, self.getQuadIndices().method_31924());
            // Base vertex 0, first index 0, 6 indices and a single instance.
            pass.drawIndexed(0, 0, 6, 1);
        }

        mv.popMatrix();
        // Cancelling skips the original body, so this draw replaces it rather than adding to it.
        ci.cancel();
    }

    @Inject(method = "method_62304", at = @At("HEAD"), cancellable = true)
    private void renderMoon(class_12131 moonPhase, float partialTick, class_4587 poseStack, CallbackInfo ci) {
        SkyRendererAccessor self = (SkyRendererAccessor)(Object)this;

        // The int from moonPhase.method_75261() times 4 becomes the base vertex; a value of 3
        // starts at vertex 12, so each value selects its own block of four vertices.
        int vertexOffset = moonPhase.method_75261() * 4;

        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.mul(poseStack.method_23760().method_23761());
        mv.translate(0f, 100f, 0f);
        // This is the same placement as the sun but scaled by 20 instead of 30, so the moon spans
        // two thirds of the sun's width.
        mv.scale(20f, 1f, 20f);

        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().method_71106(
                mv,
                new Vector4f(1f, 1f, 1f, partialTick),
                new Vector3f(),
                new Matrix4f()
        );

        GpuTextureView color = class_310.method_1551().method_1522().method_71639();
        GpuTextureView depth = class_310.method_1551().method_1522().method_71640();
        GpuBuffer indices = self.getQuadIndices().method_68274(6);

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Tarkraft Moon", color, OptionalInt.empty(), depth, OptionalDouble.empty())) {

            pass.setPipeline(EFTModMain.MOON_PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            pass.bindTexture("Sampler0",
                    self.getCelestialsAtlas().method_71659(),
                    self.getCelestialsAtlas().method_75484());
            pass.setVertexBuffer(0, self.getMoonBuffer());
            pass.setIndexBuffer(indices, self.getQuadIndices().method_31924());
            // vertexOffset is added to every index, which picks the block chosen above.
            pass.drawIndexed(vertexOffset, 0, 6, 1);
        }

        mv.popMatrix();
        ci.cancel();
    }
}
