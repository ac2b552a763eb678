package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.audio.AcousticFx;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_10817;
import net.minecraft.class_1113;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    public static final class_310 client;

    @Environment(EnvType.CLIENT)
    public enum SoundType {
        MAIN,
        DIFFRACTION,
        ECHO,
        REVERB;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /*
    ================
    Queued sounds scheduler
    ================
     */

    // String format
    // <play/stop/loop>_<yaw>_<pitch>_<sound string>_<direct>_<reflection>_<reverb>_<sound type>[_fx=...]_<uuid (ALWAYS AT END)>
    public static final Queue<String> incomingSounds;

    /**
     * Keyed by the trailing uuid of each message, so a later "stop" can find the instance started
     * by "play" or "loop".
     */
    public static final Map<UUID, class_1113> activeSounds;

    public void playSounds() {
        // Each string is polled before it is parsed. A bad number or an unknown type throws out of
        // this loop, and that string is lost. Strings still queued behind it wait for the next
        // call.
        while (!EFTModMain.incomingSounds.isEmpty()) {
            String soundString = EFTModMain.incomingSounds.poll();
            // Fields are read from both ends because the sound id may itself contain underscores.
            // The action, yaw and pitch are the first three tokens, the uuid is always last, and
            // an optional "fx=" token sits just before it. The type, reverb, reflection and direct
            // values are counted back from there.
            String[] params = soundString.split("_");
            int len = params.length;
            String soundActionStr = params[0];
            double yaw = Double.parseDouble(params[1]);
            double pitch = Double.parseDouble(params[2]);
            UUID soundUUID = UUID.fromString(params[len - 1].trim());
            AcousticFx.Packet fx = null;
            int k = 0;
            // The fx token is only looked for in the second-to-last position. Anywhere else it
            // would be read as part of the sound id.
            if (len >= 9 && params[len - 2].startsWith("fx=")) {
                fx = AcousticFx.Packet.parse(params[len - 2].trim());
                k = 1;
            }
            double direct = Double.parseDouble(params[len - 5 - k]);
            double reflection = Double.parseDouble(params[len - 4 - k]);
            double reverb = Double.parseDouble(params[len - 3 - k]);
            String soundTypeString = params[len - 2 - k];
            SoundType soundType = SoundType.valueOf(soundTypeString.toUpperCase(Locale.ROOT));
            StringBuilder sb = new StringBuilder();
            // The sound id is the tokens from index 3 up to this index, rejoined with "_". For
            // example, "play_90_0_a_b_1_0.5_0.2_main_<uuid>" gives len 10, k 0, a last part of 4,
            // the id "a_b" and direct = params[5]. An fx token raises k to 1 and moves every
            // back-counted index left by one.
            int lastSoundPart = len - 6 - k;
            for (int i = 3; i <= lastSoundPart; i++) {
                sb.append(params[i]);
                if (i < lastSoundPart) sb.append("_");
            }
            String soundId = sb.toString();
            // Stop sound
            if ("stop".equalsIgnoreCase(soundActionStr)) {
                // Get sound object
                class_1113 inst = EFTModMain.activeSounds.remove(soundUUID);
                // A stop for an unknown or already-stopped uuid does nothing.
                if (inst != null) {
                    EFTModMain.client.method_1483().method_4870(inst);
                }
            // Loop spatial sound
            } else if ("loop".equalsIgnoreCase(soundActionStr)) {
                // A loop whose uuid is already active is ignored, so resending the same loop
                // message does not stack instances.
                if (!EFTModMain.activeSounds.containsKey(soundUUID)) {
                    class_1113 inst = playSpatialSound(soundId, yaw, pitch, direct, reflection, reverb,
                            true, soundType, fx);
                    if (inst != null) EFTModMain.activeSounds.put(soundUUID, inst);
                }
            // Play sound
            } else if ("play".equalsIgnoreCase(soundActionStr)) {
                class_746 player = EFTModMain.client.field_1724;
                // Only "play" needs a player. Without one, the message is dropped rather than
                // requeued. An action that is not play, stop or loop is dropped silently.
                if (player == null) continue;
                // Generate main sound
                class_1113 inst = playSpatialSound(soundId, yaw, pitch, direct, reflection, reverb, false,
                        soundType, fx);
                // This overwrites any entry already held under the same uuid.
                if (inst != null) EFTModMain.activeSounds.put(soundUUID, inst);
            }
        }
    }

    /*
    ================
    Model generation
    ================
     */

    @Unique
    private static void renderCube(JSONObject cube, class_4587 matrices, class_10817.class_10818 fullBuilder, class_10817.class_10818 groupBuilder, int textureWidth, int textureHeight, class_1058 sprite) {
        JSONArray originArr = cube.getJSONArray("origin");
        JSONArray sizeArr = cube.getJSONArray("size");

        // Origin, size and pivot are given in sixteenths and scaled here; a size of 8 becomes 0.5.
        // Rotation stays in degrees.
        double ox = originArr.getDouble(0) / 16.0;
        double oy = originArr.getDouble(1) / 16.0;
        double oz = originArr.getDouble(2) / 16.0;

        double sx = sizeArr.getDouble(0) / 16.0;
        double sy = sizeArr.getDouble(1) / 16.0;
        double sz = sizeArr.getDouble(2) / 16.0;

        class_243 pivot = new class_243(0.0, 0.0, 0.0);
        if (cube.has("pivot")) {
            JSONArray pivotArr = cube.getJSONArray("pivot");
            pivot = new class_243(pivotArr.getDouble(0) / 16.0, pivotArr.getDouble(1) / 16.0, pivotArr.getDouble(2) / 16.0);
        }

        class_243 rotation = new class_243(0, 0, 0);
        if (cube.has("rotation")) {
            JSONArray rotArr = cube.getJSONArray("rotation");
            rotation = new class_243(rotArr.getDouble(0), rotArr.getDouble(1), rotArr.getDouble(2));
        }

        // Every push needs a matching method_22909, including the early return when there is no
        // uv.
        matrices.method_22903();

        // Apply rotation around pivot
        matrices.method_22904(pivot.field_1352, pivot.field_1351, pivot.field_1350);
        // Rotation order
        matrices.method_22907(class_7833.field_40717.rotationDegrees((float)rotation.field_1350)); // z
        // The three rotation calls compose in this order. Reordering them changes the result for
        // cubes rotated on more than one axis.
        matrices.method_22907(class_7833.field_40716.rotationDegrees((float)rotation.field_1351)); // y
        matrices.method_22907(class_7833.field_40713.rotationDegrees((float)rotation.field_1352)); // x
        matrices.method_22904(-pivot.field_1352, -pivot.field_1351, -pivot.field_1350);

        // Define 8 cube corners
        class_243 v000 = new class_243(ox, oy, oz);
        class_243 v001 = new class_243(ox, oy, oz + sz);
        class_243 v010 = new class_243(ox, oy + sy, oz);
        class_243 v011 = new class_243(ox, oy + sy, oz + sz);
        class_243 v100 = new class_243(ox + sx, oy, oz);
        class_243 v101 = new class_243(ox + sx, oy, oz + sz);
        class_243 v110 = new class_243(ox + sx, oy + sy, oz);
        class_243 v111 = new class_243(ox + sx, oy + sy, oz + sz);

        JSONObject uv = cube.optJSONObject("uv");
        if (uv == null) {
            matrices.method_22909();
            return;
        }

        // Render non-group faces
        if (uv.has("north")) {
            putQuad(fullBuilder, matrices, rotation,
                    v100, v000, v010, v110,
                    flipUVHorizontal(getUVForFace(uv, "north", textureWidth, textureHeight).uv), class_2350.field_11043,
                    sprite);
        }

        if (uv.has("west")) {
            putQuad(fullBuilder, matrices, rotation,
                    v101, v100, v110, v111,
                    flipUVHorizontal(getUVForFace(uv, "west", textureWidth, textureHeight).uv), class_2350.field_11034,
                    sprite);
        }

        if (uv.has("south")) {
            // flipUVVertical(rotateUV180(x)) yields [u2, v1, u1, v2], the same array
            // flipUVHorizontal gives.
            putQuad(fullBuilder, matrices, rotation,
                    v001, v101, v111, v011,
                    flipUVVertical(rotateUV180(getUVForFace(uv, "south", textureWidth, textureHeight).uv)), class_2350.field_11035,
                    sprite);
        }

        if (uv.has("east")) {
            putQuad(fullBuilder, matrices, rotation,
                    v000, v001, v011, v010,
                    flipUVVertical(rotateUV180(getUVForFace(uv, "east", textureWidth, textureHeight).uv)), class_2350.field_11039,
                    sprite);
        }

        if (uv.has("up")) {
            UVResult uvRes = getUVForFace(uv, "up", textureWidth, textureHeight);
            // Only the "up" face reads the negative-size flags. A mirrored up face gets a
            // different corner order and a 180° UV turn.
            if (uvRes.flipU || uvRes.flipV) {
                putQuad(fullBuilder, matrices, rotation,
                        v010, v011, v111, v110,
                        flipUVHorizontal(rotateUV180(uvRes.uv)), class_2350.field_11036,
                        sprite);
            } else {
                putQuad(fullBuilder, matrices, rotation,
                        v110, v010, v011, v111,
                        flipUVHorizontal(uvRes.uv), class_2350.field_11036,
                        sprite);
            }
        }

        if (uv.has("down")) {
            putQuad(fullBuilder, matrices, rotation,
                    v100, v101, v001, v000,
                    getUVForFace(uv, "down", textureWidth, textureHeight).uv, class_2350.field_11033,
                    sprite);
        }

        // Group faces
        if (uv.has("north")) {
            // Each face is emitted twice, once into fullBuilder and once into groupBuilder, with
            // identical corners and UVs. Any change to a face above must be repeated here.
            putQuad(groupBuilder, matrices, rotation,
                    v100, v000, v010, v110,
                    flipUVHorizontal(getUVForFace(uv, "north", textureWidth, textureHeight).uv), class_2350.field_11043,
                    sprite);
        }

        if (uv.has("west")) {
            putQuad(groupBuilder, matrices, rotation,
                    v101, v100, v110, v111,
                    flipUVHorizontal(getUVForFace(uv, "west", textureWidth, textureHeight).uv), class_2350.field_11034,
                    sprite);
        }

        if (uv.has("south")) {
            putQuad(groupBuilder, matrices, rotation,
                    v001, v101, v111, v011,
                    flipUVVertical(rotateUV180(getUVForFace(uv, "south", textureWidth, textureHeight).uv)), class_2350.field_11035,
                    sprite);
        }

        if (uv.has("east")) {
            putQuad(groupBuilder, matrices, rotation,
                    v000, v001, v011, v010,
                    flipUVVertical(rotateUV180(getUVForFace(uv, "east", textureWidth, textureHeight).uv)), class_2350.field_11039,
                    sprite);
        }

        if (uv.has("up")) {
            UVResult uvRes = getUVForFace(uv, "up", textureWidth, textureHeight);
            if (uvRes.flipU || uvRes.flipV) {
                putQuad(groupBuilder, matrices, rotation,
                        v010, v011, v111, v110,
                        flipUVHorizontal(rotateUV180(uvRes.uv)), class_2350.field_11036,
                        sprite);
            } else {
                putQuad(groupBuilder, matrices, rotation,
                        v110, v010, v011, v111,
                        flipUVHorizontal(uvRes.uv), class_2350.field_11036,
                        sprite);
            }
        }

        if (uv.has("down")) {
            putQuad(groupBuilder, matrices, rotation,
                    v100, v101, v001, v000,
                    getUVForFace(uv, "down", textureWidth, textureHeight).uv, class_2350.field_11033,
                    sprite);
        }

        matrices.method_22909();
    }

    /*
    ================
    UV helpers
    ================
     */

    // Add 180 degree rotation of face
    private static float[] rotateUV180(float[] uv) {
        // [0,0,1,1] becomes [1,1,0,0].
        return new float[]{uv[2], uv[3], uv[0], uv[1]};
    }

    // Flip uv square horizontally
    private static float[] flipUVHorizontal(float[] uv) {
        // [0,0,1,1] becomes [1,0,0,1].
        return new float[]{uv[2], uv[1], uv[0], uv[3]};
    }

    // Flip uv square vertically
    private static float[] flipUVVertical(float[] uv) {
        // [0,0,1,1] becomes [0,1,1,0].
        return new float[]{uv[0], uv[3], uv[2], uv[1]};
    }

    // Returns [u1, v1, u2, v2] in 0–1 range, with flags for negative UV sizes
    @Unique
    private static UVResult getUVForFace(JSONObject uv, String face, int textureWidth, int textureHeight) {
        JSONObject faceUV = uv.getJSONObject(face);
        JSONArray uvCoords = faceUV.getJSONArray("uv");
        JSONArray uvSize = faceUV.getJSONArray("uv_size");

        float texU1 = (float) uvCoords.getDouble(0);
        float texV1 = (float) uvCoords.getDouble(1);
        float sizeU = (float) uvSize.getDouble(0);
        float sizeV = (float) uvSize.getDouble(1);

        float u1 = texU1;
        float v1 = texV1;
        float u2 = u1 + sizeU;
        float v2 = v1 + sizeV;

        boolean flipU = false;
        boolean flipV = false;
        // Ensure top-left to bottom-right orientation
        if (sizeU < 0) {
            float tmp = u1;
            u1 = u2;
            u2 = tmp;
            flipU = true;
        }
        if (sizeV < 0) {
            float tmp = v1;
            v1 = v2;
            v2 = tmp;
            flipV = true;
        }

        // Convert to 0-1 range
        float nu1 = u1 / (float) textureWidth;
        float nv1 = v1 / (float) textureHeight;
        float nu2 = u2 / (float) textureWidth;
        float nv2 = v2 / (float) textureHeight;

        return new UVResult(new float[]{nu1, nv1, nu2, nv2}, flipU, flipV);
    }

    @Unique
    private static void putQuad(class_10817.class_10818 builder, class_4587 matrices, class_243 rotation,
                                class_243 v1, class_243 v2, class_243 v3, class_243 v4, float[] uv, class_2350 normal,
                                class_1058 sprite) {
        // Corners are transformed by the current top of the stack, so the caller's pivot and
        // rotation must already be applied.
        class_4587.class_4665 entry = matrices.method_23760();
        Matrix4f positionMatrix = entry.method_23761();
        // Apply transformations
        Vector3fc p0 = new Vector3f((float)v1.field_1352, (float)v1.field_1351, (float)v1.field_1350).mulPosition(positionMatrix);
        Vector3fc p1 = new Vector3f((float)v2.field_1352, (float)v2.field_1351, (float)v2.field_1350).mulPosition(positionMatrix);
        Vector3fc p2 = new Vector3f((float)v3.field_1352, (float)v3.field_1351, (float)v3.field_1350).mulPosition(positionMatrix);
        Vector3fc p3 = new Vector3f((float)v4.field_1352, (float)v4.field_1351, (float)v4.field_1350).mulPosition(positionMatrix);

        // Convert UVs
        float uMin = sprite.method_4580(uv[0]);
        float vMin = sprite.method_4570(uv[1]);
        float uMax = sprite.method_4580(uv[2]);
        float vMax = sprite.method_4570(uv[3]);

        // These four packed UVs line up with the vertex list p3, p0, p1, p2 passed to class_777.
        // Any reordering must change both lists together.
        long uv0 = packUV(uMax, vMax);
        long uv1 = packUV(uMax, vMin);
        long uv2 = packUV(uMin, vMin);
        long uv3 = packUV(uMin, vMax);

        // Calculate actual face normal from vertex positions
        Vector3f faceNormal = new Vector3f(p1).sub(p0).cross(new Vector3f(p2).sub(p0)).normalize();

        // Check if matrix has negative scale (would flip winding)
        boolean flipWinding = positionMatrix.determinant() < 0;

        if (flipWinding) {
            // Swap vertices to compensate for flipped winding order
            Vector3fc tmpP = p1;
            // Swapping p1 and p3 reverses the winding. The UVs are swapped with them so each
            // texture corner stays on its vertex, and the normal is negated because the cross
            // product flipped.
            p1 = p3;
            p3 = tmpP;

            long tmpUv = uv1;
            uv1 = uv3;
            uv3 = tmpUv;

            faceNormal.negate();
        }

        // Create a proper direction value, with fallback to up
        class_2350 finalDirection = class_2350.method_62672(
                (int)(faceNormal.x * 1000),
                (int)(faceNormal.y * 1000),
                (int)(faceNormal.z * 1000),
                class_2350.field_11036
        );

        // Create quad
        class_777 quad = new class_777(
                p3, p0, p1, p2,
                uv0, uv1, uv2, uv3,
                -1, // no tint
                finalDirection, sprite,
                true,
                0  // no light emission
        );

        builder.method_68051(quad);
    }

    private static long packUV(float u, float v) {
        // u takes the high 32 bits and v the low 32 bits. The mask stops a negative v bit pattern
        // from sign-extending over u.
        return (((long) Float.floatToRawIntBits(u)) << 32) |
                (Float.floatToRawIntBits(v) & 0xFFFFFFFFL);
    }

    /*
    ================
    Attachment utils
    ================
     */

    public static boolean isGun(class_1799 item) {
        if (item == null) return false;
        // A null item or any other item returns false before getAttachmentString is called.
        if (!item.method_31574(class_1802.field_8184)) return false;
        return getAttachmentString(item).isPresent();
    }

    @Environment(EnvType.CLIENT)
    private static class UVResult {
        float[] uv;
        boolean flipU;
        boolean flipV;

        UVResult(float[] uv, boolean flipU, boolean flipV) {
            this.uv = uv;
            this.flipU = flipU;
            this.flipV = flipV;
        }
    }
}
