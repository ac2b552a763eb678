// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.textures;

/** A texture: a label and a size, no pixels. */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width, height;
    private boolean closed;
    public GpuTexture(String label, int width, int height) { this.label = label; this.width = width; this.height = height; }
    public GpuTexture() { this("texture", 1, 1); }

    /**
     * Always RGBA8, whatever the texture, where the real one reports the format it was made with.
     */
    public TextureFormat getFormat() { return TextureFormat.RGBA8; }
    public int getWidth(int mipLevel) { return Math.max(1, width >> mipLevel); }
    public int getHeight(int mipLevel) { return Math.max(1, height >> mipLevel); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}

