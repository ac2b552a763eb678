package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5611;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.joml.Vector3f;

/**
 * Skin-matched first-person arms.
 *
 * <p>Re-maps the UVs of the PMC arm quads from the PMC arm sprite onto the
 * matching arm (or sleeve) regions of the player's 64×64 skin texture.
 */
@Environment(EnvType.CLIENT)
public final class SkinArms {

    private SkinArms() {}

    /** Pixel size of the PMC arm sprite. */
    private static final float PMC = 128f;
    /** Pixel size of the skin texture. */
    private static final float SKIN = 64f;

    // [u0, v0, w, h, skinFaceIndex] — right arm face cells in the PMC sprite.
    private static final float[][] RIGHT_PMC = {
        {64, 0, 8, 24, 0}, {72, 0, 8, 24, 1}, {80, 0, 8, 24, 2}, {88, 0, 8, 24, 3},
        {96, 88, 8, 8, 4},
        {72, 24, 8, 8, 5},
    };

    // [u0, v0, w, h, skinFaceIndex] — left arm face cells in the PMC sprite.
    private static final float[][] LEFT_PMC = {
        {80, 64, 8, 24, 0}, {88, 64, 8, 24, 1}, {96, 64, 8, 24, 2}, {104, 64, 8, 24, 3},
        {80, 24, 8, 8, 4},
        {72, 24, 8, 8, 5},
    };

    /**
     * Render types are built once per texture and never removed, so each distinct skin texture
     * seen keeps an entry.
     */
    private static final Map<class_2960, class_1921> TYPES = new HashMap<>();
    private static final Map<class_2960, class_1921> SLEEVE_TYPES = new HashMap<>();

    /** Outward shell offset for sleeve quads so the sleeve sits just in
     *  front of the skin arm. */
    private static final float SLEEVE_OFFSET = 0.01875f;

    /** Whether the model group is one of the two hand-position groups. */
    public static boolean isArmGroup(String name) {
        // Matching ignores case, so "LeftHand_Pos" also counts.
        return name.equalsIgnoreCase("lefthand_pos") || name.equalsIgnoreCase("righthand_pos");
    }

