// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** CraftingResultInventory: the one result stack. */
public class class_1731 extends class_1277 {
    public class_1731() { super(1); }
}
