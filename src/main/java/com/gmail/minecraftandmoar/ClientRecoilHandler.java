package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClientRecoilHandler {

    // Total recoil duration in seconds
    public static final float RECOIL_DURATION = 0.5f;

    private static float recoilTimer = 0;

    /** Call this when the player shoots to trigger the kick */
    public static void onShoot() {
        recoilTimer = RECOIL_DURATION;
    }

    public static void tick() {
        if (recoilTimer > 0) {
            // Starting at 0.5 s this takes about 10 ticks and may end slightly below zero.
            recoilTimer -= 0.05f; // 1 tick is 0.05s (20 ticks per second)
        }
    }

    // Returns a value from 1.0 (just fired) down to 0.0 (settled)
    public static float getProgress() {
        // Clamped because tick can overshoot below zero. For example, 0.25 s left gives 0.5.
        return Math.max(0, recoilTimer / RECOIL_DURATION);
    }

    // Whether recoil is still playing
    public static boolean isActive() {
        return recoilTimer > 0;
    }
}
