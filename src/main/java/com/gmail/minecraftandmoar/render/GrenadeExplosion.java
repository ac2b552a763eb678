/*
 * Client-side grenade effects: spawnFrag and spawnFlash fill three static lists (billboard puffs,
 * ember streaks and fading lights) and hand shrapnel tracers, scorch marks, world lights and
 * screen effects to other managers. render runs per world frame: it drops expired puffs, sorts the
 * rest far to near, draws them as camera-facing quads through a lazily built translucent pipeline,
 * then steps ember physics with a capped frame delta and draws them as streaks. tick runs per
 * client tick and fades or removes the lights. checkLevel clears all three lists whenever the
 * level instance changes, and tick clears them when there is no level.
 */
package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.ClientLightShaderManager;
import com.gmail.minecraftandmoar.ClientTracerManager;
import com.gmail.minecraftandmoar.ScreenEffects;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Client-side grenade explosion built from camera-facing translucent
 * billboards (fireball core, smoke puffs, flash) plus ember streaks,
 * shrapnel tracers, ground scorch marks, a fading world light and
 * screen effects.
 */
@Environment(EnvType.CLIENT)
public final class GrenadeExplosion {
    private GrenadeExplosion() {}

    // — Tunables —

    /** Smoke puffs in the main blast (including the main shell). */
    public static int   PUFFS            = 8;
    /** Fireball billboard size in metres. */
    public static float FIREBALL_SIZE    = 2.3f;
    /** Outward-flung hot embers per burst. */
    public static int   EMBERS           = 46;
    /** Shrapnel tracer streaks per burst. */
    public static int   FRAGMENT_STREAKS = 80;
    /** Max flight distance of a shrapnel streak. */
    public static float FRAGMENT_RANGE   = 26f;
    /** Rays to cast for scorch mark coverage. */
    public static int   SCORCH_RAYS      = 30;
    /** Max radius of the scorch rays. */
    public static float SCORCH_RANGE     = 3.6f;
    /** Radius of the burst light. */
    public static float LIGHT_RADIUS     = 26f;
    /** Burst light fade time in milliseconds. */
    public static long  LIGHT_MILLIS     = 420L;
    /** Range of the screen shockwave/concussion/suppression effects. */
    public static float SHOCK_RANGE      = 40f;
    /** Maximum render distance for explosion billboards and streaks. */
    public static float RENDER_DISTANCE  = 256f;

    /**
     * Kind codes are stored in Puff.kind; emitBillboard multiplies them by 2 to pick the U offset,
     * so puff, core, ember and flash map to U ranges starting at 0, 2, 4 and 6. No puff is created
     * with KIND_EMBER; emitStreak uses the same U start of 4 directly.
     */
    private static final int KIND_PUFF  = 0;
    private static final int KIND_CORE  = 1;
    private static final int KIND_EMBER = 2;
    private static final int KIND_FLASH = 3;

    /**
     * One billboard: a spawn position and a velocity that is eased rather than integrated, a size
     * plus linear growth over life, delay and life in seconds, a shader seed and a System.nanoTime
     * spawn stamp.
     */
    @Environment(EnvType.CLIENT)
    private static final class Puff {
        double x, y, z;
        double vx, vy, vz;

        float size;
        /**
         * Added in full by the end of life, since render adds grow times the normalised age.
         */
        float grow;
        /**
         * Seconds after born before the puff is drawn; render removes it once delay plus life
         * seconds have passed.
         */
        float delay;
        float life;
        int kind;
        /**
         * Written to the green channel masked to 0..255; puff() picks 0..199 and the flashbang
         * smoke overrides it with 200..254.
         */
        int seed;
        long born;
    }

    /**
     * Physically stepped spark: position and velocity are integrated each rendered frame, age
     * accumulates the capped frame delta in seconds, and dead is set after a slow bounce so the
     * next frame removes it.
     */
    @Environment(EnvType.CLIENT)
    private static final class Ember {
        double x, y, z;
        double vx, vy, vz;

        float life;
        float age;
        /**
         * Half-width of the streak in metres at birth; emitStreak tapers it to half by end of
         * life.
         */
        float width;
        boolean dead;
    }

    /**
     * Bookkeeping for a light registered with ClientLightShaderManager; born is wall-clock
     * milliseconds, unlike puffs, which use System.nanoTime.
     */
    @Environment(EnvType.CLIENT)
    private static final class Light {
        int id;
        class_243 pos;
        long born;
        long millis;
        float intensity;
        org.joml.Vector3f color;
    }

