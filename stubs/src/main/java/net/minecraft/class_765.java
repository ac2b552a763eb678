// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_765 {
    /** applyEmission(packedLight, emission): block light raised to the emission */ public static int method_62228(int light, int emission) { if (emission == 0) return light; int block = Math.max(light >> 4 & 0xF, emission), sky = Math.max(light >> 20 & 0xF, emission); return block << 4 | sky << 20; }
    /** pack(blockLight, skyLight) */
    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }
    /** getBlockLightCoordinates / getSkyLightCoordinates */
    public static int method_24186(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int method_24187(int packed) { return packed >> 20 & 0xFFFF; }
}
