// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private final int[] argb;
    public class_1011(int width, int height, boolean useStb) { this.width = width; this.height = height; this.argb = new int[width * height]; }
    /** getWidth / getHeight */
    public int method_4307() { return width; }
    public int method_4323() { return height; }
    /** getColorArgb / setColorArgb */
    public int method_61940(int x, int y) { return argb[y * width + x]; }
    public void method_61941(int x, int y, int color) { argb[y * width + x] = color; }
    /** setColor(x, y, abgr) */
    public void method_4305(int x, int y, int abgr) { argb[y * width + x] = (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16 & 0xFF); }
    /** writeTo(file): a PNG */
    public void method_4325(java.io.File file) throws java.io.IOException { java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB); img.setRGB(0, 0, width, height, argb, 0, width); javax.imageio.ImageIO.write(img, "png", file); }
    /**
     * Does nothing here; the game's close frees the image's native memory.
     */
    @Override public void close() { }
}
