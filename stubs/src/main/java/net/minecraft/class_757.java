// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** GameRenderer: hands out the camera, placed at the client's camera entity. */
public class class_757 {
    private final class_4184 camera = new class_4184();
    /** heldItemRenderer */
    public final class_759 field_4012 = new class_759();
    /** getCamera */
    public class_4184 method_19418() { class_1297 e = class_310.method_1551().method_1560(); if (e != null) camera.update(e); return camera; }
    /** getFarPlaneDistance */
    public float method_32796() { return 12 * 16 * 4f; }
    /** getBasicProjectionMatrix(fovDegrees) */
    public org.joml.Matrix4f method_22973(float fov) {
        class_1041 w = class_310.method_1551().method_22683();
        // The far plane is fixed at 768 blocks, as for a 12-chunk view distance, whereas
        // Minecraft's getFarPlaneDistance follows the current view-distance option.
        return new org.joml.Matrix4f().perspective((float) Math.toRadians(fov), (float) w.method_4489() / w.method_4506(), 0.05f, method_32796());
    }
    /** project(worldPos): normalized device coordinates at a 70 degree field of view */
    public class_243 method_70778(class_243 world) {
        class_4184 c = method_19418();
        class_243 rel = world.method_1020(c.method_71156());
        org.joml.Vector4f v = new org.joml.Vector4f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350, 1f);
        new org.joml.Quaternionf(c.method_23767()).conjugate().transform(v);
        method_22973(70f).transform(v);
        return v.w == 0 ? class_243.field_1353 : new class_243(v.x / v.w, v.y / v.w, v.z / v.w);
    }
}

