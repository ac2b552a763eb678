package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.Particles.Provider;
import com.gmail.minecraftandmoar.gui.WeaponLoreTooltip;
import com.gmail.minecraftandmoar.render.BulletMarks;
import com.gmail.minecraftandmoar.render.ClientLaserRenderer;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.gmail.minecraftandmoar.render.GrenadeClient;
import com.gmail.minecraftandmoar.render.GrenadeExplosion;
import com.gmail.minecraftandmoar.render.ShotgunBlast;

import io.netty.buffer.ByteBuf;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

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
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallback;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {

    private static EFTModMain instance;
    public static boolean hoveringLimb = false;
    /**
     * Starts at 0, but the screen-close handler resets it to -1.
     */
    public static int hoveredLimb = 0;

    public static int customModelRenderDistance = 160;
    public static boolean inspectionMode = false;

    public static float WEAPON_COLLISION = 0.0f;

    public static boolean pointLightsDirty = true;

    public static boolean SHADOWS_ENABLED = true;

    public static boolean disableShadowsAfterLogin = false;

    /**
     * Registered when the class loads. The true argument is Fabric's alwaysSpawn flag for simple
     * particle types.
     */
    public static final class_2400 MUZZLE_SMOKE = class_2378.method_10230(class_7923.field_41180,
            class_2960.method_60655("eftmod", "muzzle_smoke"), FabricParticleTypes.simple(true));

    public static final Map<UUID, Float> WEAPON_HEAT = new ConcurrentHashMap<>();

    public static final Map<UUID, CustomBakedModel> STATIC_MODELS_CACHE = new ConcurrentHashMap<>();
    public static final Map<UUID, ModelBounds> STATIC_BOUNDS_CACHE = new ConcurrentHashMap<>();

    /**
     * Plain HashMaps, unlike the ConcurrentHashMaps above.
     */
    public static final Map<UUID, CorpsePlayerEntity.CachedVisualState> RAGDOLL_CACHE = new HashMap<>();
    private static final Map<UUID, PendingCorpse> PENDING = new HashMap<>();
    private static final Map<UUID, BedrockShadowModel> BEDROCK_SHADOW_CACHE = new HashMap<>();
    /**
     * Queue of models awaiting a bedrock shadow build. PENDING_BEDROCK_SHADOW_IDS mirrors its ids
     * to reject duplicates.
     */
    private static final ArrayDeque<ClientPlacedModel> PENDING_BEDROCK_SHADOW_MODELS = new ArrayDeque<>();
    private static final Set<UUID> PENDING_BEDROCK_SHADOW_IDS = new HashSet<>();
    public static class_1921 ARMOR_RENDER_TYPE;

    private static boolean currentlyZoomed;
    public static boolean zoomDirty;
    private static boolean originalSmoothCameraEnabled;

    public static final class_310 client;
    public static final Map<String, ZoomRange> ZOOMABLE_SCOPES;
    public static String currentScope;
    public static float scrollDelta;
    public static float currentCaptureLevel;

    private static boolean scrollCallbackRegistered = false;

    public static UUID uuid;

    public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS;
    public static final List<ClientPlacedModel> MODEL_LIST_CACHE;

    public static final ConcurrentLinkedQueue<ClientPlacedModel> RAYCAST_QUEUE;
    public static final ConcurrentHashMap<UUID, ModelCullData> CULL_DATA;

    /**
     * A corpse whose spawn waits for its cached state and a loaded chunk.
     */
    @Environment(EnvType.CLIENT)
    public record PendingCorpse(UUID playerUUID,
                                UUID corpseUUID,
                                int poseType,
                                int fallSide) {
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

        // One-shot switch. It waits until both field_1687 and field_1724 are non-null, then clears
        // its own flag so it does nothing on later ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!disableShadowsAfterLogin)
                return;

            if (client.field_1687 == null || client.field_1724 == null)
                return;

            disableShadowsAfterLogin = false;
            SHADOWS_ENABLED = false;
            // Turning shadows off marks every shadow, laser and point-light buffer dirty so they
            // are rebuilt without shadow data.
            ScopeRenderer.sunTerrainShadowDataDirty = true;
            ScopeRenderer.flashShadowDataDirty = true;
            ScopeRenderer.laserDepthDataDirty = true;
            pointLightsDirty = true;
        });

        StaticLodRenderer.init();
        // The server world is cleared on disconnect so nothing from the old session is kept.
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
        // Drains at most 10 queued bedrock shadow builds per tick, so a burst of newly visible
        // models is spread over several ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 == null || client.field_1724 == null)
                return;

            int budget = 10;

            while (budget-- > 0) {
                ClientPlacedModel modelData = PENDING_BEDROCK_SHADOW_MODELS.poll();
                if (modelData == null)
                    break;

                // The id leaves the pending set before the checks below, so a model that is
                // skipped can be queued again the next time it becomes visible.
                PENDING_BEDROCK_SHADOW_IDS.remove(modelData.id);

                if (BEDROCK_SHADOW_CACHE.containsKey(modelData.id))
                    continue;

                // A model that left VISIBLE_MODELS while it waited in the queue gets no shadow
                // build.
                if (!VISIBLE_MODELS.containsKey(modelData.id))
                    continue;

                buildBedrockShadowModel(modelData);
            }
        });

        // Budgeted visibility raycasts per tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 == null)
                return;

            // One eye position is read per tick and shared by every raycast in the batch.
            class_243 eye = client.field_1773.method_19418().method_71156();

            // Raycast budget scales with the backlog. Up to 500 queued models, 50 are checked per
            // tick; above that, 250. A model polled here is not put back, so it is checked again
            // only if something queues it again.
            int budget = RAYCAST_QUEUE.size() > 500 ? 250 : 50;

            for (int i = 0; i < budget; i++) {
                ClientPlacedModel model = RAYCAST_QUEUE.poll();
                if (model == null)
                    break;

                // Models no longer in MODEL_LIST_CACHE are dropped without a visibility check.
                // contains on a List scans it, so the cost grows with the list size.
                if (!MODEL_LIST_CACHE.contains(model))
                    continue;

                boolean nowVisible = ModelCullData.checkModelVisible(client, model, eye);

                ModelCullData data = CULL_DATA.computeIfAbsent(model.id, k -> new ModelCullData(0L));
                data.visible = nowVisible;

                if (nowVisible) {
                    VISIBLE_MODELS.put(model.id, model);
                    // PENDING_BEDROCK_SHADOW_IDS.add returns false for an id already queued, so
                    // each model is in PENDING_BEDROCK_SHADOW_MODELS at most once until it is
                    // drained.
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

            // The probe runs only when method_75260() is a multiple of 10, and the acoustics
            // values hold between runs.
            if ((client.field_1687.method_75260() % 10L) != 0L)
                return;

            RoomProbe.Result r = RoomProbe.compute(client.field_1724);

            ClientAcoustics.IS_INDOORS = r.indoors();
            ClientAcoustics.ROOM_SIZE  = r.roomSize();
        });

        CustomSounds.initialize();
        CustomSounds.initMenuMusic();
        instance = this;
        // Read once at init and not refreshed afterwards.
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
                _lambda$onInitializeClient$8(payload, context));

        // Zoom packet receiver
        ClientPlayNetworking.registerGlobalReceiver(ZoomLevelPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$9(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ShootingPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$10(payload, context));
        ClientPlayNetworking.registerGlobalReceiver(ReloadingPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$11(payload, context));
        ClientPlayNetworking.registerGlobalReceiver(RecoilPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$13(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(HUDPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$14(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(DeathPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$15(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(SoundsPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$16(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(BackpackPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$18(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(LevelPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$19(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ModelsPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$21(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(LimbUpdate.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$23(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(BackWeaponsPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$25(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(NightVisionPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$26(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(MapPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$27(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(TracerPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$28(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ShotgunBlast.ShotBlastPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$30(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(GrenadeClient.GrenadeStatePacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$32(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(GrenadeClient.GrenadeBlastPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$34(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(EffectPacket.PACKET_ID, (packet, context) ->
                _lambda$onInitializeClient$36(packet, context));

        ClientPlayNetworking.registerGlobalReceiver(LightPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$38(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(ClearPacket.PACKET_ID, (payload, context) ->
                _lambda$onInitializeClient$40(payload, context));

        ClientPlayNetworking.registerGlobalReceiver(BodyClearPacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$41(p, c));

        ClientPlayNetworking.registerGlobalReceiver(CollisionPacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$44(p, c));

        ClientPlayNetworking.registerGlobalReceiver(BodyPacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$46(p, c));

        ClientPlayNetworking.registerGlobalReceiver(MeleePacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$48(p, c));

        ClientPlayNetworking.registerGlobalReceiver(SupperPacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$50(p, c));

        ClientPlayNetworking.registerGlobalReceiver(PointLightPacket.PACKET_ID, (p, c) ->
                _lambda$onInitializeClient$52(p, c));

        // A pending corpse spawns only after RAGDOLL_CACHE holds its state and the chunk holding
        // that position is loaded. Until then the entry stays, and it is checked again every tick.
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
                // The cast truncates toward zero before the shift. For example, x = 40.7 gives 40
                // >> 4 = 2, and x = -17.9 gives -17 >> 4 = -2.
                int cx = ((int) cached.x()) >> 4;
                int cz = ((int) cached.z()) >> 4;
                if (!world.method_8393(cx, cz)) continue;
                spawnCorpseFromCache(p.playerUUID(), p.corpseUUID(), p.poseType(), p.fallSide());
                // Removal goes through the iterator so the map can shrink while it is being
                // walked.
                it.remove();
            }
        });

        Keybindings.registerAll();

        currentlyZoomed = false;
        originalSmoothCameraEnabled = false;

        // Register the custom feature renderer
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            // Runs for each renderer that is a class_1007, so the bake and load calls here repeat
            // if several such renderers are built.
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
            // scrollDelta is zeroed on every early exit, so scrolling that happens while the zoom
            // cannot apply is never replayed later.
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
            // Each scroll notch moves the level by 0.25. For example, delta 2 adds 0.5, and the
            // result is clamped to the scope's min and max.
            currentCaptureLevel += delta * 0.25f;
            currentCaptureLevel = class_3532.method_15363(currentCaptureLevel, range.min(), range.max());
            sampleZoomSound(currentCaptureLevel);
            zoomDirty = true;
        });

        // Installed once, on the first tick and not during init. glfwSetScrollCallback returns the
        // callback it replaces, so setting null here captures the existing handler and it can
        // still be chained to.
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

                // A model with no baked entry is not drawn this frame. Baking runs later through
                // execute and fills both caches, model and bounds, together.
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
                            // flag stays true when the java json is missing or fails to bake, so
                            // both cases fall through to the obj loader.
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
                                    // Logged only when all three formats fail.
                                    System.out.println("[EFT] Error baking model: " + modelId);
                                }
                            }
                        }
                    });
                    continue;
                }

                // Positions are made relative to the camera, and the matrix is translated by these
                // offsets rather than by world coordinates.
                double cx = modelData.x - camera.method_71156().field_1352;
                double cy = modelData.y - camera.method_71156().field_1351;
                double cz = modelData.z - camera.method_71156().field_1350;
                double distSq = cx*cx + cy*cy + cz*cz;

                // Check if the model is inside the camera view and within a certain render distance
                if (distSq > (EFTModMain.customModelRenderDistance * EFTModMain.customModelRenderDistance)) {
                    continue;
                }

                // The frustum test uses a fixed box reaching 5 units each way from the model
                // origin, not the model's computed bounds.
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

                // Each push must be matched by this pop, or transforms leak into the next model.
                matrices.method_22909(); // Pop the matrix stack after rendering the model
            }

            ClientTracerRenderer.render();
        });

        WorldRenderEvents.BEFORE_TRANSLUCENT.register(context -> {
            ClientLaserRenderer.render();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientTracerManager.tick());

        ScreenEvents.AFTER_INIT.register((client, screen, scaledW, scaledH) -> {
            // Leaving any screen clears the limb hover state. Note that the reset value is -1,
            // while the field starts at 0.
            ScreenEvents.remove(screen).register(s -> {
                hoveringLimb = false;
                hoveredLimb = -1;
            });
        });

        // Config is loaded during init and saved when the client stops.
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

            // Normalizing keeps diagonal movement from being faster. Forward plus left gives
            // length √2, so each component becomes about 0.707, and after WALK_SPEED about 0.141.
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

            // Rotates the input by the player's yaw into world axes. The sign flip below applies
            // to both axes.
            float worldX = inputX * cos - inputZ * sin;
            float worldZ = inputZ * cos + inputX * sin;

            worldX = -worldX;
            worldZ = -worldZ;

            boolean jump = keyJump.method_1434();

            // Opposite keys cancel out to zero, and then no packet is sent unless jump is held.
            if (Math.abs(worldX) > 1e-6 || Math.abs(worldZ) > 1e-6 || jump) {
                MovementPacket packet = new MovementPacket(
                        worldX,
                        worldZ,
                        jump
                );
                ClientPlayNetworking.send(packet);
            }
        });

        // Client state is reset on every join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            resetClientState();
        });

        // HUD render (for when the death ui isn't in a gui)
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> {
            // The HUD path draws the overlay only when field_1755 is null. The screen path below
            // covers the other case, so the overlay is not drawn twice.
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
                // With no player the collision amount is forced back to 0, so a stale value never
                // carries into the next session.
                EFTModMain.WEAPON_COLLISION = 0.0f;
                return;
            }
            // The probe starts 0.25 below method_5751 height and 0.2 to the side, along lookDir
            // crossed with the up axis, and is cast 1.0 along the look direction.
            class_243 torsoPos    = player.method_73189().method_1031(0, player.method_5751() - 0.25, 0);
            class_243 lookDir     = player.method_5720();
            class_243 rightOffset = lookDir.method_1036(new class_243(0, 1, 0)).method_1029();
            class_243 weaponStart = torsoPos.method_1019(rightOffset.method_1021(0.2));

            double    maxDist      = 1.0;
            class_243 direction    = lookDir;
            float     targetAmount = getWeaponCollisionAmount(player.method_73183(), player, weaponStart, direction, maxDist);

            // Eases toward the target instead of jumping to it. From 0 toward 1, the value is 0.25
            // after one tick and about 0.44 after two.
            EFTModMain.WEAPON_COLLISION = class_3532.method_16439(0.25f, EFTModMain.WEAPON_COLLISION, targetAmount);
        });

        WorldRenderEvents.END_MAIN.register(context -> {
            // No screenshot is taken while the scope view pass itself is rendering, or when the
            // current scope uses that pass instead.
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
                // Heat falls by 0.12 per tick. Starting at 1.0 it reaches 0.04 after 8 ticks and
                // is removed on the 9th, so the map only holds positive values.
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
                // This local uuid shadows the static uuid field for the rest of the loop.
                UUID uuid = iter.next();
                class_1657 player = world.method_18470(uuid);

                // Players missing from the world or failing method_5805 are dropped from the hot
                // set at once.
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

                // For fireMode other than 0, flashes are limited to one per fireRateMs.
                if (ls.fireMode != 0 && now - ls.lastShootTime < ls.fireRateMs)
                    continue;

                ls.lastShootTime = now;

                ClientLightShaderManager.addMuzzleFlash(1.0f, player, false);

                // Mode 0 gets exactly one flash. Other modes stop once more than 52 ms pass
                // without a packet.
                if (ls.fireMode == 0 || now - ls.lastPacketTime > 52L) {
                    iter.remove();
                }
            }
        });

        System.out.println("[Tarkraft] Initialized Escape From Tarkraft Mod.");
    }
}
