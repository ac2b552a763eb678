// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** OrderedRenderCommandQueueImpl: keeps nothing */
public class class_11661 implements class_11659 {
    /** clear */
    public void method_72953() { }
}

