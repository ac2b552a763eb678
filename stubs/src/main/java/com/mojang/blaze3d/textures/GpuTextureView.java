// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.textures;

/** A view of a texture. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    public GpuTextureView(GpuTexture texture) { this.texture = texture; }
    public GpuTexture texture() { return texture; }
    @Override public void close() { }
}

