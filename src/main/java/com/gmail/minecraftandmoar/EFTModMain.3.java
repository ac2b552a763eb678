package com.gmail.minecraftandmoar;
import com.gmail.minecraftandmoar.render.BarrelHeat;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_1058;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3665;
import net.minecraft.class_4587;
import net.minecraft.class_4590;
import net.minecraft.class_4730;
import net.minecraft.class_777;
import net.minecraft.class_7775;
import net.minecraft.class_7833;
import net.minecraft.class_793;
import net.minecraft.class_804;
import net.minecraft.class_809;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    public static class_7775 baker;
    private static EFTModMain instance;
    public static class_1058  PMC_ARM_SPRITE;
    public static final class_2960 BLOCKS_ATLAS_IDENTIFIER = class_2960.method_60655(
        "minecraft","textures/atlas/blocks.png"
    );
    public static RenderPipeline ENTITY_PIPELINE;

    public static class_1921 getEntityRenderType(class_2960 texture) {
        class_12247 setup = class_12247
            .method_75927(ENTITY_PIPELINE)
            .method_75934("Sampler0", texture)
            .method_75928()
            .method_75935()
            .method_75937()
            .method_75932(class_12247.class_4750.field_21855)
            .method_75938();
        return class_1921.method_75940("eft_entity", setup);
    }
    public static Vector3f getQuadCenter(class_777 quad) {
        Vector3f center = new Vector3f();
        center.add(quad.comp_5238());
        center.add(quad.comp_5239());
        center.add(quad.comp_5240());
        center.add(quad.comp_5241());
        // The center is the average of the four vertices, so multiplying the sum by 0.25 divides
        // by four.
        center.mul(0.25f);
        return center;
    }

    /**
     * These read-and-reset accessors hand out each impulse once. They require instance to be set
     * before they are called.
     */
    public static float consumeYawImpulse() { float v = instance.serverRecoilYawImpulse; instance.serverRecoilYawImpulse = 0f; return v; }
    public static float consumePitchImpulse() { float v = instance.serverRecoilPitchImpulse; instance.serverRecoilPitchImpulse = 0f; return v; }
    public static float consumeYawImpulse2() { float v = instance.serverRecoilYawImpulse2; instance.serverRecoilYawImpulse2 = 0f; return v; }
    public static float consumePitchImpulse2() { float v = instance.serverRecoilPitchImpulse2; instance.serverRecoilPitchImpulse2 = 0f; return v; }

    public static final Queue<String> incomingSounds;

    public void enqueueSoundMessage(String payload) {
        incomingSounds.add(payload);
    }
    @Unique
    public static CustomBakedModel bakeJavaJson(String modelId, String jsonString) {
        try {
            class_793 jsonModel = class_793.method_3437(new StringReader(jsonString));
            class_10820 geo = jsonModel.comp_3739();
            if (geo == null) {
                System.err.println("EFTMod: Geometry missing in Java model: " + modelId);
                return null;
            }
            class_2960 spritePath = class_2960.method_60655("minecraft", "custom/java/" + modelId);
            class_4730 spriteId = new class_4730(BLOCKS_ATLAS_IDENTIFIER, spritePath);
            class_10419.class_10420.class_10421 texBuilder = new class_10419.class_10420.class_10421();
            Set<String> addedKeys = new HashSet<>();
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray elements = jsonObject.getJSONArray("elements");
            for (int i = 0; i < elements.length(); i++) {
                JSONObject elem = elements.getJSONObject(i);
                // An element without "faces" throws, which makes the method log the error and
                // return null.
                JSONObject faces = elem.getJSONObject("faces");
                for (String faceName : faces.keySet()) {
                    JSONObject face = faces.getJSONObject(faceName);
                    String textureRef = face.getString("texture");
                    // Every "#key" reference is aliased to the single "texture" slot, so all faces
                    // share the sprite "custom/java/<modelId>". References without "#" are not
                    // registered.
                    if (textureRef.startsWith("#")) {
                        String key = textureRef.substring(1);
                        // addedKeys stops the same alias from being added twice when several faces
                        // share a key.
                        if (!addedKeys.contains(key)) {
                            texBuilder.method_65549(key, "texture");
                            addedKeys.add(key);
                        }
                    }
                }
            }
            texBuilder.method_65548("texture", spriteId);
            class_10419.class_10420 textures = texBuilder.method_65547();
            class_10419.class_10423 resolver = new class_10419.class_10423();
            class_10813 sm = new JsonBackedSimpleModel("java_" + modelId, geo);
            resolver.method_65550(textures);
            class_10419 modelTextures = resolver.method_65551(sm);
            class_10817 bakedGeo = geo.bake(modelTextures, baker, new class_3665() {
                @Override
                @NotNull
                public class_4590 method_3509() {
                    return class_3665.super.method_3509();
                }
            }, sm);
            Map<String, class_4730> spriteMap = new HashMap<>();
            for (String key : addedKeys) spriteMap.put(key, spriteId);
            return new CustomBakedModel(
                bakedGeo,
                null,
                null,
                BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap
            );
        } catch (Exception e) {
            System.out.println("EFT mod error baking custom model: " + e);
            return null;
        }
    }
    @Unique
    public static CustomBakedModel bakeBedrockGeoJson(JSONObject modelJson, String cmd) {
        class_10817.class_10818 fullBuilder = new class_10817.class_10818();
        Map<String, class_10817.class_10818> groupBuilders = new HashMap<>();
        HandGrip.BoneMap boneMetaMap = new HandGrip.BoneMap();
        class_10419.class_10420.class_10421 textureBuilder = new class_10419.class_10420.class_10421();
        Map<String, class_4730> spriteMap = new HashMap<>();
        try {
            if (!modelJson.has("minecraft:geometry")) {
                System.out.println("No geometry found in model JSON!");
                return null;
            }

            JSONArray geometries = modelJson.getJSONArray("minecraft:geometry");
            ScopeOccluder.recordOpticGroups(cmd, geometries);
            Set<String> receiverBoneNames = collectReceiverBoneNames(geometries);
            String receiverMagBone = pickReceiverMagBone(receiverBoneNames);
            for (int g = 0; g < geometries.length(); g++) {
                JSONObject geometry = geometries.getJSONObject(g);
                // Geometries without bones or a description are skipped, not treated as errors.
                if (!geometry.has("bones") || !geometry.has("description")) continue;
                JSONObject desc = geometry.getJSONObject("description");
                String texturePath = desc.optString("texture", "minecraft:missingno");
                // Reduces a path to the part after "textures/" without the extension. For example,
                // "textures/gun/ak.png" becomes "gun/ak", giving sprite "custom/gun/ak".
                if (texturePath.endsWith(".png"))
                    texturePath = texturePath.substring(0, texturePath.length() - 4);
                if (texturePath.contains("textures/"))
                    texturePath = texturePath.substring(texturePath.indexOf("textures/") + 9);
                // Each texture path is added to textureBuilder only once, even when several
                // geometries share it.
                class_4730 material = spriteMap.computeIfAbsent(texturePath, key -> {
                    class_2960 spriteId = class_2960.method_60655("minecraft", "custom/" + key);
                    class_4730 sprite = new class_4730(BLOCKS_ATLAS_IDENTIFIER, spriteId);
                    textureBuilder.method_65548(key, sprite);
                    return sprite;
                });

                class_1058 sprite = class_310.method_1551()
                    .method_72703()
                    .method_73030(material);

                // Both sizes are required. A missing one throws, and the whole model returns null.
                int texWidth = desc.getInt("texture_width");
                int texHeight = desc.getInt("texture_height");

                JSONArray bones = geometry.getJSONArray("bones");
                boolean receiverPart = isReceiverGeometry(desc);
                boolean magazinePart = desc.optBoolean("eftmod_magazine", false);
                HashMap<String, JSONObject> boneMap = new HashMap<>();
                HashMap<String, List<JSONObject>> childrenMap = new HashMap<>();
                for (int i = 0; i < bones.length(); i++) {
                    JSONObject bone = bones.getJSONObject(i);
                    // This default name is used only for boneMap and metadata. The recursive bake
                    // reads "name" directly.
                    String name = "bone" + i + "_" + cmd;
                    if (bone.has("name")) name = bone.getString("name");
                    // Bones with the same name overwrite each other here, so only the last one is
                    // kept as a root.
                    boneMap.put(name, bone);

                    if (bone.has("parent")) {
                        String parent = bone.getString("parent");
                        childrenMap.computeIfAbsent(parent, k -> new ArrayList<>()).add(bone);
                    }

                    JSONArray pivotArray = bone.optJSONArray("pivot");
                    Vector3f pivot = new Vector3f(0f, 0f, 0f);
                    if (pivotArray != null) {
                        pivot = new Vector3f(
                            pivotArray.getFloat(0),
                            pivotArray.getFloat(1),
                            pivotArray.getFloat(2)
                        );
                    }
                    // This check comes after the bone is added to boneMap and childrenMap, so a
                    // non-receiver bone whose name clashes with a receiver bone is still baked but
                    // gets no BoneMeta, leaving the receiver's entry in place.
                    if (!receiverPart && receiverBoneNames.contains(name)) continue;
                    String animParent = bone.optString("parent", null);
                    // A magazine bone with no parent of its own is animated under the receiver's
                    // magazine bone.
                    if (animParent == null && magazinePart && receiverMagBone != null) {
                        animParent = receiverMagBone;
                    }
                    // Other parentless non-receiver bones fall back to the receiver's "root".
                    // "root" itself is excluded so it never becomes its own parent.
                    if (animParent == null && !receiverPart
                            && !"root".equals(name) && receiverBoneNames.contains("root")) {
                        animParent = "root";
                    }
                    boneMetaMap.put(name, new BoneMeta(name, pivot, animParent));
                }

                class_4587 matrices = new class_4587();
                // One mirrored matrix stack is shared by all root bones of this geometry. Each
                // recursive bake restores it on return, so roots do not affect each other.
                matrices.method_22905(-1f, 1f, 1f);
                for (String boneName : boneMap.keySet()) {
                    JSONObject bone = boneMap.get(boneName);
                    // Only parentless bones start a bake; the rest are reached through
                    // childrenMap. A bone whose named parent is absent from this geometry is never
                    // baked.
                    if (!bone.has("parent"))
                        bakeBoneRecursive(bone, matrices, fullBuilder, groupBuilders, texWidth, texHeight, childrenMap, sprite);
                }
            }
            // Rig, grip and barrel scans each log and swallow their own failure, so the model is
            // still returned, just without that data.
            try {
                HandGrip.linkReloadRig(boneMetaMap, geometries, receiverBoneNames, receiverMagBone);
                ReloadRig.link(boneMetaMap, geometries);
            } catch (Exception e) {
                System.err.println("[EFT] Reload rig link failed: " + e.getMessage());
            }
            // This runs after the rig linking so that parents set there are also checked for
            // cycles.
            breakParentCycles(boneMetaMap);
            try {
                boneMetaMap.grip = HandGrip.collect(geometries);
            } catch (Exception e) {
                System.err.println("[EFT] Grip scan failed: " + e.getMessage());
            }
            try {
                boneMetaMap.hotGroups = BarrelHeat.collectHotGroups(geometries);
            } catch (Exception e) {
                System.err.println("[EFT] Barrel scan failed: " + e.getMessage());
            }

            class_10817 bakedGeometry = fullBuilder.method_68050();
            Map<String, class_10817> builtGroups = new HashMap<>();
            for (Map.Entry<String, class_10817.class_10818> entry : groupBuilders.entrySet()) {
                builtGroups.put(entry.getKey(), entry.getValue().method_68050());
            }

            class_10813 sm = getModelDebugName(cmd);
            class_10419.class_10423 modelTexturesBuilder = new class_10419.class_10423();
            class_10419.class_10420 textures = textureBuilder.method_65547();
            modelTexturesBuilder.method_65550(textures);
            class_10419 modelTextures = modelTexturesBuilder.method_65551(sm);

            return new CustomBakedModel(
                bakedGeometry,
                builtGroups,
                boneMetaMap,
                BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap
            );

        } catch (Exception e) {
            System.err.println("Failed to render Bedrock model: " + e.getMessage());
            return null;
        }
    }
    private static String resolveModelBone(String geometryName, Map<String, BoneMeta> bones) {
        if (bones.containsKey(geometryName)) return geometryName;
        if (geometryName.equalsIgnoreCase("lefthand_pos") && bones.containsKey("lefthand")) return "lefthand";
        // Falls back to "root" even when the map has no such bone.
        return "root";
    }
    private static JSONObject TEST_ARMS_CACHE;

    private static JSONObject getTestArms() {
        // A null result is not cached, so a failed load is retried on the next call.
        if (TEST_ARMS_CACHE != null) return TEST_ARMS_CACHE;
        String path = "assets/eftmod/models/item/test_arms.json";
        TEST_ARMS_CACHE = getModelFromPath(path);
        return TEST_ARMS_CACHE;
    }
    @NotNull
    private static class_10813 getModelDebugName(String cmd) {
        class_809 guiTransform = new class_809(
            class_804.field_4284,
            class_804.field_4284,
            class_804.field_4284,
            class_804.field_4284,
            class_804.field_4284,
            new class_804(
                new Vector3f(30f, 45f, 0f),
                new Vector3f(0f, 0f, 0f),
                new Vector3f(0.625f, 0.625f, 0.625f)
            ),
            new class_804(
                new Vector3f(0f, 0f, 0f),
                new Vector3f(0f, 3f, 0f),
                new Vector3f(0.25f, 0.25f, 0.25f)
            ),
            class_804.field_4284,
            class_804.field_4284
        );

        // The geometry carries only display transforms and no elements. Just two of the nine slots
        // differ from the default.
        class_10820 dummyGeometry = new DummyGeometry(guiTransform);

        return new JsonBackedSimpleModel("bedrock_" + cmd, dummyGeometry);
    }

    @Unique
    private static class_1058 getPmcArmSprite() {
        // The sprite is looked up once and then reused. The first call needs the client instance
        // to be available.
        if (PMC_ARM_SPRITE != null) return PMC_ARM_SPRITE;

        class_4730 armMaterial = new class_4730(
            BLOCKS_ATLAS_IDENTIFIER,
            class_2960.method_60655("minecraft", "custom/tarkov/pmc_operator2")
        );
        PMC_ARM_SPRITE = class_310.method_1551()
            .method_72703()
            .method_73030(armMaterial);
        return PMC_ARM_SPRITE;
    }
    @Unique
    private static void bakeBoneRecursive(
        JSONObject bone,
        class_4587 matrices,
        class_10817.class_10818 fullBuilder,
        Map<String, class_10817.class_10818> groupBuilders,
        int texWidth,
        int texHeight,
        HashMap<String, List<JSONObject>> childrenMap,
        class_1058 sprite
    ) {
        // Paired with the matching call at the end of the method, so each bone's transform nests
        // inside its parent's and is undone before the next sibling.
        matrices.method_22903();
        String boneName = bone.getString("name");

        // Hand bones use the PMC arm sprite with a 128x128 texture
        class_1058 armSprite = getPmcArmSprite();
        boolean armBone = boneName.equalsIgnoreCase("lefthand_pos") || boneName.equalsIgnoreCase("righthand_pos");

        class_1058 currentSprite = armBone ? armSprite : sprite;
        int currentTexWidth = armBone ? 128 : texWidth;
        int currentTexHeight = armBone ? 128 : texHeight;

        // Cubes go both to the full model and to a per-bone group, so bones can be drawn
        // separately. Bones with the same name share one group.
        class_10817.class_10818 groupBuilder = groupBuilders.computeIfAbsent(boneName, k -> new class_10817.class_10818());

        class_243 pivot = new class_243(0.0, 0.0, 0.0);
        if (bone.has("pivot")) {
            JSONArray pivotArr = bone.getJSONArray("pivot");
            // Bedrock units are sixteenths of a block. For example, a pivot of [8, 24, 0] becomes
            // (0.5, 1.5, 0).
            pivot = new class_243(
                pivotArr.getDouble(0) / 16.0,
                pivotArr.getDouble(1) / 16.0,
                pivotArr.getDouble(2) / 16.0
            );
            matrices.method_22904(pivot.field_1352, pivot.field_1351, pivot.field_1350);
        }

        if (bone.has("rotation")) {
            JSONArray rot = bone.getJSONArray("rotation");
            // Rotation components are applied in index order 2, 1, 0, so a vertex receives index
            // 0's rotation first.
            matrices.method_22907(class_7833.field_40717.rotationDegrees((float) rot.getDouble(2)));
            matrices.method_22907(class_7833.field_40716.rotationDegrees((float) rot.getDouble(1)));
            matrices.method_22907(class_7833.field_40713.rotationDegrees((float) rot.getDouble(0)));
        }

        // Translating to the pivot, rotating, then translating back makes the rotation turn about
        // the pivot. With no pivot this is a zero translation.
        matrices.method_22904(-pivot.field_1352, -pivot.field_1351, -pivot.field_1350);

        if (bone.has("cubes")) {
            JSONArray cubes = bone.getJSONArray("cubes");
            for (int j = 0; j < cubes.length(); j++) {
                JSONObject cube = cubes.getJSONObject(j);
                renderCube(cube, matrices, fullBuilder, groupBuilder, currentTexWidth, currentTexHeight, currentSprite);
            }
        }

        List<JSONObject> children = childrenMap.getOrDefault(boneName, Collections.emptyList());
        for (JSONObject child : children) {
            // Children are passed the geometry's own sprite and texture size, not the arm sprite,
            // so the arm sprite covers only the hand bone's own cubes.
            bakeBoneRecursive(child, matrices, fullBuilder, groupBuilders, texWidth, texHeight, childrenMap, sprite);
        }

        matrices.method_22909();
    }

}
