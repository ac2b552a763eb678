package com.gmail.minecraftandmoar;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_10817;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_5611;
import net.minecraft.class_777;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.glfw.GLFW;

/**
 * Optics that carry a second sight (a canted red dot) at the side of the gun, and how the
 * player gets onto it.
 *
 * <p>The side sight lives in the {@code ocular_sight} group of the same 3D model the gun
 * uses. This class pulls it out of the gun quads, draws it as its own little reticle plate,
 * and rolls the view toward it while aiming, as far as the switch has progressed.</p>
 *
 * <p>Optics without an entry in {@link #PROFILES} use {@link #DEFAULT_PROFILE}: 45 degrees
 * of roll and the default reticle.</p>
 */
@Environment(EnvType.CLIENT)
public final class CantedSight {
    public static final String SIDE_GROUP = "ocular_sight";

    private CantedSight() {}

    /**
     * Per-optic look.
     *
     * @param rollDeg how far to roll the view toward the side sight at full ADS, in degrees
     * @param reticle the reticle texture to draw over the side sight
     * @param plate half-size of the side sight reticle, as a multiple of its glass extent
     */
    @Environment(EnvType.CLIENT)
    private record Profile(float rollDeg, class_2960 reticle, float plate) {}

    private static final Profile DEFAULT_PROFILE =
            new Profile(45, EFTModMain.CUSTOM_CROSSHAIR_TEXTURE7, 0.85f);

    /** Known optics with side sights, keyed by lowercase scope name. */
    private static final Map<String, Profile> PROFILES = Map.of(
            "acogcanted", new Profile(45, EFTModMain.CUSTOM_CROSSHAIR_TEXTURE7, 0.85f)
    );

    /** Seconds for a full switch between the sights. */
    private static final float SWITCH_TIME = 0.22f;

    /** The switch-sight key, registered in {@link #registerKeybind}. */
    public static class_304 switchKeybind;

    /** Whether the side sight is the selected one. */
    private static boolean selected;

    /** 0 main optic, 1 side sight. */
    private static float switchProgress;
    /** ADS progress of this frame; clamped to 0..1 when rolling. */
    private static float adsProgress;

    /** NaN is auto */
    private static float rollOverride = Float.NaN;
    /** NaN is auto */
    private static float plateOverride = Float.NaN;
    /** How far the eye moves to look down the side sight instead of the main optic. */
    private static final Vector3f EYE_SHIFT = new Vector3f(0f, 0f, -0.2f);

    /**
     * advanceSwitch is called from both beginFrame and setAdsProgress; this frame stamp limits it
     * to one step per render frame.
     */
    private static long switchFrame = Long.MIN_VALUE;
    /**
     * Negative until the first step, which then gets dt 0.
     */
    private static long lastSwitchNs = -1;

    private static long presentFrame = Long.MIN_VALUE;
    private static boolean present;
    private static String scope = "";
    private static Profile profile = DEFAULT_PROFILE;

    private static final Vector3f sideCentre = new Vector3f();
    private static final Vector3f scopeCentre = new Vector3f();
    private static boolean haveScope;

    private static float fullRoll;
    private static float rollRad;
    private static final Matrix4f roll = new Matrix4f();

    private static CustomBakedModel cachedModel;

    private static final List<class_777> sideQuads = new ArrayList<>();
    private static Matrix4f sideMat;
    private static boolean plateThisFrame;
    private static long plateFrame = Long.MIN_VALUE;

    public static GpuBufferSlice collimatorSlice;

    private static class_1921 renderType;
    private static class_2960 renderTypeTexture;
    private static Object renderTypePipeline;

