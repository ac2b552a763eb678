package com.gmail.minecraftandmoar;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;

import io.netty.buffer.ByteBuf;
import java.nio.ByteBuffer;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11280;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_777;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {

    /**
     * Mutable global, read by SunShadowUniform each time it writes its block, so a change shows on
     * the next upload.
     */
    public static boolean SHADOWS_ENABLED = true;

    @Environment(EnvType.CLIENT)
    public enum MuzzleFlashType {
        NONE,
        SMALL,
        MEDIUM,
        LARGE
    }

    @Environment(EnvType.CLIENT)
    public record MeleePacket(byte response, float x, float y, float z, byte weaponType) implements class_8710 {
        public static final class_8710.class_9154<@NotNull EFTModMain.MeleePacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "melee"));
        /**
         * The codec's argument order is the wire order and must match the sender field for field.
         */
        public static final class_9139<ByteBuf, EFTModMain.MeleePacket> PACKET_CODEC = class_9139.method_56906(CustomCodecs.BYTE_CODEC, EFTModMain.MeleePacket::response, CustomCodecs.FLOAT_CODEC, EFTModMain.MeleePacket::x, CustomCodecs.FLOAT_CODEC, EFTModMain.MeleePacket::y, CustomCodecs.FLOAT_CODEC, EFTModMain.MeleePacket::z, CustomCodecs.BYTE_CODEC, EFTModMain.MeleePacket::weaponType, EFTModMain.MeleePacket::new);

        @Override
        public @NotNull class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record SupperPacket(float suppLevel) implements class_8710 {
        public static final class_8710.class_9154<@NotNull EFTModMain.SupperPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "supper"));
        public static final class_9139<ByteBuf, EFTModMain.SupperPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.FLOAT_CODEC, EFTModMain.SupperPacket::suppLevel, EFTModMain.SupperPacket::new);

        @Override
        public @NotNull class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record PointLightPacket(byte action, int id, float x, float y, float z, float radius, float r, float g, float b, float intensity) implements class_8710 {
        public static final byte ADD = 0;
        public static final byte REMOVE = 1;
        public static final byte UPDATE = 2;
        public static final byte CLEAR = 3;

        public static final class_8710.class_9154<@NotNull EFTModMain.PointLightPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "point_light"));

        /**
         * Every packet carries all ten fields, whatever its action.
         */
        public static final class_9139<ByteBuf, EFTModMain.PointLightPacket> PACKET_CODEC = class_9139.method_74966(
                CustomCodecs.BYTE_CODEC, EFTModMain.PointLightPacket::action,
                CustomCodecs.INT_CODEC, EFTModMain.PointLightPacket::id,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::x,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::y,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::z,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::radius,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::r,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::g,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::b,
                CustomCodecs.FLOAT_CODEC, EFTModMain.PointLightPacket::intensity,
                EFTModMain.PointLightPacket::new
        );

        @Override
        public @NotNull class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class UVResult {
        float[] uv;
        boolean flipU, flipV;

        UVResult(float[] uv, boolean flipU, boolean flipV) {
            this.uv = uv;
            this.flipU = flipU;
            this.flipV = flipV;
        }
    }

    @Environment(EnvType.CLIENT)
    public record OBB(Vector3f center, Vector3f[] axes, Vector3f halfExtents, Vector3f pivot) {
    }

    @Environment(EnvType.CLIENT)
    public record GASUniform(
            GpuSmokeHit.GasInstance[] instances,
            float cameraX,
            float cameraY,
            float cameraZ
    ) implements net.minecraft.class_11280.class_11281 {

        /**
         * Writes five vec4[4] arrays one after another, 5 × 4 × 16 = 320 bytes. All five loops
         * walk the slots in the same order, so index i means the same gas instance in every array.
         */
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder = Std140Builder.intoBuffer(buf);

            // offset 0—63: vec4[4] positionAndAge (.xyz=position, .w=age)
            for (int i = 0; i < 4; i++) {
                // instances must hold at least 4 entries, or this throws. A null slot writes
                // zeros.
                GpuSmokeHit.GasInstance g = instances[i];
                if (g == null) {
                    builder.putVec4(0f, 0f, 0f, 0f);
                } else {
                    builder.putVec4(
                            (float) g.position.field_1352,
                            (float) g.position.field_1351,
                            (float) g.position.field_1350,
                            g.age
                    );
                }
            }

            // offset 64—127: vec4[4] sizeAndLifetime (.xyz=size, .w=lifetime)
            for (int i = 0; i < 4; i++) {
                GpuSmokeHit.GasInstance g = instances[i];
                if (g == null) {
                    builder.putVec4(0f, 0f, 0f, 0f);
                } else {
                    // The single size value is repeated into x, y and z.
                    builder.putVec4(g.size, g.size, g.size, g.lifetime);
                }
            }

            // offset 128—191: vec4[4] directionAndTime (.xyz=direction, .w=age*timeScale)
            for (int i = 0; i < 4; i++) {
                GpuSmokeHit.GasInstance g = instances[i];
                if (g == null) {
                    builder.putVec4(0f, 0f, 0f, 0f);
                } else {
                    // w carries age already scaled by timeScale. For example, age 2.0 with
                    // timeScale 0.5 gives 1.0.
                    builder.putVec4(
                            (float) g.direction.field_1352,
                            (float) g.direction.field_1351,
                            (float) g.direction.field_1350,
                            g.age * g.timeScale
                    );
                }
            }

            // offset 192—255: vec4[4] colorAndSeed (.xyz=rgb, .w=seed)
            for (int i = 0; i < 4; i++) {
                GpuSmokeHit.GasInstance g = instances[i];
                if (g == null) {
                    builder.putVec4(0f, 0f, 0f, 0f);
                } else {
                    builder.putVec4(g.red, g.green, g.blue, g.seed);
                }
            }

            // offset 256—319: vec4[4] cameraAndType (.xyz=camera, .w=shaderId; empty slot→-1)
            for (int i = 0; i < 4; i++) {
                GpuSmokeHit.GasInstance g = instances[i];
                // The camera is written into every slot, including empty ones. A w of -1 is what
                // marks an empty slot here, since those slots are zero elsewhere.
                builder.putVec4(cameraX, cameraY, cameraZ, g == null ? -1f : g.type.shaderId);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public record ScopeUniform(float zoom, float radius, float light, float vignetteStart, float vignetteEnd,
                               float circle, float aspectRatio) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            // Seven values packed into two vec4 with a zero pad in the last component: 32 bytes.
            Std140Builder.intoBuffer(buf)
                    .putVec4(zoom, radius, light, vignetteStart)
                    .putVec4(vignetteEnd, circle, aspectRatio, 0);
        }
    }

    @Environment(EnvType.CLIENT)
    public record FSUniform(float xLoc, float yLoc, float radius, float time, float hurtEffect, float heatStrength,
                               float suppressionEffect, float shockX, float shockY, float shockRadius, float shockStrength) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            // Eleven values in three vec4. The pad sits at the end of the second vec4, so the four
            // shock values share the third. The block is 48 bytes.
            Std140Builder.intoBuffer(buf)
                    .putVec4(xLoc, yLoc, radius, time)
                    .putVec4(hurtEffect, heatStrength, suppressionEffect, 0)
                    .putVec4(shockX, shockY, shockRadius, shockStrength);
        }
    }

    @Environment(EnvType.CLIENT)
    public record SmokeUniform(float time) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            // Only x carries data. The rest stays zero, keeping the block at 32 bytes.
            Std140Builder.intoBuffer(buf)
                    .putVec4(time, 0, 0, 0)
                    .putVec4(0, 0, 0, 0);
        }
    }

    @Environment(EnvType.CLIENT)
    public record VigUniform(float radius, float strength) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            // Only x and y carry data. The rest stays zero, keeping the block at 32 bytes.
            Std140Builder.intoBuffer(buf)
                    .putVec4(radius, strength, 0, 0)
                    .putVec4(0, 0, 0, 0);
        }
    }

    @Environment(EnvType.CLIENT)
    public record SunUniform(float sunX, float sunY, float sunZ, float x, float y, float z, float guiMode) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder.intoBuffer(buf)
                    .putVec4(sunX, sunY, sunZ, 0)
                    .putVec4(x, y, z, guiMode);
        }
    }

    @Environment(EnvType.CLIENT)
    public record PointLightUniform(float[] positions, float[] colors) implements net.minecraft.class_11280.class_11281 {

        /**
         * positions and colors are flat float arrays read four at a time, so each needs at least
         * 32 entries (8 × 4). For example, light 2 reads indices 8 to 11.
         */
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder = Std140Builder.intoBuffer(buf);

            // offset 0—127: vec4[8] positions
            for (int i = 0; i < 8; i++) {
                int p = i * 4;
                builder.putVec4(positions[p], positions[p + 1], positions[p + 2], positions[p + 3]);
            }

            // offset 128—255: vec4[8] colors
            for (int i = 0; i < 8; i++) {
                int c = i * 4;
                builder.putVec4(colors[c], colors[c + 1], colors[c + 2], colors[c + 3]);
            }
            // Total: 256 bytes
        }
    }

    @Environment(EnvType.CLIENT)
    public record TracerUniform(long updateId) implements net.minecraft.class_11280.class_11281 {

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder = Std140Builder.intoBuffer(buf);

            // The camera position is read once per upload. It is subtracted in double before the
            // cast, so tracers far from the origin keep their precision as float.
            class_243 cam = class_310.method_1551().field_1773.method_19418().method_71156();
            final int MAX_TRACERS = 256;
            // One timestamp for every tracer keeps tail, head and alpha consistent with each other
            // within this upload.
            final long _now = System.nanoTime();
            // three vec4 per tracer slot: tail (camera-relative) + width, head (camera-relative) + alpha, color
            for (int i = 0; i < MAX_TRACERS; i++) {
                // Only the first 256 entries of TRACERS are uploaded. Empty slots are zero-filled,
                // so the block is always 256 × 3 × 16 = 12288 bytes.
                ClientTracer tracer = (i < ClientTracerManager.TRACERS.size()) ? ClientTracerManager.TRACERS.get(i) : null;

                if (tracer == null) {
                    builder.putVec4(0, 0, 0, 0);   // tail
                    builder.putVec4(0, 0, 0, 0);   // head
                    builder.putVec4(0, 0, 0, 0);   // color
                } else {
                    class_243 tailPos = tracer.getTailPosition(_now);
                    class_243 headPos = tracer.getHeadPosition(_now);
                    float alpha = tracer.getAlpha(_now);
                    builder.putVec4(
                            (float) (tailPos.field_1352 - cam.field_1352),
                            (float) (tailPos.field_1351 - cam.field_1351),
                            (float) (tailPos.field_1350 - cam.field_1350),
                            tracer.width
                    );
                    builder.putVec4(
                            (float) (headPos.field_1352 - cam.field_1352),
                            (float) (headPos.field_1351 - cam.field_1351),
                            (float) (headPos.field_1350 - cam.field_1350),
                            alpha
                    );
                    // Color is packed as 0xRRGGBB. For example, 0xFF8000 gives (1.0, 0.502, 0.0).
                    // Bits above the low 24 are ignored, and w is always 1; fading goes through
                    // the head's w.
                    builder.putVec4(
                            ((tracer.color >> 16) & 0xFF) / 255f,
                            ((tracer.color >> 8) & 0xFF) / 255f,
                            (tracer.color & 0xFF) / 255f,
                            1f
                    );
                }
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public record SunShadowUniform(Matrix4f sunViewProjection, Matrix4f cameraToWorld, float shadowType, boolean shadowsEnabled) implements net.minecraft.class_11280.class_11281 {

        /**
         * The block is two mat4 plus one vec4: 64 + 64 + 16 = 144 bytes.
         */
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);

            Matrix4f vp = sunViewProjection;
            // Each putVec4 takes one JOML column (mCR names column, then row), so the matrix lands
            // in the column-major order a std140 mat4 is read in.
            b.putVec4(vp.m00(), vp.m01(), vp.m02(), vp.m03());
            b.putVec4(vp.m10(), vp.m11(), vp.m12(), vp.m13());
            b.putVec4(vp.m20(), vp.m21(), vp.m22(), vp.m23());
            b.putVec4(vp.m30(), vp.m31(), vp.m32(), vp.m33());

            Matrix4f inv = cameraToWorld;
            b.putVec4(inv.m00(), inv.m01(), inv.m02(), inv.m03());
            b.putVec4(inv.m10(), inv.m11(), inv.m12(), inv.m13());
            b.putVec4(inv.m20(), inv.m21(), inv.m22(), inv.m23());
            b.putVec4(inv.m30(), inv.m31(), inv.m32(), inv.m33());

            // x comes from this record's shadowsEnabled, while y reads the static SHADOWS_ENABLED
            // at upload time, so the shader receives both flags separately. It sees these exact
            // constants (1.1, 0.0, 5.0), so changing any of them changes its input.
            b.putVec4(shadowsEnabled ? 1.1f : 0.0f, SHADOWS_ENABLED ? 0.0f : 5.0f, shadowType, 0.0f);
        }
    }

    @Environment(EnvType.CLIENT)
    public record LaserDepthUniform(
            Matrix4f[] viewProjections,
            Vector3f[] positions,
            Vector3f[] directions,
            Vector4f[] params
    ) implements net.minecraft.class_11280.class_11281 {

        /**
         * Four arrays of 32 entries each: 32 matrices (2048 bytes), then positions, directions and
         * params (512 bytes each), 3584 bytes in total. Every array must hold at least 32 non-null
         * entries.
         */
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);

            for (int i = 0; i < 32; i++) {
                // Written column by column, as in SunShadowUniform.
                Matrix4f m = viewProjections[i];
                b.putVec4(m.m00(), m.m01(), m.m02(), m.m03());
                b.putVec4(m.m10(), m.m11(), m.m12(), m.m13());
                b.putVec4(m.m20(), m.m21(), m.m22(), m.m23());
                b.putVec4(m.m30(), m.m31(), m.m32(), m.m33());
            }

            for (int i = 0; i < 32; i++) {
                Vector3f p = positions[i];
                // w = 1 here and w = 0 for directions below, so a mat4 applied to them translates
                // only the position.
                b.putVec4(p.x(), p.y(), p.z(), 1.0f);
            }

            for (int i = 0; i < 32; i++) {
                Vector3f d = directions[i];
                b.putVec4(d.x(), d.y(), d.z(), 0.0f);
            }

            for (int i = 0; i < 32; i++) {
                Vector4f p = params[i];
                b.putVec4(p.x(), p.y(), p.z(), p.w());
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public record LaserCameraUniform(Vector4f cameraPosition, Matrix4f laserViewMat) implements net.minecraft.class_11280.class_11281 {

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);
            b.putVec4(cameraPosition.x(), cameraPosition.y(), cameraPosition.z(), cameraPosition.w());
            // One vec4, then one mat4: 16 + 64 = 80 bytes.
            b.putMat4f(laserViewMat);
        }
    }

    @Environment(EnvType.CLIENT)
    public record LodControlUniform(int discard) implements net.minecraft.class_11280.class_11281 {

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);
            // discard goes in x of an ivec4; the rest pads it to 16 bytes.
            b.putIVec4(discard, 0, 0, 0);
        }
    }

    @Environment(EnvType.CLIENT)
    public record FlashShadowUniform(
            Matrix4f[] flashViewProjections,
            Vector3f[] flashPositions,
            Vector3f[] flashDirections,
            Vector4f[] flashParams
    ) implements net.minecraft.class_11280.class_11281 {

        /**
         * Same layout as LaserDepthUniform with 8 slots: 512 + 3 × 128 = 896 bytes. Each array
         * needs at least 8 non-null entries.
         */
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);

            for (int i = 0; i < 8; i++) {
                Matrix4f m = flashViewProjections[i];
                b.putVec4(m.m00(), m.m01(), m.m02(), m.m03());
                b.putVec4(m.m10(), m.m11(), m.m12(), m.m13());
                b.putVec4(m.m20(), m.m21(), m.m22(), m.m23());
                b.putVec4(m.m30(), m.m31(), m.m32(), m.m33());
            }

            for (int i = 0; i < 8; i++) {
                Vector3f p = flashPositions[i];
                b.putVec4(p.x(), p.y(), p.z(), 1.0f);
            }

            for (int i = 0; i < 8; i++) {
                Vector3f d = flashDirections[i];
                b.putVec4(d.x(), d.y(), d.z(), 0.0f);
            }

            for (int i = 0; i < 8; i++) {
                Vector4f p = flashParams[i];
                b.putVec4(p.x(), p.y(), p.z(), p.w());
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public record ModelBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        public static ModelBounds compute(CustomBakedModel model) {
            // The maxima start at -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest
            // positive float. A model with no quads returns these starting values unchanged, so
            // min stays greater than max.
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

            for (class_777 quad : model.bakedGeometry().method_68048()) {
                // All four vertices of every baked quad are read.
                for (int i = 0; i < 4; i++) {
                    Vector3fc p = quad.method_76648(i);
                    minX = Math.min(minX, p.x());
                    minY = Math.min(minY, p.y());
                    minZ = Math.min(minZ, p.z());
                    maxX = Math.max(maxX, p.x());
                    maxY = Math.max(maxY, p.y());
                    maxZ = Math.max(maxZ, p.z());
                }
            }

            return new ModelBounds(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    @Environment(EnvType.CLIENT)
    public record MountPoint(UUID id, String name, String type, Vector3f location, Matrix4f matrix) {
        /**
         * location and matrix are copied on the way in, so later changes to the caller's objects
         * do not reach the record. The accessors still return these copies, which remain mutable.
         * A null for either argument throws here.
         */
        public MountPoint {
            location = new Vector3f(location);
            matrix = new Matrix4f(matrix);
        }
    }

    @Environment(EnvType.CLIENT)
    public record SubAttachment(String mount, String subAttName, int state) {
        /**
         * An empty slot is marked by the literal text "null" in any letter case, not by a Java
         * null. A null subAttName throws here.
         */
        public boolean isEmpty() {
            return subAttName.equalsIgnoreCase("null");
        }
    }

    @Environment(EnvType.CLIENT)
    public record Flashlight(Vector3f position, Vector3f direction, int priority) {
    }

    @Environment(EnvType.CLIENT)
    public record Laser(Vector3f position, Vector3f direction, Vector4f params, int priority) {
    }

    @Environment(EnvType.CLIENT)
    public record Emitter(Vector3f position, Vector3f direction, EmitterType type) {
    }

    @Environment(EnvType.CLIENT)
    public enum EmitterType {
        FLASHLIGHT,
        VISIBLE_LASER,
        IR_LASER
    }

    @Environment(EnvType.CLIENT)
    private record BedrockShadowModel(GpuBuffer vertexBuffer, int vertexCount) {
        /**
         * Releases the GPU buffer, so the model must not be drawn after this.
         */
        void close() {
            this.vertexBuffer.close();
        }
    }

    @Environment(EnvType.CLIENT)
    public record MuzzleFlashSample(
            MuzzleFlashType type,
            float scale,
            boolean textureOverlay,
            float textureRotation,
            float textureScale
    ) {
        /**
         * Shared empty sample; hasFlash() returns false for it.
         */
        public static final MuzzleFlashSample NONE = new MuzzleFlashSample(MuzzleFlashType.NONE, 0.0F, false, 0.0F, 1.0F);

        public boolean hasFlash() {
            return this.type != MuzzleFlashType.NONE;
        }
    }

}
