// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.systems;

public class CommandEncoder {
    /** writeToBuffer: the bytes go into the stand-in's memory of the buffer */
    public void writeToBuffer(com.mojang.blaze3d.buffers.GpuBufferSlice slice, java.nio.ByteBuffer data) {
        if (data.remaining() > slice.length()) throw new IllegalArgumentException("write of " + data.remaining() + " bytes into a slice of " + slice.length());
        slice.contents().put(data.duplicate());
    }
    /** copyTextureToBuffer: the GPU never finishes here, so the callback is not run */
    public void copyTextureToBuffer(com.mojang.blaze3d.textures.GpuTexture src, com.mojang.blaze3d.buffers.GpuBuffer dst, long offset, Runnable callback, int mipLevel) { }
    /**
     * Ignores the read and write flags and hands back the whole buffer's memory; closing the view
     * unmaps nothing.
     */
    public com.mojang.blaze3d.buffers.GpuBuffer.MappedView mapBuffer(com.mojang.blaze3d.buffers.GpuBuffer buffer, boolean read, boolean write) { java.nio.ByteBuffer b = buffer.contents(); return new com.mojang.blaze3d.buffers.GpuBuffer.MappedView() { public java.nio.ByteBuffer data() { return b; } public void close() { } }; }
    public void clearColorAndDepthTextures(com.mojang.blaze3d.textures.GpuTexture color, int clearColor, com.mojang.blaze3d.textures.GpuTexture depth, double clearDepth) { }
    public void clearDepthTexture(com.mojang.blaze3d.textures.GpuTexture depth, double clearDepth) { }

    public void copyTextureToTexture(com.mojang.blaze3d.textures.GpuTexture src, com.mojang.blaze3d.textures.GpuTexture dst, int mipLevel, int dstX, int dstY, int srcX, int srcY, int width, int height) { }
    /**
     * Does not check for a render pass that is still open, where the real encoder refuses to open
     * a second one.
     */
    public RenderPass createRenderPass(java.util.function.Supplier<String> label, com.mojang.blaze3d.textures.GpuTextureView color, java.util.OptionalInt clearColor, com.mojang.blaze3d.textures.GpuTextureView depth, java.util.OptionalDouble clearDepth) { return new net.minecraft.class_10866(); }
}
