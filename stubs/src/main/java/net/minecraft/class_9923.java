// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** a render target descriptor */
public record class_9923(int width, int height, boolean useDepth, int clearColor) {
}
