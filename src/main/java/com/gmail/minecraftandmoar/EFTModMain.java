package com.gmail.minecraftandmoar;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_1058;
import net.minecraft.class_1113;
import net.minecraft.class_12137;
import net.minecraft.class_1921;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2400;
import net.minecraft.class_241;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_6367;
import net.minecraft.class_7775;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.json.JSONObject;

    /**
     * Client-only entry point. Its state lives in static fields shared across the client.
     */
    @Environment(EnvType.CLIENT)
    public class EFTModMain implements ClientModInitializer {

    private static final boolean tweaksEnabled = false;
    private static final float THRESH_FOV  = 5.0F;
    public static boolean staticLodActive = false;

    public static boolean entityPipelineActive = false;
    public static boolean gasPipelineActive = false;
    /**
     * Null until an instance is assigned.
     */
    private static EFTModMain instance;

    public static boolean isHUDRed = false;
    public static boolean gasEffectsEnabled = true;

    private static boolean scrollCallbackRegistered = false;

    public static boolean lodEnabled = true;


    /**
     * Volatile makes a newly assigned frustum reference visible to other threads. It does not make
     * later changes inside the same frustum object visible.
     */
    public static volatile class_4604 renderFrustum;
    public static int lodRenderDistance = 512;
    public static int mediumLodDistance = 40;
    public static int staticRenderDistance = 32;
    public static class_7775 baker;
    public static boolean isReloading = false;
    public static int shadowRenderDistance = 16;
    public static boolean highlightingButton = false;
    public static boolean hoveringLimb = false;
    public static int hoveredLimb = 0;
    public static int nightVisionMode = 0;
    public static final int numDots = 50;
    public static int customModelRenderDistance = 160;
    public static boolean adsToggleMode = true;
    public static boolean clientAdsState = false;
    public static float limbHudAlwaysVisibleThreshold = 0.25F;
    public static boolean limbHudMonochrome = false;
    /**
     * In milliseconds: 5000 is 5 seconds.
     */
    public static float hudFadeStartMs = 5000.0F;
    /**
     * In milliseconds: 4000 is 4 seconds.
     */
    public static float limbHudFadeStartMs = 4000.0F;
    /**
     * Set when the class loads, so the first fade timing counts from startup rather than from a
     * real hotbar interaction.
     */
    public static long lastHotbarInteractionTime = System.currentTimeMillis();
    public static int lastShootTick = 0;
    public static int tickCountdown = 0;
    public static int deathCause = 0;
    public static float itemPitch = 0.0F;
    public static float itemYaw = 0.0F;
    public static double lastMouseX = 0;
    public static double lastMouseY = 0;
    public static class_304 reloadKeybind;
    public static class_304 unloadKeybind;
    public static class_304 switchFireKeybind;
    public static class_304 checkTimeKeybind;
    public static class_304 checkAmmoKeybind;
    public static class_304 traderMenuKeybind;
    public static class_304 hideoutModulesKeybind;
    public static class_304 nightVisionKeybind;
    public static class_304 secureContainerKeybind;
    public static class_304 inspectionKeybind;
    public static class_304 toggleEmitterKeybind;
    public static class_304 attachmentKeybind;
    public static boolean inspectionMode = false;
    public static boolean attachmentMode = false;
    /**
     * Kept as an int, separate from the double currentFov.
     */
    public static int savedFov = 70; // Default vanilla FOV

    /**
     * Null until assigned. RETICLE_PLANE_OFFSET, by contrast, starts at (0, 0).
     */
    public static class_241 RETICLE_SCREEN_POINT;

    /**
     * Null until assigned.
     */
    public static class_241 SCOPE_CENTER;

    public static class_241 RETICLE_PLANE_OFFSET = new class_241(0,0);

    public static boolean renderOn = false;

    public static float WEAPON_COLLISION = 0F;

    public static float WEAPON_COLLISION_RENDER = 0;

    public static boolean ROTATE_DOWN = false;

    public static boolean HIDE_LEFT_ARM = false;


    public static boolean scopeActive = false;
    public static boolean vigActive = false;
    public static boolean smokeActive = false;
    public static boolean armorActive = false;
    public static boolean terrainActive = false;
    public static boolean tracerActive = false;
    public static boolean laserQuadActive = false;
    public static boolean sunShadowActive = false;
    public static boolean bedrockShadowActive = false;

    public static boolean pointLightsDirty = true;

    public static boolean SHADOWS_ENABLED = true;
    public static boolean disableShadowsAfterLogin = false;

    public static final float SHADOW_TYPE_SUN = 0.0F;
    /**
     * Only the values 0, 1 and 2 are defined. Keep them distinct if any change.
     */
    public static final float SHADOW_TYPE_FLASHLIGHT = 1.0F;
    public static final float SHADOW_TYPE_LASER = 2.0F;

    public static final String MOD_ID = "eftmod";

    /**
     * Volatile gives every reader the latest written value. A compound update such as WORLD_ID++
     * is still not atomic.
     */
    public static volatile int WORLD_ID = 0;

    public static class_276 currentShadowTarget = null;

    public static class_12137 SHADOW_SAMPLER;

    public static Matrix4f currentSunViewProjection;

    /** Muzzle smoke particle type. */
    public static final class_2400 MUZZLE_SMOKE =
            (class_2400) class_2378.method_10230(class_7923.field_41180,
                    class_2960.method_60655(MOD_ID, "muzzle_smoke"),
                    FabricParticleTypes.simple(true));

    /**
     * Starts at the NONE sentinel rather than null, so hasFlash() can be called on it without a
     * null check.
     */
    public static MuzzleFlashSample currentMuzzleFlash = MuzzleFlashSample.NONE;
    /** -1 when no muzzle flash is active. */
    public static int muzzleFlashUntilTick = -1;
    public static boolean muzzleLightEmitted = false;

    /** Attachment emitters keyed by name. */
    public static final Map<String, List<Emitter>> SUB_ATTACHMENT_EMITTERS = new HashMap<>();

    /* ===== First-person weapon heat ===== */
    public static final float MAX_WEAPON_HEAT = 100f;
    /**
     * Starting from MAX_WEAPON_HEAT, cooling alone needs 100 / 0.12 ≈ 834 ticks to reach zero. At
     * 20 ticks per second that is about 42 seconds.
     */
    public static final float HEAT_COOLDOWN_PER_TICK = 0.12F;
    /**
     * ConcurrentHashMap rejects null keys and values, so store 0 rather than null for a cold
     * weapon.
     */
    public static final Map<UUID, Float> WEAPON_HEAT = new ConcurrentHashMap<>();
    public static float suppressionEffect = 0f;
    public static float concussionEffect = 0f;
    public static float hurtEffect = 0f;
    public static int PORTAL_FLAME = 420;
    /**
     * Concurrent, so it rejects null keys and values.
     */
    public static final Map<String, CustomBakedModel> MODEL_MAP = new ConcurrentHashMap<>();
    /**
     * Concurrent, so it rejects null keys and values.
     */
    public static final Map<UUID, CustomBakedModel> STATIC_MODELS_CACHE = new ConcurrentHashMap<>();

    /**
     * Concurrent, so it rejects null keys and values.
     */
    public static final Map<UUID, ModelBounds> STATIC_BOUNDS_CACHE = new ConcurrentHashMap<>();



    /**
     * A concurrent set, so several threads can mark keys. Set.add returns false when the key is
     * already present.
     */
    public static final Set<String> ALREADY_LOADING = ConcurrentHashMap.newKeySet();

    public static class_1058 PMC_ARM_SPRITE = null;

    /**
     * A plain HashMap. Every access must stay on one thread or be synchronized externally.
     */
    public static final java.util.Map<UUID, class_8685> SKIN_CACHE = new java.util.HashMap<>();

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     */
    public static final Map<UUID, CorpsePlayerEntity.CachedVisualState> RAGDOLL_CACHE = new HashMap<>();

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     */
    private static final Map<UUID, PendingCorpse> PENDING = new HashMap<>();

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     */
    public static final Map<UUID, Vector2f> ATTACHMENT_MOUNT_SCREEN_POSITIONS = new HashMap<>();
    public static boolean attachmentSelectingItem = false;
    public static UUID hoveredAttachmentMountId = null;
    public static String selectedAttachmentMount = null;

    /**
     * A plain ArrayList. Readers and writers must share one thread.
     */
    public static List<Flashlight> ACTIVE_FLASHLIGHTS = new ArrayList<>();
    /**
     * A plain ArrayList. Readers and writers must share one thread.
     */
    public static List<Laser> ACTIVE_LASERS = new ArrayList<>();

    /**
     * Each value holds a GPU buffer, so removing or replacing an entry without calling close() on
     * the old value leaves that buffer open.
     */
    private static final Map<UUID, BedrockShadowModel> BEDROCK_SHADOW_CACHE = new HashMap<>();

    /** Placed models waiting for their bedrock shadow geometry to be built. */
    private static final java.util.ArrayDeque<ClientPlacedModel> PENDING_BEDROCK_SHADOW_MODELS = new java.util.ArrayDeque<>();
    /**
     * Caps how many queued models are taken per tick. For example, 35 queued models take four
     * ticks: 10, 10, 10, then 5.
     */
    private static final int BEDROCK_SHADOW_MODELS_PER_TICK = 10;

    /**
     * Holds the ids of models queued in PENDING_BEDROCK_SHADOW_MODELS. Update the deque and this
     * set together so they list the same models.
     */
    private static final java.util.Set<java.util.UUID> PENDING_BEDROCK_SHADOW_IDS = new java.util.HashSet<>();

    @Environment(EnvType.CLIENT)
    private record BedrockShadowModel(GpuBuffer vertexBuffer, int vertexCount) {
        /**
         * The record owns its GPU buffer. Close it whenever an entry leaves BEDROCK_SHADOW_CACHE,
         * and never draw it after closing.
         */
        void close() {
            vertexBuffer.close();
        }
    }

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     */
    public static final Map<UUID, List<class_238>> COLLISIONS = new HashMap<>();

    /* crosshair texture identifiers. */
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE1 = class_2960.method_60655(MOD_ID, "textures/gui/acog.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE2 = class_2960.method_60655(MOD_ID, "textures/gui/eotechholo.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE3 = class_2960.method_60655(MOD_ID, "textures/gui/flirrs32.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE4 = class_2960.method_60655(MOD_ID, "textures/gui/okp7.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE5 = class_2960.method_60655(MOD_ID, "textures/gui/valdayps320.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE6 = class_2960.method_60655(MOD_ID, "textures/gui/pistolsight.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE7 = class_2960.method_60655(MOD_ID, "textures/gui/reddot.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE8 = class_2960.method_60655(MOD_ID, "textures/gui/razor.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE9 = class_2960.method_60655(MOD_ID, "textures/gui/sigtango.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE10 = class_2960.method_60655(MOD_ID, "textures/gui/svdscope.png");
    public static final class_2960 CUSTOM_CROSSHAIR_TEXTURE11 = class_2960.method_60655(MOD_ID, "textures/gui/sighthco.png");
    public static final class_2960 CUSTOM_EFT_LOGO_TEXTURE = class_2960.method_60655(MOD_ID, "textures/gui/ubey.png");
    /**
     * Uses the "minecraft" namespace instead of MOD_ID, so it names the game's own block atlas.
     */
    public static final class_2960 BLOCKS_ATLAS_IDENTIFIER = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
    /* muzzle flash sprite. */
    public static final class_2960 MUZZLE_FLARE_TEXTURE = class_2960.method_60655(MOD_ID, "textures/tarkov/muzzle_flare.png");
    /* muzzle smoke atlas. */
    public static final class_2960 MUZZLE_SMOKE_ATLAS = class_2960.method_60655(MOD_ID, "textures/tarkov/muzzle_smoke_atlas.png");
    /* tracer texture. */
    public static final class_2960 TRACER_TEXTURE = class_2960.method_60655(MOD_ID, "textures/gui/tracer_pixel.png");

    /**
     * Concurrent for the same reason as ALREADY_LOADING.
     */
    private static final java.util.Set<String> CACHE_LOADING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static int FIRST_PERSON_FLASHLIGHT_COUNT;

    /**
     * The CACHED_* maps and NO_REQ_BACKPACKS are plain HashMap and HashSet, with the same
     * single-thread rule as SKIN_CACHE.
     */
    public static final HashMap<String, String> CACHED_GUN_NAMES = new HashMap<>();

    public static final HashMap<String, String> CACHED_SCOPE_NAMES = new HashMap<>();

    public static final HashMap<String, String> CACHED_GRIP_NAMES = new HashMap<>();

    public static final HashMap<UUID, Integer> CACHED_BACKPACKS = new HashMap<>();

    public static final Set<UUID> NO_REQ_BACKPACKS = new HashSet<>();

    public static final HashMap<UUID, String> CACHED_BACKWEAPONS1 = new HashMap<>();
    public static final HashMap<UUID, String> CACHED_BACKWEAPONS2 = new HashMap<>();

    /**
     * A plain HashMap, unlike MODEL_MAP, which is concurrent.
     */
    public static final Map<String, CustomBakedModel> SUB_ATTACHMENT_MODELS = new HashMap<>();



    private static boolean SUB_ATTACHMENT_LOAD_STARTED = false;

    /**
     * Eight slots, the same number as MAX_FIRST_PERSON_FLASHLIGHTS. If either value changes,
     * change the other. Slots are null until a target is assigned.
     */
    public static final class_6367[] FLASH_SHADOW_TARGETS = new class_6367[8];


    public static class_6367 LASER_DEPTH_SCRATCH;
    public static int LASER_DEPTH_ARRAY_ID;
    /**
     * Sized like the other 32-slot laser arrays below. Any laser index must stay within 0 to 31,
     * or the access throws ArrayIndexOutOfBoundsException.
     */
    public static int[] LASER_DEPTH_FBOS = new int[32];
    private static int LASER_DEPTH_SOURCE_FBO = 0;

    /**
     * These three arrays share the length 32, and their elements start as null.
     */
    public static final Vector3f[] FIRST_PERSON_LASER_POSITIONS = new Vector3f[32];
    public static final Vector3f[] FIRST_PERSON_LASER_DIRECTIONS = new Vector3f[32];
    public static final Matrix4f[] FIRST_PERSON_LASER_VIEW_PROJECTIONS = new Matrix4f[32];




    /** The custom attachment mounts (scopes, rails etc.) */
    public static HashMap<String, MountPoint> mounts;
    /** Attachment mounts keyed by mount id. */
    public static final Map<UUID, MountPoint> ATTACHMENT_MOUNTS;
    public static final Map<UUID, String> ATTACHMENT_MOUNT_SCREEN_NAMES;

    public static final Vector3f[] FIRST_PERSON_FLASH_LOC;
    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTION;

    public static final EmitterType[] FIRST_PERSON_LASERS;

    /**
     * Must not exceed 32, the length of the laser arrays.
     */
    public static int FIRST_PERSON_LASER_COUNT;

    public static final Map<String, ZoomRange> ZOOMABLE_SCOPES;

    public static final Map<String, ScopeShape> SCOPE_SHAPES;

    public static final Matrix4f FIRST_PERSON_BOB_MATRIX;

    public static long RENDER_FRAME_ID;

    public static long LAST_ANIMATION_FRAME;

    public static RenderPipeline SCOPE_PIPELINE;
    public static class_1921 SCOPE_RENDER_TYPE;
    public static RenderPipeline COLLIMATOR_PIPELINE;
    public static class_1921 COLLIMATOR_RENDER_TYPE;
    public static RenderPipeline HOT_METAL_PIPELINE;
    public static class_1921 HOT_METAL_RENDER_TYPE;
    public static RenderPipeline FLARE_PIPELINE;
    public static class_1921 FLARE_RENDER_TYPE;
    public static RenderPipeline SMOKE_PIPELINE;
    public static class_1921 SMOKE_RENDER_TYPE;
    public static RenderPipeline TRACER_PIPELINE;
    public static class_1921 TRACER_RENDER_TYPE;
    public static RenderPipeline VIGNETTE_PIPELINE;
    public static RenderPipeline LASER_PIPELINE;
    public static class_1921 LASER_RENDER_TYPE;
    public static RenderPipeline ARMOR_PIPELINE;
    public static class_1921 ARMOR_RENDER_TYPE;
    public static RenderPipeline ARMOR_CUTOUT_PIPELINE;
    public static class_1921 ARMOR_CUTOUT_RENDER_TYPE;
    public static RenderPipeline SUN_PIPELINE;
    public static RenderPipeline MOON_PIPELINE;
    public static RenderPipeline ENTITY_PIPELINE;
    public static RenderPipeline BEDROCK_SHADOW_PIPELINE;
    public static class_1921 BEDROCK_SHADOW_RENDER_TYPE;
    public static RenderPipeline GAS_PIPELINE;
    public static class_1921 GAS_RENDER_TYPE;

    public static RenderPipeline ATTACHMENT_MARKER_PIPELINE;

    public static RenderPipeline RAIN_PIPELINE;
    public static class_1921 RAIN_RENDER_TYPE;
    public static RenderPipeline CLOUD_PIPELINE;

    public static RenderPipeline MARK_PIPELINE;
    public static class_1921 MARK_RENDER_TYPE;

    public static final RenderPipeline.Snippet TARKRAFT_TRACER_SNIPPET;

    public static final RenderPipeline.Snippet TARKRAFT_ATTACHMENT_MARKER_SNIPPET;
    public static final RenderPipeline.Snippet TARKRAFT_LASER_SNIPPET;
    public static final RenderPipeline.Snippet TARKRAFT_ITEM_SNIPPET;

    public static RenderPipeline TERRAIN_PIPELINE;
    public static class_1921 TERRAIN_RENDER_TYPE;

    /** Shared terrain pipeline state. */
    public static final RenderPipeline.Snippet EFT_TERRAIN_SNIPPET;

    public static RenderPipeline TERRAIN_CUTOUT_PIPELINE;
    public static class_1921 TERRAIN_CUTOUT_RENDER_TYPE;

    public static RenderPipeline TERRAIN_SHADOW_PIPELINE;
    public static class_1921 TERRAIN_SHADOW_RENDER_TYPE;
    public static final RenderPipeline.Snippet EFT_TERRAIN_SHADOW_SNIPPET;

    public static RenderPipeline TERRAIN_SHADOW_CUTOUT_PIPELINE;
    public static class_1921 TERRAIN_SHADOW_CUTOUT_RENDER_TYPE;

    public static final RenderPipeline.Snippet EFT_BEDROCK_SHADOW_SNIPPET;
    public static final RenderPipeline.Snippet EFT_ENTITY_SNIPPET;

    public static final class_2960 TARKRAFT_POST;

    public static final ArrayList<String> gunFolderNames;
    public static final ArrayList<String> attachmentFolderNames;

    private static boolean currentlyZoomed;
    public static boolean zoomDirty;
    private static boolean originalSmoothCameraEnabled;

    public static final class_310 client;

    public static Vector3f LAST_OPTIC_POS;
    public static Matrix4f OPTIC_ANIMATION_DELTA;
    public static Vector3f IRON_VIEW_POS;
    public static Vector3f MUZZLE_LOC;

    /**
     * Must match the length of FLASH_SHADOW_TARGETS.
     */
    public static final int MAX_FIRST_PERSON_FLASHLIGHTS = 8;

    public static final Vector3f[] FIRST_PERSON_FLASH_POSITIONS;

    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTIONS;

    public static boolean ANIMATION_PLAYING;
    public static long lastNs;
    private static JSONObject TEST_ARMS_CACHE;
    public static String currentScope;
    public static String currentReceiver;
    public static int vibe;
    public static boolean isRecoilAnimationPlaying;
    public static double zoomLevel;
    public static double currentFov;
    public static boolean isShooting;
    public static int effectMask;
    public static float scrollDelta;
    public static float currentCaptureLevel;
    private static int lastClickStep;

    /**
     * These four are instance fields, unlike the rest of the class, so they are only reachable
     * through an EFTModMain object.
     */
    public float serverRecoilYawImpulse = 0.0F;
    public float serverRecoilPitchImpulse = 0.0F;
    public float serverRecoilYawImpulse2 = 0.0F;
    public float serverRecoilPitchImpulse2 = 0.0F;

    public static float recoilShock;
    public static UUID uuid;
    public static int shotsQueued;
    public static double nextAudioTick;

    /**
     * A plain HashMap, unlike VISIBLE_MODELS and CULL_DATA. Every access must stay on one thread
     * or be synchronized externally.
     */
    public static final HashMap<UUID, ClientPlacedModel> MODELS_TO_RENDER;
    /**
     * Concurrent, unlike MODELS_TO_RENDER above, and it rejects null keys and values.
     */
    public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS;
    public static final ExecutorService CULLING_EXECUTOR;
    public static final List<ClientPlacedModel> MODEL_LIST_CACHE;
    /**
     * Non-blocking. poll() returns null when the queue is empty instead of waiting.
     */
    public static final ConcurrentLinkedQueue<ClientPlacedModel> RAYCAST_QUEUE;
    /**
     * Concurrent, so it rejects null keys and values.
     */
    public static final ConcurrentHashMap<UUID, ModelCullData> CULL_DATA;
    public static final Queue<String> incomingSounds;
    /**
     * Its key and value types follow from the declaration, but the implementation is not shown
     * here, so make no thread-safety assumptions.
     */
    public static final Map<UUID, class_1113> activeSounds;
    public static final Map<String, String> ATTACHMENT_TEXTURE_MAP;
    private static final boolean RAIL_DEBUG;
    private static final Pattern GENERIC_BONE;
    private static final String[] RECEIVER_MAG_BONES;

    @Environment(EnvType.CLIENT)
    public record PendingCorpse(UUID playerUUID, UUID corpseUUID, int poseType, int fallSide) {}

    @Environment(EnvType.CLIENT)
    public enum ScopeShape { CIRCLE, SQUARE }

    /** Copies the location and matrix it is given. */
    @Environment(EnvType.CLIENT)
    public record MountPoint(UUID id, String name, String type, Vector3f location, Matrix4f matrix) {
        /**
         * Copies the location and matrix, so later changes to the caller's vectors or matrix never
         * reach a stored mount, and changes to this mount never reach the caller.
         */
        public MountPoint {
            // Makes the copy of the location.
            location = new Vector3f(location);
            // Makes the copy of the matrix.
            matrix = new Matrix4f(matrix);
        }
    }

    /**
     * Unlike MountPoint, this record keeps the vectors it is given without copying them. Mutating
     * the caller's Vector3f afterwards changes this flashlight too.
     */
    @Environment(EnvType.CLIENT)
    public record Flashlight(Vector3f position, Vector3f direction, int priority) {}

    /**
     * Keeps the given vectors and params by reference, like Flashlight.
     */
    @Environment(EnvType.CLIENT)
    public record Laser(Vector3f position, Vector3f direction, Vector4f params, int priority) {}

    /**
     * Keeps the given vectors by reference, like Flashlight.
     */
    @Environment(EnvType.CLIENT)
    public record Emitter(Vector3f position, Vector3f direction, EmitterType type) {}

    @Environment(EnvType.CLIENT)
    public enum EmitterType { FLASHLIGHT, VISIBLE_LASER, IR_LASER }

    /**
     * Muzzle flash sprite state; {@link #NONE} when no flash is shown.
     */
    @Environment(EnvType.CLIENT)
    public record MuzzleFlashSample(
            MuzzleFlashType type,
            float scale,
            boolean textureOverlay,
            float textureRotation,
            float textureScale) {

        /**
         * Sentinel for no flash. Its textureScale is 1 rather than 0, and hasFlash() returns false
         * for it.
         */
        public static final MuzzleFlashSample NONE =
                new MuzzleFlashSample(MuzzleFlashType.NONE,
                        0.0f,
                        false, 0.0f, 1.0f);

        /**
         * Only the type decides this. A sample with scale 0 but a real type still counts as a
         * flash.
         */
        public boolean hasFlash() {
            return type != MuzzleFlashType.NONE;
        }
    }

}
