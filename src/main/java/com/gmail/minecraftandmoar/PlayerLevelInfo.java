/*
 * Pairs a player's level with the color it is shown in.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public record PlayerLevelInfo(int level, class_5251 color) {}
