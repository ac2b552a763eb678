// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A framebuffer: stand-in textures of its size (nothing is drawn into them). */
public class class_276 {
    /** textureWidth, textureHeight */
    public int field_1482, field_1481;
    private final String name;
    private final boolean useDepth;
    private com.mojang.blaze3d.textures.GpuTexture color, depth;
    private com.mojang.blaze3d.textures.GpuTextureView colorView, depthView;
    /** the main framebuffer at the window's size */
    public class_276() { this("main", 854, 480, true); }
    public class_276(String name, int width, int height, boolean useDepth) {
        this.name = name; this.useDepth = useDepth;
        method_1234(width, height);
    }
    /** resize: the old textures are closed and new ones of the new size made */
    public void method_1234(int width, int height) {
        if (color != null) color.close();
        if (depth != null) depth.close();
        field_1482 = width; field_1481 = height;
        color = new com.mojang.blaze3d.textures.GpuTexture(name + " color", width, height);
        colorView = new com.mojang.blaze3d.textures.GpuTextureView(color);
        depth = useDepth ? new com.mojang.blaze3d.textures.GpuTexture(name + " depth", width, height) : null;
        depthView = useDepth ? new com.mojang.blaze3d.textures.GpuTextureView(depth) : null;
    }
    /** getColorAttachment / getDepthAttachment (null without depth) */
    public com.mojang.blaze3d.textures.GpuTexture method_30277() { return color; }
    public com.mojang.blaze3d.textures.GpuTexture method_30278() { return depth; }
    /** color texture view */
    public com.mojang.blaze3d.textures.GpuTextureView method_71639() { return colorView; }
    /** depth texture view */
    public com.mojang.blaze3d.textures.GpuTextureView method_71640() { return depthView; }
}

