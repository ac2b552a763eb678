// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_4587 {
    private final java.util.ArrayDeque<class_4665> stack = new java.util.ArrayDeque<>(java.util.List.of(new class_4665()));
    /** peek */
    public class_4665 method_23760() { return stack.getLast(); }
    /** push */
    public void method_22903() { class_4665 e = stack.getLast(); stack.addLast(new class_4665(new org.joml.Matrix4f(e.pose), new org.joml.Matrix3f(e.normal))); }
    /** pop */
    public void method_22909() { stack.removeLast(); }
    /** translate */
    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }
    public void method_46416(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    /** scale */
    public void method_22905(float x, float y, float z) {
        class_4665 e = stack.getLast(); e.pose.scale(x, y, z);
        // For an equal scale on every axis the game only flips the normal matrix's signs; this
        // stub always applies reciprocals, so scaling by 2 halves normals here.
        if (x != 0 && y != 0 && z != 0) e.normal.scale(1 / x, 1 / y, 1 / z);
    }
    /** multiply */
    public void method_22907(org.joml.Quaternionfc q) { class_4665 e = stack.getLast(); e.pose.rotate(q); e.normal.rotate(q); }
    /** multiplyPositionMatrix */
    public void method_34425(org.joml.Matrix4fc m) { stack.getLast().pose.mul(m); }
    public static class class_4665 {
        final org.joml.Matrix4f pose;
        final org.joml.Matrix3f normal;
        public class_4665() { this(new org.joml.Matrix4f(), new org.joml.Matrix3f()); }
        public class_4665(org.joml.Matrix4f pose, org.joml.Matrix3f normal) { this.pose = pose; this.normal = normal; }
        /** getPositionMatrix */
        public org.joml.Matrix4f method_23761() { return pose; }
        /** copy */
        public class_4665 method_56822() { return new class_4665(new org.joml.Matrix4f(pose), new org.joml.Matrix3f(normal)); }
    }
}

