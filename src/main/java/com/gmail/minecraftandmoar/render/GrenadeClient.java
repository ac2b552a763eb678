/*
 * Keeps a local table of grenades keyed by packet id: state packets create or correct entries,
 * blast packets remove them and start effects, tick advances each entry once per game tick, and
 * render draws them every frame between ticks. onState folds any position gap into a decaying
 * offset (ex, ey, ez). tick stores the previous position and rotation, decays that offset, runs
 * step for grenades not at rest, then spin. render blends previous and current samples with the
 * partial tick. Every entry point shares the static GRENADES map and lastLevel, and checkLevel
 * empties the map whenever the level object changes.
 */
package com.gmail.minecraftandmoar.render;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10444;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_811;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side grenade bodies. We receive a spawn/correction packet plus a
 * couple of blast notifications and rebuild the grenade locally. Between
 * updates we dead reckon with gravity and drag, and any divergence is
 * corrected smoothly.
 */
@Environment(EnvType.CLIENT)
public final class GrenadeClient {
    private GrenadeClient() {}

    /**
     * Multiplier applied to the grenade item model when rendering.
     */
    public static float MODEL_SCALE = 1.0f;

    // Ballistics constants used by the local dead reckoning.
    public static final double GRAVITY = 0.04;
    /**
     * Applied to all three velocity components at the end of every simulated tick, after
     * collision, so a horizontal speed of 1.0 becomes 0.98.
     */
    public static final double DRAG = 0.98;
    /**
     * The sweep is extended RADIUS past the move, and travel stops RADIUS short of the hit, so the
     * centre stays about this far from a surface.
     */
    public static final double RADIUS = 0.12;
    /**
     * Share of the into-surface speed that is reflected on a bounce: a normal speed of -0.5 comes
     * back as +0.19.
     */
    public static final double RESTITUTION = 0.38;
    /**
     * Share of the along-surface speed kept on a bounce. It is used only when the impact normal
     * speed exceeds MIN_BOUNCE_SPEED.
     */
    public static final double BOUNCE_FRICTION = 0.72;
    /**
     * Multiplies only x and z, each tick the grenade is on the ground, before DRAG, so the
     * combined horizontal factor is about 0.804.
     */
    public static final double ROLL_FRICTION = 0.82;
    /**
     * At or below this normal impact speed the into-surface part is removed without reflection,
     * and the along-surface part is kept whole.
     */
    public static final double MIN_BOUNCE_SPEED = 0.06;
    /**
     * step does not read this constant. It compares against the literal 0.000144, which is this
     * value squared.
     */
    public static final double REST_SPEED = 0.012;

    /**
     * Values of the state packet's grenadeType byte, which onState copies into Grenade.type.
     */
    public static final byte TYPE_FRAG = 1;
    public static final byte TYPE_FLASH = 2;
    public static final byte TYPE_SMOKE = 3;

    /**
     * Bits of the state packet's flags byte. onState tests FLAG_AT_REST and FLAG_BOUNCE.
     */
    public static final byte FLAG_THROWN = 0x01;
    public static final byte FLAG_AT_REST = 0x02;
    public static final byte FLAG_BOUNCE = 0x04;

    /**
     * Values of GrenadeBlastPacket.kind. onBlast spawns effects for FRAG and FLASH, while any
     * other kind, including BLAST_DESPAWN, only removes the body.
     */
    public static final byte BLAST_DESPAWN = 0;
    public static final byte BLAST_FRAG = 1;
    public static final byte BLAST_FLASH = 2;

    /**
     * The fuse drops by one per tick and the entry is removed once it is below -60, so an entry
     * with fuse 0 is dropped on its 61st tick.
     */
    private static final int LOST_GRACE_TICKS = 60;
    /**
     * The offset shrinks by this factor each tick: 1.0, 0.55, 0.30, 0.17, and after 4 ticks about
     * 0.09. render's 0.45 weight equals 1 minus this value, so the two must change together.
     */
    private static final float CORRECTION_DECAY = 0.55f;

