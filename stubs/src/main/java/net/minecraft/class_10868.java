// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_10868 extends com.mojang.blaze3d.textures.GpuTexture {
    /** glId */
    public int method_68427() { return 0; }
}