    /**
     * Shared by the spawn methods, render, tick and clearAll; puffs and embers leave only through
     * render or clearAll, lights through tick, addLight's slot reuse or clearAll.
     */
    private static final List<Puff> PUFFS_ACTIVE = new ArrayList<>();
    private static final List<Ember> EMBERS_ACTIVE = new ArrayList<>();
    private static final List<Light> LIGHTS = new ArrayList<>();
    /**
     * Only its low four bits are used, so wrapping past Integer.MAX_VALUE still yields slot values
     * 0..15.
     */
    private static int lightCounter = 0;
    /**
     * System.nanoTime of the previous render call; 0 marks no previous frame, so the first frame
     * uses a delta of 0.
     */
    private static long lastFrameNanos = 0L;
    /**
     * Level the lists belong to, compared by identity in checkLevel.
     */
    private static class_638 lastLevel;

    /**
     * Built once by ensurePipeline; RENDER_TYPE being non-null is what marks both as built.
     */
    private static RenderPipeline PIPELINE;
    private static class_1921 RENDER_TYPE;

    /**
     * Spawn a frag explosion scaled by strength (clamped to 0.3–3.0).
     * Strength 1.0 is the base size; it scales the fireball, smoke, scorch
     * range, light and screen-effect range.
     */
    public static void spawnFrag(class_243 pos, float strength) {
        // Does nothing without a loaded level; checkLevel runs before anything is added so effects
        // from a previous level are cleared rather than mixed in.
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return;
        checkLevel(level);

        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Example: strength 5 becomes 3.0 and 0.1 becomes 0.3; everything below uses s, so a
        // strength-3 burst has a fireball three times as wide as strength 1.
        float s = class_3532.method_15363(strength, 0.3f, 3.0f);
        long now = System.nanoTime();

        // Short-lived hot core flash.
        class_243 centre = pos.method_1031(0.0, 0.55 * s, 0.0);
        // The core has no growth or delay and lives 0.16 s; at s=1 its size is 2.3*1.15=2.645.
        Puff core = puff(centre, KIND_CORE, FIREBALL_SIZE * 1.15f * s, 0.0f, 0.0f, 0.16f, now);
        PUFFS_ACTIVE.add(core);

        // Main fire shell, growing and slowly rising.
        Puff main = puff(centre, KIND_PUFF, FIREBALL_SIZE * 0.85f * s, FIREBALL_SIZE * 0.55f * s, 0.0f, 1.9f + r.nextFloat() * 0.5f, now);
        // Only vy is set, so the main shell rises: eased travel takes it at most 0.7/2.2≈0.32
        // above centre, plus the 0.35 m/s drift render gives every KIND_PUFF.
        main.vy = 0.7;
        PUFFS_ACTIVE.add(main);

        // Smoke shells spread outward and upward from the centre and rise.
        for (int i = 1; i < PUFFS; i++) {
            // Starting at 1 makes the main shell the first of PUFFS, so PUFFS KIND_PUFF billboards
            // plus the core are added.
            class_243 d = randomDirection(r);
            // The vertical component is forced positive (|y|*0.7+0.1) and the vector renormalised,
            // so every shell leans upward; a straight-down direction becomes straight up.
            d = new class_243(d.field_1352, Math.abs(d.field_1351) * 0.7 + 0.1, d.field_1350).method_1029();
            // Start offset from centre is 0.5 to 1.2 times s.
            double reach = (0.5 + r.nextDouble() * 0.7) * s;
            Puff p = puff(centre.method_1019(d.method_1021(reach)), KIND_PUFF, (0.9f + r.nextFloat() * 0.55f) * s, (0.6f + r.nextFloat() * 0.6f) * s, r.nextFloat() * 0.06f, 1.5f + r.nextFloat() * 0.9f, now);
            // Horizontal velocity follows the offset direction at 1.6*s per unit component, while
            // vertical speed is drawn independently from 0.5 to 1.4.
            p.vx = d.field_1352 * 1.6 * s;
            p.vy = 0.5 + r.nextDouble() * 0.9;
            p.vz = d.field_1350 * 1.6 * s;
            PUFFS_ACTIVE.add(p);
        }

        // Hot embers fling outward and are drawn as short streaks.
        for (int i = 0; i < EMBERS; i++) {
            class_243 d = randomDirection(r);
            // Directions pointing more than 0.2 downward are mirrored upward at half strength
            // without renormalising, so those embers launch slower.
            if (d.field_1351 < -0.2) d = new class_243(d.field_1352, -d.field_1351 * 0.5, d.field_1350);
            // Speed is 4..16 m/s; the extra 2.0 on vy below gives every ember an upward kick.
            double speed = 4.0 + r.nextDouble() * 12.0;
            Ember e = new Ember();
            e.x = pos.field_1352; e.y = pos.field_1351 + 0.2; e.z = pos.field_1350;
            e.vx = d.field_1352 * speed; e.vy = d.field_1351 * speed + 2.0; e.vz = d.field_1350 * speed;
            // Life is 0.5..1.6 s; render removes an ember once its age reaches this.
            e.life = 0.5f + r.nextFloat() * 1.1f;
            e.width = 0.025f + r.nextFloat() * 0.025f;
            EMBERS_ACTIVE.add(e);
        }

        // Shrapnel: one straight ray-traced tracer per fragment. Rays blocked
        // by terrain almost immediately are skipped.
        class_243 fragOrigin = pos.method_1031(0.0, 0.15, 0.0);
        for (int i = 0; i < FRAGMENT_STREAKS; i++) {
            class_243 d = randomDirection(r);
            // Steep downward rays (y below -0.35) are mirrored upward at 30% and renormalised;
            // straight down becomes straight up.
            if (d.field_1351 < -0.35) d = new class_243(d.field_1352, -d.field_1351 * 0.3, d.field_1350).method_1029();
            // Reach is FRAGMENT_RANGE on a miss, otherwise the distance to the hit.
            float reach = clipDistance(level, fragOrigin, d, FRAGMENT_RANGE);
            // Under 0.4 m means the ray is blocked almost at its origin.
            if (reach < 0.4f) continue;
            // Mostly orange, some pale white-hot.
            int color = r.nextFloat() < 0.35f ? 0xFFF2D0 : (r.nextFloat() < 0.6f ? 0xFFB040 : 0xFF6A20);
            // The clipped reach is passed along with values drawn from the randomised ranges
            // shown.
            ClientTracerManager.spawn(fragOrigin, d,
                    150f + r.nextFloat() * 90f, color,
                    0.0028f + r.nextFloat() * 0.0018f, reach,
                    0.5f + r.nextFloat() * 0.7f, 90_000_000L);
        }

        // Scorch size, light intensity (9*s) and screen-effect range all follow the clamped s.
        scorch(level, pos, s, r);
        // Placed at the fireball centre; tick fades it over LIGHT_MILLIS.
        addLight(centre, 9.0f * s, new org.joml.Vector3f(1.0f, 0.58f, 0.24f), LIGHT_MILLIS);
        screenKick(mc, pos, s, true);
    }

