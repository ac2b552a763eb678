// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

/** A render pass: every call draws nothing. */
public interface RenderPass extends AutoCloseable {
    default void setPipeline(RenderPipeline pipeline) { }
    default void setUniform(String name, GpuBufferSlice slice) { }
    default void setUniform(String name, GpuBuffer buffer) { }
    default void bindTexture(String name, GpuTextureView view, net.minecraft.class_12137 sampler) { }
    default void setVertexBuffer(int slot, GpuBuffer buffer) { }
    default void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 type) { }
    default void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) { }
    default void draw(int first, int count) { }
    default <T> void drawMultipleIndexed(java.util.Collection<class_10884<T>> draws, GpuBuffer indexBuffer, VertexFormat.class_5595 indexType, java.util.Collection<String> dynamicUniforms, T uniformArgs) { }
    /**
     * Closing does nothing in this stub, whereas in the client the encoder refuses to open a new
     * pass while another is still unclosed.
     */
    @Override default void close() { }
    /** one indexed draw of a multi-draw */
    record class_10884<T>(int slot, GpuBuffer vertexBuffer, GpuBuffer indexBuffer, VertexFormat.class_5595 indexType, int firstIndex, int indexCount) { }
}
