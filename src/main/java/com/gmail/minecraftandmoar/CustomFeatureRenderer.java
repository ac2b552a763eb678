/*
 * Loads armor and backpack models from JSON resources, bakes them, and draws them on a player each
 * frame, along with OBJ models and up to two weapon models carried on the back. bakeArmors fills
 * MODEL_MAP using the digits in each file name, and bakeBackpacks fills BACKPACK_MODEL_LIST using
 * each file's numeric prefix. The item getters map an equipped stack's tag, item type and first
 * component float to one of those entries or to a TarkModelLoader.OBJ_MAP entry. method_4199
 * decides what to draw and hands each model to the torso or head helper, which copies the matching
 * body part's pivot and rotation before emitting quads. Backpack ids come from
 * EFTModMain.CACHED_BACKPACKS; render calls only queue a request per player, and
 * processQueuedRequests sends at most one queued request on every tenth call, under per-player and
 * global cooldowns.
 */
package com.gmail.minecraftandmoar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10419;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3665;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4590;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4730;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_793;
import net.minecraft.class_8685;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;

/**
 * The static tables and request state are shared by all instances, so every player drawn through
 * any instance uses the same loaded models and the same request queue.
 */
@Environment(EnvType.CLIENT)
public class CustomFeatureRenderer extends class_3887<@NotNull class_10055, @NotNull class_591> {
    /**
     * Keyed by the integer formed from all digits in an armor file name, e.g. "vest12.json" gives
     * 12. The vest getter reads keys 0 to 6 and the helmet getter keys 7 to 13. A later file with
     * the same digits replaces the earlier one.
     */
    public static final HashMap<Integer, CustomBakedModel> MODEL_MAP = new HashMap<>();
    /**
     * Indexed directly by the numeric prefix of a backpack file name. bakeBackpacks sets slot 0 to
     * null first, and gaps left by missing numbers are filled with null; the render path skips
     * null slots.
     */
    public static final ArrayList<CustomBakedModel> BACKPACK_MODEL_LIST = new ArrayList<>();
    /**
     * Holds, per player, the System.currentTimeMillis time at which a backpack request was last
     * accepted or sent. Entries are only added or overwritten here.
     */
    private static final HashMap<UUID, Long> BACKPACK_REQUEST_COOLDOWN = new HashMap<>();
    /**
     * Minimum gap between accepted requests for one player: a player accepted at t=1000 can be
     * accepted again from t=1200.
     */
    private static final long COOLDOWN_TIME_MS = 200;

    /**
     * The context is cast and passed to the parent; method_17165 is later read for the body and
     * head parts that the helpers follow.
     */
    public CustomFeatureRenderer(class_1007<?> context) {
        super((class_3883) context);
    }

