// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ChunkSectionLayer: SOLID, CUTOUT_MIPPED, CUTOUT, TRANSLUCENT, TRIPWIRE. */
public enum class_11515 {
    field_60923, field_60924, field_60925, field_60926, field_60927
}
