// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A custom payload. */
public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) { }
}