    /**
     * Spawn a flashbang scaled by strength: a bright flash billboard, a little
     * smoke, a short spray of sparks and a brief white light. No scorch,
     * shrapnel or shockwave; only screen suppression.
     */
    public static void spawnFlash(class_243 pos, float strength) {
        // Same level guard as spawnFrag; strength is used here as given, without the 0.3..3.0
        // clamp.
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return;
        checkLevel(level);

        ThreadLocalRandom r = ThreadLocalRandom.current();
        long now = System.nanoTime();
        class_243 centre = pos.method_1031(0.0, 0.3, 0.0);

        // One bright flash billboard plus a small rising smoke puff.
        PUFFS_ACTIVE.add(puff(centre, KIND_FLASH, 3.2f * strength, 0.8f, 0.0f, 0.30f, now));
        // Smoke size and growth are fixed; only the flash billboard, light intensity and screen
        // range follow strength.
        Puff smoke = puff(centre, KIND_PUFF, 0.5f, 1.1f, 0.03f, 1.6f, now);
        // Seeds 200..254 keep this smoke's green channel outside the 0..199 range puff() assigns.
        smoke.seed = 200 + r.nextInt(55);
        smoke.vy = 0.5;
        PUFFS_ACTIVE.add(smoke);

        // 18 sparks: vertical speed uses |y| plus 1.0, so all start upward; life is 0.25..0.6 s
        // with a fixed width.
        for (int i = 0; i < 18; i++) {
            class_243 d = randomDirection(r);
            Ember e = new Ember();
            e.x = pos.field_1352; e.y = pos.field_1351 + 0.2; e.z = pos.field_1350;
            double speed = 3.0 + r.nextDouble() * 6.0;
            e.vx = d.field_1352 * speed; e.vy = Math.abs(d.field_1351) * speed + 1.0; e.vz = d.field_1350 * speed;
            e.life = 0.25f + r.nextFloat() * 0.35f;
            e.width = 0.020f;
            EMBERS_ACTIVE.add(e);
        }

        // Brighter (12*strength) but shorter (260 ms) than the frag light, in a near-white colour.
        addLight(centre, 12.0f * strength, new org.joml.Vector3f(0.95f, 0.95f, 1.0f), 260L);
        // shockwave=false applies suppression only, within SHOCK_RANGE*sqrt(0.45*strength).
        screenKick(mc, pos, strength * 0.45f, false);
    }

