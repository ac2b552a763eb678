// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * Rounds; the game floors, so 0.5 gives 127.
 */
public class class_9848 {
    /** white with the given alpha (0..1) */ public static int method_61317(float a) { return (Math.round(a * 255) & 0xFF) << 24 | 0xFFFFFF; }
    /** ARGB from floats (0..1) */ public static int method_61318(float a, float r, float g, float b) { return (Math.round(a * 255) & 0xFF) << 24 | (Math.round(r * 255) & 0xFF) << 16 | (Math.round(g * 255) & 0xFF) << 8 | (Math.round(b * 255) & 0xFF); }
}
