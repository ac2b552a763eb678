// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EntityPose: STANDING, SWIMMING, CROUCHING (only the constants the mod names). */
public enum class_4050 {
    /**
     * Ordinals differ from the game's longer enum.
     */
    field_18076, field_18079, field_18081
}
