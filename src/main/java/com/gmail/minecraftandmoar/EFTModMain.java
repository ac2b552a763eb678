/*
 * Wires the mod into the Fabric client. onInitializeClient registers tick, world-render, screen
 * and lifecycle callbacks and the payload types with their receivers, and a CLIENT_STARTED step
 * builds every render pipeline. Part lists from item data resolve to per-part Bedrock JSON files,
 * which combineBedrockGeometries merges and bakeBedrockGeoJson, bakeBoneRecursive, renderCube and
 * putQuad bake into quads. Placed models arrive through handleModelsPacket, pass budgeted
 * visibility checks into VISIBLE_MODELS, and are drawn after entities and into the sun, flashlight
 * and laser depth passes. Shared state lives in static fields that packet handlers and tick
 * callbacks write and renderers read.
 */
package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.Particles.Provider;
import com.gmail.minecraftandmoar.audio.AcousticFx;
import com.gmail.minecraftandmoar.audio.EfxAudio;
import com.gmail.minecraftandmoar.gui.LimbData;
import com.gmail.minecraftandmoar.gui.WeaponLoreTooltip;
import com.gmail.minecraftandmoar.render.BarrelHeat;
import com.gmail.minecraftandmoar.render.BulletMarks;
import com.gmail.minecraftandmoar.render.ClientLaserRenderer;
import com.gmail.minecraftandmoar.render.FirstPersonSpace;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.gmail.minecraftandmoar.render.GrenadeClient;
import com.gmail.minecraftandmoar.render.GrenadeExplosion;
import com.gmail.minecraftandmoar.render.LaserBeamData;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.gmail.minecraftandmoar.render.ShotgunBlast;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import io.netty.buffer.ByteBuf;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_1007;
import net.minecraft.class_1011;
import net.minecraft.class_10419;
import net.minecraft.class_1058;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_10868;
import net.minecraft.class_1088;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_11280;
import net.minecraft.class_11515;
import net.minecraft.class_11532;
import net.minecraft.class_12137;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2400;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_276;
import net.minecraft.class_2804;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3665;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4590;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_4730;
import net.minecraft.class_6367;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_7775;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_793;
import net.minecraft.class_804;
import net.minecraft.class_809;
import net.minecraft.class_8685;
import net.minecraft.class_8710.class_9154;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_9909;
import net.minecraft.class_9916;
import net.minecraft.class_9923;
import net.minecraft.class_9925;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Unique;

    /**
     * Client-only entry point. Its state lives in static fields shared across the client.
     *
     * Client-only Fabric entry point. All of the shared state here is static and is set up once, when
     * the class loads, in the order the fields and static blocks appear.
     *
     * Client-only holder for the mod's render pipelines and render types. The non-final fields stay
     * null until their init method runs, and every render type built here reads its pipeline field, so
     * each pipeline must be initialized before anything that uses it.
     *
     * Client entry point: the client-side packet records and the handlers that apply incoming
     * network packets to cached state and the game world.
     *
     * Client-side packet records on the "tarkov" namespace. Each one pairs a PACKET_ID with a codec,
     * and that codec's field order is the wire format, so both ends must agree on it field by field.
     */
    @Environment(EnvType.CLIENT)
    public class EFTModMain implements ClientModInitializer {

    private static final boolean tweaksEnabled = false;
    private static final float THRESH_FOV  = 5.0F;
    public static boolean staticLodActive = false;

    public static boolean entityPipelineActive = false;
    public static boolean gasPipelineActive = false;
    /**
     * Set to the initializer object in onInitializeClient. The consume*Impulse methods and
     * handleSoundsPacket dereference it, so calling them before initialization throws a
     * NullPointerException.
     */
    private static EFTModMain instance;

    public static boolean isHUDRed = false;
    public static boolean gasEffectsEnabled = true;

    /**
     * Guards the START_CLIENT_TICK callback that swaps in the GLFW scroll wrapper, so the wrapper
     * is installed on the first tick only and never wraps itself.
     */
    private static boolean scrollCallbackRegistered = false;

    public static boolean lodEnabled = true;


    public static volatile class_4604 renderFrustum;
    public static int lodRenderDistance = 512;
    public static int mediumLodDistance = 40;
    public static int staticRenderDistance = 32;
    public static class_7775 baker;
    public static boolean isReloading = false;
    /**
     * Read by computeSunViewProjection, which multiplies it by 8 for the half-width of the sun's
     * orthographic box. The default 16 gives ±128 blocks, a 256-block square spread over 4096
     * texels, so one shadow texel covers 0.0625 blocks. Doubling it to 32 doubles the texel size
     * to 0.125 blocks.
     */
    public static int shadowRenderDistance = 16;
    public static boolean highlightingButton = false;
    public static boolean hoveringLimb = false;
    public static int hoveredLimb = 0;
    public static int nightVisionMode = 0;
    public static final int numDots = 50;
    /**
     * Compared against the squared camera distance in the after-entities model draw. The default
     * 160 gives 25,600, so a model 150 blocks away (22,500) is drawn and one 170 away (28,900) is
     * skipped. The square is taken in int arithmetic, so the value has to stay at or below 46,340
     * for it to remain positive.
     */
    public static int customModelRenderDistance = 160;
    public static boolean adsToggleMode = true;
    public static boolean clientAdsState = false;
    public static float limbHudAlwaysVisibleThreshold = 0.25F;
    public static boolean limbHudMonochrome = false;
    public static float hudFadeStartMs = 5000.0F;
    public static float limbHudFadeStartMs = 4000.0F;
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
    public static int savedFov = 70; // Default vanilla FOV

    public static class_241 RETICLE_SCREEN_POINT;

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

    // Set when point light data has changed; the GPU buffer is only rebuilt then
    public static boolean pointLightsDirty = true;

    /**
     * Read when a SunShadowUniform is written (its second component becomes 0 when this is on and
     * 5 when off) and by addShadowPass, which still clears the shadow target but skips every
     * caster draw while it is false. After changing it, the shadow dirty flags must be raised, as
     * the login tick does, or ensureSunTerrainShadowSlice keeps serving the slice built with the
     * old value.
     */
    public static boolean SHADOWS_ENABLED = true;
    /**
     * A one-shot request. The first END_CLIENT_TICK that sees it set and finds both a world and a
     * player clears it, turns SHADOWS_ENABLED off and marks the sun, flashlight, laser and
     * point-light data dirty.
     */
    public static boolean disableShadowsAfterLogin = false;

    /**
     * These three values match the shadowType passed to SunShadowUniform, but the passes write
     * literals: addShadowPass uses 0, addFlashShadowPass 1 and addLaserDepthPass 2. Changing a
     * constant here alone does not change what those passes upload.
     */
    public static final float SHADOW_TYPE_SUN = 0.0F;
    public static final float SHADOW_TYPE_FLASHLIGHT = 1.0F;
    public static final float SHADOW_TYPE_LASER = 2.0F;

    public static final String MOD_ID = "eftmod";

    /**
     * Volatile gives every reader the latest written value. A compound update such as WORLD_ID++
     * is still not atomic.
     *
     * Incremented on each "clearmodels" reset; volatile so the new value is visible to threads
     * other than the one that wrote it.
     */
    public static volatile int WORLD_ID = 0;

    /**
     * Assigned inside addShadowPass's execute callback to the target the frame graph hands out for
     * that frame, so it only refers to the current frame's shadow map after that pass has run.
     */
    public static class_276 currentShadowTarget = null;

    public static class_12137 SHADOW_SAMPLER;

    /**
     * A copy of the last sun view-projection built by addShadowPass. ensureSunTerrainShadowSlice
     * returns without building anything while this is still null, which is the case until the
     * first shadow pass has executed.
     */
    public static Matrix4f currentSunViewProjection;

    /**
     * Muzzle smoke particle type.
     *
     * Registered when the class loads. The true argument is Fabric's alwaysSpawn flag for simple
     * particle types.
     */
    public static final class_2400 MUZZLE_SMOKE =
            (class_2400) class_2378.method_10230(class_7923.field_41180,
                    class_2960.method_60655(MOD_ID, "muzzle_smoke"),
                    FabricParticleTypes.simple(true));

    /**
     * Starts as NONE, whose hasFlash() is false. Being a record, the sample cannot be edited in
     * place, so a new flash means assigning a new sample here.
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
     * The per-tick decay registered in onInitializeClient subtracts the same 0.12 each tick, so a
     * weapon at the cap of 100 needs ceil(100 / 0.12) = 834 ticks to reach zero and leave
     * WEAPON_HEAT.
     */
    public static final float HEAT_COOLDOWN_PER_TICK = 0.12F;
    /**
     * ConcurrentHashMap rejects null keys and values, so store 0 rather than null for a cold
     * weapon.
     *
     * Per-weapon heat is keyed by UUID and written through addWeaponHeat.
     */
    public static final Map<UUID, Float> WEAPON_HEAT = new ConcurrentHashMap<>();
    public static float suppressionEffect = 0f;
    public static float concussionEffect = 0f;
    public static float hurtEffect = 0f;
    /** Effect id that spawns a portal flame instead of an explosion effect. */
    public static int PORTAL_FLAME = 420;
    public static final Map<String, CustomBakedModel> MODEL_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by the placed model's UUID, not by its model id, so two placements of the same model
     * are baked and stored separately. Filled by the bake tasks the after-entities draw schedules
     * on the client, and emptied by a "clearmodels" reset. buildBedrockShadowModel also reads it,
     * so a model has no shadow buffer until its bake has landed here.
     */
    public static final Map<UUID, CustomBakedModel> STATIC_MODELS_CACHE = new ConcurrentHashMap<>();

    /**
     * Written right after STATIC_MODELS_CACHE with ModelBounds.compute of the same baked model,
     * and cleared together with it on reset, so both maps hold the same keys.
     */
    public static final Map<UUID, ModelBounds> STATIC_BOUNDS_CACHE = new ConcurrentHashMap<>();



    public static final Set<String> ALREADY_LOADING = ConcurrentHashMap.newKeySet();

    /**
     * Filled on first use by getPmcArmSprite and never reset here, so the sprite found by the
     * first lookup is reused for every arm bone in every later bake.
     */
    public static class_1058 PMC_ARM_SPRITE = null;

    /**
     * A plain HashMap keyed by player UUID. spawnCorpseFromCache reads it first and only falls
     * back to the player list entry, then to a generated profile, when no skin is stored here.
     */
    public static final java.util.Map<UUID, class_8685> SKIN_CACHE = new java.util.HashMap<>();

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     *
     * Keyed by corpse UUID, the same key PENDING uses for the matching entry.
     */
    public static final Map<UUID, CorpsePlayerEntity.CachedVisualState> RAGDOLL_CACHE = new HashMap<>();

    /**
     * Filled by handleBodyPacket and drained by an END_CLIENT_TICK callback. An entry stays queued
     * while its RAGDOLL_CACHE state is missing or its chunk is not loaded, and is removed only
     * after spawnCorpseFromCache has been called for it; a second body packet for the same corpse
     * UUID replaces the waiting entry.
     */
    private static final Map<UUID, PendingCorpse> PENDING = new HashMap<>();

    public static final Map<UUID, Vector2f> ATTACHMENT_MOUNT_SCREEN_POSITIONS = new HashMap<>();
    public static boolean attachmentSelectingItem = false;
    public static UUID hoveredAttachmentMountId = null;
    public static String selectedAttachmentMount = null;

    /**
     * Read when the frame graph is built. addFlashShadowPass uses at most the first 8 entries and
     * pairs entry i with perCameraChunks[i] and FLASH_SHADOW_TARGETS[i]. The field can be replaced
     * with a new list, and each pass captures the Flashlight object itself, so later list changes
     * do not affect a pass already added.
     */
    public static List<Flashlight> ACTIVE_FLASHLIGHTS = new ArrayList<>();
    /**
     * addLaserDepthPass uses at most the first 32 entries. Entry i renders into depth layer i, and
     * entries with an index below FIRST_PERSON_LASER_COUNT take the precomputed
     * FIRST_PERSON_LASER_VIEW_PROJECTIONS[i] instead of computeLaserViewProjection.
     */
    public static List<Laser> ACTIVE_LASERS = new ArrayList<>();

    /**
     * Owns one GPU vertex buffer per placed-model UUID. Only the "clearmodels" branch of
     * handleModelsPacket closes and removes entries, so a buffer lives until the next reset even
     * after its model leaves VISIBLE_MODELS.
     */
    private static final Map<UUID, BedrockShadowModel> BEDROCK_SHADOW_CACHE = new HashMap<>();

    /**
     * Placed models waiting for their bedrock shadow geometry to be built.
     *
     * Queue of models awaiting a bedrock shadow build. PENDING_BEDROCK_SHADOW_IDS mirrors its ids
     * to reject duplicates.
     */
    private static final java.util.ArrayDeque<ClientPlacedModel> PENDING_BEDROCK_SHADOW_MODELS = new java.util.ArrayDeque<>();
    /**
     * Caps how many queued models the shadow tick handles per tick. Thirty-five waiting models
     * take four ticks (10, 10, 10, 5). Models dropped because they are already cached or no longer
     * visible still use up a slot of the budget.
     */
    private static final int BEDROCK_SHADOW_MODELS_PER_TICK = 10;

    /**
     * Ids leave this set as soon as the shadow tick polls them, so a model that was skipped for
     * being invisible can be queued again the next time a raycast finds it visible.
     */
    private static final java.util.Set<java.util.UUID> PENDING_BEDROCK_SHADOW_IDS = new java.util.HashSet<>();

    @Environment(EnvType.CLIENT)
    private record BedrockShadowModel(GpuBuffer vertexBuffer, int vertexCount) {
        void close() {
            vertexBuffer.close();
        }
    }

    /**
     * A plain HashMap, with the same single-thread rule as SKIN_CACHE.
     *
     * Every list in this map is scanned by getAllCollisions on each query.
     *
     * Each value is the full box list for one UUID, replaced whole by every collision packet.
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
    public static final class_2960 BLOCKS_ATLAS_IDENTIFIER = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
    /* muzzle flash sprite. */
    public static final class_2960 MUZZLE_FLARE_TEXTURE = class_2960.method_60655(MOD_ID, "textures/tarkov/muzzle_flare.png");
    /* muzzle smoke atlas. */
    public static final class_2960 MUZZLE_SMOKE_ATLAS = class_2960.method_60655(MOD_ID, "textures/tarkov/muzzle_smoke_atlas.png");
    /* tracer texture. */
    public static final class_2960 TRACER_TEXTURE = class_2960.method_60655(MOD_ID, "textures/gui/tracer_pixel.png");

    private static final java.util.Set<String> CACHE_LOADING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static int FIRST_PERSON_FLASHLIGHT_COUNT = 0;

    public static final HashMap<String, String> CACHED_GUN_NAMES = new HashMap<>();

    public static final HashMap<String, String> CACHED_SCOPE_NAMES = new HashMap<>();

    public static final HashMap<String, String> CACHED_GRIP_NAMES = new HashMap<>();

    public static final HashMap<UUID, Integer> CACHED_BACKPACKS = new HashMap<>();

    public static final Set<UUID> NO_REQ_BACKPACKS = new HashSet<>();

    public static final HashMap<UUID, String> CACHED_BACKWEAPONS1 = new HashMap<>();
    public static final HashMap<UUID, String> CACHED_BACKWEAPONS2 = new HashMap<>();

    public static final Map<String, CustomBakedModel> SUB_ATTACHMENT_MODELS = new HashMap<>();



    private static boolean SUB_ATTACHMENT_LOAD_STARTED = false;

    public static final class_6367[] FLASH_SHADOW_TARGETS = new class_6367[8];


    public static class_6367 LASER_DEPTH_SCRATCH;
    public static int LASER_DEPTH_ARRAY_ID = 0;
    public static int[] LASER_DEPTH_FBOS = new int[32];
    private static int LASER_DEPTH_SOURCE_FBO = 0;

    public static final Vector3f[] FIRST_PERSON_LASER_POSITIONS = new Vector3f[32];
    public static final Vector3f[] FIRST_PERSON_LASER_DIRECTIONS = new Vector3f[32];
    public static final Matrix4f[] FIRST_PERSON_LASER_VIEW_PROJECTIONS = new Matrix4f[32];

    static {
        for (int i = 0; i < 32; i++) {
            FIRST_PERSON_LASER_POSITIONS[i] = new Vector3f();
            FIRST_PERSON_LASER_DIRECTIONS[i] = new Vector3f();
            FIRST_PERSON_LASER_VIEW_PROJECTIONS[i] = new Matrix4f();
        }
    }




    /**
     * The custom attachment mounts (scopes, rails etc.)
     *
     * This field is not final, so it can be replaced outright. It is also a plain HashMap with no
     * thread safety.
     */
    public static HashMap<String, MountPoint> mounts = new HashMap<String, MountPoint>();
    /** Attachment mounts keyed by mount id. */
    public static final Map<UUID, MountPoint> ATTACHMENT_MOUNTS = new HashMap<UUID, MountPoint>();
    public static final Map<UUID, String> ATTACHMENT_MOUNT_SCREEN_NAMES = new HashMap<UUID, String>();

    public static final Vector3f[] FIRST_PERSON_FLASH_LOC = new Vector3f[8];
    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTION = new Vector3f[8];
    public static final Vector3f[] FIRST_PERSON_LASER_LOC = new Vector3f[32];
    public static final Vector3f[] FIRST_PERSON_LASER_DIRECTION = new Vector3f[32];

    public static final EmitterType[] FIRST_PERSON_LASERS = new EmitterType[32];

    /**
     * Must not exceed 32, the length of the laser arrays.
     *
     * Starts at 0 and must stay between 0 and 32, the length of the laser arrays.
     */
    public static int FIRST_PERSON_LASER_COUNT = 0;

    public static final Map<String, ZoomRange> ZOOMABLE_SCOPES = Map.ofEntries(Map.entry("flirrs32", new ZoomRange(8.25f, 15.0f)), Map.entry("valdayps320", new ZoomRange(6.0f, 12.0f)), Map.entry("scopevuduu", new ZoomRange(6.0f, 12.0f)), Map.entry("scopekarrina", new ZoomRange(6.0f, 12.0f)));

    public static final Map<String, ScopeShape> SCOPE_SHAPES = Map.ofEntries(Map.entry("acog", ScopeShape.CIRCLE), Map.entry("acogcanted", ScopeShape.CIRCLE), Map.entry("pso1", ScopeShape.CIRCLE), Map.entry("valdayps320", ScopeShape.CIRCLE), Map.entry("okp7", ScopeShape.CIRCLE), Map.entry("okp7ak", ScopeShape.CIRCLE), Map.entry("retro2xak", ScopeShape.CIRCLE), Map.entry("scopevuduu", ScopeShape.CIRCLE), Map.entry("scopekarrina", ScopeShape.CIRCLE), Map.entry("srodot", ScopeShape.CIRCLE), Map.entry("flirrs32", ScopeShape.SQUARE), Map.entry("rmrdot", ScopeShape.SQUARE), Map.entry("eoholo", ScopeShape.SQUARE), Map.entry("sighthco", ScopeShape.SQUARE), Map.entry("sightolight", ScopeShape.SQUARE));

    public static final Matrix4f FIRST_PERSON_BOB_MATRIX = new Matrix4f().identity();

    public static long RENDER_FRAME_ID = 0L;

    public static long LAST_ANIMATION_FRAME = -1L;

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

    public static final RenderPipeline.Snippet TARKRAFT_TRACER_SNIPPET = RenderPipeline.builder(class_10799.field_60127).withUniform("TracerData", class_10789.field_60031).withVertexShader(class_2960.method_60655("eftmod", "core/tracer")).withFragmentShader(class_2960.method_60655("eftmod", "core/tracer")).withBlend(BlendFunction.TRANSLUCENT).withCull(false).withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382).buildSnippet();

    public static final RenderPipeline.Snippet TARKRAFT_ATTACHMENT_MARKER_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withVertexShader(class_2960.method_60655("eftmod", "core/attachment_marker")).withFragmentShader(class_2960.method_60655("eftmod", "core/attachment_marker")).withCull(false).withDepthWrite(false).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();
    public static final RenderPipeline.Snippet TARKRAFT_LASER_SNIPPET = RenderPipeline.builder(class_10799.field_60127).withUniform("LaserDepthData", class_10789.field_60031).withUniform("LaserCameraData", class_10789.field_60031).withSampler("LaserDepthMap").withVertexShader(class_2960.method_60655("eftmod", "core/laser")).withFragmentShader(class_2960.method_60655("eftmod", "core/laser")).withBlend(BlendFunction.TRANSLUCENT).withCull(false).withDepthWrite(false).withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST).withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382).buildSnippet();
    public static final RenderPipeline.Snippet TARKRAFT_ITEM_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withSampler("Sampler2").withBlend(BlendFunction.TRANSLUCENT).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();

    public static RenderPipeline TERRAIN_PIPELINE;
    public static class_1921 TERRAIN_RENDER_TYPE;

    /**
     * Shared terrain pipeline state.
     *
     * The eight FlashShadowMap samplers, numbered 0 to 7, line up with the 8 slots of the
     * first-person flash arrays. Adding a flash slot also needs another sampler here, and the
     * shader must declare every sampler under exactly these names.
     */
    public static final RenderPipeline.Snippet EFT_TERRAIN_SNIPPET = RenderPipeline.builder(class_10799.field_56853).withSampler("SunShadowMap").withSampler("FlashShadowMap0").withSampler("FlashShadowMap1").withSampler("FlashShadowMap2").withSampler("FlashShadowMap3").withSampler("FlashShadowMap4").withSampler("FlashShadowMap5").withSampler("FlashShadowMap6").withSampler("FlashShadowMap7").withSampler("LaserDepthMap").withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_terrain")).withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_terrain")).buildSnippet();

    public static RenderPipeline TERRAIN_CUTOUT_PIPELINE;
    public static class_1921 TERRAIN_CUTOUT_RENDER_TYPE;

    public static RenderPipeline TERRAIN_SHADOW_PIPELINE;
    public static class_1921 TERRAIN_SHADOW_RENDER_TYPE;
    public static final RenderPipeline.Snippet EFT_TERRAIN_SHADOW_SNIPPET = RenderPipeline.builder(class_10799.field_56853).withSampler("Sampler0").withVertexShader(class_2960.method_60655("eftmod", "core/terrain_shadow")).withFragmentShader(class_2960.method_60655("eftmod", "core/terrain_shadow")).buildSnippet();

    public static RenderPipeline TERRAIN_SHADOW_CUTOUT_PIPELINE;
    public static class_1921 TERRAIN_SHADOW_CUTOUT_RENDER_TYPE;

    public static final RenderPipeline.Snippet EFT_BEDROCK_SHADOW_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withVertexShader(class_2960.method_60655("eftmod", "core/bedrock_shadow")).withFragmentShader(class_2960.method_60655("eftmod", "core/bedrock_shadow")).withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27379).withCull(false).buildSnippet();
    public static final RenderPipeline.Snippet EFT_ENTITY_SNIPPET = RenderPipeline.builder(class_10799.field_60128).withSampler("Sampler0").withSampler("Sampler2").withBlend(BlendFunction.TRANSLUCENT).withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).buildSnippet();

    public static final class_2960 TARKRAFT_POST = class_2960.method_60655("eftmod", "tarkraft");

    public static final ArrayList<String> gunFolderNames = new ArrayList<String>(Arrays.asList("ADAR 2-15", "AK-12", "AK-74", "AK-74M", "AK-109", "AKS-74U", "AR-10", "AS VAL", "AUG A3", "Colt 933 Commando", "DB ST", "DB 50", "Dragunov SVDS", "DVL-10 Urbana", "G36", "Glock 18C", "Honey Badger .300 BLK", "Karabiner 98k", "M16A2", "M17", "M870T", "M1911A1", "Makarov PM", "Mk47 Mutant", "MP5K", "MP5SD", "MP7", "MP-443 Grach", "P90", "PP-19-01 Vityaz", "PPSh-41", "RPK-16", "SA-58", "SAIGA-12", "SCAR HAMR", "SCAR SSR", "SKS", "SR-15", "SR-25", "SV-98", "UMP-9", "Vector-9", "VSS Vintorez"));
    public static final ArrayList<String> attachmentFolderNames = new ArrayList<String>(Arrays.asList("1 - BarrelMods", "2 - Handguard", "3 - Grips", "4 - Barrel", "5 - Scopes", "6 - Receiver", "7 - Magazines", "8 - Stocks", "9 - Pistol Grips", "10 - Mounts", "11 - Dust Cover", "12 - Stock Adapter"));

    private static boolean currentlyZoomed;
    public static boolean zoomDirty = false;
    private static boolean originalSmoothCameraEnabled;

    public static final class_310 client = class_310.method_1551();

    public static Vector3f LAST_OPTIC_POS;
    public static Matrix4f OPTIC_ANIMATION_DELTA;
    public static Vector3f IRON_VIEW_POS;
    public static Vector3f MUZZLE_LOC;

    public static final int MAX_FIRST_PERSON_FLASHLIGHTS = 8;

    public static final Vector3f[] FIRST_PERSON_FLASH_POSITIONS = new Vector3f[8];

    public static final Vector3f[] FIRST_PERSON_FLASH_DIRECTIONS = new Vector3f[8];

    static {
        for (int i = 0; i < 8; i++) {
            FIRST_PERSON_FLASH_POSITIONS[i] = new Vector3f();
            FIRST_PERSON_FLASH_DIRECTIONS[i] = new Vector3f();
        }
    }

    public static boolean ANIMATION_PLAYING = false;
    public static long lastNs = System.nanoTime();
    private static JSONObject TEST_ARMS_CACHE;
    public static String currentScope = "";
    public static String currentReceiver = "";
    public static int vibe = 0;
    public static boolean isRecoilAnimationPlaying = false;
    // FOV/zoom — 0 when not aiming
    public static double zoomLevel = 0.0;
    public static double currentFov;
    public static boolean isShooting = false;
    public static int effectMask = 0;
    public static float scrollDelta = 0.0f;
    public static float currentCaptureLevel = 6.0f;
    private static int lastClickStep = -1;

    public float serverRecoilYawImpulse = 0.0F;
    public float serverRecoilPitchImpulse = 0.0F;
    public float serverRecoilYawImpulse2 = 0.0F;
    public float serverRecoilPitchImpulse2 = 0.0F;

    public static float recoilShock = 0.0f;
    public static UUID uuid;
    public static int shotsQueued = 0;
    public static double nextAudioTick = 0.0;

    /**
     * A plain HashMap, unlike VISIBLE_MODELS and CULL_DATA. Every access must stay on one thread
     * or be synchronized externally.
     *
     * A plain HashMap with no synchronisation, so all access must stay on a single thread.
     */
    public static final HashMap<UUID, ClientPlacedModel> MODELS_TO_RENDER = new HashMap<UUID, ClientPlacedModel>();
    /**
     * Concurrent, unlike MODELS_TO_RENDER above, and it rejects null keys and values.
     *
     * Thread-safe map, unlike MODELS_TO_RENDER above. It is the one to use for anything reached
     * from more than one thread.
     */
    public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS = new ConcurrentHashMap<UUID, ClientPlacedModel>();
    public static final ExecutorService CULLING_EXECUTOR = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 2));
    public static final List<ClientPlacedModel> MODEL_LIST_CACHE = new ArrayList<ClientPlacedModel>();
    /**
     * Non-blocking. poll() returns null when the queue is empty instead of waiting.
     *
     * An unbounded, non-blocking queue. poll returns null when it is empty, and size() walks the
     * whole queue.
     */
    public static final ConcurrentLinkedQueue<ClientPlacedModel> RAYCAST_QUEUE = new ConcurrentLinkedQueue<ClientPlacedModel>();
    /**
     * Concurrent, so it rejects null keys and values.
     *
     * Thread-safe, like VISIBLE_MODELS, and keyed by the same UUIDs as the model maps.
     */
    public static final ConcurrentHashMap<UUID, ModelCullData> CULL_DATA = new ConcurrentHashMap<UUID, ModelCullData>();
    /*
    ================
    Queued sounds scheduler
    ================
     */
    // String format
    // <play/stop/loop>_<yaw>_<pitch>_<sound string>_<direct>_<reflection>_<reverb>_<sound type>[_fx=...]_<uuid (ALWAYS AT END)>
    public static final Queue<String> incomingSounds = new ConcurrentLinkedQueue<String>();
    public static final Map<UUID, class_1113> activeSounds = new HashMap<UUID, class_1113>();
    // Attachment name → texture path
    public static final Map<String, String> ATTACHMENT_TEXTURE_MAP = new HashMap<String, String>();

    // Attachment id -> texture folder
    static {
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

    private static final boolean RAIL_DEBUG = Boolean.getBoolean("eftmod.railDebug");
    // ── Geometry analysis patterns ────────────────────────────────────────────
    // Bone names that are renamed per attachment geometry
    // Matches unnamed modelling-tool bones such as "bone", "group3", "cube12"
    private static final Pattern GENERIC_BONE = Pattern.compile("^(bone|group|cube|grp)\\d*$", Pattern.CASE_INSENSITIVE);
    // Receiver magazine bone names, checked in priority order
    private static final String[] RECEIVER_MAG_BONES = new String[]{"mag_and_bullet", "magazine", "mag_and_lefthand", "lefthand_and_mag", "mag_and_lh"};

    public static boolean isMuzzleFlareActive = false; // set by PlayerMuzzleLightMixin once it spawned a flare light
    public static final AtomicBoolean skipBaselineCapture = new AtomicBoolean(false); // LightMotionMixin records nothing while true
    public static final Map<Long, class_2804> worldBaseline = new ConcurrentHashMap<>(); // light layer per section pos (LightMotionMixin)
    public static float recoil; // pitch added per shot by RecoilAnimation
    public static class_1088 modelLoader; // saved by MixinBakedModelManager

    /**
     * A corpse whose spawn waits for its cached state and a loaded chunk.
     *
     * Links a cached corpse state to its player, with the pose and fall side from the same body
     * packet.
     */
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
         *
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
    public record Flashlight(Vector3f position, Vector3f direction, int priority) {}

    @Environment(EnvType.CLIENT)
    public record Laser(Vector3f position, Vector3f direction, Vector4f params, int priority) {}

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

        public static final MuzzleFlashSample NONE =
                new MuzzleFlashSample(MuzzleFlashType.NONE,
                        0.0f,
                        false, 0.0f, 1.0f);

        public boolean hasFlash() {
            return type != MuzzleFlashType.NONE;
        }
    }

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
        center.mul(0.25f);
        return center;
    }

    public static float consumeYawImpulse() { float v = instance.serverRecoilYawImpulse; instance.serverRecoilYawImpulse = 0f; return v; }
    public static float consumePitchImpulse() { float v = instance.serverRecoilPitchImpulse; instance.serverRecoilPitchImpulse = 0f; return v; }
    public static float consumeYawImpulse2() { float v = instance.serverRecoilYawImpulse2; instance.serverRecoilYawImpulse2 = 0f; return v; }
    public static float consumePitchImpulse2() { float v = instance.serverRecoilPitchImpulse2; instance.serverRecoilPitchImpulse2 = 0f; return v; }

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
                JSONObject faces = elem.getJSONObject("faces");
                for (String faceName : faces.keySet()) {
                    JSONObject face = faces.getJSONObject(faceName);
                    String textureRef = face.getString("texture");
                    if (textureRef.startsWith("#")) {
                        String key = textureRef.substring(1);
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
                if (!geometry.has("bones") || !geometry.has("description")) continue;
                JSONObject desc = geometry.getJSONObject("description");
                String texturePath = desc.optString("texture", "minecraft:missingno");
                if (texturePath.endsWith(".png"))
                    texturePath = texturePath.substring(0, texturePath.length() - 4);
                if (texturePath.contains("textures/"))
                    texturePath = texturePath.substring(texturePath.indexOf("textures/") + 9);
                class_4730 material = spriteMap.computeIfAbsent(texturePath, key -> {
                    class_2960 spriteId = class_2960.method_60655("minecraft", "custom/" + key);
                    class_4730 sprite = new class_4730(BLOCKS_ATLAS_IDENTIFIER, spriteId);
                    textureBuilder.method_65548(key, sprite);
                    return sprite;
                });

                class_1058 sprite = class_310.method_1551()
                    .method_72703()
                    .method_73030(material);

                int texWidth = desc.getInt("texture_width");
                int texHeight = desc.getInt("texture_height");

                JSONArray bones = geometry.getJSONArray("bones");
                boolean receiverPart = isReceiverGeometry(desc);
                boolean magazinePart = desc.optBoolean("eftmod_magazine", false);
                HashMap<String, JSONObject> boneMap = new HashMap<>();
                HashMap<String, List<JSONObject>> childrenMap = new HashMap<>();
                for (int i = 0; i < bones.length(); i++) {
                    JSONObject bone = bones.getJSONObject(i);
                    String name = "bone" + i + "_" + cmd;
                    if (bone.has("name")) name = bone.getString("name");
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
                    if (!receiverPart && receiverBoneNames.contains(name)) continue;
                    String animParent = bone.optString("parent", null);
                    if (animParent == null && magazinePart && receiverMagBone != null) {
                        animParent = receiverMagBone;
                    }
                    if (animParent == null && !receiverPart
                            && !"root".equals(name) && receiverBoneNames.contains("root")) {
                        animParent = "root";
                    }
                    boneMetaMap.put(name, new BoneMeta(name, pivot, animParent));
                }

                class_4587 matrices = new class_4587();
                matrices.method_22905(-1f, 1f, 1f);
                for (String boneName : boneMap.keySet()) {
                    JSONObject bone = boneMap.get(boneName);
                    // Parentless bones start a bake; the rest are reached through childrenMap. A
                    // bone whose named parent is in another geometry (a snapped part) starts one too.
                    if (!bone.has("parent") || !boneMap.containsKey(bone.getString("parent")))
                        bakeBoneRecursive(bone, matrices, fullBuilder, groupBuilders, texWidth, texHeight, childrenMap, sprite);
                }
            }
            try {
                HandGrip.linkReloadRig(boneMetaMap, geometries, receiverBoneNames, receiverMagBone);
                ReloadRig.link(boneMetaMap, geometries);
            } catch (Exception e) {
                System.err.println("[EFT] Reload rig link failed: " + e.getMessage());
            }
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
        return "root";
    }

    private static JSONObject getTestArms() {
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

        class_10820 dummyGeometry = new DummyGeometry(guiTransform);

        return new JsonBackedSimpleModel("bedrock_" + cmd, dummyGeometry);
    }

    @Unique
    private static class_1058 getPmcArmSprite() {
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
        matrices.method_22903();
        String boneName = bone.getString("name");

        // Hand bones use the PMC arm sprite with a 128x128 texture
        class_1058 armSprite = getPmcArmSprite();
        boolean armBone = boneName.equalsIgnoreCase("lefthand_pos") || boneName.equalsIgnoreCase("righthand_pos");

        class_1058 currentSprite = armBone ? armSprite : sprite;
        int currentTexWidth = armBone ? 128 : texWidth;
        int currentTexHeight = armBone ? 128 : texHeight;

        class_10817.class_10818 groupBuilder = groupBuilders.computeIfAbsent(boneName, k -> new class_10817.class_10818());

        class_243 pivot = new class_243(0.0, 0.0, 0.0);
        if (bone.has("pivot")) {
            JSONArray pivotArr = bone.getJSONArray("pivot");
            pivot = new class_243(
                pivotArr.getDouble(0) / 16.0,
                pivotArr.getDouble(1) / 16.0,
                pivotArr.getDouble(2) / 16.0
            );
            matrices.method_22904(pivot.field_1352, pivot.field_1351, pivot.field_1350);
        }

        if (bone.has("rotation")) {
            JSONArray rot = bone.getJSONArray("rotation");
            matrices.method_22907(class_7833.field_40717.rotationDegrees((float) rot.getDouble(2)));
            matrices.method_22907(class_7833.field_40716.rotationDegrees((float) rot.getDouble(1)));
            matrices.method_22907(class_7833.field_40713.rotationDegrees((float) rot.getDouble(0)));
        }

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
            bakeBoneRecursive(child, matrices, fullBuilder, groupBuilders, texWidth, texHeight, childrenMap, sprite);
        }

        matrices.method_22909();
    }

    public void playSounds() {
        while (!EFTModMain.incomingSounds.isEmpty()) {
            String soundString = EFTModMain.incomingSounds.poll();
            String[] params = soundString.split("_");
            int len = params.length;
            String soundActionStr = params[0];
            double yaw = Double.parseDouble(params[1]);
            double pitch = Double.parseDouble(params[2]);
            UUID soundUUID = UUID.fromString(params[len - 1].trim());
            AcousticFx.Packet fx = null;
            int k = 0;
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
                if (inst != null) {
                    EFTModMain.client.method_1483().method_4870(inst);
                }
            // Loop spatial sound
            } else if ("loop".equalsIgnoreCase(soundActionStr)) {
                if (!EFTModMain.activeSounds.containsKey(soundUUID)) {
                    class_1113 inst = playSpatialSound(soundId, yaw, pitch, direct, reflection, reverb,
                            true, soundType, fx);
                    if (inst != null) EFTModMain.activeSounds.put(soundUUID, inst);
                }
            // Play sound
            } else if ("play".equalsIgnoreCase(soundActionStr)) {
                class_746 player = EFTModMain.client.field_1724;
                if (player == null) continue;
                // Generate main sound
                class_1113 inst = playSpatialSound(soundId, yaw, pitch, direct, reflection, reverb, false,
                        soundType, fx);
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

        matrices.method_22903();

        // Apply rotation around pivot
        matrices.method_22904(pivot.field_1352, pivot.field_1351, pivot.field_1350);
        // Rotation order
        matrices.method_22907(class_7833.field_40717.rotationDegrees((float)rotation.field_1350)); // z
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
        return new float[]{uv[2], uv[3], uv[0], uv[1]};
    }

    // Flip uv square horizontally
    private static float[] flipUVHorizontal(float[] uv) {
        return new float[]{uv[2], uv[1], uv[0], uv[3]};
    }

    // Flip uv square vertically
    private static float[] flipUVVertical(float[] uv) {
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
            p1 = p3;
            p3 = tmpP;

            long tmpUv = uv1;
            uv1 = uv3;
            uv3 = tmpUv;

            faceNormal.negate();
        }

        // Create a proper direction value, with fallback to up
        class_2350 finalDirection = class_2350.method_62672(
                (int)Math.round(faceNormal.x),
                (int)Math.round(faceNormal.y),
                (int)Math.round(faceNormal.z),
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

    @Environment(EnvType.CLIENT)
    public record VibePacket(int vibe) implements class_8710 {
        public static final class_8710.class_9154<VibePacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "vibe"));
        public static final class_9139<ByteBuf, VibePacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.INT_CODEC, VibePacket::vibe,
                VibePacket::new
        );

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ZoomLevelPacket(int zoomLevel) implements class_8710 {
        public static final class_8710.class_9154<ZoomLevelPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "kraftzoom"));
        public static final class_9139<ByteBuf, ZoomLevelPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.INT_CODEC, ZoomLevelPacket::zoomLevel,
                ZoomLevelPacket::new
        );

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ShootingPacket(boolean isShooting) implements class_8710 {
        public static final class_8710.class_9154<ShootingPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "shoot"));
        public static final class_9139<ByteBuf, ShootingPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.BOOLEAN_CODEC, ShootingPacket::isShooting,
                ShootingPacket::new
        );

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Override
    public void onInitializeClient() {

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!disableShadowsAfterLogin)
                return;

            if (client.field_1687 == null || client.field_1724 == null)
                return;

            disableShadowsAfterLogin = false;
            SHADOWS_ENABLED = false;
            ScopeRenderer.sunTerrainShadowDataDirty = true;
            ScopeRenderer.flashShadowDataDirty = true;
            ScopeRenderer.laserDepthDataDirty = true;
            pointLightsDirty = true;
        });

        StaticLodRenderer.init();
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> StaticMapManager.setServerWorld(null));
        ClientTickEvents.END_CLIENT_TICK.register(StaticMapManager::tick);
        ClientTickEvents.END_CLIENT_TICK.register(client ->
                CustomFeatureRenderer.processQueuedRequests()
        );
        ClientTickEvents.END_CLIENT_TICK.register(client ->
                ScreenEffects.tick()
        );
        ClientTickEvents.END_CLIENT_TICK.register(client ->
                ModelCullData.updateCulling(client)
        );
        ClientTickEvents.END_CLIENT_TICK.register(GpuSmokeHit::tick);
        WorldRenderEvents.END_MAIN.register(GpuSmokeHit::render);
        WorldRenderEvents.END_MAIN.register(BulletMarks::render);
        ClientTickEvents.END_CLIENT_TICK.register(GrenadeClient::tick);
        ClientTickEvents.END_CLIENT_TICK.register(GrenadeExplosion::tick);
        WorldRenderEvents.BEFORE_ENTITIES.register(GrenadeClient::render);
        WorldRenderEvents.END_MAIN.register(GrenadeExplosion::render);
        WeaponLoreTooltip.register();
        WorldRenderEvents.END_MAIN.register(
                ThirdPersonMuzzle::renderQueued
        );
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 == null || client.field_1724 == null)
                return;

            int budget = BEDROCK_SHADOW_MODELS_PER_TICK;

            while (budget-- > 0) {
                ClientPlacedModel modelData = PENDING_BEDROCK_SHADOW_MODELS.poll();
                if (modelData == null)
                    break;

                PENDING_BEDROCK_SHADOW_IDS.remove(modelData.id);

                if (BEDROCK_SHADOW_CACHE.containsKey(modelData.id))
                    continue;

                if (!VISIBLE_MODELS.containsKey(modelData.id))
                    continue;

                buildBedrockShadowModel(modelData);
            }
        });

        // Budgeted visibility raycasts per tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 == null)
                return;

            class_243 eye = client.field_1773.method_19418().method_71156();

            int budget = RAYCAST_QUEUE.size() > 500 ? 250 : 50;

            for (int i = 0; i < budget; i++) {
                ClientPlacedModel model = RAYCAST_QUEUE.poll();
                if (model == null)
                    break;

                if (!MODEL_LIST_CACHE.contains(model))
                    continue;

                boolean nowVisible = ModelCullData.checkModelVisible(client, model, eye);

                ModelCullData data = CULL_DATA.computeIfAbsent(model.id, k -> new ModelCullData(0L));
                data.visible = nowVisible;

                if (nowVisible) {
                    VISIBLE_MODELS.put(model.id, model);
                    if (!BEDROCK_SHADOW_CACHE.containsKey(model.id) && PENDING_BEDROCK_SHADOW_IDS.add(model.id))
                        PENDING_BEDROCK_SHADOW_MODELS.add(model);
                } else {
                    VISIBLE_MODELS.remove(model.id);
                }
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null || client.field_1687 == null)
                return;

            if ((client.field_1687.method_75260() % 10L) != 0L)
                return;

            RoomProbe.Result r = RoomProbe.compute(client.field_1724);

            ClientAcoustics.IS_INDOORS = r.indoors();
            ClientAcoustics.ROOM_SIZE  = r.roomSize();
        });

        CustomSounds.initialize();
        CustomSounds.initMenuMusic();
        instance = this;
        uuid = class_310.method_1551().method_1548().method_44717();

        // Register payloads
        PayloadTypeRegistry.playS2C().register(VibePacket.PACKET_ID, VibePacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ZoomLevelPacket.PACKET_ID, ZoomLevelPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ShootingPacket.PACKET_ID, ShootingPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ReloadingPacket.PACKET_ID, ReloadingPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(RecoilPacket.PACKET_ID, RecoilPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(HUDPacket.PACKET_ID, HUDPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(DeathPacket.PACKET_ID, DeathPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(SoundsPacket.PACKET_ID, SoundsPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(TriggerPacket.PACKET_ID, TriggerPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(AdsPacket.PACKET_ID, AdsPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(BackpackPacket.PACKET_ID, BackpackPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(BackpackPacket.PACKET_ID, BackpackPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(LevelPacket.PACKET_ID, LevelPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(LevelPacket.PACKET_ID, LevelPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(ModelsPacket.PACKET_ID, ModelsPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ModelsPacket.PACKET_ID, ModelsPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(HealPacket.PACKET_ID, HealPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(LimbUpdate.PACKET_ID, LimbUpdate.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(BackWeaponsPacket.PACKET_ID, BackWeaponsPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(NightVisionPacket.PACKET_ID, NightVisionPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(NightVisionPacket.PACKET_ID, NightVisionPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(TracerPacket.PACKET_ID, TracerPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ShotgunBlast.ShotBlastPacket.PACKET_ID, ShotgunBlast.ShotBlastPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(EffectPacket.PACKET_ID, EffectPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(GrenadeClient.GrenadeStatePacket.PACKET_ID, GrenadeClient.GrenadeStatePacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(GrenadeClient.GrenadeBlastPacket.PACKET_ID, GrenadeClient.GrenadeBlastPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(MovementPacket.PACKET_ID, MovementPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(LightPacket.PACKET_ID, LightPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(CollisionPacket.PACKET_ID, CollisionPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(ClearPacket.PACKET_ID, ClearPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(BodyPacket.PACKET_ID, BodyPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(BodyClearPacket.PACKET_ID, BodyClearPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(MeleePacket.PACKET_ID, MeleePacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(SupperPacket.PACKET_ID, SupperPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(PointLightPacket.PACKET_ID, PointLightPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleEmitterPacket.PACKET_ID, ToggleEmitterPacket.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(ReqAttPacket.PACKET_ID, ReqAttPacket.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(MapPacket.PACKET_ID, MapPacket.PACKET_CODEC);

        // Receiver for VibePacket from the server
        ClientPlayNetworking.registerGlobalReceiver(VibePacket.PACKET_ID, (payload, context) ->
                handleVibePacket(payload, context));

        // Zoom packet receiver
        ClientPlayNetworking.registerGlobalReceiver(ZoomLevelPacket.PACKET_ID, (payload, context) ->
                handleZoomLevelPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ShootingPacket.PACKET_ID, (payload, context) ->
                handleShootingPacket(payload, context));
        ClientPlayNetworking.registerGlobalReceiver(ReloadingPacket.PACKET_ID, (payload, context) ->
                handleReloadingPacket(payload, context));
        ClientPlayNetworking.registerGlobalReceiver(RecoilPacket.PACKET_ID, (payload, context) ->
                handleRecoilPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(HUDPacket.PACKET_ID, (payload, context) ->
                handleHUDPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(DeathPacket.PACKET_ID, (payload, context) ->
                handleDeathPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(SoundsPacket.PACKET_ID, (packet, context) ->
                handleSoundsPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(BackpackPacket.PACKET_ID, (payload, context) ->
                handleBackpackPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(LevelPacket.PACKET_ID, (payload, context) ->
                handleLevelPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ModelsPacket.PACKET_ID, (packet, context) ->
                handleModelsPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(LimbUpdate.PACKET_ID, (packet, context) ->
                handleLimbUpdate(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(BackWeaponsPacket.PACKET_ID, (packet, context) ->
                handleBackWeaponsPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(NightVisionPacket.PACKET_ID, (packet, context) ->
                handleNightVisionPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(MapPacket.PACKET_ID, (packet, context) ->
                handleMapPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(TracerPacket.PACKET_ID, (payload, context) ->
                handleTracerPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ShotgunBlast.ShotBlastPacket.PACKET_ID, (payload, context) ->
                handleShotBlastPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(GrenadeClient.GrenadeStatePacket.PACKET_ID, (packet, context) ->
                handleGrenadeStatePacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(GrenadeClient.GrenadeBlastPacket.PACKET_ID, (packet, context) ->
                handleGrenadeBlastPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(EffectPacket.PACKET_ID, (packet, context) ->
                handleEffectPacket(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(LightPacket.PACKET_ID, (payload, context) ->
                handleLightPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ClearPacket.PACKET_ID, (payload, context) ->
                handleClearPacket(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(BodyClearPacket.PACKET_ID, (p, c) ->
                handleBodyClearPacket(p, c));

        ClientPlayNetworking.registerGlobalReceiver(CollisionPacket.PACKET_ID, (p, c) ->
                handleCollisionPacket(p, c));

        ClientPlayNetworking.registerGlobalReceiver(BodyPacket.PACKET_ID, (p, c) ->
                handleBodyPacket(p, c));

        ClientPlayNetworking.registerGlobalReceiver(MeleePacket.PACKET_ID, (p, c) ->
                handleMeleePacket(p, c));

        ClientPlayNetworking.registerGlobalReceiver(SupperPacket.PACKET_ID, (p, c) ->
                handleSupperPacket(p, c));

        ClientPlayNetworking.registerGlobalReceiver(PointLightPacket.PACKET_ID, (p, c) ->
                handlePointLightPacket(p, c));

        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            class_638 world = c.field_1687;
            if (world == null)
                return;
            Iterator<Map.Entry<UUID, PendingCorpse>> it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                PendingCorpse p = entry.getValue();
                var cached = RAGDOLL_CACHE.get(p.corpseUUID());
                if (cached == null) continue;
                int cx = ((int) cached.x()) >> 4;
                int cz = ((int) cached.z()) >> 4;
                if (!world.method_8393(cx, cz)) continue;
                spawnCorpseFromCache(p.playerUUID(), p.corpseUUID(), p.poseType(), p.fallSide());
                it.remove();
            }
        });

        Keybindings.registerAll();

        currentlyZoomed = false;
        originalSmoothCameraEnabled = false;

        // Register the custom feature renderer
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof class_1007<?> playerEntityRenderer) {
                CustomFeatureRenderer.bakeArmors();
                CustomFeatureRenderer.bakeBackpacks();

                TarkModelLoader.loadOBJArmors();
                TarkModelLoader.loadElectronics();
                TarkModelLoader.loadBuildingMaterials();
                TarkModelLoader.loadFoodstuffs();
                TarkModelLoader.loadBackpacks();

                registrationHelper.register(new CustomFeatureRenderer(playerEntityRenderer));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> ExplosionEffects.tick());
        WorldRenderEvents.AFTER_ENTITIES.register(context -> ExplosionEffects.renderExplosions(context));

        // Zoom smooth camera handler
        ClientTickEvents.END_CLIENT_TICK.register(client -> manageSmoothCamera());
        // Tick: drain scrollDelta, update zoom level, trigger sound
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null || client.field_1755 != null) {
                scrollDelta = 0f;
                return;
            }

            if (!class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_LEFT_ALT)) {
                scrollDelta = 0f;
                return;
            }

            if (!ZOOMABLE_SCOPES.containsKey(currentScope)) {
                scrollDelta = 0f;
                return;
            }

            float delta = scrollDelta;
            scrollDelta = 0f;

            if (delta == 0f)
                return;

            ZoomRange range = ZOOMABLE_SCOPES.get(currentScope);
            currentCaptureLevel += delta * 0.25f;
            currentCaptureLevel = class_3532.method_15363(currentCaptureLevel, range.min(), range.max());
            sampleZoomSound(currentCaptureLevel);
            zoomDirty = true;
        });

        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (scrollCallbackRegistered)
                return;

            long window = class_310.method_1551().method_22683().method_4490();

            GLFWScrollCallback originalCallback = GLFW.glfwSetScrollCallback(window, null);

            GLFWScrollCallback scrollCallback = new GLFWScrollCallback() {
                @Override
                public void invoke(long win, double xoffset, double yoffset) {
                    if (WeaponPose.onScroll(yoffset))
                        return;

                    if (class_3675.method_15987(class_310.method_1551().method_22683(), GLFW.GLFW_KEY_LEFT_ALT)) {
                        scrollDelta += (float) yoffset;
                    } else if (isZooming()) {
                        return;
                    } else if (originalCallback != null) {
                        originalCallback.invoke(win, xoffset, yoffset);
                    }
                }
            };

            GLFW.glfwSetScrollCallback(window, scrollCallback);
            scrollCallbackRegistered = true;
        });

        // Register the world render event to render 3D models
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            // Get the matrix stack, buffer source and camera
            class_4587 matrices = context.matrices();
            class_4184 camera = context.gameRenderer().method_19418();
            class_4597 immediate = class_310.method_1551().method_22940().method_23000();
            class_4588 consumer = immediate.method_73477(ARMOR_RENDER_TYPE);

            ensureSunSlice();
            updatePointLightBuffer();

            class_4604 frustum = context.worldRenderer().method_62222();

            // Loop through all visible models
            for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
                if (modelData == null) continue;
                // Retrieve the CustomBakedModel for the model UUID
                CustomBakedModel bakedModel = STATIC_MODELS_CACHE.get(modelData.id);

                if (bakedModel == null) {
                    // Bake on the client thread: bedrock json first, then java json, then obj
                    class_310.method_1551().execute(() -> {
                        String modelId = modelData.modelId;

                        if (modelId == null)
                            return;

                        String bedrockModelPath = "assets/eftmod/models/item/%s.json".formatted(modelId);
                        JSONObject bedrockModel = getModelFromPath(bedrockModelPath);

                        if (bedrockModel != null) {
                            CustomBakedModel newBaked = bakeBedrockGeoJson(bedrockModel, "null");
                            if (newBaked != null) {
                                STATIC_MODELS_CACHE.put(modelData.id, newBaked);
                                STATIC_BOUNDS_CACHE.put(modelData.id, ModelBounds.compute(newBaked));
                            }
                        } else {
                            String javaModelPath = "assets/eftmod/models/java/%s.json".formatted(modelId);
                            bedrockModel = getModelFromPath(javaModelPath);
                            boolean flag = true;

                            if (bedrockModel != null) {
                                String modelJsonString = bedrockModel.toString();
                                CustomBakedModel newBaked = bakeJavaJson(modelId, modelJsonString);

                                if (newBaked != null) {
                                    STATIC_MODELS_CACHE.put(modelData.id, newBaked);
                                    STATIC_BOUNDS_CACHE.put(modelData.id, ModelBounds.compute(newBaked));
                                    flag = false;
                                }
                            }

                            if (flag) {
                                class_2960 objModelLocation = class_2960.method_60655("eftmod", "models/obj/static/%s.obj".formatted(modelId));
                                CustomBakedModel newBaked = TarkModelLoader.bakeObjModelFromIdentifier(objModelLocation);

                                if (newBaked != null) {
                                    STATIC_MODELS_CACHE.put(modelData.id, newBaked);
                                    STATIC_BOUNDS_CACHE.put(modelData.id, ModelBounds.compute(newBaked));
                                } else {
                                    System.out.println("[EFT] Error baking model: " + modelId);
                                }
                            }
                        }
                    });
                    continue;
                }

                double cx = modelData.x - camera.method_71156().field_1352;
                double cy = modelData.y - camera.method_71156().field_1351;
                double cz = modelData.z - camera.method_71156().field_1350;
                double distSq = cx*cx + cy*cy + cz*cz;

                // Check if the model is inside the camera view and within a certain render distance
                if (distSq > (EFTModMain.customModelRenderDistance * EFTModMain.customModelRenderDistance)) {
                    continue;
                }

                if (frustum != null && !frustum.method_23093(new class_238(modelData.x - 5.0F, modelData.y - 5.0F, modelData.z - 5.0F,
                        modelData.x + 5.0F, modelData.y + 5.0F, modelData.z + 5.0F))) {
                    continue;
                }

                // Apply transformations for each model
                matrices.method_22903();
                // Translate using the stored x, y, z position values
                matrices.method_22904(cx, cy, cz);

                // Rotate using the stored yaw, pitch, roll
                matrices.method_22907(class_7833.field_40716.rotationDegrees(modelData.yaw));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(modelData.pitch));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(modelData.roll));

                if (client.field_1687 == null) return;

                long now = System.currentTimeMillis();

                // Recompute the model's light at most every 250 ms
                if (now - modelData.lastLightUpdate >= 250L) {
                    int newLight = computeDynamicLight(
                            client.field_1687,
                            modelData
                    );

                    modelData.setLight(newLight);

                    modelData.lastLightUpdate = now;
                }

                int renderLight = modelData.getLight();

                // Render each part (quad) of the baked model
                for (class_777 quad : bakedModel.bakedGeometry().method_68048()) {
                    consumer.method_22919(matrices.method_23760(), quad, 1.0f, 1.0f, 1.0f, 1.0f, renderLight, class_4608.field_21444);
                }

                matrices.method_22909(); // Pop the matrix stack after rendering the model
            }

            ClientTracerRenderer.render();
        });

        WorldRenderEvents.BEFORE_TRANSLUCENT.register(context -> {
            ClientLaserRenderer.render();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientTracerManager.tick());

        ScreenEvents.AFTER_INIT.register((client, screen, scaledW, scaledH) -> {
            ScreenEvents.remove(screen).register(s -> {
                hoveringLimb = false;
                hoveredLimb = -1;
            });
        });

        ClientConfig.load();
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ClientConfig.save());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (inspectionMode) return;
            if (client.field_1724 == null || client.field_1755 != null)
                return;

            class_304 keyForward = client.field_1690.field_1894;
            class_304 keyBack    = client.field_1690.field_1881;
            class_304 keyLeft    = client.field_1690.field_1913;
            class_304 keyRight   = client.field_1690.field_1849;
            class_304 keyJump    = client.field_1690.field_1903;

            float inputX = 0f;
            float inputZ = 0f;

            if (keyForward.method_1434()) inputZ -= 1.0f;
            if (keyBack.method_1434()) inputZ += 1.0f;
            if (keyLeft.method_1434()) inputX -= 1.0f;
            if (keyRight.method_1434()) inputX += 1.0f;

            float len = (float) Math.sqrt(inputX * inputX + inputZ * inputZ);
            if (len > 1e-6) {
                inputX /= len;
                inputZ /= len;
            }

            float WALK_SPEED = 0.2f;
            inputX *= WALK_SPEED;
            inputZ *= WALK_SPEED;

            float yaw = (float) Math.toRadians(client.field_1724.method_5791());
            float sin = (float) Math.sin(yaw);
            float cos = (float) Math.cos(yaw);

            float worldX = inputX * cos - inputZ * sin;
            float worldZ = inputZ * cos + inputX * sin;

            worldX = -worldX;
            worldZ = -worldZ;

            boolean jump = keyJump.method_1434();

            if (Math.abs(worldX) > 1e-6 || Math.abs(worldZ) > 1e-6 || jump) {
                MovementPacket packet = new MovementPacket(
                        worldX,
                        worldZ,
                        jump
                );
                ClientPlayNetworking.send(packet);
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            resetClientState();
        });

        // HUD render (for when the death ui isn't in a gui)
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> {
            if (DeathOverlay.active && client.field_1755 == null) {
                DeathOverlay.renderOverlay(ctx);
            }
        });

        // GUI "after render" for screens, to draw it when the screen is in a gui
        ScreenEvents.AFTER_INIT.register((client1, screen, w, h) -> {
            ScreenEvents.afterRender(screen).register((s, ctx, mouseX, mouseY, tickDelta) -> {
                if (DeathOverlay.active) {
                    DeathOverlay.renderOverlay(ctx);
                }
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_746 player = client.field_1724;
            if (player == null) {
                EFTModMain.WEAPON_COLLISION = 0.0f;
                return;
            }
            class_243 torsoPos    = player.method_73189().method_1031(0, player.method_5751() - 0.25, 0);
            class_243 lookDir     = player.method_5720();
            class_243 rightOffset = lookDir.method_1036(new class_243(0, 1, 0)).method_1029();
            class_243 weaponStart = torsoPos.method_1019(rightOffset.method_1021(0.2));

            double    maxDist      = 1.0;
            class_243 direction    = lookDir;
            float     targetAmount = getWeaponCollisionAmount(player.method_73183(), player, weaponStart, direction, maxDist);

            EFTModMain.WEAPON_COLLISION = class_3532.method_16439(0.25f, EFTModMain.WEAPON_COLLISION, targetAmount);
        });

        WorldRenderEvents.END_MAIN.register(context -> {
            if (ScopeViewRenderer.rendering)
                return;
            if (ScopeViewRenderer.usesViewPass(currentScope))
                return;
            ScopeRenderer.captureCroppedScreenshot();
        });

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            AnimationSystem.preloadAnimations();
            initScopeShader();
            initCollimatorShader();
            initHotMetalShader();
            initFlareShader();
            initSmokeShader();
            initTracerShader();
            initVignetteShader();
            initLaserShader();
            initArmorShader();
            initTerrainShader();
            initCelestialShaders();
            initEntityShader();
            initTerrainShadowShader();
            initBedrockShadowShader();
            initGasShader();
            initRainShader();
            initCloudShader();
            initMarkShader();
            System.out.println("Loaded custom EFT shaders.");
        });

        ParticleFactoryRegistry.getInstance().register(EFTModMain.MUZZLE_SMOKE, Provider::new);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Iterator<Map.Entry<UUID, Float>> it = WEAPON_HEAT.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Float> e = it.next();
                float heat = e.getValue();
                heat -= 0.12f;
                if (heat <= 0.0f) {
                    it.remove();
                } else {
                    e.setValue(heat);
                }
            }
        });

        ClientLightShaderManager.init();

        ClientTickEvents.END_CLIENT_TICK.register(c ->
                ClientLightShaderManager.clientTick()
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_638 world = class_310.method_1551().field_1687;
            if (world == null)
                return;

            Iterator<UUID> iter = MuzzleLightHandler.getHotPlayersUUIDs().iterator();

            while (iter.hasNext()) {
                UUID uuid = iter.next();
                class_1657 player = world.method_18470(uuid);

                if (player == null || !player.method_5805()) {
                    iter.remove();
                    continue;
                }

                MuzzleLightHandler.LightState ls = MuzzleLightHandler.getState(uuid);
                if (ls == null) {
                    iter.remove();
                    continue;
                }

                long now = System.currentTimeMillis();

                if (ls.fireMode != 0 && now - ls.lastShootTime < ls.fireRateMs)
                    continue;

                ls.lastShootTime = now;

                ClientLightShaderManager.addMuzzleFlash(1.0f, player, false);

                if (ls.fireMode == 0 || now - ls.lastPacketTime > 52L) {
                    iter.remove();
                }
            }
        });

        System.out.println("[Tarkraft] Initialized Escape From Tarkraft Mod.");
    }

    /** Rebuild the point light GPU buffer if data has changed. */
    public static void updatePointLightBuffer() {
        if (!pointLightsDirty && ScopeRenderer.pointLightSlice != null) return;
        var data = new com.gmail.minecraftandmoar.EFTModMain.PointLightUniform(
                Arrays.copyOf(ClientLightShaderManager.EFT_LIGHT_POSITIONS, ClientLightShaderManager.EFT_LIGHT_POSITIONS.length),
                Arrays.copyOf(ClientLightShaderManager.EFT_LIGHT_COLORS, ClientLightShaderManager.EFT_LIGHT_COLORS.length));
        ScopeRenderer.pointLightSlice = ScopeRenderer.POINT_LIGHT_UNIFORMS.method_71102(data);
        pointLightsDirty = false;
    }

    public static void initScopeShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        SCOPE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "scope_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/scope"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withSampler("ReticleTexture")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("ScopeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .withColorWrite(true)
            .build();

        class_12247 setup = class_12247.method_75927(SCOPE_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.scopeTextureId)
            .method_75934("ReticleTexture", ScopeRenderer.reticleTextureId)
            .method_75938();

        SCOPE_RENDER_TYPE = class_1921.method_75940("eft_scope", setup);
    }

    /** Rebuild RenderSetup with current textures (call after textures change). */
    public static void rebuildRenderSetup() {
        if (!com.gmail.minecraftandmoar.ScopeViewRenderer.rendering && com.gmail.minecraftandmoar.ScopeViewRenderer.usesViewPass(currentScope)) {
            SCOPE_RENDER_TYPE = com.gmail.minecraftandmoar.ScopeViewRenderer.renderType(ScopeRenderer.reticleTextureId);
            return;
        }

        class_12247 setup = class_12247.method_75927(SCOPE_PIPELINE)
                .method_75934("Sampler0", ScopeRenderer.scopeTextureId)
                .method_75934("ReticleTexture", ScopeRenderer.reticleTextureId)
                .method_75938();
        SCOPE_RENDER_TYPE = class_1921.method_75940("eft_scope", setup);
    }

    public static void initFlareShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        FLARE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "flare_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/flare"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT) // Straight alpha
            .withCull(false)
            .withDepthWrite(false)
            .build();

        class_12247 setup = class_12247.method_75927(FLARE_PIPELINE)
            .method_75934("Sampler0", MUZZLE_FLARE_TEXTURE)
            .method_75938();

        FLARE_RENDER_TYPE = class_1921.method_75940("eft_flare", setup);
    }

    public static void initSmokeShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        SMOKE_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "smoke_pipeline"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/smoke"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("SmokeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .build();

        class_12247 setup = class_12247.method_75927(SMOKE_PIPELINE)
            .method_75934("Sampler0", MUZZLE_SMOKE_ATLAS)
            .method_75938();

        SMOKE_RENDER_TYPE = class_1921.method_75940("eft_smoke", setup);
    }

    public static void initCollimatorShader() {
        VertexFormat format = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .build();

        COLLIMATOR_PIPELINE = RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("eftmod", "collimator_pipe"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/collimator"))
            .withVertexFormat(format, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withUniform("ScopeData", class_10789.field_60031)
            .withCull(false)
            .withDepthWrite(false)
            .withColorWrite(true)
            .build();

        class_12247 setup = class_12247.method_75927(COLLIMATOR_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.reticleTextureId)
            .method_75938();

        COLLIMATOR_RENDER_TYPE = class_1921.method_75940("eft_reddot", setup);
    }

    public static void initHotMetalShader() {
        HOT_METAL_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
            .withLocation(class_2960.method_60655("eftmod", "hot_metal"))
            .withVertexShader(class_2960.method_60655("eftmod", "core/hot_metal"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/hot_metal"))
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.ADDITIVE)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withDepthBias(-1.0F, -1.0F) // Tiny bias to prevent Z-fighting over the block
            .withDepthWrite(false)
            .withCull(true)
            .build();

        class_12247 setup = class_12247.method_75927(HOT_METAL_PIPELINE)
            .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
            .method_75931(class_12246.field_63983)
            .method_75938();

        HOT_METAL_RENDER_TYPE = class_1921.method_75940("eft_hot_metal", setup);
    }

    /** Rebuild collimator RenderSetup with current reticle texture. */
    public static void rebuildCollimator() {
        class_12247 setup = class_12247.method_75927(COLLIMATOR_PIPELINE)
            .method_75934("Sampler0", ScopeRenderer.reticleTextureId)
            .method_75938();

        COLLIMATOR_RENDER_TYPE = class_1921.method_75940("eft_reddot", setup);
    }

    public static void initTracerShader() {
        TRACER_PIPELINE = RenderPipeline.builder(TARKRAFT_TRACER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tracer_pipeline"))
                .build();

        class_12247 setup = class_12247.method_75927(TRACER_PIPELINE)
                .method_75938();

        TRACER_RENDER_TYPE = class_1921.method_75940("eft_tracer", setup);
    }

    public static void initAttachmentMarkerShader() {
        ATTACHMENT_MARKER_PIPELINE = RenderPipeline.builder(TARKRAFT_ATTACHMENT_MARKER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "attachment_marker_pipeline"))
                .build();
    }

    public static void initVignetteShader() {
        // Vanilla vertex shader with the mod's vignette fragment shader; the blend darkens the frame by the output color
        VIGNETTE_PIPELINE = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("eftmod", "vignette"))
            .withVertexShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withFragmentShader(class_2960.method_60655("eftmod", "core/eftvignette"))
            .withBlend(new BlendFunction(SourceFactor.ZERO, DestFactor.ONE_MINUS_SRC_COLOR))
            .withUniform("VigData", class_10789.field_60031)
            .build();
    }

    public static void initLaserShader() {
        LASER_PIPELINE = RenderPipeline.builder(TARKRAFT_LASER_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "laser_pipeline"))
                .build();

        class_12247 setup = class_12247.method_75927(LASER_PIPELINE)
                .method_75938();

        LASER_RENDER_TYPE = class_1921.method_75940("eft_laser", setup);
    }

    public static void initArmorShader() {
        ARMOR_PIPELINE = RenderPipeline.builder(TARKRAFT_ITEM_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_armor"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withSampler("SunShadowMap")
                .withSampler("FlashShadowMap0")
                .withSampler("FlashShadowMap1")
                .withSampler("FlashShadowMap2")
                .withSampler("FlashShadowMap3")
                .withSampler("FlashShadowMap4")
                .withSampler("FlashShadowMap5")
                .withSampler("FlashShadowMap6")
                .withSampler("FlashShadowMap7")
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withUniform("WeatherData", class_10789.field_60031)
                .build();

        class_12247 setup = class_12247.method_75927(ARMOR_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();

        ARMOR_RENDER_TYPE = class_1921.method_75940("eft_armor", setup);

        ARMOR_CUTOUT_PIPELINE = RenderPipeline.builder(TARKRAFT_ITEM_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_armor_cutout"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_armor"))
                .withSampler("SunShadowMap")
                .withSampler("FlashShadowMap0")
                .withSampler("FlashShadowMap1")
                .withSampler("FlashShadowMap2")
                .withSampler("FlashShadowMap3")
                .withSampler("FlashShadowMap4")
                .withSampler("FlashShadowMap5")
                .withSampler("FlashShadowMap6")
                .withSampler("FlashShadowMap7")
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withUniform("WeatherData", class_10789.field_60031)
                .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                .build();

        class_12247 cutoutSetup = class_12247.method_75927(ARMOR_CUTOUT_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();

        ARMOR_CUTOUT_RENDER_TYPE = class_1921.method_75940("eft_armor_cutout", cutoutSetup);
    }

    public static net.minecraft.class_1921 getArmorRenderType(class_2960 texture) {
        class_12247 setup = class_12247.method_75927(ARMOR_PIPELINE)
                .method_75934("Sampler0", texture)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();
        return class_1921.method_75940("eft_armor", setup);
    }

    public static net.minecraft.class_1921 getCutoutArmorRenderType(class_2960 texture) {
        class_12247 setup = class_12247.method_75927(ARMOR_CUTOUT_PIPELINE)
                .method_75934("Sampler0", texture)
                .method_75931(class_12246.field_63983)
                .method_75928()
                .method_75935()
                .method_75936()
                .method_75937()
                .method_75932(class_12247.class_4750.field_21855)
                .method_75938();
        return class_1921.method_75940("eft_armor_cutout", setup);
    }

    public static void initTerrainShader() {
        TERRAIN_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain"))
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .build();

        class_12247 setup = class_12247.method_75927(TERRAIN_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();

        TERRAIN_RENDER_TYPE = class_1921.method_75940("eft_terrain", setup);

        TERRAIN_CUTOUT_PIPELINE = RenderPipeline.builder(EFT_TERRAIN_SNIPPET)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_terrain_cutout"))
                .withSampler("LaserDepthMap")
                .withUniform("SunData", class_10789.field_60031)
                .withUniform("PointLightData", class_10789.field_60031)
                .withUniform("SunShadowData", class_10789.field_60031)
                .withUniform("LaserDepthData", class_10789.field_60031)
                .withUniform("FlashShadowData", class_10789.field_60031)
                .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                .build();

        class_12247 cutoutSetup = class_12247.method_75927(TERRAIN_CUTOUT_PIPELINE)
                .method_75934("Sampler0", BLOCKS_ATLAS_IDENTIFIER)
                .method_75938();
        
        TERRAIN_CUTOUT_RENDER_TYPE = class_1921.method_75940("eft_terrain_cutout", cutoutSetup);
    }

    public static void initCelestialShaders() {
        SUN_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_sun"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_celestial"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_sun"))
                .withSampler("Sampler0")
                .withBlend(BlendFunction.OVERLAY)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1585, VertexFormat.class_5596.field_27382)
                .build();

        MOON_PIPELINE = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(class_2960.method_60655("eftmod", "tarkraft_moon"))
                .withVertexShader(class_2960.method_60655("eftmod", "core/tarkraft_celestial"))
                .withFragmentShader(class_2960.method_60655("eftmod", "core/tarkraft_moon"))
                .withSampler("Sampler0")
                .withBlend(BlendFunction.OVERLAY)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1585, VertexFormat.class_5596.field_27382)
                .build();
    }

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
    /** Oriented bounding box: center, three local axes, half extents along them and an optional pivot. */
    @Environment(EnvType.CLIENT)
    public record OBB(Vector3f center, Vector3f[] axes, Vector3f halfExtents, Vector3f pivot) {}



    public static float getWeaponCollisionAmount(class_1937 world, class_1297 entity, class_243 origin, class_243 direction, double maxDist) {
        class_243 end = origin.method_1019(direction.method_1021(maxDist));
        class_238 aabb = new class_238(origin, end).method_1014(0.25);

        Iterable<class_265> shapes = getAllCollisions(world, entity, aabb);

        double minDist = maxDist;

        for (class_265 shape : shapes) {
            class_3965 hit = shape.method_1092(origin, end, class_2338.field_10980);

            if (hit == null) continue;

            double distance = origin.method_1022(hit.method_17784());
            if (distance < minDist) {
                minDist = distance;
            }
        }

        double perc = 1.0 - (minDist / maxDist);
        return (float) class_3532.method_15350(perc, 0.0, 1.0);
    }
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
    public static class_243 findBulletImpact(class_1937 world, class_1297 shooter, class_243 origin, class_243 direction, double maxDist) {
        class_243 end = origin.method_1019(direction.method_1021(maxDist));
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

        @Override
        public String toString() {
            return name().toLowerCase();
        }

    }

    public static void addWeaponHeat(UUID weaponUuid, float amount) {
        WEAPON_HEAT.merge(weaponUuid, amount, (oldHeat, add) ->
                Math.min(100.0f, oldHeat + add));
    }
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

        if (stack.method_7960()) {
            return stack;
        }

        if (modelId > 0) {
            stack.method_57379(class_9334.field_49637,
                    new class_9280(List.of(Float.valueOf(modelId)), List.of(), List.of(), List.of()));
        }

        return stack;
    }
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
        int segs = Math.max(1, (int)Math.ceil((maxExtent * 2.0f) / cellSize));
        List<class_238> result = new ArrayList<>(segs);

        Vector3f dir = axes[longestAxis];

        for (int i = 0; i < segs; i++) {
            float s1 = -maxExtent + (i / (float) segs) * (maxExtent * 2);
            float s2 = -maxExtent + ((i + 1) / (float) segs) * (maxExtent * 2);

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
        String gunSoundId = GunAudioRegistry.GUN_SHOOT_SOUNDS.get(receiverName);
        if (gunSoundId == null) return;

        double volume = 0.145 + (Math.random() * 0.01);

        playSpatialSound(gunSoundId, -90, 0, volume, 0, 0, false, SoundType.MAIN);
    }

    public static void playBoltAudio(String receiverName) {
        String gunSoundId = GunAudioRegistry.GUN_BOLT_SOUNDS.get(receiverName);
        if (gunSoundId == null) return;

        double volume = 0.145 + (Math.random() * 0.01);

        playSpatialSound(gunSoundId, -90, 0, volume, 0, 0, false, SoundType.MAIN);
    }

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
    private int computeDynamicLight(class_638 world, ClientPlacedModel model) {
        class_2338 pos = class_2338.method_49637(model.x, model.y, model.z);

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

    public static boolean isZooming() {
        return zoomLevel > 0.0;
    }

    public static EFTModMain getInstance() {
        return instance;
    }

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
        originalSmoothCameraEnabled = isSmoothCamera();

        currentlyZoomed = true;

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

    public static JSONObject getModel(String longName) {

        // The model id is a "_"-separated list of part names; index 5 is the receiver.

        CompletableFuture<JSONObject> complet = CompletableFuture.supplyAsync(() -> {

            if (longName == null) {
                return null;
            }

            String[] pieces = longName.split("_");
            List<String> modelNames = Arrays.stream(pieces)
                    .filter((p) -> (p != null && !p.equals("null")))
                    .toList();

            // Resolve the receiver and load that gun's attachments first.
            String gunFolderName = null;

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
                int loops = rounds >= 0 ? Math.max(1, Math.min(rounds, 10)) : (empty ? 5 : 3);
                for (int i = 0; i < loops; i++) AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_LOOP);
                AnimationSystem.queue(AnimationPlayer.AnimationEvent.RELOAD_END);
            }
            case "kar98k" -> {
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

        return foundModels.isEmpty() ? null : combineBedrockGeometries(foundModels);
    }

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
                    JSONObject geoObj = new JSONObject(geometryArray.getJSONObject(i).toString());

                    // Make identifier unique
                    JSONObject desc = geoObj.optJSONObject("description");

                    if (desc != null) {
                        String oldId = desc.optString("identifier", "geometry.unknown");
                        desc.put("identifier", oldId + "_part" + geometryIndex);
                    }

                    geometryCombined.put(geoObj);
                    geometryIndex++;
                } catch (JSONException ignored) {

                }
            }
        }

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

        SUB_ATTACHMENT_LOAD_STARTED = true;

        String[] modelFiles = {
                "cobratacticalgrip.json",
                "mlokafgtacgrip.json",
                "verticalforegrip.json",
                "taclaser.json",
                "ubflashlight.json"
        };

        for (String fileName : modelFiles) {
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
                            Vector3f direction = new Vector3f(0f, 0f, -1f);

                            EmitterType type;

                            if (isFlashLoc) {
                                type = EmitterType.FLASHLIGHT;
                            } else if (modName.equalsIgnoreCase("taclaser")) {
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

                    SUB_ATTACHMENT_EMITTERS.put(modName, emitters);
                    SUB_ATTACHMENT_MODELS.put(modName, bakedModel);
                }
            } catch (Exception e) {
                System.out.println("[SUBATT] Exception loading " + path + ": " + e.getMessage());
            }
        }
    }

    public static boolean cannotSeeIR(){return nightVisionMode == 0;}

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

            if (world != null) {
                class_1109 inst;

                if (looping) {
                    inst = new class_1109(got.comp_3319(), class_3419.field_15250, (float) finalVolume, pitchShift, class_1113.method_43221(), true, 0, class_1113.class_1114.field_5478, x, y, z, false);
                } else {
                    inst = new class_1109(got, class_3419.field_15250, (float) finalVolume, pitchShift, class_1113.method_43221(), x, y, z);
                }

                client.method_1483().method_4873(inst);
                EfxAudio.attach(inst, fxParams);

                return inst;
            }
        }

        return null;
    }

	public static boolean isEmitterOff(SubAttachment sub, EmitterType type) {
		String name = sub.subAttName();
		int state = sub.state();

		if (name.equalsIgnoreCase("ubflashlight")) {
			return !(state == 1 && type == EmitterType.FLASHLIGHT);
		}
		if (name.equalsIgnoreCase("taclaser")) {
			return switch (state) {
				case 1 -> type != EmitterType.FLASHLIGHT;
				case 2 -> !(type == EmitterType.FLASHLIGHT || type == EmitterType.VISIBLE_LASER);
				case 3 -> !(type == EmitterType.FLASHLIGHT || type == EmitterType.IR_LASER);
				case 4 -> type != EmitterType.VISIBLE_LASER;
				case 5 -> type != EmitterType.IR_LASER;
				default -> true;
			};
		}
		return true;
	}

	public static void addShadowPass(class_9909 frameGraphBuilder, class_4184 camera, class_11532 allChunksInfo) {
		class_9923 shadowDesc = new class_9923(4096, 4096, true, 0);

		class_9916 pass = frameGraphBuilder.method_61911("tarkraft_shadow");
		class_9925<class_276> shadowHandle = pass.method_61930("tarkraft_shadow", shadowDesc);

		pass.method_61924();

		pass.method_61929(() -> {
			class_276 shadowTarget = shadowHandle.get();
			currentShadowTarget = shadowTarget;

			GpuTextureView colorView = shadowTarget.method_71639();
			GpuTextureView depthView = shadowTarget.method_71640();
			if (colorView == null) throw new IllegalStateException("Shadow target has no color texture");
			if (depthView == null) throw new IllegalStateException("Shadow target has no depth texture");

			Vector3f sunDir = ClientLightShaderManager.getSunDirectionWorld(class_310.method_1551()).normalize();

			class_243 shadowCenter = camera.method_71156();

			Matrix4f sunViewProj = computeSunViewProjection(shadowCenter, sunDir);
			currentSunViewProjection = new Matrix4f(sunViewProj);

			GpuDevice device = RenderSystem.getDevice();

			device.createCommandEncoder().clearColorAndDepthTextures(
					shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
			);

			ScopeRenderer.sunTerrainShadowSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
					new SunShadowUniform(sunViewProj, getCameraToWorldMatrix(), 0.0f, isSunShadowActive())
			);

			// With shadows off, the target is still cleared above but the shadow-caster draws below are skipped
			if (!SHADOWS_ENABLED) return;

			ShadowCasters.upload();

			try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
					() -> "Tarkraft Shadow Pass",
					colorView,
					java.util.OptionalInt.empty(),
					depthView,
					OptionalDouble.of(1.0)
			)) {
				RenderSystem.bindDefaultUniforms(renderPass);

				RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
				GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
				VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

				List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
						(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
				if (solidDraws != null && !solidDraws.isEmpty()) {
					renderPass.setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
					renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
					renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
				}

				List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
						(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
				if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
					renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
					renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
				}

				if (!VISIBLE_MODELS.isEmpty()) {
					renderPass.setUniform("SunShadowData", ScopeRenderer.sunTerrainShadowSlice);
					renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
					for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
						if (modelData == null) continue;
						BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
						if (shadowModel == null) continue;
						renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
						renderPass.draw(0, shadowModel.vertexCount);
					}
				}

				ShadowCasters.draw(renderPass, ScopeRenderer.sunTerrainShadowSlice);
			}
		});
	}

	public static void addLaserDepthPass(class_9909 frameGraphBuilder, class_11532[] perCameraChunks) {
		List<Laser> lasers = ACTIVE_LASERS;
		if (lasers == null || lasers.isEmpty()) return;

		int activeLasers = Math.min(lasers.size(), 32);
		for (int i = 0; i < activeLasers; i++) {
			Laser laser = lasers.get(i);
			if (laser == null) continue;
			class_11532 allChunksInfo = perCameraChunks[i];
			if (allChunksInfo == null) continue;
			final int index = i;

			class_9916 pass = frameGraphBuilder.method_61911("tarkraft_laser_depth_" + index);
			pass.method_61924();

			pass.method_61929(() -> {
				class_6367 shadowTarget = EFTModMain.LASER_DEPTH_SCRATCH;
				GpuTextureView colorView = shadowTarget.method_71639();
				GpuTextureView depthView = shadowTarget.method_71640();
				if (colorView == null) throw new IllegalStateException("Laser depth scratch has no color texture");
				if (depthView == null) throw new IllegalStateException("Laser depth scratch has no depth texture");

				Matrix4f laserViewProj;
				if (index < FIRST_PERSON_LASER_COUNT) {
					laserViewProj = new Matrix4f(FIRST_PERSON_LASER_VIEW_PROJECTIONS[index]);
				} else {
					laserViewProj = computeLaserViewProjection(laser.position(), laser.direction());
				}

				ScopeRenderer.currentLaserCasterSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
						new SunShadowUniform(laserViewProj, getCameraToWorldMatrix(), 2.0f, true)
				);

				ScopeRenderer.laserDepthActive = true;
				try {
					GpuDevice device = RenderSystem.getDevice();

					device.createCommandEncoder().clearColorAndDepthTextures(
							shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
					);

					try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
							() -> "Tarkraft Laser Depth Pass " + index,
							colorView,
							java.util.OptionalInt.empty(),
							depthView,
							OptionalDouble.of(1.0)
					)) {
						RenderSystem.bindDefaultUniforms(renderPass);

						RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
						GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
						VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

						List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
						if (solidDraws != null && !solidDraws.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
						if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						if (!VISIBLE_MODELS.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentLaserCasterSlice);
							renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
							for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
								if (modelData == null) continue;
								BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
								if (shadowModel == null) continue;
								renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
								renderPass.draw(0, shadowModel.vertexCount);
							}
						}
					}

					copyLaserDepthToArray(index);
				} finally {
					GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
					ScopeRenderer.laserDepthActive = false;
				}
			});
		}
	}

	public static void copyLaserDepthToArray(int index) {
		class_10868 srcDepth = (class_10868) (Object) LASER_DEPTH_SCRATCH.method_30278();
		if (srcDepth == null) return;

		int SCRATCH_SIZE = 8;

		ensureLaserDepthSourceFbo();
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, LASER_DEPTH_SOURCE_FBO);
		GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_TEXTURE_2D, srcDepth.method_68427(), 0);
		GL30.glReadBuffer(GL30.GL_NONE);

		// Blit the scratch depth into the FBO for this layer
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, LASER_DEPTH_FBOS[index]);
		GL30.glDrawBuffer(GL30.GL_NONE);

		GL30.glBlitFramebuffer(0, 0, SCRATCH_SIZE, SCRATCH_SIZE,
							   0, 0, SCRATCH_SIZE, SCRATCH_SIZE,
							   GL30.GL_DEPTH_BUFFER_BIT, GL30.GL_NEAREST);

		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
	}

	public static void addFlashShadowPass(class_9909 frameGraphBuilder, class_11532[] perCameraChunks) {
		List<Flashlight> flashlights = ACTIVE_FLASHLIGHTS;
		if (flashlights == null || flashlights.isEmpty()) return;

		int activeFlashes = Math.min(flashlights.size(), 8);
		for (int i = 0; i < activeFlashes; i++) {
			Flashlight flash = flashlights.get(i);
			if (flash == null) continue;
			class_11532 allChunksInfo = perCameraChunks[i];
			if (allChunksInfo == null) continue;
			if (!ShadowCasters.renderFlash(i)) continue;
			final int index = i;

			class_9916 pass = frameGraphBuilder.method_61911("tarkraft_flashlight_shadow_" + index);
			pass.method_61924();

			pass.method_61929(() -> {
				class_276 shadowTarget = FLASH_SHADOW_TARGETS[index];
				GpuTextureView colorView = shadowTarget.method_71639();
				GpuTextureView depthView = shadowTarget.method_71640();
				if (colorView == null) throw new IllegalStateException("Flashlight shadow target has no color texture");
				if (depthView == null) throw new IllegalStateException("Flashlight shadow target has no depth texture");

				Matrix4f flashViewProj = computeFlashViewProjection(flash.position(), flash.direction());

				ScopeRenderer.currentFlashCasterSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(
						new SunShadowUniform(flashViewProj, getCameraToWorldMatrix(), 1.0f, true)
				);

				ScopeRenderer.flashlightShadowActive = true;
				try {
					GpuDevice device = RenderSystem.getDevice();

					device.createCommandEncoder().clearColorAndDepthTextures(
							shadowTarget.method_30277(), 0, shadowTarget.method_30278(), 1.0
					);

					ShadowCasters.upload();

					try (RenderPass renderPass = device.createCommandEncoder().createRenderPass(
							() -> "Tarkraft Flashlight Shadow Pass " + index,
							colorView,
							java.util.OptionalInt.empty(),
							depthView,
							OptionalDouble.of(1.0)
					)) {
						RenderSystem.bindDefaultUniforms(renderPass);

						RenderSystem.class_5590 autoStorage = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
						GpuBuffer indexBuffer = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_68274(allChunksInfo.comp_4403());
						VertexFormat.class_5595 indexType = allChunksInfo.comp_4403() == 0 ? null : autoStorage.method_31924();

						List<RenderPass.class_10884<GpuBufferSlice[]>> solidDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60923);
						if (solidDraws != null && !solidDraws.isEmpty()) {
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(solidDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						List<RenderPass.class_10884<GpuBufferSlice[]>> cutoutDraws =
								(List) allChunksInfo.comp_4402().get(class_11515.field_60925);
						if (cutoutDraws != null && !cutoutDraws.isEmpty()) {
							renderPass.setPipeline(TERRAIN_SHADOW_PIPELINE);
							renderPass.drawMultipleIndexed(cutoutDraws, indexBuffer, indexType, List.of("ChunkSection"), allChunksInfo.comp_5193());
						}

						if (!VISIBLE_MODELS.isEmpty()) {
							renderPass.setUniform("SunShadowData", ScopeRenderer.currentFlashCasterSlice);
							renderPass.setPipeline(BEDROCK_SHADOW_PIPELINE);
							for (ClientPlacedModel modelData : VISIBLE_MODELS.values()) {
								if (modelData == null) continue;
								BedrockShadowModel shadowModel = BEDROCK_SHADOW_CACHE.get(modelData.id);
								if (shadowModel == null) continue;
								renderPass.setVertexBuffer(0, shadowModel.vertexBuffer);
								renderPass.draw(0, shadowModel.vertexCount);
							}
						}

						ShadowCasters.draw(renderPass, ScopeRenderer.currentFlashCasterSlice);
					}
				} finally {
					ScopeRenderer.flashlightShadowActive = false;
				}
			});
		}
	}

	public static Matrix4f computeLaserViewProjection(Vector3f laserPos, Vector3f laserDir) {
		Vector3f lightDir = new Vector3f(laserDir).normalize();

		Vector3f up = new Vector3f(0, 1, 0);
		if (Math.abs(lightDir.dot(up)) > 0.99f) {
			up.set(0, 0, 1);
		}

		Matrix4f lightView = new Matrix4f().lookAt(
				laserPos,
				new Vector3f(laserPos).add(lightDir),
				up
		);

		return new Matrix4f(LaserBeamData.LASER_PROJECTION)
				.mul(lightView);
	}

	public static Matrix4f computeFlashViewProjection(Vector3f pos, Vector3f dir) {
		Vector3f lightDir = new Vector3f(dir).normalize();

		Vector3f up = new Vector3f(0, 1, 0);
		if (Math.abs(lightDir.dot(up)) > 0.99f) {
			up.set(0, 0, 1);
		}

		Matrix4f lightView = new Matrix4f().lookAt(
				pos,
				new Vector3f(pos).add(lightDir),
				up
		);

		// 64 range / 0.05 near
		Matrix4f projection = new Matrix4f().perspective((float)Math.toRadians(70.0), 1.0f, 0.05f, 64.0f);

		return projection.mul(lightView);
	}

	public static void ensureFlashShadowTargets() {
		if (FLASH_SHADOW_TARGETS[0] != null) return;
		for (int i = 0; i < 8; i++) {
			FLASH_SHADOW_TARGETS[i] = new class_6367(
					"Tarkraft Flashlight Shadow " + i,
					512, 512, true
			);
		}
	}

	public static void ensureLaserDepthScratch() {
		if (LASER_DEPTH_SCRATCH != null) return;
		LASER_DEPTH_SCRATCH = new class_6367(
				"Tarkraft Laser Depth Scratch",
				8, 8, true
		);
	}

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
        for (int i = 0; i < 32; i++) {
            int fbo = org.lwjgl.opengl.GL30.glGenFramebuffers();
            LASER_DEPTH_FBOS[i] = fbo;
            org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, fbo);
            org.lwjgl.opengl.GL30.glFramebufferTextureLayer(
                    org.lwjgl.opengl.GL30.GL_FRAMEBUFFER,
                    org.lwjgl.opengl.GL30.GL_DEPTH_ATTACHMENT,
                    LASER_DEPTH_ARRAY_ID, 0, i);
            org.lwjgl.opengl.GL30.glDrawBuffer(org.lwjgl.opengl.GL30.GL_NONE);
            org.lwjgl.opengl.GL30.glReadBuffer(org.lwjgl.opengl.GL30.GL_NONE);
            int status = org.lwjgl.opengl.GL30.glCheckFramebufferStatus(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER);
            if (status != org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_COMPLETE) {
                org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
                throw new IllegalStateException("Laser depth FBO incomplete for layer " + i);
            }
        }

        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
        org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL31.GL_TEXTURE_2D_ARRAY, 0);
    }

    public static boolean isSunShadowActive() {
        if (client.field_1687 == null) {
            return false;
        }

        long time = client.field_1687.method_8532() % 24000L;

        return time >= 0L && time < 12000L;
    }

    public static void buildBedrockShadowModel(ClientPlacedModel modelData) {
        if (modelData == null) {
            return;
        }

        if (BEDROCK_SHADOW_CACHE.containsKey(modelData.id)) {
            return;
        }

        CustomBakedModel bakedModel = STATIC_MODELS_CACHE.get(modelData.id);
        if (bakedModel == null) {
            return;
        }

        List<class_777> quads = bakedModel.bakedGeometry().method_68048();
        if (quads.isEmpty()) {
            return;
        }

        float[] vertices = new float[4096]; // enough for around 1365 world-space shadow vertices
        int vertexFloats = 0;

        Matrix3f rotation = new Matrix3f()
                .rotateY((float) Math.toRadians(modelData.yaw))
                .rotateX((float) Math.toRadians(modelData.pitch))
                .rotateZ((float) Math.toRadians(modelData.roll));

        for (class_777 quad : quads) {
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

        int vertexCount = vertexFloats / 3;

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
                    try (GpuBuffer.MappedView mappedView =
                                 commandEncoder.mapBuffer(gpuBuffer, true, false)) {

                        class_1011 image = new class_1011(width, height, false);
                        int pixelSize = gpuTexture.getFormat().pixelSize();
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                int offset = (x + y * width) * pixelSize;
                                int pixel = mappedView.data().getInt(offset);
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
        if (Math.abs(direction.dot(up)) > 0.95F) {
            up.set(0.0F, 0.0F, 1.0F);
        }

        Vector3f right = new Vector3f(direction).cross(up).normalize();
        Vector3f shadowUp = new Vector3f(right).cross(direction).normalize();

        float targetRight = target.dot(right);
        float targetUp = target.dot(shadowUp);

        float snappedRight = Math.round(targetRight / texelWorldSize) * texelWorldSize;
        float snappedUp = Math.round(targetUp / texelWorldSize) * texelWorldSize;

        float rightOffset = snappedRight - targetRight;
        float upOffset = snappedUp - targetUp;

        target.add(new Vector3f(right).mul(rightOffset));
        target.add(new Vector3f(shadowUp).mul(upOffset));

        float sunDistance = 500.0F;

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

        return new Matrix4f(sunProjection).mul(sunView);
    }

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

                    JSONObject copy = new JSONObject(cube.toString());
                    shiftArmVector(copy, "origin", dx, dy, dz);
                    shiftArmVector(copy, "pivot", dx, dy, dz);
                    newCubes.put(copy);
                }

                if (newCubes.length() > 0) {
                    bone.put("cubes", newCubes);
                }
            }
        }
    }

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

    private static String pickReceiverMagBone(Set<String> receiverBoneNames) {
        for (String candidate : RECEIVER_MAG_BONES) {
            if (receiverBoneNames.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static void breakParentCycles(Map<String, BoneMeta> meta) {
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
        if (CACHED_GUN_NAMES.containsKey(longName)
                && CACHED_SCOPE_NAMES.containsKey(longName)
                && CACHED_GRIP_NAMES.containsKey(longName)) {
            return;
        }

        if (!CACHE_LOADING.add(longName)) {
            return;
        }

        if (longName != null) {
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
        if (stack== null) return Optional.empty();

        class_9279 customData = stack.method_58694(class_9334.field_49628);

        if (customData == null) return Optional.empty();

        class_2487 root = customData.method_57461();

        return root.method_10562("PublicBukkitValues")
                .flatMap(bukkit -> bukkit.method_10558("minicraft:subatt"));
    }

	@Unique
	public static void setSubAttachmentString(class_1799 stack, String value) {
		if (stack == null || stack.method_7960()) return;
		class_9279 customData = stack.method_58694(class_9334.field_49628);
		class_2487 root = customData != null ? customData.method_57461() : new class_2487();
		class_2487 bukkit = root.method_10562("PublicBukkitValues").orElseGet(class_2487::new);
		bukkit.method_10582("minicraft:subatt", value);
		root.method_10566("PublicBukkitValues", bukkit);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
	}

	@Unique
	public static Optional<String> getAttachmentString(class_1799 stack) {
		if (stack == null) {
			return Optional.empty();
		}

		class_9279 customData = stack.method_58694(class_9334.field_49628);
		if (customData == null) {
			return Optional.empty();
		}

		class_2487 root = customData.method_57461();

		return root.method_10562("PublicBukkitValues")
				.flatMap(bukkit -> bukkit.method_10558("minicraft:attachments"));
	}

	@Unique
	public static void setAttachmentString(class_1799 stack, String value) {
		if (stack == null || stack.method_7960()) return;
		class_9279 customData = stack.method_58694(class_9334.field_49628);
		class_2487 root = customData != null ? customData.method_57461() : new class_2487();
		class_2487 bukkit = root.method_10562("PublicBukkitValues").orElseGet(class_2487::new);
		bukkit.method_10582("minicraft:attachments", value);
		root.method_10566("PublicBukkitValues", bukkit);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
	}

	public static class_1799 buildItemStackFromNetwork(String itemString, String attachmentString, String subAttachmentString) {
		if (itemString == null || itemString.equals("AIR")) {
			return new class_1799(class_1802.field_8162);
		}

		class_2960 id;
		try {
			id = class_2960.method_60654(itemString);
		} catch (Exception e) {
			return new class_1799(class_1802.field_8162);
		}

		Optional<class_6880.class_6883<class_1792>> item = class_7923.field_41178.method_10223(id);
		if (item.isEmpty()) {
			return new class_1799(class_1802.field_8162);
		}

		class_1799 stack = new class_1799(item.get());

		if (stack.method_7960()) {
			return new class_1799(class_1802.field_8162);
		}
		if (stack.method_7909() == class_1802.field_8184) {
			setAttachmentString(stack, attachmentString);
			setSubAttachmentString(stack, subAttachmentString);
			return stack;
		}

		try {
			int cmd = Integer.parseInt(attachmentString);

			if (cmd != 0) {
				stack.method_57379(class_9334.field_49637,
						new class_9280(
								List.of((float) cmd),
								List.of(),
								List.of(),
								List.of()
						)
				);
			}
		} catch (NumberFormatException ignored) {}

		return stack;
	}

	private static void encodeItemStack(ByteBuf buf, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			CustomCodecs.STRING_CODEC.encode(buf, "AIR");
			CustomCodecs.STRING_CODEC.encode(buf, "0");
			CustomCodecs.STRING_CODEC.encode(buf, "null");
			return;
		}

		String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
		CustomCodecs.STRING_CODEC.encode(buf, itemId);

		if (stack.method_31574(class_1802.field_8184)) {
			String attachments = getAttachmentString(stack).orElse("null");
			CustomCodecs.STRING_CODEC.encode(buf, attachments);
			String subAttachments = getSubAttachmentString(stack).orElse("null");
			CustomCodecs.STRING_CODEC.encode(buf, subAttachments);
		} else {
			class_9280 cmd = stack.method_58694(class_9334.field_49637);
			int value = 0;

			if (cmd != null && !cmd.comp_3354().isEmpty()) {
				value = cmd.comp_3354().get(0).intValue();
			}

			CustomCodecs.STRING_CODEC.encode(buf, String.valueOf(value));
			CustomCodecs.STRING_CODEC.encode(buf, "null");
		}
	}
	@Environment(EnvType.CLIENT)
	public record MeleePacket(byte response, float x, float y, float z, byte weaponType) implements class_8710 {
		public static final class_8710.class_9154<@NotNull MeleePacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "melee"));

		public static final class_9139<ByteBuf, MeleePacket> PACKET_CODEC = class_9139.method_56906(
				CustomCodecs.BYTE_CODEC, MeleePacket::response,
				CustomCodecs.FLOAT_CODEC, MeleePacket::x,
				CustomCodecs.FLOAT_CODEC, MeleePacket::y,
				CustomCodecs.FLOAT_CODEC, MeleePacket::z,
				CustomCodecs.BYTE_CODEC, MeleePacket::weaponType,
				MeleePacket::new
		);

		@Override
		public class_8710.@NotNull class_9154<? extends class_8710> method_56479() {
			return PACKET_ID;
		}
	}
	@Environment(EnvType.CLIENT)
	public record SupperPacket(float suppLevel) implements class_8710 {
		public static final class_8710.class_9154<@NotNull SupperPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "supper"));

		public static final class_9139<ByteBuf, SupperPacket> PACKET_CODEC = class_9139.method_56434(
				CustomCodecs.FLOAT_CODEC, SupperPacket::suppLevel,
				SupperPacket::new
		);

		@Override
		public class_8710.@NotNull class_9154<? extends class_8710> method_56479() {
			return PACKET_ID;
		}
	}
	private static void playZoomClickSound(float direction) {
		class_310 client = class_310.method_1551();

		class_3414 CLICK_SOUND = new class_3414(
				class_2960.method_60655("eftmod", "click"),
				Optional.of(0.0f)
		);

		float pitch = 0.08f + direction * 0.005f;
		float volume = 0.3f;

		client.method_1483().method_4873(
				class_1109.method_4757(
						CLICK_SOUND,
						volume,
						pitch
				)
		);
	}


	public static void sampleZoomSound(float zoomLevel) {
		int step = (int) Math.floor(zoomLevel / 0.5f);

		if (step != lastClickStep) {
			float direction = Math.signum(step - lastClickStep);
			lastClickStep = step;

			playZoomClickSound(direction);
		}
	}
	public static void spawnCorpseFromCache(UUID playerUUID, UUID corpseUUID, int poseType, int fallSide) {
		CorpsePlayerEntity.CachedVisualState cached = RAGDOLL_CACHE.get(corpseUUID);
		if (cached == null) return;

		class_310 client = class_310.method_1551();
		class_638 level = client.field_1687;
		if (level == null) return;

		GameProfile profile = new GameProfile(corpseUUID, "corpse");

		class_8685 skinToUse = SKIN_CACHE.get(playerUUID);
		if (skinToUse == null) {
			class_640 info = class_310.method_1551().method_1562().method_2871(playerUUID);
			if (info != null) {
				skinToUse = info.method_52810();
			}
		}

		// Final fallback: default Steve skin
		if (skinToUse == null) {
			GameProfile defaultProfile = new GameProfile(UUID.randomUUID(), "Steve");
			skinToUse = class_310.method_1551().method_1582().method_73544(defaultProfile, false).get();
		}

		// Construct the snapshot
		CorpsePlayerEntity.DeathSnapshot snapshot = new CorpsePlayerEntity.DeathSnapshot(
				playerUUID,
				new Vector3d(cached.x(), cached.y(), cached.z()),
				cached.bodyYaw(), cached.pitch(),
				cached.head(), cached.chest(), cached.legs(), cached.feet(),
				cached.mainHand(), cached.offHand(),
				cached.limbSwing(), cached.limbSwingAmount(),
				cached.bodyYaw(), cached.headYaw(),
				cached.backpackId()
		);

		CACHED_BACKPACKS.put(corpseUUID, cached.backpackId());
		NO_REQ_BACKPACKS.add(corpseUUID);

		// Create the entity
		CorpsePlayerEntity corpse = new CorpsePlayerEntity(level, profile, snapshot, corpseUUID, poseType, fallSide);

		corpse.setSkin(skinToUse);

		corpse.method_5814(cached.x(), cached.y() + 0.05, cached.z());
		level.method_53875(corpse);
	}


	public static Matrix4f getCameraToWorldMatrix() {
		class_4184 camera = client.field_1773.method_19418();
		class_243 p = camera.method_71156();

		return new Matrix4f()
				.rotation(camera.method_23767())
				.setTranslation((float) p.field_1352, (float) p.field_1351, (float) p.field_1350);
	}


	public static String getAttachmentName(int cmdInt) {
		return switch (cmdInt) {
			case 101 -> "taclaser";
			case 102 -> "ubflashlight";
			case 103 -> "cobratacticalgrip";
			case 104 -> "mlokafgtacgrip";
			case 105 -> "verticalforegrip";
			default -> null;
		};
	}
	public static boolean hasSubAttachmentAtMount(String data, String mount) {
		if (data == null || data.isBlank()) return false;

		for (String entry : data.split("\\|")) {
			String[] parts = entry.split(":", 3);
			if (parts.length >= 3) {
				if (parts[0].equalsIgnoreCase(mount) && !parts[1].equalsIgnoreCase("null")) {
					return true;
				}
			}
		}
		return false;
	}

	public static List<SubAttachment> parseSubAttachments(String value) {
		List<SubAttachment> result = new ArrayList<>();

		if (value == null || value.isBlank()) return result;

		for (String entry : value.split("\\|")) {
			String[] parts = entry.split(":", 3);
			if (parts.length < 3) continue;

			String mount = parts[0].trim();
			String subAttName = parts[1].trim();

			if (mount.equalsIgnoreCase("null") || subAttName.equalsIgnoreCase("null")) continue;

			int state;
			try {
				state = Integer.parseInt(parts[2]);
			} catch (NumberFormatException e) {
				state = 0;
			}

			result.add(new SubAttachment(mount, subAttName, state));
		}

		return result;
	}

	public static int getMuzzleMarkerPriority(String groupName) {
		if (groupName == null) return -1;
		String prefix = "muzzle_loc";
		if (!groupName.regionMatches(true, 0, prefix, 0, prefix.length())) return -1;

		String suffix = groupName.substring(prefix.length());
		if (suffix.isEmpty()) return 1;
		for (int i = 0; i < suffix.length(); i++) {
			char c = suffix.charAt(i);
			if (c < '0' || c > '9') return -1;
		}

		try {
			int priority = Integer.parseInt(suffix);
			return priority >= 1 ? priority : -1;
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}
	public static void ensureFlashShadowSlice() {
		if (ScopeRenderer.flashShadowDataDirty || ScopeRenderer.flashShadowSlice == null) {
			ScopeRenderer.flashShadowSlice = ScopeRenderer.FLASH_SHADOW_UNIFORMS.method_71102(new FlashShadowUniform(
					Arrays.copyOf(FlashShadowData.VIEW_PROJECTIONS, FlashShadowData.VIEW_PROJECTIONS.length),
					Arrays.copyOf(FlashShadowData.POSITIONS, FlashShadowData.POSITIONS.length),
					Arrays.copyOf(FlashShadowData.DIRECTIONS, FlashShadowData.DIRECTIONS.length),
					Arrays.copyOf(FlashShadowData.PARAMS, FlashShadowData.PARAMS.length)));
			ScopeRenderer.flashShadowDataDirty = false;
		}
	}

	public static void ensureLaserCameraSlice() {
		class_4184 camera = class_310.method_1551().field_1773.method_19418();
		Vector4f cameraPosition = new Vector4f(
				(float)camera.method_71156().field_1352,
				(float)camera.method_71156().field_1351,
				(float)camera.method_71156().field_1350,
				1.0f
		);

		Matrix4f laserViewMat = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());
		ScopeRenderer.laserCameraSlice = ScopeRenderer.LASER_CAMERA_UNIFORMS.method_71102(new LaserCameraUniform(cameraPosition, laserViewMat));
	}

	public static void ensureLaserDepthSlice() {
		if (ScopeRenderer.laserDepthDataDirty || ScopeRenderer.laserDepthSlice == null) {
			Vector4f[] params = LaserBeamData.PARAMS;
			Vector4f[] uploadParams = new Vector4f[params.length];
			for (int i = 0; i < params.length; i++) {
				uploadParams[i] = new Vector4f(params[i]);
			}
			ScopeRenderer.laserDepthSlice = ScopeRenderer.LASER_DEPTH_UNIFORMS.method_71102(new LaserDepthUniform(
					Arrays.copyOf(LaserBeamData.VIEW_PROJECTIONS, LaserBeamData.VIEW_PROJECTIONS.length),
					Arrays.copyOf(LaserBeamData.POSITIONS, LaserBeamData.POSITIONS.length),
					Arrays.copyOf(LaserBeamData.DIRECTIONS, LaserBeamData.DIRECTIONS.length),
					uploadParams));
			ScopeRenderer.laserDepthDataDirty = false;
		}
	}

	public static void ensureSunTerrainShadowSlice() {
		if (ScopeRenderer.sunTerrainShadowDataDirty || ScopeRenderer.sunTerrainShadowSlice == null) {
			if (currentSunViewProjection == null) return;

			ScopeRenderer.sunTerrainShadowSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(new SunShadowUniform(
					currentSunViewProjection,
					getCameraToWorldMatrix(),
					0.0f,
					isSunShadowActive()));
			ScopeRenderer.sunTerrainShadowDataDirty = false;
		}
	}

	public static void ensureSunSlice() {
		Vector3f sun = ClientLightShaderManager.getSunDirection(class_310.method_1551());
		ScopeRenderer.sunSlice = ScopeRenderer.SUN_UNIFORMS.method_71102(new SunUniform(
				sun.x(), sun.y(), sun.z(),
				ClientLightShaderManager.getSunGloss(),
				ClientLightShaderManager.getSunMetallic(),
				ClientLightShaderManager.getSunExposure(),
				0.0f));
	}
	public static String getMountType(String groupName) {
		String name = groupName.toLowerCase(Locale.ROOT);

		return name.replaceFirst("\\d+$", "");
	}
	private static void handlePointLightPacket(PointLightPacket payload, ClientPlayNetworking.Context context) {
		context.client().execute(() -> {
			// action: 0 = add, 1 = remove, 2 = update, 3 = clear all
			switch (payload.action()) {
				case 0 ->
						ClientLightShaderManager.addWorldLight(payload.id(),
								new class_243(payload.x(), payload.y(), payload.z()),
								payload.radius(),
								new Vector3f(payload.r(), payload.g(), payload.b()),
								payload.intensity());

				case 1 ->
						ClientLightShaderManager.removeWorldLight(payload.id());

				case 2 ->
						ClientLightShaderManager.updateWorldLight(payload.id(),
								new class_243(payload.x(), payload.y(), payload.z()),
								payload.radius(),
								new Vector3f(payload.r(), payload.g(), payload.b()),
								payload.intensity());

				case 3 ->
						ClientLightShaderManager.clearWorldLights();

				default -> {
				}
			}
		});
	}
	private static void handleSupperPacket(SupperPacket payload, ClientPlayNetworking.Context context) {
		float suppLevel = payload.suppLevel();

		context.client().execute(() -> {
			ScreenEffects.addSuppression(suppLevel);
		});
	}

	private static void handleMeleePacket(MeleePacket payload, ClientPlayNetworking.Context context) {
		byte response = payload.response();
		double hitX = payload.x();
		double hitY = payload.y();
		double hitZ = payload.z();
		byte weaponType = payload.weaponType();

		context.client().execute(() -> {
			class_746 player = context.player();

			String key = "eftmod:" + SoundRouter.resolve(response, weaponType);
			class_3414 sound = CustomSounds.soundsMap.get(key);

			if (sound == null) {
				System.out.println("Missing sound: " + key);
				return;
			}
			class_243 eyePos = player.method_33571();

			double dx = hitX - eyePos.field_1352;
			double dy = hitY - eyePos.field_1351;
			double dz = hitZ - eyePos.field_1350;

			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

			double volume = Math.max(0.25, 1.5 - distance * 0.2);
			class_1109 inst = new class_1109(
					sound,
					class_3419.field_15250,
					(float) volume,
					1.0f,
					class_1113.method_43221(),
					hitX,
					hitY,
					hitZ
			);
			client.method_1483().method_4873(inst);
		});
	}

    @Environment(EnvType.CLIENT)
    public record RecoilPacket(float recoilYaw, float recoilPitch) implements class_8710 {

        public static final class_9154<@NotNull RecoilPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "recoil"));
        public static final class_9139<ByteBuf, RecoilPacket> PACKET_CODEC = class_9139.method_56435(CustomCodecs.FLOAT_CODEC, RecoilPacket::recoilYaw, CustomCodecs.FLOAT_CODEC, RecoilPacket::recoilPitch, RecoilPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record HUDPacket(int effects) implements class_8710 {

        public static final class_9154<@NotNull HUDPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "effects"));
        public static final class_9139<ByteBuf, HUDPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.INT_CODEC, HUDPacket::effects, HUDPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record DeathPacket(int deathCause) implements class_8710 {

        public static final class_9154<@NotNull DeathPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "death"));
        public static final class_9139<ByteBuf, DeathPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.INT_CODEC, DeathPacket::deathCause, DeathPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record SoundsPacket(String soundString) implements class_8710 {

        public static final class_9154<@NotNull SoundsPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "sounds"));
        public static final class_9139<ByteBuf, SoundsPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.STRING_CODEC, SoundsPacket::soundString, SoundsPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    private static void handleBodyPacket(BodyPacket payload, ClientPlayNetworking.Context context) {
        context.client().execute(() -> {
            UUID playerUUID = UUID.fromString(payload.playerUUID());
            UUID corpseUUID = UUID.fromString(payload.corpseUUID());
            int poseType = payload.poseType();
            int fallSide = payload.fallSide();
            CorpsePlayerEntity.CachedVisualState state = new CorpsePlayerEntity.CachedVisualState(playerUUID,
                    payload.x(), payload.y(), payload.z(), buildStack(payload.headItem(), payload.headModel()),
                    buildStack(payload.chestItem(), payload.chestModel()), class_1799.field_8037, class_1799.field_8037,
                    payload.mainHandItem(), payload.offHandItem(), payload.yaw(), payload.yaw(), payload.pitch(), 0.0F,
                    0.0F, payload.backpackId(), System.currentTimeMillis());
            RAGDOLL_CACHE.put(corpseUUID, state);
            PENDING.put(corpseUUID, new PendingCorpse(playerUUID, corpseUUID, poseType, fallSide));
        });
    }

    private static void handleCollisionPacket(CollisionPacket payload, ClientPlayNetworking.Context context) {
        String uuidString = payload.uuidString();
        if (uuidString == null) {
            return;
        }
        UUID uuid = UUID.fromString(uuidString);
        float cx = payload.cx();
        float cy = payload.cy();
        float cz = payload.cz();
        float axX = payload.axX();
        float axY = payload.axY();
        float axZ = payload.axZ();
        float ayX = payload.ayX();
        float ayY = payload.ayY();
        float ayZ = payload.ayZ();
        float azX = payload.azX();
        float azY = payload.azY();
        float azZ = payload.azZ();
        float hx = payload.hx();
        float hy = payload.hy();
        float hz = payload.hz();
        context.client().execute(() -> {
            Vector3f center = new Vector3f(cx, cy, cz);
            Vector3f[] axes = {new Vector3f(axX, axY, axZ), new Vector3f(ayX, ayY, ayZ), new Vector3f(azX, azY, azZ)};
            Vector3f halfExtents = new Vector3f(hx, hy, hz);
            OBB obb = new OBB(center, axes, halfExtents, null);
            List<class_238> boxes = convertOBBToAABBs(obb);
            COLLISIONS.put(uuid, boxes);
        });
    }

    private static void handleBodyClearPacket(BodyClearPacket payload, ClientPlayNetworking.Context context) {
        UUID corpseUUID = UUID.fromString(payload.uuidClear());
        context.client().execute(() -> {
            class_638 level = context.client().field_1687;
            if (level == null) {
                return;
            }
            level.method_18112().forEach(entity -> {
                if (entity.method_5667().equals(corpseUUID)) {
                    entity.method_31472();
                }
            });
        });
    }

    private static void handleClearPacket(ClearPacket payload, ClientPlayNetworking.Context context) {
        context.client().execute(COLLISIONS::clear);
    }

    private static void handleLightPacket(LightPacket payload, ClientPlayNetworking.Context context) {
        String uuidString = payload.uuidString();
        UUID uuid = UUID.fromString(uuidString);
        float brightness = payload.brightness();
        int fireMode = payload.fireMode();
        int fireRate = payload.fireRate();
        client.execute(() -> MuzzleLightHandler.markHot(uuid, brightness, fireMode, fireRate));
    }

    private static void handleEffectPacket(EffectPacket payload, ClientPlayNetworking.Context context) {
        class_243 start = new class_243(payload.x(), payload.y(), payload.z());
        int effectType = payload.effect();
        if (effectType < PORTAL_FLAME) {
            client.execute(() -> ExplosionEffects.spawn(start, effectType));
        } else if (effectType == PORTAL_FLAME) {
            GpuSmokeHit.spawnPortal(start, new class_243(0.0, 1.0, 0.0), 0.08F, 0.002F, 0.14F);
        }
    }

    private static void handleGrenadeBlastPacket(GrenadeClient.GrenadeBlastPacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> GrenadeClient.onBlast(payload));
    }

    private static void handleGrenadeStatePacket(GrenadeClient.GrenadeStatePacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> GrenadeClient.onState(payload));
    }

    private static void handleShotBlastPacket(ShotgunBlast.ShotBlastPacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> ShotgunBlast.spawn(payload));
    }

    private static void handleTracerPacket(TracerPacket payload, ClientPlayNetworking.Context context) {
        class_243 start = new class_243(payload.x(), payload.y(), payload.z());
        class_243 dir = ClientTracerManager.directionFromYawPitch(payload.yaw(), payload.pitch());
        float magnitude = payload.magnitude();
        int color = payload.color();
        client.execute(() -> {
            class_243 from = start;
            class_243 to = dir;
            // Own shots start at the first-person muzzle instead of the server-side origin.
            class_243 local = FirstPersonSpace.recentMuzzleWorld();
            if (local != null && FirstPersonSpace.looksLikeOwnShot(start, dir)) {
                to = FirstPersonSpace.reaim(start, dir, local, 128.0);
                from = local;
            }
            ClientTracerManager.spawn(from, to, magnitude, color, 0.0065F);
        });
    }

    private static void handleMapPacket(MapPacket payload, ClientPlayNetworking.Context context) {
        StaticMapManager.setServerWorld(payload.mapName());
    }

    private static void handleNightVisionPacket(NightVisionPacket payload, ClientPlayNetworking.Context context) {
        nightVisionMode = payload.nightVision();
    }

    private static void handleBackWeaponsPacket(BackWeaponsPacket payload, ClientPlayNetworking.Context context) {
        String playerUUIDString = payload.playerUUID();
        if (playerUUIDString != null) {
            UUID playerUUID = fromStringSafe(playerUUIDString);
            if (playerUUID != null) {
                CACHED_BACKWEAPONS1.put(playerUUID, payload.weapon1CMD());
                CACHED_BACKWEAPONS2.put(playerUUID, payload.weapon2CMD());
            }
        }
    }

    private static void handleLimbUpdate(LimbUpdate packet, ClientPlayNetworking.Context context) {
        class_310.method_1551().execute(() -> {
            int limbId = packet.id();
            int hp = packet.hp();
            int flags = packet.flags();
            // Flag bits: 1 = bleeding, 2 = heavy bleed, 4 = fracture.
            boolean bleeding = (flags & 1) != 0;
            boolean heavyBleed = (flags & 2) != 0;
            boolean fractured = (flags & 4) != 0;
            LimbData data = new LimbData(hp, bleeding, heavyBleed, fractured);
            LimbData.LIMB_MAP.put(limbId, data);
        });
    }

    private static void handleModelsPacket(ModelsPacket packet, ClientPlayNetworking.Context context) {
        class_310.method_1551().execute(() -> {
            ClientPlacedModel model = new ClientPlacedModel(packet.modelId(), UUID.fromString(packet.uuid()),
                    packet.x(), packet.y(), packet.z(), packet.yaw(), packet.pitch(), packet.roll());
            // The "clearmodels" model id resets every placed-model cache.
            if ("clearmodels".equals(model.modelId)) {
                // A reset empties every placed-model cache, closes the cached shadow buffers, bumps
                // WORLD_ID and rewinds the cull cursor to 0; leaving any one out keeps stale
                // entries across the reset.
                MODELS_TO_RENDER.clear();
                STATIC_MODELS_CACHE.clear();
                STATIC_BOUNDS_CACHE.clear();
                for (BedrockShadowModel shadowModel : BEDROCK_SHADOW_CACHE.values()) shadowModel.close();
                BEDROCK_SHADOW_CACHE.clear();
                PENDING_BEDROCK_SHADOW_MODELS.clear();
                PENDING_BEDROCK_SHADOW_IDS.clear();
                MODEL_LIST_CACHE.clear();
                CULL_DATA.clear();
                VISIBLE_MODELS.clear();
                RAYCAST_QUEUE.clear();
                WORLD_ID++;
                ModelCullData.cursor = 0L;
            } else {
                MODELS_TO_RENDER.put(model.id, model);
                MODEL_LIST_CACHE.add(model);
            }
        });
    }

    private static void handleLevelPacket(LevelPacket packet, ClientPlayNetworking.Context context) {
        String playerName = packet.playerName();
        int level = packet.level();
        class_310.method_1551().execute(() -> PlayerLevelManager.updateLevel(playerName, level));
    }

    private static void handleBackpackPacket(BackpackPacket payload, ClientPlayNetworking.Context context) {
        UUID uuid = fromStringSafe(payload.playerUUID());
        if (uuid != null) {
            CACHED_BACKPACKS.put(uuid, payload.backpackCMD());
        }
    }

    private static void handleSoundsPacket(SoundsPacket payload, ClientPlayNetworking.Context context) {
        client.execute(() -> getInstance().enqueueSoundMessage(payload.soundString()));
    }

    private static void handleDeathPacket(DeathPacket payload, ClientPlayNetworking.Context context) {
        deathCause = payload.deathCause();
        DeathOverlay.start(deathCause);
        deathCause = 0;
    }

    private static void handleHUDPacket(HUDPacket payload, ClientPlayNetworking.Context context) {
        effectMask = payload.effects();
    }

    private void handleRecoilPacket(RecoilPacket payload, ClientPlayNetworking.Context context) {
        serverRecoilYawImpulse += payload.recoilYaw();
        serverRecoilPitchImpulse += payload.recoilPitch();
        serverRecoilPitchImpulse2 = serverRecoilPitchImpulse;
        serverRecoilYawImpulse2 = serverRecoilYawImpulse;
        recoilShock = 1.0F;
    }

    private static void handleReloadingPacket(ReloadingPacket payload, ClientPlayNetworking.Context context) {
        byte type = payload.reloadType();
        int rounds = payload.rounds();
        context.client().execute(() -> queueReload(currentReceiver, type, rounds));
    }

    private static void handleShootingPacket(ShootingPacket payload, ClientPlayNetworking.Context context) {
        isShooting = payload.isShooting();
        if (isShooting) {
            shotsQueued++;
            ClientRecoilHandler.onShoot();
        }
    }

    private static void handleZoomLevelPacket(ZoomLevelPacket payload, ClientPlayNetworking.Context context) {
        zoomLevel = payload.zoomLevel();
    }

    private static void handleVibePacket(VibePacket payload, ClientPlayNetworking.Context context) {
        vibe = payload.vibe();
    }


    @Environment(EnvType.CLIENT)
    public record TriggerPacket(Boolean squeezed) implements class_8710 {
        public static final class_8710.class_9154<TriggerPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "trigger"));
        public static final class_9139<ByteBuf, TriggerPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.BOOLEAN_CODEC, TriggerPacket::squeezed,
                        TriggerPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record AdsPacket(Boolean squeezed) implements class_8710 {
        public static final class_8710.class_9154<AdsPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "ads"));
        public static final class_9139<ByteBuf, AdsPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.BOOLEAN_CODEC, AdsPacket::squeezed,
                        AdsPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ReloadingPacket(byte reloadType, int rounds) implements class_8710 {
        public static final class_8710.class_9154<ReloadingPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "reload"));
        // rounds is only written when non-negative; a missing byte decodes as -1
        public static final class_9139<ByteBuf, ReloadingPacket> PACKET_CODEC = class_9139.method_56437(
                (ByteBuf buf, ReloadingPacket packet) -> {
                    buf.writeByte(packet.reloadType());
                    if (packet.rounds() >= 0) {
                        buf.writeByte(packet.rounds());
                    }
                },
                (ByteBuf buf) -> new ReloadingPacket(
                        buf.readByte(),
                        buf.isReadable() ? (int) buf.readUnsignedByte() : -1
                )
        );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }

    }

    @Environment(EnvType.CLIENT)
    public record BackpackPacket(String playerUUID, int backpackCMD) implements class_8710 {
        public static final class_8710.class_9154<BackpackPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "backpack"));
        public static final class_9139<ByteBuf, BackpackPacket> PACKET_CODEC =
                class_9139.method_56435(
                        CustomCodecs.STRING_CODEC, BackpackPacket::playerUUID,
                        CustomCodecs.INT_CODEC, BackpackPacket::backpackCMD,
                        BackpackPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LevelPacket(String playerName, int level) implements class_8710 {
        public static final class_8710.class_9154<LevelPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "lvl"));
        public static final class_9139<ByteBuf, LevelPacket> PACKET_CODEC =
                class_9139.method_56435(
                        CustomCodecs.STRING_CODEC, LevelPacket::playerName,
                        CustomCodecs.INT_CODEC, LevelPacket::level,
                        LevelPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ModelsPacket(String modelId, String uuid, float x, float y, float z,
                               float yaw, float pitch, float roll)
            implements class_8710 {

        public static final class_8710.class_9154<ModelsPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "models"));

        public static final class_9139<ByteBuf, ModelsPacket> PACKET_CODEC =
                class_9139.method_65036(
                        CustomCodecs.STRING_CODEC, ModelsPacket::modelId,
                        CustomCodecs.STRING_CODEC, ModelsPacket::uuid,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::x,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::y,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::z,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::yaw,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::pitch,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::roll,
                        ModelsPacket::new
                );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record HealPacket(int id) implements class_8710 {
        public static final class_8710.class_9154<HealPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "heal"));
        public static final class_9139<ByteBuf, HealPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.INT_CODEC, HealPacket::id,
                        HealPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LimbUpdate(int id, int hp, int flags) implements class_8710 {
        public static final class_8710.class_9154<LimbUpdate> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "limbupdate"));
        public static final class_9139<ByteBuf, LimbUpdate> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.INT_CODEC, LimbUpdate::id,
                        CustomCodecs.INT_CODEC, LimbUpdate::hp,
                        CustomCodecs.INT_CODEC, LimbUpdate::flags,
                        LimbUpdate::new);
        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }


    @Environment(EnvType.CLIENT)
    public record BackWeaponsPacket(String playerUUID, String weapon1CMD, String weapon2CMD) implements class_8710 {
        public static final class_8710.class_9154<BackWeaponsPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "backweapons"));
        public static final class_9139<ByteBuf, BackWeaponsPacket> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::playerUUID,
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::weapon1CMD,
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::weapon2CMD,
                        BackWeaponsPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record NightVisionPacket(int nightVision) implements class_8710 {
        public static final class_8710.class_9154<NightVisionPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "nightvision"));

        public static final class_9139<ByteBuf, NightVisionPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.INT_CODEC, NightVisionPacket::nightVision,
                        NightVisionPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ToggleEmitterPacket() implements class_8710 {
        public static final class_8710.class_9154<ToggleEmitterPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "toggle_emitter"));
        public static final class_9139<ByteBuf, ToggleEmitterPacket> PACKET_CODEC =
                class_9139.method_56431(new ToggleEmitterPacket());

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ReqAttPacket(String message) implements class_8710 {
        public static final class_8710.class_9154<ReqAttPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "req_att"));
        public static final class_9139<ByteBuf, ReqAttPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.STRING_CODEC, ReqAttPacket::message,
                        ReqAttPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record MapPacket(String mapName) implements class_8710 {
        public static final class_8710.class_9154<MapPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "map_packet"));
        public static final class_9139<ByteBuf, MapPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.STRING_CODEC, MapPacket::mapName,
                        MapPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record TracerPacket(float x, float y, float z, float yaw, float pitch, float magnitude, int color) implements class_8710 {
        public static final class_8710.class_9154<TracerPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "tracer"));
        public static final class_9139<ByteBuf, TracerPacket> PACKET_CODEC =
                class_9139.method_64265(
                        CustomCodecs.FLOAT_CODEC, TracerPacket::x,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::y,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::z,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::yaw,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::pitch,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::magnitude,
                        CustomCodecs.INT_CODEC, TracerPacket::color,
                        TracerPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }
    @Environment(EnvType.CLIENT)
    public record EffectPacket(float x, float y, float z, int effect) implements class_8710 {
        public static final class_8710.class_9154<EffectPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "effect"));
        public static final class_9139<ByteBuf, EffectPacket> PACKET_CODEC =
                class_9139.method_56905(
                        CustomCodecs.FLOAT_CODEC, EffectPacket::x,
                        CustomCodecs.FLOAT_CODEC, EffectPacket::y,
                        CustomCodecs.FLOAT_CODEC, EffectPacket::z,
                        CustomCodecs.INT_CODEC, EffectPacket::effect,
                        EffectPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record MovementPacket(float vx, float vz, boolean jump) implements class_8710 {
        public static final class_8710.class_9154<MovementPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "movement"));
        public static final class_9139<ByteBuf, MovementPacket> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.FLOAT_CODEC, MovementPacket::vx,
                        CustomCodecs.FLOAT_CODEC, MovementPacket::vz,
                        CustomCodecs.BOOLEAN_CODEC, MovementPacket::jump,
                        MovementPacket::new);
        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LightPacket(String uuidString, float brightness, int fireMode, int fireRate) implements class_8710 {
        public static final class_8710.class_9154<LightPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "light"));
        public static final class_9139<ByteBuf, LightPacket> PACKET_CODEC =
                class_9139.method_56905(
                        CustomCodecs.STRING_CODEC, LightPacket::uuidString,
                        CustomCodecs.FLOAT_CODEC, LightPacket::brightness,
                        CustomCodecs.INT_CODEC, LightPacket::fireMode,
                        CustomCodecs.INT_CODEC, LightPacket::fireRate,
                        LightPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ClearPacket(int clear) implements class_8710 {
        public static final class_8710.class_9154<ClearPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "collision_clear"));
        public static final class_9139<ByteBuf, ClearPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.INT_CODEC, ClearPacket::clear,
                ClearPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record BodyPacket(
            String playerUUID,
            String corpseUUID,
            double x, double y, double z,
            float yaw, float pitch,

            // 头盔/防具
            String headItem, int headModel, String chestItem, int chestModel,

            // 手持完整数据
            class_1799 mainHandItem,
            class_1799 offHandItem,
            int backpackId,
            int poseType,
            int fallSide
    ) implements class_8710 {

        public static final class_8710.class_9154<BodyPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "body"));

        // 手动定义编解码
        public static final class_9139<ByteBuf, BodyPacket> PACKET_CODEC =
                new class_9139<>() {
                    @Override
                    public BodyPacket decode(ByteBuf buf) {
                        String playerUUID = CustomCodecs.STRING_CODEC.decode(buf);
                        String corpseUUID = CustomCodecs.STRING_CODEC.decode(buf);
                        double x = buf.readDouble();
                        double y = buf.readDouble();
                        double z = buf.readDouble();
                        float yaw = buf.readFloat();
                        float pitch = buf.readFloat();

                        String headItem = CustomCodecs.STRING_CODEC.decode(buf);
                        int headModel = buf.readInt();
                        String chestItem = CustomCodecs.STRING_CODEC.decode(buf);
                        int chestModel = buf.readInt();

                        // ==========================================
                        // 解析主手配件字符串，并还原为 ItemStack
                        // ==========================================
                        String mainItem = CustomCodecs.STRING_CODEC.decode(buf);
                        String mainAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        String mainSubAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        class_1799 mainHandItem = buildItemStackFromNetwork(mainItem, mainAtt, mainSubAtt);

                        // ==========================================
                        // 解析副手配件字符串，并还原为 ItemStack
                        // ==========================================
                        String offItem = CustomCodecs.STRING_CODEC.decode(buf);
                        String offAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        String offSubAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        class_1799 offHandItem = buildItemStackFromNetwork(offItem, offAtt, offSubAtt);

                        int backpackId = buf.readInt();
                        int poseType = buf.readInt();
                        int fallSide = buf.readInt();

                        return new BodyPacket(
                                playerUUID, corpseUUID, x, y, z, yaw, pitch,
                                headItem, headModel, chestItem, chestModel,
                                mainHandItem, offHandItem, backpackId, poseType, fallSide
                        );
                    }

                    @Override
                    public void encode(ByteBuf buf, BodyPacket pkt) {
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.playerUUID());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.corpseUUID());
                        buf.writeDouble(pkt.x());
                        buf.writeDouble(pkt.y());
                        buf.writeDouble(pkt.z());
                        buf.writeFloat(pkt.yaw());
                        buf.writeFloat(pkt.pitch());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.headItem());
                        buf.writeInt(pkt.headModel());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.chestItem());
                        buf.writeInt(pkt.chestModel());

                        // 用静态工具方法写入
                        encodeItemStack(buf, pkt.mainHandItem());
                        encodeItemStack(buf, pkt.offHandItem());

                        buf.writeInt(pkt.backpackId());
                        buf.writeInt(pkt.poseType());
                        buf.writeInt(pkt.fallSide());
                    }
                };

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record BodyClearPacket(String uuidClear) implements class_8710 {
        public static final class_8710.class_9154<BodyClearPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "body_clear"));
        public static final class_9139<ByteBuf, BodyClearPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.STRING_CODEC, BodyClearPacket::uuidClear,
                BodyClearPacket::new
        );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }
    @Environment(EnvType.CLIENT)
    public record CollisionPacket(
            String uuidString,
            float cx, float cy, float cz,
            float axX, float axY, float axZ,
            float ayX, float ayY, float ayZ,
            float azX, float azY, float azZ,
            float hx, float hy, float hz) implements class_8710 {

        public static final class_8710.class_9154<CollisionPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "collisions"));

        public static final class_9139<ByteBuf, CollisionPacket> PACKET_CODEC =
                new class_9139<>() {
                    @Override
                    public CollisionPacket decode(ByteBuf buf) {
                        String uuid = CustomCodecs.STRING_CODEC.decode(buf);
                        float cx = buf.readFloat();
                        float cy = buf.readFloat();
                        float cz = buf.readFloat();
                        float axX = buf.readFloat();
                        float axY = buf.readFloat();
                        float axZ = buf.readFloat();
                        float ayX = buf.readFloat();
                        float ayY = buf.readFloat();
                        float ayZ = buf.readFloat();
                        float azX = buf.readFloat();
                        float azY = buf.readFloat();
                        float azZ = buf.readFloat();
                        float hx = buf.readFloat();
                        float hy = buf.readFloat();
                        float hz = buf.readFloat();
                        return new CollisionPacket(uuid, cx, cy, cz, axX, axY, axZ, ayX, ayY, ayZ, azX, azY, azZ, hx, hy, hz);
                    }

                    @Override
                    public void encode(ByteBuf buf, CollisionPacket pkt) {
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.uuidString());
                        buf.writeFloat(pkt.cx());
                        buf.writeFloat(pkt.cy());
                        buf.writeFloat(pkt.cz());
                        buf.writeFloat(pkt.axX());
                        buf.writeFloat(pkt.axY());
                        buf.writeFloat(pkt.axZ());
                        buf.writeFloat(pkt.ayX());
                        buf.writeFloat(pkt.ayY());
                        buf.writeFloat(pkt.ayZ());
                        buf.writeFloat(pkt.azX());
                        buf.writeFloat(pkt.azY());
                        buf.writeFloat(pkt.azZ());
                        buf.writeFloat(pkt.hx());
                        buf.writeFloat(pkt.hy());
                        buf.writeFloat(pkt.hz());
                    }
                };

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public enum MuzzleFlashType {
        NONE,
        SMALL,
        MEDIUM,
        LARGE
    }

    @Environment(EnvType.CLIENT)
    public record PointLightPacket(byte action, int id, float x, float y, float z, float radius, float r, float g, float b, float intensity) implements class_8710 {
        public static final byte ADD = 0;
        public static final byte REMOVE = 1;
        public static final byte UPDATE = 2;
        public static final byte CLEAR = 3;

        public static final class_8710.class_9154<EFTModMain.@NotNull PointLightPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "point_light"));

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
    public record GASUniform(
            GpuSmokeHit.GasInstance[] instances,
            float cameraX,
            float cameraY,
            float cameraZ
    ) implements net.minecraft.class_11280.class_11281 {

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder builder = Std140Builder.intoBuffer(buf);

            // offset 0—63: vec4[4] positionAndAge (.xyz=position, .w=age)
            for (int i = 0; i < 4; i++) {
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
                    builder.putVec4(g.size, g.size, g.size, g.lifetime);
                }
            }

            // offset 128—191: vec4[4] directionAndTime (.xyz=direction, .w=age*timeScale)
            for (int i = 0; i < 4; i++) {
                GpuSmokeHit.GasInstance g = instances[i];
                if (g == null) {
                    builder.putVec4(0f, 0f, 0f, 0f);
                } else {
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
                builder.putVec4(cameraX, cameraY, cameraZ, g == null ? -1f : g.type.shaderId);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public record ScopeUniform(float zoom, float radius, float light, float vignetteStart, float vignetteEnd,
                               float circle, float aspectRatio) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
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
            Std140Builder.intoBuffer(buf)
                    .putVec4(time, 0, 0, 0)
                    .putVec4(0, 0, 0, 0);
        }
    }

    @Environment(EnvType.CLIENT)
    public record VigUniform(float radius, float strength) implements net.minecraft.class_11280.class_11281 {
        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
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

            class_243 cam = class_310.method_1551().field_1773.method_19418().method_71156();
            final int MAX_TRACERS = 256;
            final long _now = System.nanoTime();
            // three vec4 per tracer slot: tail (camera-relative) + width, head (camera-relative) + alpha, color
            for (int i = 0; i < MAX_TRACERS; i++) {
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

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);

            Matrix4f vp = sunViewProjection;
            b.putVec4(vp.m00(), vp.m01(), vp.m02(), vp.m03());
            b.putVec4(vp.m10(), vp.m11(), vp.m12(), vp.m13());
            b.putVec4(vp.m20(), vp.m21(), vp.m22(), vp.m23());
            b.putVec4(vp.m30(), vp.m31(), vp.m32(), vp.m33());

            Matrix4f inv = cameraToWorld;
            b.putVec4(inv.m00(), inv.m01(), inv.m02(), inv.m03());
            b.putVec4(inv.m10(), inv.m11(), inv.m12(), inv.m13());
            b.putVec4(inv.m20(), inv.m21(), inv.m22(), inv.m23());
            b.putVec4(inv.m30(), inv.m31(), inv.m32(), inv.m33());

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

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);

            for (int i = 0; i < 32; i++) {
                Matrix4f m = viewProjections[i];
                b.putVec4(m.m00(), m.m01(), m.m02(), m.m03());
                b.putVec4(m.m10(), m.m11(), m.m12(), m.m13());
                b.putVec4(m.m20(), m.m21(), m.m22(), m.m23());
                b.putVec4(m.m30(), m.m31(), m.m32(), m.m33());
            }

            for (int i = 0; i < 32; i++) {
                Vector3f p = positions[i];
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
            b.putMat4f(laserViewMat);
        }
    }

    @Environment(EnvType.CLIENT)
    public record LodControlUniform(int discard) implements net.minecraft.class_11280.class_11281 {

        @Override
        public void method_71104(@NonNull ByteBuffer buf) {
            Std140Builder b = Std140Builder.intoBuffer(buf);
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
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

            for (class_777 quad : model.bakedGeometry().method_68048()) {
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
    public record SubAttachment(String mount, String subAttName, int state) {
        public boolean isEmpty() {
            return subAttName.equalsIgnoreCase("null");
        }
    }

    public static void spawnMuzzleFlareLight(class_638 level, class_1657 player, double strength) { ClientLightShaderManager.addMuzzleFlash((float) strength, player, false); } // as the hot-player tick in onInitializeClient

}
