/*
 * Fits first-person arms to the gun held in a Bedrock-style weapon model. collect walks the
 * model's geometry JSON once into model-space boxes, finds the hand markers and the grip, foregrip
 * and magazine targets, and returns a Data that apply later reads from BoneMap.grip. linkReloadRig
 * re-parents entries of the same bone map so that magazine parts and the left hand follow the
 * reload animation's carrier bones. On each frame, apply edits the animated local matrices in a
 * fixed order. It first blends toward the idle pose at clip ends and adds the inspect and root
 * shifts. It then applies hand offsets, which are measured once per animation set against the
 * static_idle pose and cached in Data.offsets, and fades them as a hand leaves its idle spot.
 * During reload clips it also pulls the left palm onto the nearest magazine box.
 */
package com.gmail.minecraftandmoar;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has static members only; state lives in the static caches below and in each Data instance.
 */
@Environment(EnvType.CLIENT)
public final class HandGrip {

    private HandGrip() {
    }

    /**
     * Converts model pixels to blocks. Every box, pivot and offset used later is in blocks after
     * this scale; for example, 4 px become 0.25.
     */
    private static final float PX = 1.0F / 16.0F;

    /**
     * Fraction of the hand-marker box height, measured from its bottom, at which palmLocal places
     * the palm.
     */
    private static final float PALM_Y = 0.88F;

    /**
     * Subtracted from the grip centre to get the right-hand target, so the palm aims 0.4 px toward
     * +X, 0.2 px up and 0.1 px toward -Z of the centre (+0.025, +0.0125, -0.00625 blocks).
     */
    private static final Vector3f RIGHT_BIAS = new Vector3f(-0.025F, -0.0125F, 0.00625F);
    /**
     * Subtracted from the foregrip centre, so the left target sits 1.2 px toward -X, 0.4 px lower
     * and 0.1 px toward +Z of the centre.
     */
    private static final Vector3f LEFT_BIAS = new Vector3f(0.075F, 0.025F, -0.00625F);

    /**
     * delta treats gaps of 2.2 px (0.1375 blocks) or less as already on target and returns null
     * for them.
     */
    private static final float DEAD_ZONE = 0.1375F;
    /**
     * If the idle left palm is more than 2.5 px from every body cube, it counts as holding
     * nothing, and measure then looks for a magazine or surface to place it on.
     */
    private static final float HOLDS_SOMETHING = 2.5F * PX;
    /**
     * Largest gap delta accepts: 16 px for the right hand and 24 px for the left. Farther targets
     * produce no offset.
     */
    private static final float MAX_RIGHT = 1.0F;
    private static final float MAX_LEFT = 1.5F;

    /**
     * Grip candidates shorter than 2.5 px in Y are rejected, both as pistol grips and as vertical
     * foregrips.
     */
    private static final float MIN_GRIP_HEIGHT = 2.5F * PX;

    /**
     * Palm travel range used for fading. Within 1.5 px of its idle spot a hand keeps its full
     * correction, at 5 px or more it keeps none, and smoothstep blends in between. The magnet
     * strength uses the same ramp the other way round.
     */
    private static final float FADE_START = 1.5F * PX;
    private static final float FADE_END = 5.0F * PX;

    /**
     * Receivers whose idle left palm gets a magazine or surface target even when it already
     * touches the body.
     */
    private static final Set<String> FOREGRIP_RIGS = Set.of("auga3receiver");

    // Per-receiver hand corrections, in model pixels.
    @Environment(EnvType.CLIENT)
    private record Tweak(Vector3f rootShift, Vector3f right, Vector3f left, Vector3f reloadLeft, float leftRoll) {
        /**
         * Shorthand with no reload offset and no roll.
         */
        Tweak(Vector3f rootShift, Vector3f right, Vector3f left) {
            this(rootShift, right, left, new Vector3f(), 0F);
        }
    }
    /**
     * Builds a Tweak with no root shift and no roll.
     */
    private static Tweak hands(Vector3f right, Vector3f left, Vector3f reloadLeft) {
        return new Tweak(new Vector3f(), right, left, reloadLeft, 0F);
    }
    /**
     * Builds a Tweak that only moves the left hand during reloads.
     */
    private static Tweak reloadOnly(float x, float y, float z) {
        return hands(new Vector3f(), new Vector3f(), new Vector3f(x, y, z));
    }

    /**
     * Keyed by the lower-cased receiver part name from collect. rootShift moves the whole rig.
     * right and left are added to the measured idle offsets by nudged. reloadLeft takes over from
     * the left offset as it fades during reloads. leftRoll turns the left hand about Y, in
     * degrees.
     */
    private static final Map<String, Tweak> TWEAKS = Map.ofEntries(

            Map.entry("m17pistol", new Tweak(new Vector3f(0F, 0F, 1F), new Vector3f(0F, 4.2F, 0.8F), new Vector3f(0F, 4.2F, 0.8F))),
            Map.entry("m1911a1", new Tweak(new Vector3f(0F, 0F, -2.5F), new Vector3f(0F, 4.2F, 1.3F), new Vector3f(0F, 4.2F, 1.3F))),
            Map.entry("makarovpm", new Tweak(new Vector3f(), new Vector3f(0.6F, 0F, 0F), new Vector3f(0.6F, 0F, 0F))),
            Map.entry("mp443grach", new Tweak(new Vector3f(), new Vector3f(0F, 0F, 0.75F), new Vector3f(0F, 0.5F, 0.75F))),

            Map.entry("mp5kreceiver", reloadOnly(0F, 3.6F, -13.4F)),
            Map.entry("mp5sdreceiver", reloadOnly(0F, 3.6F, -10.4F)),
            Map.entry("ump9receiver", reloadOnly(0.3F, 2.5F, -4.8F)),
            Map.entry("svdsreceiver", reloadOnly(2.0F, -0.4F, 1.2F)),

            Map.entry("auga3receiver", new Tweak(new Vector3f(), new Vector3f(), new Vector3f(0.8F, 0F, 0F), new Vector3f(), -55.0F)),

            Map.entry("sa58", hands(new Vector3f(), new Vector3f(0F, 0F, -1.5F), new Vector3f(-0.6F, -2.7F, 4.9F))),
            Map.entry("rpk16receiver", reloadOnly(0F, 1.0F, 1.0F)),
            Map.entry("dvl10urbana", hands(new Vector3f(0F, -1.75F, 1.2F), new Vector3f(0F, -1.5F, -2.0F), new Vector3f(0F, -3.0F, 2.0F))),

            Map.entry("ppsh41", reloadOnly(0F, -0.2F, 4.9F)),
            Map.entry("sr25", reloadOnly(0F, -3.0F, 8.6F)),
            Map.entry("asval", reloadOnly(0F, -2.1F, 8.0F)),
            Map.entry("vssvintorez", reloadOnly(0F, -1.9F, 8.4F)),
            Map.entry("vector9", reloadOnly(0F, 2.0F, 3.1F)),

            Map.entry("p90", hands(new Vector3f(), new Vector3f(0F, -1.5F, 1F), new Vector3f()))
    );

    /**
     * Model-space pixel positions that override any detected pistol grip for these receivers. The
     * point is read in the root bone's frame.
     */
    private static final Map<String, Vector3f> MANUAL_GRIP = Map.of(
            "vssvintorez", new Vector3f(0F, 5.4F, 8.4F),
            "ppsh41", new Vector3f(0F, 7.3F, 9.0F),
            "sv98", new Vector3f(0F, 5.6F, 11.3F)
    );

    /**
     * Receivers whose left hand goes to the magazine when no foregrip, sub-attachment grip or
     * manual position exists; this is checked before the surface search.
     */
    private static final Set<String> MAGWELL_RIGS =
            Set.of("sr25", "asval", "vssvintorez", "ppsh41", "sa58", "dvl10urbana");

    /**
     * Left-hand positions in model pixels, read in the root frame, used only when neither a
     * sub-attachment grip nor a foregrip was found.
     */
    private static final Map<String, Vector3f> MANUAL_LEFT = Map.of(
            "mp5kreceiver", new Vector3f(-1.5F, 10.2F, -3.0F),
            "mp5sdreceiver", new Vector3f(-1.7F, 10.1F, -4.5F),
            "db50receiver", new Vector3f(-1.4F, 7.6F, -3.5F),
            "dbstreceiver", new Vector3f(-1.4F, 7.6F, -3.5F),
            "sv98", new Vector3f(0F, 5.5F, 4.0F)
    );

