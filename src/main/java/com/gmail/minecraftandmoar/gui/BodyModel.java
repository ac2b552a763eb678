package com.gmail.minecraftandmoar.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Smooth body silhouette + analytic hit-testing for the health tab.
 *
 * The body is built from capsules (limbs) and rounded blobs (head/torso) as signed distance fields,
 * one per limb. Limbs are kept apart by a per-limb split:
 * <pre>  s_i = max(d_i,  (d_i − minⱼ≠ᵢ d_j)/2 + NEIGHBOR)</pre>
 * so two touching limbs are separated by a small gap. Hit-testing (which limb is under the cursor)
 * and every texture pixel use the <b>same</b> split field.
 */
@Environment(EnvType.CLIENT)
public final class BodyModel {
    private BodyModel() {}

    public static final float MIN_X = -25f, MAX_X = 25f;
    public static final float MIN_Y = -1.5f, MAX_Y = 101f;

    /** Half-gap kept between neighbouring limbs in the separated field. */
    private static final float NEIGHBOR = 0.55f;

    // ---------------------------------------------------------------- distance primitives
    private static float len(float x, float y) { return (float) Math.sqrt(x * x + y * y); }

    /** Capsule/frustum from (ax,ay) r1 to (bx,by) r2 — a limb segment with rounded ends. */
    private static float cone(float px, float py, float ax, float ay, float bx, float by, float r1, float r2) {
        float bax = bx - ax, bay = by - ay, pax = px - ax, pay = py - ay;
        // The endpoints a and b must differ, or h becomes NaN. Every segment in this file has
        // distinct endpoints.
        float h = (pax * bax + pay * bay) / (bax * bax + bay * bay);
        h = Math.max(0, Math.min(1, h));
        return len(pax - bax * h, pay - bay * h) - (r1 + (r2 - r1) * h);
    }

    /** Ellipse (head, hand). */
    private static float ellipse(float px, float py, float cx, float cy, float rx, float ry) {
        float dx = (px - cx) / rx, dy = (py - cy) / ry;
        // Scaling by the smaller radius approximates a distance. It is exact only when rx equals
        // ry.
        return (len(dx, dy) - 1f) * Math.min(rx, ry);
    }

    /** Rounded box with corner radius. */
    private static float roundBox(float px, float py, float cx, float cy, float hx, float hy, float r) {
        float qx = Math.abs(px - cx) - hx + r, qy = Math.abs(py - cy) - hy + r;
        return len(Math.max(qx, 0), Math.max(qy, 0)) + Math.min(Math.max(qx, qy), 0) - r;
    }

    /** Polynomial smooth-min: keeps the silhouette one smooth connected form where pieces join. */
    private static float smin(float a, float b, float k) {
        // k must be positive, and it sets the width of the blend zone. Where a equals b the result
        // is b − k/4, which is slightly below both.
        float h = Math.max(0f, Math.min(1f, 0.5f + 0.5f * (b - a) / k));
        return b + (a - b) * h - k * h * (1f - h);
    }

    // ---------------------------------------------------------------- body field (signed distance)
    private static float torso(float x, float y) {
        float t = roundBox(x, y, 0, 28, 10.6f, 9.6f, 4.2f);
        t = smin(t, cone(x, y, -12.3f, 19.8f, 12.3f, 19.8f, 3.5f, 3.5f), 3f);
        t = smin(t, roundBox(x, y, 0, 45, 8.7f, 6.6f, 3.2f), 4.5f);
        t = smin(t, cone(x, y, -6.2f, 53.0f, 6.2f, 53.0f, 4.7f, 4.7f), 3f);
        return t;
    }

    private static float arm(float x, float y, float s) {
        float a = cone(x, y, s * 15.4f, 19.9f, s * 18.0f, 37.5f, 3.4f, 2.9f);
        a = smin(a, cone(x, y, s * 18.0f, 37.5f, s * 19.3f, 54.0f, 2.85f, 2.25f), 1.2f);
        a = smin(a, ellipse(x, y, s * 19.6f, 57.6f, 2.35f, 3.3f), 1.0f);
        return a;
    }

    private static float leg(float x, float y, float s) {
        float f = cone(x, y, s * 5.8f, 56.0f, s * 6.6f, 76.0f, 5.1f, 3.7f);
        f = smin(f, cone(x, y, s * 6.6f, 76.0f, s * 6.4f, 94.0f, 3.65f, 2.6f), 1.4f);
        f = smin(f, roundBox(x, y, s * 7.0f, 97.6f, 2.7f, 1.7f, 1.3f), 1.2f);
        return f;
    }

