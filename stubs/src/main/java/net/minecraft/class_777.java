// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import org.joml.Vector3fc;

/** BakedQuad: four positions, four packed UVs, tint, face, sprite, shade, light emission. */
public record class_777(Vector3fc comp_5238, Vector3fc comp_5239, Vector3fc comp_5240, Vector3fc comp_5241,
        long comp_5242, long comp_5243, long comp_5244, long comp_5245,
        int comp_3722, class_2350 comp_3723, class_1058 comp_3724, boolean comp_3725, int comp_3726) {
    /** position(i) */
    public Vector3fc method_76648(int i) { return switch (i) { case 0 -> comp_5238; case 1 -> comp_5239; case 2 -> comp_5240; default -> comp_5241; }; }
    /** packedUV(i) */
    public long method_76649(int i) { return switch (i) { case 0 -> comp_5242; case 1 -> comp_5243; case 2 -> comp_5244; default -> comp_5245; }; }
    /** hasTint */
    public boolean method_3360() { return comp_3722 != -1; }
}
