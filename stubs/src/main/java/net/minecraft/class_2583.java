// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A text style; only the colour is kept. */
public record class_2583(Integer color) {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null);

    /** withColor(int) */
    public class_2583 method_36139(int rgb) { return new class_2583(rgb); }

    /** withItalic: italics are not kept here */
    public class_2583 method_10978(Boolean italic) { return this; }

    /** withFormatting: its colour */
    public class_2583 method_10977(class_124 formatting) { return formatting.field_1066 == null ? this : new class_2583(formatting.field_1066); }
    /** withColor(TextColor) */ public class_2583 method_27703(class_5251 c) { return new class_2583(c == null ? null : c.rgb()); }
}
