// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerEntityRenderer: built from the renderer factory context, slim arms or not. */
public class class_1007<T extends class_1309> extends class_922<T, class_10055, class_591> {
    /**
     * Ignores both arguments here; the game builds slim arms when slim is true.
     */
    public class_1007(class_5617.class_5618 context, boolean slim) { field_4737 = new class_591(); }
    /** getTexture(state) */
    @Override public class_2960 method_3885(class_10055 state) { return class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"); }
}

