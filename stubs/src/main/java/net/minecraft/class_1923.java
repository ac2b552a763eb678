// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1923 {
    public final int field_9181, field_9180;
    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
    public class_1923(long packed) { this(method_8325(packed), method_8332(packed)); }
    /** toLong(x, z) */
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    /** toLong */
    public long method_8324() { return method_8331(field_9181, field_9180); }
    /** getPackedX / getPackedZ */
    public static int method_8325(long packed) { return (int) packed; }
    public static int method_8332(long packed) { return (int) (packed >>> 32); }
    @Override public boolean equals(Object o) { return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180; }
    /**
     * Hashes differently from Minecraft's ChunkPos, so hash-based ordering of chunk positions can
     * differ.
     */
    @Override public int hashCode() { return 31 * field_9181 + field_9180; }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
