// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** TextColor: an RGB colour. */
public record class_5251(int rgb) {
    /** fromRgb */
    public static class_5251 method_27717(int rgb) { return new class_5251(rgb & 0xFFFFFF); }
    /** getRgb */
    public int method_27716() { return rgb; }
}