    /** Registers the keybind and the /cantedsight command tree. */
    public static void registerKeybind(class_304.class_11900 category) {
        switchKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Switch Sight (hold Alt)",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_T,
                category
        ));
        registerCommands();
    }

    /**
     * Handles the switch key when it is pressed together with Alt.
     *
     * @return true when this press was the switch
     */
    public static boolean interceptKey(class_3675.class_306 key) {
        if (switchKeybind == null || switchKeybind.method_1415()) {
            return false;
        }
        final class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null || mc.field_1724 == null) {
            return false;
        }
        if (!key.equals(KeyBindingHelper.getBoundKeyOf(switchKeybind))) {
            return false;
        }
        final boolean alt = class_3675.method_15987(mc.method_22683(), GLFW.GLFW_KEY_LEFT_ALT)
                || class_3675.method_15987(mc.method_22683(), GLFW.GLFW_KEY_RIGHT_ALT);
        if (!alt) {
            return false;
        }
        // Returning true tells the caller this press was handled.
        toggle();
        return true;
    }

    /**
     * Toggles on each press of the switch key, unless another binding shares its key
     * (then only {@link #interceptKey} with Alt switches).
     */
    public static void tick() {
        if (switchKeybind == null) {
            return;
        }
        // Drains every queued press. When another binding shares the key, presses are consumed but
        // ignored, so they do not pile up.
        while (switchKeybind.method_1436()) {
            if (!sharesKey()) {
                toggle();
            }
        }
    }

    /** Whether another binding reacts to the switch bind's key besides our own. */
    private static boolean sharesKey() {
        class_310 mc = class_310.method_1551();
        for (class_304 other : mc.field_1690.field_1839) {
            if (other != switchKeybind && other.method_1435(switchKeybind)) {
                return true;
            }
        }
        return false;
    }

    /** Flips the selection. Does nothing (with a message) when the held optic has no side sight. */
    public static void toggle() {
        class_310 mc = class_310.method_1551();
        // presentRecently, not present: allows a couple of frames of slack.
        if (!presentRecently()) {
            mc.field_1705.method_1758(class_2561.method_43470("No offset sight on this optic"), false);
            return;
        }
        // The selection flips at once; switchProgress follows over SWITCH_TIME.
        selected = !selected;
        mc.field_1705.method_1758(
                class_2561.method_43470(selected ? "Sight: offset red dot" : "Sight: main optic"), false);
    }

    /** Declares where this frame sits on the shoulder-to-ADS ramp. */
    public static void setAdsProgress(float t) {
        adsProgress = t;
        advanceSwitch();
        recomputeRoll();
    }

    /**
     * Starts a frame: reads the scope from the attachment string and rescans the model
     * for the side sight when the model changed.
     */
    public static void beginFrame(CustomBakedModel model, String attachments) {
        advanceSwitch();
        sideQuads.clear();
        sideMat = null;
        plateThisFrame = false;

        String[] split = attachments.split("_");
        // The scope is the fifth underscore-separated field. With fewer fields it is empty, which
        // matches no profile, so the default applies.
        scope = split.length > 4 ? split[4] : "";

        // Compared by identity: the model is rescanned only when a different object arrives, and
        // `present` keeps the last scan's result in between.
        if (model != cachedModel) {
            cachedModel = model;
            present = scanModel(model);
        }
        if (present) {
            presentFrame = EFTModMain.RENDER_FRAME_ID;
            // Lookup is lowercase, so PROFILES keys must be lowercase. The profile changes only
            // while present; otherwise the last one stays.
            profile = PROFILES.getOrDefault(scope.toLowerCase(Locale.ROOT), DEFAULT_PROFILE);
        }
        recomputeRoll();
    }

    /** Rebuilds the roll for this frame's ADS progress, about the side sight's centre. */
    private static void recomputeRoll() {
        // Reset on every call so a stale roll never outlives the side sight.
        rollRad = 0f;
        roll.identity();
        if (!present) {
            return;
        }
        // An override replaces the magnitude and also turns off the automatic side sign, so a
        // negative override rolls the other way.
        float magnitude = Float.isNaN(rollOverride) ? profile.rollDeg() : rollOverride;
        float sign = 1f;
        if (haveScope && Float.isNaN(rollOverride)) {
            // The sign of x says which side of the main optic the side sight sits on;
            // the roll direction follows it.
            sign = sideCentre.x() - scopeCentre.x() >= 0f ? 1f : -1f;
        }
        // Example: 45 degrees becomes about 0.785 rad.
        fullRoll = sign * magnitude * (float) (Math.PI / 180.0);

        // Example: full ease and ADS at 0.5 with 45 degrees gives about 0.39 rad.
        rollRad = fullRoll * ease() * class_3532.method_15363(adsProgress, 0f, 1f);
        if (rollRad == 0f) {
            return;
        }
        // Translating, rotating and translating back rolls about sideCentre, so that point stays
        // fixed on screen.
        roll.translation(sideCentre)
                .rotateZ(rollRad)
                .translate(-sideCentre.x(), -sideCentre.y(), -sideCentre.z());
    }

    /** Applies this frame's roll about the side sight on top of the animated matrix. */
    public static Matrix4f roll(Matrix4f animated) {
        if (!present || rollRad == 0f) {
            return animated;
        }
        // Multiplies a copy, because JOML's mul overwrites the receiver and would corrupt the
        // shared roll.
        return new Matrix4f(roll).mul(animated);
    }

    /** True if this quad belongs to the side sight and was taken out of the gun mesh. */
    public static boolean consumeSideQuad(String group, class_777 transformed, Matrix4f mat) {
        if (!present || !SIDE_GROUP.equalsIgnoreCase(group)) {
            return false;
        }
        sideQuads.add(transformed);
        // Only the last consumed quad's matrix is kept; buildPlate uses it for all side quads.
        sideMat = mat;
        return true;
    }

    /**
     * Adds this frame's reticle plate and moves the optic position toward the side sight
     * as far as the switch has progressed.
     */
    public static void endFrame(List<class_777> collQuads) {
        if (!present) {
            return;
        }
        class_777 plate = buildPlate();
        if (plate != null) {
            collQuads.add(plate);
            plateThisFrame = true;
            plateFrame = EFTModMain.RENDER_FRAME_ID;
        }
        float s = ease();
        if (s <= 0f) {
            return;
        }
        // Moves from the main optic's rolled centre to sideCentre. Without a main optic both ends
        // are sideCentre.
        Vector3f from = haveScope ? roll.transformPosition(new Vector3f(scopeCentre)) : new Vector3f(sideCentre);
        EFTModMain.LAST_OPTIC_POS = from.lerp(sideCentre, s);
    }

    /** True when this frame carries the side sight's reticle plate. */
    public static boolean plateThisFrame() {
        // The frame check ignores a flag left over from a frame in which beginFrame did not run.
        return plateThisFrame && plateFrame == EFTModMain.RENDER_FRAME_ID;
    }

    /** The type the reticle plate draws through - the collimator pipeline, its own reticle. */
    public static class_1921 renderType() {
        class_2960 texture = profile.reticle();
        Object pipeline = EFTModMain.COLLIMATOR_PIPELINE;
        // The render type is rebuilt only when the texture changes or a different pipeline object
        // appears, compared by identity.
        if (renderType == null
                || !texture.equals(renderTypeTexture)
                || pipeline != renderTypePipeline) {
            class_12247 state = class_12247.method_75927(EFTModMain.COLLIMATOR_PIPELINE)
                    .method_75934("Sampler0", texture)
                    .method_75938();
            renderType = class_1921.method_75940("eft_reddot_offset", state);
            renderTypeTexture = texture;
            renderTypePipeline = pipeline;
        }
        return renderType;
    }

    /** True while this scope's reticle should be replaced by the side sight's. */
    public static boolean engaged(String scopeName) {
        return presentRecently() && scope.equals(scopeName) && ease() > 0f;
    }

    /** 0 main optic, 1 side sight, smoothed. */
    public static float switchWeight(String scopeName) {
        return engaged(scopeName) ? ease() : 0f;
    }

    /** Where the eye moves to, scaled by how far through the switch the view is. */
    public static Vector3f eyeShift(String scopeName) {
        if (!engaged(scopeName)) {
            return new Vector3f();
        }
        return new Vector3f(EYE_SHIFT).mul(ease());
    }

    /** The main optic's centre under the current roll, while the side sight is engaged. */
    public static Vector3f scopeOpticPos(String scopeName, Vector3f fallback) {
        if (!engaged(scopeName) || !haveScope) {
            return fallback;
        }
        return roll.transformPosition(new Vector3f(scopeCentre));
    }

    /**
     * Re-expresses an eyepiece delta about the side sight so the shift matches the drawn
     * roll.
     */
    public static Matrix4f scopeOpticDelta(String scopeName, Matrix4f delta) {
        if (delta == null || !engaged(scopeName) || rollRad == 0f) {
            return delta;
        }
        // Conjugating by the roll re-expresses the delta in the rolled frame about the side sight.
        return new Matrix4f(roll).mul(delta).mul(new Matrix4f(roll).invert());
    }

    /** Rolls the eyepiece's text, in the same axis the glass rolls in. */
    public static void applyScopeRoll(String scopeName, class_4587 matrices) {
        if (engaged(scopeName) && rollRad != 0f) {
            matrices.method_22907(new Quaternionf().rotateZ(rollRad));
        }
    }

    public static boolean sideSightEngaged() {
        return selected && presentRecently();
    }

    private static boolean presentRecently() {
        // Allows up to 2 frames since the last frame that had the side sight, so short gaps do not
        // drop it.
        return present && EFTModMain.RENDER_FRAME_ID - presentFrame <= 2;
    }

    private static void advanceSwitch() {
        if (switchFrame == EFTModMain.RENDER_FRAME_ID) {
            return;
        }
        switchFrame = EFTModMain.RENDER_FRAME_ID;

        long now = System.nanoTime();
        if (lastSwitchNs < 0) {
            lastSwitchNs = now;
        }
        // dt is capped at 0.1 s so a stall cannot jump the switch. At 60 fps dt is about 0.0167 s,
        // so each step is about 0.076 and a full switch takes about 13 frames.
        float dt = Math.min((now - lastSwitchNs) / 1_000_000_000f, 0.1f);
        lastSwitchNs = now;

        float step = dt / SWITCH_TIME;
        switchProgress = class_3532.method_15363(switchProgress + (selected ? step : -step), 0f, 1f);
    }

    /** Smoothstep of the switch progress. */
    private static float ease() {
        float t = switchProgress;
        // Example: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5. The ends stay at exactly 0 and 1.
        return t * t * (3f - 2f * t);
    }

    /** Pulls the side sight group's extents and the roll centre out of the gun's model data. */
    private static boolean scanModel(CustomBakedModel model) {
        class_10817 side = findGroup(model, SIDE_GROUP);
        if (side == null || side.method_68048().isEmpty()) {
            return false;
        }

        // Infinite starting bounds let the first vertex set both min and max.
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (class_777 quad : side.method_68048()) {
            for (int i = 0; i < 4; i++) {
                Vector3fc p = quad.method_76648(i);
                min.min(p);
                max.max(p);
            }
        }
        sideCentre.set(min).add(max).mul(0.5f);

        // Cleared on each scan so a previous model's optic centre is never reused.
        haveScope = false;
        class_10817 optic = findGroup(model, "optic_origin");
        if (optic != null) {
            // Centre of the first south-facing quad.
            for (class_777 quad : optic.method_68048()) {
                if (quad.comp_3723() == class_2350.field_11035) {
                    scopeCentre.set(EFTModMain.getQuadCenter(quad));
                    haveScope = true;
                    break;
                }
            }
        }
        return true;
    }

    private static class_10817 findGroup(CustomBakedModel model, String name) {
        // An exact name wins; otherwise the first case-insensitive match in map iteration order is
        // used.
        class_10817 exact = model.groupGeometry().get(name);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, class_10817> e : model.groupGeometry().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Builds a square reticle plate over the side sight's quads, with its axes unrolled by
     * the full roll and its size scaled by the profile's (or overridden) plate scale.
     */
    private static class_777 buildPlate() {
        if (sideQuads.isEmpty() || sideMat == null) {
            return null;
        }
        // Axes are unrolled by the full roll, not this frame's, so the plate always counters the
        // complete roll.
        Vector3f right = sideMat.transformDirection(new Vector3f(1, 0, 0).rotateZ(-fullRoll), new Vector3f());
        Vector3f up = sideMat.transformDirection(new Vector3f(0, 1, 0).rotateZ(-fullRoll), new Vector3f());
        // A degenerate matrix yields no usable axes, so no plate is built.
        if (right.lengthSquared() < 1.0E-12f || up.lengthSquared() < 1.0E-12f) {
            return null;
        }
        right.normalize();
        up.normalize();

        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (class_777 quad : sideQuads) {
            for (int i = 0; i < 4; i++) {
                Vector3fc p = quad.method_76648(i);
                min.min(p);
                max.max(p);
            }
        }
        Vector3f centre = new Vector3f(min).add(max).mul(0.5f);

        float half = 0f;
        Vector3f d = new Vector3f();
        for (class_777 quad : sideQuads) {
            for (int i = 0; i < 4; i++) {
                d.set(quad.method_76648(i)).sub(centre);
                // The largest projection on either axis makes a square that covers every side quad
                // vertex before scaling.
                half = Math.max(half, Math.max(Math.abs(d.dot(right)), Math.abs(d.dot(up))));
            }
        }
        half *= Float.isNaN(plateOverride) ? profile.plate() : plateOverride;
        // Example: a half-size of 0.1 with plate 0.85 gives 0.085. Sizes at or below 1.0E-6 build
        // nothing.
        if (half <= 1.0E-6f) {
            return null;
        }

        Vector3f r = new Vector3f(right).mul(half);
        Vector3f u = new Vector3f(up).mul(half);
        Vector3f p0 = new Vector3f(centre).sub(r).sub(u);
        Vector3f p1 = new Vector3f(centre).add(r).sub(u);
        Vector3f p2 = new Vector3f(centre).add(r).add(u);
        Vector3f p3 = new Vector3f(centre).sub(r).add(u);

        // Attributes not set here are taken from the first side quad.
        class_777 t = sideQuads.getFirst();
        return new class_777(p0, p1, p2, p3,
                class_5611.method_76640(0, 0),
                class_5611.method_76640(1, 0),
                class_5611.method_76640(1, 1),
                class_5611.method_76640(0, 1),
                t.comp_3722(), class_2350.field_11035, t.comp_3724(), t.comp_3725(), 15);
    }

    private static void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("cantedsight")
                        .then(ClientCommandManager.literal("roll")
                                .then(ClientCommandManager.literal("auto")
                                        .executes(ctx -> {
                                            rollOverride = Float.NaN;
                                            ctx.getSource().sendFeedback(class_2561.method_43470("Offset sight roll: auto"));
                                            return 1;
                                        }))
                                .then(ClientCommandManager.argument("degrees", FloatArgumentType.floatArg(-180f, 180f))
                                        .executes(ctx -> {
                                            rollOverride = FloatArgumentType.getFloat(ctx, "degrees");
                                            ctx.getSource().sendFeedback(class_2561.method_43470("Offset sight roll: " + rollOverride));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("plate")
                                .then(ClientCommandManager.argument("scale", FloatArgumentType.floatArg(0.05f, 4f))
                                        .executes(ctx -> {
                                            plateOverride = FloatArgumentType.getFloat(ctx, "scale");
                                            ctx.getSource().sendFeedback(class_2561.method_43470("Offset sight plate: " + plateOverride));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("eye")
                                .then(ClientCommandManager.argument("x", FloatArgumentType.floatArg())
                                        .then(ClientCommandManager.argument("y", FloatArgumentType.floatArg())
                                                .then(ClientCommandManager.argument("z", FloatArgumentType.floatArg())
                                                        .executes(ctx -> {
                                                            EYE_SHIFT.set(
                                                                    FloatArgumentType.getFloat(ctx, "x"),
                                                                    FloatArgumentType.getFloat(ctx, "y"),
                                                                    FloatArgumentType.getFloat(ctx, "z"));
                                                            ctx.getSource().sendFeedback(class_2561.method_43470("Offset sight eye shift: " + EYE_SHIFT));
                                                            return 1;
                                                        })))))
                        .then(ClientCommandManager.literal("info").executes(ctx -> {
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "scope=" + scope
                                            + " present=" + presentRecently()
                                            + " selected=" + selected
                                            + " roll=" + fullRoll * 57.295776f
                                            + " plate=" + (Float.isNaN(plateOverride) ? profile.plate() : plateOverride)
                                            + " eye=" + EYE_SHIFT
                                            + " side=" + sideCentre
                                            + " optic=" + (haveScope ? scopeCentre : "none")));
                            return 1;
                        }))));
    }
}
