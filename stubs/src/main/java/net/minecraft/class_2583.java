// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A text style; only the colour is kept. */
public record class_2583(Integer color) {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null);

    /** withColor(int) */
    public class_2583 method_36139(int rgb) { return new class_2583(rgb); }
}
