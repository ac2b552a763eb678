// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EntityRenderState. */
public class class_10017 {
    /** x, y, z */
    public double field_53325, field_53326, field_53327;
    /** age */
    public float field_53328;
    /** light */
    public int field_61820;
}
