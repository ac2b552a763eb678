// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** AbstractTexture */
public abstract class class_1044 implements AutoCloseable {
    /** glTexture, glTextureView, sampler */
    protected com.mojang.blaze3d.textures.GpuTexture field_56974;
    protected com.mojang.blaze3d.textures.GpuTextureView field_60597;
    protected class_12137 field_63613;
    /**
     * Closes no GPU texture here, unlike the game.
     */
    @Override public void close() { }
    public com.mojang.blaze3d.textures.GpuTextureView method_71659() { return field_60597; }
}

