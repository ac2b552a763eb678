package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_5611;
import net.minecraft.class_777;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Red-dot reticle that follows the centre of the view. Each frame the UVs of
 * every registered dot quad are shifted so the dot sits where the view axis
 * from the eye meets the quad's plane.
 *
 * The shifted quads are written into a separate list registered alongside the
 * clean originals, so the original quads are never modified.
 */
@Environment(EnvType.CLIENT)
public final class RedDotSight {
    private RedDotSight() {}

    /** Offsets are clamped here so a grazing view cannot throw the dot far off the lens. */
    private static final float MAX_OFFSET = 2.0F;

    /** Offset used when no position can be solved; beyond MAX_OFFSET, so it moves the dot off the quad. */
    private static final float HIDDEN = 4.0F;

    private static final List<class_777> BASE = new ArrayList<>();
    private static List<class_777> live;
    private static long frame = Long.MIN_VALUE;

    /** Last offset applied to the first quad. */
    public static float lastOffsetU;
    public static float lastOffsetV;

    /** Called with the clean dot quads and the list whose entries are replaced each frame. */
    public static void register(List<class_777> baseQuads, List<class_777> layerList) {
        BASE.clear();
        BASE.addAll(baseQuads);
        live = layerList;
        // update runs only in the frame whose id is recorded here.
        frame = EFTModMain.RENDER_FRAME_ID;
    }

    public static void clear() {
        BASE.clear();
        live = null;
    }

    public static void update(class_4587 poseStack) {
        if (live == null || BASE.isEmpty()) return;
        // Only when registered this frame.
        if (frame != EFTModMain.RENDER_FRAME_ID) return;
        // Entry i of live replaces entry i of BASE, so on a size mismatch nothing is written.
        if (live.size() != BASE.size()) return;

        // Vertex positions are shifted by -0.5 on each axis before the pose, so a vertex at (0.5,
        // 0.5, 0.5) lands on the pose origin.
        Matrix4f pose = new Matrix4f(poseStack.method_23760().method_23761())
                .translate(-0.5F, -0.5F, -0.5F);

        for (int i = 0; i < BASE.size(); i++) {
            class_777 base = BASE.get(i);
            float[] offset = solve(base, pose);
            // Each frame starts from the clean base quad, so offsets never pile up across frames.
            live.set(i, offsetUVs(base, offset[0], offset[1]));
            if (i == 0) {
                lastOffsetU = offset[0];
                lastOffsetV = offset[1];
            }
        }
    }

    /**
     * Finds the (U, V) shift that places this quad's dot where the view axis
     * meets the quad's plane, or the HIDDEN offset when it cannot be solved.
     * The quad is transformed into view space, with the eye at the origin.
     */
    private static float[] solve(class_777 quad, Matrix4f pose) {
        Vector3f p0 = pose.transformPosition(new Vector3f(quad.comp_5238()));
        Vector3f p1 = pose.transformPosition(new Vector3f(quad.comp_5239()));
        Vector3f p3 = pose.transformPosition(new Vector3f(quad.comp_5241()));
        // p2 is the vertex opposite p0; only the centre uses it, while the edges run from p0 to
        // its neighbours p1 and p3.
        Vector3f p2 = pose.transformPosition(new Vector3f(quad.comp_5240()));

        Vector3f e1 = p1.sub(p0, new Vector3f());
        Vector3f e2 = p3.sub(p0, new Vector3f());
        Vector3f n = e1.cross(e2, new Vector3f());
        float nMag2 = n.lengthSquared();
        if (nMag2 < 1e-12F) return new float[]{HIDDEN, HIDDEN}; // degenerate quad

        // Orient the normal away from the eye.
        n.normalize();
        Vector3f center = p0.add(p1, new Vector3f()).add(p2).add(p3).mul(0.25F);
        // Without this flip, t would come out negative for planes in front of the eye and be
        // rejected as behind it.
        if (n.dot(center) < 0.0F) n.negate();

        // With the eye at the origin and n a unit normal facing away from it, this is the signed
        // distance to the plane.
        float t = n.dot(p0); // distance from the eye to the plane
        if (t <= 0.0001F) return new float[]{HIDDEN, HIDDEN}; // plane behind the eye

        // Foot of the perpendicular from the eye onto the plane, relative to
        // p0, expressed in the quad's edge basis.
        Vector3f d = new Vector3f(n).mul(t).sub(p0);
        float e1e1 = e1.dot(e1);
        float e1e2 = e1.dot(e2);
        float e2e2 = e2.dot(e2);
        float de1 = d.dot(e1);
        float de2 = d.dot(e2);
        float det = e1e1 * e2e2 - e1e2 * e1e2;
        if (Math.abs(det) < 1e-12F) return new float[]{HIDDEN, HIDDEN};

        // Solves d = a*e1 + b*e2 in edge units, so (0.5, 0.5) is the quad centre; a foot at p0
        // gives a = b = 0.
        float a = (de1 * e2e2 - de2 * e1e2) / det;
        float b = (de2 * e1e1 - de1 * e1e2) / det;

        // Shift from the quad centre (0.5, 0.5) to the solved point.
        float du = clamp(0.5F - a);
        float dv = clamp(0.5F - b);

        return new float[]{du, dv};
    }

    private static float clamp(float v) {
        // A NaN, such as one from dividing by a near-zero determinant, becomes HIDDEN.
        if (Float.isNaN(v)) return HIDDEN; // invisible rather than garbage

        return Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, v));
    }

    private static class_777 offsetUVs(class_777 q, float du, float dv) {
        // All four UVs shift by the same amount, so the quad's texture slides without stretching.
        return new class_777(
                q.comp_5238(), q.comp_5239(), q.comp_5240(), q.comp_5241(),
                class_5611.method_76640(class_5611.method_76641(q.comp_5242()) + du, class_5611.method_76642(q.comp_5242()) + dv),
                class_5611.method_76640(class_5611.method_76641(q.comp_5243()) + du, class_5611.method_76642(q.comp_5243()) + dv),
                class_5611.method_76640(class_5611.method_76641(q.comp_5244()) + du, class_5611.method_76642(q.comp_5244()) + dv),
                class_5611.method_76640(class_5611.method_76641(q.comp_5245()) + du, class_5611.method_76642(q.comp_5245()) + dv),
                q.comp_3722(), q.comp_3723(), q.comp_3724(), q.comp_3725(), 15);
    }
}
