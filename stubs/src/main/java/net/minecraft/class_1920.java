// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockRenderView: a view of block states. */
public interface class_1920 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);
}
