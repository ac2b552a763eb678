// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** RenderLayers: layer factories. */
public class class_12249 {
    /** armorCutoutNoCull(texture) */
    public static class_1921 method_75998(class_2960 texture) { return new class_1921("armor_cutout_no_cull"); }
}
