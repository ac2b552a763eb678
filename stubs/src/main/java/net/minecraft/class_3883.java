// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FeatureRendererContext */
public interface class_3883<S, M> {
    /** getModel */
    M method_4038();
}

