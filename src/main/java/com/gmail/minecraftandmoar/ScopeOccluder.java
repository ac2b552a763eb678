package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.system.MemoryUtil;

/**
 * Depth mask of the geometry standing in front of a scope lens. The occluder
 * triangles collected by {@code ShadowCasters} are rasterized from the scope
 * camera into a small depth target, which is registered as a texture so the
 * lens rendering can test against it.
 */
@Environment(EnvType.CLIENT)
public final class ScopeOccluder {
    private ScopeOccluder() {}

    public static boolean ENABLED = false;
    public static final class_2960 TEXTURE_ID = class_2960.method_60655("eftmod", "scope_occluder");

    /** Width and height of the mask target in pixels. */
    private static final int SIZE = 160;

    /** Depth range of the mask projection. */
    private static final float NEAR = 0.02F;
    private static final float FAR = 3.0F;

    /** Key to the bone names of its scope geometries. */
    private static final Map<String, Set<String>> OPTIC_GROUPS = new ConcurrentHashMap<>();

    private static class_6367 mask;
    private static MaskTexture texture;
    private static GpuBuffer buffer;
    private static long bufferBytes;

    public static void recordOpticGroups(String key, JSONArray geometries) {
        if (key == null || geometries == null) return;

        Set<String> groups = new HashSet<>();
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geometry = geometries.optJSONObject(g);
            JSONObject description = geometry == null ? null : geometry.optJSONObject("description");
            JSONArray bones = geometry == null ? null : geometry.optJSONArray("bones");
            if (description == null || bones == null) continue;
            if (!"5 - Scopes".equals(description.optString("eftmod_category", ""))) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null) groups.add(bone.optString("name", ""));
            }
        }
        // Each call replaces the key's whole set, and only geometries in the scopes category
        // contribute.
        OPTIC_GROUPS.put(key, groups);
    }

    public static Set<String> opticGroups(String key) {
        Set<String> groups = OPTIC_GROUPS.get(key);
        // An unknown key yields an empty, unmodifiable set.
        return groups != null ? groups : Set.of();
    }

    public static void ensure() {
        // The target is created once at a fixed SIZE; later calls do nothing.
        if (mask != null) return;

        mask = new class_6367("tarkraft scope occluder", SIZE, SIZE, true);
        // Start from a cleared target.
        RenderSystem.getDevice().createCommandEncoder()
                .clearColorAndDepthTextures(mask.method_30277(), 0, mask.method_30278(), 1.0D);
        texture = new MaskTexture();
        texture.bind(mask);
        class_310.method_1551().method_1531().method_4616(TEXTURE_ID, texture);
    }

    /**
     * Fills the mask from the shadow casters' occluder set, seen from the
     * scope camera.
     */
    public static void render(class_4184 camera, Matrix4f scopeView, Matrix4f scopeProjection) {
        ensure();

        GpuDevice gpu = RenderSystem.getDevice();
        // Cleared even when disabled, so no stale mask is left behind.
        gpu.createCommandEncoder().clearDepthTexture(mask.method_30278(), 1.0D);
        if (!ENABLED) return;

        int floats = ShadowCasters.occluderFloats();
        // With nothing to draw or no pipeline, the mask stays cleared.
        if (floats == 0 || EFTModMain.BEDROCK_SHADOW_PIPELINE == null) return;

        // Rotate the camera-relative occluder positions by the camera rotation
        // on the CPU and upload them into a reusable vertex buffer.
        float[] view = ShadowCasters.occluderView();
        Quaternionf invRot = new Quaternionf(camera.method_23767());
        // Three floats make one vertex: 9 floats are 3 vertices and 36 bytes. The product is
        // computed as a long before it is cast for the allocation.
        long needed = (long) floats * Float.BYTES;
        // This is off-heap memory, freed in the finally block even if the upload throws.
        ByteBuffer scratch = MemoryUtil.memAlloc((int) needed).order(ByteOrder.nativeOrder());
        try {
            Vector3f tmp = new Vector3f();

            for (int i = 0; i < floats; i += 3) {
                invRot.transform(tmp.set(view[i], view[i + 1], view[i + 2]));
                scratch.putFloat(tmp.x).putFloat(tmp.y).putFloat(tmp.z);
            }
            // flip limits the upload to the bytes just written.
            scratch.flip();
            if (buffer == null || bufferBytes < needed) {
                if (buffer != null) buffer.close();

                // The buffer grows to at least what is needed, double the old size, and 256 KiB;
                // 40,000 bytes gives 262,144, and a later 300,000 gives 524,288.
                bufferBytes = Math.max(needed, Math.max(bufferBytes * 2, 256 * 1024));
                buffer = gpu.createBuffer(() -> "Tarkraft Scope Occluders", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, bufferBytes);
            }

            // Only the first needed bytes are written; older data beyond them is left in place but
            // not drawn.
            gpu.createCommandEncoder().writeToBuffer(buffer.slice(0, needed), scratch);
        } finally {
            MemoryUtil.memFree(scratch);
        }

        // Same field of view as the scope projection, square aspect, mask depth range.
        float tan = 1.0F / Math.max(1.0E-4F, scopeProjection.m11());
        Matrix4f projection = new Matrix4f().perspective(2.0F * (float) Math.atan(tan), 1.0F, NEAR, FAR);

        // mul writes into projection, so viewProjection and projection are the same object.
        Matrix4f viewProjection = projection.mul(scopeView);
        // Reuses the shadow pipeline's uniform with the scope camera's view-projection.
        GpuBufferSlice sun = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
                new EFTModMain.SunShadowUniform(viewProjection, new Matrix4f(), 0.0F, true));
        try (RenderPass pass = gpu.createCommandEncoder().createRenderPass(() -> "Tarkraft Scope Occluders",
                mask.method_71639(), OptionalInt.empty(), mask.method_71640(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setPipeline(EFTModMain.BEDROCK_SHADOW_PIPELINE);
            pass.setUniform("SunShadowData", sun);
            pass.setVertexBuffer(0, buffer);
            // Three floats per vertex.
            pass.draw(0, floats / 3);
        }
    }

    /**
     * Exposes the mask's depth texture with a linear sampler. The target owns
     * the texture, so closing this does nothing.
     */
    @Environment(EnvType.CLIENT)
    private static final class MaskTexture extends class_1044 {
        private void bind(class_6367 target) {
            field_56974 = target.method_30278();
            field_60597 = target.method_71640();
            field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        }

        /**
         * The render target owns the depth texture, so this is left empty and closing through the
         * texture manager does not free it.
         */
        @Override
        public void close() {
        }
    }
}
