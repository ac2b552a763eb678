package com.gmail.minecraftandmoar;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_11280;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import org.jspecify.annotations.NonNull;

/**
 * Client-only holder for the mod's render pipelines and render types. The non-final fields stay
 * null until their init method runs, and every render type built here reads its pipeline field, so
 * each pipeline must be initialized before anything that uses it.
 */
@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {

    // Set when point light data has changed; the GPU buffer is only rebuilt then
    public static boolean pointLightsDirty = true;
    public static final class_2960 BLOCKS_ATLAS_IDENTIFIER = class_2960.method_60655("minecraft",
            "textures/atlas/blocks.png");
    public static final class_2960 MUZZLE_FLARE_TEXTURE = class_2960.method_60655("eftmod",
            "textures/tarkov/muzzle_flare.png");
    public static final class_2960 MUZZLE_SMOKE_ATLAS = class_2960.method_60655("eftmod",
            "textures/tarkov/muzzle_smoke_atlas.png");
    public static RenderPipeline SCOPE_PIPELINE;
    public static class_1921 SCOPE_RENDER_TYPE;
    public static RenderPipeline COLLIMATOR_PIPELINE;
    public static class_1921 COLLIMATOR_RENDER_TYPE;
    public static RenderPipeline HOT_METAL_PIPELINE;
    public static class_1921 HOT_METAL_RENDER_TYPE;
    public static RenderPipeline FLARE_PIPELINE;
    public static class_1921 FLARE_RENDER_TYPE;
    public static RenderPipeline SMOKE_PIPELINE;
    public static class_1921 SMOKE_RENDER_TYPE;
    public static RenderPipeline TRACER_PIPELINE;
    public static class_1921 TRACER_RENDER_TYPE;
    public static RenderPipeline VIGNETTE_PIPELINE;
    public static RenderPipeline LASER_PIPELINE;
    public static class_1921 LASER_RENDER_TYPE;
    public static RenderPipeline ARMOR_PIPELINE;
    public static class_1921 ARMOR_RENDER_TYPE;
    public static RenderPipeline ARMOR_CUTOUT_PIPELINE;
    public static class_1921 ARMOR_CUTOUT_RENDER_TYPE;
    public static RenderPipeline SUN_PIPELINE;
    public static RenderPipeline MOON_PIPELINE;
    public static RenderPipeline ATTACHMENT_MARKER_PIPELINE;
    public static final RenderPipeline.Snippet TARKRAFT_TRACER_SNIPPET;
    public static final RenderPipeline.Snippet TARKRAFT_ATTACHMENT_MARKER_SNIPPET;
    public static final RenderPipeline.Snippet TARKRAFT_LASER_SNIPPET;
    public static final RenderPipeline.Snippet TARKRAFT_ITEM_SNIPPET;
    public static RenderPipeline TERRAIN_PIPELINE;
    public static class_1921 TERRAIN_RENDER_TYPE;
    public static final RenderPipeline.Snippet EFT_TERRAIN_SNIPPET;
    public static RenderPipeline TERRAIN_CUTOUT_PIPELINE;
    public static class_1921 TERRAIN_CUTOUT_RENDER_TYPE;
    /**
     * Read by rebuildRenderSetup to decide whether the scope uses ScopeViewRenderer's view pass.
     */
    public static String currentScope;

    @Environment(EnvType.CLIENT)
    public record PointLightUniform(float[] positions, float[] colors)
            implements class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder =
                    Std140Builder.intoBuffer(buf);
            // Light i reads positions[i*4 .. i*4+3], so light 2 uses indices 8 to 11. Both arrays
            // therefore need at least 32 floats, or this throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 8; i++) {
                int p = i * 4;
                builder.putVec4(positions[p], positions[p + 1], positions[p + 2], positions[p + 3]);
            }
            for (int i = 0; i < 8; i++) {
                int c = i * 4;
                builder.putVec4(colors[c], colors[c + 1], colors[c + 2], colors[c + 3]);
            }
        }
    }

    /** Rebuild the point light GPU buffer if data has changed. */
    public static void updatePointLightBuffer() {
        // This skips only when the data is clean and a slice already exists. A missing slice
        // forces a build even when pointLightsDirty is false.
        if (!pointLightsDirty && ScopeRenderer.pointLightSlice != null) return;
        // The arrays are copied so the record holds its own values and does not share the
        // manager's live arrays.
        var data = new com.gmail.minecraftandmoar.EFTModMain.PointLightUniform(
                Arrays.copyOf(ClientLightShaderManager.EFT_LIGHT_POSITIONS, ClientLightShaderManager.EFT_LIGHT_POSITIONS.length),
                Arrays.copyOf(ClientLightShaderManager.EFT_LIGHT_COLORS, ClientLightShaderManager.EFT_LIGHT_COLORS.length));
        ScopeRenderer.pointLightSlice = ScopeRenderer.POINT_LIGHT_UNIFORMS.method_71102(data);
        // Cleared only after the new slice is assigned. If the upload throws, the flag stays set
        // and the next call retries.
        pointLightsDirty = false;
    }

    public static void initScopeShader() {
        // Position plus UV0 with no color or normal. The scope, flare, smoke and collimator
        // fragment shaders all receive only these two attributes.
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        // Every sampler name declared here must be bound by the same name in the setup below, and
        // in rebuildRenderSetup, which repeats it.
        SCOPE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "scope_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/scope"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withSampler("ReticleTexture")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("ScopeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .withColorWrite(true)
            .build();

        class_12247 setup = class_12247.method_75927(SCOPE_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.scopeTextureId)
            .method_75934("ReticleTexture", ScopeRenderer.reticleTextureId)
            .method_75938();

        SCOPE_RENDER_TYPE = class_1921.method_75940("eft_scope", setup);
    }

    /** Rebuild RenderSetup with current textures (call after textures change). */
    public static void rebuildRenderSetup() {
        // Outside an active view pass, a scope that uses the view pass takes its render type from
        // ScopeViewRenderer. The plain scope pipeline setup below is then skipped.
        if (!com.gmail.minecraftandmoar.ScopeViewRenderer.rendering && com.gmail.minecraftandmoar.ScopeViewRenderer.usesViewPass(currentScope)) {
            SCOPE_RENDER_TYPE = com.gmail.minecraftandmoar.ScopeViewRenderer.renderType(ScopeRenderer.reticleTextureId);
            return;
        }

        // Texture ids are read when the setup is built. A later change to ScopeRenderer's ids has
        // no effect until this runs again.
        class_12247 setup = class_12247.method_75927(SCOPE_PIPELINE)
                .method_75934("Sampler0", ScopeRenderer.scopeTextureId)
                .method_75934("ReticleTexture", ScopeRenderer.reticleTextureId)
                .method_75938();
        SCOPE_RENDER_TYPE = class_1921.method_75940("eft_scope", setup);
    }

    public static void initFlareShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        FLARE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "flare_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/flare"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT) // Straight alpha
            .withCull(false)
            .withDepthWrite(false)
            .build();

        class_12247 setup = class_12247.method_75927(FLARE_PIPELINE)
            .method_75934("Sampler0", MUZZLE_FLARE_TEXTURE)
            .method_75938();

        FLARE_RENDER_TYPE = class_1921.method_75940("eft_flare", setup);
    }

    public static void initSmokeShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        SMOKE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "smoke_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/smoke"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("SmokeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .build();

        class_12247 setup = class_12247.method_75927(SMOKE_PIPELINE)
            .method_75934("Sampler0", MUZZLE_SMOKE_ATLAS)
            .method_75938();

        SMOKE_RENDER_TYPE = class_1921.method_75940("eft_smoke", setup);
    }

    public static void initCollimatorShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        // The collimator has only one sampler. Sampler0 is bound to the reticle texture rather
        // than to a scope texture.
        COLLIMATOR_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "collimator_pipe"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/collimator"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("ScopeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .withColorWrite(true)
            .build();

        // This setup must be kept identical to the one in rebuildCollimator.
        class_12247 setup = class_12247.method_75927(COLLIMATOR_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.reticleTextureId)
            .method_75938();

        COLLIMATOR_RENDER_TYPE = class_1921.method_75940("eft_reddot", setup);
    }

    public static void initHotMetalShader() {
        // Additive blend with depth writes off, so the glow brightens the block beneath without
        // hiding later geometry. LEQUAL lets it pass at equal depth over the surface it coats.
        HOT_METAL_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
            .withLocation(class_2960.method_60655("eftmod", "hot_metal"))
            .withVertexShader(class_2960.method_60655("eftmod", "core/hot_metal"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/hot_metal"))
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.ADDITIVE)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withDepthBias(-1.0F, -1.0F) // Tiny bias to prevent Z-fighting over the block
            .withDepthWrite(false)
            .withCull(true)
            .build();

        class_12247 setup = class_12247.method_75927(HOT_METAL_PIPELINE)
            .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
            .method_75931(class_12246.field_63983)
            .method_75938();

        HOT_METAL_RENDER_TYPE = class_1921.method_75940("eft_hot_metal", setup);
    }

    /** Rebuild collimator RenderSetup with current reticle texture. */
    public static void rebuildCollimator() {
        class_12247 setup = class_12247.method_75927(COLLIMATOR_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.reticleTextureId)
            .method_75938();

        COLLIMATOR_RENDER_TYPE = class_1921.method_75940("eft_reddot", setup);
    }

    public static void initTracerShader() {
        // All shader and state settings come from the snippet; only the location is added here.
        TRACER_PIPELINE = RenderPipeline.builder(TARKRAFT_TRACER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tracer_pipeline"))
                .build();

        class_12247 setup = class_12247.method_75927(TRACER_PIPELINE)
                .method_75938();

        TRACER_RENDER_TYPE = class_1921.method_75940("eft_tracer", setup);
    }

    public static void initAttachmentMarkerShader() {
        // Only the pipeline is built here; no render type is created for it.
        ATTACHMENT_MARKER_PIPELINE = RenderPipeline.builder(TARKRAFT_ATTACHMENT_MARKER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "attachment_marker_pipeline"))
                .build();
    }

    public static void initVignetteShader() {
        // Vanilla vertex shader with the mod's vignette fragment shader; the blend darkens the frame by the output color
        VIGNETTE_PIPELINE = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("eftmod", "vignette"))
            .withVertexShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/eftvignette"))
            .withBlend(new BlendFunction(SourceFactor.ZERO, DestFactor.ONE_MINUS_SRC_COLOR))
            .withUniform("VigData", class_10789.field_60031)
            .build();
    }

    public static void initLaserShader() {
        LASER_PIPELINE = RenderPipeline.builder(TARKRAFT_LASER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "laser_pipeline"))
                .build();

        class_12247 setup = class_12247.method_75927(LASER_PIPELINE)
                .method_75938();

        LASER_RENDER_TYPE = class_1921.method_75940("eft_laser", setup);
    }

    public static void initArmorShader() {
        // Only the location and the ALPHA_CUTOUT define set this apart from ARMOR_CUTOUT_PIPELINE.
        // Sampler and uniform lists must change in both together and match the tarkraft_armor
        // shaders.
        ARMOR_PIPELINE = RenderPipeline.builder(TARKRAFT_ITEM_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_armor"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withSampler("SunShadowMap")
                .withSampler("FlashShadowMap0")
                .withSampler("FlashShadowMap1")
                .withSampler("FlashShadowMap2")
                .withSampler("FlashShadowMap3")
                .withSampler("FlashShadowMap4")
                .withSampler("FlashShadowMap5")
                .withSampler("FlashShadowMap6")
                .withSampler("FlashShadowMap7")
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withUniform("WeatherData", class_10789.field_60031)
                .build();

        // This chain is repeated in the cutout setup and in both getter methods, so all four must
        // stay in step.
        class_12247 setup = class_12247.method_75927(ARMOR_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();

        ARMOR_RENDER_TYPE = class_1921.method_75940("eft_armor", setup);

        ARMOR_CUTOUT_PIPELINE = RenderPipeline.builder(TARKRAFT_ITEM_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_armor_cutout"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withSampler("SunShadowMap")
                .withSampler("FlashShadowMap0")
                .withSampler("FlashShadowMap1")
                .withSampler("FlashShadowMap2")
                .withSampler("FlashShadowMap3")
                .withSampler("FlashShadowMap4")
                .withSampler("FlashShadowMap5")
                .withSampler("FlashShadowMap6")
                .withSampler("FlashShadowMap7")
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withUniform("WeatherData", class_10789.field_60031)
                .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                .build();

        class_12247 cutoutSetup = class_12247.method_75927(ARMOR_CUTOUT_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();

        ARMOR_CUTOUT_RENDER_TYPE = class_1921.method_75940("eft_armor_cutout", cutoutSetup);
    }

    /**
     * Builds a new render type on every call, with the given texture bound to Sampler0. It reads
     * ARMOR_PIPELINE, so initArmorShader must have run first.
     */
    public static net.minecraft.class_1921 getArmorRenderType(class_2960 texture) {
        class_12247 setup = class_12247.method_75927(ARMOR_PIPELINE)
                .method_75934("Sampler0", texture)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();
        return class_1921.method_75940("eft_armor", setup);
    }

    /**
     * Same as getArmorRenderType, but on the cutout pipeline, which requires ARMOR_CUTOUT_PIPELINE
     * to be set.
     */
    public static net.minecraft.class_1921 getCutoutArmorRenderType(class_2960 texture) {
        class_12247 setup = class_12247.method_75927(ARMOR_CUTOUT_PIPELINE)
                .method_75934("Sampler0", texture)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();
        return class_1921.method_75940("eft_armor_cutout", setup);
    }

    public static void initTerrainShader() {
        // Terrain declares five uniforms and one extra sampler, with no WeatherData or
        // FlashShadowMap samplers, unlike the armor pipelines.
        TERRAIN_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain"))
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .build();

        class_12247 setup = class_12247.method_75927(TERRAIN_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();

        TERRAIN_RENDER_TYPE = class_1921.method_75940("eft_terrain", setup);

        // Differs from TERRAIN_PIPELINE only by location and the 0.5 ALPHA_CUTOUT define. Keep the
        // two lists identical otherwise.
        TERRAIN_CUTOUT_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain_cutout"))
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                .build();

        class_12247 cutoutSetup = class_12247.method_75927(TERRAIN_CUTOUT_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();
        
        TERRAIN_CUTOUT_RENDER_TYPE = class_1921.method_75940("eft_terrain_cutout", cutoutSetup);
    }

    public static void initCelestialShaders() {
        // The sun and moon share the celestial vertex shader and all state, and differ only in
        // fragment shader and location. Only pipelines are built here; no render types.
        SUN_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_sun"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_celestial"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_sun"))
                .withSampler("Sampler0")
                .withBlend(BlendFunction.OVERLAY)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1585, VertexFormat.class_5596.field_27382)
                .build();

        MOON_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_moon"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_celestial"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_moon"))
                .withSampler("Sampler0")
                .withBlend(BlendFunction.OVERLAY)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1585, VertexFormat.class_5596.field_27382)
                .build();
    }
}
