// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** DimensionType: only hasSkyLight. */
public record class_2874(boolean comp_642) {
}
