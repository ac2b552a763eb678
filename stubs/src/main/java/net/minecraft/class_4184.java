// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Camera: follows the client's camera entity (eye position, yaw, pitch) when the game renderer hands it out. */
public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw, pitch;
    private class_1297 focused;
    private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();
    private final org.joml.Vector3f forward = new org.joml.Vector3f(0, 0, 1), up = new org.joml.Vector3f(0, 1, 0), left = new org.joml.Vector3f(1, 0, 0);
    private final Attributes attributes = new Attributes();
    /** The host's part: place the camera at an entity's eye, looking along its yaw and pitch. */
    public void update(class_1297 entity) {
        focused = entity;
        // This stub takes the entity's current eye position and angles directly, with no
        // partial-tick interpolation, eye-height smoothing or third-person offset, unlike the
        // game's camera.
        if (entity != null) { pos = entity.method_33571(); setRotation(entity.method_36454(), entity.method_36455()); }
    }
    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw; this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0f);
        rotation.transform(forward.set(0, 0, -1)); rotation.transform(up.set(0, 1, 0)); rotation.transform(left.set(-1, 0, 0));
    }
    /** getCameraPos */
    public class_243 method_71156() { return pos; }
    /** getBlockPos */
    public class_2338 method_19328() { return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350); }
    /** getRotation */
    public org.joml.Quaternionf method_23767() { return rotation; }
    /** getHorizontalPlane (forward), getVerticalPlane (up), getDiagonalPlane (left) */
    public org.joml.Vector3f method_19335() { return forward; }
    public org.joml.Vector3f method_19336() { return up; }
    public org.joml.Vector3f method_35689() { return left; }
    /** getFocusedEntity */
    public class_1297 method_19331() { return focused; }
    /** the environment attributes at the camera */
    public Attributes method_75756() { return attributes; }
    /** Environment attribute values at the camera: each attribute's default (the stand-in has no dimension settings). */
    public static class Attributes {
        public <T> T method_75689(class_12206<T> attribute, float partialTick) { return attribute.defaultValue; }
    }
}

