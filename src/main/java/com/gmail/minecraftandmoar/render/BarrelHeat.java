package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.BoneMeta;
import com.gmail.minecraftandmoar.HandGrip;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_777;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-hotbar-slot barrel-heat tracking, plus helpers for the heat tint, smoke,
 * haze and for picking out the model bones that heat up.
 *
 * Each shot adds {@link #PER_SHOT} heat to the held slot; heat then cools at a
 * rate that grows with heat, so the tail of a cooldown lingers.
 */
@Environment(EnvType.CLIENT)
public final class BarrelHeat {

    private BarrelHeat() {}

    /** Heat added to the held slot per shot (1/90). */
    public static final float PER_SHOT = 0.011111111f;
    /** Heat level treated as visible. */
    public static final float VISIBLE = 0.28f;

    /** Cooling-rate curve: rate(heat) = (COOL_BASE + COOL_K·heat)·heat. */
    private static final float COOL_BASE = 0.012f;
    private static final float COOL_K   = 0.030f;

    // Heat is tracked PER HOTBAR SLOT, so switching weapons keeps each one's heat.
    private static final float[] SLOT_HEAT = new float[9];

    /** Current held slot (0-8), or -1 off-world / out of range. */
    private static int slot() {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return -1;
        int s = p.method_31548().method_67532();
        // An out-of-range index maps to -1, so onShot and current ignore it instead of indexing
        // past the array.
        return (s >= 0 && s < SLOT_HEAT.length) ? s : -1;
    }
    private static long lastNanos = -1L;
    /** System time of the last shot (any slot); 0 if none yet. */
    private static long lastShotNanos = 0L;

    /** Each shot adds {@link #PER_SHOT} heat to the HELD slot and stamps the shot time. */
    public static void onShot() {
        int s = slot();
        if (s < 0) return;
        // Capped at 1.0; with no cooling in between, 90 shots from zero reach the cap (90 × 1/90).
        SLOT_HEAT[s] = Math.min(1.0f, SLOT_HEAT[s] + PER_SHOT);
        // Stamped only when a slot is held, so off-world shots leave the smoke and haze timers
        // unchanged.
        lastShotNanos = System.nanoTime();
    }

    /** Seconds since the last shot (large when no shot yet). */
    public static float secondsSinceShot() {
        // 0 means no shot yet; 1e6 seconds drives the exp() fades in lingeringSmokeRate and
        // hazeAmount to zero.
        return lastShotNanos == 0L ? 1_000_000f : (System.nanoTime() - lastShotNanos) / 1_000_000_000f;
    }

    /** Smoke rate for a heat level: zero below 20% heat, squared above it, and
     *  fading toward 30% as time since the last shot grows. */
    public static float lingeringSmokeRate(float heat01) {
        // Example: heat 0.6 gives t = 0.5; right after a shot r = 1, so the rate is 4 × 0.25 =
        // 1.0. Full heat peaks at 4.
        float t = Math.max(0.0f, (heat01 - 0.2f) / 0.8f);
        float r = 0.3f + 0.7f * (float) Math.exp(-secondsSinceShot() / 4.0f);   // ≈30% long after a shot, full right after one
        return 4.0f * t * t * r;
    }

    /** Time constant (seconds) of the haze fade after a shot. */
    private static final float HAZE_QUIET_S = 1.5f;

    /** Haze amount: zero below 15% heat, squared above it, fading quickly after a shot. */
    public static float hazeAmount(float heat01) {
        // Example: heat 0.575 gives t = 0.5, so 0.25 right after a shot and about 0.09 after 1.5 s
        // (quiet ≈ 0.37).
        float t = Math.max(0.0f, (heat01 - 0.15f) / 0.85f);
        float quiet = (float) Math.exp(-secondsSinceShot() / HAZE_QUIET_S);
        return t * t * quiet;
    }

    public static float current() {
        // Cooling is applied lazily here; heat only falls when current() is called.
        cool();
        int s = slot();
        return s < 0 ? 0f : SLOT_HEAT[s];
    }

    private static void cool() {
        long now = System.nanoTime();
        // The first call only sets the baseline and cools nothing.
        if (lastNanos < 0) { lastNanos = now; return; }
        // A gap longer than 0.5 s between calls cools only 0.5 s worth.
        float dt = Math.min((now - lastNanos) / 1.0e9f, 0.5f);   // clamp: no jump after a stall
        if (dt <= 0) return;
        lastNanos = now;
        // Cool EVERY slot at the same time, so a weapon set down keeps cooling.
        for (int i = 0; i < SLOT_HEAT.length; i++) {
            float h = SLOT_HEAT[i];
            if (h <= 0) continue;
            // Example: at heat 1.0 the rate is 0.042/s, so dt = 0.05 removes 0.0021; at heat 0.1
            // the rate is only 0.0015/s.
            h -= (COOL_BASE + COOL_K * h) * h * dt;
            // Snap tiny heat to 0, since the curve would otherwise approach zero without reaching
            // it; the h <= 0 skip then stops further work.
            SLOT_HEAT[i] = h < 0.001f ? 0f : h;
        }
    }

    /** Overlay tint for a heat level: full white, alpha rising with heat. */
    public static int tint(float heat) {
        // Example: heat 0.5 gives a = 128, so the colour is 0x80FFFFFF; out-of-range heat is
        // clamped first.
        int a = Math.round(Math.max(0f, Math.min(1f, heat)) * 255f);
        return (a << 24) | 0x00FFFFFF;
    }

    /** Copy of {@code quad} rebuilt with tint index 0, shading off and light emission 15. */
    public static class_777 tinted(class_777 q) {
        return new class_777(q.comp_5238(), q.comp_5239(), q.comp_5240(), q.comp_5241(),
            q.comp_5242(), q.comp_5243(), q.comp_5244(), q.comp_5245(), 0,
            q.comp_3723(), q.comp_3724(), false, 15);
    }

    // Receiver-file bone names that count as hot.
    private static final Pattern RECEIVER_HOT = Pattern.compile(
        "^(barrel|barrel\\d*|barrel_default|barrelandall\\d*|muzzle|muzzle\\d*|muzzle_default|"
        + "muzzle_brake|flash_?hider|suppressor\\d*|silencer\\d*|compensator\\d*|brake\\d*)$",
        Pattern.CASE_INSENSITIVE);

    /** Collects hot bone names from the geometries: bones with cubes, a non-empty
     *  name and no "_loc" in it. In device files ("1 - BarrelMods", "4 - Barrel")
     *  every such bone counts; in receiver files ("6 - Receiver") only names
     *  matching {@link #RECEIVER_HOT}. */
    public static Set<String> collectHotGroups(JSONArray geometries) {
        Set<String> hot = new HashSet<>();
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            if (geo == null) continue;
            JSONObject desc = geo.optJSONObject("description");
            JSONArray bones = geo.optJSONArray("bones");
            if (desc == null || bones == null) continue;
            // A missing category reads as "" and the geometry is skipped; the category strings
            // must match exactly, including case and spaces.
            String cat = desc.optString("eftmod_category", "");
            boolean deviceFile = "1 - BarrelMods".equals(cat) || "4 - Barrel".equals(cat);
            boolean receiverFile = "6 - Receiver".equals(cat);
            if (!deviceFile && !receiverFile) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                JSONArray cubes = bone.optJSONArray("cubes");
                if (cubes == null || cubes.length() == 0) continue;
                String name = bone.optString("name", "");
                // Lower-cased with Locale.ROOT so the "_loc" check ignores case and the default
                // locale.
                if (name.isEmpty() || name.toLowerCase(Locale.ROOT).contains("_loc")) continue;
                // Names repeated across geometries collapse into one set entry.
                if (deviceFile || RECEIVER_HOT.matcher(name).matches()) hot.add(name);
            }
        }
        return hot;
    }

    /** The hot group set carried by a {@link HandGrip.BoneMap}, or an empty set. */
    public static Set<String> hotGroups(Map<String, BoneMeta> bones) {
        // Returns bm.hotGroups itself, and the fallback Set.of() is immutable, so callers must
        // treat the result as read-only.
        if (bones instanceof HandGrip.BoneMap bm && bm.hotGroups != null) return bm.hotGroups;
        return Set.of();
    }

    // Name fragments that mark a sub-attachment as a muzzle/barrel device.
    private static final Pattern DEVICE_NAME = Pattern.compile(
        "supp|silenc|muzzle|brake|comp|flash|hider|barrel|can\\b|tgp|pbs|dtk",
        Pattern.CASE_INSENSITIVE);

    /** True if the sub-attachment sits on a muzzle mount or its name looks like a muzzle/barrel device. */
    public static boolean isHotSubAttachment(String mountBoneName, String subModelName) {
        // find() matches a fragment anywhere in the name, so "comp" also hits longer words; a null
        // argument just counts as no match.
        return (mountBoneName != null && mountBoneName.toLowerCase(Locale.ROOT).contains("muzzle"))
            || (subModelName != null && DEVICE_NAME.matcher(subModelName).find());
    }
}
