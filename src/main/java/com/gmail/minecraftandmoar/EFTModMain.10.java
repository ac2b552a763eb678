package com.gmail.minecraftandmoar;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_777;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    public static int shadowRenderDistance = 16;
    public static final Map<UUID, CustomBakedModel> STATIC_MODELS_CACHE = new ConcurrentHashMap<>();
    private static final Map<UUID, BedrockShadowModel> BEDROCK_SHADOW_CACHE = new HashMap<>();
    private static final Set<String> CACHE_LOADING = ConcurrentHashMap.newKeySet();

    public static final HashMap<String,String> CACHED_GUN_NAMES    = new HashMap<>();
    public static final HashMap<String,String> CACHED_SCOPE_NAMES  = new HashMap<>();
    public static final HashMap<String,String> CACHED_GRIP_NAMES   = new HashMap<>();

    public static int LASER_DEPTH_ARRAY_ID = 0;
    public static int[] LASER_DEPTH_FBOS = new int[32];
    private static int LASER_DEPTH_SOURCE_FBO = 0;

    /**
     * GL never hands out name 0, so 0 means "not created yet". The framebuffer is generated once
     * and reused.
     */
    private static void ensureLaserDepthSourceFbo() {
        if (LASER_DEPTH_SOURCE_FBO != 0) {
            return;
        }

        LASER_DEPTH_SOURCE_FBO = GL30.glGenFramebuffers();
    }

    public static void ensureLaserDepthArray() {
        if (LASER_DEPTH_ARRAY_ID != 0) {
            return;
        }
        LASER_DEPTH_ARRAY_ID = GL30.glGenTextures();
        org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, LASER_DEPTH_ARRAY_ID);
        // This allocates 32 layers of 8x8 depth storage without uploading data, because the
        // pointer is null.
        org.lwjgl.opengl.GL30.glTexImage3D(
                org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, 0,
                org.lwjgl.opengl.GL30.GL_DEPTH_COMPONENT24,
                8, 8, 32, 0,
                org.lwjgl.opengl.GL30.GL_DEPTH_COMPONENT,
                org.lwjgl.opengl.GL30.GL_FLOAT,
                (java.nio.ByteBuffer) null);
        org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, org.lwjgl.opengl.GL30.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL30.GL_NEAREST);
        org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, org.lwjgl.opengl.GL30.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL30.GL_NEAREST);
        org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, org.lwjgl.opengl.GL30.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL30.GL_CLAMP_TO_EDGE);
        org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, org.lwjgl.opengl.GL30.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL30.GL_CLAMP_TO_EDGE);
        // One framebuffer per layer, with framebuffer i bound to layer i, lets each layer be
        // rendered separately through LASER_DEPTH_FBOS[i].
        for (int i = 0; i < 32; i++) {
            int fbo = org.lwjgl.opengl.GL30.glGenFramebuffers();
            LASER_DEPTH_FBOS[i] = fbo;
            org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, fbo);
            org.lwjgl.opengl.GL30.glFramebufferTextureLayer(
                    org.lwjgl.opengl.GL30.GL_FRAMEBUFFER,
                    org.lwjgl.opengl.GL30.GL_DEPTH_ATTACHMENT,
                    LASER_DEPTH_ARRAY_ID, 0, i);
            // A depth-only framebuffer has no color buffers. Draw and read buffers must be NONE
            // for it to be complete.
            org.lwjgl.opengl.GL30.glDrawBuffer(org.lwjgl.opengl.GL30.GL_NONE);
            org.lwjgl.opengl.GL30.glReadBuffer(org.lwjgl.opengl.GL30.GL_NONE);
            int status = org.lwjgl.opengl.GL30.glCheckFramebufferStatus(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER);
            if (status != org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_COMPLETE) {
                org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
                throw new IllegalStateException("Laser depth FBO incomplete for layer " + i);
            }
        }

        // Bindings are reset to 0, not to what was bound before the call.
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
        org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, 0);
    }

    public static final class_310 client;

    // ── Geometry analysis patterns ────────────────────────────────────────────
    // Bone names that are renamed per attachment geometry
    private static final Pattern GENERIC_BONE;

    // Receiver magazine bone names, checked in priority order
    private static final String[] RECEIVER_MAG_BONES;

    @Environment(EnvType.CLIENT)
    private record BedrockShadowModel(GpuBuffer vertexBuffer, int vertexCount) {
        /**
         * Frees the GPU vertex buffer held by this entry.
         */
        void close() {
            vertexBuffer.close();
        }
    }

    public static boolean isSunShadowActive() {
        if (client.field_1687 == null) {
            return false;
        }

        long time = client.field_1687.method_8532() % 24000L;

        // A negative value stays negative after %, so the lower bound excludes it. Only the first
        // 12000 of every 24000 count as active.
        return time >= 0L && time < 12000L;
    }

    public static void buildBedrockShadowModel(ClientPlacedModel modelData) {
        if (modelData == null) {
            return;
        }

        // A model is built once per id and never rebuilt while its entry stays cached.
        if (BEDROCK_SHADOW_CACHE.containsKey(modelData.id)) {
            return;
        }

        CustomBakedModel bakedModel = STATIC_MODELS_CACHE.get(modelData.id);
        if (bakedModel == null) {
            return;
        }

        List<class_777> quads = bakedModel.bakedGeometry().method_68048();
        // An empty quad list caches nothing, so a later call for the same id tries again.
        if (quads.isEmpty()) {
            return;
        }

        float[] vertices = new float[4096]; // enough for around 1365 world-space shadow vertices
        int vertexFloats = 0;

        // The composed matrix is Ry * Rx * Rz, so roll is applied to a vertex first, then pitch,
        // then yaw.
        Matrix3f rotation = new Matrix3f()
                .rotateY((float) Math.toRadians(modelData.yaw))
                .rotateX((float) Math.toRadians(modelData.pitch))
                .rotateZ((float) Math.toRadians(modelData.roll));

        for (class_777 quad : quads) {
            // Each quad writes 6 vertices of 3 floats, which is 18 floats. addWorldVertex does no
            // bounds check, so room is reserved before every quad.
            if (vertexFloats + 18 > vertices.length) {
                vertices = Arrays.copyOf(vertices, Math.max(vertices.length * 2, vertexFloats + 18));
            }

            // Split each 4-vertex geometry quad into two triangles
            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5238(),
                    rotation,
                    modelData
            );

            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5239(),
                    rotation,
                    modelData
            );

            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5240(),
                    rotation,
                    modelData
            );

            // The second triangle is (0, 2, 3) after (0, 1, 2). This keeps the same winding as the
            // first, and the two share the 0-2 diagonal.
            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5238(),
                    rotation,
                    modelData
            );

            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5240(),
                    rotation,
                    modelData
            );

            vertexFloats = addWorldVertex(
                    vertices,
                    vertexFloats,
                    quad.comp_5241(),
                    rotation,
                    modelData
            );
        }

        if (vertexFloats == 0) {
            return;
        }

        // Each vertex is position only, three floats, with no normals or UVs.
        int vertexCount = vertexFloats / 3;

        // The data is in native byte order for the GPU upload. The off-heap block is freed in
        // finally whether or not buffer creation throws.
        ByteBuffer data = MemoryUtil.memAlloc(vertexFloats * Float.BYTES)
                .order(ByteOrder.nativeOrder());

        try {
            for (int i = 0; i < vertexFloats; i++) {
                data.putFloat(vertices[i]);
            }

            data.flip();

            GpuBuffer gpuBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "Tarkraft Bedrock Shadow Model " + modelData.id,
                    GpuBuffer.USAGE_VERTEX,
                    data
            );

            BEDROCK_SHADOW_CACHE.put(modelData.id, new BedrockShadowModel(gpuBuffer, vertexCount));
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    public static int addWorldVertex(
            float[] vertices,
            int offset,
            Vector3fc local,
            Matrix3f rotation,
            ClientPlacedModel modelData
    ) {
        float x = local.x();
        float y = local.y();
        float z = local.z();

        // JOML's mXY is column X, row Y, so this is rotation times the local vector. The
        // translation is added only after the rotation.
        float rx = rotation.m00() * x + rotation.m10() * y + rotation.m20() * z;
        float ry = rotation.m01() * x + rotation.m11() * y + rotation.m21() * z;
        float rz = rotation.m02() * x + rotation.m12() * y + rotation.m22() * z;

        vertices[offset++] = rx + modelData.x;
        vertices[offset++] = ry + modelData.y;
        vertices[offset++] = rz + modelData.z;

        return offset;
    }

    public static void saveShadowDebugImage(class_276 renderTarget) {
        GpuTexture gpuTexture = renderTarget.method_30277();

        if (gpuTexture == null) {
            throw new IllegalStateException("TARKRAFT: Shadow render target has no color texture");
        }

        int width = renderTarget.field_1482;
        int height = renderTarget.field_1481;

        GpuBuffer gpuBuffer = RenderSystem.getDevice().createBuffer(
                () -> "Tarkraft Shadow Debug Readback",
                GpuBuffer.USAGE_COPY_DST | GpuBuffer.USAGE_MAP_READ,
                (long) width * height * gpuTexture.getFormat().pixelSize()
        );

        CommandEncoder commandEncoder = RenderSystem.getDevice().createCommandEncoder();

        commandEncoder.copyTextureToBuffer(
                gpuTexture,
                gpuBuffer,
                0L,
                () -> {
                    // This runs as the copy's completion callback, so the buffer is mapped only
                    // after the copy has been issued. The buffer is closed only after the mapped
                    // view is closed.
                    try (GpuBuffer.MappedView mappedView =
                                 commandEncoder.mapBuffer(gpuBuffer, true, false)) {

                        class_1011 image = new class_1011(width, height, false);
                        int pixelSize = gpuTexture.getFormat().pixelSize();
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                // Pixels are read as tightly packed rows with no padding: index =
                                // (x + y * width) * pixelSize.
                                int offset = (x + y * width) * pixelSize;
                                int pixel = mappedView.data().getInt(offset);
                                // Rows are written bottom-up to flip the image vertically. Alpha
                                // is forced to 0xFF so the PNG is opaque.
                                image.method_4305(x, height - y - 1, pixel | 0xFF000000);
                            }
                        }
                        File output = new File(
                                class_310.method_1551().field_1697,
                                "tarkraft_shadow_debug.png"
                        );
                        try {
                            image.method_4325(output);
                            System.out.println("TARKRAFT: Shadow debug saved to:");
                            System.out.println(output.getAbsolutePath());
                        } catch (IOException e) {
                            throw new RuntimeException("Failed to save Tarkraft shadow debug image", e);
                        } finally {
                            image.close();
                        }
                    }
                    gpuBuffer.close();
                },
                0
        );
    }

    public static Matrix4f computeSunViewProjection(class_243 targetPosition, Vector3f sunDirection) {
        // This is the half-width of the ortho box. 16 gives 128, so the box spans 256 units on
        // each side axis.
        float shadowSize = shadowRenderDistance * 8f;
        float nearPlane = 1f;
        float farPlane = 600.0f;
        float shadowMapResolution = 4096.0f;

        float texelWorldSize = (shadowSize * 2.0f) / shadowMapResolution;

        Vector3f target = new Vector3f(
                (float) targetPosition.field_1352,
                (float) targetPosition.field_1351,
                (float) targetPosition.field_1350
        );

        Vector3f direction = new Vector3f(sunDirection).normalize();

        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        // When the light is within about 18 degrees of vertical, the cross product with world up
        // nearly vanishes, so the Z axis is used as the reference instead.
        if (Math.abs(direction.dot(up)) > 0.95F) {
            up.set(0.0F, 0.0F, 1.0F);
        }

        Vector3f right = new Vector3f(direction).cross(up).normalize();
        Vector3f shadowUp = new Vector3f(right).cross(direction).normalize();

        float targetRight = target.dot(right);
        float targetUp = target.dot(shadowUp);

        // Snap the target to whole shadow-map texels along the light's right and up axes, so the
        // projected grid does not slide by fractions of a texel as the target moves. With
        // shadowRenderDistance 16 the box is 256 wide, so a texel is 256 / 4096 = 0.0625 and
        // targetRight 10.03 snaps to 10.0.
        float snappedRight = Math.round(targetRight / texelWorldSize) * texelWorldSize;
        float snappedUp = Math.round(targetUp / texelWorldSize) * texelWorldSize;

        float rightOffset = snappedRight - targetRight;
        float upOffset = snappedUp - targetUp;

        target.add(new Vector3f(right).mul(rightOffset));
        target.add(new Vector3f(shadowUp).mul(upOffset));

        float sunDistance = 500.0F;

        // The eye sits 500 units from the target along the direction. With near 1 and far 600,
        // depth covers 499 units in front of the target and 100 units behind it.
        Vector3f sunPosition = new Vector3f(target).fma(sunDistance, direction);

        Matrix4f sunView = new Matrix4f().lookAt(
                sunPosition,
                target,
                shadowUp
        );

        Matrix4f sunProjection = new Matrix4f().ortho(
                -shadowSize,
                shadowSize,
                -shadowSize,
                shadowSize,
                nearPlane,
                farPlane
        );

        // The view is applied first, then the projection, because JOML's mul multiplies on the
        // right.
        return new Matrix4f(sunProjection).mul(sunView);
    }

    /**
     * Copies the cubes of the lefthand_pos and righthand_pos bones from getTestArms into the
     * same-named bones of the model. Each copy is moved by the difference between the two bones'
     * pivots.
     */
    private static void injectTestArms(JSONObject model) {
        JSONObject arms = getTestArms();
        if (arms == null) return;
        JSONArray mainGeo = model.optJSONArray("minecraft:geometry");
        JSONArray armGeo = arms.optJSONArray("minecraft:geometry");
        if (mainGeo == null || armGeo == null) return;

        // Collect source bones from arms JSON
        Map<String, JSONObject> sourceBones = new HashMap<>();
        for (int g = 0; g < armGeo.length(); g++) {
            JSONObject geo = armGeo.optJSONObject(g);
            if (geo == null) continue;
            JSONArray bones = geo.optJSONArray("bones");
            if (bones == null) continue;
            for (int i = 0; i < bones.length(); i++) {
                JSONObject bone = bones.optJSONObject(i);
                if (bone == null) continue;
                String name = bone.optString("name", "");
                if (("lefthand_pos".equalsIgnoreCase(name) || "righthand_pos".equalsIgnoreCase(name))) {
                    JSONArray cubes = bone.optJSONArray("cubes");
                    if (cubes != null && cubes.length() > 0) {
                        // Names match regardless of case. If several arm bones share a name, the
                        // first one with cubes is used.
                        sourceBones.putIfAbsent(name.toLowerCase(Locale.ROOT), bone);
                    }
                }
            }
        }

        boolean hasReceiverGeo = false;
        for (int g = 0; g < mainGeo.length(); g++) {
            JSONObject geo = mainGeo.optJSONObject(g);
            if (geo != null && isReceiverGeometry(geo.optJSONObject("description"))) {
                hasReceiverGeo = true;
                break;
            }
        }

        for (int g = 0; g < mainGeo.length(); g++) {
            JSONObject geo = mainGeo.optJSONObject(g);
            if (geo == null) continue;

            JSONObject desc = geo.optJSONObject("description");
            // When any geometry is marked as receiver, only receiver geometries get arms.
            // Otherwise every geometry does.
            if (hasReceiverGeo && !isReceiverGeometry(desc)) {
                continue;
            }

            JSONArray bones = geo.optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                String name = bone.optString("name", "").toLowerCase(Locale.ROOT);
                if (!name.equals("lefthand_pos") && !name.equals("righthand_pos")) continue;
                JSONObject src = sourceBones.get(name);
                if (src == null) continue;

                JSONArray srcCubes = src.optJSONArray("cubes");
                if (srcCubes == null || srcCubes.length() == 0) continue;

                double[] srcPivot = getArmPivot(src);
                double[] dstPivot = getArmPivot(bone);
                double dx = dstPivot[0] - srcPivot[0];
                double dy = dstPivot[1] - srcPivot[1];
                double dz = dstPivot[2] - srcPivot[2];

                JSONArray newCubes = new JSONArray();
                for (int c = 0; c < srcCubes.length(); c++) {
                    JSONObject cube = srcCubes.optJSONObject(c);
                    if (cube == null) continue;

                    // This copies through a string round trip, so shifting the copy never changes
                    // the source arm JSON.
                    JSONObject copy = new JSONObject(cube.toString());
                    shiftArmVector(copy, "origin", dx, dy, dz);
                    shiftArmVector(copy, "pivot", dx, dy, dz);
                    newCubes.put(copy);
                }

                // Existing cubes are replaced only when at least one cube was copied.
                if (newCubes.length() > 0) {
                    bone.put("cubes", newCubes);
                }
            }
        }
    }

    /**
     * In non-receiver geometries, bones matching GENERIC_BONE get the suffix "__att" plus the
     * geometry index, so "x" in geometry 2 becomes "x__att2". Nothing changes when no receiver
     * geometry has named bones.
     */
    private static void isolateGenericAttachmentBones(JSONArray geometries) {
        Set<String> receiverBoneNames = collectReceiverBoneNames(geometries);
        if (receiverBoneNames.isEmpty()) {
            return;
        }

        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            if (geo == null) {
                continue;
            }

            JSONObject desc = geo.optJSONObject("description");
            if (isReceiverGeometry(desc)) {
                continue;
            }

            JSONArray bones = geo.optJSONArray("bones");
            if (bones == null) {
                continue;
            }

            Map<String, String> rename = new HashMap<>();

            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null) {
                    String name = bone.optString("name", "");
                    if (GENERIC_BONE.matcher(name).matches()) {
                        rename.put(name, name + "__att" + g);
                    }
                }
            }

            if (rename.isEmpty()) {
                continue;
            }

            // Renames are collected in a first pass, so a parent reference to a bone listed later
            // in the array is still rewritten. Only references inside the same geometry are
            // updated.
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) {
                    continue;
                }

                String name = bone.optString("name", "");
                if (rename.containsKey(name)) {
                    bone.put("name", rename.get(name));
                }

                String parent = bone.optString("parent", null);
                if (parent != null && rename.containsKey(parent)) {
                    bone.put("parent", rename.get(parent));
                }
            }
        }
    }

    private static void markReceiverGeometry(JSONObject modelJson) {
        markGeometry(modelJson, "eftmod_receiver");
    }

    private static void markGeometry(JSONObject modelJson, String flag) {
        markGeometry(modelJson, flag, Boolean.TRUE);
    }

    /**
     * Sets the key on every geometry's description. A geometry without a description is skipped
     * and so is never seen as a receiver.
     */
    private static void markGeometry(JSONObject modelJson, String key, Object value) {
        JSONArray geometries = modelJson.optJSONArray("minecraft:geometry");
        if (geometries == null) {
            return;
        }

        for (int i = 0; i < geometries.length(); i++) {
            JSONObject geo = geometries.optJSONObject(i);
            if (geo == null) {
                continue;
            }
            JSONObject desc = geo.optJSONObject("description");
            if (desc != null) {
                desc.put(key, value);
            }
        }
    }

    /**
     * Returns the first RECEIVER_MAG_BONES entry present, in array order, or null when none is
     * present.
     */
    private static String pickReceiverMagBone(Set<String> receiverBoneNames) {
        for (String candidate : RECEIVER_MAG_BONES) {
            if (receiverBoneNames.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Walks each bone's parent chain and clears the parent of the first bone reached twice. For
     * A->B->C->B, B's parent is cleared, leaving A->B and C->B. A parent that has no entry ends
     * the walk.
     */
    private static void breakParentCycles(Map<String, BoneMeta> meta) {
        // Iterating over a snapshot of the keys lets entries be replaced during the walk.
        for (String start : new ArrayList<>(meta.keySet())) {
            Set<String> visited = new HashSet<>();
            String current = start;

            while (current != null) {
                if (!visited.add(current)) {
                    BoneMeta m = meta.get(current);
                    meta.put(current, new BoneMeta(m.name(), m.pivot(), null));
                    System.out.println("[EFT] Cut bone parent loop at " + current);
                    break;
                }

                BoneMeta m = meta.get(current);
                current = m != null ? m.parent() : null;
            }
        }
    }

    private static boolean isReceiverGeometry(JSONObject desc) {
        return desc != null && desc.optBoolean("eftmod_receiver", false);
    }

    private static Set<String> collectReceiverBoneNames(JSONArray geometries) {
        Set<String> names = new HashSet<>();
        for (int g = 0; g < geometries.length(); g++) {
            JSONObject geo = geometries.optJSONObject(g);
            if (geo == null) {
                continue;
            }
            JSONObject desc = geo.optJSONObject("description");
            if (!isReceiverGeometry(desc)) {
                continue;
            }
            JSONArray bones = geo.optJSONArray("bones");
            if (bones == null) {
                continue;
            }
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && bone.has("name")) {
                    names.add(bone.getString("name"));
                }
            }
        }
        return names;
    }

    /**
     * A missing pivot, or one with fewer than 3 entries, counts as the origin. Non-numeric entries
     * count as 0.
     */
    private static double[] getArmPivot(JSONObject bone) {
        JSONArray pivot = bone.optJSONArray("pivot");
        if (pivot == null || pivot.length() < 3) {
            return new double[]{0.0, 0.0, 0.0};
        }
        return new double[]{
                pivot.optDouble(0, 0.0),
                pivot.optDouble(1, 0.0),
                pivot.optDouble(2, 0.0)
        };
    }

    /**
     * Only the first three entries are shifted, and extra entries are copied unchanged.
     * Non-numeric entries become 0. Arrays that are missing or shorter than 3 are left as they
     * are.
     */
    private static void shiftArmVector(JSONObject cube, String key, double dx, double dy, double dz) {
        JSONArray values = cube.optJSONArray(key);
        if (values == null || values.length() < 3) {
            return;
        }
        JSONArray moved = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            double value = values.optDouble(i, 0.0);
            if (i == 0) {
                value += dx;
            } else if (i == 1) {
                value += dy;
            } else if (i == 2) {
                value += dz;
            }
            moved.put(value);
        }
        cube.put(key, moved);
    }

    @Unique
    public static boolean isCustomArmorStack(class_1799 stack) {
        // Only stacks in one of these two tags qualify. They pass when the component's first float
        // exists and is above 0.
        if (!stack.method_31573(class_3489.field_48296) && !stack.method_31573(class_3489.field_48297)) {
            return false;
        } else {
            class_9280 componentNbt = stack.method_58694(class_9334.field_49637);
            if (componentNbt != null) {
                Float dataNum = componentNbt.method_65362(0);

                return dataNum != null && dataNum > 0.0f;
            }
        }
        return false;
    }

    @Unique
    public static void startModelCache(String longName) {
        // Returns early once all three caches hold the name. CACHE_LOADING stops the same name
        // from being processed twice at once.
        if (CACHED_GUN_NAMES.containsKey(longName)
                && CACHED_SCOPE_NAMES.containsKey(longName)
                && CACHED_GRIP_NAMES.containsKey(longName)) {
            return;
        }

        if (!CACHE_LOADING.add(longName)) {
            return;
        }

        if (longName != null) {
            // Parts are split on "_": index 2 is grips, 4 is scope and 5 is gun. For "a_b_c_d_e_f"
            // that gives "c", "e" and "f".
            String[] split = longName.split("_");
            String grips = split[2];
            String scopeName = split[4];
            String gunWithScopeName = split[5];
            CACHED_GUN_NAMES.put(longName, gunWithScopeName);
            CACHED_SCOPE_NAMES.put(longName, scopeName);
            CACHED_GRIP_NAMES.put(longName, grips);
        }

        CACHE_LOADING.remove(longName);
    }

    @Unique
    public static Optional<String> getSubAttachmentString(class_1799 stack) {
        // Returns empty when the stack, the component, the "PublicBukkitValues" compound or the
        // key is absent.
        if (stack== null) return Optional.empty();

        class_9279 customData = stack.method_58694(class_9334.field_49628);

        if (customData == null) return Optional.empty();

        class_2487 root = customData.method_57461();

        return root.method_10562("PublicBukkitValues")
                .flatMap(bukkit -> bukkit.method_10558("minicraft:subatt"));
    }
}
