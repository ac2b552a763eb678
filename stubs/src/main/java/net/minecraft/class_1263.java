// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Inventory: numbered stacks. */
public interface class_1263 {
    /** getStack */
    class_1799 method_5438(int slot);
    /** setStack */
    void method_5447(int slot, class_1799 stack);
}
