/*
 * Keeps the latest muzzle-light report per player. markHot stores a fresh LightState stamped with
 * its arrival time and passes the shot on to ThirdPersonMuzzle; getState and getHotPlayersUUIDs
 * read those records back. Nothing in this class removes an entry.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MuzzleLightHandler {
    // Map to store UUIDs of players who just fired weapons, along with their current light brightness.
    private static final Map<UUID, LightState> HOT_PLAYERS = new HashMap<>();

    public static void markHot(UUID uuid, float brightness, int fireMode, int fireRateMs) {
        // Each call replaces any earlier state for this uuid, so lastShootTime starts again at 0.
        HOT_PLAYERS.put(uuid, new LightState(brightness, fireMode, fireRateMs, System.currentTimeMillis(), uuid));
        ThirdPersonMuzzle.onShot(uuid, brightness);
    }

    @Environment(EnvType.CLIENT)
    public static class LightState {
        public float brightness;
        public int fireMode;
        public int fireRateMs;
        public long lastPacketTime; // Time the latest packet arrived
        public long lastShootTime; // Time of the last shot
        public UUID playerUUID;

        public LightState(float brightness, int fireMode, int fireRateMs, long time, UUID playerUUID) {
            this.brightness = brightness;
            this.fireMode = fireMode;
            this.fireRateMs = fireRateMs;
            this.lastPacketTime = time;
            this.lastShootTime = 0;
            this.playerUUID = playerUUID;
        }
    }

    public static LightState getState(UUID uuid) {
        return HOT_PLAYERS.get(uuid);
    }

    public static Set<UUID> getHotPlayersUUIDs() {
        // This is the map's live key view, not a copy, so later markHot calls show through it.
        return HOT_PLAYERS.keySet();
    }
}