    /**
     * Fills a Puff with zero velocity; callers set velocity or seed afterwards. One spawn call
     * passes a single now so all its puffs age together.
     */
    private static Puff puff(class_243 at, int kind, float size, float grow, float delay, float life, long now) {
        Puff p = new Puff();
        p.x = at.field_1352; p.y = at.field_1351; p.z = at.field_1350;
        p.kind = kind;
        p.size = size;
        p.grow = grow;
        p.delay = delay;
        p.life = life;
        p.seed = ThreadLocalRandom.current().nextInt(200);
        p.born = now;
        return p;
    }

    /**
     * Casts one ray 1.5 m down from 0.25 above pos for a large central mark, then SCORCH_RAYS
     * random rays whose marks shrink with hit distance.
     */
    private static void scorch(class_638 level, class_243 pos, float s, ThreadLocalRandom r) {
        class_243 origin = pos.method_1031(0.0, 0.25, 0.0);
        class_3965 down = clip(level, origin, origin.method_1031(0.0, -1.5, 0.0));
        if (down.method_17783() == class_239.class_240.field_1332) {
            // Central mark half-size is 1.15..1.45 times s.
            BulletMarks.addScorch(down.method_17784(), dirVec(down), (1.15f + r.nextFloat() * 0.30f) * s);
        }

        float range = SCORCH_RANGE * s;
        for (int i = 0; i < SCORCH_RAYS; i++) {
            class_243 d = randomDirection(r);
            class_3965 hit = clip(level, origin, origin.method_1019(d.method_1021(range)));
            // Skips misses and hits for which method_17781 returns true.
            if (hit.method_17783() != class_239.class_240.field_1332 || hit.method_17781()) continue;
            double dist = hit.method_17784().method_1022(origin);
            // near runs from 1 at the origin to 0 at the ray's end, and hits past 95% of range are
            // dropped. Example: range 3.6 with a hit at 0.9 gives near 0.75 and a base half-size
            // of 0.25+0.4125=0.6625 before the 0.8..1.2 jitter and s.
            float near = (float) (1.0 - dist / range);
            if (near <= 0.05f) continue;
            float half = (0.25f + near * 0.55f) * (0.8f + r.nextFloat() * 0.4f) * s;
            BulletMarks.addScorch(hit.method_17784(), dirVec(hit), half);
        }
    }

    /**
     * Turns the hit side's integer components into a vector; render uses it as the surface normal
     * for reflection and for the 0.02 offset.
     */
    private static class_243 dirVec(class_3965 hit) {
        return new class_243(hit.method_17780().method_10148(),
                hit.method_17780().method_10164(), hit.method_17780().method_10165());
    }

    private static void screenKick(class_310 mc, class_243 pos, float s, boolean shockwave) {
        // No player entity means no screen effects.
        if (mc.field_1724 == null) return;
        double dist = mc.field_1724.method_33571().method_1022(pos);
        // Range grows with the square root of s: 40 at s=1, 60 at s=2.25.
        float range = SHOCK_RANGE * class_3532.method_15355(s);
        if (dist > range) return;
        // Quadratic falloff: a player 20 m away with range 40 gets k=0.25, giving shockwave 0.35,
        // concussion 0.3 and suppression 0.2, each clamped to 0..1.
        float k = (float) (1.0 - dist / range);
        k *= k;
        if (shockwave) {
            ScreenEffects.spawnShockwave(pos, class_3532.method_15363(k * 1.4f, 0f, 1f), (float) dist);
            ScreenEffects.addConcussion(class_3532.method_15363(k * 1.2f, 0f, 1f));
        }
        ScreenEffects.addSuppression(class_3532.method_15363(k * 0.8f, 0f, 1f));
    }

