// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemEntityRenderState. */
public class class_10039 extends class_10428 {
}
