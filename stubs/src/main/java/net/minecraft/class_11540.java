// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A render state keyed for caching: the mod appends its key. */
public interface class_11540 {
    void method_70946(Object key);
}
