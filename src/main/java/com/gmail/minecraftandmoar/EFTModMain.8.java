package com.gmail.minecraftandmoar;
import com.gmail.minecraftandmoar.audio.AcousticFx;
import com.gmail.minecraftandmoar.audio.EfxAudio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10817;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_156;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_777;
import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    private static EFTModMain instance;
    public static int nightVisionMode = 0;
    public static final Map<String, List<Emitter>> SUB_ATTACHMENT_EMITTERS = new HashMap<>();
    private static boolean SUB_ATTACHMENT_LOAD_STARTED = false;
    public static final Map<String, CustomBakedModel> SUB_ATTACHMENT_MODELS = new HashMap<>();

    public static final ArrayList<String> gunFolderNames;
    public static final ArrayList<String> attachmentFolderNames;
    private static boolean currentlyZoomed;
    private static boolean originalSmoothCameraEnabled;
    public static final class_310 client;

    // FOV/zoom — 0 when not aiming
    public static double zoomLevel;

    // Attachment name → texture path
    public static final Map<String, String> ATTACHMENT_TEXTURE_MAP;
    private static final boolean RAIL_DEBUG;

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

    @Environment(EnvType.CLIENT)
    public record Emitter(Vector3f position, Vector3f direction, EmitterType type) {}

    @Environment(EnvType.CLIENT)
    public enum EmitterType {
        FLASHLIGHT,
        VISIBLE_LASER,
        IR_LASER
    }

    public static boolean isZooming() {
        return zoomLevel > 0.0;
    }

    public static EFTModMain getInstance() {
        return instance;
    }

    /**
     * This is meant to be called repeatedly. A zoom start or stop is detected by comparing
     * zoomLevel with currentlyZoomed, so each transition fires once.
     */
    public static void manageSmoothCamera() {
        if (zoomStarting()) {
            zoomStarted();
        } else if (zoomStopping()) {
            zoomStopped();
        }
    }

    public boolean isCurrentlyZoomed() {
        return currentlyZoomed;
    }

    private static boolean isSmoothCamera() {
        return false;
    }

    private static void enableSmoothCamera() {
    }

    private static void disableSmoothCamera() {
    }

    private static boolean zoomStarting() {
        return isZooming() && !currentlyZoomed;
    }

    private static boolean zoomStopping() {
        return !isZooming() && currentlyZoomed;
    }

    private static void zoomStarted() {
        // The camera state is captured before zoom changes it, so zoomStopped can restore it.
        originalSmoothCameraEnabled = isSmoothCamera();

        currentlyZoomed = true;

        // Only zoom levels above 4 switch the camera mode.
        if (zoomLevel > 4) enableSmoothCamera();
    }

    private static void zoomStopped() {
        currentlyZoomed = false;
        resetSmoothCamera();
    }

    private static void resetSmoothCamera() {
        if (originalSmoothCameraEnabled) {
            enableSmoothCamera();
        } else {
            disableSmoothCamera();
        }
    }

    /**
     * This blocks until the load completes. It returns null for a null or empty path, a missing
     * resource, or any read or parse failure. Errors are logged, not thrown.
     */
    public static JSONObject getModelFromPath(String path)
    {
        CompletableFuture<JSONObject> complet = CompletableFuture.supplyAsync(() -> {
            if (path == null || path.isEmpty()) {
                return null;
            }

            try {
                try (InputStream is = EFTModMain.class.getClassLoader().getResourceAsStream(path)) {
                    if (is == null) {
                        return null;
                    }

                    try (InputStreamReader reader = new InputStreamReader(is);
                         BufferedReader bufferedReader = new BufferedReader(reader)) {
                        JSONTokener jTok = new JSONTokener(bufferedReader);
                        return new JSONObject(jTok);
                    }
                }
            } catch (IOException e1)
            {
                System.out.println("EFTMod IOException reading model: " + e1.getMessage());
            } catch (Exception e1)
            {
                System.out.println("EFTMod General exception reading model: " + e1.getMessage());
            }
            return null;
        }, class_156.method_18349());

        //wait for models to load and return
        try {
            return complet.get();
        } catch (InterruptedException | ExecutionException e) {
            System.out.println("EFTMod Exception loading model async: " + e.getMessage());
            return null;
        }
    }

    /**
     * Unknown or null receivers return null, which sends getModel to the shared-attachment
     * fallback.
     */
    private static String getGunFolderFromReceiver(String receiverName) {
        if (receiverName == null) return null;
        return switch (receiverName) {
            case "adarreceiver" -> "ADAR 2-15";
            case "ak12receiver" -> "AK-12";
            case "ak74receiver" -> "AK-74";
            case "ak74mreceiver" -> "AK-74M";
            case "ak109receiver" -> "AK-109";
            case "aks74ureceiver" -> "AKS-74U";
            case "ar10receiver" -> "AR-10";
            case "asval" -> "AS VAL";
            case "auga3receiver" -> "AUG A3";
            case "colt933receiver" -> "Colt 933 Commando";
            case "dbstreceiver" -> "DB ST";
            case "db50receiver" -> "DB 50";
            case "svdsreceiver" -> "Dragunov SVDS";
            case "dvl10urbana" -> "DVL-10 Urbana";
            case "g36receiver" -> "G36";
            case "g18creceiver" -> "Glock 18C";
            case "hnybgr" -> "Honey Badger .300 BLK";
            case "kar98k" -> "Karabiner 98k";
            case "m16a2receiver" -> "M16A2";
            case "m17pistol" -> "M17";
            case "m870t" -> "M870T";
            case "m1911a1" -> "M1911A1";
            case "makarovpm" -> "Makarov PM";
            case "mk47receiver" -> "Mk47 Mutant";
            case "mp5kreceiver" -> "MP5K";
            case "mp5sdreceiver" -> "MP5SD";
            case "mp7receiver" -> "MP7";
            case "mp443grach" -> "MP-443 Grach";
            case "p90" -> "P90";
            case "pp19vityaz" -> "PP-19-01 Vityaz";
            case "ppsh41" -> "PPSh-41";
            case "rpk16receiver" -> "RPK-16";
            case "sa58" -> "SA-58";
            case "saiga12receiver" -> "SAIGA-12";
            case "scarhamr" -> "SCAR HAMR";
            case "scarssr" -> "SCAR SSR";
            case "sksreceiver" -> "SKS";
            case "sr15receiver" -> "SR-15";
            case "sr25" -> "SR-25";
            case "sv98" -> "SV-98";
            case "ump9receiver" -> "UMP-9";
            case "vector9" -> "Vector-9";
            case "vssvintorez" -> "VSS Vintorez";
            default -> null;
        };
    }

    /**
     * This blocks until the model is assembled. It returns null when longName is null or no folder
     * yields a model.
     */
    public static JSONObject getModel(String longName) {

        // The model id is a "_"-separated list of part names; index 5 is the receiver.

        CompletableFuture<JSONObject> complet = CompletableFuture.supplyAsync(() -> {

            if (longName == null) {
                return null;
            }

            String[] pieces = longName.split("_");
            // Literal "null" parts are dropped, and the remaining names keep their original order.
            List<String> modelNames = Arrays.stream(pieces)
                    .filter((p) -> (p != null && !p.equals("null")))
                    .toList();

            // Resolve the receiver and load that gun's attachments first.
            String gunFolderName = null;

            // Index 5 of the raw split is the receiver slot, checked before "null" parts are
            // filtered out, so it stays fixed even when earlier slots are empty. Example:
            // "a_b_null_d_e_ak74receiver" gives pieces[5] = "ak74receiver", which resolves to
            // "AK-74".
            if (pieces.length > 5 && !"null".equals(pieces[5])) {
                gunFolderName = getGunFolderFromReceiver(pieces[5]);
            }

            if (gunFolderName != null) {
                JSONObject combined = loadModelsForGun(gunFolderName, modelNames);

                if (combined != null) {
                    return combined;
                }
            }

            // Fallback: shared attachments when the receiver name didn't
            // resolve to a gun folder
            if (gunFolderName == null) {
                // The shared folder is tried only when the receiver did not resolve. A resolved
                // gun folder that fails goes straight to the scan below, which tries that folder
                // again.
                JSONObject combined = loadModelsForGun("_shared", modelNames);

                if (combined != null) {
                    return combined;
                }
            }

            // Fallback: try each gun folder to find matching geometry
            for (String gunName : gunFolderNames) {
                JSONObject combined = loadModelsForGun(gunName, modelNames);

                if (combined != null) {
                    return combined;
                }
            }

            return null;
        }, class_156.method_18349());

        //wait for models to load and return
        try {
            return complet.get();
        } catch (InterruptedException | ExecutionException e) {
            System.out.println("EFTMod Exception: " + e.getMessage());
            return null;
        }
    }

    static void queueReload(String receiver, byte type, int rounds) {
        // type 0 = empty reload, 2 = no reload animation
        if (type == 2 || receiver == null || receiver.isEmpty()) return;
        boolean empty = type == 0;
        switch (receiver) {
            case "sksreceiver" -> {
                AnimationSystem.queue(empty ? AnimationPlayer.AnimationEvent.RELOAD_INTRO_EMPTY
                        : AnimationPlayer.AnimationEvent.RELOAD_INTRO);
                // Any non-negative count is clamped to 1..10 loops, so 0 rounds gives 1 loop and
                // 14 gives 10. A negative count means the count is unknown: 5 loops for an empty
                // reload, 3 otherwise.
                int loops = rounds >= 0 ? Math.max(1, Math.min(rounds, 10)) : (empty ? 5 : 3);
                for (int i = 0; i < loops; i++) AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_LOOP);
                AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_END);
            }
            case "kar98k" -> {
                // Fewer than 5 rounds are loaded one at a time, with at least one loop even for 0.
                // Five or more, or an unknown negative count, use the full reload clip.
                if (rounds >= 0 && rounds < 5) {
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_INTRO);
                    for (int i = 0; i < Math.max(1, rounds); i++) AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_LOOP);
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_END);
                } else {
                    AnimationSystem.queue(empty ? AnimationPlayer.AnimationEvent.RELOAD_EMPTY
                            : AnimationPlayer.AnimationEvent.RELOAD_TACTICAL);
                }
            }
            case "m870t", "dbstreceiver", "db50receiver", "p90" ->
                    AnimationSystem.queue(empty ? AnimationPlayer.AnimationEvent.RELOAD_EMPTY
                            : AnimationPlayer.AnimationEvent.RELOAD_TACTICAL);
            default -> {
                if (!empty) {
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_TACTICAL);
                } else if (AnimationSystem.hasClip(receiver, "reload_empty")) {
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_EMPTY);
                } else {
                    // No empty-reload clip: tactical reload followed by the bolt.
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_TACTICAL);
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.BOLT);
                }
            }
        }
    }

    private static JSONObject loadModelsForGun(String gunName, List<String> modelNames) {
        // Locate each part in this gun's category folders, then let
        // AttachmentRails assemble the whole set.
        Map<String, AttachmentRails.Located> own = new HashMap<>();
        for (String modName : modelNames) {
            // The first category folder holding the file wins, searched in attachmentFolderNames
            // order. Parts found in no folder are left out of the map for assemble to handle.
            for (String attCat : attachmentFolderNames) {
                String path = "configs/bedrockmodels/" + gunName + "/" + attCat + "/" + modName + ".json";

                JSONObject modelJson = AttachmentRails.readJson(path);

                if (modelJson != null) {
                    own.put(modName, new AttachmentRails.Located(attCat, modelJson));
                    break;
                }
            }
        }

        List<AttachmentRails.Part> parts = AttachmentRails.assemble(modelNames, own);
        // Null tells getModel to try the next folder.
        if (parts == null) return null;

        List<JSONObject> foundModels = new ArrayList<>();
        for (AttachmentRails.Part part : parts) {
            String modName = part.name;
            String attCat = part.category;
            JSONObject modelJson = part.json;

            // Tag geometry with its category and part name
            if ("6 - Receiver".equals(attCat)) {
                markReceiverGeometry(modelJson);
            } else if ("7 - Magazines".equals(attCat)) {
                markGeometry(modelJson, "eftmod_magazine");
            }

            markGeometry(modelJson, "eftmod_category", attCat);
            markGeometry(modelJson, "eftmod_part", modName);

            String texturePath = ATTACHMENT_TEXTURE_MAP.get(modName);

            if (texturePath != null && modelJson.has("minecraft:geometry")) {
                JSONArray geos = modelJson.getJSONArray("minecraft:geometry");

                for (int i = 0; i < geos.length(); i++) {
                    JSONObject geo = geos.getJSONObject(i);

                    if (geo.has("description")) {
                        JSONObject desc = geo.getJSONObject("description");

                        // Only set if not already present
                        if (!desc.has("texture")) {
                            desc.put("texture", texturePath);
                        }
                    }
                }
            }

            foundModels.add(modelJson);
        }

        if (RAIL_DEBUG) {
            for (AttachmentRails.Part part : parts) {
                System.out.println("[EFT rails] " + gunName + " " + part.name + ": " + part.source);
            }
        }

        // Once assembly succeeds, an empty part list also returns null so the next folder can be
        // tried.
        return foundModels.isEmpty() ? null : combineBedrockGeometries(foundModels);
    }

    /**
     * Null sources and sources without "minecraft:geometry" are skipped. The result is always
     * wrapped as format 1.12.0.
     */
    public static JSONObject combineBedrockGeometries(List<JSONObject> parts) {
        JSONArray geometryCombined = new JSONArray();

        int geometryIndex = 0;

        for (JSONObject source : parts) {
            if (source == null) {
                continue;
            }

            JSONArray geometryArray = source.optJSONArray("minecraft:geometry");

            if (geometryArray == null) {
                continue;
            }

            for (int i = 0; i < geometryArray.length(); i++) {
                try {
                    // The description is renamed on a copy made through a string round trip, so
                    // the caller's part JSON keeps its original identifier.
                    JSONObject geoObj = new JSONObject(geometryArray.getJSONObject(i).toString());

                    // Make identifier unique
                    JSONObject desc = geoObj.optJSONObject("description");

                    if (desc != null) {
                        String oldId = desc.optString("identifier", "geometry.unknown");
                        // The index counts across all parts, not per part. Two single-geometry
                        // parts "geometry.a" and "geometry.b" become "geometry.a_part0" and
                        // "geometry.b_part1". Entries that fail to copy are skipped and use no
                        // index.
                        desc.put("identifier", oldId + "_part" + geometryIndex);
                    }

                    geometryCombined.put(geoObj);
                    geometryIndex++;
                } catch (JSONException ignored) {

                }
            }
        }

        // This runs on the combined array before the arms are injected, so the injected arms never
        // pass through it.
        isolateGenericAttachmentBones(geometryCombined);

        JSONObject combined = new JSONObject();

        combined.put("format_version", "1.12.0");
        combined.put("minecraft:geometry", geometryCombined);

        injectTestArms(combined);

        return combined;
    }

    public static void loadSubAttachmentModels() {
        if (SUB_ATTACHMENT_LOAD_STARTED) {
            return;
        }

        // The flag is set before loading, so the load runs at most once even when files are
        // missing or fail to parse.
        SUB_ATTACHMENT_LOAD_STARTED = true;

        String[] modelFiles = {
                "cobratacticalgrip.json",
                "mlokafgtacgrip.json",
                "verticalforegrip.json",
                "taclaser.json",
                "ubflashlight.json"
        };

        for (String fileName : modelFiles) {
            // Example: "taclaser.json" becomes "taclaser", the key used for textures, emitters and
            // models.
            String modName = fileName.substring(0, fileName.length() - ".json".length());
            String path = "configs/subatt/" + fileName;

            InputStream is = EFTModMain.class.getClassLoader().getResourceAsStream(path);

            if (is == null) {
                System.out.println("[SUBATT] Missing: " + path);
                continue;
            }

            try (InputStreamReader reader = new InputStreamReader(is);
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                JSONTokener jTok = new JSONTokener(bufferedReader);
                JSONObject modelJson = new JSONObject(jTok);

                String texturePath = ATTACHMENT_TEXTURE_MAP.get(modName);

                if (texturePath != null && modelJson.has("minecraft:geometry")) {
                    JSONArray geos = modelJson.getJSONArray("minecraft:geometry");

                    for (int i = 0; i < geos.length(); i++) {
                        JSONObject geo = geos.getJSONObject(i);

                        if (geo.has("description")) {
                            JSONObject desc = geo.getJSONObject("description");

                            if (!desc.has("texture")) {
                                desc.put("texture", texturePath);
                            }
                        }
                    }
                }

                CustomBakedModel bakedModel = bakeBedrockGeoJson(modelJson, modName);

                if (bakedModel != null) {
                    List<Emitter> emitters = new ArrayList<>();
                    int laserEmitterIndex = 0;

                    for (Map.Entry<String, class_10817> entry : bakedModel.groupGeometry().entrySet()) {
                        String groupName = entry.getKey();
                        // Only groups whose name starts with "laser_emitter" (any case) or is
                        // exactly "flash_loc" (any case) become emitters. Each group contributes
                        // at most one emitter, taken from its first quad whose direction matches
                        // class_2350.field_11035.
                        boolean isLaserEmitter = groupName.toLowerCase(Locale.ROOT).startsWith("laser_emitter");
                        boolean isFlashLoc = groupName.equalsIgnoreCase("flash_loc");

                        if (!isLaserEmitter && !isFlashLoc) {
                            continue;
                        }

                        class_10817 quads = entry.getValue();

                        for (class_777 quad : quads.method_68048()) {
                            if (quad.comp_3723() != class_2350.field_11035) {
                                continue;
                            }

                            Vector3f position = getQuadCenter(quad);
                            // The direction is fixed and not taken from the quad.
                            Vector3f direction = new Vector3f(0f, 0f, -1f);

                            EmitterType type;

                            if (isFlashLoc) {
                                type = EmitterType.FLASHLIGHT;
                            } else if (modName.equalsIgnoreCase("taclaser")) {
                                // On "taclaser", the first matching laser group is the visible
                                // laser and every later one is infrared. This depends on the order
                                // groupGeometry returns its groups.
                                if (laserEmitterIndex == 0) {
                                    type = EmitterType.VISIBLE_LASER;
                                } else {
                                    type = EmitterType.IR_LASER;
                                }

                                laserEmitterIndex++;
                            } else {
                                type = EmitterType.VISIBLE_LASER;
                            }

                            emitters.add(new Emitter(new Vector3f(position), direction, type));
                            break;
                        }
                    }

                    // Both maps are filled only when baking succeeds. The emitter list can be
                    // empty.
                    SUB_ATTACHMENT_EMITTERS.put(modName, emitters);
                    SUB_ATTACHMENT_MODELS.put(modName, bakedModel);
                }
            } catch (Exception e) {
                System.out.println("[SUBATT] Exception loading " + path + ": " + e.getMessage());
            }
        }
    }

    /**
     * Mode 0 means infrared emitters are not visible.
     */
    public static boolean cannotSeeIR(){return nightVisionMode == 0;}

    /**
     * This is the same as the full overload with no acoustic packet.
     */
    private static class_1113 playSpatialSound(String sound, double yaw, double pitch, double volume, double reflectionEnergy, double reverbEnergy, boolean looping, SoundType soundType) {
        return playSpatialSound(sound, yaw, pitch, volume, reflectionEnergy, reverbEnergy, looping, soundType, null);
    }

    /**
     * Places a sound in a direction around the player's head position and plays it.
     * <p>
     * The given yaw and pitch are added to the player's rotation, and the sound is placed at a fixed
     * distance from the player's head in the resulting direction.
     *
     * @param sound key of the sound in {@link CustomSounds#soundsMap}
     * @param yaw yaw offset relative to the player's rotation
     * @param pitch pitch offset relative to the player's rotation
     * @param volume the wanted volume of the main sound
     * @param reflectionEnergy energy captured from reflections, used when volume is not positive
     * @param reverbEnergy energy captured from reverb, used when volume and reflection energy are not positive
     * @param looping whether the sound repeats
     * @param soundType main sound, diffraction, echo or reverb; scales volume and pitch
     * @param fx acoustic packet for the sound, may be null
     * @return the playing sound instance, or null when the sound, player or world is missing
     */
    private static class_1113 playSpatialSound(String sound, double yaw, double pitch, double volume, double reflectionEnergy, double reverbEnergy, boolean looping, SoundType soundType, AcousticFx.Packet fx) {
        class_3414 got = CustomSounds.soundsMap.get(sound);
        if (got == null) {
            System.out.println("[Tarkraft] Could not find sound.");
            return null;
        }

        class_746 player = client.field_1724;

        if (player != null) {
            yaw += player.method_36454();
            pitch += player.method_36455();

            // Both angles are negated and converted to radians before the sphere placement below.
            double yawRad = -Math.toRadians(yaw);
            double pitchRad = -Math.toRadians(pitch);

            // Snap tiny angles to zero.
            if (Math.abs(yawRad) < 0.000000001) {
                yawRad = 0.0;
            }

            if (Math.abs(pitchRad) < 0.000000001) {
                pitchRad = 0.0;
            }

            class_243 playerHeadPos = player.method_33571();
            class_638 world = client.field_1687;

            // Place the sound on a sphere around the player's head by using a fixed radius and the
            // player rotation.
            double distance = 5.0;
            // The radius is fixed at 5 blocks. With a total yaw and pitch of 0, the sound sits at
            // head.x - 5 at head height. With a total yaw of 90, it sits at head.z - 5. With a
            // total pitch of 90, it sits at head.y - 5.
            double cosPitch = Math.cos(pitchRad);
            double x = playerHeadPos.method_10216() - distance * Math.cos(yawRad) * cosPitch;
            double y = playerHeadPos.method_10214() + distance * Math.sin(pitchRad);
            double z = playerHeadPos.method_10215() + distance * Math.sin(yawRad) * cosPitch;

            double finalVolume = volume;

            // Perceived volume levels.
            if (volume > 0) {
                finalVolume = volume;
            } else if (reflectionEnergy > 0) {
                finalVolume = reflectionEnergy;
            } else if (reverbEnergy > 0) {
                finalVolume = reverbEnergy;
            }

            // Acoustic parameters come from AcousticFx; the sound type scales
            // volume and pitch on top of them.
            AcousticFx.Params fxParams = AcousticFx.compute(soundType, fx);
            float pitchShift = fxParams.pitchMul();

            // These multipliers apply on top of AcousticFx's pitch. Example: an ECHO with volume
            // 1.0 plays at 0.04.
            switch (soundType) {
                case DIFFRACTION -> {
                    finalVolume *= 0.15f;
                    pitchShift *= 0.98f;
                }
                case ECHO -> {
                    finalVolume *= 0.04f;
                    pitchShift *= 1.02f;
                }
                case REVERB -> {
                    finalVolume *= 0.08f;
                    pitchShift *= 0.97f;
                }
                default -> {
                }
            }

            // Without a world nothing plays, and the method returns null even though a position
            // was computed.
            if (world != null) {
                class_1109 inst;

                if (looping) {
                    inst = new class_1109(got.comp_3319(), class_3419.field_15250, (float) finalVolume, pitchShift, class_1113.method_43221(), true, 0, class_1113.class_1114.field_5478, x, y, z, false);
                } else {
                    inst = new class_1109(got, class_3419.field_15250, (float) finalVolume, pitchShift, class_1113.method_43221(), x, y, z);
                }

                client.method_1483().method_4873(inst);
                // The effect is attached after the play call, using the same params that set the
                // pitch.
                EfxAudio.attach(inst, fxParams);

                return inst;
            }
        }

        return null;
    }
}
