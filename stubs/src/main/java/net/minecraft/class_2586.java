// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * No constructor takes a position; it starts at the origin.
 */
public class class_2586 {
    /** pos */ protected class_2338 pos = class_2338.field_10980;
    /** getPos */ public class_2338 method_11016() { return pos; }
}
