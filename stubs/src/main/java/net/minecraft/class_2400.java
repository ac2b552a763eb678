// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A particle type with no parameters; it is its own particle effect. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    /**
     * alwaysShow is dropped here, while Minecraft's particle type keeps the flag.
     */
    public class_2400(boolean alwaysShow) { }
}
