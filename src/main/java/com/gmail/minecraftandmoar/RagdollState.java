/*
 * Records client-side death times per UUID and answers whether a death is under one second old,
 * pruning stale entries only when they are queried.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class RagdollState {

    private static final Map<UUID, Long> JUST_DIED = new HashMap<>();
    private static final long WINDOW_MS = 1000L;

    public static void markJustDied(UUID uuid) {
        JUST_DIED.put(uuid, System.currentTimeMillis());
    }

    public static boolean isJustDied(UUID uuid) {
        Long time = JUST_DIED.get(uuid);
        if (time == null) return false;
        // Exactly 1000 ms after marking still counts; 1001 ms expires.
        if (System.currentTimeMillis() - time > WINDOW_MS) {
            JUST_DIED.remove(uuid);
            return false;
        }
        return true;
    }
}
