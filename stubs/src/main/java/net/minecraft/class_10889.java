// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockModelPart */
public interface class_10889 {
    /** getQuads(side; null: the unculled ones) */
    java.util.List<class_777> method_68509(class_2350 side);
}
