package com.gmail.minecraftandmoar;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_1113;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-only Fabric entry point. All of the shared state here is static and is set up once, when
 * the class loads, in the order the fields and static blocks appear.
 */
@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    /**
     * These laser arrays have 32 slots, and the static block below fills every one. Code can then
     * call set on an element without first checking for null.
     */
    public static final Vector3f[] FIRST_PERSON_LASER_POSITIONS = new Vector3f[32];
    public static final Vector3f[] FIRST_PERSON_LASER_DIRECTIONS = new Vector3f[32];
    public static final Matrix4f[] FIRST_PERSON_LASER_VIEW_PROJECTIONS = new Matrix4f[32];

    static {
        // The bound 32 repeats the array length. If the two drift apart, the loop either runs past
        // the end or leaves null slots.
        for (int i = 0; i < 32; i++) {
            FIRST_PERSON_LASER_POSITIONS[i] = new Vector3f();
            FIRST_PERSON_LASER_DIRECTIONS[i] = new Vector3f();
            FIRST_PERSON_LASER_VIEW_PROJECTIONS[i] = new Matrix4f();
        }
    }

    /**
     * This field is not final, so it can be replaced outright. It is also a plain HashMap with no
     * thread safety.
     */
    public static HashMap<String, MountPoint> mounts = new HashMap<String, MountPoint>();
    public static final Map<UUID, MountPoint> ATTACHMENT_MOUNTS = new HashMap<UUID, MountPoint>();
    public static final Map<UUID, String> ATTACHMENT_MOUNT_SCREEN_NAMES = new HashMap<UUID, String>();
    public static final Vector3f[] FIRST_PERSON_FLASH_POSITIONS = new Vector3f[8];
    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTIONS = new Vector3f[8];

    static {
        // The bound 8 must match the length of both flash arrays above, for the same reason as the
        // laser loop.
        for (int i = 0; i < 8; i++) {
            FIRST_PERSON_FLASH_POSITIONS[i] = new Vector3f();
            FIRST_PERSON_FLASH_DIRECTIONS[i] = new Vector3f();
        }
    }

    /**
     * Starts as the identity matrix, so applying it before the first update changes nothing.
     */
    public static final Matrix4f FIRST_PERSON_BOB_MATRIX = new Matrix4f().identity();
    public static long RENDER_FRAME_ID = 0L;
    /**
     * Starts at -1, while RENDER_FRAME_ID starts at 0, so no frame id matches it before the first
     * assignment.
     */
    public static long LAST_ANIMATION_FRAME = -1L;
    /**
     * Culling is off so the tracer shows from either side. The translucent blend means draw order
     * against other translucent geometry affects how it looks.
     */
    public static final RenderPipeline.Snippet TARKRAFT_TRACER_SNIPPET = RenderPipeline.builder(class_10799.field_60127).withUniform("TracerData", class_10789.field_60031).withVertexShader(class_2960.method_60655("eftmod", "core/tracer")).withFragmentShader(class_2960.method_60655("eftmod", "core/tracer")).withBlend(BlendFunction.TRANSLUCENT).withCull(false).withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382).buildSnippet();
    /**
     * The marker turns off both the depth test and depth writes. It always draws over the scene
     * and leaves the depth buffer as it found it for later draws.
     */
    public static final RenderPipeline.Snippet TARKRAFT_ATTACHMENT_MARKER_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withVertexShader(class_2960.method_60655("eftmod", "core/attachment_marker")).withFragmentShader(class_2960.method_60655("eftmod", "core/attachment_marker")).withCull(false).withDepthWrite(false).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();
    /**
     * The laser is tested with LEQUAL, so geometry in front of it hides it. Depth writes stay off,
     * so its translucent beam never blocks anything drawn after it.
     */
    public static final RenderPipeline.Snippet TARKRAFT_LASER_SNIPPET = RenderPipeline.builder(class_10799.field_60127).withUniform("LaserDepthData", class_10789.field_60031).withUniform("LaserCameraData", class_10789.field_60031).withSampler("LaserDepthMap").withVertexShader(class_2960.method_60655("eftmod", "core/laser")).withFragmentShader(class_2960.method_60655("eftmod", "core/laser")).withBlend(BlendFunction.TRANSLUCENT).withCull(false).withDepthWrite(false).withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST).withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382).buildSnippet();
    public static final RenderPipeline.Snippet TARKRAFT_ITEM_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withSampler("Sampler2").withBlend(BlendFunction.TRANSLUCENT).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();
    /**
     * The eight FlashShadowMap samplers, numbered 0 to 7, line up with the 8 slots of the
     * first-person flash arrays. Adding a flash slot also needs another sampler here, and the
     * shader must declare every sampler under exactly these names.
     */
    public static final RenderPipeline.Snippet EFT_TERRAIN_SNIPPET = RenderPipeline.builder(class_10799.field_56853).withSampler("SunShadowMap").withSampler("FlashShadowMap0").withSampler("FlashShadowMap1").withSampler("FlashShadowMap2").withSampler("FlashShadowMap3").withSampler("FlashShadowMap4").withSampler("FlashShadowMap5").withSampler("FlashShadowMap6").withSampler("FlashShadowMap7").withSampler("LaserDepthMap").withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_terrain")).withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_terrain")).buildSnippet();
    public static final RenderPipeline.Snippet EFT_TERRAIN_SHADOW_SNIPPET = RenderPipeline.builder(class_10799.field_56853).withSampler("Sampler0").withVertexShader(class_2960.method_60655("eftmod", "core/terrain_shadow")).withFragmentShader(class_2960.method_60655("eftmod", "core/terrain_shadow")).buildSnippet();
    public static final RenderPipeline.Snippet EFT_BEDROCK_SHADOW_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withVertexShader(class_2960.method_60655("eftmod", "core/bedrock_shadow")).withFragmentShader(class_2960.method_60655("eftmod", "core/bedrock_shadow")).withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27379).withCull(false).buildSnippet();
    public static final RenderPipeline.Snippet EFT_ENTITY_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withSampler("Sampler2").withBlend(BlendFunction.TRANSLUCENT).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();
    /**
     * Resolves to the id eftmod:tarkraft.
     */
    public static final class_2960 TARKRAFT_POST = class_2960.method_60655("eftmod", "tarkraft");
    /**
     * Copied into an ArrayList so the list can be changed, which the fixed-size Arrays.asList view
     * cannot. The entries must match folder names exactly, spaces and dots included.
     */
    public static final ArrayList<String> gunFolderNames = new ArrayList<String>(Arrays.asList("ADAR 2-15", "AK-12", "AK-74", "AK-74M", "AK-109", "AKS-74U", "AR-10", "AS VAL", "AUG A3", "Colt 933 Commando", "DB ST", "DB 50", "Dragunov SVDS", "DVL-10 Urbana", "G36", "Glock 18C", "Honey Badger .300 BLK", "Karabiner 98k", "M16A2", "M17", "M870T", "M1911A1", "Makarov PM", "Mk47 Mutant", "MP5K", "MP5SD", "MP7", "MP-443 Grach", "P90", "PP-19-01 Vityaz", "PPSh-41", "RPK-16", "SA-58", "SAIGA-12", "SCAR HAMR", "SCAR SSR", "SKS", "SR-15", "SR-25", "SV-98", "UMP-9", "Vector-9", "VSS Vintorez"));
    /**
     * The numeric prefixes set the intended order, 1 to 12. The list keeps that order, but a plain
     * string sort would put "10 - Mounts" right after "1 - BarrelMods".
     */
    public static final ArrayList<String> attachmentFolderNames = new ArrayList<String>(Arrays.asList("1 - BarrelMods", "2 - Handguard", "3 - Grips", "4 - Barrel", "5 - Scopes", "6 - Receiver", "7 - Magazines", "8 - Stocks", "9 - Pistol Grips", "10 - Mounts", "11 - Dust Cover", "12 - Stock Adapter"));
    public static boolean zoomDirty = false;
    public static final class_310 client = class_310.method_1551();
    /**
     * Nothing fills these two 8-slot arrays when the class loads. Each entry stays null until code
     * assigns it.
     */
    public static final Vector3f[] FIRST_PERSON_FLASH_LOC = new Vector3f[8];
    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTION = new Vector3f[8];
    /**
     * Starts at 0. Because it counts slots in the 8-slot flash arrays, it must stay between 0 and
     * 8.
     */
    public static int FIRST_PERSON_FLASHLIGHT_COUNT = 0;
    /**
     * Unlike FIRST_PERSON_LASER_POSITIONS, these slots start null until something assigns them.
     */
    public static final Vector3f[] FIRST_PERSON_LASER_LOC = new Vector3f[32];
    public static final Vector3f[] FIRST_PERSON_LASER_DIRECTION = new Vector3f[32];
    public static final EmitterType[] FIRST_PERSON_LASERS = new EmitterType[32];
    /**
     * Starts at 0 and must stay between 0 and 32, the length of the laser arrays.
     */
    public static int FIRST_PERSON_LASER_COUNT = 0;
    /**
     * Map.ofEntries builds an immutable map. A duplicate key or a null throws while the class is
     * loading, which would stop the mod from starting. In every entry the first value is the
     * smaller one, for example 8.25 to 15.0.
     */
    public static final Map<String, ZoomRange> ZOOMABLE_SCOPES = Map.ofEntries(Map.entry("flirrs32", new ZoomRange(8.25f, 15.0f)), Map.entry("valdayps320", new ZoomRange(6.0f, 12.0f)), Map.entry("scopevuduu", new ZoomRange(6.0f, 12.0f)), Map.entry("scopekarrina", new ZoomRange(6.0f, 12.0f)));
    /**
     * Immutable, with the same duplicate-key rule as ZOOMABLE_SCOPES. get returns null for a scope
     * id not listed here. Every zoomable scope id also appears in this map.
     */
    public static final Map<String, ScopeShape> SCOPE_SHAPES = Map.ofEntries(Map.entry("acog", ScopeShape.CIRCLE), Map.entry("acogcanted", ScopeShape.CIRCLE), Map.entry("pso1", ScopeShape.CIRCLE), Map.entry("valdayps320", ScopeShape.CIRCLE), Map.entry("okp7", ScopeShape.CIRCLE), Map.entry("okp7ak", ScopeShape.CIRCLE), Map.entry("retro2xak", ScopeShape.CIRCLE), Map.entry("scopevuduu", ScopeShape.CIRCLE), Map.entry("scopekarrina", ScopeShape.CIRCLE), Map.entry("srodot", ScopeShape.CIRCLE), Map.entry("flirrs32", ScopeShape.SQUARE), Map.entry("rmrdot", ScopeShape.SQUARE), Map.entry("eoholo", ScopeShape.SQUARE), Map.entry("sighthco", ScopeShape.SQUARE), Map.entry("sightolight", ScopeShape.SQUARE));
    public static boolean ANIMATION_PLAYING = false;
    /**
     * Set when the class loads. nanoTime is only meaningful as a difference between two readings,
     * never as a clock time.
     */
    public static long lastNs = System.nanoTime();
    public static String currentScope = "";
    public static String currentReceiver = "";
    public static int vibe = 0;
    public static boolean isRecoilAnimationPlaying = false;
    public static double zoomLevel = 0.0;
    public static boolean isShooting = false;
    public static int effectMask = 0;
    public static float scrollDelta = 0.0f;
    /**
     * The starting value 6.0 equals the lower bound of the three 6.0 to 12.0 ranges in
     * ZOOMABLE_SCOPES. It is below the 8.25 minimum of flirrs32.
     */
    public static float currentCaptureLevel = 6.0f;
    /**
     * Starts at -1, which is distinct from any non-negative step value.
     */
    private static int lastClickStep = -1;
    public static float recoilShock = 0.0f;
    public static int shotsQueued = 0;
    public static double nextAudioTick = 0.0;
    /**
     * A plain HashMap with no synchronisation, so all access must stay on a single thread.
     */
    public static final HashMap<UUID, ClientPlacedModel> MODELS_TO_RENDER = new HashMap<UUID, ClientPlacedModel>();
    /**
     * Thread-safe map, unlike MODELS_TO_RENDER above. It is the one to use for anything reached
     * from more than one thread.
     */
    public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS = new ConcurrentHashMap<UUID, ClientPlacedModel>();
    /**
     * Worker count is the processor count minus two, never below one. For example, 8 cores give 6
     * threads, and 2 cores give max(1, 0) = 1. The pool is created once, when the class loads.
     */
    public static final ExecutorService CULLING_EXECUTOR = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 2));
    public static final List<ClientPlacedModel> MODEL_LIST_CACHE = new ArrayList<ClientPlacedModel>();
    /**
     * An unbounded, non-blocking queue. poll returns null when it is empty, and size() walks the
     * whole queue.
     */
    public static final ConcurrentLinkedQueue<ClientPlacedModel> RAYCAST_QUEUE = new ConcurrentLinkedQueue<ClientPlacedModel>();
    /**
     * Thread-safe, like VISIBLE_MODELS, and keyed by the same UUIDs as the model maps.
     */
    public static final ConcurrentHashMap<UUID, ModelCullData> CULL_DATA = new ConcurrentHashMap<UUID, ModelCullData>();
    /**
     * A concurrent queue, so one thread can offer while another polls. poll returns null once it
     * is drained. activeSounds below is a plain HashMap and gets no such protection.
     */
    public static final Queue<String> incomingSounds = new ConcurrentLinkedQueue<String>();
    public static final Map<UUID, class_1113> activeSounds = new HashMap<UUID, class_1113>();
    public static final Map<String, String> ATTACHMENT_TEXTURE_MAP = new HashMap<String, String>();

    // Attachment id -> texture folder
    static {
        // Several ids share one texture folder. Keys must be unique, because a second put for the
        // same id silently replaces the first. HashMap does not keep insertion order.
        ATTACHMENT_TEXTURE_MAP.put("adarmuzzlebrake", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarwoodhg", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarbarrel", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarrearsight", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarreceiver", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("stanagcolt20", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("stanaghk30", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("stanaghk30qg", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("stanaghk40qg", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarwoodstock", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("adarbt", "tarkov/adar2");
        ATTACHMENT_TEXTURE_MAP.put("ak12muzzlebrake", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("ak12hg", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("ak12sight", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("ak12receiver", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("mag6l23b", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("mag6l26b", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("pgripak12", "tarkov/ak12");
        ATTACHMENT_TEXTURE_MAP.put("ak74muzzlebrake", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74woodhg", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74receiver", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("mag6l23br", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("mag6l26br", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74metalstock", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74woodstock", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74woodgrip", "tarkov/ak74");
        ATTACHMENT_TEXTURE_MAP.put("ak74mmuzzlebrake", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mhg", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mtachg", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mreceiver", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mlightstock", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mtacstock", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mgrip", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("mountmidwestqd", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak74mbt", "tarkov/ak74m");
        ATTACHMENT_TEXTURE_MAP.put("ak109muzzlebrake", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("ak109hg", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("ak109receiver", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("ak109mag", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("ak109stock", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("ak109tacstock", "tarkov/ak109");
        ATTACHMENT_TEXTURE_MAP.put("aks74umuzzlebrake", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("aks74uhg", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("aks74utachg", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("aks74ureceiver", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("mag6l31", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("aks74uoemstock", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("pgripakm", "tarkov/aks74u");
        ATTACHMENT_TEXTURE_MAP.put("ar10muzzlebrake", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10sights", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10receiver", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10mag", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10extmag", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10tacstock", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10pistolgrip", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("ar10buffertube", "tarkov/ar10");
        ATTACHMENT_TEXTURE_MAP.put("asval", "tarkov/asval");
        ATTACHMENT_TEXTURE_MAP.put("asvalmag", "tarkov/asval");
        ATTACHMENT_TEXTURE_MAP.put("asvalstock", "tarkov/asval");
        ATTACHMENT_TEXTURE_MAP.put("auga3muzzlebrake", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("auga3grip", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("auga3tacgrip", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("auga3ironsights", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("auga3receiver", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("colt933muzzlebrake", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("colt933hg", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("colt933irons", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("colt933receiver", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("stanaghk30c", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("stanagsf60", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("coltcstock", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("colt933pgrip", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("colt933bt", "tarkov/colt_933");
        ATTACHMENT_TEXTURE_MAP.put("dbstreceiver", "tarkov/db_short_tactical");
        ATTACHMENT_TEXTURE_MAP.put("dbrail", "tarkov/db_short_tactical");
        ATTACHMENT_TEXTURE_MAP.put("db50receiver", "tarkov/db_50");
        ATTACHMENT_TEXTURE_MAP.put("svdsreceiver", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("svdsextmag", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("svdsmag", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("svdspistolgrip", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("svdsbuffertube", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("svdsstock", "tarkov/dragonuv_svds");
        ATTACHMENT_TEXTURE_MAP.put("dvl10urbana", "tarkov/dvl10urbana");
        ATTACHMENT_TEXTURE_MAP.put("dvl10mag", "tarkov/dvl10urbana");
        ATTACHMENT_TEXTURE_MAP.put("g36cmuzzlebrake", "tarkov/g36");
        ATTACHMENT_TEXTURE_MAP.put("g36receiver", "tarkov/g36");
        ATTACHMENT_TEXTURE_MAP.put("g36extmag1", "tarkov/g36");
        ATTACHMENT_TEXTURE_MAP.put("g36extmag2", "tarkov/g36");
        ATTACHMENT_TEXTURE_MAP.put("g36mag", "tarkov/g36");
        ATTACHMENT_TEXTURE_MAP.put("g18creceiver", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("g18c50drum", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("g18cextmag", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("g18cmag", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("glock18cstock", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("g18cadapter", "tarkov/glock_18c");
        ATTACHMENT_TEXTURE_MAP.put("mp5kvertforegrip", "tarkov/hk_mp5k");
        ATTACHMENT_TEXTURE_MAP.put("mp5kreceiver", "tarkov/hk_mp5k");
        ATTACHMENT_TEXTURE_MAP.put("mp5mag", "tarkov/hk_mp5k");
        ATTACHMENT_TEXTURE_MAP.put("mp5kextmag1", "tarkov/hk_mp5k");
        ATTACHMENT_TEXTURE_MAP.put("mp5kextmag2", "tarkov/hk_mp5k");
        ATTACHMENT_TEXTURE_MAP.put("mp5sdreceiver", "tarkov/hk_mp5sd");
        ATTACHMENT_TEXTURE_MAP.put("mp5extmag", "tarkov/hk_mp5sd");
        ATTACHMENT_TEXTURE_MAP.put("mp5drummag", "tarkov/hk_mp5sd");
        ATTACHMENT_TEXTURE_MAP.put("mp5ddrummag", "tarkov/hk_mp5sd");
        ATTACHMENT_TEXTURE_MAP.put("hnybgrmuzzlebrake", "tarkov/honey_badger");
        ATTACHMENT_TEXTURE_MAP.put("hnybgrironsights", "tarkov/honey_badger");
        ATTACHMENT_TEXTURE_MAP.put("hnybgr", "tarkov/honey_badger");
        ATTACHMENT_TEXTURE_MAP.put("kar98k", "tarkov/kar98");
        ATTACHMENT_TEXTURE_MAP.put("m16a2receiver", "tarkov/m16a2");
        ATTACHMENT_TEXTURE_MAP.put("m16a2stock", "tarkov/m16a2");
        ATTACHMENT_TEXTURE_MAP.put("m17pistol", "tarkov/m17");
        ATTACHMENT_TEXTURE_MAP.put("m17mag", "tarkov/m17");
        ATTACHMENT_TEXTURE_MAP.put("m17extmag", "tarkov/m17");
        ATTACHMENT_TEXTURE_MAP.put("m870t", "tarkov/m870t");
        ATTACHMENT_TEXTURE_MAP.put("m1911a1", "tarkov/m1911a1");
        ATTACHMENT_TEXTURE_MAP.put("makarovpm", "tarkov/makarovpm");
        ATTACHMENT_TEXTURE_MAP.put("mk47muzzlebrake", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("mk47irons", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("mk47receiver", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("pmagak762", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("pmagak76245", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("molot40", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("mk47bt", "tarkov/mk47");
        ATTACHMENT_TEXTURE_MAP.put("mp7muzzlebrake", "tarkov/mp7");
        ATTACHMENT_TEXTURE_MAP.put("mp7ironsights", "tarkov/mp7");
        ATTACHMENT_TEXTURE_MAP.put("mp7receiver", "tarkov/mp7");
        ATTACHMENT_TEXTURE_MAP.put("mp7drummag", "tarkov/mp7");
        ATTACHMENT_TEXTURE_MAP.put("mp7mag", "tarkov/mp7");
        ATTACHMENT_TEXTURE_MAP.put("mp443grach", "tarkov/mp443grach");
        ATTACHMENT_TEXTURE_MAP.put("p90", "tarkov/p90");
        ATTACHMENT_TEXTURE_MAP.put("p90mag", "tarkov/p90");
        ATTACHMENT_TEXTURE_MAP.put("ppsh41", "tarkov/ppsh41");
        ATTACHMENT_TEXTURE_MAP.put("ppsh41mag", "tarkov/ppsh41");
        ATTACHMENT_TEXTURE_MAP.put("rpk16muzzlebrake", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("rpkhg", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("rpk16rearironsight", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("rpk16receiver", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("rpkdrummag", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("pgriprpk16", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("rpkbt", "tarkov/rpk16");
        ATTACHMENT_TEXTURE_MAP.put("sa58ironsights", "tarkov/sa58");
        ATTACHMENT_TEXTURE_MAP.put("sa58", "tarkov/sa58");
        ATTACHMENT_TEXTURE_MAP.put("sa58mag", "tarkov/sa58");
        ATTACHMENT_TEXTURE_MAP.put("saiga12receiver", "tarkov/saiga12");
        ATTACHMENT_TEXTURE_MAP.put("saiga12extmag", "tarkov/saiga12");
        ATTACHMENT_TEXTURE_MAP.put("saiga12mag", "tarkov/saiga12");
        ATTACHMENT_TEXTURE_MAP.put("saiga12kstock", "tarkov/saiga12");
        ATTACHMENT_TEXTURE_MAP.put("saiga12buffertube", "tarkov/saiga12");
        ATTACHMENT_TEXTURE_MAP.put("scarmuzzlebrake", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("scarbipod", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("scarhamrirons", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("scarhamr", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("kcigen2100", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("promag65", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("x15drum50", "tarkov/scar_hamr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrmuzzlebrake", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrbipod", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrironsights", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssr", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrmag1", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrmag2", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("scarssrmag3", "tarkov/scar_ssr");
        ATTACHMENT_TEXTURE_MAP.put("sksreceiver", "tarkov/sks_wooden");
        ATTACHMENT_TEXTURE_MAP.put("sr15muzzlebrake", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("sr15irons", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("sr15receiver", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("promag65b", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("pmag556b20", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("pmag556b30", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("pmag556b40", "tarkov/aug_a3");
        ATTACHMENT_TEXTURE_MAP.put("sr15bt", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("sr15stock", "tarkov/sr15");
        ATTACHMENT_TEXTURE_MAP.put("sr25ironsights", "tarkov/sr25");
        ATTACHMENT_TEXTURE_MAP.put("sr25", "tarkov/sr25");
        ATTACHMENT_TEXTURE_MAP.put("sr25mag", "tarkov/sr25");
        ATTACHMENT_TEXTURE_MAP.put("sv98rearsight", "tarkov/sv98");
        ATTACHMENT_TEXTURE_MAP.put("sv98", "tarkov/sv98");
        ATTACHMENT_TEXTURE_MAP.put("ump9receiver", "tarkov/ump9");
        ATTACHMENT_TEXTURE_MAP.put("ump9m15r", "tarkov/ump9");
        ATTACHMENT_TEXTURE_MAP.put("ump9m25r", "tarkov/ump9");
        ATTACHMENT_TEXTURE_MAP.put("vector9ironsights", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9drummag", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9extmag", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9mag", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9heavystock", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9stock", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9tacstock", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("vector9buffertube", "tarkov/vector9");
        ATTACHMENT_TEXTURE_MAP.put("pp19bt", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19vityaz", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19drummag", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19extmag", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19mag", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19stock", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19hg", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("pp19tachg", "tarkov/vityas");
        ATTACHMENT_TEXTURE_MAP.put("vssvintorez", "tarkov/vssvintorez");
        ATTACHMENT_TEXTURE_MAP.put("vssmag", "tarkov/vssvintorez");
        ATTACHMENT_TEXTURE_MAP.put("acog", "tarkov/acog");
        ATTACHMENT_TEXTURE_MAP.put("acogcanted", "tarkov/acogcanted");
        ATTACHMENT_TEXTURE_MAP.put("eoholo", "tarkov/eoholo");
        ATTACHMENT_TEXTURE_MAP.put("flirrs32", "tarkov/flirrs32");
        ATTACHMENT_TEXTURE_MAP.put("genericsuppressor", "tarkov/genericsuppressor");
        ATTACHMENT_TEXTURE_MAP.put("supp545", "tarkov/genericsuppressor");
        ATTACHMENT_TEXTURE_MAP.put("supp76239", "tarkov/genericsuppressor");
        ATTACHMENT_TEXTURE_MAP.put("supp76251", "tarkov/genericsuppressor");
        ATTACHMENT_TEXTURE_MAP.put("mountb13rail", "tarkov/mountb13rail");
        ATTACHMENT_TEXTURE_MAP.put("mountkobra", "tarkov/mountkobra");
        ATTACHMENT_TEXTURE_MAP.put("muzzlekrakenak", "tarkov/suppbrake556");
        ATTACHMENT_TEXTURE_MAP.put("muzzlepws", "tarkov/muzzlepws");
        ATTACHMENT_TEXTURE_MAP.put("okp7", "tarkov/okp7");
        ATTACHMENT_TEXTURE_MAP.put("okp7ak", "tarkov/okp7ak");
        ATTACHMENT_TEXTURE_MAP.put("pgripa3", "tarkov/pgripa3");
        ATTACHMENT_TEXTURE_MAP.put("pgripbcm", "tarkov/pgripbcm");
        ATTACHMENT_TEXTURE_MAP.put("pgriptd", "tarkov/pgriptd");
        ATTACHMENT_TEXTURE_MAP.put("pso1", "tarkov/pso1");
        ATTACHMENT_TEXTURE_MAP.put("retro2xak", "tarkov/retro2xak");
        ATTACHMENT_TEXTURE_MAP.put("rmrdot", "tarkov/rmrdot");
        ATTACHMENT_TEXTURE_MAP.put("scopekarrina", "tarkov/scopekarrina");
        ATTACHMENT_TEXTURE_MAP.put("scopevuduu", "tarkov/scopevuduu");
        ATTACHMENT_TEXTURE_MAP.put("sighthco", "tarkov/sighthco");
        ATTACHMENT_TEXTURE_MAP.put("sightolight", "tarkov/sightolight");
        ATTACHMENT_TEXTURE_MAP.put("srodot", "tarkov/srodot");
        ATTACHMENT_TEXTURE_MAP.put("stockgen", "tarkov/stockgen");
        ATTACHMENT_TEXTURE_MAP.put("stockheracqr", "tarkov/stockheracqr");
        ATTACHMENT_TEXTURE_MAP.put("stockprecise", "tarkov/stockprecise");
        ATTACHMENT_TEXTURE_MAP.put("stockscw", "tarkov/stockscw");
        ATTACHMENT_TEXTURE_MAP.put("stocktroym7a1", "tarkov/stocktroym7a1");
        ATTACHMENT_TEXTURE_MAP.put("suppbrake556", "tarkov/suppbrake556");
        ATTACHMENT_TEXTURE_MAP.put("taclaser", "tarkov/taclaser");
        ATTACHMENT_TEXTURE_MAP.put("ubflashlight", "tarkov/ubflashlight");
        ATTACHMENT_TEXTURE_MAP.put("ublight", "tarkov/ublight");
        ATTACHMENT_TEXTURE_MAP.put("ubrgen2", "tarkov/ubrgen2");
        ATTACHMENT_TEXTURE_MAP.put("valdayps320", "tarkov/valdayps320");
        ATTACHMENT_TEXTURE_MAP.put("cover6p1", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("cover6p34", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("coverb33", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("coverbastion", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("coverpdc", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("covertws", "tarkov/genducover");
        ATTACHMENT_TEXTURE_MAP.put("test_arms", "tarkov/pmc_operator2");
        ATTACHMENT_TEXTURE_MAP.put("verticalforegrip", "tarkov/verticalforegrip");
        ATTACHMENT_TEXTURE_MAP.put("mlokafgtacgrip", "tarkov/mlokafgtacgrip");
        ATTACHMENT_TEXTURE_MAP.put("cobratacticalgrip", "tarkov/cobratacticalgrip");
    }

    /**
     * Read once when the class loads, from the system property eftmod.railDebug. It is true only
     * when that property equals "true", ignoring case, so changing the property later has no
     * effect.
     */
    private static final boolean RAIL_DEBUG = Boolean.getBoolean("eftmod.railDebug");
    // Matches unnamed modelling-tool bones such as "bone", "group3", "cube12"
    private static final Pattern GENERIC_BONE = Pattern.compile("^(bone|group|cube|grp)\\d*$", Pattern.CASE_INSENSITIVE);
    /**
     * Bone names are matched as exact strings, so a bone named any other way is not picked up.
     */
    private static final String[] RECEIVER_MAG_BONES = new String[]{"mag_and_bullet", "magazine", "mag_and_lefthand", "lefthand_and_mag", "mag_and_lh"};

    /**
     * Each constant's ordinal() follows its declaration order, so reordering changes any stored
     * ordinal. FIRST_PERSON_LASERS is typed by this enum, so a slot can also hold FLASHLIGHT.
     */
    @Environment(value=EnvType.CLIENT)
    public static enum EmitterType {
        FLASHLIGHT,
        VISIBLE_LASER,
        IR_LASER;

    }

    /**
     * The scope shapes used as values in SCOPE_SHAPES.
     */
    @Environment(value=EnvType.CLIENT)
    public static enum ScopeShape {
        CIRCLE,
        SQUARE;

    }
}
