package com.gmail.minecraftandmoar;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds bones that only reload animations use to a weapon's bone map: a
 * hand-and-magazine carrier for animation sets that key one, with the left
 * hand (and the magazine, if not already beneath it) reparented under it, and
 * the "additional_magazine" bone, placed at the magazine's pivot under the
 * magazine's first body ancestor.
 * <br>
 * Only bones that appear in the set's {@code reload*} clips and are missing
 * from the model are added.
 */
@Environment(EnvType.CLIENT)
public final class ReloadRig {
    private ReloadRig() {}

    public static final String XMAG = "additional_magazine";

    /** Animation sets that move the left hand through a hand-and-magazine carrier bone. */
    private static final Map<String, String> HAND_MAG_CARRIER = Map.of(
            "glock_animation", "lhandmag");

    /** Carrier pivot per animation set, used when the model has no magazine bone. */
    private static final Map<String, Vector3f> CARRIER_FALLBACK_PIVOT = Map.of(
            "glock_animation", new Vector3f(0.00625f, 1.375f, 2.3f));

    /** Magazine bone names, in order of preference. */
    private static final List<String> MAG_ANCHORS = List.of(
            "mag_and_bullet", "Magazine", "magazine", "mag_and_lefthand", "lefthand_and_mag");

    /** Hand-and-magazine bones skipped when looking for the magazine's body parent. */
    private static final java.util.Set<String> CARRIERS = java.util.Set.of(
            "mag_and_lefthand", "lefthand_and_mag", "mag_and_lh", "lhandmag", "magazine_and_hand");

    public static void link(Map<String, BoneMeta> meta, JSONArray geometries) {
        String receiver = receiverOf(geometries);
        if (receiver == null) return;
        String set = AnimationSystem.animationSetFor(receiver);
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get(set);
        if (clips == null) return;

        Set<String> reloadBones = new HashSet<>();
        for (var e : clips.entrySet()) {
            // Bones keyed only by non-reload clips are not added.
            if (e.getKey().startsWith("reload")) reloadBones.addAll(e.getValue().bones().keySet());
        }

        String anchor = magAnchor(meta);

        // Pivot comes from the magazine bone, or from the set's fallback when
        // only a carrier is to be added.
        String carrier = HAND_MAG_CARRIER.get(set);
        // The magazine pivot is copied, and the carrier and extra magazine take further copies, so
        // neither the model's vector nor the shared fallback gets shared.
        Vector3f pivot = anchor != null ? new Vector3f(meta.get(anchor).pivot())
                : carrier != null ? CARRIER_FALLBACK_PIVOT.get(set) : null;
        if (pivot == null) return;

        // Splice the carrier between the left hand and its parent.
        BoneMeta hand = meta.get("lefthand");
        // The carrier is added only if the set has one, a reload clip keys it, the model lacks it,
        // and a lefthand bone exists.
        if (carrier != null && reloadBones.contains(carrier) && !meta.containsKey(carrier)
                && hand != null) {
            meta.put(carrier, new BoneMeta(carrier, new Vector3f(pivot), hand.parent()));
            meta.put("lefthand", new BoneMeta(hand.name(), hand.pivot(), carrier));
            // The magazine moves with the carrier too, unless it already hangs under it.
            if (anchor != null && !chainContains(meta, anchor, carrier)) {
                BoneMeta mag = meta.get(anchor);
                meta.put(anchor, new BoneMeta(mag.name(), mag.pivot(), carrier));
            }
        }

        // The extra magazine needs a magazine bone to sit beside.
        if (anchor == null) return;
        if (reloadBones.contains(XMAG) && !meta.containsKey(XMAG)) {
            // This may be null when no body ancestor exists and the model has no "root".
            meta.put(XMAG, new BoneMeta(XMAG, new Vector3f(pivot), bodyParent(meta, anchor)));
        }
    }

    /** The first magazine bone present in the model, or null. */
    static String magAnchor(Map<String, BoneMeta> meta) {
        // List order wins; a model with both "Magazine" and "magazine" anchors on "Magazine".
        for (String name : MAG_ANCHORS) if (meta.containsKey(name)) return name;
        return null;
    }

    /** Whether {@code target} is on the parent chain starting at {@code from}. */
    private static boolean chainContains(Map<String, BoneMeta> meta, String from, String target) {
        int guard = 0;
        // The guard stops the walk after 64 steps, so a cyclic parent chain ends with false.
        for (String current = from; current != null && guard++ < 64;
             current = meta.get(current) != null ? meta.get(current).parent() : null) {
            if (current.equals(target)) return true;
        }
        return false;
    }

    /**
     * The first ancestor of {@code anchor} that is neither a magazine nor a
     * hand bone, or {@code "root"} if the model has one and no such ancestor
     * exists, otherwise null.
     */
    static String bodyParent(Map<String, BoneMeta> meta, String anchor) {
        BoneMeta m = meta.get(anchor);
        String current = m != null ? m.parent() : null;
        int guard = 0;
        while (current != null && guard++ < 64) {
            String lower = current.toLowerCase(java.util.Locale.ROOT);
            // Names are matched case-insensitively for "hand" anywhere and "mag" as a prefix, so
            // "LeftHand_grip" and "magwell" are both skipped.
            boolean magOrHand = CARRIERS.contains(current) || MAG_ANCHORS.contains(current)
                    || lower.contains("hand") || lower.startsWith("mag");
            if (!magOrHand) return current;
            BoneMeta p = meta.get(current);
            current = p != null ? p.parent() : null;
        }
        // This is reached when the chain ends, or after 64 steps on a cyclic chain.
        return meta.containsKey("root") ? "root" : null;
    }

    private static String receiverOf(JSONArray geometries) {
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            JSONObject desc = geo == null ? null : geo.optJSONObject("description");
            // Only the first receiver geometry counts; if its part name is blank the result is
            // null and later geometries are not searched.
            if (desc != null && "6 - Receiver".equals(desc.optString("eftmod_category", ""))) {
                String r = desc.optString("eftmod_part", "").toLowerCase(Locale.ROOT);
                return r.isEmpty() ? null : r;
            }
        }
        return null;
    }
}
