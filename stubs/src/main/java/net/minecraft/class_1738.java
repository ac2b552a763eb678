// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ArmorItem (an older item kind; no item of it exists here). */
public class class_1738 extends class_1792 {
}
