// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** OrderedRenderCommandQueue: render submissions; nothing is drawn here. */
public interface class_11659 {
    /** submitCustom(matrices, layer, renderer) */
    default void method_73483(class_4587 matrices, class_1921 layer, class_11660 renderer) { }
    /** Custom: renders into a vertex consumer with the given pose entry. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 entry, class_4588 consumer);
    }
}
