// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_279 {
    /** render(frameGraph, width, height, framebufferSet): nothing is drawn */ public void method_62234(class_9909 graph, int w, int h, class_9960 targets) { }
}
