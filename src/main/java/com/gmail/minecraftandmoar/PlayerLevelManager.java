/*
 * Keeps each player's level in a concurrent map keyed by player name, together with a color chosen
 * once when the level is stored, so other threads can read and write it.
 */
package com.gmail.minecraftandmoar;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public class PlayerLevelManager {
    private static final Map<String, PlayerLevelInfo> LEVELS = new ConcurrentHashMap<>();

    public static void updateLevel(String playerName, int level) {
        LEVELS.put(playerName, new PlayerLevelInfo(level, getColorForLevel(level)));
    }

    public static PlayerLevelInfo get(String playerName) {
        return LEVELS.get(playerName);
    }

    public static int getLevel(String playerName) {
        // Unknown players read as level 0; the color of this default is never returned.
        return LEVELS.getOrDefault(playerName, new PlayerLevelInfo(0, class_5251.method_27717(0xAAAAAA))).level();
    }

    public static Collection<Map.Entry<String, PlayerLevelInfo>> getAll() {
        // Returns the map's live entry set, so later updates show through it.
        return LEVELS.entrySet();
    }

    private static class_5251 getColorForLevel(int level) {
        // Brackets of ten: level 25 fails the first two tests and gets the third color; anything
        // up to 10, negatives included, gets the first color, and anything above 90 gets the last.
        if(level <= 10) return class_5251.method_27717(0xFFFFFF);
        if(level <= 20) return class_5251.method_27717(0x55FF55);
        if(level <= 30) return class_5251.method_27717(0x5555FF);
        if(level <= 40) return class_5251.method_27717(0x00FFFF);
        if(level <= 50) return class_5251.method_27717(0xFFFF55);
        if(level <= 60) return class_5251.method_27717(0xFFAA00);
        if(level <= 70) return class_5251.method_27717(0xFF5555);
        if(level <= 80) return class_5251.method_27717(0xFF55FF);
        if(level <= 90) return class_5251.method_27717(0xAA00AA);
        return class_5251.method_27717(0xAA0000);
    }
}
