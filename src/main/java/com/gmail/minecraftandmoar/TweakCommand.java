/*
 * Holds one static tuning value that other client code reads.
 */
package com.gmail.minecraftandmoar;

public final class TweakCommand {
    public static float x1; // 0 by default: HudMixin's debug reticle (x1 > 1.1) stays off
}
