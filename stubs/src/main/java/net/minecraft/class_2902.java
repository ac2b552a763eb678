// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_2902 {
    /** Heightmap.Type */
    public enum class_2903 { field_13194, field_13195, field_13197, field_13200, field_13202, field_13203 }
}

