// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtSizeTracker */
public class class_2505 {
    /** ofUnlimitedBytes */
    public static class_2505 method_53898() { return new class_2505(); }
}