    private static void addLight(class_243 pos, float intensity, org.joml.Vector3f color, long millis) {
        Light l = new Light();
        // Ids cycle from -910000 down to -910015, and a new light evicts any entry in its slot
        // from LIGHTS, so at most 16 are kept. Example: the 18th call (counter 17) takes slot 1,
        // id -910001.
        l.id = -910000 - (lightCounter++ & 0xF);
        l.pos = pos;
        l.born = System.currentTimeMillis();
        l.millis = millis;
        l.intensity = intensity;
        l.color = color;
        LIGHTS.removeIf(other -> other.id == l.id);
        LIGHTS.add(l);
        // Registered at full intensity; tick then updates it with the faded value.
        ClientLightShaderManager.addWorldLight(l.id, pos, LIGHT_RADIUS, color, intensity);
    }

    /** Per-client-tick maintenance: fade the burst lights, reset on level change. */
    public static void tick(class_310 mc) {
        // With no level every effect is dropped and all lights are unregistered.
        if (mc.field_1687 == null) {
            clearAll();
            return;
        }
        checkLevel(mc.field_1687);
        long now = System.currentTimeMillis();
        java.util.Iterator<Light> it = LIGHTS.iterator();
        while (it.hasNext()) {
            Light l = it.next();
            // t is the fraction of the light's duration elapsed; at 1 or beyond it is unregistered
            // and dropped.
            float t = (float) (now - l.born) / l.millis;
            if (t >= 1.0f) {
                ClientLightShaderManager.removeWorldLight(l.id);
                it.remove();
                continue;
            }
            // Quadratic fade: a 420 ms light at 210 ms has t=0.5 and shows 0.25 of its intensity.
            float k = 1.0f - t;
            ClientLightShaderManager.updateWorldLight(l.id, l.pos, LIGHT_RADIUS, l.color, l.intensity * k * k);
        }
    }

    private static void checkLevel(class_638 level) {
        if (level != lastLevel) {
            clearAll();
            lastLevel = level;
        }
    }

    /**
     * Each light is unregistered before the list is cleared so none stays registered with
     * ClientLightShaderManager.
     */
    private static void clearAll() {
        PUFFS_ACTIVE.clear();
        EMBERS_ACTIVE.clear();
        for (Light l : LIGHTS) ClientLightShaderManager.removeWorldLight(l.id);
        LIGHTS.clear();
    }

