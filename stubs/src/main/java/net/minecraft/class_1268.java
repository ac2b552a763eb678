// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Hand: MAIN_HAND, OFF_HAND */
public enum class_1268 { field_5808, field_5810 }
