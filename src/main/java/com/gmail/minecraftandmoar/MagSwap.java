package com.gmail.minecraftandmoar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10817;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_777;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.json.JSONObject;

/**
 * Magazine model-swap around a mag-swap reload.
 *
 * <p>While an empty or tactical reload plays, the attachments that were settled before the reload
 * keep being rendered until a handover time derived from the clip, after which the held
 * attachments take over. A second magazine can additionally be drawn on the
 * {@code additional_magazine} bone.
 *
 * <p>The handover is taken from the longest run of samples in which the magazine is away from the
 * body (collapsed or more than two pixels off), at the sample of that run with the largest
 * separation. A run that starts at frame zero gives a handover of zero.
 */
@Environment(EnvType.CLIENT)
public final class MagSwap {
    /**
     * One model pixel in model units, so multiplying a distance by 1/PX = 16 gives pixels.
     */
    private static final float PX = 1f / 16f;

    private MagSwap() {
    }

    /** {@code xmagOld}: whether the additional magazine sits in the body at frame zero, i.e. is the old one. */
    @Environment(EnvType.CLIENT)
    private record ClipInfo(float handover, boolean xmagOld, boolean[] xmagDraw) {
    }

    /**
     * Cache of per clip and model analysis, filled by info(); describe() and describeDraw() bypass
     * it.
     */
    private static final Map<String, ClipInfo> INFO = new HashMap<>();

    private static boolean isMagSwap(AnimationPlayer.AnimationEvent event) {
        return event == AnimationPlayer.AnimationEvent.RELOAD_EMPTY
                || event == AnimationPlayer.AnimationEvent.RELOAD_TACTICAL;
    }

    /** The attachments string worth rendering a reload by, {@code held} when there is none. */
    public static String pick(String held, class_1799 gun) {
        heldAttachments = held;
        // The caliber is the sixth "_"-separated field; a string with fewer than six fields gives
        // an empty caliber.
        String[] caliber = held.split("_");
        String effectivePoseCaliber = caliber.length > 5 ? caliber[5] : "";
        AnimationPlayer player = AnimationSystem.getPlayer(AnimationSystem.animationSetFor(effectivePoseCaliber));
        AnimationPlayer.AnimationEvent event = player != null ? player.getCurrentEvent() : null;
        AnimationSystem.AnimationClip clip = player != null ? player.getCurrentClip() : null;
        // Outside a mag swap, the held set and its top round are recorded as settled; a later
        // reload keeps rendering these until the handover.
        if (!isMagSwap(event) || clip == null) {
            active = false;
            settledAttachments = held;
            settledTop = MagBullet.topRound(gun);
            return held;
        }
        active = true;
        time = player.getTime();
        CustomBakedModel model = EFTModMain.MODEL_MAP.get(held);
        if (model == null) {
            requestBake(held);
        }
        ClipInfo info = model != null ? info(clip, model) : null;
        // If the held model is not baked yet, the handover falls back to half the clip, e.g. 1.2 s
        // for a 2.4 s clip.
        handover = info != null ? info.handover() : clip.length() * 0.5f;
        // The settled set is only worth returning if it differs from the held one and its model is
        // already baked.
        boolean oldReady = settledAttachments != null && !settledAttachments.equals(held)
                && EFTModMain.MODEL_MAP.containsKey(settledAttachments);
        // Keep the old set until the handover, or while the new model is not baked yet.
        if (oldReady && (time < handover || model == null)) {
            return settledAttachments;
        }
        return held;
    }

    private static final Set<String> BAKING = ConcurrentHashMap.newKeySet();

