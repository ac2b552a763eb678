// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** OverlayTexture. */
public class class_4608 {
    /** DEFAULT_UV: packUv(0, 10) */
    public static final int field_21444 = 10 << 16;
}
