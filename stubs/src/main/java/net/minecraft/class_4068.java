// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Something drawn. */
public interface class_4068 {
    /** render */
    void method_25394(class_332 g, int mouseX, int mouseY, float delta);
}
