// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** AffineTransformation */
public class class_4590 {
    private final org.joml.Matrix4f matrix;
    public class_4590(org.joml.Matrix4fc matrix) { this.matrix = new org.joml.Matrix4f(matrix); }
    /** identity */
    public static class_4590 method_22931() { return new class_4590(new org.joml.Matrix4f()); }
}

