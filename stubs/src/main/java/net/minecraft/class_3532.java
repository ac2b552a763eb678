// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * Sin and cos here call Math directly, while the game reads them from a precomputed table, so
 * results can differ slightly.
 */
public class class_3532 {
    /** sin */
    public static float method_15374(float a) { return (float) Math.sin(a); }
    /** cos */
    public static float method_15362(float a) { return (float) Math.cos(a); }
    /** sqrt */
    public static float method_15355(float v) { return (float) Math.sqrt(v); }
    /** floor */
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15375(float v) { return (int) Math.floor(v); }
    /** clamp */
    public static int method_15340(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float method_15363(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double method_15350(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    /** lerp */
    public static float method_16439(float d, float a, float b) { return a + d * (b - a); }
    public static double method_16436(double d, double a, double b) { return a + d * (b - a); }
    /** lerpAngleDegrees */
    public static float method_17821(float d, float a, float b) { return a + d * method_15393(b - a); }
    /** wrapDegrees */

    public static float method_15393(float deg) { float f = deg % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; }
}

