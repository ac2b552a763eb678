package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;

/**
 * One visible tracer segment. The impact point is found once at spawn; after that, position and
 * alpha come only from elapsed time.
 */
@Environment(EnvType.CLIENT)
public class ClientTracer {

    public final class_243 origin;
    public final class_243 direction;
    public final class_243 impactPoint;
    public final float travelDistance; // origin to impact
    public final float velocity;
    public final int color;
    public final float width;
    public final long spawnTimeNanos;

    public static final float MAX_DISTANCE  = 100.0f;
    public static final float TRACER_LENGTH = 2.0f;
    /** Length of the visible segment. */
    public final float length;
    /** Duration over which the segment fades after the head reaches the wall (nanos). */
    public final long fadeNanos;
    public static final long  IMPACT_FADE_NANOS = 50_000_000L; // 50ms

    /** Uses the default max distance, length and fade. */
    public ClientTracer(class_243 origin, class_243 direction, float velocity, int color, float width) {
        this(origin, direction, velocity, color, width, MAX_DISTANCE, TRACER_LENGTH, IMPACT_FADE_NANOS);
    }

    public ClientTracer(class_243 origin, class_243 direction, float velocity, int color, float width, float maxDistance, float length, long fadeNanos) {
        class_310 mc = class_310.method_1551();
        this.length     = length;
        this.fadeNanos  = fadeNanos;

        this.origin = origin;
        this.direction = direction.method_1029();
        // Keeps velocity positive so travel time never divides by zero. 0 becomes 0.001 blocks/s.
        this.velocity = Math.max(velocity, 0.001f);
        this.color = color;
        this.width = width;
        this.spawnTimeNanos = System.nanoTime();

        // Find the wall impact point once at spawn.
        class_243 rayEnd = origin.method_1019(this.direction.method_1021(maxDistance));
        class_3959 ctx = new class_3959(
                origin, rayEnd,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                mc.field_1724
        );
        // Requires a loaded world and player when constructed.
        class_239 hit = mc.field_1687.method_17742(ctx);
        this.impactPoint = hit.method_17783() == class_239.class_240.field_1332
                ? hit.method_17784()
                : rayEnd;
        this.travelDistance = (float) origin.method_1022(this.impactPoint);
    }

    /**
     * Distance of the segment HEAD from origin at the given time.
     * Head = leading edge. Once this reaches travelDistance, the impact fade begins.
     */
    public float getHeadDistance(long nowNanos) {
        float ageSeconds = (nowNanos - spawnTimeNanos) / 1_000_000_000.0f;
        // Clamped so the head stops at the impact point.
        return Math.min(travelDistance, velocity * ageSeconds);
    }

    public class_243 getHeadPosition(long nowNanos) {
        float distance = getHeadDistance(nowNanos);
        return origin.method_1019(direction.method_1021(distance));
    }

    public class_243 getTailPosition(long nowNanos) {
        float headDist = getHeadDistance(nowNanos);
        // The tail is held at the origin until the head has covered length, so the segment grows
        // from 0 to length.
        float tailDist = Math.max(0.0f, headDist - length);
        return origin.method_1019(direction.method_1021(tailDist));
    }

    /** Nanos until the head reaches the wall (travelDistance / velocity). */
    public long getTravelTimeNanos() {
        // For example, 50 blocks at 500 blocks/s gives 0.1 s = 100,000,000 ns.
        return (long) (travelDistance / velocity * 1_000_000_000.0);
    }

    /** Alpha multiplier: 1 while in flight, fades to 0 over fadeNanos after impact. */
    public float getAlpha(long nowNanos) {
        long travelNanos = getTravelTimeNanos();
        long age = nowNanos - spawnTimeNanos;
        if (age <= travelNanos) return 1.0f;
        long fadeAge = age - travelNanos;
        // Halfway through a 50 ms fade, alpha is 0.5.
        return Math.max(0.0f, 1.0f - (float) fadeAge / fadeNanos);
    }

    public boolean isExpired(long nowNanos) {
        // Expires once travel time plus fade time has passed.
        return nowNanos - spawnTimeNanos > getTravelTimeNanos() + fadeNanos;
    }
}
