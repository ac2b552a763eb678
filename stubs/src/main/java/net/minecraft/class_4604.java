// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Frustum: the stand-in sees every box. */
public class class_4604 {
    /** isVisible */
    public boolean method_23093(class_238 box) { return true; }
}
