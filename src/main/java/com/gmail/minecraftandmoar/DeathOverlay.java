/*
 * Runs a timed full-screen overlay after a death. start clears the sound collections held by
 * EFTModMain, plays a sound for causes 1 and 2, and records the cause and start time.
 * renderOverlay is then called each frame: it turns the elapsed time into an alpha and fills the
 * screen with it. The active flag ties the two together, since start does nothing while the flag
 * is set and only renderOverlay clears it, once the chosen timeline has ended.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_332;
import net.minecraft.class_3417;

@Environment(EnvType.CLIENT)
public class DeathOverlay {

    public static boolean active = false;
    private static long startTime;
    /**
     * Copied from deathCause in start; renderOverlay uses it to choose which fade timeline to
     * follow.
     */
    private static int overlayType = 0;

    public static void start(int deathCause) {

        // A second call during a running overlay is ignored, so the timer is not restarted.
        if (active) return;

        class_1657 player = EFTModMain.client.field_1724;

        if (player == null) return;

        EFTModMain.client.method_1483().method_4881();
        EFTModMain.activeSounds.clear();
        EFTModMain.incomingSounds.clear();

        if (deathCause == 1) {

            player.method_5783(class_3417.field_14904, 1.0F, 1.0F);
        } else if (deathCause == 2) {

            player.method_5783(class_3417.field_14904, 1.0F, 1.0F);
        }

        // Causes 3 and 4 still start the overlay, only without a sound; a cause outside 1 to 4 is
        // switched off again on the first render.
        overlayType = deathCause;
        startTime = System.currentTimeMillis();
        active = true;
    }

    public static void renderOverlay(class_332 ctx) {
        
        if (!active) return;

        long elapsed = System.currentTimeMillis() - startTime;
        float alpha = 0;

        if (overlayType == 1 || overlayType == 2) {
            if (elapsed < 2000) {

                alpha = 1;
            } else if (elapsed < 2500) {

                // Example: at 2250 ms the alpha is 1 - 250/500 = 0.5.
                alpha = 1 - (float) (elapsed - 2000) / 500;
            } else {
                active = false;
                return;
            }
        } else if (overlayType == 3) {
            if (elapsed < 500) {
                // Fades in over the first 500 ms, so 250 ms gives 0.5.
                alpha = (float) elapsed / 500f;
            } else if (elapsed < 2200) {
                alpha = 1;
            } else if (elapsed < 2700) {
                alpha = 1 - (float) (elapsed - 2200) / 500;
            } else {
                active = false;
                return;
            }
        } else if (overlayType == 4) {
            if (elapsed < 1000) {
                alpha = 1;
            } else if (elapsed < 1500) {
                alpha = 1 - (float) (elapsed - 1000) / 500;
            } else {
                active = false;
                return;
            }
        } else {
            active = false;
            return;
        }

        alpha = Math.max(0, Math.min(1, alpha));
        int alphaValue = (int) (alpha * 255);

        // Only the top byte carries the alpha and the low 24 bits stay zero; 0.5 becomes 127,
        // giving 0x7F000000.
        ctx.method_25294(0, 0, ctx.method_51421(), ctx.method_51443(), alphaValue << 24);
    }
}
