/*
 * Keeps client-side screen effect levels as shared static state: suppression, concussion, a hurt
 * level taken from the player's health, a heat distortion and a world-anchored shockwave. Callers
 * raise them through the spawn, hold, add and set methods. tick() decays them and publishes
 * suppression, concussion and hurt to EFTModMain. updateShockwave() projects the live shockwave
 * into the public shockwave vector. clamp keeps each level within 0..1.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public final class ScreenEffects {
    private ScreenEffects() {
    }

    private static float suppression = 0f;
    private static float hurtTarget = 0f;
    private static float ticks = 0f;

    /**
     * x and y hold the heat centre and z its size, which grows by HEAT_EXPAND each tick while
     * heatStrength fades.
     */
    public static final Vector3f heatEffect = new Vector3f();
    public static float heatStrength = 0f;

    private static float concussion = 0f;

    public static boolean heatActive = false;
    private static final float HEAT_FADE = 0.84f;
    private static final float HEAT_EXPAND = 0.0004f;

    public static final Vector4f shockwave = new Vector4f();
    public static float SHOCK_SECONDS = 0.55f;
    private static net.minecraft.class_243 shockPos = null;
    private static long shockStartNanos = 0;
    private static float shockStrength = 0f;
    private static float shockMaxRadius = 0f;

    /**
     * Strengths at or below 0.01 are ignored, and a running shockwave is replaced only by a
     * stronger one. Radius falls with distance: dist 3 gives 9/3=3, capped to 1.4; dist 20 gives
     * 0.45; dist 40 gives 0.225, raised to 0.30.
     */
    public static void spawnShockwave(net.minecraft.class_243 pos, float strength, float dist) {
        if (strength <= 0.01f) return;
        if (shockPos != null && currentShockStrength() > strength) return;
        shockPos = pos;
        shockStartNanos = System.nanoTime();
        shockStrength = clamp(strength);
        shockMaxRadius = Math.max(0.30f, Math.min(1.4f, 9.0f / Math.max(dist, 1f)));
    }

    /**
     * Fades quadratically over SHOCK_SECONDS: 0.275 s in, t is 0.5 and the strength is a quarter
     * of its start.
     */
    private static float currentShockStrength() {
        float t = (System.nanoTime() - shockStartNanos) / 1_000_000_000f / SHOCK_SECONDS;
        if (t >= 1f) return 0f;
        return shockStrength * (1f - t) * (1f - t);
    }

    public static void updateShockwave() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (shockPos == null || mc.field_1687 == null) {
            shockwave.zero();
            return;
        }

        float t = (System.nanoTime() - shockStartNanos) / 1_000_000_000f / SHOCK_SECONDS;
        if (t >= 1f) {
            shockPos = null;
            shockwave.zero();
            return;
        }

        net.minecraft.class_4184 camera =
                mc.field_1773.method_19418();
        net.minecraft.class_243 rel =
                shockPos.method_1020(camera.method_71156());
        org.joml.Vector3fc forward = camera.method_19335();
        double front = rel.field_1352 * forward.x()
                + rel.field_1351 * forward.y()
                + rel.field_1350 * forward.z();
        // A shockwave whose offset from the camera has a forward dot product under 0.2 is behind
        // or far to the side, so it is hidden rather than drawn at a mirrored point.
        if (front < 0.2) {
            shockwave.zero();
            return;
        }

        net.minecraft.class_243 ndc =
                mc.field_1773.method_70778(shockPos);
        // Ease-out growth: at t=0.5 the ring is at 0.75 of shockMaxRadius; the first two
        // components map -1..1 to 0..1.
        float expand = 1f - (1f - t) * (1f - t);
        shockwave.set(
                (float) (ndc.field_1352 * 0.5 + 0.5),
                (float) (ndc.field_1351 * 0.5 + 0.5),
                shockMaxRadius * expand,
                currentShockStrength());
    }

    public static void tick() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_746 player = mc.field_1724;
        if (player != null) {
            // Recomputed from the player every tick, so a setHurt value holds only while there is
            // no player; 15 of 20 health gives 0.25.
            hurtTarget = clamp(1.0f - (player.method_6032() / player.method_6063()));
        }

        if (heatActive) {
            // From spawnHeat's 0.2, the strength drops under 0.01 after 18 ticks and the effect is
            // cleared.
            heatStrength *= HEAT_FADE;
            heatEffect.z += HEAT_EXPAND;
            if (heatStrength < 0.01f) {
                heatStrength = 0f;
                heatEffect.zero();
                heatActive = false;
            }
        }

        // At 0.94 per tick, a full value falls below 0.001 and snaps to zero after 112 ticks.
        suppression *= 0.94f;
        concussion *= 0.94f;
        if (suppression < 0.001f) {
            suppression = 0f;
        }
        if (concussion < 0.001f) {
            concussion = 0f;
        }
        EFTModMain.suppressionEffect = suppression;
        EFTModMain.concussionEffect = concussion;

        if (hurtTarget < 0.001) {
            EFTModMain.hurtEffect = 0f;
            hurtTarget = 0f;
            return;
        }

        // More stress speeds up the breathing phase and widens its swing: amp runs from 0.03 to
        // 0.16, and breath stays within ±0.675.
        float stress = Math.max(hurtTarget, suppression);
        ticks += 0.04f + stress * 0.12f;

        float breath = (float) Math.sin(ticks) + 0.35f * (float) Math.sin(ticks * 2f + 0.8f);
        breath *= 0.5f;
        float amp = 0.03f + stress * 0.13f;

        float gasp = 0f;
        // Above 0.6 hurt, each 4π of phase starts with a short gasp that falls from 1 to 0 over
        // its first 0.25.
        if (hurtTarget > 0.6f) {
            float cycle = ticks % ((float) Math.PI * 4f);
            if (cycle < 0.25f) {
                gasp = (0.25f - cycle) * 4f;
            }
        }

        EFTModMain.hurtEffect = clamp(hurtTarget + breath * amp + gasp * hurtTarget * 0.06f);
    }

    public static void spawnHeat(float x, float y, float size) {
        heatEffect.set(x, y, size);
        heatStrength = 0.2f;
        heatActive = true;
    }

    public static void holdHeat(float x, float y, float size, float strength) {
        if (strength < 0.01f) {
            return;
        }
        // A weaker hold on an active effect only moves its centre, keeping size and strength; an
        // equal or stronger one replaces all three.
        if (heatActive && !(strength >= heatStrength)) {
            heatEffect.x = x;
            heatEffect.y = y;
        } else {
            heatEffect.set(x, y, size);
            heatStrength = strength;
            heatActive = true;
        }
    }

    public static void addSuppression(float amount) {
        suppression = clamp(suppression + amount);
    }

    public static void addConcussion(float amount) {
        concussion = clamp(concussion + amount);
    }

    public static void setHurt(float v) {
        hurtTarget = clamp(v);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
