// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1297 {
    private class_1937 world;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    /** prevYaw, prevPitch */
    public float field_5982, field_6004;
    /** age */
    public int field_6012;
    protected java.util.UUID uuid = java.util.UUID.randomUUID();
    private static int nextId;
    private final int id = ++nextId;
    public class_1297() {}
    public class_1297(class_1937 world) { this.world = world; }
    /** getEntityWorld */
    public class_1937 method_73183() { return world; }
    /** getX / getY / getZ */
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** getPos */
    public class_243 method_19538() { return new class_243(x, y, z); }
    /** setPosition */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** getChunkPos */
    public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    /** getVelocity / setVelocity */
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    /** getYaw / getPitch / setYaw / setPitch */
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    /** getUuid */
    public java.util.UUID method_5667() { return uuid; }
    /** getId */
    public int method_5628() { return id; }
    /** playSound(sound, volume, pitch): heard where the entity is */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, class_3419.field_15248, volume, pitch, class_1113.method_43221(), x, y, z));
    }
    /** tick */
    public void method_5773() {}
    /** The host's part: sprinting, riding and alive as plain fields. */
    public boolean sprinting, riding, alive = true;
    /** isSprinting / setSprinting */
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    /** hasVehicle */
    public boolean method_5765() { return riding; }
    /** isAlive */
    public boolean method_5805() { return alive; }
    /** getYaw(tickDelta) */
    public float method_5705(float delta) { return class_3532.method_16439(delta, field_5982, yaw); }
    /** getStandingEyeHeight */
    public float method_5751() { return 0f; }
    /** getEyePos */
    public class_243 method_33571() { return new class_243(x, y + method_5751(), z); }
    /** getCameraPosVec(tickDelta): the eye (no previous position is kept). */
    public class_243 method_5836(float delta) { return method_33571(); }
    /** getRotationVec(tickDelta): unit look vector from pitch and yaw in degrees. */
    public class_243 method_5828(float delta) {
        float p = class_3532.method_16439(delta, field_6004, pitch) * 0.017453292f, w = -method_5705(delta) * 0.017453292f;
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    /** getEntityPos */ public class_243 method_73189() { return method_19538(); }
    private class_4050 pose = class_4050.field_18076;
    public void method_18380(class_4050 pose) { this.pose = pose; }
    /** fallDistance */
    public double field_6017;
    /** setVelocity(x, y, z) */
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    /** getBoundingBox: a player-sized 0.6 x 1.8 box at the position */
    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    /** squaredDistanceTo(entity) */
    public double method_5858(class_1297 o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    /** isRemoved */
    private boolean removed;
    public boolean method_31481() { return removed; }
    /** discard: marked removed; the world drops it */
    public void method_31472() { removed = true; }
    /** getRotationVector */
    public class_243 method_5720() { return method_5828(1f); }
    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    /** getHeight */

    public float method_17682() { return 1.8f; }
    /** getLerpedYaw(tickDelta) */
    public float method_61415(float delta) { return method_5705(delta); }
    /** getLerpedPos(tickDelta): no previous position is kept */
    public class_243 method_30950(float delta) { return method_19538(); }
    /** isInvisible: a plain field */
    public boolean invisible;
    public boolean method_5767() { return invisible; }
    /** isInSwimmingPose */ public boolean method_20232() { return pose == class_4050.field_18079; }
}
