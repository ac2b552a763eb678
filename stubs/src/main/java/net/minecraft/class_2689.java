// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** StateManager: the states of a block. */
public class class_2689<O, S> {
    private final java.util.List<S> states;
    public class_2689(java.util.List<S> states) { this.states = states; }
    /** getStates */
    public java.util.List<S> method_11662() { return states; }
}
