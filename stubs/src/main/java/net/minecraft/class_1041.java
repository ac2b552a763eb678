// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The game window: a fixed 854x480 at GUI scale 1, no real window. */
public class class_1041 {
    /** getHandle: no GLFW window here. */
    public long method_4490() { return 0L; }
    /** getScaledWidth / getScaledHeight */
    public int method_4486() { return 854; }
    public int method_4502() { return 480; }
    /** getFramebufferWidth / getFramebufferHeight */
    public int method_4489() { return 854; }
    public int method_4506() { return 480; }
    /** getScaleFactor */
    public int method_4495() { return 1; }
}
