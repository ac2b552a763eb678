// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Direction: down, up, north, south, west, east with their unit offsets. */
public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);
    private final int x, y, z;
    class_2350(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_10148() { return x; }
    public int method_10164() { return y; }
    public int method_10165() { return z; }
    /** getVector */
    public class_2338 method_62675() { return new class_2338(x, y, z); }

    /** fromVector(x, y, z, fallback) */
    public static class_2350 method_62672(int x, int y, int z, class_2350 fallback) { for (class_2350 d : values()) if (d.x == x && d.y == y && d.z == z) return d; return fallback; }
}
