// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FrameGraphBuilder: passes are made but never run (nothing is rendered) */
public class class_9909 {
    /** createPass(name) */
    public class_9916 method_61911(String name) { return new class_9916(); }
}
