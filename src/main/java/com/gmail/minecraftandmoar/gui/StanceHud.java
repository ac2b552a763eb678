package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.StanceClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Bottom-left stamina HUD, Tarkov-style: the stamina bar with the arm-stamina bar
 * just under it. No icons.
 *
 * <p>{@link #fadeDelayMs}: a negative value means "always show", N = stay visible
 * N ms after the last change.
 */
@Environment(EnvType.CLIENT)
public final class StanceHud {
    private StanceHud() {}

    public static float fadeDelayMs = 3000f;    // <0 = always show
    private static final float FADE_OUT_MS = 350f;
    private static final int BAR_W = 60;

    private static byte lastStance = 0;
    private static float lastArm = 100f;
    private static long lastActivity = 0;
    private static long lastFrameNanos = 0;
    private static float alpha = 0f;

    /** Call on a stance change to reveal the (currently faded-out) bars immediately. */
    public static void poke() {
        lastActivity = System.currentTimeMillis();
    }

    /** Draws the bars in first-person view; they fade out after fadeDelayMs without a change. */
    public static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // Returns before the frame timestamp updates, so the first dt afterwards is clamped to
        // 0.1s.
        if (mc.field_1690.field_1842) return;          // F1
        if (!mc.field_1690.method_31044().method_31034()) return;  // first-person view only

        long nowNanos = System.nanoTime();
        // The first frame uses dt 0, and long gaps are capped at 0.1s so the fade never jumps.
        float dt = lastFrameNanos == 0 ? 0f : Math.min(0.1f, (nowNanos - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = nowNanos;
        long now = System.currentTimeMillis();

        byte stance = StanceClient.getLocalStance();
        if (stance != lastStance) { lastStance = stance; poke(); }
        float arm = TarkovStatsClient.armStamina;
        // Only a drop of more than 0.01 counts as activity; recharging never wakes the HUD.
        if (arm < lastArm - 0.01f) poke();       // recharge doesn't count as a change
        lastArm = arm;

        // Any negative fadeDelayMs keeps the HUD fully visible.
        float target = (fadeDelayMs < 0f || now - lastActivity < fadeDelayMs) ? 1f : 0f;
        float step = dt * 1000f / FADE_OUT_MS;
        // Fades in twice as fast as it fades out: 175ms in, 350ms out.
        alpha = target > alpha ? Math.min(target, alpha + step * 2f) : Math.max(target, alpha - step);
        // Fully faded out: draw nothing.
        if (alpha <= 0.01f) return;

        int x = 10;
        // The stamina bar sits 16px above the bottom and the arm bar 5px below it.
        int y = g.method_51443() - 10 - 6;   // arm bar just under the main stamina bar

        boolean exhausted = TarkovStatsClient.exhausted();
        // Alternates color every 250ms.
        int staminaColor = exhausted ? ((now / 250)%2==0 ? 0xFF903030 : 0xFFD05050) : 0xFFE8E2C8;  // pulses while exhausted
        bar(g, x, y, BAR_W, 3, TarkovStatsClient.stamina / 100f, staminaColor, alpha);
        bar(g, x, y + 5, BAR_W, 2, arm / 100f, 0xFF8FB8D8, alpha);  // arm stamina
    }

    private static void bar(class_332 g, int x, int y, int w, int h, float frac, int color, float a) {
        frac = Math.max(0f, Math.min(1f, frac));
        g.method_25294(x, y, x + w, y + h, TarkovUI.fade(0xB0000000, a));
        // Fill width is rounded, and a zero-width fill is not drawn.
        int fw = Math.round(w * frac);
        if (fw > 0) g.method_25294(x, y, x + fw, y + h, TarkovUI.fade(color, a));
    }
}
