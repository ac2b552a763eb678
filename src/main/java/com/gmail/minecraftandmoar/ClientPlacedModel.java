package com.gmail.minecraftandmoar;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_765;

/**
 * Placement is fixed after construction. Only the cached light and lastLightUpdate change.
 */
@Environment(EnvType.CLIENT)
public class ClientPlacedModel {
    public final String modelId;
    public final UUID id;
    public final float x, y, z;
    public final float yaw, pitch, roll;
    // Cached packed light for this position; defaults to full brightness.
    private int light = class_765.method_23687(15, 15);
    // Time of the last light update
    public long lastLightUpdate = 0L;

    public ClientPlacedModel(String modelId, UUID id, float x, float y, float z, float yaw, float pitch, float roll) {
        this.modelId = modelId;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    // Accessors for cached light
    public int getLight() {
        return this.light;
    }

    /**
     * Takes a packed value like the class_765.method_23687 default; no range check is done.
     */
    public void setLight(int light) {
        this.light = light;
    }
}