    private static void requestBake(String attachments) {
        // A set already being baked is not queued twice; every path below removes the key again,
        // so a failed bake can be requested later.
        if (!BAKING.add(attachments)) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                JSONObject json = EFTModMain.getModel(attachments);
                if (json == null) {
                    BAKING.remove(attachments);
                    return;
                }
                class_310.method_1551().method_20493(() -> {
                    try {
                        // Checked again inside the callback, since the model may have been baked
                        // after the request was queued.
                        if (!EFTModMain.MODEL_MAP.containsKey(attachments)) {
                            var baked = EFTModMain.bakeBedrockGeoJson(json, attachments);
                            if (baked != null) {
                                EFTModMain.MODEL_MAP.put(attachments, baked);
                            }
                        }
                    } finally {
                        BAKING.remove(attachments);
                    }
                });
            } catch (Exception e) {
                BAKING.remove(attachments);
            }
        });
    }

    /** Round-top for the main-model gate: the old box's count until the handover, the mesh's own after. */
    public static int mainTop(class_1799 gun) {
        if (!active) {
            return MagBullet.topRound(gun);
        }
        return time < handover ? settledTop : MagBullet.topRound(gun);
    }

    public static boolean active() {
        return active;
    }

    // Draws the magazine groups on the additional_magazine bone during a mag swap, at the clip
    // steps the draw mask allows. When that magazine is the old one, the settled model and its
    // round count are used; otherwise the held model and the gun's own count.
    public static void appendSecondMagazine(List<class_777> out, CustomBakedModel model,
            AnimationSystem.AnimationClip clip, Map<String, Matrix4f> boneMatrices, Map<String, Matrix4f> worldCache,
            class_1799 gun) {
        if (!active || clip == null) {
            return;
        }
        if (!clip.bones().containsKey("additional_magazine") || !model.bones().containsKey("additional_magazine")) {
            return;
        }
        ClipInfo info = info(clip, model);
        if (info == null || info.xmagDraw() == null) {
            return;
        }
        // Maps playback time to the nearest mask step, clamped to the clip; with 61 steps, 1.5 s
        // into a 3 s clip gives step 30.
        int at = Math.round(Math.max(0f, Math.min(1f, time / Math.max(clip.length(), 0.001f)))
                * (info.xmagDraw().length - 1));
        if (!info.xmagDraw()[at]) {
            return;
        }
        CustomBakedModel source = model;
        int top = MagBullet.topRound(gun);
        if (info.xmagOld()) {
            // Mesh and count always leave as a pair.
            top = settledTop;
            var old = settledAttachments != null ? EFTModMain.MODEL_MAP.get(settledAttachments) : null;
            // When the settled model is not baked, the held mesh is drawn with the settled round
            // count.
            if (old != null) {
                source = old;
            }
        } else {
            // The new magazine is the held set's mesh; when that model is not baked, the rendered
            // mesh is drawn.
            var held = heldAttachments != null ? EFTModMain.MODEL_MAP.get(heldAttachments) : null;
            if (held != null) {
                source = held;
            }
        }
        var groups = magGroups(source);
        if (groups.isEmpty()) {
            return;
        }
        var m = CantedSight.roll(
                AnimationEvaluator.getAnimatedWorldMatrix("additional_magazine", boneMatrices, model.bones(), worldCache));
        // A near-zero determinant means the bone is scaled away, so nothing is drawn.
        if (Math.abs(m.determinant3x3()) < 1.0e-4f) {
            return;
        }
        boolean marker = MagBullet.hasMarker(source);
        for (var group : groups) {
            var quads = (class_10817) source.groupGeometry().get(group);
            if (quads == null) {
                continue;
            }
            // The bullet marker group is replaced by a single round at the top count; an empty
            // magazine draws nothing.
            if (group.equalsIgnoreCase("mag_bullet_pos")) {
                if (top != 0) {
                    MagBullet.appendBullet(out, top, m, MagBullet.markerCenter(quads));
                }
                continue;
            }
            // With a marker present, other bullet groups are skipped so rounds are not drawn
            // twice.
            if (marker && group.toLowerCase(Locale.ROOT).contains("bullet")) {
                continue;
            }
            for (var quad : quads.method_68048()) {
                out.add(QuadTransformer.transform(quad, m));
            }
        }
    }

    private static Set<String> magGroups(CustomBakedModel model) {
        if (model.bones() instanceof HandGrip.BoneMap map && map.grip != null) {
            return map.grip.magBoxes.keySet();
        }
        return Set.of();
    }

    private static ClipInfo info(AnimationSystem.AnimationClip clip, CustomBakedModel model) {
        // Keyed on object identity, so a rebuilt clip or model gets a new entry.
        String key = System.identityHashCode(clip) + "/" + System.identityHashCode(model);
        var cached = INFO.get(key);
        if (cached != null) {
            return cached;
        }
        // Cleared wholesale rather than evicted once it grows past 512 entries.
        if (INFO.size() > 512) {
            INFO.clear();
        }
        var built = read(clip, model);
        INFO.put(key, built);
        return built;
    }

    static ClipInfo read(AnimationSystem.AnimationClip clip, CustomBakedModel model) {
        Map<String, BoneMeta> meta = model.bones();
        Set<String> boxes = magGroups(model);
        String anchorName = ReloadRig.magAnchor(meta);
        if (boxes.isEmpty() || anchorName == null) {
            // Without a magazine box or anchor: half-clip handover and no draw mask, so no second
            // magazine is drawn.
            return new ClipInfo(clip.length() * 0.5f, true, null);
        }
        String source = boxes.iterator().next();
        float[] box = ((HandGrip.BoneMap) meta).grip.magBoxes.get(source);
        // The probe point is the centre of the first magazine box, e.g. corners (0,0,0) and
        // (2,4,2) give (1,2,1).
        Vector3f local = new Vector3f((box[0] + box[3]) / 2f, (box[1] + box[4]) / 2f, (box[2] + box[5]) / 2f);
        String body = ReloadRig.bodyParent(meta, anchorName);
        if (body == null) {
            body = "root";
        }
        // 60 intervals give 61 samples including both ends; a 3 s clip is sampled every 0.05 s.
        final int samples = 60;
        final float inv = 1f / PX;
        float len = Math.max(clip.length(), 0.001f);
        boolean[] tag = new boolean[samples + 1];
        float[] gap = new float[samples + 1];
        boolean xmagOld = true;
        boolean hasXmag = meta.containsKey("additional_magazine")
                && clip.bones().containsKey("additional_magazine");
        char[] xcode = new char[samples + 1];
        for (int i = 0; i <= samples; i++) {
            float t = len * i / samples;
            Map<String, Matrix4f> clipLocal = AnimationEvaluator.evaluate(clip, meta, t);
            Map<String, Matrix4f> worlds = new HashMap<>();
            // The same local point is carried by the magazine bone and the body bone; their
            // distance is the separation.
            Matrix4f a = AnimationEvaluator.getAnimatedWorldMatrix(resolve(source, meta, clip), clipLocal, meta, worlds);
            Matrix4f b = AnimationEvaluator.getAnimatedWorldMatrix(resolve(body, meta, clip), clipLocal, meta, worlds);
            Vector3f pa = a.transformPosition(new Vector3f(local));
            Vector3f pb = b.transformPosition(new Vector3f(local));
            // Separation in pixels; the magazine counts as away when collapsed or more than 2 px off.
            gap[i] = pa.distance(pb) * inv;
            tag[i] = Math.abs(a.determinant3x3()) < 0.05f || gap[i] > 2f;
            if (hasXmag) {
                var axw = AnimationEvaluator.getAnimatedWorldMatrix("additional_magazine", clipLocal, meta, worlds);
                float xd = axw.transformPosition(new Vector3f(local)).distance(pb) * inv;
                // '.' collapsed, '#' in the body (< 1 px), ' ' far away (> 25 px), 'o' in between.
                xcode[i] = Math.abs(axw.determinant3x3()) < 0.05f ? '.' : (xd < 1f ? '#' : (xd > 25f ? ' ' : 'o'));
                if (i == 0) {
                    xmagOld = xcode[0] == '#';
                }
            }
        }
        // Finds the longest run of away samples; on equal lengths the earliest run is kept.
        int start = -1, best = 0;
        for (int i = 0; i <= samples; ) {
            if (!tag[i]) {
                i++;
                continue;
            }
            int j = i;
            while (j <= samples && tag[j]) {
                j++;
            }
            if (j - i > best) {
                best = j - i;
                start = i;
            }
            i = j;
        }
        // No away run, or one starting at frame zero, gives a handover of zero.
        float handover = start < 0 ? 0f : start == 0 ? 0f : furthest(gap, start, best, len, samples);
        boolean[] draw = hasXmag ? drawMask(xcode, xmagOld) : null;
        if (draw != null && xmagOld) {
            boolean any = false;
            for (boolean d : draw) {
                any |= d;
            }
            if (any) {
                // The old magazine is drawn separately, so the new set takes over from the start.
                handover = 0f;
            }
        }
        return new ClipInfo(handover, xmagOld, draw);
    }

    /**
     * Steps always hidden unless the magazine is at some sample between 1 px and beyond 25 px from
     * the body.
     */
    private static boolean[] drawMask(char[] code, boolean old) {
        var draw = new boolean[code.length];
        boolean occ = false;
        for (char c : code) {
            if (c == 'o' || c == ' ') {
                occ = true;
                break;
            }
        }
        if (!occ) {
            return draw;
        }
        if (!old) {
            // A new magazine is only drawn at steps between 1 and 25 px from the body.
            for (int i = 0; i < code.length; i++) {
                draw[i] = code[i] == 'o';
            }
            return draw;
        }
        // Old magazine: draw from the first step it leaves the body until it returns or collapses.
        int phase = 0;
        for (int i = 0; i < code.length; i++) {
            char c = code[i];
            if (phase == 0 && c != '#') {
                phase = 1;
            }
            if (phase == 1 && (c == '#' || c == '.')) {
                phase = 2;
            }
            // E.g. codes "##oo  ##" draw the first six steps and none after the return.
            draw[i] = phase < 2 && c != '.';
        }
        return draw;
    }

    /**
     * Inside a run, samples within 2 px can only be collapsed ones, so they win; ties keep the
     * earliest step.
     */
    private static float furthest(float[] gap, int start, int best, float len, int samples) {
        // Picks the step of the run with the largest separation; steps within 2 px count as the largest.
        int at = start;
        float top = -1;
        for (int i = start; i < start + best; i++) {
            float d = gap[i] <= 2f ? Float.MAX_VALUE : gap[i];
            if (d > top) {
                top = d;
                at = i;
            }
        }
        // E.g. step 30 of 60 in a 3 s clip gives 1.5 s.
        return len * at / samples;
    }

    /**
     * Walks up the parents to the nearest bone the clip animates, at most 256 steps; "root" if
     * none is found.
     */
    private static String resolve(String bone, Map<String, BoneMeta> meta, AnimationSystem.AnimationClip clip) {
        String c = bone;
        for (int g = 0; c != null && g++ < 256; ) {
            if (clip.bones().containsKey(c)) {
                return c;
            }
            var m = meta.get(c);
            c = m != null ? m.parent() : null;
        }
        return "root";
    }

    /** Handover time and whether the additional magazine is the old one (1) or not (0). */
    public static float[] describe(AnimationSystem.AnimationClip clip, CustomBakedModel model) {
        // Recomputed on every call.
        var info = read(clip, model);
        return new float[]{info.handover(), info.xmagOld() ? 1f : 0f};
    }

    /** The per-step draw mask for the additional magazine. */
    public static boolean[] describeDraw(AnimationSystem.AnimationClip clip, CustomBakedModel model) {
        return read(clip, model).xmagDraw();
    }

    private static String heldAttachments; // last string pick() saw
    private static String settledAttachments; // attachments last seen outside a mag swap
    private static int settledTop;
    private static boolean active;
    private static float handover;
    private static float time; // playback time of the current reload clip
}
