// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Arm: LEFT, RIGHT. */
public enum class_1306 {
    field_6182, field_6183
}