    /** Raw signed distance of one limb (0 head, 1/2 arms, 3 chest, 4 stomach, 5/6 legs). */
    public static float raw(int limb, float x, float y) {
        return switch (limb) {
            case 0 -> smin(ellipse(x, y, 0, 6.8f, 5.6f, 6.9f), cone(x, y, 0, 12.0f, 0, 16.4f, 2.5f, 2.6f), 1.6f);
            case 1 -> arm(x, y, 1);
            case 2 -> arm(x, y, -1);
            // The torso is cut in two; the band between y 39.2 and 40.2 belongs to neither half.
            case 3 -> Math.max(torso(x, y), y - 39.2f);   // upper half
            case 4 -> Math.max(torso(x, y), 40.2f - y);   // lower half
            case 5 -> leg(x, y, 1);
            case 6 -> leg(x, y, -1);
            // An unknown limb index is so far away that it never wins a minimum or hit test.
            default -> 1e9f;
        };
    }

    /** Separated field for all 7 limbs at (x,y), written into {@code out}. */
    public static void separated(float x, float y, float[] out) {
        // The out array must hold at least 7 entries.
        float[] d = new float[7];
        for (int i = 0; i < 7; i++) d[i] = raw(i, x, y);
        for (int i = 0; i < 7; i++) {
            float other = Float.MAX_VALUE;
            for (int j = 0; j < 7; j++) if (j != i) other = Math.min(other, d[j]);
            // On a seam where d_i equals the nearest d_j, the value is at least 0.55, so the gap
            // there is outside both limbs. Deep inside limb i, with d_i = −2 and the nearest other
            // at 4, the term is −2.45 and d_i = −2 wins unchanged.
            out[i] = Math.max(d[i], 0.5f * (d[i] - other) + NEIGHBOR);
        }
    }

    /** Which limb is under world point (x,y) in the separated field, or -1 if none. */
    public static int limbAt(float x, float y) {
        // Points outside the model box return −1 without evaluating any fields.
        if (x < MIN_X || x > MAX_X || y < MIN_Y || y > MAX_Y) return -1;
        float[] d = new float[7];
        separated(x, y, d); // uses the same field rendered below
        // Best starts at 0, so only points strictly inside a limb count. On a tie the lower limb
        // index wins.
        int limb = -1; float best = 0f;
        for (int i = 0; i < 7; i++) if (d[i] < best) { best = d[i]; limb = i; }
        return limb;
    }

    /** World-space centre for a limb's name label. */
    public static float[] center(int limb) {
        return switch (limb) {
            case 0 -> new float[]{0, 6.8f};
            case 1 -> new float[]{18.0f, 38f};
            case 2 -> new float[]{-18.0f, 38f};
            case 3 -> new float[]{0, 28f};
            case 4 -> new float[]{0, 47f};
            case 5 -> new float[]{6.4f, 76f};
            case 6 -> new float[]{-6.4f, 76f};
            default -> new float[]{0, 50f};
        };
    }

    // ---------------------------------------------------------------- dynamic textures (drawn)
    private static final class_2960[] IDS = new class_2960[7];
    private static final class_1043[] TEXTURES = new class_1043[7];
    private static float builtScale = -1; private static int builtGs = -1;
    private static int texW, texH;

    static {
        for (int i = 0; i < 7; i++) IDS[i] = class_2960.method_60655("eftmod", "dynamic/health_body_" + i);
    }

