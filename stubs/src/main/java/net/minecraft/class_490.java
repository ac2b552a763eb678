// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The vanilla inventory screen. */
public class class_490 extends class_437 {
    public class_490(class_1657 player) { super(class_2561.method_43470("Inventory")); }
}
