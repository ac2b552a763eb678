// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockRenderManager: the stand-in loads no block models, so every state has an empty one. */
public class class_776 {
    private static final class_1087 EMPTY = new class_1087() {
        public void method_68513(class_5819 random, java.util.List<class_10889> parts) {}
        // The particle sprite is null in this stub, whereas a Minecraft block model always has one
        // and falls back to the missing texture.
        public class_1058 method_68511() { return null; }
    };
    /** getModel */
    public class_1087 method_3349(class_2680 state) { return EMPTY; }
    /** renderBlock(state, pos, world, matrices, consumer, cull, parts): nothing is drawn */ public void method_3355(class_2680 state, class_2338 pos, class_1920 world, class_4587 matrices, class_4588 consumer, boolean cull, java.util.List<class_10889> parts) { }
    /** renderFluid(pos, world, consumer, blockState, fluidState): nothing is drawn */ public void method_3352(class_2338 pos, class_1920 world, class_4588 consumer, class_2680 blockState, class_3610 fluidState) { }
}