    /**
     * Bakes every JSON model under the backpack resource directory into BACKPACK_MODEL_LIST at the
     * index given by the number before the first underscore in its file name. A file that fails to
     * read or parse is logged and skipped. A failure outside the per-file block stops the load and
     * leaves the list as filled so far.
     */
    public static void bakeBackpacks() {
        BACKPACK_MODEL_LIST.add(null);
        String modelsDirectory = "assets/eftmod/models/sacks";
        try {
            // getResource returns null when the directory is absent, and Paths.get on a URI needs
            // a provider for that URI's file system. Either failure lands in the outer catch,
            // leaving only the null slot 0 in the list.
            Path modelPath = Paths.get(EFTModMain.class.getClassLoader().getResource(modelsDirectory).toURI());
            // Sorts by the number before the first underscore, so "12_rig.json" sorts as 12; names
            // without a numeric prefix sort last as Integer.MAX_VALUE. Because each file is stored
            // at its own index, the order only decides which file wins when two share a prefix:
            // the later one overwrites.
            List<Path> sortedPaths = Files.walk(modelPath)
                .filter(path -> path.toString().endsWith(".json"))
                .sorted(Comparator.comparingInt(path -> {
                    String fileName = path.getFileName().toString();
                    try { return Integer.parseInt(fileName.split("_")[0]); }
                    catch (NumberFormatException e) { return Integer.MAX_VALUE; }
                }))
                .toList();
            for (Path path : sortedPaths) {
                try (InputStream is = Files.newInputStream(path);
                     InputStreamReader iReader = new InputStreamReader(is);
                     BufferedReader bufferedReader = new BufferedReader(iReader)
                ) {
                    // The full text is kept so it can be parsed twice: once by Gson for the raw
                    // textures object, and once by method_3437 into the unbaked model whose
                    // comp_3739 supplies the geometry.
                    String jsonString = bufferedReader.lines().collect(java.util.stream.Collectors.joining("\n"));
                    JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                    class_793 jsonUnBakedModel = class_793.method_3437(new StringReader(jsonString));
                    class_10820 geo = jsonUnBakedModel.comp_3739();
                    // A model without geometry has nothing to bake, so it is logged and its slot
                    // stays as it was.
                    if (geo == null) {
                        System.err.println("EFTMod: Geometry is null in backpack model: " + path.getFileName());
                        continue;
                    }
                    // The name takes every digit in the file name, so "3_pack2.json" gives
                    // "backpack_32", while the list index below uses only the prefix 3.
                    String modelName = "backpack_" + extractModelId(path.getFileName().toString());
                    class_10813 sm = new JsonBackedSimpleModel(modelName, geo);
                    JsonObject textureJson = jsonObject.getAsJsonObject("textures");
                    class_10419.class_10420.class_10421 textureBuilder = new class_10419.class_10420.class_10421();
                    for (Map.Entry<String, JsonElement> entry : textureJson.entrySet()) {
                        String key = entry.getKey();
                        String texturePath = entry.getValue().getAsString();
                        // A value starting with "#" refers to another texture key and is passed on
                        // without the "#". Any other value is a sprite path: it is read as
                        // namespaced when it contains ":", otherwise it gets the "minecraft"
                        // namespace, and in both cases it is placed on the block atlas.
                        if (texturePath.startsWith("#")) {
                            textureBuilder.method_65549(key, texturePath.substring(1));
                        } else {
                            class_2960 pathId = texturePath.contains(":") 
                                ? class_2960.method_60654(texturePath) 
                                : class_2960.method_60655("minecraft", texturePath);
                            class_4730 spriteId = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, pathId);
                            textureBuilder.method_65548(key, spriteId);
                        }    
                    }
                    // The finished texture set is resolved against sm to give the texture lookup
                    // used for baking; CustomBakedModel also keeps it.
                    class_10419.class_10420 textures = textureBuilder.method_65547();
                    class_10419.class_10423 builder = new class_10419.class_10423();
                    builder.method_65550(textures);
                    class_10419 modelTextures = builder.method_65551(sm);
                    // A second pass over the same entries records only direct sprite paths, so
                    // reference entries get no sprite in spriteMap.
                    Map<String, class_4730> spriteMap = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : textureJson.entrySet()) {
                        String key = entry.getKey();
                        String texturePath = entry.getValue().getAsString();
                        if (!texturePath.startsWith("#")) {
                            class_2960 pathId = texturePath.contains(":") 
                                ? class_2960.method_60654(texturePath) 
                                : class_2960.method_60655("minecraft", texturePath);
                            class_4730 material = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, pathId);
                            spriteMap.put(key, material);
                        }
                    }
                    // Bakes with an anonymous settings object whose method_3509 returns the
                    // interface default, so the bake adds no transform of its own.
                    class_10817 bakedGeo = geo.bake(modelTextures, EFTModMain.baker, new class_3665() {
                        @Override @NotNull
                        public class_4590 method_3509() {
                            return class_3665.super.method_3509();
                        }
                    }, sm);
                    String fileName = path.getFileName().toString();
                    // The prefix is parsed again here. A file whose prefix is not a number reaches
                    // the NumberFormatException catch after baking and is not stored, even though
                    // the sort accepted it.
                    int index = Integer.parseInt(fileName.split("_")[0]);
                    // Pads with nulls until the index is valid: with size 1 and index 3, three
                    // nulls are added so that set(3, ...) succeeds.
                    while (BACKPACK_MODEL_LIST.size() <= index) {
                        BACKPACK_MODEL_LIST.add(null); // Заполняем пустыми значениями
                    }
                    BACKPACK_MODEL_LIST.set(index, new CustomBakedModel(bakedGeo, null, null, EFTModMain.BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap));
                }
                catch (IOException | NumberFormatException e) {
                    System.err.println("EFTMod Exception while reading model: " + e.getMessage());
                }
            }
        }
        catch (Exception e) {
            // Covers failures outside the per-file block, such as the directory lookup, and any
            // exception the per-file catch does not handle, which ends the loop.
            System.err.println("EFTMod Exception while loading models: " + e.getMessage());
        }
    }

    /**
     * Bakes every JSON model under the armor resource directory in walk order and stores it in
     * MODEL_MAP under the digits of its file name. Compared with the backpack loader, it closes
     * the walk stream, skips files without a textures object, and builds the sprite map in the
     * same pass as the texture set.
     */
    public static void bakeArmors() {
        String modelsDirectory = "assets/eftmod/models/armor";
        try {
            Path modelPath = Paths.get(EFTModMain.class.getClassLoader().getResource(modelsDirectory).toURI());
            try (Stream<Path> paths = Files.walk(modelPath)) {
                paths
                    .filter(path -> path.toString().endsWith(".json"))
                    .forEach(path -> {
                        try {
                            try (InputStream is = Files.newInputStream(path);
                                 InputStreamReader iReader = new InputStreamReader(is)) {
                                try (BufferedReader bufferedReader = new BufferedReader(iReader)) {
                                    String jsonString = bufferedReader.lines().collect(Collectors.joining("\n"));
                                    JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                                    class_793 jsonUnBakedSimpleModel = class_793.method_3437(new StringReader(jsonString));
                                    class_10820 customGeo = jsonUnBakedSimpleModel.comp_3739();
                                    if (customGeo == null) {
                                        System.err.println("EFTMod: Null geometry in model: " + path);
                                        // Inside forEach, return skips only this file.
                                        return;
                                    }
                                    String fileName = path.getFileName().toString();
                                    // A name without digits yields -1, so all such files share key
                                    // -1 and the last one walked wins.
                                    int modelId = extractModelId(fileName);
                                    String modelName = "armor_" + modelId;
                                    class_10813 sm = new JsonBackedSimpleModel(modelName, customGeo);
                                        JsonObject textureJson = jsonObject.getAsJsonObject("textures");
                                        if (textureJson == null) {
                                            System.err.println("EFTMod: Missing 'textures' object in: " + path);
                                            return;
                                        }
                                        class_10419.class_10420.class_10421 textureBuilder = new class_10419.class_10420.class_10421();
                                        Map<String, class_4730> spriteMap = new HashMap<>();
                                        // Reference entries ("#key") go only into the texture
                                        // builder; sprite paths go into both the builder and
                                        // spriteMap, resolved as in the backpack loader.
                                        for (Map.Entry<String, JsonElement> entry : textureJson.entrySet()) {
                                            String key = entry.getKey();
                                            String texturePath = entry.getValue().getAsString();
                                            if (texturePath.startsWith("#")) {
                                                textureBuilder.method_65549(key, texturePath.substring(1));
                                            } else {
                                                class_2960 pathId = texturePath.contains(":") ? class_2960.method_60654(texturePath) : class_2960.method_60655("minecraft", texturePath);
                                                class_4730 spriteId = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, pathId);
                                                textureBuilder.method_65548(key, spriteId);
                                                spriteMap.put(key, spriteId);
                                            }
                                        }
                                        class_10419.class_10420 textures = textureBuilder.method_65547();
                                        class_10419.class_10423 builder = new class_10419.class_10423().method_65550(textures);
                                        class_10419 modelTextures = builder.method_65551(sm);
                                        // Uses the same default-transform settings object as the
                                        // backpack bake.
                                        class_10817 bakedGeo = customGeo.bake(modelTextures, EFTModMain.baker, new class_3665() {
                                            @Override
                                            @NotNull
                                            public class_4590 method_3509() {
                                                return class_3665.super.method_3509();
                                            }
                                        }, sm);
                                        // The stored model keeps the baked quads, the resolved
                                        // textures and the direct sprites. The vest and helmet
                                        // getters read it back by these numeric keys.
                                        MODEL_MAP.put(modelId, new CustomBakedModel(bakedGeo, null, null, EFTModMain.BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap));
                                    }
                            }
                            }
                            catch (IOException e) {
                                System.err.println("EFTMod Exception while reading model: " + e.getMessage());
                            }
                        }
                    );
            }
        }
        catch (Exception e) {
            System.err.println("EFTMod Exception while loading models: " + e.getMessage());
        }
    }

    /**
     * Joins every digit in the name, so "armor_1_v2.json" yields 12. It returns -1 when there are
     * no digits, and also when the digit run is too large for an int.
     */
    private static int extractModelId(String fileName) {
        try {
            String numberPart = fileName.replaceAll("\\D+", "");
            return Integer.parseInt(numberPart);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Draws a model attached to the body part. It copies the body pose, applies fixed half-turns,
     * then applies offsets chosen by the flags, then emits quads. isObj picks the x/z offset,
     * isBackWeapon leaves out named groups, and isBackpack adds no net change here. The caller's
     * matrix state is restored before returning.
     */
    private void renderCustomTorsoFollowingModel(CustomBakedModel model, class_4587 matrices, class_4597 vertexConsumers, int light,
                                                 boolean isObj, boolean isBackpack, boolean isBackWeapon) {
        matrices.method_22903();
        // Рендер следует за torso
        class_630 body = this.method_17165().field_3391; // body
        // Translating to the part's pivot (its position divided by 16), rotating, and translating
        // back makes the rotation turn around the body's pivot rather than the origin. Rotations
        // whose angle is exactly zero are skipped.
        matrices.method_46416(body.field_3657 / 16.0F, body.field_3656 / 16.0F, body.field_3655 / 16.0F);
        if (body.field_3674 != 0.0F) {
            matrices.method_22907(class_7833.field_40718.rotation(body.field_3674));
        }
        if (body.field_3675 != 0.0F) {
            matrices.method_22907(class_7833.field_40716.rotation(body.field_3675));
        }
        if (body.field_3654 != 0.0F) {
            matrices.method_22907(class_7833.field_40714.rotation(body.field_3654));
        }
        matrices.method_46416(-body.field_3657 / 16.0F, -body.field_3656 / 16.0F, -body.field_3655 / 16.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(0.0F));
        // Two half-turns about fixed axes turn the baked model around to match the player model's
        // frame; they are applied after the body pose, so they happen in the body's rotated space.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(180.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        if (isBackpack) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(0.0F));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(0.0F));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(0.0F));
            matrices.method_46416(0.0F, 0.0F, 0.0F);
        }
        // OBJ models are drawn without an x/z shift, while JSON-baked geometry is moved by -0.5 on
        // x and z; both are lowered by 1.49.
        if (isObj) {
            matrices.method_22904(0.0, -1.49, 0.0);
        }
        else {
            matrices.method_22904(-0.5, -1.49, -0.5);
        }
        // A non-zero body pitch, the same value the head helper treats as sneaking, lowers the
        // model a further 0.2.
        if (body.field_3654 != 0.0F) {
            matrices.method_22904(0.0, -0.2, 0.0);
        }
        // The same EFTModMain preparation calls are made again before this model's quads are
        // queued.
        EFTModMain.ensureSunSlice();
        EFTModMain.updatePointLightBuffer();
        EFTModMain.ensureSunTerrainShadowSlice();
        EFTModMain.ensureFlashShadowSlice();
        EFTModMain.ensureLaserDepthSlice();
        // Рендер модели
        class_1921 renderType = EFTModMain.ARMOR_RENDER_TYPE;
        class_4588 vertexConsumer = vertexConsumers.method_73477(renderType);
        class_4587.class_4665 entry = matrices.method_23760();
        // By default every quad of the baked geometry is drawn.
        List<class_777> filtered = model.bakedGeometry().method_68048();
        // Back weapons draw from the per-group geometry instead and leave out the five groups
        // named here, matched case-insensitively; all other groups are flattened into one quad
        // list.
        if (isBackWeapon) {
            filtered = model.groupGeometry().entrySet().stream()
                .filter(e -> !e.getKey().equalsIgnoreCase("righthand_pos")
                    && !e.getKey().equalsIgnoreCase("lefthand_pos")
                    && !e.getKey().equalsIgnoreCase("optic_origin")
                    && !e.getKey().equalsIgnoreCase("collimator_plane")
                    && !e.getKey().equalsIgnoreCase("iron_plane")
                )
                .flatMap(e -> e.getValue().method_68048().stream())
                .toList();
        }
        for (class_777 quad : filtered) {
            // Each quad is emitted in white with full alpha, the layer's light value and the
            // overlay constant class_4608.field_21444.
            vertexConsumer.method_22919(entry, quad, 1f, 1f, 1f, 1f, light, class_4608.field_21444);
        }
        // Closes the matrix scope opened at the start, so later draws in method_4199 see the
        // caller's transform again.
        matrices.method_22909();
    }

    /**
     * Head counterpart of the torso helper. It copies the head part's pivot and rotation so
     * helmets follow head turns, then applies fixed half-turns, with the y and x axes in the
     * opposite order from the torso helper, and then the offsets below.
     */
    private void renderCustomHeadFollowingModel(CustomBakedModel model, class_4587 matrices, class_4597 vertexConsumers, int light, boolean isObj) {
        matrices.method_22903();
        class_630 head = this.method_17165().field_3398; // head model
        matrices.method_46416(head.field_3657 / 16.0F, head.field_3656 / 16.0F, head.field_3655 / 16.0F);
        if (head.field_3674 != 0.0F) {
            matrices.method_22907(class_7833.field_40718.rotation(head.field_3674));
        }
        if (head.field_3675 != 0.0F) {
            matrices.method_22907(class_7833.field_40716.rotation(head.field_3675));
        }
        if (head.field_3654 != 0.0F) {
            matrices.method_22907(class_7833.field_40714.rotation(head.field_3654));
        }
        matrices.method_46416(-head.field_3657 / 16.0F, -head.field_3656 / 16.0F, -head.field_3655 / 16.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(0.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(180.0F));
        // OBJ helmets sit 0.02 higher than torso OBJ models (-1.47 against -1.49); JSON helmets
        // use the same centring shift as torso models.
        if (isObj) {
            matrices.method_22904(0.0, -1.47, 0.0);
        }
        else {
            matrices.method_22904(-0.5, -1.49, -0.5);
        }
        if (this.method_17165().field_3391.field_3654 != 0.0F) { // Если модель присела sneak
            // Sneaking is read from the body's pitch, not the head's, and lowers helmets by 0.25,
            // slightly more than the torso's 0.2.
            matrices.method_22904(0.0, -0.25, 0.0);
        }
        EFTModMain.ensureSunSlice();
        EFTModMain.updatePointLightBuffer();
        EFTModMain.ensureFlashShadowSlice();
        EFTModMain.ensureLaserDepthSlice();
        EFTModMain.ensureSunTerrainShadowSlice();
        class_1921 layer = EFTModMain.ARMOR_RENDER_TYPE;
        class_4588 vertexConsumer = vertexConsumers.method_73477(layer);
        class_4587.class_4665 entry = matrices.method_23760();
        // Helmets always draw the full quad list with no group filtering.
        for (class_777 quad : model.bakedGeometry().method_68048()) {
            vertexConsumer.method_22919(entry, quad, 1f, 1f, 1f, 1f, light, class_4608.field_21444);
        }
        matrices.method_22909();
    }

    /**
     * Per-frame entry for one player render state. It refreshes the skin cache, then draws the
     * vest, helmet, backpack and up to two back weapons in that order. Drawing goes into the
     * vertex consumer source taken from the client instance, not into the collector argument.
     */
    @Override
    public void method_4199(@NotNull class_4587 matrices, @NotNull class_11659 collector, int light, class_10055 state, float limbAngle, float limbDistance) {
        EFTModMain.ensureSunSlice();
        EFTModMain.updatePointLightBuffer();
        EFTModMain.ensureSunTerrainShadowSlice();
        EFTModMain.ensureFlashShadowSlice();
        EFTModMain.ensureLaserDepthSlice();

        // The UUID comes from the entity id in the client world; it is null for non-player
        // entities or when no world is loaded.
        UUID playerUUID = getEntityUUID(state);
        if (class_310.method_1551().field_1687 != null) {
            // Looks the player up again by UUID and caches its skin under that UUID every frame.
            class_1297 entity = class_310.method_1551().field_1687.method_66347(playerUUID);
            if (entity instanceof class_742 clientPlayer) {
                class_8685 skin = clientPlayer.method_52814();
                EFTModMain.SKIN_CACHE.put(playerUUID, skin);
            }
        }
        // Рендер бронежилета
        class_4597 vertexConsumers = class_310.method_1551().method_22940().method_23000();
        // The JSON-baked vest getter is tried first, and the OBJ getter only when it returns null.
        // For the item type they share, the two read disjoint values: value 30 gives no baked
        // model and then the OBJ entry.
        class_1799 chestplate = state.field_53418;
        if (!chestplate.method_7960()) {
            CustomBakedModel customModel = getCustomArmorVest(chestplate);
            if (customModel != null) {
                renderCustomTorsoFollowingModel(customModel, matrices, vertexConsumers, light, false, false, false);
            }
            else {
                customModel = getCustomArmorVestObj(chestplate);
                if (customModel != null) {
                    renderCustomTorsoFollowingModel(customModel, matrices, vertexConsumers, light, true, false, false);
                }
            }
        }
        // The helmet is skipped when this state belongs to the camera entity, as read through the
        // cast to LivingEntityRenderStateAccess.
        LivingEntityRenderStateAccess access = (LivingEntityRenderStateAccess) state;
        boolean firstPerson = access.eFTFabricMod$isCameraEntity();
        // Рендер шлема
        class_1799 helmet = state.field_55309;
        if (!helmet.method_7960() && !firstPerson) {
            CustomBakedModel customModel = getCustomArmorHelmet(helmet);
            if (customModel != null) {
                renderCustomHeadFollowingModel(customModel, matrices, vertexConsumers, light, false);
            }
            else {
                customModel = getCustomArmorHelmetObj(helmet);
                if (customModel != null) {
                    renderCustomHeadFollowingModel(customModel, matrices, vertexConsumers, light, true);
                }
            }
        }

        // The backpack and back weapons are keyed by UUID, so they are skipped for states without
        // one.
        if (playerUUID != null) {
            Integer backpackCMD = EFTModMain.CACHED_BACKPACKS.get(playerUUID);
            if (backpackCMD == null) {
                // A missing cache entry counts as 0, which draws nothing below.
                backpackCMD = 0;
            }
            long currentTime = System.currentTimeMillis();
            // Players in NO_REQ_BACKPACKS are never queued. shouldRequestBackpack queues the
            // player itself when only the global cooldown blocks it; when it returns true the
            // player is queued here. In both cases the packet is sent later by
            // processQueuedRequests, not during this frame.
            if (!EFTModMain.NO_REQ_BACKPACKS.contains(playerUUID)) {
                if (shouldRequestBackpack(playerUUID, currentTime) && !pendingRequests.contains(playerUUID)) {
                    pendingRequests.add(playerUUID);
                }
            }

            // Рендер рюкзака
            if (backpackCMD > 0 && BACKPACK_MODEL_LIST.size() > backpackCMD) {
                CustomBakedModel backpackModel = BACKPACK_MODEL_LIST.get(backpackCMD);
                if (backpackModel != null) {
                    renderCustomTorsoFollowingModel(backpackModel, matrices, vertexConsumers, light, false, true, false);
                }
            }

            // Рендер оружия на спине
            String model1CMD = EFTModMain.CACHED_BACKWEAPONS1.get(playerUUID);
            if (model1CMD != null) {
                CustomBakedModel bakedModel = EFTModMain.MODEL_MAP.get(model1CMD);
                if (bakedModel != null) {
                    // Each weapon gets its own matrix scope. It is offset, turned 90 and 180
                    // degrees about two axes, shifted again and scaled to 0.65 before the torso
                    // helper adds the body pose, so the weapon still follows body rotation.
                    matrices.method_22903();
                    matrices.method_22904(0.3, 0.1, -0.7);
                    matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
                    matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
                    matrices.method_22907(class_7833.field_40718.rotationDegrees(0.0F));
                    matrices.method_22904(-0.29, 0.25, 0.2);
                    matrices.method_22905(0.65f, 0.65f, 0.65f);
                    renderCustomTorsoFollowingModel(bakedModel, matrices, vertexConsumers, light, false, false, true);
                    matrices.method_22909();
                }
            }
            String model2CMD = EFTModMain.CACHED_BACKWEAPONS2.get(playerUUID);
            if (model2CMD != null) {
                CustomBakedModel bakedModel = EFTModMain.MODEL_MAP.get(model2CMD);
                if (bakedModel != null) {
                    matrices.method_22903();
                    // The second slot differs from the first only in its initial x offset, -0.2
                    // instead of 0.3, which places the two weapons 0.5 apart.
                    matrices.method_22904(-0.2, 0.1, -0.7);
                    matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
                    matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
                    matrices.method_22907(class_7833.field_40718.rotationDegrees(0.0F));
                    matrices.method_22904(-0.29, 0.25, 0.2);
                    matrices.method_22905(0.65f, 0.65f, 0.65f);
                    renderCustomTorsoFollowingModel(bakedModel, matrices, vertexConsumers, light, false, false, true);
                    matrices.method_22909();
                }
            }
        }
    }

    /**
     * Resolves the render state's entity id field_53528 in the client world and returns the UUID
     * only when that entity is a class_1657. A null state, no world, a missing entity or another
     * entity type all give null.
     */
    public static UUID getEntityUUID(class_10055 state) {
        if (state == null) return null;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;

        class_1297 entity = mc.field_1687.method_8469(state.field_53528);
        if (entity instanceof class_1657 player) {
            return player.method_5667();
        }
        return null;
    }

    /**
     * Shared across all players: the time the last request was accepted or sent. A new accept must
     * come at least GLOBAL_COOLDOWN_MS after it.
     */
    private static long lastGlobalRequestTime = 0;
    private static final long GLOBAL_COOLDOWN_MS = 50;
    /**
     * First-in, first-out queue of players waiting for a request packet. Both callers check
     * contains before adding, so each UUID appears at most once.
     */
    private static final Queue<UUID> pendingRequests = new LinkedList<>();
    /**
     * Number of processQueuedRequests calls between queue checks: with 10, calls 10, 20, 30 and so
     * on may each send one packet.
     */
    private static final int GLOBAL_COOLDOWN_TICKS = 10;

    /**
     * Records the time and returns true when both cooldowns pass. Example: global last at 980,
     * this player last at 700, now 1000. The player check passes (300 ≥ 200) but the global check
     * fails (20 < 50), so the player is queued here and false is returned. A player still inside
     * its own 200 ms window is neither queued nor accepted.
     */
    private boolean shouldRequestBackpack(UUID playerUUID, long currentTime) {
        boolean canRequestIndividually = !BACKPACK_REQUEST_COOLDOWN.containsKey(playerUUID) || 
            currentTime - BACKPACK_REQUEST_COOLDOWN.get(playerUUID) >= COOLDOWN_TIME_MS;
        boolean canRequestGlobally = currentTime - lastGlobalRequestTime >= GLOBAL_COOLDOWN_MS;
        if (canRequestIndividually) {
            if (canRequestGlobally) {
                lastGlobalRequestTime = currentTime;
                BACKPACK_REQUEST_COOLDOWN.put(playerUUID, currentTime);
                return true;
            } 
            else if (!pendingRequests.contains(playerUUID)) {
                pendingRequests.add(playerUUID);
            }
        }
        return false;
    }

    private static int tickCounter = 0;
    /**
     * Counts calls, and on every tenth checks whether the queue is non-empty and 50 ms have passed
     * since the last accept or send. If so, it removes the head, restarts both cooldowns for it,
     * and sends a BackpackPacket with the UUID string and 0. The counter resets on every tenth
     * call even when nothing is sent. The head is dropped unsent if field_1724 or method_1562 is
     * null at that moment.
     */
    public static void processQueuedRequests() {
        tickCounter++;
        if (tickCounter >= GLOBAL_COOLDOWN_TICKS) {
            tickCounter = 0;
            long currentTime = System.currentTimeMillis();
            if (!pendingRequests.isEmpty() && currentTime - lastGlobalRequestTime >= GLOBAL_COOLDOWN_MS) {
                UUID playerUUID = pendingRequests.poll();
                if (playerUUID != null) {
                    lastGlobalRequestTime = currentTime;
                    BACKPACK_REQUEST_COOLDOWN.put(playerUUID, currentTime);
                    if (class_310.method_1551().field_1724 != null && class_310.method_1551().method_1562() != null) {
                        // Send server a request
                        ClientPlayNetworking.send(new EFTModMain.BackpackPacket(String.valueOf(playerUUID), 0));
                    }
                }
            }
        }
    }

    /**
     * Maps an item that carries either of the two tags and is of type class_1802.field_8058 to an
     * OBJ model, using the first float of its class_9280 component, values 25 to 46. Anything else
     * gives null, as does a name missing from TarkModelLoader.OBJ_MAP.
     */
    public static CustomBakedModel getCustomArmorVestObj(class_1799 itemStack) {
        if (!itemStack.method_31573(class_3489.field_48296) && !itemStack.method_31573(class_3489.field_48297)) {
            return null;
        }
        class_1792 type = itemStack.method_7909();
        CustomBakedModel customModel = null;
        class_9280 componentNbt = itemStack.method_58694(class_9334.field_49637);
        // A missing component or a missing float both fall back to 0, which no branch matches, so
        // the result is null.
        Float customModelData = 0F;
        if (componentNbt != null) {
            customModelData = componentNbt.method_65362(0);
        }
        if (customModelData == null) {
            customModelData = 0F;
        }
        if (type.equals(class_1802.field_8058)) {
            // customModelData is a boxed Float; == against a float literal unboxes it, so the
            // check compares by value.
            if (customModelData == 25F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_warbelt");
            }
            else if (customModelData == 26F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_amor_6b46");
            }
            else if (customModelData == 27F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_6b13");
            }
            else if (customModelData == 28F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_6b45_front");
            }
            else if (customModelData == 29F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_6b45_full");
            }
            else if (customModelData == 30F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_6b45");
            }
            else if (customModelData == 31F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_defender1");
            }
            else if (customModelData == 32F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_defender2");
            }
            else if (customModelData == 33F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_iotv");
            }
            else if (customModelData == 34F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_iotvolive");
            }
            else if (customModelData == 35F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_iotvtan");
            }
            else if (customModelData == 36F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_karsarmm");
            }
            else if (customModelData == 37F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_korsar_olive");
            }
            else if (customModelData == 38F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mavka_belt");
            }
            else if (customModelData == 39F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mavka_front");
            }
            else if (customModelData == 40F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mavka");
            }
            else if (customModelData == 41F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mul_belt");
            }
            else if (customModelData == 42F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mul_front");
            }
            else if (customModelData == 43F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_mult");
            }
            else if (customModelData == 44F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_osprey");
            }
            else if (customModelData == 45F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_strelok");
            }
            else if (customModelData == 46F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_armor_type07");
            }
        }
        return customModel;
    }

    /**
     * Maps tagged items to JSON-baked models in MODEL_MAP: field_8058 with values 1 to 4 to keys 0
     * to 3, field_22028 with 1 to 2 to keys 4 to 5, and field_8523 with 1 to key 6. The keys come
     * from the digits in armor file names, so renaming a file changes which stack shows it.
     */
    public static CustomBakedModel getCustomArmorVest(class_1799 itemStack) {
        if (!itemStack.method_31573(class_3489.field_48296) && !itemStack.method_31573(class_3489.field_48297)) {
            return null;
        }
        class_1792 type = itemStack.method_7909();
        CustomBakedModel customModel = null;
        class_9280 componentNbt = itemStack.method_58694(class_9334.field_49637);
        Float customModelData = 0F;
        if (componentNbt != null) {
            customModelData = componentNbt.method_65362(0);
        }
        if (customModelData == null) {
            customModelData = 0F;
        }
        // A key that bakeArmors never filled returns null here, and method_4199 then tries the OBJ
        // getter, which matches none of these values.
        if (type.equals(class_1802.field_8058)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(0);
            }
            else if (customModelData == 2F) {
                customModel = MODEL_MAP.get(1);
            }
            else if (customModelData == 3F) {
                customModel = MODEL_MAP.get(2);
            }
            else if (customModelData == 4F) {
                customModel = MODEL_MAP.get(3);
            }
        }
        else if (type.equals(class_1802.field_22028)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(4);
            }
            else if (customModelData == 2F) {
                customModel = MODEL_MAP.get(5);
            }
        }
        else if (type.equals(class_1802.field_8523)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(6);
            }
        }
        return customModel;
    }

    /**
     * Maps tagged helmets to MODEL_MAP: field_8805 with 1 to 3 to keys 7 to 9, field_22027 with 1
     * to 2 to keys 10 to 11, and field_8743 with 1 to 2 to keys 12 to 13. Unlike the vest getters,
     * a component that is present without a float returns null at once; with no component the
     * value stays 0 and matches nothing.
     */
    public static CustomBakedModel getCustomArmorHelmet(class_1799 itemStack) {
        if (!itemStack.method_31573(class_3489.field_48296) && !itemStack.method_31573(class_3489.field_48297)) {
            return null;
        }
        class_1792 type = itemStack.method_7909();
        CustomBakedModel customModel = null;
        class_9280 componentNbt = itemStack.method_58694(class_9334.field_49637);
        Float customModelData = 0F;
        if (componentNbt != null) {
            customModelData = componentNbt.method_65362(0);
            if (customModelData == null) {
                return null;
            }
        }
        if (type.equals(class_1802.field_8805)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(7);
            }
            else if (customModelData == 2F) {
                customModel = MODEL_MAP.get(8);
            }
            else if (customModelData == 3F) {
                customModel = MODEL_MAP.get(9);
            }
        }
        else if (type.equals(class_1802.field_22027)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(10);
            }
            else if (customModelData == 2F) {
                customModel = MODEL_MAP.get(11);
            }
        }
        else if (type.equals(class_1802.field_8743)) {
            if (customModelData == 1F) {
                customModel = MODEL_MAP.get(12);
            }
            else if (customModelData == 2F) {
                customModel = MODEL_MAP.get(13);
            }
        }
        return customModel;
    }

    /**
     * OBJ helmet lookup. field_8805 takes values 14 to 62, field_22027 takes 3 to 5, field_8743
     * takes 3 to 14, and field_8267 takes 1 to 22. Missing data is handled as in
     * getCustomArmorHelmet.
     */
    public static CustomBakedModel getCustomArmorHelmetObj(class_1799 itemStack) {
        if (!itemStack.method_31573(class_3489.field_48296) && !itemStack.method_31573(class_3489.field_48297)) {
            return null;
        }
        class_1792 type = itemStack.method_7909();
        CustomBakedModel customModel = null;
        class_9280 componentNbt = itemStack.method_58694(class_9334.field_49637);
        Float customModelData = 0F;
        if (componentNbt != null) {
            customModelData = componentNbt.method_65362(0);
            if (customModelData == null) {
                return null;
            }
        }
        // Each item type's OBJ values start just above its JSON-baked helmet values, so a value
        // selects at most one of the two lookups: value 2 on field_8805 yields a baked model and
        // no OBJ entry.
        if (type.equals(class_1802.field_8805)) {
            if (customModelData == 14F) {
                customModel = TarkModelLoader.OBJ_MAP.get("killa_h");
            }
            else if (customModelData == 15F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ach");
            }
            else if (customModelData == 16F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_acholive");
            }
            else if (customModelData == 17F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_achtan");
            }
            else if (customModelData == 18F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_altyn1");
            }
            else if (customModelData == 19F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_altyn2");
            }
            else if (customModelData == 20F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ihps");
            }
            else if (customModelData == 21F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ihps_2");
            }
            else if (customModelData == 22F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ihps_3");
            }
            else if (customModelData == 23F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_marpat_desert");
            }
            else if (customModelData == 24F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_marpat_woodland");
            }
            else if (customModelData == 25F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_michranger");
            }
            else if (customModelData == 26F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_mtp");
            }
            else if (customModelData == 27F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_multitarn");
            }
            else if (customModelData == 28F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_atacs_nvg_up");
            }
            else if (customModelData == 29F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_atacs_nvg");
            }
            else if (customModelData == 30F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_atacs_red");
            }
            else if (customModelData == 31F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_atacs_white");
            }
            else if (customModelData == 32F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_atacs");
            }
            else if (customModelData == 33F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_black_blue");
            }
            else if (customModelData == 34F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_black_nvg_up");
            }
            else if (customModelData == 35F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_black_nvg");
            }
            else if (customModelData == 36F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_black_white");
            }
            else if (customModelData == 37F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_black");
            }
            else if (customModelData == 38F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_mavk_nvg_up");
            }
            else if (customModelData == 39F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_mavk_nvg");
            }
            else if (customModelData == 40F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_mavka_green");
            }
            else if (customModelData == 41F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_mavka");
            }
            else if (customModelData == 42F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_multicams_nvg_up");
            }
            else if (customModelData == 43F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_multicams_nvg");
            }
            else if (customModelData == 44F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_multicams_red");
            }
            else if (customModelData == 45F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_multicams_yellow");
            }
            else if (customModelData == 46F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_multicams");
            }
            else if (customModelData == 47F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_nvg_up");
            }
            else if (customModelData == 48F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_nvg");
            }
            else if (customModelData == 49F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_olive_nvg_up");
            }
            else if (customModelData == 50F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_olive_nvg");
            }
            else if (customModelData == 51F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_olive_white");
            }
            else if (customModelData == 52F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_olive_yellow");
            }
            else if (customModelData == 53F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_olive");
            }
            else if (customModelData == 54F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_red");
            }
            else if (customModelData == 55F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_tan_green");
            }
            else if (customModelData == 56F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_tan_nvg_up");
            }
            else if (customModelData == 57F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_tan_nvg");
            }
            else if (customModelData == 58F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_tan_red");
            }
            else if (customModelData == 59F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_tan");
            }
            else if (customModelData == 60F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore_white");
            }
            else if (customModelData == 61F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_opscore");
            }
            else if (customModelData == 62F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_type07");
            }
        }
        else if (type.equals(class_1802.field_22027)) {
            if (customModelData == 3F) {
                customModel = TarkModelLoader.OBJ_MAP.get("maska1sch");
            }
            else if (customModelData == 4F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ryst1");
            }
            else if (customModelData == 5F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_ryst2");
            }
        }
        else if (type.equals(class_1802.field_8743)) {
            if (customModelData == 3F) {
                customModel = TarkModelLoader.OBJ_MAP.get("sapper_h");
            }
            else if (customModelData == 4F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b4_band1");
            }
            else if (customModelData == 5F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b4_band2");
            }
            else if (customModelData == 6F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b4_nvgsssssss");
            }
            else if (customModelData == 7F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47");
            }
            else if (customModelData == 8F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47_2");
            }
            else if (customModelData == 9F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47_arti_nvg");
            }
            else if (customModelData == 10F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47_artic");
            }
            else if (customModelData == 11F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47_gostomel");
            }
            else if (customModelData == 12F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_6b47_nvg_2");
            }
            else if (customModelData == 13F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_cadpat");
            }
            else if (customModelData == 14F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_flectarn");
            }
        }
        else if (type.equals(class_1802.field_8267)) {
            if (customModelData == 1F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_hamas");
            }
            else if (customModelData == 2F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kaska");
            }
            else if (customModelData == 3F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kaska_blue");
            }
            else if (customModelData == 4F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kaska_green");
            }
            else if (customModelData == 5F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kaska_yellow");
            }
            else if (customModelData == 6F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka");
            }
            else if (customModelData == 7F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka1");
            }
            else if (customModelData == 8F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka2");
            }
            else if (customModelData == 9F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka3");
            }
            else if (customModelData == 10F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka4");
            }
            else if (customModelData == 11F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka5");
            }
            else if (customModelData == 12F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka6");
            }
            else if (customModelData == 13F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_kepka7");
            }
            else if (customModelData == 14F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama1");
            }
            else if (customModelData == 15F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama2");
            }
            else if (customModelData == 16F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama3");
            }
            else if (customModelData == 17F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama4");
            }
            else if (customModelData == 18F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama5");
            }
            else if (customModelData == 19F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama6");
            }
            else if (customModelData == 20F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama7");
            }
            else if (customModelData == 21F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_panama8");
            }
            else if (customModelData == 22F) {
                customModel = TarkModelLoader.OBJ_MAP.get("eft_helmet_viper");
            }
        }
        return customModel;
    }

}