    /**
     * Builds the pipeline and render type on the first render that has something to draw;
     * afterwards the RENDER_TYPE check returns at once.
     */
    private static void ensurePipeline() {
        if (RENDER_TYPE != null) return;

        // Premultiplied-alpha translucent blending for the fireball/smoke shader.
        PIPELINE = RenderPipeline.builder(class_10799.field_60127)
                .withLocation(class_2960.method_60655("eftmod", "grenade_fireball"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/grenade_fireball"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/grenade_fireball"))
                .withBlend(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA)
                .withCull(false)
                // Translucent billboards don't write depth.
                .withDepthWrite(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
                .build();

        // Wraps the pipeline in render-type setup, then names the render type via method_75940.
        class_12247 setup = class_12247.method_75927(PIPELINE)
                .method_75931(class_12246.field_63980)
                .method_75938();

        RENDER_TYPE = class_1921.method_75940("eft_grenade_fireball", setup);
    }

    public static void render(WorldRenderContext context) {
        long nowNanos = System.nanoTime();
        // The delta is measured before any early return, so it always spans consecutive calls; it
        // is 0 on the first call and capped at 0.1 s so one stalled frame moves embers by at most
        // 0.1 s of motion.
        float dt = lastFrameNanos == 0L ? 0.0f : Math.min(0.10f, (nowNanos - lastFrameNanos) / 1_000_000_000.0f);
        lastFrameNanos = nowNanos;

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Nothing is drawn and nothing expires while there is no level or both lists are empty.
        if (level == null || (PUFFS_ACTIVE.isEmpty() && EMBERS_ACTIVE.isEmpty())) return;
        if (context.consumers() == null) return;
        ensurePipeline();

        class_4184 camera = context.gameRenderer().method_19418();
        class_243 cam = camera.method_71156();
        org.joml.Vector3fc left = camera.method_35689();
        org.joml.Vector3fc up = camera.method_19336();
        // Negating the camera's left vector gives the right axis; together with up it spans the
        // billboard plane.
        float rx = -left.x(), ry = -left.y(), rz = -left.z();
        float ux = up.x(), uy = up.y(), uz = up.z();

        // One vertex consumer serves both billboards and streaks; the single mutable lightPos is
        // reused for every light lookup.
        class_4588 vc = context.consumers().method_73477(RENDER_TYPE);
        class_2338.class_2339 lightPos = new class_2338.class_2339();
        float daylight = daylight(mc);

        // Expired puffs are removed by elapsed seconds against delay plus life before sorting.
        PUFFS_ACTIVE.removeIf(puff -> ((nowNanos - puff.born) / 1_000_000_000.0f) > puff.delay + puff.life);
        // Back-to-front for translucent blending.
        PUFFS_ACTIVE.sort((first, second) -> Double.compare(dist2(second, cam), dist2(first, cam)));

        // Sorted by squared distance of each puff's spawn position, not its drifted one, farthest
        // first.
        for (Puff p : PUFFS_ACTIVE) {
            // Puffs still within their delay are skipped but kept.
            float sec = (nowNanos - p.born) / 1_000_000_000.0f - p.delay;
            if (sec < 0.0f) continue;
            float t = class_3532.method_15363(sec / p.life, 0.0f, 1.0f);
            // Eased travel: fast initial burst that quickly settles.
            float travel = (float) (1.0 - Math.exp(-sec * 2.2)) / 2.2f;
            // travel is the integral of exp(-2.2*sec), so each puff approaches spawn + v/2.2; at
            // sec=1 travel is (1-0.111)/2.2≈0.40. KIND_PUFF also rises 0.35 m per second without
            // limit.
            double px = p.x + p.vx * travel;
            double py = p.y + p.vy * travel + (p.kind == KIND_PUFF ? sec * 0.35 : 0.0);
            double pz = p.z + p.vz * travel;
            // Sprites start at 35% size and swell quickly instead of popping
            // in at full size.
            float swell = 1.0f - (float) Math.exp(-sec * 9.0);
            // At sec=0 size is 35% of p.size; at 0.1 s swell is 1-e^-0.9≈0.59, giving 0.74 of
            // p.size, and growth adds grow*t on top.
            float size = p.size * (0.35f + 0.65f * swell) + p.grow * t;

            // Vertices are camera-relative floats.
            float cx = (float) (px - cam.field_1352);
            float cy = (float) (py - cam.field_1351);
            float cz = (float) (pz - cam.field_1350);
            float d = class_3532.method_15355(cx * cx + cy * cy + cz * cz);
            if (d > RENDER_DISTANCE) continue;

            // Near-field pullback: pull large nearby quads toward the camera
            // and shrink them proportionally, keeping their apparent size.
            float pull = Math.min(size * 0.6f, Math.max(0.0f, d - 0.25f));
            // Moving the quad toward the camera by factor k and scaling size by the same k keeps
            // its angular size. Example: size 2 at d=1 gives pull min(1.2, 0.75)=0.75 and k=0.25,
            // so a 0.5 quad at 0.25 m. The guard avoids dividing by a near-zero d.
            if (d > 0.001f) {
                float k = (d - pull) / d;
                cx *= k; cy *= k; cz *= k; size *= k;
            }

            // Only smoke is shaded by world light; core and flash use full light.
            float light = p.kind == KIND_PUFF ? lightAt(level, lightPos, px, py, pz, daylight) : 1.0f;
            emitBillboard(vc, cx, cy, cz, rx, ry, rz, ux, uy, uz, size, p.kind, t, p.seed, light, 1.0f);
        }

        // Embers: gravity, drag and terrain bounces; drawn as streaks along
        // their velocity.
        class_243 g = new class_243(0, -9.8, 0);
        // Embers are stepped and drawn in the same pass, after all puffs.
        java.util.Iterator<Ember> it = EMBERS_ACTIVE.iterator();
        while (it.hasNext()) {
            Ember e = it.next();
            // Age advances even on a zero delta; embers marked dead are removed at the next
            // frame's check.
            e.age += dt;
            if (e.dead || e.age >= e.life) {
                it.remove();
                continue;
            }
            // A zero delta skips movement, so the first frame only draws.
            if (dt > 0.0f) {
                double nx = e.x + e.vx * dt;
                double ny = e.y + e.vy * dt;
                double nz = e.z + e.vz * dt;
                // The segment travelled this frame is ray-traced, so a bounce replaces the new
                // position with the hit point.
                class_3965 hit = clip(level, new class_243(e.x, e.y, e.z), new class_243(nx, ny, nz));
                if (hit.method_17783() == class_239.class_240.field_1332) {
                    // Reflect off the surface with damping and sit just off it;
                    // slow embers die.
                    class_243 n = dirVec(hit);
                    // Reflection v-2(v·n)n keeps the tangential part and flips the normal part,
                    // then everything is scaled by 0.35. Example: falling straight down at 10 onto
                    // a floor becomes 3.5 upward.
                    double vn = e.vx * n.field_1352 + e.vy * n.field_1351 + e.vz * n.field_1350;
                    e.vx = (e.vx - 2.0 * vn * n.field_1352) * 0.35;
                    e.vy = (e.vy - 2.0 * vn * n.field_1351) * 0.35;
                    e.vz = (e.vz - 2.0 * vn * n.field_1350) * 0.35;
                    // Places the ember 0.02 along the normal from the hit point rather than on the
                    // surface.
                    class_243 at = hit.method_17784().method_1019(n.method_1021(0.02));
                    nx = at.field_1352; ny = at.field_1351; nz = at.field_1350;
                    // A speed below sqrt(0.5)≈0.71 after the bounce marks the ember dead.
                    if (e.vx * e.vx + e.vy * e.vy + e.vz * e.vz < 0.5) e.dead = true;
                }
                e.x = nx; e.y = ny; e.z = nz;
                // drag is 0.35 raised to dt, so velocity keeps 35% per second whatever the frame
                // rate; gravity of 9.8 is applied only to vy.
                double drag = Math.pow(0.35, dt);
                e.vx = (e.vx + g.field_1352 * dt * 0.0) * drag;
                e.vy = (e.vy + g.field_1351 * dt) * drag;
                e.vz = e.vz * drag;
            }
            float t = e.age / e.life;
            emitStreak(vc, cam, e, rx, ry, rz, ux, uy, uz, t);
        }
    }

    /**
     * size is a half-extent: corners sit at ±size along right and up, so the quad is 2*size
     * across. Colours carry shader data rather than a tint: red age 0..255, green seed, blue light
     * (20..255 after lightAt's 0.08 floor), alpha 255 at alpha 1. Corners go bottom-left,
     * bottom-right, top-right, top-left with U spanning u0..u0+1.
     */
    private static void emitBillboard(class_4588 vc, float cx, float cy, float cz,
                                      float rx, float ry, float rz, float ux, float uy, float uz,
                                      float size, int kind, float t, int seed, float light, float alpha) {
        float ax = rx * size, ay = ry * size, az = rz * size;
        float bx = ux * size, by = uy * size, bz = uz * size;

        // R: normalized age. G: per-puff seed. B: sampled world light.
        // A: alpha. U offset selects the kind.
        int cr = (int) (t * 255.0f), cg = seed & 0xFF, cb = (int) (light * 255.0f);
        int ca = (int) (alpha * 255.0f);
        float u0 = kind * 2.0f;

        vc.method_22912(cx - ax - bx, cy - ay - by, cz - az - bz).method_22913(u0, 0.0f).method_1336(cr, cg, cb, ca);
        vc.method_22912(cx + ax - bx, cy + ay - by, cz + az - bz).method_22913(u0 + 1.0f, 0.0f).method_1336(cr, cg, cb, ca);
        vc.method_22912(cx + ax + bx, cy + ay + by, cz + az + bz).method_22913(u0 + 1.0f, 1.0f).method_1336(cr, cg, cb, ca);
        vc.method_22912(cx - ax + bx, cy - ay + by, cz - az + bz).method_22913(u0, 1.0f).method_1336(cr, cg, cb, ca);
    }

    /**
     * Head is the ember position and the tail lies 0.025 s of velocity behind it, so faster embers
     * draw longer streaks; at 16 m/s the streak is 0.4 m.
     */
    private static void emitStreak(class_4588 vc, class_243 cam, Ember e,
                                   float rx, float ry, float rz, float ux, float uy, float uz, float t) {
        float hx = (float) (e.x - cam.field_1352), hy = (float) (e.y - cam.field_1351), hz = (float) (e.z - cam.field_1350);
        if (hx * hx + hy * hy + hz * hz > RENDER_DISTANCE * RENDER_DISTANCE) return;
        float sx = (float) (e.vx * 0.025), sy = (float) (e.vy * 0.025), sz = (float) (e.vz * 0.025);
        float tx = hx - sx, ty = hy - sy, tz = hz - sz;

        // Width axis perpendicular to both the streak and the view direction.
        float mx = (hx + tx) * 0.5f, my = (hy + ty) * 0.5f, mz = (hz + tz) * 0.5f;
        // The cross product of the streak with the midpoint's offset from the camera is
        // perpendicular to both, so the ribbon faces the viewer; when it nearly vanishes (streak
        // pointing at the camera or zero velocity) the camera's right axis is used instead.
        float wx = sy * mz - sz * my;
        float wy = sz * mx - sx * mz;
        float wz = sx * my - sy * mx;
        float wl = class_3532.method_15355(wx * wx + wy * wy + wz * wz);
        if (wl < 1e-6f) {
            wx = rx; wy = ry; wz = rz; wl = 1.0f;
        }
        // Width tapers from full at birth to half at end of life.
        float w = e.width * (1.0f - t * 0.5f);
        wx = wx / wl * w; wy = wy / wl * w; wz = wz / wl * w;

        // Red carries age, green is 0 and blue 255, with U from 4 to 5.
        int cr = (int) (t * 255.0f);
        // Streaks use the U range starting at 4.
        float u0 = 4.0f;
        vc.method_22912(tx - wx, ty - wy, tz - wz).method_22913(u0, 0.0f).method_1336(cr, /*g=*/0, /*b=*/255, 255);
        vc.method_22912(hx - wx, hy - wy, hz - wz).method_22913(u0 + 1.0f, 0.0f).method_1336(cr, 0, 255, 255);
        vc.method_22912(hx + wx, hy + wy, hz + wz).method_22913(u0 + 1.0f, 1.0f).method_1336(cr, 0, 255, 255);
        vc.method_22912(tx + wx, ty + wy, tz + wz).method_22913(u0, 1.0f).method_1336(cr, 0, 255, 255);
    }

    /**
     * Uses the puff's spawn position, so ordering ignores drift.
     */
    private static double dist2(Puff p, class_243 cam) {
        double dx = p.x - cam.field_1352;
        double dy = p.y - cam.field_1351;
        double dz = p.z - cam.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Ray-traces the level between two points with the listed options and an empty collision
     * context; callers treat a result type of field_1332 as a hit.
     */
    private static class_3965 clip(class_638 level, class_243 from, class_243 to) {
        return level.method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                class_3726.method_16194()));
    }

