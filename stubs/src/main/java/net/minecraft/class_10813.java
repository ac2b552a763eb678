// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SimpleModel (a model's debug name) */
public interface class_10813 {
    String debugName();
}