    /** Spawn / correction: full state so the client can resume the ballistics. */
    @Environment(EnvType.CLIENT)
    public record GrenadeStatePacket(
            int id,
            byte grenadeType,
            int cmd,
            double x, double y, double z,
            float vx, float vy, float vz,
            int fuse,
            byte flags,
            int throwerId
    ) implements class_8710 {
        /**
         * Payload identifier built from namespace "tarkov" and path "grenade", returned by
         * method_56479.
         */
        public static final class_8710.class_9154<@NotNull GrenadeStatePacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "grenade"));

        /**
         * Encoder and decoder must keep the same field order: int, byte, int, three doubles, three
         * floats, int, byte, int, making 54 bytes. Velocity travels as float, so it loses
         * precision next to the double position.
         */
        public static final class_9139<ByteBuf, GrenadeStatePacket> PACKET_CODEC = class_9139.method_56437(
                (buf, p) -> {
                    buf.writeInt(p.id);
                    buf.writeByte(p.grenadeType);
                    buf.writeInt(p.cmd);
                    buf.writeDouble(p.x);
                    buf.writeDouble(p.y);
                    buf.writeDouble(p.z);
                    buf.writeFloat(p.vx);
                    buf.writeFloat(p.vy);
                    buf.writeFloat(p.vz);
                    buf.writeInt(p.fuse);
                    buf.writeByte(p.flags);
                    buf.writeInt(p.throwerId);
                },
                buf -> new GrenadeStatePacket(
                        buf.readInt(),
                        buf.readByte(),
                        buf.readInt(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readInt(),
                        buf.readByte(),
                        buf.readInt()
                )
        );

        @Override
        public class_8710.@NotNull class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /** The grenade detonated (or was cleared): remove the body and play the blast. */
    @Environment(EnvType.CLIENT)
    public record GrenadeBlastPacket(
            int id,
            byte kind,
            double x, double y, double z,
            float strength
    ) implements class_8710 {
        /**
         * Identifier for blast payloads, with path "grenadeblast", returned by method_56479.
         */
        public static final class_8710.class_9154<@NotNull GrenadeBlastPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "grenadeblast"));

        /**
         * Same symmetric order rule: int, byte, three doubles, float, making 33 bytes.
         */
        public static final class_9139<ByteBuf, GrenadeBlastPacket> PACKET_CODEC = class_9139.method_56437(
                (buf, p) -> {
                    buf.writeInt(p.id);
                    buf.writeByte(p.kind);
                    buf.writeDouble(p.x);
                    buf.writeDouble(p.y);
                    buf.writeDouble(p.z);
                    buf.writeFloat(p.strength);
                },
                buf -> new GrenadeBlastPacket(
                        buf.readInt(),
                        buf.readByte(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readFloat()
                )
        );

        @Override
        public class_8710.@NotNull class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Grenade {
        final int id;
        byte type;
        int cmd;
        /**
         * Rebuilt only when cmd changes. render skips any entry whose stack is null.
         */
        class_1799 stack;
        // Display state, refreshed before each draw.
        final class_10444 renderState = new class_10444();

        /**
         * x/y/z is the current simulated sample and px/py/pz the sample one tick earlier. render
         * interpolates from the second to the first.
         */
        double x, y, z;
        double px, py, pz;
        double vx, vy, vz;
        /**
         * Replaced on every state packet. While true, tick skips step, so the position stays
         * frozen until the next packet.
         */
        boolean atRest;
        /**
         * Ticks left as last reported, decremented locally each tick, and allowed to go negative
         * until LOST_GRACE_TICKS expires.
         */
        int fuse;

        // Decaying position correction so authority snaps do not visibly jump.
        float ex, ey, ez;

        // Spin: the grenade rolls about a random axis driven by travel speed, and
        // settles to lie flat when it comes to rest.
        final Quaternionf rotation = new Quaternionf();
        /**
         * Copied from rotation at the start of each tick so render can slerp across the tick.
         */
        final Quaternionf prevRotation = new Quaternionf();
        /**
         * Unit axis once randomSpin runs. Starts as +X.
         */
        final Vector3f spinAxis = new Vector3f(1, 0, 0);
        /**
         * Radians per tick. randomSpin sets it between 0.15 and 0.9, and spin multiplies it by 0.7
         * on each grounded tick.
         */
        float spinSpeed;

        /**
         * Only the id is set here. The first onState call fills position, stack and spin.
         */
        Grenade(int id) {
            this.id = id;
        }
    }

    /**
     * A repeated id updates the existing entry instead of adding a second one.
     */
    private static final Map<Integer, Grenade> GRENADES = new HashMap<>();
    /**
     * Compared by reference, so any new level object counts as a change.
     */
    private static class_638 lastLevel;

    public static void onState(GrenadeStatePacket p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        // Runs before the lookup so entries left over from a previous level are cleared rather
        // than corrected.
        checkLevel(mc.field_1687);

        Grenade g = GRENADES.get(p.id());
        boolean fresh = g == null;
        if (fresh) {
            g = new Grenade(p.id());
            GRENADES.put(p.id(), g);
        }

        // Type is updated only inside this branch, so a type change that arrives with the same cmd
        // is ignored. The cmd value becomes the single float of a class_9280 set under
        // field_49637, with the other lists empty.
        if (fresh || g.cmd != p.cmd() || g.stack == null) {
            g.type = p.grenadeType();
            g.cmd = p.cmd();
            g.stack = new class_1799(class_1802.field_8074);
            g.stack.method_57379(
                    class_9334.field_49637,
                    new class_9280(
                            List.of((float) p.cmd()),
                            List.of(),
                            List.of(),
                            List.of()
                    )
            );
        }

        // A new entry starts exactly at the packet position, with previous equal to current, so
        // its first frame does not interpolate.
        if (fresh) {
            // Spawn at the server position with no interpolation back to an
            // unknown start.
            g.x = g.px = p.x();
            g.y = g.py = p.y();
            g.z = g.pz = p.z();
            // A random yaw means grenades spawned together do not share an orientation.
            ThreadLocalRandom r = ThreadLocalRandom.current();
            g.rotation.rotateY(r.nextFloat() * (float) (Math.PI * 2));
            g.prevRotation.set(g.rotation);
            // Spin rate comes from launch speed: a speed of 1.0 gives min(0.9, 0.15 + 0.55) = 0.7.
            randomSpin(g, Math.sqrt(p.vx() * p.vx() + p.vy() * p.vy() + p.vz() * p.vz()));
        } else {
            // Position correction: fold the gap into the decaying jitter offset,
            // and warp hard only on a big divergence.
            g.ex += (float) (g.x - p.x());
            g.ey += (float) (g.y - p.y());
            g.ez += (float) (g.z - p.z());
            // 16 is 4 squared, so a gap longer than 4 blocks snaps instead: a gap of (3, 3, 0) has
            // squared length 18 and warps.
            if (g.ex * g.ex + g.ey * g.ey + g.ez * g.ez > 16.0f) {
                // Far off: warp cleanly.
                g.ez = 0;
                g.ey = 0;
                g.ex = 0;
                // Previous is also set to the packet position so render does not lerp across the
                // jump.
                g.px = p.x();
                g.py = p.y();
                g.pz = p.z();
            } else {
                // Keep the render interpolation consistent with the new sample.
                g.px += p.x() - g.x;
                g.py += p.y() - g.y;
                g.pz += p.z() - g.z;
            }
            g.x = p.x();
            g.y = p.y();
            g.z = p.z();
        }

        g.vx = p.vx();
        g.vy = p.vy();
        g.vz = p.vz();
        g.fuse = p.fuse();
        g.atRest = (p.flags() & FLAG_AT_REST) != 0;

        // Bounce: re-seed the spin from the impact speed and play a soft thud.
        if ((p.flags() & FLAG_BOUNCE) != 0 && !fresh) {
            double speed = Math.sqrt(g.vx * g.vx + g.vy * g.vy + g.vz * g.vz);
            randomSpin(g, speed);
            // Volume is speed × 1.6 clamped to 0.15–0.9: speed 0.3 gives 0.48, and speed 0.05
            // clamps up to 0.15. Pitch ranges from 1.5 to 1.8.
            float volume = (float) class_3532.method_15350(speed * 1.6, 0.15, 0.9);
            mc.field_1687.method_8486(
                    g.x,
                    g.y,
                    g.z,
                    class_3417.field_24062,
                    class_3419.field_15248,
                    volume,
                    1.5f + ThreadLocalRandom.current().nextFloat() * 0.3f,
                    false
            );
        }
    }

    /**
     * Removes the body, then starts the effect at the packet position. It does not check that the
     * id was known, so effects still play for an unseen grenade.
     */
    public static void onBlast(GrenadeBlastPacket p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        checkLevel(mc.field_1687);

        // Removal comes before the switch, so every kind clears the body, including unknown ones.
        GRENADES.remove(p.id());

        class_243 pos = new class_243(p.x(), p.y(), p.z());
        switch (p.kind()) {
            case BLAST_FRAG -> GrenadeExplosion.spawnFrag(pos, p.strength());
            case BLAST_FLASH -> GrenadeExplosion.spawnFlash(pos, p.strength());
            default -> {
            }
        }
    }

    /**
     * Dropping every entry on a level change keeps ids from one level from being matched in the
     * next.
     */
    private static void checkLevel(class_638 level) {
        if (level != lastLevel) {
            GRENADES.clear();
            lastLevel = level;
        }
    }

    public static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level == null) {
            // Resetting lastLevel makes the next level count as new in checkLevel.
            GRENADES.clear();
            lastLevel = null;
            return;
        }
        checkLevel(level);
        if (GRENADES.isEmpty()) {
            return;
        }

        Iterator<Grenade> it = GRENADES.values().iterator();
        while (it.hasNext()) {
            Grenade g = it.next();
            // The fuse counts down for resting grenades too, so they also expire after the grace
            // period.
            g.fuse--;
            // Despawn shortly after the expected detonation. The extra grace
            // covers a blast packet that is en route when the fuse hits zero,
            // and any clock skew between client and server.
            if (g.fuse < -LOST_GRACE_TICKS) {
                it.remove();
                continue;
            }

            // Remember the pre-step position so the renderer can interpolate.
            g.px = g.x;
            g.py = g.y;
            g.pz = g.z;

            // Bank the spin orientation the same way, for smooth orientation.
            g.prevRotation.set(g.rotation);

            // Decay the correction offset toward zero.
            g.ex *= CORRECTION_DECAY;
            g.ey *= CORRECTION_DECAY;
            g.ez *= CORRECTION_DECAY;

            // Resting grenades skip physics but still count as grounded, so spin keeps settling
            // them.
            boolean onGround = g.atRest;
            if (!g.atRest) {
                onGround = step(level, g);
            }

            spin(g, onGround);
        }
    }

    /**
     * One tick of ballistics with swept collision, so the position tracks the
     * server between authoritative updates.
     *
     * @return whether the grenade is effectively resting on a surface
     */
    private static boolean step(class_638 level, Grenade g) {
        // Gravity is added before the sweep so this tick's fall is included; drag is applied only
        // after collision.
        g.vy -= GRAVITY;
        boolean onGround = false;

        double mx = g.vx;
        double my = g.vy;
        double mz = g.vz;

        // Up to four sub-moves. After each contact, what is left of the move follows the new
        // velocity, and any motion left after four passes is dropped.
        for (int iter = 0; iter < 4; iter++) {
            double len = Math.sqrt(mx * mx + my * my + mz * mz);
            // Zero motion, for example after a stop or a cancelled normal, ends the loop without
            // querying.
            if (len < 1e-7) {
                break;
            }

            double dx = mx / len;
            double dy = my / len;
            double dz = mz / len;

            class_243 from = new class_243(g.x, g.y, g.z);
            class_243 to = from.method_1031(dx * (len + RADIUS), dy * (len + RADIUS), dz * (len + RADIUS));

            class_3965 hit = level.method_17742(
                    new class_3959(
                            from,
                            to,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            class_3726.method_16194()
                    )
            );

            // When the result type is not field_1332, the full move is applied and the loop ends.
            if (hit.method_17783() != class_239.class_240.field_1332) {
                g.x += mx;
                g.y += my;
                g.z += mz;
                break;
            }

            // t is the distance to the hit point and travel is t - RADIUS clamped to [0, len].
            // With len 0.5 and t 0.3, travel is 0.18; with t 0.1, travel is 0 because the centre
            // is already within RADIUS.
            double t = hit.method_17784().method_1022(from);
            double nx = (double) hit.method_17780().method_10148();
            double ny = (double) hit.method_17780().method_10164();
            double nz = (double) hit.method_17780().method_10165();
            // When the hit reports method_17781 true, the face normal is replaced by the reverse
            // travel direction.
            if (hit.method_17781()) {
                nx = -dx;
                ny = -dy;
                nz = -dz;
            }

            double travel = Math.max(0.0, Math.min(len, t - RADIUS));
            g.x += dx * travel;
            g.y += dy * travel;
            g.z += dz * travel;

            // Only velocity pointing into the surface (vn < 0) is changed. Motion along or away
            // from it passes untouched.
            double vn = g.vx * nx + g.vy * ny + g.vz * nz;
            if (vn < 0) {
                double nvx = nx * vn;
                double nvy = ny * vn;
                double nvz = nz * vn;
                double tvx = g.vx - nvx;
                double tvy = g.vy - nvy;
                double tvz = g.vz - nvz;
                // Example on a floor with normal (0, 1, 0) and v = (0.2, -0.5, 0): the normal part
                // is (0, -0.5, 0), the tangent part is (0.2, 0, 0), and the result is (0.144,
                // 0.19, 0).
                if (-vn > MIN_BOUNCE_SPEED) {
                    g.vx = tvx * BOUNCE_FRICTION - nvx * RESTITUTION;
                    g.vy = tvy * BOUNCE_FRICTION - nvy * RESTITUTION;
                    g.vz = tvz * BOUNCE_FRICTION - nvz * RESTITUTION;
                } else {
                    g.vx = tvx;
                    g.vy = tvy;
                    g.vz = tvz;
                }
                // Only surfaces whose normal has y above 0.7 count as ground. Walls and ceilings
                // do not.
                if (ny > 0.7) {
                    onGround = true;
                }
            }

            // k rescales the new velocity to the unused share of the move: travel 0.18 of len 0.5
            // gives k = 0.64.
            double remain = len - travel;
            if (remain <= 1e-6) {
                break;
            }
            double k = remain / len;
            mx = g.vx * k;
            my = g.vy * k;
            mz = g.vz * k;
        }

        if (onGround) {
            g.vx *= ROLL_FRICTION;
            g.vz *= ROLL_FRICTION;
        }
        g.vx *= DRAG;
        g.vy *= DRAG;
        g.vz *= DRAG;

        // Below REST_SPEED squared the grenade stops.
        if (onGround
                && g.vx * g.vx + g.vy * g.vy + g.vz * g.vz < 0.000144) {
            g.vx = 0.0;
            g.vy = 0.0;
            g.vz = 0.0;
        }
        return onGround;
    }

    /**
     * Picks a random tumbling rotation axis, with a spin rate derived from the
     * given speed.
     */
    private static void randomSpin(Grenade g, double speed) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // A random axis chosen generally tumbles the grenade end over end as it
        // flies, then settles once it hits the ground.
        g.spinAxis.set(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f);
        if (g.spinAxis.lengthSquared() < 1.0e-4f) {
            g.spinAxis.set(1.0f, 0.0f, 0.0f);
        }
        g.spinAxis.normalize();
        // Tumble rate scales with the impact / launch speed, with a floor so a
        // slow throw still rolls a little.
        g.spinSpeed = (float) Math.min(0.9, 0.15 + speed * 0.55);
    }

    /** Integrates the spin while flying and settles the grenade flat on the ground. */
    private static void spin(Grenade g, boolean onGround) {
        if (onGround) {
            // Friction bleed: the roll dies off quickly once it touches down.
            g.spinSpeed *= 0.70f;
        }

        if (g.spinSpeed > 0.002f) {
            g.rotation.rotateAxis(
                    g.spinSpeed,
                    g.spinAxis.x,
                    g.spinAxis.y,
                    g.spinAxis.z
            );
        }

        // The target is the current heading's yaw followed by a quarter turn about X. Each
        // grounded tick closes 35% of the remaining angle when atRest, otherwise 18%.
        if (onGround) {
            // Level the long axis in the current yaw heading, lying it on its side.
            Vector3f fwd = g.rotation.transform(new Vector3f(0, 0, 1));
            float yaw = (float) Math.atan2(fwd.x, fwd.z);
            Quaternionf flat = new Quaternionf().rotateY(yaw).rotateX((float) (Math.PI / 2.0));
            g.rotation.slerp(flat, g.atRest ? 0.35f : 0.18f);
        }
        // Renormalizing keeps repeated rotations and slerps from drifting off unit length.
        g.rotation.normalize();
    }

    /**
     * Positions are drawn relative to cam, and entries more than 128 blocks from it are skipped.
     */
    public static void render(WorldRenderContext context) {
        if (GRENADES.isEmpty()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) {
            return;
        }

        class_243 cam = context.gameRenderer().method_19418().method_71156();
        float partial = mc.method_61966().method_60637(false);

        class_4587 poseStack = new class_4587();
        Quaternionf rot = new Quaternionf();
        for (Grenade g : GRENADES.values()) {
            if (g.stack == null) {
                continue;
            }

            // The offset weight runs from 1 at partial 0 to 0.55 at partial 1. That equals the
            // offset after the next tick's decay, so the correction fades with no step at tick
            // boundaries.
            double x = class_3532.method_16436(partial, g.px, g.x) + g.ex * (1.0f - partial * 0.45f);
            double y = class_3532.method_16436(partial, g.py, g.y) + g.ey * (1.0f - partial * 0.45f);
            double z = class_3532.method_16436(partial, g.pz, g.z) + g.ez * (1.0f - partial * 0.45f);

            double rx = x - cam.field_1352;
            double ry = y - cam.field_1351;
            double rz = z - cam.field_1350;
            // The squared distance is compared with 128² = 16384, which avoids a square root.
            if (rx * rx + ry * ry + rz * rz > 128.0 * 128.0) {
                continue;
            }

            // The blend goes into the shared scratch quaternion rot, leaving both stored rotations
            // unchanged.
            g.prevRotation.slerp(g.rotation, partial, rot);

            // Light is sampled at the block position containing the interpolated centre.
            int light = class_761.method_23794(
                    level,
                    class_2338.method_49637(x, y, z)
            );

            // Each grenade's push is matched by the pop after renderModel, so transforms never
            // leak to the next entry.
            poseStack.method_22903();
            poseStack.method_22904(rx, ry, rz);
            poseStack.method_22907(rot);
            // Apply the model scale before the render state draws it.
            poseStack.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

            renderModel(mc, level, g, poseStack, context, light);
            poseStack.method_22909();
        }
    }

    /**
     * Refreshes renderState from the stack, passing g.id as the last argument. It submits nothing
     * when method_65606 reports true, otherwise it draws with the given light and pose.
     */
    private static void renderModel(
            class_310 mc,
            class_638 level,
            Grenade g,
            class_4587 poseStack,
            WorldRenderContext context,
            int light
    ) {
        mc.method_65386().method_65598(
                g.renderState,
                g.stack,
                class_811.field_4318,
                level,
                null,
                g.id
        );
        if (g.renderState.method_65606()) {
            return;
        }
        g.renderState.method_65604(
                poseStack,
                context.commandQueue(),
                light,
                class_4608.field_21444,
                0
        );
    }
}
