/*
 * Maps a hit response code and weapon type code to a sound name string, appending a random variant
 * number from 1 to 5 for misses, armor hits and blocks.
 */
package com.gmail.minecraftandmoar;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class SoundRouter {

    private static final Random RANDOM = new Random();

    public static String resolve(byte response, byte weaponType) {
        String weaponClass;
        switch (weaponType) {
            case 0 -> weaponClass = "light";
            case 1 -> weaponClass = "medium";
            case 2 -> weaponClass = "heavy";
            case 3 -> weaponClass = "extreme";
            default -> weaponClass = "light";
        }
        return switch (response) {
            case 0 -> // MISS
                    weaponType == 1 ? ("light_miss" + rand(5)) : (weaponClass + "_miss" + rand(5));
            case 1 -> // FLESH_HIT
                    weaponType == 0 ? "light_hit_1" : weaponType == 1 ? "medium_hit_1" : "heavy_hit_1";
            case 2 -> // ARMOR_HIT
                    weaponType == 2 ? ("heavy_armor" + rand(5)) : ("medium_armor" + rand(5));
            case 3 -> // BLOCK
                    "medium_block" + rand(5);
            default -> "light_miss1";
        };
    }

    private static int rand(int max) {
        return RANDOM.nextInt(max) + 1;
    }
}
