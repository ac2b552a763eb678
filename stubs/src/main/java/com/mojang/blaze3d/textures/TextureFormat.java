// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8(4), RED8(1), RED8I(1), DEPTH32(4);
    private final int pixelSize;
    TextureFormat(int pixelSize) { this.pixelSize = pixelSize; }
    public int pixelSize() { return pixelSize; }
}
