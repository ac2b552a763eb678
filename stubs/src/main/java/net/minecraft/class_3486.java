// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FluidTags (over fluid states in the stand-in) */
public class class_3486 {
    /** WATER, LAVA */
    public static final class_6862<class_3610> field_15517 = new class_6862<>(class_2960.method_60655("minecraft", "water"), class_3610.WATER);
    public static final class_6862<class_3610> field_15518 = new class_6862<>(class_2960.method_60655("minecraft", "lava"), class_3610.LAVA);
}
