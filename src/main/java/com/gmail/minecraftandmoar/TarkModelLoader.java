/*
 * Builds baked models from mod assets on the client and stores them in static lookup tables for
 * later rendering. Bedrock geometry JSON files in four asset folders are baked through EFTModMain.
 * Three of those loaders key each result by a fixed number picked from the file name, and the
 * backpack loader puts it in CustomFeatureRenderer's list at the index the file name starts with.
 * OBJ files are parsed here line by line: positions and texture coordinates are collected, each
 * polygon face is split into triangles, and each triangle is written as a quad mapped onto one
 * sprite and gathered into a CustomBakedModel. A failure in one file is swallowed or turned into
 * null, so the other files still load.
 */
package com.gmail.minecraftandmoar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_1058;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_2350;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4730;
import net.minecraft.class_777;
import net.minecraft.class_804;
import net.minecraft.class_809;

import org.joml.Vector3f;
import org.json.JSONObject;

@Environment(EnvType.CLIENT)
public class TarkModelLoader {
    /**
     * Keyed by the OBJ file name without ".obj". A model that failed to bake is stored here as
     * null, because bakeObjModel returns null and registerModel puts it anyway. A later file with
     * the same name replaces the earlier entry.
     */
    public static final HashMap<String, CustomBakedModel> OBJ_MAP = new HashMap<>();
    /**
     * Keyed by the number from resolveCustomModelData. Every name that method does not know maps
     * to 0, so those models all share key 0 and the last one loaded wins.
     */
    public static final HashMap<Integer, CustomBakedModel> BEDROCK_MAP = new HashMap<>();

    /**
     * The boolean passed with each folder must match that folder, because bakeObjModel rebuilds
     * the file path from the flag and not from the listed id.
     */
    public static void loadOBJArmors() {
        class_3300 resourceManager = class_310.method_1551().method_1478();
        registerModelsFromFolder(resourceManager, "models/obj/helmet", true);
        registerModelsFromFolder(resourceManager, "models/obj/chestplate", false);
    }