    /**
     * Returns max on a miss, otherwise the distance from the origin to the hit point.
     */
    private static float clipDistance(class_638 level, class_243 from, class_243 dir, float max) {
        class_3965 hit = clip(level, from, from.method_1019(dir.method_1021(max)));
        if (hit.method_17783() != class_239.class_240.field_1332) return max;
        return (float) hit.method_17784().method_1022(from);
    }

    /**
     * Uniform direction on the unit sphere: a uniform z in [-1,1] with a uniform angle gives
     * equal-area coverage, and the result has length 1.
     */
    private static class_243 randomDirection(ThreadLocalRandom r) {
        double z = r.nextDouble() * 2.0 - 1.0;
        double a = r.nextDouble() * Math.PI * 2.0;
        double s = Math.sqrt(1.0 - z * z);
        return new class_243(s * Math.cos(a), z, s * Math.sin(a));
    }

    /**
     * Maps the sun's world y to 0.2..1.0: at or below -0.08 it is 0.2, at or above 0.22 it is 1.0,
     * and y=0.07 gives 0.5 and so 0.6.
     */
    private static float daylight(class_310 mc) {
        float sunHeight = ClientLightShaderManager.getSunDirectionWorld(mc).y();
        return 0.20f + 0.80f * class_3532.method_15363((sunHeight + 0.08f) / 0.30f, 0.0f, 1.0f);
    }

    /**
     * Samples both light layers at the block holding the point, scales the second by daylight,
     * takes the larger and divides by 15, floored at 0.08. Example: values 6 and 15 at daylight
     * 0.2 give max(6, 3)/15=0.4.
     */
    private static float lightAt(class_638 level, class_2338.class_2339 pos, double x, double y, double z, float daylight) {
        pos.method_10103(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
        float light = Math.max(level.method_8314(class_1944.field_9282, pos),
                level.method_8314(class_1944.field_9284, pos) * daylight) / 15.0f;
        return class_3532.method_15363(light, 0.08f, 1.0f);
    }
}