    private static void ensure(float s, int gs) {
        // The textures are rebuilt only when the scale moves by at least 0.001 or the GUI scale
        // changes.
        if (Math.abs(s - builtScale) < 1e-3f && gs == builtGs && TEXTURES[0] != null) return;
        builtScale = s; builtGs = gs;
        // px is texture pixels per world unit. Example: s = 2 and gs = 3 give px = 6, texW =
        // ceil(50·6) + 2 = 302 and texH = ceil(102.5·6) + 2 = 617.
        float px = s * gs;
        texW = (int) Math.ceil((MAX_X - MIN_X) * px) + 2;
        texH = (int) Math.ceil((MAX_Y - MIN_Y) * px) + 2;
        class_1011[] imgs = new class_1011[7];
        for (int i = 0; i < 7; i++) imgs[i] = new class_1011(texW, texH, true);

        final float AA = 0.5f;         // anti-aliased silhouette band
        final float[] THICK = {5.5f, 3f, 3f, 9f, 8f, 4.4f, 4.4f}; // rounding depth -> shading
        float[] d = new float[7];
        float lx = -0.45f, ly = -0.55f, lz = 0.7f, ll = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
        lx /= ll; ly /= ll; lz /= ll;                          // light from upper-left, toward viewer

        for (int ty = 0; ty < texH; ty++) {
            // Each texel is sampled at its centre. The +2 margin gives the anti-aliased band room
            // at the box edges.
            float y = MIN_Y + (ty + 0.5f) / px;
            for (int tx = 0; tx < texW; tx++) {
                float x = MIN_X + (tx + 0.5f) / px;
                separated(x, y, d); // separated silhouette
                for (int t = 0; t < 7; t++) {
                    float dist = d[t];
                    float dpx = dist * px;
                    // Anti-aliased coverage along the separated silhouette.
                    if (dpx >= AA) { imgs[t].method_61941(tx, ty, 0); continue; }
                    // Coverage ramps from 0 at half a pixel outside the edge to 1 at half a pixel
                    // inside.
                    float a = Math.max(0f, Math.min(1f, AA - dpx));
                    // Outward normal from the raw limb field.
                    float ddx = raw(t, x + 0.25f, y) - raw(t, x - 0.25f, y);
                    float ddy = raw(t, x, y + 0.25f) - raw(t, x, y - 0.25f);
                    float gl = len(ddx, ddy);
                    if (gl > 1e-6f) { ddx /= gl; ddy /= gl; }
                    float dist3 = Math.max(0f, -d[t]);                  // depth inside the limb
                    // THICK follows the limb order of raw(). A larger value spreads the rounded
                    // shading deeper into that limb.
                    float v = 1f - Math.max(0f, Math.min(1f, dist3 / THICK[t])); // 1 at surface, 0 core
                    float nx = ddx * v, ny = ddy * v, nz = (float) Math.sqrt(Math.max(0f, 1f - v * v));
                    float diff = Math.max(0f, nx * lx + ny * ly + nz * lz);
                    float rim = (1f - nz) * (1f - nz);                  // strong fresnel silhouette
                    float b = 0.52f + 0.48f * diff;                     // brightness
                    float alpha = 0.20f + 0.58f * rim + 0.16f * diff;   // bold rim, soft body
                    // Bright outline just inside the silhouette edge.
                    float ol = Math.max(0f, 1f - Math.abs(dpx + 0.7f) / 0.9f);
                    alpha = Math.max(alpha, ol * 0.95f);
                    b = Math.max(b, ol);
                    alpha *= a;                                         // fold anti-aliased coverage
                    int A = Math.round(Math.min(1f, alpha) * 255f);
                    int V = Math.round(Math.min(1f, b) * 255f);
                    // Grey-scale mask; the colour comes from the tint passed to draw().
                    imgs[t].method_61941(tx, ty, (A << 24) | (V << 16) | (V << 8) | V);
                }
            }
        }
        class_1060 tm = class_310.method_1551().method_1531();
        for (int i = 0; i < 7; i++) {
            // Release the previous texture before registering its replacement.
            if (TEXTURES[i] != null) tm.method_4615(IDS[i]);
            final int tId = i;
            class_1043 tex = new class_1043(() -> "eftmod health body " + tId, imgs[i]);
            tex.method_4524();
            tm.method_4616(IDS[i], tex);
            TEXTURES[i] = tex;
        }
    }

    /** Draws limb texture {@code limb} tinted with {@code color}, so texture (0,0) sits at body
     *  (MIN_X,MIN_Y) relative to {@code originX}/{@code originY}. */
    public static void draw(class_332 g, int limb, int originX, int originY, float s, int color) {
        int gs = TarkovUI.guiScale();
        ensure(s, gs);
        float px = s * gs;
        // The matrix is scaled by 1/gs, so positions and sizes here are in units gs times finer
        // than GUI units. Each texel then covers one such unit.
        int left = Math.round(originX * gs + MIN_X * px);
        int top = Math.round(originY * gs + MIN_Y * px);
        g.method_51448().pushMatrix();
        g.method_51448().scale(1f / gs, 1f / gs);
        // limb must be within 0–6, or the IDS lookup throws.
        g.method_25291(class_10799.field_56883, IDS[limb], left, top, 0f, 0f, texW, texH, texW, texH, color);
        g.method_51448().popMatrix();
    }
}
