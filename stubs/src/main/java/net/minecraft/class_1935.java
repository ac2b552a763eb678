// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemConvertible */
public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
