/*
 * Replaces a quad-writing default method of class_4588 so all four vertices of a class_777 share
 * one normal computed from the quad's own transformed positions. It transforms the first three
 * positions by the pose matrix and crosses two edges to get a face normal. It then emits each
 * vertex with its transformed position, shaded color, UV, overlay, combined light and that shared
 * normal, and cancels the original.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5611;
import net.minecraft.class_765;
import net.minecraft.class_777;
import net.minecraft.class_9848;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4588.class)
public interface VertexConsumerMixin {

    @Inject(
            method = "method_22920(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_777;[FFFFF[II)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void eftmod$customNormals(class_4587.class_4665 pose, class_777 bakedQuad, float[] colors, float red, float green, float blue, float alpha, int[] lights, int overlay, CallbackInfo ci) {
        Vector3f vertex0 = pose.method_23761().transformPosition(bakedQuad.method_76648(0), new Vector3f());
        Vector3f vertex1 = pose.method_23761().transformPosition(bakedQuad.method_76648(1), new Vector3f());
        Vector3f vertex2 = pose.method_23761().transformPosition(bakedQuad.method_76648(2), new Vector3f());

        // The normal is (v1 - v0) cross (v2 - v0), normalized; v0=(0,0,0), v1=(1,0,0), v2=(0,1,0)
        // gives (0,0,1). The winding of the first three vertices sets its sign, and a translation
        // in the pose cancels out in the differences.
        Vector3f normal = new Vector3f(vertex1).sub(vertex0).cross(new Vector3f(vertex2).sub(vertex0)).normalize();

        class_4588 self = (class_4588)(Object)this;

        int emission = bakedQuad.comp_3726();

        for (int i = 0; i < 4; i++) {
            Vector3fc pos = bakedQuad.method_76648(i);
            long uv = bakedQuad.method_76649(i);

            // colors[i] scales red, green and blue per vertex while alpha stays unscaled; a shade
            // of 0.5 with red 1 gives a red component of 0.5.
            float shade = colors[i];
            int color = class_9848.method_61318(alpha, shade * red, shade * green, shade * blue);
            // The same comp_3726 value is combined with each vertex's own lights[i] entry.
            int light = class_765.method_62228(lights[i], emission);

            Vector3f transformed = pose.method_23761().transformPosition(pos, new Vector3f());

            self.method_23919(
                    transformed.x, transformed.y, transformed.z,
                    color,
                    class_5611.method_76641(uv), class_5611.method_76642(uv),
                    overlay,
                    light,
                    normal.x, normal.y, normal.z
            );
        }

        ci.cancel();
    }
}
