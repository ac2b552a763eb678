// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The text renderer: 6 px a character, 9 px a line. */
public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String) */
    public int method_1727(String s) { return s == null ? 0 : s.length() * 6; }

    /** getWidth(Text) */
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }
}
