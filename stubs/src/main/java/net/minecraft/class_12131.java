// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_12131 {
    /** phase index */
    public int method_75261() { return 0; }
}
