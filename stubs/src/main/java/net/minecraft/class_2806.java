// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ChunkStatus (only FULL is named by the mod). */
public class class_2806 {
    /**
     * Bare markers with no index or order.
     */
    public static final class_2806 field_12803 = new class_2806();
    /** the status EFTModMain.computeDynamicLight asks for */
    public static final class_2806 field_12805 = new class_2806();
}
