// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Formatting: the colours the mod names; section-sign codes. */
public enum class_124 {
    /** GOLD */
    field_1065(0xFFAA00);

    /** colorValue */
    public final Integer field_1066;
    class_124(Integer color) { field_1066 = color; }

    /** strip: the text without its section-sign codes (null stays null) */
    public static String method_539(String s) { return s == null ? null : s.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}
