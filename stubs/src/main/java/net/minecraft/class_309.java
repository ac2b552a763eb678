// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Keyboard: the client's keyboard handler. */
public class class_309 {
    /** onKey: the key callback */
    public void method_1466(long window, int action, class_11908 input) { }
}