    /**
     * Magnet range. At 2.5 px or less from the magazine box the whole gap is pulled, falling to
     * nothing at 5 px, and the result is scaled by the strength passed to magnet.
     */
    private static final float MAGNET_FULL = 2.5F * PX;
    private static final float MAGNET_END = 5.0F * PX;

    /**
     * Animation sets in which the left hand copies the right hand's offset instead of seeking a
     * foregrip.
     */
    private static final Set<String> PISTOL_SETS = Set.of("glock_animation");

    /**
     * Receiver bone names accepted as a pistol grip when no pistol-grip category part exists. The
     * whole name must match, in any letter case.
     */
    private static final Pattern RECEIVER_GRIP =
            Pattern.compile("^(grip|grip\\d*|grip_\\d+|pistol_?grip|gripframe|grip_lower|griproundpart|grip_default)$",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Receiver bone names taken as the magazine when no magazine category part exists.
     */
    private static final Pattern RECEIVER_MAG =
            Pattern.compile("^(magazine|mag|mag_and_bullet|mag_\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * Matched anywhere in a handguard's part name, so a handguard with a built-in grip counts as a
     * foregrip candidate.
     */
    private static final Pattern HANDGUARD_FOREGRIP =
            Pattern.compile("foregrip|vertgrip", Pattern.CASE_INSENSITIVE);

    /**
     * Description keys naming each geometry's category and part.
     */
    public static final String CATEGORY_KEY = "eftmod_category";
    public static final String PART_KEY = "eftmod_part";

    /**
     * Bone metadata map that also carries the grip data. apply only adjusts hands when it receives
     * this type with grip set.
     */
    @Environment(EnvType.CLIENT)
    public static final class BoneMap extends HashMap<String, BoneMeta> {
        /**
         * Result of collect for this model. It stays null when collect returned null, and apply
         * then skips all hand work.
         */
        public Data grip;

        public Set<String> hotGroups;
    }

    /**
     * One cube as an axis-aligned box {minX, minY, minZ, maxX, maxY, maxZ} in model-space blocks,
     * tagged with the category, part and bone it came from.
     */
    @Environment(EnvType.CLIENT)
    private record Cube(String category, String part, String bone, float[] box) {}

    /**
     * Point the palm should reach, given in the frame of bone. delta resolves that bone to its
     * nearest animated ancestor before transforming the point.
     */
    @Environment(EnvType.CLIENT)
    private record Target(Vector3f point, String bone) {}

    /**
     * Grip facts for one model: built by collect, extended by apply's caches.
     */
    @Environment(EnvType.CLIENT)
    public static final class Data {
        final String receiver;
        /**
         * Union of all receiver lefthand_pos boxes; palmLocal derives the palm point from it.
         */
        final float[] leftArm;
        final float[] rightArm;
        final Target pistolGrip;
        final Target foregrip;
        final Target magazine;
        /**
         * Every cube except hand markers; searched for foregrips, sub-attachment mounts and the
         * nearest surface.
         */
        final List<Cube> body;

        /**
         * Measured offsets per animation set, plus the sub-grip when one exists. computeIfAbsent
         * does not store a null measurement, so such a key is measured again on the next call.
         */
        final Map<String, Offsets> offsets = new HashMap<>();

        /**
         * Magazine box per bone name, the union of that bone's magazine cubes, read by magnet.
         */
        final Map<String, float[]> magBoxes = new HashMap<>();

        Data(String receiver, float[] leftArm, float[] rightArm,
             Target pistolGrip, Target foregrip, Target magazine,
             List<Cube> body) {
            this.receiver = receiver;
            this.leftArm = leftArm;
            this.rightArm = rightArm;
            this.pistolGrip = pistolGrip;
            this.foregrip = foregrip;
            this.magazine = magazine;
            this.body = body;
        }
    }

    /**
     * Returns null when the receiver lacks either hand marker or no other cubes exist. Geometries
     * without a description or a bones array are skipped. If several geometries are receivers, the
     * last one's part names the receiver.
     */
    public static Data collect(JSONArray geometries) {
        List<Cube> cubes = new ArrayList<>();
        String receiver = "";

        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            if (geo == null) {
                continue;
            }
            JSONObject desc = geo.optJSONObject("description");
            JSONArray bones = geo.optJSONArray("bones");
            if (desc == null || bones == null) {
                continue;
            }
            String category = desc.optString(CATEGORY_KEY, "");
            String part = desc.optString(PART_KEY, "");
            if ("6 - Receiver".equals(category)) {
                receiver = part.toLowerCase(Locale.ROOT);
            }

            // Indexes bones by parent name so walk can descend from each root. Only bones without
            // a parent start a walk.
            Map<String, List<JSONObject>> children = new HashMap<>();
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && bone.has("parent")) {
                    children.computeIfAbsent(bone.getString("parent"), k -> new ArrayList<>()).add(bone);
                }
            }
            // Model space is mirrored on X.
            Matrix4f start = new Matrix4f().scale(-1F, 1F, 1F);
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && !bone.has("parent")) {
                    walk(bone, start, children, category, part, cubes);
                }
            }
        }

        // Hand markers count only inside the receiver. Markers with these names in other parts are
        // dropped entirely rather than kept as body.
        float[] leftArm = null;
        float[] rightArm = null;
        List<Cube> body = new ArrayList<>();
        for (Cube c : cubes) {
            boolean receiverPart = "6 - Receiver".equals(c.category);
            if (receiverPart && c.bone.equalsIgnoreCase("lefthand_pos")) {
                leftArm = union(leftArm, c.box);
            } else if (receiverPart && c.bone.equalsIgnoreCase("righthand_pos")) {
                rightArm = union(rightArm, c.box);
            } else if (!c.bone.equalsIgnoreCase("lefthand_pos") && !c.bone.equalsIgnoreCase("righthand_pos")) {
                body.add(c);
            }
        }

        if (leftArm == null || rightArm == null || body.isEmpty()) {
            return null;
        }

        // A dedicated pistol-grip part wins, otherwise receiver bones named like a grip. The
        // target is the box centre shifted by RIGHT_BIAS in the first cube's bone frame, and it is
        // set only when the box is at least 2.5 px tall.
        List<Cube> pistol = select(body, cube -> "9 - Pistol Grips".equals(cube.category));
        if (pistol.isEmpty()) {
            pistol = select(body, cube -> "6 - Receiver".equals(cube.category)
                    && RECEIVER_GRIP.matcher(cube.bone).matches());
        }
        Target pistolGrip = null;
        if (!pistol.isEmpty()) {
            float[] box = boxOf(pistol);
            if (box[4] - box[1] >= MIN_GRIP_HEIGHT) {
                pistolGrip = new Target(centre(box).sub(RIGHT_BIAS), pistol.get(0).bone);
            }
        }

        // A manual grip replaces whatever was found. For example, ppsh41 gives (0, 7.3, 9.0) px =
        // (0, 0.45625, 0.5625) blocks before the bias.
        Vector3f manualGrip = MANUAL_GRIP.get(receiver);
        if (manualGrip != null) {
            pistolGrip = new Target(new Vector3f(manualGrip).mul(PX).sub(RIGHT_BIAS), "root");
        }

        // Foregrip candidates are grip parts other than bipods, plus handguards whose part name
        // mentions a foregrip. verticalGrip keeps only their lower portion.
        List<Cube> fore = select(body, cube ->
                ("3 - Grips".equals(cube.category) && !cube.part.toLowerCase(Locale.ROOT).contains("bipod"))
                        || ("2 - Handguard".equals(cube.category)
                        && HANDGUARD_FOREGRIP.matcher(cube.part).find()));
        Target foregrip = null;
        List<Cube> vertical = verticalGrip(fore);
        if (vertical != null) {
            foregrip = new Target(centre(boxOf(vertical)).sub(LEFT_BIAS), vertical.get(0).bone);
        }

        // When there is no magazine part, receiver bones named like a magazine are used instead.
        List<Cube> mags = select(body, cube -> "7 - Magazines".equals(cube.category));
        if (mags.isEmpty()) {
            mags = select(body, cube -> "6 - Receiver".equals(cube.category)
                    && RECEIVER_MAG.matcher(cube.bone).matches());
        }
        Target magazine = null;
        if (!mags.isEmpty()) {
            float[] box = boxOf(mags);
            // The target sits near the magazine's top: down by 35% of its height but at most 3 px.
            // A 10 px tall box puts it 3 px below the top; a 4 px box puts it 1.4 px below.
            float height = box[4] - box[1];

            magazine = new Target(new Vector3f(
                    (box[0] + box[3]) * 0.5F,
                    box[4] - Math.min(3.0F * PX, 0.35F * height),
                    (box[2] + box[5]) * 0.5F), mags.get(0).bone);
        }

        Data data = new Data(receiver, leftArm, rightArm, pistolGrip, foregrip, magazine, body);

        // Per-bone boxes come from the cubes chosen above, so a magazine found among receiver
        // bones is also used by the magnet.
        for (Cube c : mags) {
            data.magBoxes.merge(c.bone, c.box, HandGrip::union);
        }
        return data;
    }

    /**
     * Reload bones that can move a magazine, in priority order. The first one animated by any
     * reload clip becomes the anchor.
     */
    private static final String[] MAG_ANCHORS = {"mag_and_bullet", "Magazine", "magazine",
            "mag_and_lefthand", "lefthand_and_mag"};
    /**
     * Bones that carry both the magazine and the left hand.
     */
    private static final String[] HAND_CARRIERS = {"mag_and_lefthand", "lefthand_and_mag"};

    /**
     * Sets whose left hand must follow a given carrier during reload. The entry is dropped when no
     * reload clip animates that bone.
     */
    private static final Map<String, String> SET_HAND_CARRIER = Map.of(
            "adar_animation", "mag_and_lefthand",
            "ak_animation", "lefthand_and_mag");

    /**
     * Inspect clips push the root 4 px toward -Z, easing in over the first 0.3 and out over the
     * last 0.3 of clip time.
     */
    private static final float INSPECT_PUSH_PX = 4.0F;
    private static final float INSPECT_PUSH_EASE = 0.3F;
    /**
     * Longest blend toward the idle pose at the start or end of a clip.
     */
    private static final float SETTLE = 0.15F;

    /**
     * Re-parents entries of meta so the reload animation moves magazine parts and the left hand.
     * Bones listed in receiverBones are never moved. A non-null receiverMagBone skips the final
     * step that hangs loose magazine bones under the anchor. The method returns early when the
     * receiver, its loaded clips, both anchor and carrier, or all magazine cubes are missing.
     */
    public static void linkReloadRig(Map<String, BoneMeta> meta, JSONArray geometries,
                                     Set<String> receiverBones, String receiverMagBone) {
        // Unlike collect, this takes the first receiver geometry.
        String receiver = null;
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            JSONObject desc = geo == null ? null : geo.optJSONObject("description");
            if (desc != null && "6 - Receiver".equals(desc.optString(CATEGORY_KEY, ""))) {
                receiver = desc.optString(PART_KEY, "").toLowerCase(Locale.ROOT);
                break;
            }
        }
        if (receiver == null || receiver.isEmpty()) {
            return;
        }
        String set = AnimationSystem.animationSetFor(receiver);
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get(set);
        if (clips == null) {
            return;
        }
        // allBones holds every bone that any clip animates; reloadBones holds only those animated
        // by clips whose name starts with reload.
        Set<String> reloadBones = new HashSet<>();
        Set<String> allBones = new HashSet<>();
        for (Map.Entry<String, AnimationSystem.AnimationClip> e : clips.entrySet()) {
            allBones.addAll(e.getValue().bones().keySet());
            if (e.getKey().startsWith("reload")) {
                reloadBones.addAll(e.getValue().bones().keySet());
            }
        }

        String anchor = null;
        for (String name : MAG_ANCHORS) {
            if (reloadBones.contains(name)) {
                anchor = name;
                break;
            }
        }
        // The carrier must differ from the anchor. For example, when the anchor is
        // mag_and_lefthand, only lefthand_and_mag can be the carrier.
        String carrier = null;
        for (String name : HAND_CARRIERS) {
            if (reloadBones.contains(name) && !name.equals(anchor)) {
                carrier = name;
                break;
            }
        }
        String handCarrier = SET_HAND_CARRIER.get(set);
        if (handCarrier != null && !reloadBones.contains(handCarrier)) {
            handCarrier = null;
        }
        // A hand carrier alone is not enough to continue.
        if (anchor == null && carrier == null) {
            return;
        }

        // Magazine boxes are rebuilt from the raw geometry here; nothing from collect is used.
        List<Cube> magCubes = new ArrayList<>();
        Matrix4f start = new Matrix4f().scale(-1F, 1F, 1F);
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            JSONObject desc = geo == null ? null : geo.optJSONObject("description");
            JSONArray bones = geo == null ? null : geo.optJSONArray("bones");
            if (desc == null || bones == null
                    || !"7 - Magazines".equals(desc.optString(CATEGORY_KEY, ""))) {
                continue;
            }
            Map<String, List<JSONObject>> children = new HashMap<>();
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && bone.has("parent")) {
                    children.computeIfAbsent(bone.getString("parent"), k -> new ArrayList<>()).add(bone);
                }
            }
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && !bone.has("parent")) {
                    walk(bone, start, children, "7 - Magazines", "", magCubes);
                }
            }
        }
        if (magCubes.isEmpty()) {
            return;
        }
        float[] box = boxOf(magCubes);

        // Pivot of the magazine centre, back in model pixels with X unflipped.
        Vector3f pivot = new Vector3f(
                -(box[0] + box[3]) * 0.5F,
                (box[1] + box[4]) * 0.5F,
                (box[2] + box[5]) * 0.5F).div(PX);

        // Hangs the left hand under handCarrier only if it is not already below it and no other
        // animated bone lies between it and the root; the ancestor walk stops after 64 steps. A
        // newly made carrier takes the hand's old parent and the magazine centre as its pivot, so
        // lefthand -> root becomes lefthand -> mag_and_lefthand -> root. A carrier already in meta
        // keeps its own parent.
        BoneMeta hand = meta.get("lefthand");
        if (handCarrier != null && hand != null) {
            boolean carried = false;
            boolean animatedBetween = false;
            String current = hand.parent();
            for (int guard = 0; current != null && guard++ < 64; ) {
                if (current.equals(handCarrier)) {
                    carried = true;
                } else if (!"root".equals(current) && allBones.contains(current)) {
                    animatedBetween = true;
                }
                BoneMeta m = meta.get(current);
                current = m != null ? m.parent() : null;
            }
            if (!carried && !animatedBetween) {
                if (!meta.containsKey(handCarrier)) {
                    meta.put(handCarrier, new BoneMeta(handCarrier, new Vector3f(pivot), hand.parent()));
                }
                meta.put("lefthand", new BoneMeta(hand.name(), hand.pivot(), handCarrier));
            }
        }

        // For each magazine geometry, its own anchor is moved under the carrier. That anchor is
        // the first MAG_ANCHORS name the geometry contains that a reload clip animates and that is
        // not the carrier.
        if (carrier != null && meta.containsKey(carrier)) {
            for (int g = 0; g < geometries.length(); g++) {
                JSONObject geo = geometries.optJSONObject(g);
                JSONObject desc = geo == null ? null : geo.optJSONObject("description");
                JSONArray bones = geo == null ? null : geo.optJSONArray("bones");
                if (desc == null || bones == null
                        || !"7 - Magazines".equals(desc.optString(CATEGORY_KEY, ""))) {
                    continue;
                }
                Set<String> names = new HashSet<>();
                for (int b = 0; b < bones.length(); b++) {
                    JSONObject bone = bones.optJSONObject(b);
                    if (bone != null) {
                        names.add(bone.optString("name", ""));
                    }
                }
                String own = null;
                for (String name : MAG_ANCHORS) {
                    if (names.contains(name) && reloadBones.contains(name) && !name.equals(carrier)) {
                        own = name;
                        break;
                    }
                }
                if (own == null || receiverBones.contains(own) || !meta.containsKey(own)) {
                    continue;
                }
                List<String> chain = chainOf(meta, own);
                boolean animated = false;
                for (String b : chain) {
                    if (!"root".equals(b) && allBones.contains(b)) {
                        animated = true;
                        break;
                    }
                }
                // The anchor is skipped when it already hangs below the carrier or below another
                // animated bone, or when the carrier hangs below it, since re-parenting would then
                // form a cycle.
                if (chain.contains(carrier) || animated || chainOf(meta, carrier).contains(own)) {
                    continue;
                }
                BoneMeta m = meta.get(own);
                meta.put(own, new BoneMeta(m.name(), m.pivot(), carrier));
            }
        }

        if (receiverMagBone != null || anchor == null) {
            return;
        }
        // Magazine bone names the reload clips animate. A magazine geometry containing any of them
        // is already driven and is left alone.
        Set<String> clipMagBones = new HashSet<>(List.of(MAG_ANCHORS));
        clipMagBones.addAll(List.of(HAND_CARRIERS));
        clipMagBones.retainAll(reloadBones);

        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            JSONObject desc = geo == null ? null : geo.optJSONObject("description");
            JSONArray bones = geo == null ? null : geo.optJSONArray("bones");
            if (desc == null || bones == null
                    || !"7 - Magazines".equals(desc.optString(CATEGORY_KEY, ""))) {
                continue;
            }
            boolean linked = false;
            for (int b = 0; b < bones.length() && !linked; b++) {
                JSONObject bone = bones.optJSONObject(b);
                linked = bone != null && clipMagBones.contains(bone.optString("name", ""));
            }
            if (linked) {
                continue;
            }
            // Each root bone of an undriven magazine is placed under the anchor. Missing anchor
            // and carrier bones are created first, with the magazine centre as pivot; the carrier
            // hangs under root.
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null || bone.has("parent")) {
                    continue;
                }
                String name = bone.optString("name", "");
                BoneMeta top = meta.get(name);
                if (top == null || receiverBones.contains(name) || name.equals(anchor)) {
                    continue;
                }

                if (!meta.containsKey(anchor)) {
                    String parent = "root";
                    if (carrier != null) {
                        if (!meta.containsKey(carrier)) {
                            meta.put(carrier, new BoneMeta(carrier, new Vector3f(pivot), "root"));
                        }
                        parent = carrier;
                    }
                    meta.put(anchor, new BoneMeta(anchor, new Vector3f(pivot), parent));
                }
                meta.put(name, new BoneMeta(top.name(), top.pivot(), anchor));
            }
        }
    }

    /**
     * Ancestors of bone, nearest first, not including bone itself. The list is capped at 64
     * entries, so a parent loop in meta still ends.
     */
    private static List<String> chainOf(Map<String, BoneMeta> meta, String bone) {
        List<String> out = new ArrayList<>();
        BoneMeta m = meta.get(bone);
        String current = m != null ? m.parent() : null;
        while (current != null && out.size() < 64) {
            out.add(current);
            BoneMeta p = meta.get(current);
            current = p != null ? p.parent() : null;
        }
        return out;
    }

    /**
     * Appends one Cube per cube under bone and its descendants. Each bone's pivot rotation is
     * applied to a copy of the parent matrix, so siblings do not affect each other, and a cube's
     * own pivot rotation applies to that cube only. All 8 corners are transformed and re-boxed, so
     * a rotated cube yields its axis-aligned bounds, which can be larger than the cube itself.
     */
    private static void walk(JSONObject bone, Matrix4f parent, Map<String, List<JSONObject>> children,
                             String category, String part, List<Cube> out) {
        Matrix4f m = new Matrix4f(parent);
        rotateAbout(m, bone.optJSONArray("pivot"), bone.optJSONArray("rotation"));
        String name = bone.optString("name", "");

        JSONArray cubes = bone.optJSONArray("cubes");
        if (cubes != null) {
            for (int i = 0; i < cubes.length(); i++) {
                JSONObject cube = cubes.optJSONObject(i);
                if (cube == null) {
                    continue;
                }
                JSONArray o = cube.optJSONArray("origin");
                JSONArray s = cube.optJSONArray("size");
                if (o == null || s == null) {
                    continue;
                }
                Matrix4f cm = new Matrix4f(m);
                rotateAbout(cm, cube.optJSONArray("pivot"), cube.optJSONArray("rotation"));
                float[] box = null;
                // Bits 0, 1 and 2 of corner select the max X, Y and Z. Corner 5, for example, is
                // (origin.x+size.x, origin.y, origin.z+size.z).
                for (int corner = 0; corner < 8; corner++) {
                    Vector3f v = new Vector3f(
                            (float) (o.getDouble(0) + ((corner & 1) != 0 ? s.getDouble(0) : 0)) * PX,
                            (float) (o.getDouble(1) + ((corner & 2) != 0 ? s.getDouble(1) : 0)) * PX,
                            (float) (o.getDouble(2) + ((corner & 4) != 0 ? s.getDouble(2) : 0)) * PX);
                    cm.transformPosition(v);
                    box = union(box, new float[]{v.x, v.y, v.z, v.x, v.y, v.z});
                }
                out.add(new Cube(category, part, name, box));
            }
        }
        // Children are looked up by name, so bones sharing a name share children.
        for (JSONObject child : children.getOrDefault(name, List.of())) {
            walk(child, m, children, category, part, out);
        }
    }

    /**
     * Rotates about the pivot: translate to it, rotate, translate back. Pivots are in pixels and
     * angles in degrees, and the X and Z angles are negated. Because JOML post-multiplies, a point
     * is turned about X first, then Y, then Z. A pivot or rotation with fewer than 3 entries is
     * ignored.
     */
    private static void rotateAbout(Matrix4f m, JSONArray pivot, JSONArray rotation) {
        float px = 0F, py = 0F, pz = 0F;
        if (pivot != null && pivot.length() >= 3) {
            px = (float) pivot.getDouble(0) * PX;
            py = (float) pivot.getDouble(1) * PX;
            pz = (float) pivot.getDouble(2) * PX;
        }
        m.translate(px, py, pz);
        if (rotation != null && rotation.length() >= 3) {
            m.rotateZ((float) Math.toRadians(-rotation.getDouble(2)));
            m.rotateY((float) Math.toRadians(rotation.getDouble(1)));
            m.rotateX((float) Math.toRadians(-rotation.getDouble(0)));
        }
        m.translate(-px, -py, -pz);
    }

    /**
     * Keeps the cubes whose centre lies in the lower 60% of the candidates' overall height; a span
     * of Y 0 to 10 px cuts at 6 px. Returns null for an empty list, a set under 2.5 px tall, or
     * when no cube lies below the cut.
     */
    private static List<Cube> verticalGrip(List<Cube> cubes) {
        if (cubes.isEmpty()) {
            return null;
        }
        float[] box = boxOf(cubes);
        if (box[4] - box[1] < MIN_GRIP_HEIGHT) {
            return null;
        }
        float cut = box[1] + 0.60F * (box[4] - box[1]);
        List<Cube> low = select(cubes, c -> (c.box[1] + c.box[4]) * 0.5F < cut);
        return low.isEmpty() ? null : low;
    }

    /**
     * Runs without a clip time, which turns off the idle settle and the inspect push.
     */
    public static void apply(Map<String, BoneMeta> bones, String set,
                             AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local) {
        apply(bones, set, clip, local, -1F);
    }

    /**
     * Runs without sub-attachments.
     */
    public static void apply(Map<String, BoneMeta> bones, String set,
                             AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local, float time) {
        apply(bones, set, clip, local, time, null);
    }

    /**
     * Edits local in place, where local holds each bone's animated local matrix for this frame,
     * and time is negative when unknown. The order matters. The settle rewrites local toward idle
     * first, then the root shifts apply, then the per-hand offsets on the settled pose, then the
     * magnet, and attachmentPose last. Each step reads world matrices built from the matrices
     * already changed.
     */
    public static void apply(Map<String, BoneMeta> bones, String set,
                             AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local,
                             float time, String subAttachments) {
        if (clip == null) {
            return;
        }

        // The settle weight returned here weakens the magnet below.
        float settle = settle(set, clip, local, bones, time);

        Map<String, AnimationSystem.AnimationClip> setClips = AnimationSystem.ANIMATION_CACHE.get(set);
        if (time >= 0 && setClips != null && setClips.get("inspect") == clip) {
            // At time 0.15, w is 0.5, smoothstep keeps 0.5, and the root moves 2 px toward -Z.
            float w = Math.min(1F, Math.min(time / INSPECT_PUSH_EASE,
                    (clip.length() - time) / INSPECT_PUSH_EASE));
            w = smoothstep(0F, 1F, Math.max(0F, w));
            Matrix4f root = local.get("root");
            Matrix4f push = new Matrix4f().translation(0F, 0F, -INSPECT_PUSH_PX * PX * w);
            // Pre-multiplying moves the root in its parent frame after the animation's own
            // transform.
            local.put("root", root == null ? push : push.mul(root));
        }
        // Without grip data only the settle and inspect steps run.
        if (!(bones instanceof BoneMap map) || map.grip == null) {
            return;
        }
        Data data = map.grip;

        Tweak tweak = TWEAKS.get(data.receiver);
        // For example, m1911a1 moves the whole rig 2.5 px toward -Z.
        if (tweak != null && tweak.rootShift.lengthSquared() > 0F) {
            Matrix4f root = local.get("root");
            Matrix4f shift = new Matrix4f().translation(new Vector3f(tweak.rootShift).mul(PX));
            local.put("root", root == null ? shift : shift.mul(root));
        }

        Target subGrip = subAttachmentGrip(data, subAttachments);
        // Offsets depend on the sub-attachment grip, so its bone and point join the set name in
        // the cache key.
        String key = subGrip == null ? set : set + "|" + subGrip.bone + "|" + subGrip.point;
        Offsets o = data.offsets.computeIfAbsent(key, k -> measure(data, bones, set, subGrip));

        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get(set);
        // In the idle clip the hands take the full correction, and no reload behaviour runs.
        boolean idle = clips != null && clips.get("static_idle") == clip;
        boolean reload = !idle && isReloadClip(clips, clip);

        float magnetStrength = 0F;
        if (reload) {
            // The magnet grows as the left hand leaves its idle spot: 0.2 blocks (3.2 px) away
            // gives about 0.48. It is scaled down further while the pose is settling toward idle.
            float away = leftHandAway(data, bones, clips, clip, local);
            magnetStrength = (1F - settle) * smoothstep(FADE_START, FADE_END, away);
        }

        // With nothing measured, the magnet and the attachment pose still apply.
        if (o == null) {
            if (reload) {
                magnet(data, bones, clip, local, magnetStrength);
            }
            attachmentPose(data, bones, clip, local);
            return;
        }

        // The roll is post-multiplied, so it turns the hand in its own frame. It applies only when
        // the left marker resolves to the bone named lefthand.
        if (o.leftRoll != null) {
            String hand = resolve("lefthand_pos", bones, clip);
            Matrix4f self = local.get(hand);
            if (self != null && hand.equalsIgnoreCase("lefthand")) {
                local.put(hand, new Matrix4f(self).mul(o.leftRoll));
            }
        }

        // World matrices computed while handling one hand are cached and reused for the other
        // within this loop.
        Map<String, Matrix4f> cache = new HashMap<>();
        for (Side s : new Side[]{o.left, o.right}) {
            if (s == null) {
                continue;
            }
            Matrix4f self = local.get(s.bone);
            if (self == null) {
                continue;
            }

            // Fade the correction out as the palm leaves its idle position.
            float weight = 1F;
            // Outside idle, the palm is located relative to the root and compared with its idle
            // spot. 0.2 blocks (3.2 px) of travel gives a weight of about 0.52.
            if (!idle) {
                Matrix4f handWorld = AnimationEvaluator.getAnimatedWorldMatrix(s.bone, local, bones, cache);
                Matrix4f rootWorld = AnimationEvaluator.getAnimatedWorldMatrix("root", local, bones, cache);
                Vector3f palm = handWorld.transformPosition(new Vector3f(s.palmLocal));
                new Matrix4f(rootWorld).invert().transformPosition(palm);
                float moved = palm.distance(s.idlePalmRoot);
                weight = 1F - smoothstep(FADE_START, FADE_END, moved);
            }
            // During reload the measured offset hands over to the reload offset as the hand moves,
            // so at weight 0 only reloadOffset remains.
            Vector3f d = new Vector3f(s.parentOffset).mul(weight);
            if (reload && s.reloadOffset != null) {
                d.add(new Vector3f(s.reloadOffset).mul(1F - weight));
            }
            if (d.lengthSquared() == 0F) {
                continue;
            }
            // Offsets are stored in the parent frame, so the translation is pre-multiplied.
            local.put(s.bone, new Matrix4f().translation(d).mul(self));
        }
        if (reload) {
            magnet(data, bones, clip, local, magnetStrength);
        }
        attachmentPose(data, bones, clip, local);
    }

    /**
     * Blends local toward the idle pose at time 0 near the start and end of one-shot clips, and
     * returns the blend weight, or 0 when nothing was blended. Looping clips, unknown time, static
     * clips, shoot and the idle clip itself never settle. draw, reload_loop and reload_end skip
     * the start; put_away, reload_intro clips and reload_loop skip the end. The span is 0.15 or a
     * quarter of the clip, whichever is shorter, so a clip of length 0.4 blends over 0.1 at each
     * end, with weight 1 at time 0.
     */
    private static float settle(String set, AnimationSystem.AnimationClip clip,
                                Map<String, Matrix4f> local, Map<String, BoneMeta> bones, float time) {
        if (time < 0 || clip.loop()) {
            return 0F;
        }
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get(set);
        if (clips == null) {
            return 0F;
        }
        AnimationSystem.AnimationClip idle = clips.get("static_idle");
        if (idle == null || idle == clip) {
            return 0F;
        }

        String name = clipName(clips, clip);
        if (name == null || name.startsWith("static") || name.equals("shoot")) {
            return 0F;
        }

        boolean easeIn = !name.equals("draw") && !name.equals("reload_loop") && !name.equals("reload_end");
        boolean easeOut = !name.equals("put_away") && !name.startsWith("reload_intro") && !name.equals("reload_loop");
        float length = clip.length();
        float span = Math.min(SETTLE, length * 0.25F);
        if (span <= 0F) {
            return 0F;
        }
        float w = 0F;
        if (easeIn) {
            w = Math.max(w, 1F - smoothstep(0F, span, time));
        }
        if (easeOut) {
            w = Math.max(w, smoothstep(length - span, length, time));
        }
        if (w <= 0F) {
            return 0F;
        }
        // Bones missing from local blend from the identity matrix; bones absent from the idle pose
        // keep their animated matrix.
        Map<String, Matrix4f> idleLocal = AnimationEvaluator.evaluate(idle, bones, 0F);
        for (Map.Entry<String, Matrix4f> e : idleLocal.entrySet()) {
            Matrix4f from = local.get(e.getKey());
            local.put(e.getKey(), blend(from != null ? from : new Matrix4f(), e.getValue(), w));
        }
        return w;
    }

    /**
     * JOML's lerp interpolates each matrix entry linearly; it does not blend rotations.
     */
    private static Matrix4f blend(Matrix4f a, Matrix4f b, float w) {
        return new Matrix4f(a).lerp(b, w);
    }

    /**
     * Reverse lookup by identity; null when clip is not in the set.
     */
    private static String clipName(Map<String, AnimationSystem.AnimationClip> clips,
                                   AnimationSystem.AnimationClip clip) {
        for (Map.Entry<String, AnimationSystem.AnimationClip> e : clips.entrySet()) {
            if (e.getValue() == clip) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Weight for lowering the left hand; 0 or less turns the step off.
     */
    public static float attachmentPoseT = 0F;
    /**
     * Drop in root-frame pixels; weight 0.5 moves the hand by (-2, -7, 4) px.
     */
    private static final Vector3f ATTACHMENT_LEFT_DROP = new Vector3f(-4F, -14F, 8F);

    /**
     * Turns the scaled drop from the root frame into the hand's parent frame and pre-multiplies it
     * onto the hand bone.
     */
    private static void attachmentPose(Data data, Map<String, BoneMeta> bones,
                                       AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local) {
        float t = attachmentPoseT;
        if (t <= 0F) {
            return;
        }
        String hand = resolve("lefthand_pos", bones, clip);
        Matrix4f self = local.get(hand);
        if (self == null || "root".equals(hand)) {
            return;
        }
        Map<String, Matrix4f> cache = new HashMap<>();
        Matrix4f rootWorld = AnimationEvaluator.getAnimatedWorldMatrix("root", local, bones, cache);
        BoneMeta meta = bones.get(hand);
        Matrix4f parentWorld = (meta == null || meta.parent() == null) ? new Matrix4f()
                : AnimationEvaluator.getAnimatedWorldMatrix(meta.parent(), local, bones, cache);
        Vector3f d = rootWorld.transformDirection(new Vector3f(ATTACHMENT_LEFT_DROP).mul(PX * t));
        new Matrix4f(parentWorld).invert().transformDirection(d);
        local.put(hand, new Matrix4f().translation(d).mul(self));
    }

    /**
     * Grip geometry per sub-attachment name, loaded once. A missing or failed load is stored as an
     * empty list and not loaded again.
     */
    private static final Map<String, List<Cube>> SUB_GRIP_CUBES = new HashMap<>();

    /**
     * Finds the first grip sub-attachment whose mount has a marker bone in the body, places its
     * geometry at that marker, and returns a left-hand target built the same way as collect's
     * foregrip. Returns null when none fits. The string "null" counts as no attachments.
     */
    private static Target subAttachmentGrip(Data data, String subAttachments) {
        if (subAttachments == null || subAttachments.isBlank() || "null".equalsIgnoreCase(subAttachments)) {
            return null;
        }
        for (EFTModMain.SubAttachment sub : EFTModMain.parseSubAttachments(subAttachments)) {
            String name = sub.subAttName().toLowerCase(Locale.ROOT);
            if (sub.isEmpty() || !name.contains("grip")) {
                continue;
            }
            String mountId = sub.mount().toLowerCase(Locale.ROOT);
            List<Cube> marker = select(data.body, cube -> cube.bone.equalsIgnoreCase(mountId));
            if (marker.isEmpty()) {
                continue;
            }
            List<Cube> grip = SUB_GRIP_CUBES.computeIfAbsent(name, HandGrip::loadSubAttachment);
            if (grip.isEmpty()) {
                continue;
            }

            float[] m = boxOf(marker);
            // The grip sits at the marker's X/Y centre and its max Z face. It is then turned about
            // Z by the mount's side: 180° for _lower, -90° for _right and -270° for _left.
            Matrix4f place = new Matrix4f().translation((m[0] + m[3]) * 0.5F, (m[1] + m[4]) * 0.5F, m[5]);
            String type = EFTModMain.getMountType(mountId);
            if (type.endsWith("_lower")) {
                place.rotateZ((float) Math.PI);
            } else if (type.endsWith("_right")) {
                place.rotateZ(-(float) Math.PI / 2F);
            } else if (type.endsWith("_left")) {
                place.rotateZ(-3F * (float) Math.PI / 2F);
            }
            List<Cube> placed = new ArrayList<>();
            // Corners are re-boxed after placement, as in walk.
            for (Cube c : grip) {
                float[] box = null;
                for (int corner = 0; corner < 8; corner++) {
                    Vector3f v = place.transformPosition(new Vector3f(
                            (corner & 1) != 0 ? c.box[3] : c.box[0],
                            (corner & 2) != 0 ? c.box[4] : c.box[1],
                            (corner & 4) != 0 ? c.box[5] : c.box[2]));
                    box = union(box, new float[]{v.x, v.y, v.z, v.x, v.y, v.z});
                }
                placed.add(new Cube("3 - Grips", name, marker.get(0).bone, box));
            }
            List<Cube> vertical = verticalGrip(placed);
            if (vertical == null) {
                continue;
            }
            return new Target(centre(boxOf(vertical)).sub(LEFT_BIAS), marker.get(0).bone);
        }
        return null;
    }

    /**
     * Reads configs/subatt/<name>.json from the classpath and boxes its cubes as collect does. A
     * missing file or a missing minecraft:geometry array gives an empty list. On an exception the
     * message is printed and the cubes gathered so far are returned.
     */
    private static List<Cube> loadSubAttachment(String name) {
        List<Cube> out = new ArrayList<>();
        try (InputStream is = HandGrip.class.getClassLoader().getResourceAsStream("configs/subatt/" + name + ".json")) {
            if (is == null) {
                return out;
            }
            JSONObject json = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray geometries = json.optJSONArray("minecraft:geometry");
            if (geometries == null) {
                return out;
            }
            Matrix4f start = new Matrix4f().scale(-1F, 1F, 1F);
            for (int g = 0; g < geometries.length(); g++) {
                JSONObject geo = geometries.optJSONObject(g);
                JSONArray bones = geo == null ? null : geo.optJSONArray("bones");
                if (bones == null) {
                    continue;
                }
                Map<String, List<JSONObject>> children = new HashMap<>();
                for (int b = 0; b < bones.length(); b++) {
                    JSONObject bone = bones.optJSONObject(b);
                    if (bone != null && bone.has("parent")) {
                        children.computeIfAbsent(bone.getString("parent"), k -> new ArrayList<>()).add(bone);
                    }
                }
                for (int b = 0; b < bones.length(); b++) {
                    JSONObject bone = bones.optJSONObject(b);
                    if (bone != null && !bone.has("parent")) {
                        walk(bone, start, children, "3 - Grips", name, out);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[EFT] Sub-attachment grip scan failed for " + name + ": " + e.getMessage());
        }
        return out;
    }

    /**
     * Idle left-palm position per Data and idle clip. Weak keys let an entry go once its Data is
     * no longer referenced.
     */
    private static final Map<Data, Map<String, Vector3f>> IDLE_LEFT_PALM = new WeakHashMap<>();

    /**
     * Distance of the left palm from its idle spot, with both positions taken relative to the
     * root. With no idle clip it returns Float.MAX_VALUE, which gives full magnet strength.
     */
    private static float leftHandAway(Data data, Map<String, BoneMeta> bones,
                                      Map<String, AnimationSystem.AnimationClip> clips,
                                      AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local) {
        AnimationSystem.AnimationClip idle = clips == null ? null : clips.get("static_idle");
        if (idle == null) {
            return Float.MAX_VALUE;
        }
        // The idle clip's identity hash is the key, so a different idle clip object is measured
        // again.
        Vector3f rest = IDLE_LEFT_PALM
                .computeIfAbsent(data, d -> new HashMap<>())
                .computeIfAbsent(String.valueOf(System.identityHashCode(idle)),
                        k -> leftPalmRoot(data, bones, idle, AnimationEvaluator.evaluate(idle, bones, 0F)));
        return leftPalmRoot(data, bones, clip, local).distance(rest);
    }

    /**
     * Carries the palm point of the left marker box through the resolved hand bone's world matrix,
     * then back into the root frame.
     */
    private static Vector3f leftPalmRoot(Data data, Map<String, BoneMeta> bones,
                                         AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local) {
        Map<String, Matrix4f> cache = new HashMap<>();
        Vector3f palm = AnimationEvaluator.getAnimatedWorldMatrix(resolve("lefthand_pos", bones, clip), local, bones, cache)
                .transformPosition(palmLocal(data.leftArm));
        return new Matrix4f(AnimationEvaluator.getAnimatedWorldMatrix("root", local, bones, cache))
                .invert().transformPosition(palm);
    }

    /**
     * Pulls the left palm toward the closest point of the union of all magazine boxes, each moved
     * into the root frame by its resolved bone's animated matrix. Nothing happens when the palm is
     * inside the box (distance 0) or 5 px or more away. Under 2.5 px the whole gap times strength
     * is closed; at 3.75 px, half of it.
     */
    private static void magnet(Data data, Map<String, BoneMeta> bones,
                               AnimationSystem.AnimationClip clip, Map<String, Matrix4f> local, float strength) {
        if (data.magBoxes.isEmpty() || strength <= 0F) {
            return;
        }
        String hand = resolve("lefthand_pos", bones, clip);
        Matrix4f self = local.get(hand);
        if (self == null || "root".equals(hand)) {
            return;
        }
        Map<String, Matrix4f> cache = new HashMap<>();
        Matrix4f rootWorld = AnimationEvaluator.getAnimatedWorldMatrix("root", local, bones, cache);
        Matrix4f toRoot = new Matrix4f(rootWorld).invert();
        Vector3f palm = AnimationEvaluator.getAnimatedWorldMatrix(hand, local, bones, cache)
                .transformPosition(palmLocal(data.leftArm));
        toRoot.transformPosition(palm);

        float[] mag = null;
        for (Map.Entry<String, float[]> e : data.magBoxes.entrySet()) {
            Matrix4f m = new Matrix4f(toRoot)
                    .mul(AnimationEvaluator.getAnimatedWorldMatrix(resolve(e.getKey(), bones, clip), local, bones, cache));
            float[] b = e.getValue();
            for (int corner = 0; corner < 8; corner++) {
                Vector3f v = m.transformPosition(new Vector3f(
                        (corner & 1) != 0 ? b[3] : b[0],
                        (corner & 2) != 0 ? b[4] : b[1],
                        (corner & 4) != 0 ? b[5] : b[2]));
                mag = union(mag, new float[]{v.x, v.y, v.z, v.x, v.y, v.z});
            }
        }
        if (mag == null) {
            return;
        }

        Vector3f pull = new Vector3f(
                clamp(palm.x, mag[0], mag[3]) - palm.x,
                clamp(palm.y, mag[1], mag[4]) - palm.y,
                clamp(palm.z, mag[2], mag[5]) - palm.z);
        float dist = pull.length();
        if (dist <= 0F || dist >= MAGNET_END) {
            return;
        }
        pull.mul((1F - smoothstep(MAGNET_FULL, MAGNET_END, dist)) * strength);

        BoneMeta meta = bones.get(hand);
        Matrix4f parentWorld = (meta == null || meta.parent() == null) ? new Matrix4f()
                : AnimationEvaluator.getAnimatedWorldMatrix(meta.parent(), local, bones, cache);
        // The pull is in the root frame; it is turned into the hand's parent frame before being
        // pre-multiplied.
        Vector3f d = rootWorld.transformDirection(pull);
        new Matrix4f(parentWorld).invert().transformDirection(d);
        local.put(hand, new Matrix4f().translation(d).mul(self));
    }

    /**
     * True when clip is stored in the set under a name starting with reload.
     */
    private static boolean isReloadClip(Map<String, AnimationSystem.AnimationClip> clips,
                                        AnimationSystem.AnimationClip clip) {
        if (clips == null) {
            return false;
        }
        for (Map.Entry<String, AnimationSystem.AnimationClip> e : clips.entrySet()) {
            if (e.getValue() == clip) {
                return e.getKey().startsWith("reload");
            }
        }
        return false;
    }

    /**
     * Correction for one hand. bone is the resolved animated bone. parentOffset is the measured
     * shift and reloadOffset the reload shift (or null), both in that bone's parent frame.
     * palmLocal is the palm in bone space, and idlePalmRoot is the idle palm relative to the root,
     * used for fading.
     */
    @Environment(EnvType.CLIENT)
    private record Side(String bone, Vector3f parentOffset, Vector3f reloadOffset,
                        Vector3f palmLocal, Vector3f idlePalmRoot) {
    }

    /**
     * left and right may each be null. leftRoll is a roll about the left arm's vertical axis, or
     * null.
     */
    @Environment(EnvType.CLIENT)
    private record Offsets(Side left, Side right, Matrix4f leftRoll) {
    }

    /**
     * Measures, once per cache key, how far each palm is from its target in the idle pose at time
     * 0. The right hand aims at the pistol grip. In pistol sets the left hand copies the right;
     * otherwise it tries, in order, the sub-attachment grip, the foregrip, a manual position and,
     * for magwell receivers, the magazine. Failing those, if the palm is more than 2.5 px clear of
     * the body, it takes the magazine or the nearest surface. Tweaks are added afterwards. Returns
     * null without an idle clip or when nothing would change.
     */
    private static Offsets measure(Data data, Map<String, BoneMeta> bones, String set, Target subGrip) {
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get(set);
        AnimationSystem.AnimationClip idle = clips != null ? clips.get("static_idle") : null;
        if (idle == null) {
            return null;
        }
        Map<String, Matrix4f> local = AnimationEvaluator.evaluate(idle, bones, 0F);
        Map<String, Matrix4f> cache = new HashMap<>();
        Tweak tweak = TWEAKS.get(data.receiver);
        boolean pistol = PISTOL_SETS.contains(set);

        Vector3f dRight = null;
        if (data.pistolGrip != null) {
            dRight = delta(bones, idle, local, cache, "righthand", data.rightArm, data.pistolGrip, MAX_RIGHT);
        }

        Vector3f dLeft = null;
        if (pistol) {
            if (dRight != null) {
                dLeft = new Vector3f(dRight);
            }
        } else {
            Target target = subGrip != null ? subGrip : data.foregrip;
            Vector3f manualLeft = MANUAL_LEFT.get(data.receiver);
            if (target == null && manualLeft != null) {
                target = new Target(new Vector3f(manualLeft).mul(PX), "root");
            } else if (target == null && MAGWELL_RIGS.contains(data.receiver)
                    && data.magazine != null) {
                target = data.magazine;
            }
            if (target == null) {
                Vector3f palm = palmWorld(bones, idle, local, cache, "lefthand", data.leftArm);
                // FOREGRIP_RIGS skip the clearance test.
                if (palm != null && (FOREGRIP_RIGS.contains(data.receiver)
                        || nearestBody(data, bones, idle, local, cache, palm) > HOLDS_SOMETHING)) {
                    target = data.magazine != null ? data.magazine
                            : nearestSurface(data, bones, idle, local, cache, palm);
                }
            }
            if (target != null) {
                dLeft = delta(bones, idle, local, cache, "lefthand", data.leftArm, target, MAX_LEFT);
            }
        }

        Vector3f reloadLeft = null;
        Matrix4f leftRoll = null;
        if (tweak != null) {
            // A nonzero nudge yields an offset even when delta found none.
            dRight = nudged(dRight, tweak.right);

            // Left nudges are skipped when a sub-attachment grip is the target.
            if (subGrip == null) {
                dLeft = nudged(dLeft, tweak.left);
            }
            if (tweak.reloadLeft.lengthSquared() > 0F) {
                reloadLeft = new Vector3f(tweak.reloadLeft).mul(PX);
            }
            // Rolls about a vertical axis through the left arm box's X/Z centre; auga3receiver
            // turns it by -55°.
            if (tweak.leftRoll != 0F) {
                float cx = (data.leftArm[0] + data.leftArm[3]) * 0.5F;
                float cz = (data.leftArm[2] + data.leftArm[5]) * 0.5F;
                leftRoll = new Matrix4f().translation(cx, 0F, cz)
                        .rotateY((float) Math.toRadians(tweak.leftRoll))
                        .translate(-cx, 0F, -cz);
            }
        }

        Side right = dRight == null ? null : side(bones, idle, local, cache, "righthand", data.rightArm, dRight, null);
        // A left side can exist with only a reload offset, using a zero idle offset.
        Side left = (dLeft == null && reloadLeft == null) ? null
                : side(bones, idle, local, cache, "lefthand", data.leftArm,
                dLeft != null ? dLeft : new Vector3f(), reloadLeft);
        if (left == null && right == null && leftRoll == null) {
            return null;
        }
        return new Offsets(left, right, leftRoll);
    }

    /**
     * Adds a pixel nudge to d. A null d with the nudge (0, 4.2, 0.8) gives (0, 0.2625, 0.05)
     * blocks.
     */
    private static Vector3f nudged(Vector3f d, Vector3f nudgePx) {
        if (nudgePx.lengthSquared() == 0F) {
            return d;
        }
        Vector3f n = new Vector3f(nudgePx).mul(PX);
        return d == null ? n : n.add(d);
    }

    /**
     * Vector from the idle palm to the target, both in world space. Returns null when the gap is
     * at most 2.2 px or more than max, so a 10 px gap is kept for either hand and a 20 px gap only
     * for the left.
     */
    private static Vector3f delta(Map<String, BoneMeta> bones, AnimationSystem.AnimationClip idle,
                                  Map<String, Matrix4f> local, Map<String, Matrix4f> cache,
                                  String hand, float[] arm, Target target, float max) {
        Vector3f palm = palmWorld(bones, idle, local, cache, hand, arm);
        Matrix4f targetWorld = AnimationEvaluator.getAnimatedWorldMatrix(resolve(target.bone, bones, idle),
                local, bones, cache);
        Vector3f goal = targetWorld.transformPosition(new Vector3f(target.point));
        Vector3f d = new Vector3f(goal).sub(palm);
        float length = d.length();
        return (length <= DEAD_ZONE || length > max) ? null : d;
    }

    /**
     * Builds a Side for the hand, or null when its marker has no animated ancestor. Offsets are
     * transformed into the parent frame as directions, so only rotation and scale apply to them.
     */
    private static Side side(Map<String, BoneMeta> bones, AnimationSystem.AnimationClip idle,
                             Map<String, Matrix4f> local, Map<String, Matrix4f> cache,
                             String hand, float[] arm, Vector3f d, Vector3f reload) {
        String bone = resolve(hand + "_pos", bones, idle);
        if ("root".equals(bone)) {
            return null;
        }

        Vector3f palmLocal = palmLocal(arm);
        Matrix4f handWorld = AnimationEvaluator.getAnimatedWorldMatrix(bone, local, bones, cache);
        Vector3f palm = handWorld.transformPosition(new Vector3f(palmLocal));
        BoneMeta meta = bones.get(bone);
        Matrix4f parentWorld = (meta == null || meta.parent() == null) ? new Matrix4f()
                : AnimationEvaluator.getAnimatedWorldMatrix(meta.parent(), local, bones, cache);
        Matrix4f toParent = new Matrix4f(parentWorld).invert();
        Vector3f parentOffset = toParent.transformDirection(new Vector3f(d));
        Vector3f reloadOffset = reload == null ? null : toParent.transformDirection(new Vector3f(reload));
        Matrix4f rootWorld = AnimationEvaluator.getAnimatedWorldMatrix("root", local, bones, cache);
        Vector3f idlePalmRoot = new Matrix4f(rootWorld).invert().transformPosition(new Vector3f(palm));
        return new Side(bone, parentOffset, reloadOffset, palmLocal, idlePalmRoot);
    }

    /**
     * Palm point: the arm box's centre in X and Z, 88% up in Y. A box from Y 0 to 0.5 gives 0.44.
     */
    private static Vector3f palmLocal(float[] arm) {
        return new Vector3f((arm[0] + arm[3]) * 0.5F,
                arm[1] + PALM_Y * (arm[4] - arm[1]),
                (arm[2] + arm[5]) * 0.5F);
    }

    /**
     * Palm position in world space under the given pose.
     */
    private static Vector3f palmWorld(Map<String, BoneMeta> bones, AnimationSystem.AnimationClip idle,
                                      Map<String, Matrix4f> local, Map<String, Matrix4f> cache,
                                      String hand, float[] arm) {
        String bone = resolve(hand + "_pos", bones, idle);
        return AnimationEvaluator.getAnimatedWorldMatrix(bone, local, bones, cache)
                .transformPosition(palmLocal(arm));
    }

    /**
     * Smallest distance from point to any body cube, each cube measured in its own resolved bone
     * frame. The transformed point is cached per bone, since many cubes share a bone. Returns
     * Float.MAX_VALUE for an empty body.
     */
    private static float nearestBody(Data data, Map<String, BoneMeta> bones,
                                     AnimationSystem.AnimationClip idle, Map<String, Matrix4f> local,
                                     Map<String, Matrix4f> cache, Vector3f point) {
        float best = Float.MAX_VALUE;
        Map<String, Vector3f> inBone = new HashMap<>();
        for (Cube c : data.body) {
            Vector3f p = inBone.computeIfAbsent(resolve(c.bone, bones, idle),
                    b -> new Matrix4f(AnimationEvaluator.getAnimatedWorldMatrix(b, local, bones, cache))
                            .invert().transformPosition(new Vector3f(point)));
            best = Math.min(best, distance(p, c.box));
        }
        return best;
    }

    /**
     * Closest point on the nearest body cube, expressed in that cube's resolved bone frame, with
     * the cube's bone as the target bone.
     */
    private static Target nearestSurface(Data data, Map<String, BoneMeta> bones,
                                         AnimationSystem.AnimationClip idle, Map<String, Matrix4f> local,
                                         Map<String, Matrix4f> cache, Vector3f point) {
        Cube best = null;
        Vector3f bestPoint = null;
        float bestDistance = Float.MAX_VALUE;
        for (Cube c : data.body) {
            Vector3f p = new Matrix4f(AnimationEvaluator.getAnimatedWorldMatrix(resolve(c.bone, bones, idle),
                    local, bones, cache)).invert().transformPosition(new Vector3f(point));
            float dist = distance(p, c.box);
            if (dist < bestDistance) {
                bestDistance = dist;
                best = c;
                bestPoint = p;
            }
        }
        if (best == null) {
            return null;
        }
        float[] b = best.box;
        Vector3f q = new Vector3f(
                clamp(bestPoint.x, b[0], b[3]),
                clamp(bestPoint.y, b[1], b[4]),
                clamp(bestPoint.z, b[2], b[5]));

        // Push the target slightly into the surface.
        Vector3f in = new Vector3f(q).sub(bestPoint);
        // A point already inside the box has no direction to push along, so it stays where it is.
        // Otherwise 0.75 px is added along the palm-to-surface direction.
        if (in.lengthSquared() > 1e-10F) {
            q.add(in.normalize().mul(0.75F * PX));
        }
        return new Target(q, best.bone);
    }

    /**
     * Nearest bone at or above bone that the clip animates, following parents for up to 256 steps.
     * Returns "root" when none is found, which side treats as having no hand bone.
     */
    private static String resolve(String bone, Map<String, BoneMeta> bones, AnimationSystem.AnimationClip idle) {
        String current = bone;
        for (int guard = 0; current != null && guard++ < 256; ) {
            if (idle.bones().containsKey(current)) {
                return current;
            }
            BoneMeta meta = bones.get(current);
            current = meta != null ? meta.parent() : null;
        }
        return "root";
    }

    @Environment(EnvType.CLIENT)
    private interface CubeFilter {
        boolean test(Cube cube);
    }

    private static List<Cube> select(List<Cube> cubes, CubeFilter filter) {
        List<Cube> out = new ArrayList<>();
        for (Cube c : cubes) {
            if (filter.test(c)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Bounding box of all the cubes; null for an empty list.
     */
    private static float[] boxOf(List<Cube> cubes) {
        float[] box = null;
        for (Cube c : cubes) {
            box = union(box, c.box);
        }
        return box;
    }

    /**
     * Bounds enclosing both boxes. A null first box returns a copy of the second, so a loop can
     * start from null without sharing a cube's array.
     */
    private static float[] union(float[] a, float[] b) {
        if (a == null) {
            return b.clone();
        }
        return new float[]{
                Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]),
                Math.max(a[3], b[3]), Math.max(a[4], b[4]), Math.max(a[5], b[5])
        };
    }

    private static Vector3f centre(float[] box) {
        return new Vector3f((box[0] + box[3]) * 0.5F, (box[1] + box[4]) * 0.5F, (box[2] + box[5]) * 0.5F);
    }

    /**
     * Euclidean distance from p to the box, 0 inside it. Each axis takes the gap below its min or
     * above its max.
     */
    private static float distance(Vector3f p, float[] box) {
        float dx = Math.max(Math.max(box[0] - p.x, 0F), p.x - box[3]);
        float dy = Math.max(Math.max(box[1] - p.y, 0F), p.y - box[4]);
        float dz = Math.max(Math.max(box[2] - p.z, 0F), p.z - box[5]);
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Cubic ease from 0 at a to 1 at b; halfway gives 0.5, and x outside the range is clamped.
     */
    private static float smoothstep(float a, float b, float x) {
        float t = clamp((x - a) / (b - a), 0F, 1F);
        return t * t * (3F - 2F * t);
    }
}
