package com.gmail.minecraftandmoar.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_5819;

/** Per-hit FX dispatcher: classifies the struck surface/entity region and
 *  picks the response via {@link GpuSmokeHit} — sparks on metal (helmet,
 *  armored torso, metal blocks), blood on flesh, a small smoke hit on other
 *  surfaces. Every response also records a bullet mark via {@link BulletMarks}. */
@Environment(EnvType.CLIENT)
public final class HitEffects
{
    /**
     * Holds only static state; never instantiated.
     */
    private HitEffects() {}

    /** Body-shot tiering: hits above HEAD_ZONE of the body height count as
     *  head shots, hits between TORSO_ZONE and HEAD_ZONE as torso shots. */
    public static float HEAD_ZONE = 0.80f;
    /**
     * Hits below TORSO_ZONE count as neither head nor torso and always bleed.
     */
    public static float TORSO_ZONE = 0.40f;

    /** Block sound types that count as metal and therefore spark. */
    private static boolean isMetal(class_2680 state)
    {
        class_2498 s = state.method_26231();
        return s == class_2498.field_11533 || s == class_2498.field_11531 || s == class_2498.field_27204
            || s == class_2498.field_24119 || s == class_2498.field_17734 || s == class_2498.field_22150;
    }

    /** Entity hit: a helmeted head only sparks, an armored torso sparks and
     *  bleeds, any other hit bleeds. */
    public static void playerHit(class_1657 target, class_243 impact, class_243 vel)
    {
        if (target == null || impact == null || vel == null) return;
        class_243[] s = BulletMarks.bodySurface(target, impact);
        class_243 pos = s[0], outward = s[1];
        // Impact height as a fraction of the target's height; a floor of 0.01 avoids division by
        // zero. A 1.8-tall target hit 1.5 above its feet gives 0.83, which is a head shot.
        double heightFrac = (impact.field_1351 - target.method_23318()) / Math.max(target.method_17682(), 0.01);
        boolean isHead = heightFrac > HEAD_ZONE;
        boolean isTorso = heightFrac > TORSO_ZONE && !isHead;
        // Armour only matters in the zone it covers: a non-empty head slot on a head hit, or a
        // non-empty chest slot on a torso hit.
        boolean helmet = isHead && !target.method_6118(class_1304.field_6169).method_7960();
        boolean plate = isTorso && !target.method_6118(class_1304.field_6174).method_7960();
        class_5819 g = target.method_73183().field_9229;
        // Horizontal jitter is centred by subtracting 0.5; the vertical term has no offset.
        class_243 jitter = new class_243(g.method_43058() - 0.5, g.method_43058() * 0.5, g.method_43058() - 0.5);
        // An armored torso hit runs both branches, sparks and blood. Its mark is recorded once,
        // here, as non-bloody.
        if (helmet || plate)
        {
            GpuSmokeHit.spawnSparks(pos.method_1019(outward.method_1021(0.05)),
                outward.method_1019(jitter.method_1021(0.6)).method_1031(0, 0.35, 0));
            BulletMarks.addEntity(target, impact, vel, false);
        }
        if (!helmet)
        {
            float[] col = bloodColor(g);
            GpuSmokeHit.spawnBlood(pos.method_1019(outward.method_1021(0.04)), outward.method_1019(jitter.method_1021(0.7)),
                col[0], col[1], col[2]);
            // Only unarmored hits leave the bloody mark, so no hit records two marks.
            if (!plate) BulletMarks.addEntity(target, impact, vel, true);
        }
    }

    /** Blocks / models: a block hit at the impact point uses the picked face. */
    public static void surfaceHit(class_1937 level, class_243 impact, class_3965 block, class_243 vel)
    {
        if (level == null || impact == null) return;
        class_243 inward = vel.method_1029();
        // The block result only counts when its hit point is within 0.02 of the impact (0.02² =
        // 0.0004). Otherwise the hit is treated as a model hit.
        boolean blockHit = block != null && block.method_17783() == class_239.class_240.field_1332
            && block.method_17784().method_1025(impact) < 0.0004;
        class_243 outward;
        boolean spark;
        if (blockHit)
        {
            outward = class_243.method_24954(block.method_17780().method_62675());
            spark = isMetal(level.method_8320(block.method_17777()));
        }
        else
        {
            // No block at the impact point: face the marks back along the shot.
            outward = inward.method_1021(-1);
            spark = MODEL_HITS_SPARK;
        }
        // A 0.01 push along the normal keeps the effect from spawning inside the surface.
        class_243 pos = impact.method_1019(outward.method_1021(0.01));
        if (spark)
        {
            // Sparks fly along the shot reflected off the surface.
            class_243 d = inward.method_1020(outward.method_1021(2 * inward.method_1026(outward)));
            GpuSmokeHit.spawnSparks(pos, d.method_1019(outward.method_1021(0.6)));
        }
        else GpuSmokeHit.spawnSmallHit(pos, outward, 0.38f, 0.38f, 0.38f);
        // Block hits stamp the mark on the picked face. Other hits project it along the shot
        // direction.
        if (blockHit) BulletMarks.addWorld(impact, outward);
        else BulletMarks.addProjected(impact, inward);
    }

    /** Whether a hit that is not on a block sparks instead of a small smoke hit. */
    public static boolean MODEL_HITS_SPARK = true;

    private static float[] bloodColor(class_5819 g)
    {
        // Picks one of four dark reds with equal odds.
        switch (g.method_43048(4))
        {
            case 0:  return new float[]{0.42f, 0.012f, 0.010f};
            case 1:  return new float[]{0.33f, 0.010f, 0.008f};
            case 2:  return new float[]{0.25f, 0.010f, 0.008f};
            default: return new float[]{0.18f, 0.008f, 0.006f};
        }
    }
}
