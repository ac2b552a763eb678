// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.opengl;

public class GlStateManager {
    public static void _bindTexture(int id) { }
    /**
     * Both calls do nothing here; the real ones make OpenGL calls.
     */
    public static void _texParameter(int target, int pname, int param) { }
}