    public static void loadElectronics() {
        var resourceManager = class_310.method_1551().method_1478();
        var folder = "models/electronics";
        // Lists each resource under the folder whose path ends in ".json". The resource handle
        // itself is not read; the model is loaded again by name through
        // EFTModMain.getModelFromPath.
        resourceManager.method_14488(folder, path -> path.method_12832().endsWith(".json")).forEach((id, resource) -> {
            // Any failure, such as a missing or malformed file, skips only this file, and forEach
            // carries on with the next one.
            try {
                var filename = id.method_12832();
                // Keeps the text after the last slash and drops the five characters of ".json",
                // e.g. "models/electronics/cpu.json" gives "cpu".
                var modelName = filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 5);
                var json = EFTModMain.getModelFromPath("assets/eftmod/models/electronics/" + modelName + ".json");
                if (json != null) {
                    var bakedModel = EFTModMain.bakeBedrockGeoJson(json, "null");
                    if (bakedModel != null) {
                        // e.g. "cpu" resolves to 1023.
                        int customModelData = resolveCustomModelData(modelName);
                        BEDROCK_MAP.put(customModelData, bakedModel);
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Same flow as loadElectronics, reading from the building folder into the same BEDROCK_MAP, so
     * an entry with the same resolved number overwrites the earlier one.
     */
    public static void loadBuildingMaterials() {
        var resourceManager = class_310.method_1551().method_1478();
        var folder = "models/building";
        resourceManager.method_14488(folder, path -> path.method_12832().endsWith(".json")).forEach((id, resource) -> {
            try {
                var filename = id.method_12832();
                var modelName = filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 5);
                var json = EFTModMain.getModelFromPath("assets/eftmod/models/building/" + modelName + ".json");
                if (json != null) {
                    var bakedModel = EFTModMain.bakeBedrockGeoJson(json, "null");
                    if (bakedModel != null) {
                        int customModelData = resolveCustomModelData(modelName);
                        BEDROCK_MAP.put(customModelData, bakedModel);
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Same flow as loadElectronics, reading from the foodstuffs folder into the shared
     * BEDROCK_MAP.
     */
    public static void loadFoodstuffs() {
        var resourceManager = class_310.method_1551().method_1478();
        var folder = "models/foodstuffs";
        resourceManager.method_14488(folder, path -> path.method_12832().endsWith(".json")).forEach((id, resource) -> {
            try {
                var filename = id.method_12832();
                var modelName = filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 5);
                var json = EFTModMain.getModelFromPath("assets/eftmod/models/foodstuffs/" + modelName + ".json");
                if (json != null) {
                    var bakedModel = EFTModMain.bakeBedrockGeoJson(json, "null");
                    if (bakedModel != null) {
                        int customModelData = resolveCustomModelData(modelName);
                        BEDROCK_MAP.put(customModelData, bakedModel);
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Backpacks skip resolveCustomModelData and are stored by position in
     * CustomFeatureRenderer.BACKPACK_MODEL_LIST, not in BEDROCK_MAP.
     */
    public static void loadBackpacks() {
        var resourceManager = class_310.method_1551().method_1478();
        var folder = "models/backpacks";
        resourceManager.method_14488(folder, path -> path.method_12832().endsWith(".json")).forEach((id, resource) -> {
            try {
                var filename = id.method_12832();
                var modelName = filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 5);
                var json = EFTModMain.getModelFromPath("assets/eftmod/models/backpacks/" + modelName + ".json");
                if (json != null) {
                    var bakedModel = EFTModMain.bakeBedrockGeoJson(json, "null");
                    if (bakedModel != null) {
                        // File names start with the backpack index, e.g. "3_name"
                        int index = Integer.parseInt(modelName.split("_")[0]);
                        // Pads with nulls so that set() has a slot: with size 1 and index 3, three
                        // nulls are added to reach size 4, then slot 3 is set. Gaps stay null
                        // until a file with that index loads. A prefix that is not a number throws
                        // NumberFormatException, and that file is skipped by the catch.
                        while (CustomFeatureRenderer.BACKPACK_MODEL_LIST.size() <= index) {
                            CustomFeatureRenderer.BACKPACK_MODEL_LIST.add(null);
                        }
                        CustomFeatureRenderer.BACKPACK_MODEL_LIST.set(index, bakedModel);
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Looks up the bare model name with no folder, so one table serves every Bedrock folder. The
     * numbers fall in blocks starting at 1001, 2001 and 3001.
     */
    private static int resolveCustomModelData(String modelName) {
        return switch (modelName) {
            case "adv_current_converter" -> 1001;
            case "broken_gphone" -> 1002;
            case "broken_gphonex" -> 1003;
            case "broken_lcd" -> 1004;
            case "wires_bundle" -> 1005;
            case "capacitors" -> 1006;
            case "cpufan" -> 1007;
            case "dmg_hdd" -> 1008;
            case "dvddrive" -> 1009;
            case "electric_drill" -> 1010;
            case "electronic_components" -> 1011;
            case "energy_lamp" -> 1012;
            case "gps_amp" -> 1013;
            case "gm_counter" -> 1014;
            case "gold_1g_smartphone" -> 1015;
            case "iridium_nvg_module" -> 1016;
            case "light_bulb" -> 1017;
            case "magnet" -> 1018;
            case "mcu" -> 1019;
            case "mil_cable" -> 1020;
            case "mil_power_filter" -> 1021;
            case "nixxor_lens" -> 1022;
            case "cpu" -> 1023;
            case "phase_control_relay" -> 1024;
            case "phased_array" -> 1025;
            case "psu" -> 1026;
            case "ram" -> 1027;
            case "splug" -> 1028;
            case "tplug" -> 1029;
            case "uvlamp" -> 1030;
            case "usb_adapter" -> 1031;
            case "working_lcd" -> 1032;
            case "cofdm" -> 1033;
            case "electric_motor" -> 1034;
            case "gas_analyzer" -> 1035;
            case "gpu" -> 1036;
            case "mil_gyrotach" -> 1037;
            case "pcb" -> 1038;
            case "radiator_helix" -> 1039;
            case "rfid_reader" -> 1040;
            case "tetriz" -> 1041;
            case "virtex_proc" -> 1042;
            case "vpx_flash" -> 1043;
            case "mil_pcb" -> 1044;
            case "analog_thermometer" -> 2001;
            case "bolts" -> 2002;
            case "corrugated_hose" -> 2003;
            case "duct_tape" -> 2004;
            case "insulating_tape" -> 2005;
            case "kek_tape" -> 2006;
            case "mil_corrugated_tube" -> 2007;
            case "pack_nails" -> 2008;
            case "pack_screws" -> 2009;
            case "plexi" -> 2010;
            case "pgauge" -> 2011;
            case "shus" -> 2012;
            case "silicone_tube" -> 2013;
            case "poxeram" -> 2014;
            case "xeno" -> 2015;
            case "bigtushonka" -> 3001;
            case "augmentin" -> 3002;
            case "cola" -> 3003;
            case "condmilk" -> 3004;
            case "water_canister" -> 3005;
            // Unknown names return 0 instead of failing, so their models still load into
            // BEDROCK_MAP under key 0.
            default -> 0;
        };
    }

    private static void registerModelsFromFolder(class_3300 resourceManager, String folder, boolean helmet) {
        resourceManager.method_14488(folder, path -> path.method_12832().endsWith(".obj"))
                .forEach((id, resource) -> {
                    String filename = id.method_12832();
                    // Drops the four characters of ".obj", e.g. "models/obj/helmet/foo.obj" gives
                    // "foo".
                    String modelName = filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 4);
                    registerModel(modelName, helmet);
                });
    }

    /**
     * Stores whatever bakeObjModel returns, including null on failure.
     */
    private static void registerModel(String name, boolean helmet) {
        var obj = bakeObjModel(name, helmet);
        OBJ_MAP.put(name, obj);
    }

    /**
     * Reads the OBJ from the helmet or chestplate folder by name and textures it with the single
     * sprite "custom/tarkov/<name>" in the minecraft namespace on EFTModMain's blocks atlas.
     * Returns null if any step throws.
     */
    public static CustomBakedModel bakeObjModel(String modelName, boolean helmet) {
        // Collects quads as faces are parsed; it is built once, after the whole file is read.
        var builder = new class_10817.class_10818();
        // Collects named texture references; only the sprite lookup below adds to it.
        var textureBuilder = new class_10419.class_10420.class_10421();

        Map<String, class_4730> spriteMap = new HashMap<>();

        try {
            var objId = class_2960.method_60655("eftmod", "models/obj/helmet/" + modelName + ".obj");
            // Replaces the helmet id chosen above when the flag is false.
            if (!helmet)
                objId = class_2960.method_60655("eftmod", "models/obj/chestplate/" + modelName + ".obj");

            // The lambda below needs an effectively final variable, and objId is reassigned above,
            // so it is copied first.
            var finalObjId = objId;
            // A missing file becomes an IOException, which lands in the catch below and yields
            // null.
            var is = class_310.method_1551().method_1478().method_14486(objId)
                    .orElseThrow(() -> new IOException("OBJ not found: " + finalObjId)).method_14482();
            var reader = new BufferedReader(new InputStreamReader(is));

            // Both lists grow in file order, so the 0-based face indices point straight into them.
            List<class_243> positions = new ArrayList<>();
            List<class_241> texcoords = new ArrayList<>();
            String line;

            String texturePath = "tarkov/" + modelName;

            // The map is empty at this point, so computeIfAbsent runs the lambda exactly once. It
            // adds the sprite to textureBuilder under "tarkov/<name>" and returns it, leaving one
            // texture per model.
            class_4730 material = spriteMap.computeIfAbsent(texturePath, key -> {
                var spriteId = class_2960.method_60655("minecraft", "custom/" + key);
                var textureSprite = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                textureBuilder.method_65548(key, textureSprite);
                return textureSprite;
            });

            // The sprite is resolved before parsing because packUV needs it to place every texture
            // coordinate.
            var sprite = class_310.method_1551().method_72703().method_73030(material);

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A line such as "v 1 2 3" adds one position. Extra tokens are ignored, while
                // fewer than three numbers throw, and then the whole model becomes null.
                if (line.startsWith("v ")) {
                    var tokens = line.split("\\s+");
                    positions.add(new class_243(
                            Float.parseFloat(tokens[1]),
                            Float.parseFloat(tokens[2]),
                            Float.parseFloat(tokens[3])));
                } else if (line.startsWith("vt ")) {
                    var tokens = line.split("\\s+");
                    // Flips v, e.g. 0.25 becomes 0.75, turning OBJ's bottom-up v into the top-down
                    // direction that textures use.
                    texcoords.add(new class_241(
                            Float.parseFloat(tokens[1]),
                            1.0f - Float.parseFloat(tokens[2])));
                } else if (line.startsWith("f ")) {
                    var parts = line.split("\\s+");
                    // A face with fewer than three vertices covers no area and is skipped.
                    if (parts.length < 4)
                        continue;

                    var faceIndices = new int[parts.length - 1][3];
                    for (int i = 1; i < parts.length; i++) {
                        var idx = parts[i].split("/");
                        // OBJ indices start at 1, so each one is moved to 0-based: "5/2/1" gives
                        // {4, 1, 0}, while "5//1" or "5" gives a texcoord of -1, which packUV
                        // turns into UV 0, 0.
                        int vertexIndex = Integer.parseInt(idx[0]) - 1;
                        int texcoordIndex = (idx.length > 1 && !idx[1].isEmpty()) ? Integer.parseInt(idx[1]) - 1 : -1;
                        int normalIndex = (idx.length > 2 && !idx[2].isEmpty()) ? Integer.parseInt(idx[2]) - 1 : -1;
                        faceIndices[i - 1] = new int[]{vertexIndex, texcoordIndex, normalIndex};
                    }

                    // Fan-triangulate the polygon around its first vertex
                    for (int i = 1; i < faceIndices.length - 1; i++) {
                        // A five-vertex face yields triangles (0,1,2), (0,2,3) and (0,3,4). A face
                        // must come after the vertices it uses, or positions.get throws and the
                        // whole model fails.
                        putTriangle(builder,
                                faceIndices[0],
                                faceIndices[i],
                                faceIndices[i + 1],
                                positions, texcoords, sprite);
                    }
                }
            }

            var bakedGeometry = builder.method_68050();
            var textures = textureBuilder.method_65547();

            // Nine transforms: the sixth is built from (30, 45, 0), (0.5, 0.5, 0) and a uniform
            // 0.625, the seventh from zero, (0, 3, 0) and a uniform 0.25, and the rest reuse
            // class_804.field_4284.
            var guiTransform = new class_809(
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    new class_804(new Vector3f(30, 45, 0), new Vector3f(0.5f, 0.5f, 0f), new Vector3f(0.625f)),
                    new class_804(new Vector3f(0), new Vector3f(0, 3f, 0), new Vector3f(0.25f)),
                    class_804.field_4284,
                    class_804.field_4284
            );

            // This geometry only carries the display transforms; the parsed quads go straight into
            // CustomBakedModel below.
            var dummyGeometry = new DummyGeometry(guiTransform);
            var simpleModel = new JsonBackedSimpleModel("obj_" + modelName, dummyGeometry);

            var modelTexturesBuilder = new class_10419.class_10423();
            modelTexturesBuilder.method_65550(textures);
            // Combines the collected texture set with the model named "obj_<name>".
            var modelTextures = modelTexturesBuilder.method_65551(simpleModel);

            return new CustomBakedModel(bakedGeometry, null, null, EFTModMain.BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap);
        } catch (Exception e) {
            // Any parse or lookup error, including a bad number or an out-of-range index, discards
            // the whole model.
            return null;
        }
    }

    /**
     * Runs the same parser as bakeObjModel for any resource id, but closes the stream through
     * try-with-resources and shifts vertices. Returns null for a null id or any failure.
     */
    public static CustomBakedModel bakeObjModelFromIdentifier(class_2960 objId) {
        if (objId == null)
            return null;
        var builder = new class_10817.class_10818();
        var textureBuilder = new class_10419.class_10420.class_10421();
        Map<String, class_4730> spriteMap = new HashMap<>();

        try (var is = class_310.method_1551().method_1478().method_14486(objId)
                .orElseThrow(() -> new IOException("OBJ not found: " + objId)).method_14482();
             var reader = new BufferedReader(new InputStreamReader(is))) {

            List<class_243> positions = new ArrayList<>();
            List<class_241> texcoords = new ArrayList<>();
            String line;

            // Takes the last path segment and removes ".obj", e.g. "models/props/crate.obj" gives
            // "crate", so the texture key becomes "tarkov/crate".
            String modelName = objId.method_12832().substring(objId.method_12832().lastIndexOf('/') + 1).replace(".obj", "");
            String texturePath = "tarkov/" + modelName;

            var material = spriteMap.computeIfAbsent(texturePath, key -> {
                var spriteId = class_2960.method_60655("minecraft", "custom/" + key);
                var textureSprite = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                textureBuilder.method_65548(key, textureSprite);
                return textureSprite;
            });

            var sprite = class_310.method_1551().method_72703().method_73030(material);

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("v ")) {
                    // e.g. "v 0 1 0" becomes (0.5, 1, 0.5).
                    var tokens = line.split("\\s+");
                    // Shift x and z by half a block to center the model
                    positions.add(new class_243(
                            Float.parseFloat(tokens[1]) + 0.5f,
                            Float.parseFloat(tokens[2]),
                            Float.parseFloat(tokens[3]) + 0.5f
                    ));
                } else if (line.startsWith("vt ")) {
                    var tokens = line.split("\\s+");
                    texcoords.add(new class_241(
                            Float.parseFloat(tokens[1]),
                            1.0f - Float.parseFloat(tokens[2])));
                } else if (line.startsWith("f ")) {
                    var parts = line.split("\\s+");
                    if (parts.length < 4)
                        continue;

                    var faceIndices = new int[parts.length - 1][3];
                    for (int i = 1; i < parts.length; i++) {
                        var idx = parts[i].split("/");
                        int vertexIndex = Integer.parseInt(idx[0]) - 1;
                        int texcoordIndex = (idx.length > 1 && !idx[1].isEmpty()) ? Integer.parseInt(idx[1]) - 1 : -1;
                        int normalIndex = (idx.length > 2 && !idx[2].isEmpty()) ? Integer.parseInt(idx[2]) - 1 : -1;
                        faceIndices[i - 1] = new int[]{vertexIndex, texcoordIndex, normalIndex};
                    }

                    // Fan triangulation around the first vertex, as in bakeObjModel.
                    for (int i = 1; i < faceIndices.length - 1; i++) {
                        putTriangle(builder, faceIndices[0], faceIndices[i], faceIndices[i + 1], positions, texcoords, sprite);
                    }
                }
            }

            var bakedGeometry = builder.method_68050();
            var textures = textureBuilder.method_65547();

            var guiTransform = new class_809(
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    class_804.field_4284,
                    new class_804(new Vector3f(30, 45, 0), new Vector3f(0.5f, 0.5f, 0f), new Vector3f(0.625f)),
                    new class_804(new Vector3f(0), new Vector3f(0, 3f, 0), new Vector3f(0.25f)),
                    class_804.field_4284,
                    class_804.field_4284);

            var dummyGeometry = new DummyGeometry(guiTransform);
            var simpleModel = new JsonBackedSimpleModel("obj_" + modelName, dummyGeometry);

            var modelTexturesBuilder = new class_10419.class_10423();
            modelTexturesBuilder.method_65550(textures);
            var modelTextures = modelTexturesBuilder.method_65551(simpleModel);

            return new CustomBakedModel(bakedGeometry, null, null, EFTModMain.BLOCKS_ATLAS_IDENTIFIER, modelTextures, spriteMap);
        } catch (Exception ignored) { }
        // Reached only after an exception, since the try block returns on success.
        return null;
    }

    /**
     * Converts the four positions to float vectors and packs four UVs. It then adds one quad with
     * tint -1, the direction field_11043 whatever the quad's facing, the given sprite, true and 0.
     */
    private static void putQuad(class_10817.class_10818 builder,
                                class_243 pos1, List<class_241> texcoords1, int texcoordIndex1,
                                class_243 pos2, List<class_241> texcoords2, int texcoordIndex2,
                                class_243 pos3, List<class_241> texcoords3, int texcoordIndex3,
                                class_243 pos4, List<class_241> texcoords4, int texcoordIndex4,
                                class_1058 sprite) {

        // field_1352, field_1351 and field_1350 become x, y and z of each Vector3f.
        var v1 = new Vector3f((float) pos1.field_1352, (float) pos1.field_1351, (float) pos1.field_1350);
        var v2 = new Vector3f((float) pos2.field_1352, (float) pos2.field_1351, (float) pos2.field_1350);
        var v3 = new Vector3f((float) pos3.field_1352, (float) pos3.field_1351, (float) pos3.field_1350);
        var v4 = new Vector3f((float) pos4.field_1352, (float) pos4.field_1351, (float) pos4.field_1350);

        long uv1 = packUV(texcoords1, texcoordIndex1, sprite);
        long uv2 = packUV(texcoords2, texcoordIndex2, sprite);
        long uv3 = packUV(texcoords3, texcoordIndex3, sprite);
        long uv4 = packUV(texcoords4, texcoordIndex4, sprite);

        class_777 quad = new class_777(
                v1, v2, v3, v4,
                uv1, uv2, uv3, uv4,
                -1,
                class_2350.field_11043,
                sprite,
                true,
                0
        );

        builder.method_68051(quad);
    }

    // Packs the sprite-mapped u into the high 32 bits and v into the low 32 bits
    private static long packUV(List<class_241> texcoords, int index, class_1058 sprite) {
        // A texcoord index of -1 from a face without texcoords, or any index past the list, gives
        // 0L, which unpacks to u = 0 and v = 0.
        if (index < 0 || index >= texcoords.size())
            return 0L;

        var uv = texcoords.get(index);

        // Both coordinates are mapped through the sprite, so the stored values point at its place
        // on the atlas and not at the raw 0 to 1 range.
        float u = sprite.method_4580(uv.field_1343);
        float v = sprite.method_4570(uv.field_1342);

        // The mask stops sign extension of v's int bits from filling the high half. For example, u
        // 0.5f (0x3F000000) and v 0.25f (0x3E800000) pack to 0x3F0000003E800000.
        return ((long) Float.floatToRawIntBits(u) << 32) | (Float.floatToRawIntBits(v) & 0xFFFFFFFFL);
    }

    // Emits the triangle as a quad whose last vertex repeats the third
    private static void putTriangle(class_10817.class_10818 builder,
                                    int[] first, int[] second, int[] third,
                                    List<class_243> positions,
                                    List<class_241> texcoords,
                                    class_1058 sprite) {
        // Repeating the third vertex collapses one edge, so the quad covers exactly the triangle.
        putQuad(builder,
                positions.get(first[0]), texcoords, first[1],
                positions.get(second[0]), texcoords, second[1],
                positions.get(third[0]), texcoords, third[1],
                positions.get(third[0]), texcoords, third[1],
                sprite);
    }
}
