// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** a built section's buffers */
public class class_11517 {
    /** (the stand-in builds no section meshes) */
    public boolean method_72027() { return false; }
}
