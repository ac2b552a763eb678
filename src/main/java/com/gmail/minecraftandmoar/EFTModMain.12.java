package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.gui.LimbData;
import com.gmail.minecraftandmoar.render.FirstPersonSpace;
import com.gmail.minecraftandmoar.render.GpuSmokeHit;
import com.gmail.minecraftandmoar.render.GrenadeClient;
import com.gmail.minecraftandmoar.render.ShotgunBlast;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8710;
import net.minecraft.class_8710.class_9154;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Client entry point: the client-side packet records and the handlers that apply incoming
 * network packets to cached state and the game world.
 */
@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {

    public static int nightVisionMode = 0;
    public static int deathCause = 0;
    /**
     * Incremented on each "clearmodels" reset; volatile so the new value is visible to threads
     * other than the one that wrote it.
     */
    public static volatile int WORLD_ID = 0;
    /** Effect id that spawns a portal flame instead of an explosion effect. */
    public static int PORTAL_FLAME = 420;
    public static final Map<UUID, CustomBakedModel> STATIC_MODELS_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by corpse UUID, the same key PENDING uses for the matching entry.
     */
    public static final Map<UUID, CorpsePlayerEntity.CachedVisualState> RAGDOLL_CACHE = new HashMap<>();
    private static final Map<UUID, PendingCorpse> PENDING = new HashMap<>();
    /**
     * Each value is the full box list for one UUID, replaced whole by every collision packet.
     */
    public static final Map<UUID, List<class_238>> COLLISIONS = new HashMap<>();
    public static final HashMap<UUID, String> CACHED_BACKWEAPONS1 = new HashMap<>();
    public static final HashMap<UUID, String> CACHED_BACKWEAPONS2 = new HashMap<>();
    public static final class_310 client;
    public static final HashMap<UUID, ClientPlacedModel> MODELS_TO_RENDER;
    public static final ConcurrentHashMap<UUID, ClientPlacedModel> VISIBLE_MODELS;

    @Environment(EnvType.CLIENT)
    public enum MuzzleFlashType {NONE,SMALL,MEDIUM,LARGE}

    @Environment(EnvType.CLIENT)
    public enum ScopeShape {CIRCLE,SQUARE}

    @Environment(EnvType.CLIENT)
    public enum SoundType {MAIN,DIFFRACTION,ECHO,REVERB;
        /**
         * Lowercases the constant name, so DIFFRACTION prints as "diffraction".
         */
        @Override
        public String toString() {return this.name().toLowerCase();}
    }

    @Environment(EnvType.CLIENT)
    public record MapPacket(String mapName) implements class_8710 {

        /**
         * All packet ids live in the "tarkov" namespace; the sender must use the same namespace
         * and path, or the packet is not routed to this handler.
         */
        public static final class_9154<@NotNull MapPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "map_packet"));
        public static final class_9139<ByteBuf, MapPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.STRING_CODEC, MapPacket::mapName, MapPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record EffectPacket(float x, float y, float z, int effect) implements class_8710 {

        public static final class_9154<@NotNull EffectPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "effect"));
        /**
         * Wire order is x, y, z, effect; the sender must encode the same fields in the same order,
         * or every value after the first mismatch is read wrong.
         */
        public static final class_9139<ByteBuf, EffectPacket> PACKET_CODEC = class_9139.method_56905(CustomCodecs.FLOAT_CODEC, EffectPacket::x, CustomCodecs.FLOAT_CODEC, EffectPacket::y, CustomCodecs.FLOAT_CODEC, EffectPacket::z, CustomCodecs.INT_CODEC, EffectPacket::effect, EffectPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record LightPacket(String uuidString, float brightness, int fireMode, int fireRate) implements class_8710 {

        public static final class_9154<@NotNull LightPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "light"));
        /**
         * Wire order is uuid string, brightness, fire mode, fire rate; the sender must match it
         * field for field.
         */
        public static final class_9139<ByteBuf, LightPacket> PACKET_CODEC = class_9139.method_56905(CustomCodecs.STRING_CODEC, LightPacket::uuidString, CustomCodecs.FLOAT_CODEC, LightPacket::brightness, CustomCodecs.INT_CODEC, LightPacket::fireMode, CustomCodecs.INT_CODEC, LightPacket::fireRate, LightPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record ClearPacket(int clear) implements class_8710 {

        public static final class_9154<@NotNull ClearPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "collision_clear"));
        public static final class_9139<ByteBuf, ClearPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.INT_CODEC, ClearPacket::clear, ClearPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record BodyClearPacket(String uuidClear) implements class_8710 {

        public static final class_9154<@NotNull BodyClearPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "body_clear"));
        public static final class_9139<ByteBuf, BodyClearPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.STRING_CODEC, BodyClearPacket::uuidClear, BodyClearPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record VibePacket(int vibe) implements class_8710 {

        public static final class_9154<@NotNull VibePacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "vibe"));
        public static final class_9139<ByteBuf, VibePacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.INT_CODEC, VibePacket::vibe, VibePacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record ZoomLevelPacket(int zoomLevel) implements class_8710 {

        public static final class_9154<@NotNull ZoomLevelPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "kraftzoom"));
        public static final class_9139<ByteBuf, ZoomLevelPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.INT_CODEC, ZoomLevelPacket::zoomLevel, ZoomLevelPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record ShootingPacket(boolean isShooting) implements class_8710 {

        public static final class_9154<@NotNull ShootingPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "shoot"));
        public static final class_9139<ByteBuf, ShootingPacket> PACKET_CODEC = class_9139.method_56434(CustomCodecs.BOOLEAN_CODEC, ShootingPacket::isShooting, ShootingPacket::new);

        public @NotNull class_9154<? extends @NotNull class_8710> method_56479() {return PACKET_ID;}

    }

    @Environment(EnvType.CLIENT)
    public record RecoilPacket(float recoilYaw, float recoilPitch) implements class_8710 {

        public static final class_9154<@NotNull RecoilPacket> PACKET_ID =
                new class_9154(class_2960.method_60655("tarkov", "recoil"));
        /**
         * Yaw is encoded before pitch; swapping them on either side silently swaps the two recoil
         * axes.
         */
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

    /**
     * Links a cached corpse state to its player, with the pose and fall side from the same body
     * packet.
     */
    @Environment(EnvType.CLIENT)
    public record PendingCorpse(java.util.UUID playerUUID, java.util.UUID corpseUUID,
                                 int poseType, int fallSide) {}

    /** Oriented bounding box: center, three local axes, half extents along them and an optional pivot. */
    @Environment(EnvType.CLIENT)
    public record OBB(Vector3f center, Vector3f[] axes, Vector3f halfExtents, Vector3f pivot) {}

    /**
     * Both maps are written in one client-thread task under the corpse UUID, so a second packet
     * for the same corpse replaces both entries together. A malformed UUID throws before either
     * put, leaving both maps unchanged.
     */
    private static void _lambda$onInitializeClient$46(BodyPacket payload, ClientPlayNetworking.Context context) {
        context.client().execute(() -> {
            UUID playerUUID = UUID.fromString(payload.playerUUID());
            UUID corpseUUID = UUID.fromString(payload.corpseUUID());
            int poseType = payload.poseType();
            int fallSide = payload.fallSide();
            // The state is stamped with the wall-clock time when the task runs, not when the
            // packet arrived.
            CorpsePlayerEntity.CachedVisualState state = new CorpsePlayerEntity.CachedVisualState(playerUUID,
                    payload.x(), payload.y(), payload.z(), buildStack(payload.headItem(), payload.headModel()),
                    buildStack(payload.chestItem(), payload.chestModel()), class_1799.field_8037, class_1799.field_8037,
                    payload.mainHandItem(), payload.offHandItem(), payload.yaw(), payload.yaw(), payload.pitch(), 0.0F,
                    0.0F, payload.backpackId(), System.currentTimeMillis());
            RAGDOLL_CACHE.put(corpseUUID, state);
            PENDING.put(corpseUUID, new PendingCorpse(playerUUID, corpseUUID, poseType, fallSide));
        });
    }

    /**
     * A null UUID string drops the packet. Parsing happens before the task is scheduled, so a
     * malformed string throws here and nothing is queued.
     */
    private static void _lambda$onInitializeClient$44(CollisionPacket payload, ClientPlayNetworking.Context context) {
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
            // Collision boxes from the network never carry a pivot.
            OBB obb = new OBB(center, axes, halfExtents, null);
            List<class_238> boxes = convertOBBToAABBs(obb);
            // Each packet replaces the whole box list for its UUID rather than adding to it.
            COLLISIONS.put(uuid, boxes);
        });
    }

    /**
     * Every loaded entity whose UUID equals the corpse UUID is removed; with no level loaded the
     * packet is dropped, not retried.
     */
    private static void _lambda$onInitializeClient$41(BodyClearPacket payload, ClientPlayNetworking.Context context) {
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

    /**
     * The int in the packet is never read; any ClearPacket empties every collision entry.
     */
    private static void _lambda$onInitializeClient$40(ClearPacket payload, ClientPlayNetworking.Context context) {
        context.client().execute(COLLISIONS::clear);
    }

    /**
     * A malformed UUID throws before the light task is queued, so no muzzle light is marked.
     */
    private static void _lambda$onInitializeClient$38(LightPacket payload, ClientPlayNetworking.Context context) {
        String uuidString = payload.uuidString();
        UUID uuid = UUID.fromString(uuidString);
        float brightness = payload.brightness();
        int fireMode = payload.fireMode();
        int fireRate = payload.fireRate();
        client.execute(() -> MuzzleLightHandler.markHot(uuid, brightness, fireMode, fireRate));
    }

    /**
     * Ids below PORTAL_FLAME go to ExplosionEffects, exactly PORTAL_FLAME spawns an upward portal
     * flame, and anything above is ignored: with 420, id 419 explodes, 420 flames and 421 does
     * nothing.
     */
    private static void _lambda$onInitializeClient$36(EffectPacket payload, ClientPlayNetworking.Context context) {
        class_243 start = new class_243(payload.x(), payload.y(), payload.z());
        int effectType = payload.effect();
        if (effectType < PORTAL_FLAME) {
            client.execute(() -> ExplosionEffects.spawn(start, effectType));
        } else if (effectType == PORTAL_FLAME) {
            GpuSmokeHit.spawnPortal(start, new class_243(0.0, 1.0, 0.0), 0.08F, 0.002F, 0.14F);
        }
    }

    private static void _lambda$onInitializeClient$34(GrenadeClient.GrenadeBlastPacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> GrenadeClient.onBlast(payload));
    }

    private static void _lambda$onInitializeClient$32(GrenadeClient.GrenadeStatePacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> GrenadeClient.onState(payload));
    }

    private static void _lambda$onInitializeClient$30(ShotgunBlast.ShotBlastPacket payload,
            ClientPlayNetworking.Context context) {
        client.execute(() -> ShotgunBlast.spawn(payload));
    }

    private static void _lambda$onInitializeClient$28(TracerPacket payload, ClientPlayNetworking.Context context) {
        class_243 start = new class_243(payload.x(), payload.y(), payload.z());
        class_243 dir = ClientTracerManager.directionFromYawPitch(payload.yaw(), payload.pitch());
        float magnitude = payload.magnitude();
        int color = payload.color();
        client.execute(() -> {
            class_243 from = start;
            class_243 to = dir;
            // Own shots start at the first-person muzzle instead of the server-side origin.
            class_243 local = FirstPersonSpace.recentMuzzleWorld();
            // Both endpoints change only when a recent muzzle position exists and the shot matches
            // it; otherwise the server origin and direction pass through unchanged.
            if (local != null && FirstPersonSpace.looksLikeOwnShot(start, dir)) {
                to = FirstPersonSpace.reaim(start, dir, local, 128.0);
                from = local;
            }
            ClientTracerManager.spawn(from, to, magnitude, color, 0.0065F);
        });
    }

    private static void _lambda$onInitializeClient$27(MapPacket payload, ClientPlayNetworking.Context context) {
        StaticMapManager.setServerWorld(payload.mapName());
    }

    private static void _lambda$onInitializeClient$26(NightVisionPacket payload, ClientPlayNetworking.Context context) {
        nightVisionMode = payload.nightVision();
    }

    /**
     * A null or unparseable UUID drops the packet; otherwise both back slots are written together,
     * so the two maps gain entries for the same player at once.
     */
    private static void _lambda$onInitializeClient$25(BackWeaponsPacket payload, ClientPlayNetworking.Context context) {
        String playerUUIDString = payload.playerUUID();
        if (playerUUIDString != null) {
            UUID playerUUID = fromStringSafe(playerUUIDString);
            if (playerUUID != null) {
                CACHED_BACKWEAPONS1.put(playerUUID, payload.weapon1CMD());
                CACHED_BACKWEAPONS2.put(playerUUID, payload.weapon2CMD());
            }
        }
    }

    /**
     * Example: flags 5 (binary 101) gives bleeding and fractured without heavy bleed. Each update
     * replaces the whole entry for its limb id.
     */
    private static void _lambda$onInitializeClient$23(LimbUpdate packet, ClientPlayNetworking.Context context) {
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

    /**
     * The model is built before the id check, so even a "clearmodels" packet must carry a
     * parseable UUID string, or the task throws and nothing is cleared.
     */
    private static void _lambda$onInitializeClient$21(ModelsPacket packet, ClientPlayNetworking.Context context) {
        class_310.method_1551().execute(() -> {
            ClientPlacedModel model = new ClientPlacedModel(packet.modelId(), UUID.fromString(packet.uuid()),
                    packet.x(), packet.y(), packet.z(), packet.yaw(), packet.pitch(), packet.roll());
            // The "clearmodels" model id resets every placed-model cache.
            if ("clearmodels".equals(model.modelId)) {
                // A reset empties all six caches, bumps WORLD_ID and rewinds the cull cursor to 0;
                // leaving any one out keeps stale entries across the reset.
                MODELS_TO_RENDER.clear();
                STATIC_MODELS_CACHE.clear();
                MODEL_LIST_CACHE.clear();
                CULL_DATA.clear();
                VISIBLE_MODELS.clear();
                RAYCAST_QUEUE.clear();
                WORLD_ID++;
                ModelCullData.cursor = 0L;
            } else {
                // The map keeps one model per id, so a repeated id replaces the earlier one, while
                // every model is also added to MODEL_LIST_CACHE.
                MODELS_TO_RENDER.put(model.id, model);
                MODEL_LIST_CACHE.add(model);
            }
        });
    }

    private static void _lambda$onInitializeClient$19(LevelPacket packet, ClientPlayNetworking.Context context) {
        String playerName = packet.playerName();
        int level = packet.level();
        class_310.method_1551().execute(() -> PlayerLevelManager.updateLevel(playerName, level));
    }

    /**
     * A null result from fromStringSafe drops the packet without touching the cache.
     */
    private static void _lambda$onInitializeClient$18(BackpackPacket payload, ClientPlayNetworking.Context context) {
        UUID uuid = fromStringSafe(payload.playerUUID());
        if (uuid != null) {
            CACHED_BACKPACKS.put(uuid, payload.backpackCMD());
        }
    }

    private static void _lambda$onInitializeClient$16(SoundsPacket payload, ClientPlayNetworking.Context context) {
        client.execute(() -> getInstance().enqueueSoundMessage(payload.soundString()));
    }

    /**
     * deathCause holds the packet's value only while DeathOverlay.start runs; it is set back to 0
     * right after, so later reads of the field see 0.
     */
    private static void _lambda$onInitializeClient$15(DeathPacket payload, ClientPlayNetworking.Context context) {
        deathCause = payload.deathCause();
        DeathOverlay.start(deathCause);
        deathCause = 0;
    }

    private static void _lambda$onInitializeClient$14(HUDPacket payload, ClientPlayNetworking.Context context) {
        effectMask = payload.effects();
    }

    /**
     * Impulses accumulate across packets instead of replacing each other: two packets with
     * recoilYaw 0.5 add 1.0 to serverRecoilYawImpulse. The second pair copies the totals after the
     * add, and recoilShock restarts at 1.0 on every packet.
     */
    private void _lambda$onInitializeClient$13(RecoilPacket payload, ClientPlayNetworking.Context context) {
        serverRecoilYawImpulse += payload.recoilYaw();
        serverRecoilPitchImpulse += payload.recoilPitch();
        serverRecoilPitchImpulse2 = serverRecoilPitchImpulse;
        serverRecoilYawImpulse2 = serverRecoilYawImpulse;
        recoilShock = 1.0F;
    }

    /**
     * currentReceiver is read when the task runs on the client thread, not when the packet
     * arrives.
     */
    private static void _lambda$onInitializeClient$11(ReloadingPacket payload, ClientPlayNetworking.Context context) {
        byte type = payload.reloadType();
        int rounds = payload.rounds();
        context.client().execute(() -> queueReload(currentReceiver, type, rounds));
    }

    /**
     * Only a true value counts a shot and triggers recoil; false just clears isShooting and leaves
     * shotsQueued as it is.
     */
    private static void _lambda$onInitializeClient$10(ShootingPacket payload, ClientPlayNetworking.Context context) {
        isShooting = payload.isShooting();
        if (isShooting) {
            shotsQueued++;
            ClientRecoilHandler.onShoot();
        }
    }

    private static void _lambda$onInitializeClient$9(ZoomLevelPacket payload, ClientPlayNetworking.Context context) {
        zoomLevel = payload.zoomLevel();
    }

    private static void _lambda$onInitializeClient$8(VibePacket payload, ClientPlayNetworking.Context context) {
        vibe = payload.vibe();
    }
}
