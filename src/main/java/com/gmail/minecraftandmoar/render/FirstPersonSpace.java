/*
 * Maps points and directions posed in first-person hand render space into world space, and helps
 * re-aim shots fired from a local muzzle. A hand-space vector is first rotated into camera-local
 * axes. It then has EFTModMain.FIRST_PERSON_BOB_MATRIX removed, is stretched by the hand-to-world
 * FOV ratio, and is rotated back. poseOriginToWorld then adds camera.method_71156().
 * setMuzzleWorld and recentMuzzleWorld share a timestamped muzzle position, while reaim and
 * looksLikeOwnShot compare server-reported shots with the local player.
 */
package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class FirstPersonSpace {
    private FirstPersonSpace() {
    }

    /**
     * Degrees. Values are clamped to 1–179 only when fovScale reads them, so out-of-range values
     * are stored as given.
     */
    public static volatile float worldFov = 70.0f;
    public static volatile float handFov = 70.0f;
    /**
     * Written together by setMuzzleWorld and read by recentMuzzleWorld, which uses the timestamp
     * to reject stale positions.
     */
    private static volatile class_243 muzzleWorld;
    private static volatile long muzzleWorldNanos;

    /**
     * Ratio of the half-angle tangents. Example: world 90 and hand 70 give tan 45° / tan 35° = 1 /
     * 0.700 ≈ 1.428; equal FOVs give exactly 1.
     */
    public static float fovScale() {
        float worldDeg = Math.max(1.0f, Math.min(179.0f, worldFov));
        float handDeg = Math.max(1.0f, Math.min(179.0f, handFov));
        return (float) (Math.tan(Math.toRadians(worldDeg * 0.5)) /
                Math.tan(Math.toRadians(handDeg * 0.5)));
    }

    // Rescales view-space x/y from the hand FOV to the world FOV.
    public static void compensateFov(Vector3f view) {
        float scale = fovScale();
        view.x *= scale;
        view.y *= scale;
    }

    /**
     * Order matters here. The inverse bob and the FOV scale apply in camera-local axes, so the
     * camera rotation is undone first with a conjugated copy and reapplied last. The result is an
     * offset from the camera, not an absolute position.
     */
    public static Vector3f handPointToWorld(Vector3f posed) {
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        Quaternionf cameraRotation = new Quaternionf(cam.method_23767());
        Vector3f point = new Vector3f(posed);

        Matrix4f inverseBob = new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert();
        new Quaternionf(cameraRotation).conjugate().transform(point);
        inverseBob.transformPosition(point);
        compensateFov(point);

        cameraRotation.transform(point);
        return point;
    }

    /**
     * Same chain as handPointToWorld, but transformDirection ignores the bob matrix translation.
     * The result is normalized because FOV scaling changes its length.
     */
    public static Vector3f handDirectionToWorld(Vector3f posedDirection) {
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        Quaternionf cameraRotation = new Quaternionf(cam.method_23767());
        Vector3f direction = new Vector3f(posedDirection);

        Matrix4f inverseBob = new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert();
        new Quaternionf(cameraRotation).conjugate().transform(direction);
        inverseBob.transformDirection(direction);
        compensateFov(direction);
        cameraRotation.transform(direction);
        return direction.normalize();
    }

    /**
     * The pose's origin, transformed by the matrix, is converted as a hand point and then added to
     * the camera point.
     */
    public static class_243 poseOriginToWorld(Matrix4f pose) {
        Vector3f relative = pose.transformPosition(new Vector3f());
        Vector3f world = handPointToWorld(relative);
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_71156();
        return camera.method_1031(world.x(), world.y(), world.z());
    }

    public static void setMuzzleWorld(class_243 position) {
        muzzleWorld = position;
        muzzleWorldNanos = System.nanoTime();
    }

    /**
     * Returns the stored position only within 250 ms of setMuzzleWorld and only while method_31034
     * on the options value is true; otherwise returns null.
     */
    public static class_243 recentMuzzleWorld() {
        // Reads the volatile once so that the null check and the return use the same value.
        class_243 p = muzzleWorld;
        if (p == null || System.nanoTime() - muzzleWorldNanos > 250_000_000L)
            return null;
        class_310 mc = class_310.method_1551();
        return mc.field_1690.method_31044().method_31034() ? p : null;
    }

    /**
     * Extends the server ray by range and clips it against blocks when a world and player exist.
     * It then aims from localStart to that end point, so a shot from a different local muzzle
     * lands where the server ray does.
     */
    public static class_243 reaim(class_243 serverStart, class_243 serverDirection, class_243 localStart, double range) {
        class_310 mc = class_310.method_1551();
        class_243 serverEnd = serverStart.method_1019(serverDirection.method_1029().method_1021(range));

        // Clip the server ray against blocks to find where it actually ends.
        if (mc.field_1687 != null && mc.field_1724 != null) {
            class_3959 context = new class_3959(serverStart, serverEnd,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724);
            serverEnd = mc.field_1687.method_17742(context).method_17784();
        }

        class_243 reaimedDirection = serverEnd.method_1020(localStart);
        // When localStart coincides with the end point within the 1.0e-6 threshold there is no
        // usable direction, so the normalized server direction is returned instead.
        return reaimedDirection.method_1027() < 1.0e-6
                ? serverDirection.method_1029()
                : reaimedDirection.method_1029();
    }

    /**
     * True only when the server shot starts near the player's eye (method_1025 not above 6.25) and
     * points along the player's view. The dot product must exceed 0.97, which is about 14 degrees
     * for unit vectors.
     */
    public static boolean looksLikeOwnShot(class_243 serverStart, class_243 serverDirection) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null)
            return false;
        class_243 eye = mc.field_1724.method_33571();
        if (serverStart.method_1025(eye) > 6.25)
            return false;
        class_243 forward = mc.field_1724.method_5828(1.0f);
        return forward.method_1026(serverDirection.method_1029()) > 0.97;
    }
}
