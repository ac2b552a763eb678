// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A key press: GLFW key, scan code and modifiers. */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
