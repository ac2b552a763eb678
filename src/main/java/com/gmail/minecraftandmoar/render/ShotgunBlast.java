package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.ClientTracerManager;

import io.netty.buffer.ByteBuf;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side spawning of the shotgun multi-pellet shot OR the slug streak.
 * Driven by a {@link ShotBlastPacket} the server broadcasts per shot:
 * <ul>
 *   <li>{@link #KIND_BUCKSHOT} — several pellet streaks at small random
 *       spread, plus a muzzle spark burst.</li>
 *   <li>{@link #KIND_SLUG} — single thicker, longer tracer.</li>
 *   <li>{@link #KIND_EXPLOSIVE_SLUG} — slug-shape streak in hot orange
 *       with a wider, denser spark burst.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ShotgunBlast {

    private ShotgunBlast() {}

    /** Buckshot — many small pellets. */
    public static final byte KIND_BUCKSHOT = 0;
    /** Slug — single tracer. */
    public static final byte KIND_SLUG = 1;
    /** Explosive slug — slug tracer with hotter colors and more sparks. */
    public static final byte KIND_EXPLOSIVE_SLUG = 2;

    /** Server → client: one shotgun fire's visual. The seed lets every
     *  client roll the same pellet directions. */
    @Environment(EnvType.CLIENT)
    public record ShotBlastPacket(float x, float y, float z,
                                  float yaw, float pitch,
                                  float velocity,
                                  int pellets, float spreadDeg,
                                  byte kind,
                                  int shooterId,
                                  long seed) implements class_8710 {
        public static final class_8710.class_9154<@NotNull ShotBlastPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "shotblast"));
        public static final class_9139<ByteBuf, ShotBlastPacket> PACKET_CODEC =
                class_9139.method_56437(
                        (buf, v) -> {
                            // Write order must match the read order below field for field: six
                            // floats, int, float, byte, int, long, 45 bytes in all. Reordering or
                            // resizing one side alone shifts every later field.
                            buf.writeFloat(v.x); buf.writeFloat(v.y); buf.writeFloat(v.z);
                            buf.writeFloat(v.yaw); buf.writeFloat(v.pitch);
                            buf.writeFloat(v.velocity);
                            buf.writeInt(v.pellets); buf.writeFloat(v.spreadDeg);
                            buf.writeByte(v.kind);
                            buf.writeInt(v.shooterId);
                            buf.writeLong(v.seed);
                        },
                        buf -> new ShotBlastPacket(
                                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                buf.readFloat(), buf.readFloat(),
                                buf.readFloat(),
                                buf.readInt(), buf.readFloat(),
                                buf.readByte(),
                                buf.readInt(),
                                buf.readLong()));

        @Override public @NotNull class_8710.class_9154<? extends @NotNull class_8710> method_56479() { return PACKET_ID; }
    }

    /** Buckshot pellet streak max length. */
    public static float BUCKSHOT_RANGE = 70f;
    /** Slug tracer max length. */
    public static float SLUG_RANGE = 100f;

    /** Shared RNG for the muzzle sparks. */
    private static final Random SPARK_RANDOM = new Random();

    public static void spawn(ShotBlastPacket p) {
        class_310 mc = class_310.method_1551();
        // Without a world or local player there is nothing to draw into, and the shooter id below
        // cannot be compared.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        // Shot origin and direction as sent by the server.
        class_243 serverStart = new class_243(p.x(), p.y(), p.z());
        class_243 serverDir = ClientTracerManager.directionFromYawPitch(p.yaw(), p.pitch());
        // When the shooter is the local player, anchor the tracers at the
        // recently recorded muzzle world position and re-aim every pellet
        // toward where the server-origin shot would go.
        class_243 muzzleLocal = null;
        // Only the local player's own shots get the muzzle anchor; other shooters' streaks start
        // at the server origin.
        if (p.shooterId() == mc.field_1724.method_5628()) {
            muzzleLocal = com.gmail.minecraftandmoar.render.FirstPersonSpace.recentMuzzleWorld();
        }
        // Also falls back to the server origin when no recent muzzle position is available.
        class_243 visOrigin = muzzleLocal != null ? muzzleLocal : serverStart;

        // Any kind other than buckshot, including unknown byte values, is drawn as a slug.
        boolean isSlug = p.kind() != KIND_BUCKSHOT;
        boolean isExplosiveSlug = p.kind() == KIND_EXPLOSIVE_SLUG;
        float range = isSlug ? SLUG_RANGE : BUCKSHOT_RANGE;
        // Floors the streak speed at 20, so a zero or negative packet velocity still gives a
        // moving tracer.
        float velocity = Math.max(p.velocity(), 20f);

        // Pellet streaks. The packet's seed makes every viewer roll the
        // same pellet directions; pellet 0 flies straight along the aim.
        Random pelletRng = new Random(p.seed());
        // Pellet count is clamped to 1..32: 0 or negative gives one pellet, 100 gives 32.
        int count = Math.max(1, Math.min(p.pellets(), 32));
        for (int i = 0; i < count; i++) {
            float yaw = p.yaw();
            float pitch = p.pitch();
            // Each pellet after the first draws exactly nextInt then nextDouble from the seeded
            // RNG. Changing the order or number of draws breaks the match between viewers.
            if (i > 0) {
                // Random direction around the aim, up to spreadDeg degrees off.
                double rot = Math.toRadians(pelletRng.nextInt(360));
                double mag = pelletRng.nextDouble(1.0) * (p.spreadDeg() / 1f);
                // The offset is added straight to yaw and pitch in degrees. With spreadDeg 4 and a
                // roll of 90°, pitch moves by up to 4° and yaw stays put.
                pitch = (float)(p.pitch() + mag * Math.sin(rot));
                yaw = (float)(p.yaw() + mag * Math.cos(rot));
            }
            class_243 dir = ClientTracerManager.directionFromYawPitch(yaw, pitch);
            // First-person re-aim so streaks from the muzzle line up with
            // the server-origin shot.
            if (muzzleLocal != null) {
                // Re-aiming uses the kind's range, so the streak converges at the range distance
                // along the server shot.
                dir = com.gmail.minecraftandmoar.render.FirstPersonSpace.reaim(
                        serverStart, dir, muzzleLocal, range);
            }

            if (!isSlug) {
                // Short fast streak per pellet (orange-white).
                ClientTracerManager.spawn(visOrigin, dir, velocity,
                        0xFFC266,
                        0.0035f, range, 1.1f, 60_000_000L);
            } else {
                // Slug → thicker, longer pale-yellow tracer (or hot orange for explosive).
                int slugColor = isExplosiveSlug ? 0xFF6A30 : 0xFFE6A8;
                ClientTracerManager.spawn(visOrigin, dir, velocity,
                        slugColor,
                        0.0055f, range, 1.8f, 70_000_000L);
            }
        }

        // Muzzle sparks — a brief burst of small streaks fanning around the
        // fire direction so the shot reads as a flash at the gun.
        class_243 sparkDir = muzzleLocal != null
                ? com.gmail.minecraftandmoar.render.FirstPersonSpace.reaim(serverStart, serverDir, muzzleLocal, range)
                : serverDir;
        // Spark counts are 18 for buckshot, 8 for a slug and 26 for an explosive slug. Cone
        // half-angles below are 55°, 35° and 80°.
        int sparkCount = isSlug ? (isExplosiveSlug ? 26 : 8) : 18;
        // Cone half-angle in radians — explosives get a wider bloom.
        double coneRad = Math.toRadians(isSlug ? (isExplosiveSlug ? 80 : 35) : 55);

        for (int i = 0; i < sparkCount; i++) {
            // Taking the square root of a uniform draw pushes angles outward, so sparks spread
            // over the cone's area instead of bunching on the axis. Sparks use the unseeded shared
            // RNG, so they differ between viewers.
            class_243 sd = randomInCone(sparkDir, coneRad * Math.sqrt(SPARK_RANDOM.nextDouble()));
            // Speed 14..32. Range 0.6..2.6, or 0.6..3.6 for explosive slugs. Length 0.20..0.45.
            // Thickness 0.0022..0.0035.
            float sparkSpeed = 14f + SPARK_RANDOM.nextFloat() * 18f;
            float sparkRange = 0.6f + SPARK_RANDOM.nextFloat() * (isExplosiveSlug ? 3f : 2f);
            float sparkTall = 0.20f + SPARK_RANDOM.nextFloat() * 0.25f;
            float sparkThk = 0.0022f + SPARK_RANDOM.nextFloat() * 0.0013f;
            int sparkCol = sparkColor(isExplosiveSlug);
            ClientTracerManager.spawn(visOrigin, sd, sparkSpeed, sparkCol, sparkThk, sparkRange, sparkTall, 60_000_000L);
        }
    }

    /** Random warm spark color; explosive slugs get a hotter, redder mix. */
    private static int sparkColor(boolean explosive) {
        // Explosive odds: 30% pale, 40% orange, 30% red. Otherwise 35% pale, 45% yellow, 20%
        // orange.
        float r = SPARK_RANDOM.nextFloat();
        if (explosive) {
            // Pale yellow / orange / red mix
            if (r < 0.3f) return 0xFFF0C8;
            if (r < 0.7f) return 0xFF8A2A;
            return 0xFF4A1A;
        } else {
            // Pale yellow / yellow / orange mix
            if (r < 0.35f) return 0xFFF4D6;
            if (r < 0.80f) return 0xFFD24A;
            return 0xFF8A2A;
        }
    }

    /** Random vector inside a cone around {@code axis} with scatter angle
     *  {@code angleRad}. Used for muzzle-spark sparkle distribution. */
    private static class_243 randomInCone(class_243 axis, double angleRad) {
        class_243 forward = axis.method_1029();
        // Build orthonormal basis (u, v) perpendicular to forward.
        class_243 up = Math.abs(forward.field_1351) < 0.95 ? new class_243(0, 1, 0) : new class_243(1, 0, 0);
        // World up is swapped for the x axis when the aim is nearly vertical (|y| ≥ 0.95).
        // Otherwise the cross product would shrink toward zero and the basis would fall apart.
        class_243 u = forward.method_1036(up).method_1029();
        class_243 v = forward.method_1036(u).method_1029();
        double az = SPARK_RANDOM.nextDouble() * Math.PI * 2;
        // angleRad is measured from the axis: its cosine stays along forward, and its sine is
        // split between u and v by the azimuth.
        double inPlane = Math.sin(angleRad);
        return forward.method_1021(Math.cos(angleRad))
                .method_1019(u.method_1021(inPlane * Math.cos(az)))
                .method_1019(v.method_1021(inPlane * Math.sin(az)))
                .method_1029();
    }
}