    /** The local player's skin, or null without a player. */
    public static class_8685 localSkin() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? null : p.method_52814();
    }

    public static class_1921 renderType(class_2960 texture) {
        return TYPES.computeIfAbsent(texture, tex -> class_1921.method_75940(
                "eft_skin_arms",
                class_12247.method_75927(EFTModMain.ARMOR_PIPELINE)
                        .method_75934("Sampler0", tex)
                        .method_75931(class_12246.field_63983)
                        .method_75928()
                        .method_75935()
                        .method_75938()));
    }

    /** Render type for the sleeve quads, built on the cutout armor pipeline. */
    public static class_1921 sleeveRenderType(class_2960 texture) {
        return SLEEVE_TYPES.computeIfAbsent(texture, tex -> class_1921.method_75940(
                "eft_skin_sleeves",
                class_12247.method_75927(EFTModMain.ARMOR_CUTOUT_PIPELINE)
                        .method_75934("Sampler0", tex)
                        .method_75931(class_12246.field_63983)
                        .method_75928()
                        .method_75935()
                        .method_75938()));
    }

    /** Re-map one arm quad onto the skin's sleeve region, pushed slightly
     *  outward, or null when it isn't one of the six mapped faces.
     *  {@code slim}: 3px-wide arms instead of 4px. */
    public static class_777 toSleeve(class_777 quad, boolean left, boolean slim) {
        // Sleeve UVs use the sleeve regions of the skin; the geometry is then shifted outward.
        class_777 uv = remap(quad, left, slim, true);
        if (uv == null) return null;
        // Offset along the quad's geometric normal.
        Vector3f p0 = new Vector3f(quad.comp_5238()), p1 = new Vector3f(quad.comp_5239()), p3 = new Vector3f(quad.comp_5241());
        // Normal from edges p0→p1 and p0→p3. A degenerate quad with a near-zero normal yields no
        // sleeve.
        Vector3f n = new Vector3f(p1).sub(p0).cross(new Vector3f(p3).sub(p0));
        if (n.lengthSquared() < 1e-12f) return null;
        n.normalize();
        Vector3f face = new Vector3f(quad.comp_3723().method_10148(), quad.comp_3723().method_10164(), quad.comp_3723().method_10165());
        // The cross product's sign depends on vertex winding, so it is aligned with the quad's
        // face direction vector.
        if (n.dot(face) < 0) n.negate();   // make the offset point outward along the face direction
        n.mul(SLEEVE_OFFSET);
        // All four vertices move by the same offset; only positions and UVs change, and the
        // remaining quad fields are copied.
        return new class_777(
                new Vector3f(quad.comp_5238()).add(n), new Vector3f(quad.comp_5239()).add(n),
                new Vector3f(quad.comp_5240()).add(n), new Vector3f(quad.comp_5241()).add(n),
                uv.comp_5242(), uv.comp_5243(), uv.comp_5244(), uv.comp_5245(),
                quad.comp_3722(), quad.comp_3723(), quad.comp_3724(), quad.comp_3725(), quad.comp_3726());
    }

    /** Re-map one arm quad onto the skin's arm region, or null when it
     *  isn't one of the six mapped faces. */
    public static class_777 toSkin(class_777 quad, boolean left, boolean slim) {
        return remap(quad, left, slim, false);
    }

    private static class_777 remap(class_777 quad, boolean left, boolean slim, boolean sleeve) {
        class_1058 s = EFTModMain.PMC_ARM_SPRITE;
        // Returns null until the PMC arm sprite is available.
        if (s == null) return null;
        float su0 = s.method_4594(), su1 = s.method_4577();
        float sv0 = s.method_4593(), sv1 = s.method_4575();
        // A zero-width or zero-height sprite would divide by zero in the conversion below.
        if (su1 == su0 || sv1 == sv0) return null;
        float[] u = new float[4], v = new float[4];
        float cu = 0, cv = 0;
        for (int i = 0; i < 4; i++) {
            long packedUv = quad.method_76649(i);
            // Converts atlas UVs into pixels of the 128-pixel PMC sprite. A u halfway between su0
            // and su1 becomes 64.
            u[i] = (class_5611.method_76641(packedUv) - su0) / (su1 - su0) * PMC;
            v[i] = (class_5611.method_76642(packedUv) - sv0) / (sv1 - sv0) * PMC;
            cu += u[i] * 0.25f;
            cv += v[i] * 0.25f;
        }
        // Pick the face cell that contains the quad's UV center.
        float[] face = null;
        for (float[] rec : (left ? LEFT_PMC : RIGHT_PMC)) {
            // Bounds are inclusive, so a center on a shared edge takes the first matching cell in
            // table order.
            if (cu >= rec[0] && cu <= rec[0] + rec[2] && cv >= rec[1] && cv <= rec[1] + rec[3]) {
                face = rec;
                break;
            }
        }
        if (face == null) return null;

        float[] r = skinRect((int) face[4], left, (slim ? 3 : 4), sleeve);
        // Indices 0–3 are the 12-pixel-tall sides; 4 and 5 are the 4-pixel top and bottom.
        boolean sideFace = face[4] < 4;
        long[] packed = new long[4];
        for (int i = 0; i < 4; i++) {
            // Clamping keeps corners that fall slightly outside the cell inside the target skin
            // rect.
            float fu = clamp01((u[i] - face[0]) / face[2]);
            float fv = clamp01((v[i] - face[1]) / face[3]);
            // Side faces map with V flipped.
            if (sideFace) fv = 1f - fv;
            // Example, classic right arm, face 1, no sleeve: rect {44, 20, 4, 12}. fu 0.5 and fv 0
            // give UV (46/64, 20/64) = (0.71875, 0.3125).
            packed[i] = class_5611.method_76640(
                    (r[0] + fu * r[2]) / SKIN, (r[1] + fv * r[3]) / SKIN);
        }
        return new class_777(
                quad.comp_5238(), quad.comp_5239(), quad.comp_5240(), quad.comp_5241(),
                packed[0], packed[1], packed[2], packed[3],
                quad.comp_3722(), quad.comp_3723(), quad.comp_3724(), quad.comp_3725(), quad.comp_3726());
    }

    // Skin-texture rect {u, v, w, h} in pixels for one arm face; w is the
    // arm width (3 for slim, 4 for classic).
    private static float[] skinRect(int face, boolean left, int w, boolean sleeve) {
        // 64×64 skin layout. Right arm at u 40, v 20, with sleeve row v 36. Left arm at v 52, u
        // 32, with sleeve column u 48. Top and bottom cells sit one 4-pixel row higher.
        float u0 = left ? (sleeve ? 48 : 32) : 40;
        float v0 = left ? 52 : (sleeve ? 36 : 20);
        float sv0 = left ? 48 : (sleeve ? 32 : 16);
        return switch (face) {
            // Faces 0 and 2 are always 4 wide; faces 1 and 3 use the arm width. Classic starts are
            // u0, +4, +8, +12; slim starts are u0, +4, +7, +11.
            case 0 -> new float[] { u0,        v0,  4, 12 };
            case 1 -> new float[] { u0 + 4,    v0,  w, 12 };
            case 2 -> new float[] { u0 + 4 + w, v0, 4, 12 };
            case 3 -> new float[] { u0 + 8 + w, v0, w, 12 };
            case 4 -> new float[] { u0 + 4 + w, sv0, w, 4 };
            // Face 5 and any other index map to the cell at u0 + 4.
            default -> new float[] { u0 + 4,   sv0, w, 4 };
        };
    }

    public static boolean isSlim(class_8685 skin) {
        // A null skin counts as classic (4-pixel) arms.
        return skin != null && skin.comp_1629() == class_7920.field_41122;
    }

    private static float clamp01(float t) { return Math.max(0f, Math.min(1f, t)); }
}
