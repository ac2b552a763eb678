// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** UV packing: u in the high 32 bits, v in the low 32 bits (float bits). */
public class class_5611 {
    public static long method_76640(float u, float v) { return ((long) Float.floatToRawIntBits(u) << 32) | (Float.floatToRawIntBits(v) & 0xFFFFFFFFL); }
    public static float method_76641(long uv) { return Float.intBitsToFloat((int) (uv >>> 32)); }
    public static float method_76642(long uv) { return Float.intBitsToFloat((int) uv); }
}
