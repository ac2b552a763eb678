// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SoundCategory: master, music, players (the ones the mod names). */
public enum class_3419 {
    /**
     * Only three constants exist here, so ordinals and values() differ from the game's longer
     * enum.
     */
    field_15250, field_15253, field_15248
}
