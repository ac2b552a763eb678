// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Something with a plain string. */
public interface class_5348 {
    String getString();
    /** of(string) */
    static class_5348 method_29430(String s) { return () -> s; }
}
