/*
 * Turns one animation clip at time t into a local transform for each bone, then composes those
 * transforms into model-space matrices along each bone's parent chain. evaluate samples each
 * bone's position, rotation and scale channels through evalChannel. evalChannel holds the end
 * values outside the keyed range and otherwise blends the two surrounding keyframes, either
 * linearly or with a Catmull-Rom spline. buildMatrix then folds the three vectors and the bone's
 * pivot into a Matrix4f. getAnimatedWorldMatrix takes evaluate's result and a cache owned by the
 * caller, in which it memoizes each bone's world matrix.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

import com.gmail.minecraftandmoar.AnimationSystem.AnimationClip;
import com.gmail.minecraftandmoar.AnimationSystem.BoneAnimation;
import com.gmail.minecraftandmoar.AnimationSystem.Channel;
import com.gmail.minecraftandmoar.AnimationSystem.Keyframe;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class AnimationEvaluator {

    /**
     * The result has an entry only for bones the clip animates, so bones absent from the clip get
     * no matrix here. A null clip yields an empty map, and a bone missing from meta falls back to
     * BoneMeta.IDENTITY.
     */
    public static Map<String, Matrix4f> evaluate(
            AnimationClip clip,
            Map<String, BoneMeta> meta,
            float t
    ) {
        Map<String, Matrix4f> result = new HashMap<>();
        if (clip == null) {
            return result;
        }

        for (var entry : clip.bones().entrySet()) {
            String boneName = entry.getKey();
            BoneAnimation bone = entry.getValue();

            Vec3 pos = evalChannel(bone.position(), t);
            Vec3 rot = evalChannel(bone.rotation(), t);
            // A missing scale must default to ones rather than the zeros evalChannel returns for
            // an empty channel, or the bone would collapse; buildMatrix also maps any single zero
            // component to 1.
            Vec3 scl = (bone.scale() == null || bone.scale().keyframes().isEmpty())
                    ? new Vec3(1f, 1f, 1f)
                    : evalChannel(bone.scale(), t);

            BoneMeta m = meta.get(boneName);
            if (m == null) {
                m = BoneMeta.IDENTITY;
            }

            Matrix4f mat = buildMatrix(pos, rot, scl, m);
            result.put(boneName, mat);
        }

        return result;
    }

    private static Vec3 evalChannel(Channel channel, float t) {
        if (channel == null || channel.keyframes().isEmpty()) {
            return new Vec3(0, 0, 0);
        }

        NavigableMap<Float, Keyframe> keys = channel.keyframes();

        // The channel's sorted keys let floor and ceiling bracket t: with keys at 0 and 2 and t =
        // 0.5, floor is 0 and ceil is 2.
        Map.Entry<Float, Keyframe> floor = keys.floorEntry(t);
        Map.Entry<Float, Keyframe> ceil  = keys.ceilingEntry(t);

        // Before the first key or after the last, the end value is held rather than extrapolated.
        if (floor == null) {
            return extract(keys.firstEntry().getValue());
        }
        if (ceil == null) {
            return extract(keys.lastEntry().getValue());
        }

        float t0 = floor.getKey();
        float t1 = ceil.getKey();
        // When t lands exactly on a key, both entries are the same keyframe, and returning here
        // also avoids dividing by zero below.
        if (t0 == t1) {
            return extract(floor.getValue());
        }

        // This is the normalised position between the two keys; with keys at 0 and 2 and t = 0.5
        // it gives 0.25.
        float localT = (t - t0) / (t1 - t0);

        // The outer control points come from the neighbouring keys; at either end of the track,
        // getPrev and getNext reuse the end key itself.
        Vec3 p0 = getPrev(keys, t0);
        Vec3 p1 = extract(floor.getValue());
        Vec3 p2 = extract(ceil.getValue());
        Vec3 p3 = getNext(keys, t1);

        // Only keyframes whose lerp_mode is "catmullrom" pick the spline. Every other keyframe
        // interpolates linearly.
        boolean catmull = isCatmull(floor.getValue()) || isCatmull(ceil.getValue());
        // Either bracketing key can request the spline, so a linear key next to a catmullrom key
        // is still approached along the curve.
        if (!catmull) {
            return lerp(p1, p2, localT);
        }

        return catmullRom(p0, p1, p2, p3, localT);
    }

    private static boolean isCatmull(Object kf) {
        if (kf instanceof Keyframe k) return "catmullrom".equals(k.lerpMode());
        if (kf instanceof Map<?, ?> m) {
            Object mode = m.get("lerp_mode");
            return "catmullrom".equals(mode);
        }
        return false;
    }

    /**
     * Reads the first three values of a keyframe; for the map form it prefers post over pre, and
     * anything unrecognised reads as zero.
     */
    private static Vec3 extract(Object kf) {
        if (kf instanceof Keyframe k) {
            return new Vec3(k.value()[0], k.value()[1], k.value()[2]);
        }

        if (kf instanceof float[] arr) {
            return new Vec3(arr[0], arr[1], arr[2]);
        }

        if (kf instanceof Map<?, ?> m) {
            if (m.containsKey("post")) {
                return toVec((float[]) m.get("post"));
            }
            if (m.containsKey("pre")) {
                return toVec((float[]) m.get("pre"));
            }
        }

        return new Vec3(0, 0, 0);
    }

    /**
     * This is the control point after the segment: the key after t1, or the last key again when t1
     * is already the last.
     */
    private static Vec3 getNext(NavigableMap<Float, Keyframe> keys, float t1) {
        Map.Entry<Float, Keyframe> e = keys.higherEntry(t1);
        if (e == null) {
            return extract(keys.lastEntry().getValue());
        }
        return extract(e.getValue());
    }

    /**
     * This is the control point before the segment: the key before t0, or the first key again when
     * t0 is already the first.
     */
    private static Vec3 getPrev(NavigableMap<Float, Keyframe> keys, float t0) {
        Map.Entry<Float, Keyframe> e = keys.lowerEntry(t0);
        if (e == null) {
            return extract(keys.firstEntry().getValue());
        }
        return extract(e.getValue());
    }

    /**
     * Evaluates a uniform Catmull-Rom segment running from p1 at t = 0 to p2 at t = 1, with p0 and
     * p3 shaping the tangents. At t = 0 only 0.5·2·p1 survives, giving exactly p1, and at t = 1
     * the terms cancel to exactly p2.
     */
    private static Vec3 catmullRom(
            Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
            float t
    ) {
        float t2 = t * t;
        float t3 = t2 * t;

        float x = 0.5f * (
                (2f * p1.x) +
                        (-p0.x + p2.x) * t +
                        (2f * p0.x - 5f * p1.x + 4f * p2.x - p3.x) * t2 +
                        (-p0.x + 3f * p1.x - 3f * p2.x + p3.x) * t3
        );

        float y = 0.5f * (
                (2f * p1.y) +
                        (-p0.y + p2.y) * t +
                        (2f * p0.y - 5f * p1.y + 4f * p2.y - p3.y) * t2 +
                        (-p0.y + 3f * p1.y - 3f * p2.y + p3.y) * t3
        );

        float z = 0.5f * (
                (2f * p1.z) +
                        (-p0.z + p2.z) * t +
                        (2f * p0.z - 5f * p1.z + 4f * p2.z - p3.z) * t2 +
                        (-p0.z + 3f * p1.z - 3f * p2.z + p3.z) * t3
        );

        return new Vec3(x, y, z);
    }

    private static Vec3 toVec(float[] v) {
        return new Vec3(v[0], v[1], v[2]);
    }
    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return new Vec3(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t
        );
    }

    // Positions and pivots are in 1/16 block units; rotation and scale are applied around the pivot.
    private static Matrix4f buildMatrix(
            Vec3 pos,
            Vec3 rot,
            Vec3 scale,
            BoneMeta meta
    ) {
        Vector3f pivot = (meta != null) ? meta.pivot() : new Vector3f(0f, 0f, 0f);

        // JOML post-multiplies on each call, so a vector passes through these steps in reverse
        // order: the last pivot shift, then scale, then rotation about X, Y and Z, then the
        // opposite pivot shift, and finally the position offset. X translations and the Y and X
        // rotations are negated. Dividing by 16 converts units, so pos.x = 8 moves the bone half a
        // block toward negative x.
        return new Matrix4f()
                .identity()

                .translate(
                        -pos.x / 16f,
                        pos.y / 16f,
                        pos.z / 16f
                )

                .translate(
                        -pivot.x / 16f,
                        pivot.y / 16f,
                        pivot.z / 16f
                )

                .rotateZ((float) Math.toRadians(rot.z))
                .rotateY((float) -Math.toRadians(rot.y))
                .rotateX((float) -Math.toRadians(rot.x))

                .scale(
                        scale.x == 0 ? 1 : scale.x,
                        scale.y == 0 ? 1 : scale.y,
                        scale.z == 0 ? 1 : scale.z
                )

                .translate(
                        +pivot.x / 16f,
                        -pivot.y / 16f,
                        -pivot.z / 16f
                );
    }

    /**
     * Computes a bone's model-space matrix as its parent's world matrix times its own local
     * matrix, recursing up the parent chain. Each result is stored in cache and that same instance
     * is returned on later calls, so mutating a returned matrix changes what later lookups see,
     * and a cache must not be reused across poses.
     */
    public static Matrix4f getAnimatedWorldMatrix(
            String bone,
            Map<String, Matrix4f> local,
            Map<String, BoneMeta> meta,
            Map<String, Matrix4f> cache
    ) {
        if (cache.containsKey(bone)) {
            return cache.get(bone);
        }

        BoneMeta m = meta.get(bone);
        Matrix4f result = new Matrix4f().identity();

        // A root bone, or one without meta, starts from identity.
        if (m != null && m.parent() != null) {
            result.set(getAnimatedWorldMatrix(m.parent(), local, meta, cache));
        }

        // A bone the clip does not animate has no local entry and simply inherits its parent's
        // transform.
        Matrix4f self = local.get(bone);
        if (self != null) {
            result.mul(self);
        }

        cache.put(bone, result);
        return result;
    }

    @Environment(EnvType.CLIENT)
    private record Vec3(float x, float y, float z) {}
}
