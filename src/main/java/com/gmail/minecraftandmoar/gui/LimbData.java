/*
 * Per-limb health record with a static map that lazily creates full-health, unflagged entries by
 * limb ID. getMaxHP supplies the capacity, and the Limb ordinals 0–6 line up with its case labels.
 */
package com.gmail.minecraftandmoar.gui;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public record LimbData(int hp, boolean bleeding, boolean heavyBleed, boolean fractured)
{
    public static final Map<Integer, LimbData> LIMB_MAP = new HashMap<>();

    /**
     * Get or create LimbData for a specific limb ID
     */
    public static LimbData getLimbData(int limbId)
    {
        // Unknown IDs are cached too, with 0 HP. Records are immutable, so changing a limb means
        // putting a new instance into the map.
        return LIMB_MAP.computeIfAbsent(limbId, id -> new LimbData(getMaxHP(id), false, false, false));
    }

    /**
     * Get max HP for a limb based on its ID
     */
    @Unique
    public static int getMaxHP(int limbId)
    {
        switch (limbId)
        {
            case 0:
                return 35; // Head
            case 1:
            case 2:
                return 60; // Arms
            case 3:
                return 85; // Thorax
            case 4:
                return 70; // Stomach
            case 5:
            case 6:
                return 65; // Legs
            default:
                // Any ID outside 0–6 gets no capacity.
                return 0;
        }
    }

    @Unique
    @Environment(EnvType.CLIENT)
    public enum Limb
    {
        HEAD,
        LEFT_ARM,
        RIGHT_ARM,
        THORAX,
        STOMACH,
        LEFT_LEG,
        RIGHT_LEG
    }
}
