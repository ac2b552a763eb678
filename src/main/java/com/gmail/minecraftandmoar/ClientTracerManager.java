/*
 * Keeps the live tracer list for rendering, capped at 256 entries. Both spawn methods evict the
 * oldest tracer when the list is full, and tick drops tracers that have expired.
 * directionFromYawPitch turns angles into a direction vector.
 */
package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class ClientTracerManager {

    public static final List<ClientTracer> TRACERS = new ArrayList<>();
    public static final int MAX_TRACERS = 256;

    /** Spawns a tracer with the default max distance, length and fade. */
    public static void spawn(class_243 origin, class_243 direction, float velocity, int color, float width) {
        // New tracers are appended, so removing the first entry drops the oldest.
        if (TRACERS.size() >= MAX_TRACERS) TRACERS.removeFirst();
        TRACERS.add(new ClientTracer(origin, direction, velocity, color, width));
    }

    public static void spawn(class_243 origin, class_243 direction, float velocity, int color, float width, float maxDistance, float length, long fadeNanos) {
        if (TRACERS.size() >= MAX_TRACERS) TRACERS.removeFirst();
        TRACERS.add(new ClientTracer(origin, direction, velocity, color, width, maxDistance, length, fadeNanos));
    }

    public static void tick() {
        long now = System.nanoTime();
        // One timestamp is shared by the whole pass, so every tracer is judged against the same
        // moment.
        TRACERS.removeIf(t -> t.isExpired(now));
    }

    /** Yaw/pitch in degrees (vanilla convention). */
    public static class_243 directionFromYawPitch(float yaw, float pitch) {
        float yawRad   = (float) Math.toRadians(yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        // Yaw 0, pitch 0 gives (0, 0, 1); pitch 90 gives y = -1 with x and z near 0.
        double x = -Math.sin(yawRad) * Math.cos(pitchRad);
        double y = -Math.sin(pitchRad);
        double z =  Math.cos(yawRad) * Math.cos(pitchRad);
        return new class_243(x, y, z);
    }
}
