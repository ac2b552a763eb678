package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ZoomRange(float min, float max) {
    /**
     * Stores min divided by three and max minus one: ZoomRange(6, 4) holds min 2 and max 3.
     */
    public ZoomRange(float min, float max) {
        this.min = min / 3f;
        this.max = max - 1f;
    }
}
