/*
 * Keeps a shared list of short-lived explosion sprites and draws them as camera-facing textured
 * quads. spawn appends an effect, and tick first drops dead effects and then advances the rest.
 * The first renderExplosions call registers renderAtEnd on END_MAIN, which draws every active
 * effect once per frame and flushes both textures' batches. Render types are cached per texture
 * and share one pipeline that is built lazily on first use.
 */
package com.gmail.minecraftandmoar;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class ExplosionEffects {

    public static final class_2960 EXPLOSION_TEX =
            class_2960.method_60655("eftmod", "textures/fx/mortar1.png");

    public static final class_2960 HEADSHOT_TEX =
            class_2960.method_60655("eftmod", "textures/fx/mortar2.png");

    /**
     * Shared mutable state: get hands out this list itself, so callers see and can change the live
     * effects.
     */
    private static final List<ExplosionFX> ACTIVE = new ArrayList<>();
    private static RenderPipeline PIPELINE;

    public static void spawn(class_243 pos, int effectType) {
        ACTIVE.add(new ExplosionFX(pos, effectType));
    }

    public static void tick() {
        // Dead effects are removed before ticking, so an effect that dies during this tick is
        // still drawn until the next tick removes it.
        ACTIVE.removeIf(ExplosionFX::isDead);
        ACTIVE.forEach(ExplosionFX::tick);
    }

    public static List<ExplosionFX> get(){
        return ACTIVE;
    }

    private static final Map<class_2960, class_1921> RENDER_TYPES = new HashMap<>();

    private static class_1921 renderType(class_2960 texture) {
        if (PIPELINE == null) {
            // Built once and shared by every texture. It uses translucent blending, no face
            // culling so the quad shows from both sides, and no depth writes so overlapping
            // sprites don't hide each other. Fragments below 0.1 alpha are cut out.
            PIPELINE = RenderPipeline.builder(class_10799.field_56854)
                    .withLocation(class_2960.method_60655("eftmod", "pipeline/explosion_fx"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                    .withShaderDefine("PER_FACE_LIGHTING")
                    .withSampler("Sampler1")
                    .withBlend(BlendFunction.TRANSLUCENT)
                    .withCull(false)
                    .withDepthWrite(false)
                    .build();
        }
        // computeIfAbsent creates one render type per texture, so the two textures used here yield
        // two cached entries.
        return RENDER_TYPES.computeIfAbsent(texture, tex -> class_1921.method_75940("eft_explosion_fx",
                class_12247.method_75927(PIPELINE)
                        .method_75934("Sampler0", tex)
                        .method_75928()
                        .method_75935()
                        .method_75938()
        ));
    }

    private static boolean endMainRegistered = false;

    public static void renderExplosions(WorldRenderContext context) {
        // The flag makes repeated calls register the END_MAIN listener only once.
        if (!endMainRegistered) {
            endMainRegistered = true;
            WorldRenderEvents.END_MAIN.register(ExplosionEffects::renderAtEnd);
        }
    }

    private static void renderAtEnd(WorldRenderContext context) {
        if (ACTIVE.isEmpty()) return;

        class_4587 matrices = context.matrices();
        class_4184 camera = context.gameRenderer().method_19418();

        class_4597.class_4598 bufferSource =
                class_310.method_1551().method_22940().method_23000();

        for (ExplosionFX fx : ACTIVE) {
            // Effect type 2 draws the headshot texture; any other type draws the explosion
            // texture.
            class_4588 consumer = bufferSource.method_73477(renderType(fx.getEffectType() == 2 ? HEADSHOT_TEX : EXPLOSION_TEX));
            class_243 pos = fx.getPos();

            // Camera-relative offsets keep the translation small. For example, an effect at
            // x=100.5 with the camera at x=98 gives dx=2.5.
            double dx = pos.field_1352 - camera.method_71156().field_1352;
            double dy = pos.field_1351 - camera.method_71156().field_1351;
            double dz = pos.field_1350 - camera.method_71156().field_1350;

            matrices.method_22903();
            matrices.method_22904(dx, dy, dz);
            // Rotating by the camera's orientation turns the quad toward the viewer, making it a
            // billboard.
            matrices.method_22907(camera.method_23767());

            // The sprite shrinks as it fades: alpha 1 gives scale 2.0 and alpha 0 gives 1.5.
            float scale = 1.5f + (fx.getAlpha() * 0.5f);
            matrices.method_22905(scale, scale, scale);

            float alpha = fx.getAlpha();
            // Packed full-bright light, so the sprites ignore the surrounding world lighting.
            int light = 0xF000F0;

            Matrix4f matrix = matrices.method_23760().method_23761();

            // Four corners of a unit quad centred on the origin, with UV (0,0) at the top-left.
            // Each vertex is tinted white with the effect's alpha and given an upward normal.
            consumer.method_22918(matrix, -0.5f,  0.5f, 0f)
                    .method_22913(0f, 0f).method_22915(1f,1f,1f,alpha).method_60803(light).method_22922(class_4608.field_21444).method_22914(0f,1f,0f);
            consumer.method_22918(matrix,  0.5f,  0.5f, 0f)
                    .method_22913(1f, 0f).method_22915(1f,1f,1f,alpha).method_60803(light).method_22922(class_4608.field_21444).method_22914(0f,1f,0f);
            consumer.method_22918(matrix,  0.5f, -0.5f, 0f)
                    .method_22913(1f, 1f).method_22915(1f,1f,1f,alpha).method_60803(light).method_22922(class_4608.field_21444).method_22914(0f,1f,0f);
            consumer.method_22918(matrix, -0.5f, -0.5f, 0f)
                    .method_22913(0f, 1f).method_22915(1f,1f,1f,alpha).method_60803(light).method_22922(class_4608.field_21444).method_22914(0f,1f,0f);

            matrices.method_22909();
        }

        // Ending both batches every frame draws whatever was queued. These calls hit the cache, so
        // they build no new render types.
        bufferSource.method_22994(renderType(EXPLOSION_TEX));
        bufferSource.method_22994(renderType(HEADSHOT_TEX));
    }
}
