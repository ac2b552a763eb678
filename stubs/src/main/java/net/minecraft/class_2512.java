// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtHelper */
public class class_2512 {
    /** getDataVersion(nbt, fallback) */
    public static int method_48309(class_2487 nbt, int fallback) { return nbt.method_68083("DataVersion", fallback); }
}
