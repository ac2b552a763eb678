// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** DataFixTypes: the stand-in has no data fixer, so update returns the data as it is. */
public enum class_4284 {
    /** CHUNK */
    field_19214;
    /** update(dataFixer, nbt, oldVersion) */
    public class_2487 method_48130(Object dataFixer, class_2487 nbt, int oldVersion) { return nbt; }
}
