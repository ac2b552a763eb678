// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final org.joml.Matrix4fStack MODEL_VIEW = new org.joml.Matrix4fStack(16);
    private static com.mojang.blaze3d.buffers.GpuBufferSlice projection;
    private static net.minecraft.class_10366 projectionType;
    public static GpuDevice getDevice() { return DEVICE; }
    public static org.joml.Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static void bindDefaultUniforms(RenderPass pass) { }
    public static DynamicUniforms getDynamicUniforms() { return new DynamicUniforms(); }
    public static SamplerCache getSamplerCache() { return new SamplerCache(); }
    public static com.mojang.blaze3d.buffers.GpuBufferSlice getProjectionMatrixBuffer() { return projection; }
    public static net.minecraft.class_10366 getProjectionType() { return projectionType; }
    public static void setProjectionMatrix(com.mojang.blaze3d.buffers.GpuBufferSlice slice, net.minecraft.class_10366 type) { projection = slice; projectionType = type; }
    /** the host's per-draw transform uniforms (its class is not named by the mod) */
    public static class DynamicUniforms {
        /** write(modelView, colorModulator, modelOffset, textureMatrix): no GPU, so no slice */
        public com.mojang.blaze3d.buffers.GpuBufferSlice method_71106(org.joml.Matrix4fc mv, org.joml.Vector4fc color, org.joml.Vector3fc offset, org.joml.Matrix4fc tex) {
            // Each call gets a fresh 160-byte buffer (mat4 64 + vec4 16 + vec4 16 + mat4 64)
            // rather than a slot in one shared buffer.
            com.mojang.blaze3d.buffers.GpuBufferSlice slice = new com.mojang.blaze3d.buffers.GpuBuffer(com.mojang.blaze3d.buffers.GpuBuffer.USAGE_UNIFORM, 160).slice();
            com.mojang.blaze3d.buffers.Std140Builder.intoBuffer(slice.contents()).putMat4f(mv).putVec4(color).putVec4(offset.x(), offset.y(), offset.z(), 0f).putMat4f(tex);
            return slice;
        }

    }
    /** the host's sampler cache (its class is not named by the mod) */
    public static class SamplerCache {
        public net.minecraft.class_12137 method_75294(com.mojang.blaze3d.textures.FilterMode filter) { return new net.minecraft.class_12137(); }
    }
    /** ShapeIndexBuffer */
    /** getSequentialBuffer(drawMode) */
    public static class_5590 getSequentialBuffer(com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode) { return new class_5590(); }
    public static class class_5590 {
        /**
         * Gives null instead of an index buffer.
         */
        public com.mojang.blaze3d.buffers.GpuBuffer method_68274(int indices) { return null; }
        public com.mojang.blaze3d.vertex.VertexFormat.class_5595 method_31924() { return com.mojang.blaze3d.vertex.VertexFormat.class_5595.field_27372; }
    }
    /** getModelViewMatrix: the top of the model-view stack */
    public static org.joml.Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
}
