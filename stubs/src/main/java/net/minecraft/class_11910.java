// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Mouse button and modifiers. */
public record class_11910(int comp_4801, int comp_4802) { }
