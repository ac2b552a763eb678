// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SimpleFramebuffer */
public class class_6367 extends class_276 {
    public class_6367(String name, int width, int height, boolean useDepth) { super(name, width, height, useDepth); }
}

