// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtComponent (custom data): a compound kept as a copy. */
public final class class_9279 {
    private final class_2487 nbt;
    private class_9279(class_2487 nbt) { this.nbt = nbt; }
    /** of */
    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }
    /** copyNbt */
    public class_2487 method_57461() { return nbt.method_10553(); }
    @Override public boolean equals(Object o) { return o instanceof class_9279 c && nbt.equals(c.nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
}

