// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** An element that takes input. */
public interface class_364 {
    /** mouseClicked */
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }

    /** mouseMoved */
    default void method_16014(double mouseX, double mouseY) { }
}
