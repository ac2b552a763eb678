// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1059 {
    /** texture view (no GPU: none) */
    public com.mojang.blaze3d.textures.GpuTextureView method_71659() { return null; }
    /** sampler */
    public class_12137 method_75484() { return null; }
}
