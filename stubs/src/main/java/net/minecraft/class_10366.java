// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ProjectionType: perspective, orthographic */
public enum class_10366 { field_54953, field_54954 }
