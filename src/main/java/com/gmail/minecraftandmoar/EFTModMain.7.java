package com.gmail.minecraftandmoar;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    /**
     * Per-weapon heat is keyed by UUID and written through addWeaponHeat.
     */
    public static final Map<UUID, Float> WEAPON_HEAT = new ConcurrentHashMap<>();
    /**
     * Every list in this map is scanned by getAllCollisions on each query.
     */
    public static final Map<UUID, List<class_238>> COLLISIONS = new HashMap<>();

    public static final class_2960 BLOCKS_ATLAS_IDENTIFIER =
            class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    // === Shader Pipelines ===
    public static RenderPipeline ENTITY_PIPELINE,
            BEDROCK_SHADOW_PIPELINE,
            GAS_PIPELINE,
            RAIN_PIPELINE,
            CLOUD_PIPELINE,
            MARK_PIPELINE,
            TERRAIN_SHADOW_PIPELINE,
            TERRAIN_SHADOW_CUTOUT_PIPELINE;

    public static class_1921 BEDROCK_SHADOW_RENDER_TYPE,
            GAS_RENDER_TYPE,
            RAIN_RENDER_TYPE,
            MARK_RENDER_TYPE,
            TERRAIN_SHADOW_RENDER_TYPE,
            TERRAIN_SHADOW_CUTOUT_RENDER_TYPE;

    public static final RenderPipeline.Snippet EFT_TERRAIN_SHADOW_SNIPPET;
    public static final RenderPipeline.Snippet EFT_BEDROCK_SHADOW_SNIPPET;
    public static final RenderPipeline.Snippet EFT_ENTITY_SNIPPET;

    // === General and Animation State ===
    public static boolean isHUDRed = false;
    public static int nightVisionMode = 0;
    public static boolean clientAdsState = false;

    public static int lastShootTick = 0;
    public static int tickCountdown = 0;
    public static int vibe = 0;
    public static boolean isRecoilAnimationPlaying = false;
    public static double zoomLevel = 0;
    public static int shotsQueued = 0;
    public static double nextAudioTick = 0;

    /**
     * Each init method must run before its pipeline or render type field is read, because the
     * fields stay null until then. Within a method, the pipeline is built before the render type
     * that wraps it.
     */
    public static void initEntityShader() {
        ENTITY_PIPELINE = RenderPipeline.builder(EFT_ENTITY_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_entity"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_entity"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_entity"))
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .build();
    }

    public static void initTerrainShadowShader() {
        TERRAIN_SHADOW_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SHADOW_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain_shadow"))
                .withUniform("SunShadowData", class_10789.field_60031)
                .build();
        class_12247 data = class_12247.method_75927(TERRAIN_SHADOW_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();
        TERRAIN_SHADOW_RENDER_TYPE = class_1921.method_75940("eft_terrain_shadow", data);

        TERRAIN_SHADOW_CUTOUT_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SHADOW_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain_shadow_cutout"))
                .withUniform("SunShadowData", class_10789.field_60031)
                .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                .build();
        class_12247 cutoutData = class_12247.method_75927(TERRAIN_SHADOW_CUTOUT_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();
        TERRAIN_SHADOW_CUTOUT_RENDER_TYPE = class_1921.method_75940("eft_terrain_shadow_cutout", cutoutData);
    }

    public static void initBedrockShadowShader() {
        BEDROCK_SHADOW_PIPELINE = RenderPipeline.builder(EFT_BEDROCK_SHADOW_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_bedrock_shadow"))
                .withUniform("SunShadowData", class_10789.field_60031)
                .withDepthWrite(true)
                .build();

        // Unlike the terrain shadow types, no Sampler0 texture is bound here.
        class_12247 data = class_12247.method_75927(BEDROCK_SHADOW_PIPELINE)
                .method_75938();
        BEDROCK_SHADOW_RENDER_TYPE = class_1921.method_75940("eft_bedrock_shadow", data);
    }

    public static void initGasShader() {
        VertexFormat VERTEX_FORMAT_POSITION = VertexFormat.builder()
                .add("Position", VertexFormatElement.POSITION)
                .build();
        GAS_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(class_2960.method_60655("eftmod", "gas_pipeline"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/gas"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/gas"))
                .withVertexFormat(VERTEX_FORMAT_POSITION, VertexFormat.class_5596.field_27379)
                .withBlend(BlendFunction.TRANSLUCENT)
                .withCull(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withDepthWrite(false)
                .withColorWrite(true)
                .withUniform("GASData", class_10789.field_60031)
                .build();

        class_12247 gasRenderTypeData = class_12247.method_75927(GAS_PIPELINE)
                .method_75931(class_12246.field_63980)
                .method_75938();
        GAS_RENDER_TYPE = class_1921.method_75940("eft_gas", gasRenderTypeData);
    }

    public static void initRainShader() {
        RAIN_PIPELINE = RenderPipeline.builder(class_10799.field_60127)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_rain"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_rain"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_rain"))
                .withSampler("Sampler2")
                .withUniform("WeatherData", class_10789.field_60031)
                .withBlend(BlendFunction.TRANSLUCENT)
                .withCull(false)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1584, VertexFormat.class_5596.field_27382)
                .build();
        var rainRenderTypeData = class_12247.method_75927(RAIN_PIPELINE)
                .method_75928()
                .method_75931(class_12246.field_63982)
                .method_75938();
        RAIN_RENDER_TYPE = class_1921.method_75940("eft_rain", rainRenderTypeData);
    }

    public static void initMarkShader() {
        MARK_PIPELINE = RenderPipeline.builder(class_10799.field_60127)
                .withLocation(class_2960.method_60655("eftmod", "bullet_mark"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/bullet_mark"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/bullet_mark"))
                .withBlend(BlendFunction.TRANSLUCENT)
                .withCull(false)
                .withDepthWrite(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withDepthBias(-1.0f, -10.0f)
                .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
                .build();
        class_12247 markRenderTypeData = class_12247.method_75927(MARK_PIPELINE)
                .method_75931(class_12246.field_63980)
                .method_75938();
        MARK_RENDER_TYPE = class_1921.method_75940("eft_bullet_mark", markRenderTypeData);
    }

    /**
     * Only the pipeline is built here, and no render type is made for clouds.
     */
    public static void initCloudShader() {
        CLOUD_PIPELINE = RenderPipeline.builder(class_10799.field_60127)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_clouds"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_clouds"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_clouds"))
                .withUniform("WeatherData", class_10789.field_60031)
                .withBlend(BlendFunction.TRANSLUCENT)
                .withCull(false)
                .withDepthWrite(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27379)
                .build();
    }
    @Environment(EnvType.CLIENT)
    public record OBB(Vector3f center, Vector3f[] axes, Vector3f halfExtents, Vector3f pivot) {}



    /**
     * Returns 0 to 1 for how close the nearest shape is along the ray: 0 means no hit within
     * maxDist, and 1 means a hit at the origin. With maxDist 2 and a hit at 0.5, the result is 1 -
     * 0.25 = 0.75. maxDist must be positive because the ratio divides by it.
     */
    public static float getWeaponCollisionAmount(class_1937 world, class_1297 entity, class_243 origin, class_243 direction, double maxDist) {
        class_243 end = origin.method_1019(direction.method_1021(maxDist));
        // The query box spans origin to end, padded by 0.25, so shapes near the ray are still
        // gathered.
        class_238 aabb = new class_238(origin, end).method_1014(0.25);

        Iterable<class_265> shapes = getAllCollisions(world, entity, aabb);

        double minDist = maxDist;

        for (class_265 shape : shapes) {
            class_3965 hit = shape.method_1092(origin, end, class_2338.field_10980);

            // A null hit means the ray misses this shape.
            if (hit == null) continue;

            double distance = origin.method_1022(hit.method_17784());
            if (distance < minDist) {
                minDist = distance;
            }
        }

        double perc = 1.0 - (minDist / maxDist);
        return (float) class_3532.method_15350(perc, 0.0, 1.0);
    }
    /**
     * Returns a new list on every call. Boxes from COLLISIONS are filtered only by overlap with
     * area and never by entity, so entity affects only the world query.
     */
    public static List<class_265> getAllCollisions(class_1937 world, class_1297 entity, class_238 area) {
        List<class_265> shapes = new ArrayList<>();

        Iterable<class_265> worldCollisions = world.method_20812(entity, area);
        for (class_265 s : worldCollisions) {
            shapes.add(s);
        }

        for (var entityAABBs : COLLISIONS.values()) {
            for (class_238 box : entityAABBs) {
                if (!box.method_994(area)) continue;
                shapes.add(class_259.method_1078(box));
            }
        }

        return shapes;
    }
    /**
     * Returns the nearest hit position, or null when nothing is hit before maxDist. Squared
     * distances are enough for picking the closest and avoid a square root.
     */
    public static class_243 findBulletImpact(class_1937 world, class_1297 shooter, class_243 origin, class_243 direction, double maxDist) {
        class_243 end = origin.method_1019(direction.method_1021(maxDist));
        // The padding is wider here than in getWeaponCollisionAmount (0.5 against 0.25).
        class_238 broadphaseBox = new class_238(origin, end).method_1014(0.5);

        class_243 bestHitPos = null;
        double minDistanceSq = Double.MAX_VALUE;

        for (class_265 shape : getAllCollisions(world, shooter, broadphaseBox)) {
            class_3965 hit = shape.method_1092(origin, end, class_2338.field_10980);
            if (hit == null || hit.method_17783() == class_239.class_240.field_1333) continue;

            class_243 currentHitPos = hit.method_17784();
            double distanceSq = origin.method_1025(currentHitPos);

            if (distanceSq < minDistanceSq) {
                minDistanceSq = distanceSq;
                bestHitPos = currentHitPos;
            }
        }

        return bestHitPos;
    }
    @Environment(EnvType.CLIENT)
    public enum SoundType {
        MAIN,
        DIFFRACTION,
        ECHO,
        REVERB;

        /**
         * Returns the lowercase constant name, so DIFFRACTION becomes "diffraction". Renaming a
         * constant changes this string.
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }

    }

    /**
     * merge runs atomically per key on the concurrent map, so heat added from different threads is
     * not lost. A merged sum is capped at 100.
     */
    public static void addWeaponHeat(UUID weaponUuid, float amount) {
        WEAPON_HEAT.merge(weaponUuid, amount, (oldHeat, add) ->
                Math.min(100.0f, oldHeat + add));
    }
    /**
     * Gives the empty stack for a null, empty, air, or unregistered item id. Only a positive
     * modelId attaches a component, and it holds modelId as a single float.
     */
    private static class_1799 buildStack(String itemId, int modelId) {
        if (itemId == null || itemId.isEmpty() || itemId.equals("minecraft:air")) {
            return class_1799.field_8037; // Empty stack for a missing or air item id.
        }

        class_2960 id = class_2960.method_60654(itemId);
        Optional<class_6880.class_6883<class_1792>> entryOpt = class_7923.field_41178.method_10223(id);

        if (entryOpt.isEmpty()) {
            return class_1799.field_8037;
        }

        class_1799 stack = new class_1799(entryOpt.get());

        // An empty stack is returned without the model component.
        if (stack.method_7960()) {
            return stack;
        }

        if (modelId > 0) {
            stack.method_57379(class_9334.field_49637,
                    new class_9280(List.of(Float.valueOf(modelId)), List.of(), List.of(), List.of()));
        }

        return stack;
    }
    /**
     * Resets only the scalar fields below. WEAPON_HEAT and COLLISIONS keep their entries.
     */
    public static void resetClientState() {
        isHUDRed = false;
        nightVisionMode = 0;
        clientAdsState = false;
        tickCountdown = 0;
        lastShootTick = 0;
        nextAudioTick = 0.0;
        shotsQueued = 0;
        zoomLevel = 0.0;
        vibe = 0;
        isRecoilAnimationPlaying = false;
    }

    /**
     * Returns null for null, empty, or malformed input instead of throwing
     * IllegalArgumentException.
     */
    public static UUID fromStringSafe(String uuidString) {
        if (uuidString == null || uuidString.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Splits the oriented box along its longest half-extent into slices about one unit long, then
     * wraps each slice in an axis-aligned box. Ties keep the earlier axis because the comparisons
     * are strict. axes must hold three entries, indexed by 0 to 2.
     */
    public static List<class_238> convertOBBToAABBs(OBB obb) {
        Vector3f c = obb.center();
        Vector3f[] axes = obb.axes();
        Vector3f e = obb.halfExtents();

        // находим самую длинную ось как основную
        int longestAxis = 0;
        float maxExtent = e.x();
        if (e.y() > maxExtent) { longestAxis = 1; maxExtent = e.y(); }
        if (e.z() > maxExtent) { longestAxis = 2; maxExtent = e.z(); }

        float cellSize = 1.0f;
        // Slice count is ceil(full length / cellSize), never below 1. For half-extents (0.3, 1.4,
        // 0.2), the longest axis is 1 and segs = ceil(2.8) = 3, so each slice is about 0.933 long.
        // Zero or negative extents still give one slice.
        int segs = Math.max(1, (int)Math.ceil((maxExtent * 2.0f) / cellSize));
        List<class_238> result = new ArrayList<>(segs);

        Vector3f dir = axes[longestAxis];

        for (int i = 0; i < segs; i++) {
            // Both ends are derived from i / segs instead of being accumulated, so the last slice
            // ends exactly at +maxExtent without float drift.
            float s1 = -maxExtent + (i / (float) segs) * (maxExtent * 2);
            float s2 = -maxExtent + ((i + 1) / (float) segs) * (maxExtent * 2);

            // The slice midpoint is measured along the cut axis. With 3 slices of 1.4, the offsets
            // are about -0.933, 0, and 0.933.
            float localOffset = (s1 + s2) * 0.5f;
            float newHalf = (s2 - s1) * 0.5f;

            // вычисляем центр подобъекта
            Vector3f subCenter = new Vector3f(
                    c.x() + dir.x() * localOffset,
                    c.y() + dir.y() * localOffset,
                    c.z() + dir.z() * localOffset
            );

            // заменяем extent только по той оси, где режем
            Vector3f subExt = new Vector3f(e.x(), e.y(), e.z());
            if (longestAxis == 0) subExt.x = newHalf;
            if (longestAxis == 1) subExt.y = newHalf;
            if (longestAxis == 2) subExt.z = newHalf;

            // пересчитываем финальный extent
            double ex = Math.abs(axes[0].x() * subExt.x) + Math.abs(axes[1].x() * subExt.y) + Math.abs(axes[2].x() * subExt.z);
            double ey = Math.abs(axes[0].y() * subExt.x) + Math.abs(axes[1].y() * subExt.y) + Math.abs(axes[2].y() * subExt.z);
            double ez = Math.abs(axes[0].z() * subExt.x) + Math.abs(axes[1].z() * subExt.y) + Math.abs(axes[2].z() * subExt.z);

            class_238 box = new class_238(
                    subCenter.x() - ex, subCenter.y() - ey, subCenter.z() - ez,
                    subCenter.x() + ex, subCenter.y() + ey, subCenter.z() + ez
            );

            // небольшое принудительное увеличение бокса
            result.add(box.method_1014(0.02));
        }
        return result;
    }

    public static void playGunAudio(String receiverName) {
        // A receiver with no registered sound plays nothing.
        String gunSoundId = GunAudioRegistry.GUN_SHOOT_SOUNDS.get(receiverName);
        if (gunSoundId == null) return;

        // Volume varies randomly within [0.145, 0.155) so repeated shots are not identical.
        double volume = 0.145 + (Math.random() * 0.01);

        playSpatialSound(gunSoundId, -90, 0, volume, 0, 0, false, SoundType.MAIN);
    }

    public static void playBoltAudio(String receiverName) {
        String gunSoundId = GunAudioRegistry.GUN_BOLT_SOUNDS.get(receiverName);
        if (gunSoundId == null) return;

        double volume = 0.145 + (Math.random() * 0.01);

        playSpatialSound(gunSoundId, -90, 0, volume, 0, 0, false, SoundType.MAIN);
    }

    /**
     * Lookup is case-insensitive because the name is lowercased first, and a null name throws
     * NullPointerException. Values are nanoseconds: 75_000_000 is 75 ms, and kar98k is 1.1 s.
     * Unknown names fall back to 75 ms.
     */
    public static long getGunNanos(String gunName) {
        gunName = gunName.toLowerCase();

        return switch (gunName) {
            case "colt933receiver", "hnybgr", "mp443grach" -> 75_000_000L;
            case "g18creceiver" -> 50_000_000L;
            case "m17pistol", "m1911a1", "makarovpm" -> 75_000_000L;
            case "kar98k" -> 1_100_000_000L;
            case "dvl10urbana", "sv98" -> 2_000_000_000L;
            case "m870t" -> 1_870_000_000L;
            case "sksreceiver" -> 140_000_000L;
            case "ak12receiver" -> 85_000_000L;
            case "m16a2receiver" -> 75_000_000L;
            case "scarssr" -> 120_000_000L;
            case "auga3receiver" -> 83_000_000L;
            case "ar10receiver" -> 110_000_000L;
            case "sr15receiver", "g36receiver" -> 80_000_000L;
            case "adarreceiver" -> 75_000_000L;
            case "ak74mreceiver", "ak74receiver", "aks74ureceiver", "mk47receiver", "rpk16receiver", "scarhamr" -> 92_000_000L;
            case "sr25", "sa58" -> 85_000_000L;
            case "saiga12receiver" -> 133_000_000L;
            case "mp5kreceiver", "mp5sdreceiver", "ump9receiver", "p90", "vssvintorez" -> 66_000_000L;
            case "ak109receiver", "asval", "dbstreceiver", "db50receiver" -> 66_000_000L;
            case "vector9", "mp7receiver" -> 63_000_000L;
            case "ppsh41" -> 60_000_000L;
            case "pp19vityaz", "svdsreceiver" -> 85_000_000L;
            default -> 75_000_000L;
        };
    }
    /**
     * Combines the light of the model's block and of a second position, taking the larger block
     * value and the larger sky value separately. A null chunk gives full light (15, 15).
     */
    private int computeDynamicLight(class_638 world, ClientPlacedModel model) {
        class_2338 pos = class_2338.method_49637(model.x, model.y, model.z);

        // The arithmetic shift floors toward negative infinity, so x = -1 gives chunk -1 and x =
        // 17 gives chunk 1.
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;
        class_2818 chunk = world.method_2935().method_2857(chunkX, chunkZ, class_2806.field_12805, false);
        if (chunk == null) {
            return class_765.method_23687(15, 15);
        }

        class_2338 secondaryPos = pos.method_10086(1);

        int packedA = class_761.method_23794(world, pos);
        int packedB = class_761.method_23794(world, secondaryPos);

        int blockA = class_765.method_24186(packedA);
        int skyA = class_765.method_24187(packedA);
        int blockB = class_765.method_24186(packedB);
        int skyB = class_765.method_24187(packedB);

        int blockMax = Math.max(blockA, blockB);
        int skyMax = Math.max(skyA, skyB);

        return class_765.method_23687(blockMax, skyMax);
    }
}
