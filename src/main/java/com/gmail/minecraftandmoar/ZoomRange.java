/*
 * Pairs a minimum and maximum float into one immutable zoom range.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ZoomRange(float min, float max) {
}
