package com.gmail.minecraftandmoar;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_777;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * "Interact" prompt that fades in when the crosshair points at a lootable
 * placed model or a hideout module. Detection is throttled to 50 ms: the
 * crosshair ray is tested against the model's padded cached bounds
 * ({@link EFTModMain#STATIC_BOUNDS_CACHE}) in the model's local frame, and
 * for hideout modules also against the cached {@link CustomBakedModel} quads.
 */
@Environment(EnvType.CLIENT)
public final class LootPrompt {

    /** Model ids that count as lootable. */
    public static final Set<String> LOOTABLE_MODEL_IDS = Set.of(
            "weaponcrate1", "weaponbox", "weapon_box", "largeweaponbox",
            "supplycrate", "toolbox", "medbox", "medical_box", "small_container",
            "pc_block", "filecabinet", "deadscav",
            "a_crate", "a_crate2", "a_crate3", "cash_register",
            "ammunition_box", "safe"
    );

    /** Any placed model whose id starts with one of these prefixes is a hideout module. */
    private static final String[] HIDEOUT_MODULE_PREFIXES = {
            "medstation", "heating", "lavatory", "generator", "kitchen",
            "refrigerator", "microwave", "restspace", "watercollector",
            "intelcenter", "postitb", "workbench", "weaponrack",
            "bitcoinfarm", "library", "ventilation", "illumination",
            "shootingrange"
    };

    /** Reach in blocks for lootable models. */
    private static final double REACH = 1.4;
    // Reach in blocks for hideout modules.
    private static final double HIDEOUT_REACH = 3.4;
    /**
     * A cheap reject on the squared origin distance (15.4² = 237.16) before any rotation. It is
     * larger than both reaches, so a large model whose origin is far away but whose bounds are
     * near can still be tested.
     */
    private static final double PREFILTER_DISTANCE = 15.4;
    private static final float BOUNDS_PADDING = 0.05f;
    /**
     * Detection runs at most once per 50 ms, so lookingAtLoot can lag by up to that long. The fade
     * still updates every frame.
     */
    private static final long DETECT_INTERVAL_NS = 50_000_000L; // 50 ms
    private static final float FADE_IN_MS = 120f;
    private static final float FADE_OUT_MS = 180f;
    private static final String LABEL = "INTERACT";
    private static final float TEXT_SCALE = 0.6f;
    private static final int CROSSHAIR_OFFSET_Y = 12;
    private static final int COLOR_BOX = 0x1C1C1C;
    private static final int COLOR_BORDER = 0x4A4A4A;
    private static final int COLOR_TEXT = 0xD6D2C4;
    private static final int COLOR_ICON = 0xB8B4A6;

    private static boolean lookingAtLoot = false;
    private static float alpha = 0f;
    private static long lastDetectNs = 0L;
    /**
     * 0 marks "no previous frame", so the first frame gets dt = 0 and alpha does not jump.
     */
    private static long lastFrameNs = 0L;

    private static final Matrix3f ROTATION = new Matrix3f();
    private static final Vector3f LOCAL_ORIGIN = new Vector3f();
    private static final Vector3f LOCAL_DIR = new Vector3f();

    private LootPrompt() {}

    /** Whether {@code modelId} is a lootable container. */
    public static boolean isLootable(String modelId) {
        if (modelId == null) return false;
        // The substring fallback also matches hideout ids such as "weaponrack". detect checks
        // hideout modules first, so those still get hideout reach and the quad test.
        if (LOOTABLE_MODEL_IDS.contains(modelId)) return true;
        // Fallback for other weapon and crate variants.
        return modelId.contains("weapon") || modelId.contains("crate");
    }

    /** Whether {@code modelId} is hideout storage / station furniture. */
    public static boolean isHideoutModule(String modelId) {
        if (modelId == null) return false;
        for (String prefix : HIDEOUT_MODULE_PREFIXES) {
            // A prefix match, so any id starting with one of these prefixes (e.g. "generator2")
            // counts.
            if (modelId.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Whether the crosshair was on loot at the last detection. */
    public static boolean isLookingAtLoot() {
        return lookingAtLoot;
    }

    public static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        long now = System.nanoTime();

        if (now - lastDetectNs >= DETECT_INTERVAL_NS) {
            lastDetectNs = now;
            boolean body = BodyLootClient.detect(mc);
            // Body detection runs first and short-circuits, so placed models are not scanned while
            // a body is targeted.
            lookingAtLoot = body || detect(mc);
        }

        float dtMs = lastFrameNs == 0 ? 0f : (now - lastFrameNs) / 1_000_000f;
        lastFrameNs = now;
        // Capped at 100 ms so a stall cannot finish a fade in one frame. For example, a 30 ms
        // frame adds 0.25 when fading in and removes about 0.167 when fading out.
        dtMs = Math.min(dtMs, 100f);

        boolean show = lookingAtLoot && mc.field_1755 == null
                && !mc.field_1690.field_1842;
        if (show) {
            alpha = Math.min(1f, alpha + dtMs / FADE_IN_MS);
        } else {
            alpha = Math.max(0f, alpha - dtMs / FADE_OUT_MS);
        }
        // Nearly transparent prompts are not drawn, but alpha keeps its value for the next frame.
        if (alpha <= 0.02f) return;

        draw(g, mc.field_1772, alpha);
    }

    private static boolean detect(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        List<ClientPlacedModel> models = EFTModMain.MODEL_LIST_CACHE;
        if (models.isEmpty()) return false;

        class_243 eye = mc.field_1724.method_33571();
        class_243 look = mc.field_1724.method_5828(1.0f);
        double preFilterSq = PREFILTER_DISTANCE * PREFILTER_DISTANCE;

        for (int i = 0, n = models.size(); i < n; i++) {
            ClientPlacedModel m = models.get(i);
            // This is the eye position relative to the model origin, and rayHitsBounds uses it as
            // the ray origin.
            double dx = eye.field_1352 - m.x, dy = eye.field_1351 - m.y, dz = eye.field_1350 - m.z;
            if (dx * dx + dy * dy + dz * dz > preFilterSq) continue;

            boolean hideout = isHideoutModule(m.modelId);
            if (!hideout && !isLootable(m.modelId)) continue;

            EFTModMain.ModelBounds bounds = EFTModMain.STATIC_BOUNDS_CACHE.get(m.id);
            // Models without cached bounds are never prompted for.
            if (bounds == null) continue;
            float reach = (float) (hideout ? HIDEOUT_REACH : REACH);
            if (!rayHitsBounds(m, bounds, dx, dy, dz, look, reach)) continue;
            if (!hideout) return true; // lootable models only need the bounds hit

            // Hideout modules only prompt when the ray hits one of the model's quads.
            CustomBakedModel model = EFTModMain.STATIC_MODELS_CACHE.get(m.id);
            // rayHitsQuads reads LOCAL_ORIGIN and LOCAL_DIR, which rayHitsBounds has just set for
            // this same model. The two calls must stay in this order, with nothing in between.
            if (model != null && rayHitsQuads(model, reach)) return true;
        }
        return false;
    }

    /**
     * Slab ray test of the crosshair ray against the model's bounds in its
     * local frame (transposed rotation), widened by {@link #BOUNDS_PADDING}.
     * A ray that starts inside the box clamps to t=0, so it still hits.
     */
    private static boolean rayHitsBounds(ClientPlacedModel m, EFTModMain.ModelBounds b,
                                         double relX, double relY, double relZ,
                                         class_243 look, float reach) {
        // Rotates Y, then X, then Z. Transposing a pure rotation inverts it, so this maps world
        // offsets into the model's local frame.
        ROTATION.identity()
                .rotateY((float) Math.toRadians(m.yaw))
                .rotateX((float) Math.toRadians(m.pitch))
                .rotateZ((float) Math.toRadians(m.roll))
                .transpose();

        ROTATION.transform(LOCAL_ORIGIN.set((float) relX, (float) relY, (float) relZ));
        ROTATION.transform(LOCAL_DIR.set((float) look.field_1352, (float) look.field_1351, (float) look.field_1350));

        float tMin = 0f;
        float tMax = reach;
        for (int axis = 0; axis < 3; axis++) {
            float o = axis == 0 ? LOCAL_ORIGIN.x : axis == 1 ? LOCAL_ORIGIN.y : LOCAL_ORIGIN.z;
            float d = axis == 0 ? LOCAL_DIR.x : axis == 1 ? LOCAL_DIR.y : LOCAL_DIR.z;
            float min = (axis == 0 ? b.minX() : axis == 1 ? b.minY() : b.minZ()) - BOUNDS_PADDING;
            float max = (axis == 0 ? b.maxX() : axis == 1 ? b.maxY() : b.maxZ()) + BOUNDS_PADDING;
            // When the ray is parallel to this slab, it hits only if its origin already lies
            // inside the slab.
            if (Math.abs(d) < 1e-6f) {
                if (o < min || o > max) return false;
                continue;
            }
            float t1 = (min - o) / d;
            float t2 = (max - o) / d;
            if (t1 > t2) { float tmp = t1; t1 = t2; t2 = tmp; }
            // tMin starts at 0, so hits behind the eye are ignored. tMax starts at reach, so the
            // hit must lie within reach along the look vector.
            if (t1 > tMin) tMin = t1;
            if (t2 < tMax) tMax = t2;
            if (tMin > tMax) return false;
        }
        return true;
    }

    /**
     * Möller-Trumbore test of the crosshair ray (in the local LOCAL_* basis)
     * against the model's quads, each split into two triangles. Back faces
     * count too.
     */
    private static boolean rayHitsQuads(CustomBakedModel model, float reach) {
        List<class_777> quads = model.bakedGeometry().method_68048();
        for (int i = 0, n = quads.size(); i < n; i++) {
            class_777 q = quads.get(i);
            Vector3fc v0 = q.method_76648(0);
            Vector3fc v1 = q.method_76648(1);
            Vector3fc v2 = q.method_76648(2);
            Vector3fc v3 = q.method_76648(3);
            // Quad (v0,v1,v2,v3) = two triangles.
            if (rayHitsTriangle(v0, v1, v2, reach) || rayHitsTriangle(v0, v2, v3, reach)) {
                return true;
            }
        }
        return false;
    }

    private static boolean rayHitsTriangle(Vector3fc v0, Vector3fc v1, Vector3fc v2, float reach) {
        float e1x = v1.x() - v0.x(), e1y = v1.y() - v0.y(), e1z = v1.z() - v0.z();
        float e2x = v2.x() - v0.x(), e2y = v2.y() - v0.y(), e2z = v2.z() - v0.z();
        float dx = LOCAL_DIR.x, dy = LOCAL_DIR.y, dz = LOCAL_DIR.z;
        float px = dy * e2z - dz * e2y;
        float py = dz * e2x - dx * e2z;
        float pz = dx * e2y - dy * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        // When det is near zero, the ray is parallel to the triangle's plane. Testing the absolute
        // value lets back faces count.
        if (Math.abs(det) < 1e-8f) return false;
        float inv = 1f / det;
        float tvx = LOCAL_ORIGIN.x - v0.x();
        float tvy = LOCAL_ORIGIN.y - v0.y();
        float tvz = LOCAL_ORIGIN.z - v0.z();
        float u = (tvx * px + tvy * py + tvz * pz) * inv;
        if (u < 0f || u > 1f) return false;
        float qx = tvy * e1z - tvz * e1y;
        float qy = tvz * e1x - tvx * e1z;
        float qz = tvx * e1y - tvy * e1x;
        float v = (dx * qx + dy * qy + dz * qz) * inv;
        if (v < 0f || u + v > 1f) return false;
        float t = (e2x * qx + e2y * qy + e2z * qz) * inv;
        // t is measured in the same local units as the bounds test, and is limited to reach.
        return t >= 0f && t <= reach;
    }

    private static void draw(class_332 g, class_327 font, float a) {
        final int iconW = 7, iconH = 6, gap = 4, padX = 5, padY = 3;
        int textW = font.method_1727(LABEL);
        int contentW = iconW + gap + textW;
        int contentH = font.field_2000 - 1;
        int boxW = contentW + padX * 2;
        int boxH = contentH + padY * 2;

        // At a = 0 the box sits 3 px lower, and it rises to its resting place as a reaches 1.
        float slide = (1f - a) * 3f; // tiny rise-in while fading up
        g.method_51448().pushMatrix();
        g.method_51448().translate(g.method_51421() / 2f,
                g.method_51443() / 2f + CROSSHAIR_OFFSET_Y + slide);
        g.method_51448().scale(TEXT_SCALE, TEXT_SCALE);

        // Coordinates are in the scaled space, so the box appears at 0.6 of its nominal size,
        // horizontally centred below the crosshair.
        int x0 = -boxW / 2, y0 = 0;
        int x1 = x0 + boxW, y1 = y0 + boxH;
        g.method_25294(x0, y0, x1, y1, argb(a * 0.82f, COLOR_BOX));
        // 1px border
        int border = argb(a * 0.9f, COLOR_BORDER);
        g.method_25294(x0, y0, x1, y0 + 1, border);
        g.method_25294(x0, y1 - 1, x1, y1, border);
        // The side strips skip the top and bottom rows so the corners are not drawn twice, which
        // would double their translucency.
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, border);
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, border);

        // small icon glyph with a dark notch
        int ix = x0 + padX, iy = y0 + padY + (contentH - iconH) / 2;
        int icon = argb(a, COLOR_ICON);
        g.method_25294(ix, iy, ix + iconW, iy + 2, icon);
        g.method_25294(ix, iy + 3, ix + iconW, iy + iconH, icon);
        // Cuts a 1×2 notch out of the icon's lower bar.
        g.method_25294(ix + 3, iy + 3, ix + 4, iy + 5, argb(a, COLOR_BOX));

        g.method_51433(font, LABEL, ix + iconW + gap, y0 + padY, argb(a, COLOR_TEXT), false);

        g.method_51448().popMatrix();
    }

    private static int argb(float a, int rgb) {
        // Clamped to 0–255. For example, a = 0.82 gives 209.
        int alpha = Math.max(0, Math.min(255, (int) (a * 255f)));
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
