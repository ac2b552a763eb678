/*
 * Keeps a cache of chunks for a set of known server worlds and puts them into the client's chunk
 * storage around the player. tick drives everything: it activates or deactivates a map based on
 * the name given to setServerWorld. For bundled maps it then reseeds a load queue ordered by
 * distance and view cone, installs finished chunks under a per-tick time budget, primes the
 * player's 4x4 tile and evicts far chunks. A single daemon thread reads region data from a copy of
 * the bundled files in the config directory, parses it and hands chunks back through READY; a
 * generation counter, bumped on every activate and deactivate, makes both sides drop work left
 * over from an earlier map. For world_chernarus no region storage is opened; chunks the client
 * already receives are captured into the same cache, which getChunk and getStaticLodLevel expose.
 */
package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.mixin.RegionFileStorageInvoker;
import com.gmail.minecraftandmoar.mixin.TarkraftClientChunkCacheAccessor;
import com.gmail.minecraftandmoar.mixin.TarkraftClientChunkCacheStorageAccessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2852;
import net.minecraft.class_2867;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3568;
import net.minecraft.class_4076;
import net.minecraft.class_4284;
import net.minecraft.class_631;
import net.minecraft.class_638;
import net.minecraft.class_6749;
import net.minecraft.class_6755;
import net.minecraft.class_9240;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static and the class is never instantiated. Fields the IO thread touches are
 * concurrent or volatile; PENDING_INSTALLS, PENDING_INSTALL_KEYS, lastPlayerChunk, lastPlayerYaw
 * and tickCounter are plain fields that the IO thread never reads or writes.
 */
@Environment(EnvType.CLIENT)
public final class StaticMapManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Tarkraft/StaticMap");
    private static final String MOD_ID = "eftmod";

    // render distance
    // LOD is drawn around the player, independent of camera rotation.
    public static final int NEAR_RADIUS = 12;       // forced - full detail always
    public static final int MAX_PRELOAD_RADIUS = 96; // outer ring - full detail only when in FOV

    // Static chunks farther than this radius are evicted.
    public static final int EVICT_RADIUS  = 72;

    // Cone angles (degrees)
    public static final float CONE_HALF_ANGLE = 60.0f;

    /**
     * Reads EFTModMain.staticRenderDistance on every call, so a changed value takes effect at the
     * next reseed, LOD query or activation.
     */
    public static int getStaticRenderDistance() {
        return EFTModMain.staticRenderDistance;
    }

    /**
     * Evaluates to 0.5 for the 60 degree half-angle: a chunk is inside the view cone when the
     * cosine between the look direction and the chunk's offset is at least this.
     */
    private static final double CONE_DOT_CUTOFF = Math.cos(Math.toRadians(CONE_HALF_ANGLE));
    /**
     * A yaw change of at least this many degrees makes seedPlayerArea rebuild the queue even when
     * the player stays in the same chunk.
     */
    private static final float LOOK_RESEED_DEGREES = 20.0f;
    /**
     * Floor on installs per tick; installReadyChunks raises it to a twentieth of the backlog, so
     * 400 pending chunks allow 20.
     */
    private static final int MAX_INSTALLS_PER_TICK = 8;
    /**
     * One millisecond per tick for installs; installReadyChunks grows this to 4 ms once more than
     * 256 chunks are waiting.
     */
    private static final long INSTALL_BUDGET_NANOS = 1_000_000L;

    /**
     * primePlayerTileRender only does work on ticks where tickCounter is a multiple of this.
     */
    private static final int GROUND_RENDER_PRIME_INTERVAL = 5;
    /**
     * Packed key of the tile primed last; Long.MIN_VALUE means none, so the first call treats any
     * tile as new.
     */
    private static long lastPrimedGroundTile = Long.MIN_VALUE;

    /**
     * Server world names are matched by prefix against these, so any world whose name starts with
     * one of them selects that map.
     */
    private static final Set<String> STATIC_MAPS = Set.of(
            "world_woods",
            "world_shoreline",
            "world_chernarus",
            "world_interchange",
            "world_sectorzero");

    /**
     * Maps listed here get no region storage: prepareStaticMap only creates their directory, and
     * activation captures live client chunks instead.
     */
    private static final Set<String> DOWNLOADED_STATIC_MAPS = Set.of(
            "world_chernarus");

    /**
     * One daemon thread, so region reads run one at a time in queue order and the thread does not
     * keep the JVM alive.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Tarkraft-StaticMap-IO");
        t.setDaemon(true);
        return t;
    });

    /**
     * Set while a drain loop is queued or running on IO, so pumpLoader submits at most one at a
     * time.
     */
    private static final AtomicBoolean LOADER_RUNNING = new AtomicBoolean();
    /**
     * Chunks parsed on the IO thread, waiting for installReadyChunks to cache and install them on
     * the tick side.
     */
    private static final ConcurrentLinkedQueue<ReadyChunk> READY = new ConcurrentLinkedQueue<>();
    /**
     * Cache of chunks keyed by packed chunk position; holds loaded static chunks for bundled maps
     * or captured client chunks for live maps.
     */
    private static final ConcurrentHashMap<Long, class_2818> STATIC_CHUNKS = new ConcurrentHashMap<>();
    /**
     * Light section data kept beside each loaded static chunk so it can be applied again when the
     * chunk is reinstalled.
     */
    private static final ConcurrentHashMap<Long, List<class_2852.class_9898>> STATIC_LIGHT_SECTIONS = new ConcurrentHashMap<>();
    /**
     * Keys of positions put into LOAD_QUEUE; the loader removes each key as it polls it, and
     * seedPlayerArea clears the set together with the queue.
     */
    private static final Set<Long> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * Lowest priority value is polled first, so near chunks and chunks straight ahead load before
     * those at the cone edge.
     */
    private static final PriorityBlockingQueue<LoadRequest> LOAD_QUEUE = new PriorityBlockingQueue<>(
            1024,
            Comparator.comparingDouble(LoadRequest::priority));
    /**
     * Bumped on every activation and deactivation; load requests and ready chunks carrying an
     * older value are dropped.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /**
     * Client level the map was activated for; tick deactivates as soon as the client's level
     * object differs from it.
     */
    private static volatile class_638 activeLevel;
    private static volatile String activeServerWorld;
    private static volatile String activeMap;
    private static volatile boolean staticMapActive;
    /**
     * Region storage for bundled maps; null while inactive and for live maps, which makes load
     * return at once.
     */
    private static volatile class_2867 storage;
    /**
     * Long.MIN_VALUE here and NaN in lastPlayerYaw mean no previous position or yaw, which forces
     * the next seedPlayerArea to reseed.
     */
    private static long lastPlayerChunk = Long.MIN_VALUE;
    private static float lastPlayerYaw = Float.NaN;
    /**
     * Counts active ticks since activation; drives the reseed and priming every 5 ticks and
     * eviction every 10.
     */
    private static int tickCounter;
    /**
     * Player chunk recorded on each active tick; getStaticLodLevel measures distances from these
     * values.
     */
    private static volatile int lodCenterChunkX;
    private static volatile int lodCenterChunkZ;

    /**
     * Evaluates to 68, four chunks inside EVICT_RADIUS, so a chunk loaded at the ring's edge is
     * not evicted until the player has moved about four chunks away from it.
     */
    private static final int PRELOAD_RADIUS = Math.min(MAX_PRELOAD_RADIUS, 68);
    /**
     * Cached chunks that came back within the detailed radius but are missing from the client's
     * storage; PENDING_INSTALL_KEYS mirrors their keys so the same position is not queued twice.
     */
    private static final ArrayDeque<class_2818> PENDING_INSTALLS = new ArrayDeque<>();
    private static final Set<Long> PENDING_INSTALL_KEYS = new HashSet<>();

    /**
     * Cap on how many times an already fully cached tile is primed again while some of its chunks
     * still fail the method_40050 check.
     */
    private static final int MAX_PRIME_ATTEMPTS = 4;
    private static int primeAttempts;

    private StaticMapManager() {
    }

    /**
     * True when live client terrain is used directly instead of the bundled
     * region cache — currently only for Chernarus.
     */
    public static boolean isLiveClientMap() {
        return staticMapActive && "world_chernarus".equals(activeMap);
    }

    /**
     * For bundled static maps, drives ground-section compilation directly on
     * the 4x4-chunk tile the player is standing on.
     */
    private static void primePlayerTileRender(class_310 client) {
        // Live maps are skipped because their chunks already come from the client itself.
        if (!isActive() || isLiveClientMap()) return;
        if (client.field_1724 == null || client.field_1769 == null) return;

        // tick increments tickCounter before calling here, so the first pass happens on the fifth
        // active tick.
        if (tickCounter % GROUND_RENDER_PRIME_INTERVAL != 0) return;

        int pcx = client.field_1724.method_31476().field_9181;
        int pcz = client.field_1724.method_31476().field_9180;
        // floorDiv keeps negative coordinates in the correct tile: chunk -1 gives tile -1,
        // covering chunks -4..-1, where plain division would give 0.
        int scx = Math.floorDiv(pcx, 4);
        int scz = Math.floorDiv(pcz, 4);
        // Packs tile x into the high 32 bits and tile z into the low 32; the mask stops a negative
        // z's sign bits from overwriting x. Tile (2, -1) gives 0x00000002FFFFFFFF.
        long tileKey = (long) scx << 32 ^ (scz & 0xFFFFFFFFL);

        // Once this tile is fully compiled we never need to touch it again.
        if (tileKey == lastPrimedGroundTile) {
            // A tile counts as ready only when all 16 chunks are cached and
            // client.field_1769.method_40050 is true at each chunk's corner, at the level's
            // method_31607 height.
            boolean allReady = true;
            for (int dx = 0; dx < 4 && allReady; dx++) {
                for (int dz = 0; dz < 4; dz++) {
                    int cx = scx * 4 + dx;
                    int cz = scz * 4 + dz;
                    if (!STATIC_CHUNKS.containsKey(class_1923.method_8331(cx, cz))) {
                        allReady = false;
                        break;
                    }
                    class_2338 pos = new class_2338(cx * 16, client.field_1687.method_31607(), cz * 16);
                    if (!client.field_1769.method_40050(pos)) {
                        allReady = false;
                        break;
                    }
                }
            }
            if (allReady) return;
            // Stops repeated priming of the same tile, so a chunk that never passes the check is
            // not primed on every fifth tick indefinitely.
            if (primeAttempts >= MAX_PRIME_ATTEMPTS) return;
        } else {
            // Entering a different tile restarts the attempt count.
            primeAttempts = 0;
        }

        // Only count an attempt once every static chunk of the tile is loaded.
        boolean tileLoaded = true;
        // A partly cached tile is still primed below but uses no attempt, so the cap cannot run
        // out before loading has finished.
        for (int dx = 0; dx < 4 && tileLoaded; dx++) {
            for (int dz = 0; dz < 4; dz++) {
                int cx = scx * 4 + dx;
                int cz = scz * 4 + dz;
                if (!STATIC_CHUNKS.containsKey(class_1923.method_8331(cx, cz))) {
                    tileLoaded = false;
                    break;
                }
            }
        }
        if (tileLoaded) {
            primeAttempts++;
        }

        // Recorded before priming, so the next call on this tile goes through the readiness check
        // above.
        lastPrimedGroundTile = tileKey;

        int sx = scx * 4;
        int sz = scz * 4;
        // Only cached chunks are primed; each gets method_65201 and then method_62219 over its own
        // column, from method_32891 to method_31597.
        for (int dx = 0; dx < 4; dx++) {
            for (int dz = 0; dz < 4; dz++) {
                int cx = sx + dx;
                int cz = sz + dz;
                class_2818 chunk = STATIC_CHUNKS.get(class_1923.method_8331(cx, cz));
                if (chunk != null) {
                    class_1923 cpos = chunk.method_12004();
                    client.field_1769.method_65201(cpos);
                    client.field_1769.method_62219(cpos.field_9181,
                            client.field_1687.method_32891(),
                            cpos.field_9180,
                            cpos.field_9181,
                            client.field_1687.method_31597(),
                            cpos.field_9180);
                }
            }
        }
    }

    /**
     * Stores a real client chunk in our STATIC_CHUNKS map while a live client
     * map is active, and notifies the LOD renderer.
     */
    public static void captureClientChunk(class_638 world, class_2818 chunk) {
        // Ignored unless a live map is active and the chunk belongs to the level it was activated
        // for, so chunks from another level never enter the cache.
        if (!isLiveClientMap()) return;
        if (world != activeLevel) return;
        long key = chunk.method_12004().method_8324();
        STATIC_CHUNKS.put(key, chunk);
        StaticLodRenderer.onSourceChunkAvailable(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
    }

    /**
     * Drops a real client chunk from our STATIC_CHUNKS map while a live client
     * map is active.
     */
    public static void releaseClientChunk(class_638 world, class_2818 chunk) {
        if (!isLiveClientMap()) return;
        if (world != activeLevel) return;
        // The two-argument remove only drops the entry while it still maps to this chunk object,
        // so releasing an older chunk after a newer one was captured at the same position keeps
        // the newer one.
        STATIC_CHUNKS.remove(chunk.method_12004().method_8324(), chunk);
    }

    /**
     * Scan all already-loaded client chunks around the player and capture them
     * into our static chunk cache. Called once when the live client map is
     * activated, so terrain that arrived before activation is not missed.
     */
    private static void captureLoadedClientChunks(class_638 world) {
        if (!isLiveClientMap()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        class_631 clientCache = world.method_2935();
        // Reaches the client cache's internal storage through mixin accessor interfaces; the cast
        // goes through Object because the storage type does not declare the accessor interface at
        // compile time.
        class_631.class_3681 vanillaStorage = ((TarkraftClientChunkCacheAccessor) clientCache).tarkraft$getStorage();
        TarkraftClientChunkCacheStorageAccessor vaccess = (TarkraftClientChunkCacheStorageAccessor) (Object) vanillaStorage;

        int pcx = client.field_1724.method_31476().field_9181;
        int pcz = client.field_1724.method_31476().field_9180;
        int radius = getStaticRenderDistance();

        // Scans a square with sides of 2r+1 chunks (17x17 for r = 8), skipping positions the
        // client storage reports as out of range before indexing it.
        for (int cx = pcx - radius; cx <= pcx + radius; cx++) {
            for (int cz = pcz - radius; cz <= pcz + radius; cz++) {
                if (!vaccess.tarkraft$inRange(cx, cz)) continue;
                int idx = vaccess.tarkraft$getIndex(cx, cz);
                class_2818 chunk = vaccess.tarkraft$getChunks().get(idx);
                if (chunk != null) {
                    long key = chunk.method_12004().method_8324();
                    STATIC_CHUNKS.put(key, chunk);
                    StaticLodRenderer.onSourceChunkAvailable(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
                }
            }
        }
    }

    public static class_638 getActiveLevel() {
        return activeLevel;
    }

    public static String getActiveMapName() {
        return activeMap;
    }

    public static boolean isActive() {
        // Both the flag and a level must be set; getChunk and getStaticLodLevel return null or 0
        // otherwise.
        return staticMapActive && activeLevel != null;
    }

    /**
     * Re-targets the preload ring at the player's current chunk without waiting
     * for a chunk move or a yaw change.
     */
    public static void refreshPlayerArea() {
        if (!isActive()) return;
        if (isLiveClientMap()) return; // player area is already covered by real client chunks
        // Resetting both sentinels makes seedPlayerArea see a move and a turn, so it rebuilds at
        // once.
        lastPlayerChunk = Long.MIN_VALUE;
        lastPlayerYaw = Float.NaN;
        seedPlayerArea();
    }

    /**
     * Returns 0 for the detailed area and for uncached chunks, 1 up to
     * EFTModMain.mediumLodDistance, 2 up to StaticLodRenderer.getFarFar(), and 0 beyond that. With
     * radius 8 and medium distance 16, a cached chunk 10 chunks from the LOD center gives distSq
     * 100: above 64 and at most 256, so level 1.
     */
    public static int getStaticLodLevel(int cx, int cz) {
        if (!isActive()) return 0;

        int dx = cx - lodCenterChunkX;
        int dz = cz - lodCenterChunkZ;
        int distSq = dx * dx + dz * dz;

        int detailed = getStaticRenderDistance();
        if (distSq <= detailed * detailed) return 0;
        // The cache check comes after the detailed check, so chunks inside the detailed radius
        // return 0 whether or not they are cached.
        if (!STATIC_CHUNKS.containsKey(class_1923.method_8331(cx, cz))) return 0;
        if (distSq <= EFTModMain.mediumLodDistance * EFTModMain.mediumLodDistance) return 1;
        if (distSq <= StaticLodRenderer.getFarFar() * StaticLodRenderer.getFarFar()) return 2;

        return 0;
    }

    /**
     * Returns null when inactive or when the position is not cached.
     */
    public static class_2818 getChunk(int chunkX, int chunkZ) {
        if (!isActive()) return null;
        return STATIC_CHUNKS.get(class_1923.method_8331(chunkX, chunkZ));
    }

    /**
     * Records the world name for tick to act on and never activates a map itself. A name such as
     * world_woods_2 resolves to world_woods; staying on the same map keeps the loaded cache, while
     * a different or unknown map tears it down.
     */
    public static void setServerWorld(String serverWorld) {
        activeServerWorld = serverWorld;
        String nextMap = getStaticMapName(serverWorld);

        if (nextMap == null) {
            deactivate();
            return;
        }

        if (!nextMap.equals(activeMap)) {
            deactivate();
        }
    }

    public static String getServerWorld() {
        return activeServerWorld;
    }

    private static String getStaticMapName(String serverWorld) {
        if (serverWorld == null) return null;

        for (String map : STATIC_MAPS) {
            // Set.of has no defined iteration order; the result is still unambiguous because none
            // of the listed names is a prefix of another.
            if (serverWorld.startsWith(map)) {
                return map;
            }
        }

        return null;
    }

    /**
     * Builds config/eftmod/static_maps/<map>/region and returns the map root. For bundled maps it
     * copies each bundled .mca file not yet present, then deletes cached .mca files that have no
     * bundled counterpart. It throws IOException when the mod container, the bundled directory or
     * every .mca file is missing.
     */
    private static Path prepareStaticMap(String mapName) throws IOException {
        Path root = FabricLoader.getInstance()
                .getConfigDir()
                .resolve(MOD_ID)
                .resolve("static_maps")
                .resolve(mapName);
        Path regionDirectory = root.resolve("region");
        Files.createDirectories(regionDirectory);
        if (DOWNLOADED_STATIC_MAPS.contains(mapName)) {
            LOGGER.info("Using live client chunks for downloaded static map {} at {}", mapName, root);
            return root;
        }

        ModContainer mod = FabricLoader.getInstance()
                .getModContainer(MOD_ID)
                .orElseThrow(() -> new IOException("Could not find mod: " + MOD_ID));
        String resourceRoot = "configs/maps/" + mapName + "/region";
        Path bundledRegionDir = mod.findPath(resourceRoot)
                .orElseThrow(() -> new IOException("Bundled static map not found: " + resourceRoot));

        List<Path> bundledFiles;
        try (Stream<Path> files = Files.list(bundledRegionDir)) {
            bundledFiles = files
                    .filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().endsWith(".mca"))
                    .toList();
        }
        if (bundledFiles.isEmpty()) {
            throw new IOException("No .mca files found in " + bundledRegionDir);
        }

        int copied = 0;
        for (Path source : bundledFiles) {
            String name = source.getFileName().toString();
            Path target = regionDirectory.resolve(name);
            // Files already present are skipped, so only names missing from the cache are copied.
            if (Files.exists(target)) continue;
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            copied++;
        }

        Set<String> bundledNames = new HashSet<>();
        for (Path source : bundledFiles) {
            bundledNames.add(source.getFileName().toString());
        }

        try (Stream<Path> cachedFiles = Files.list(regionDirectory)) {
            for (Path cached : (Iterable<Path>) cachedFiles::iterator) {
                if (!Files.isRegularFile(cached)) continue;
                String name = cached.getFileName().toString();
                // Only .mca files are considered here; other files in the directory are never
                // removed.
                if (!name.endsWith(".mca") || bundledNames.contains(name)) continue;
                try {
                    Files.deleteIfExists(cached);
                    LOGGER.info("Removed stale {} region file {}", mapName, name);
                } catch (IOException e) {
                    LOGGER.warn("Could not remove stale {} region file {}", mapName, cached, e);
                }
            }
        }

        LOGGER.info("{} bundled static map cache: {} region files, copied {} new files at {}",
                mapName, bundledFiles.size(), copied, regionDirectory);
        return root;
    }

    /**
     * Does nothing when the same map is already active or there is no client level. Any exception,
     * including one from prepareStaticMap, ends in deactivate, so no half-activated state remains.
     */
    public static void activateStaticMap(String mapName) {
        if (staticMapActive && mapName.equals(activeMap)) return;

        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null) return;

        try {
            boolean liveClientMap = "world_chernarus".equals(mapName);
            Path mapRoot = prepareStaticMap(mapName);
            // Bumped before the caches are cleared, so loads already queued or running for the
            // previous map are discarded instead of published into the new one.
            GENERATION.incrementAndGet();
            class_2867 oldStorage = storage;
            if (oldStorage != null) {
                try {
                    oldStorage.close();
                } catch (IOException e) {
                    LOGGER.warn("Failed closing previous static map storage", e);
                }
            }

            // Every cache and queue starts empty for the new map.
            STATIC_CHUNKS.clear();
            STATIC_LIGHT_SECTIONS.clear();
            READY.clear();
            REQUESTED.clear();
            LOAD_QUEUE.clear();
            PENDING_INSTALLS.clear();
            PENDING_INSTALL_KEYS.clear();

            class_2867 newStorage = null;
            if (!liveClientMap) {
                Path regionDirectory = mapRoot.resolve("region");
                // The storage reads from the copied region directory under mapRoot, not from the
                // mod's bundled resources.
                class_9240 info = new class_9240("tarkraft_" + mapName, world.method_27983(), "tarkraft_static");
                newStorage = RegionFileStorageInvoker.tarkraft$create(info, regionDirectory, false);
            }

            // Storage is assigned before staticMapActive is set, so isActive cannot become true
            // for a bundled map while storage is still null.
            activeLevel = world;
            storage = newStorage;
            activeMap = mapName;
            staticMapActive = true;
            lastPlayerChunk = Long.MIN_VALUE;
            lastPlayerYaw = Float.NaN;
            tickCounter = 0;

            LOGGER.info("Activated static map {} for {}", mapName, activeServerWorld);
            if (liveClientMap) {
                // Pull in chunks vanilla has already loaded so the player's own
                // area keeps rendering; the client cache is left untouched here.
                captureLoadedClientChunks(world);
            } else {
                // The detailed radius is passed to the client cache's method_20180 before seeding;
                // installStaticChunk and isInstalled rely on that storage's range check.
                world.method_2935().method_20180(getStaticRenderDistance());
                seedPlayerArea();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to activate {}", mapName, e);
            deactivate();
        }
    }

    /**
     * Works when nothing is active, since every step tolerates a null storage and level.
     */
    public static void deactivate() {
        // Bumped first, so the IO thread stops publishing results for the map being torn down.
        GENERATION.incrementAndGet();
        class_2867 oldStorage = storage;
        class_638 oldLevel = activeLevel;
        boolean liveClientMap = "world_chernarus".equals(activeMap);

        // Only bundled chunks are taken out of the client storage; live-map chunks belong to the
        // client cache and stay there. A failure on one chunk is logged and the remaining chunks
        // are still removed.
        if (!liveClientMap && oldLevel != null) {
            for (class_2818 staticChunk : STATIC_CHUNKS.values()) {
                try {
                    removeStaticChunkFromClient(oldLevel, staticChunk);
                } catch (Throwable t) {
                    LOGGER.warn("Failed removing static chunk {} during deactivation", staticChunk.method_12004(), t);
                }
            }
        }

        storage = null;
        activeLevel = null;
        staticMapActive = false;
        activeMap = null;
        STATIC_CHUNKS.clear();
        STATIC_LIGHT_SECTIONS.clear();
        READY.clear();
        REQUESTED.clear();
        LOAD_QUEUE.clear();
        PENDING_INSTALLS.clear();
        PENDING_INSTALL_KEYS.clear();
        lastPlayerChunk = Long.MIN_VALUE;
        lastPlayerYaw = Float.NaN;
        tickCounter = 0;
        // Tells the LOD renderer to drop what it built from the now-empty cache.
        StaticLodRenderer.requestClear();

        // Closed only after the field was nulled, so a later load call reads null and returns.
        if (oldStorage != null) {
            try {
                oldStorage.close();
            } catch (IOException e) {
                LOGGER.warn("Failed closing static map storage", e);
            }
        }
    }

    /**
     * Order matters: a changed client level is deactivated before activation is tried, so a new
     * level never inherits the old cache. The LOD center is updated before any installs. Bundled
     * maps reseed every 5 ticks, install every tick and evict every 10.
     */
    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        if (activeLevel != null && activeLevel != client.field_1687) {
            deactivate();
        }

        // Activation is attempted on each tick while a known map is set and none is active, so a
        // failed activation is retried.
        String serverWorld = getStaticMapName(activeServerWorld);
        if (!staticMapActive && serverWorld != null) {
            activateStaticMap(serverWorld);

            if (client.field_1687 != null && !isLiveClientMap()) {
                client.field_1687.method_2935().method_20180(getStaticRenderDistance());
            }
        }

        if (!isActive()) return;

        tickCounter++;

        lodCenterChunkX = client.field_1724.method_31476().field_9181;
        lodCenterChunkZ = client.field_1724.method_31476().field_9180;

        if (!isLiveClientMap()) {
            if (tickCounter % 5 == 0) {
                seedPlayerArea();
            }
            installReadyChunks(client);

            // Prime the ground sections of the player's own tile.
            primePlayerTileRender(client);

            if (tickCounter % 10 == 0) {
                evictFarChunks(client);
            }
        }
    }

    /**
     * First reinstalls cached chunks that came back into range, then publishes new chunks from
     * READY; both loops share one count and one deadline. With a backlog of 300, up to 15 installs
     * may run within 4 ms.
     */
    private static void installReadyChunks(class_310 client) {
        int backlog = PENDING_INSTALLS.size();
        int maxInstalls = Math.max(MAX_INSTALLS_PER_TICK, backlog / 20);
        long deadline = System.nanoTime() + (backlog > 256 ? 4_000_000L : INSTALL_BUDGET_NANOS);
        int installed = 0;

        while (installed < maxInstalls && System.nanoTime() < deadline) {
            class_2818 pending = PENDING_INSTALLS.poll();
            if (pending == null) break;

            long key = pending.method_12004().method_8324();
            PENDING_INSTALL_KEYS.remove(key);
            // Skips chunks that were evicted or replaced after they were queued.
            if (STATIC_CHUNKS.get(key) != pending) continue;
            if (!installStaticChunk(pending, STATIC_LIGHT_SECTIONS.get(key))) continue;

            client.field_1769.method_65201(pending.method_12004());
            installed++;
        }

        while (installed < maxInstalls && System.nanoTime() < deadline) {
            ReadyChunk ready = READY.poll();
            if (ready == null) break;
            // Results from an earlier generation belong to a previous map and are dropped.
            if (ready.generation() != GENERATION.get()) continue;

            long key = ready.pos().method_8324();
            // The chunk is cached even when installing fails, for example when it is out of the
            // storage's range. It stays available to getChunk and the LOD levels, and
            // seedPlayerArea can queue it later; only successful installs count toward the limit.
            STATIC_CHUNKS.put(key, ready.chunk());
            STATIC_LIGHT_SECTIONS.put(key, ready.sections());

            boolean installedIntoVanilla = installStaticChunk(ready.chunk(), ready.sections());
            if (installedIntoVanilla) {
                client.field_1769.method_65201(ready.pos());
                installed++;
            }
        }
    }

    /**
     * Out-of-range positions report true, so seedPlayerArea does not queue chunks the client
     * storage cannot hold.
     */
    private static boolean isInstalled(class_638 world, class_2818 expected) {
        class_631 clientCache = world.method_2935();
        class_631.class_3681 vanillaStorage = ((TarkraftClientChunkCacheAccessor) clientCache).tarkraft$getStorage();
        TarkraftClientChunkCacheStorageAccessor vaccess = (TarkraftClientChunkCacheStorageAccessor) (Object) vanillaStorage;
        class_1923 pos = expected.method_12004();
        if (!vaccess.tarkraft$inRange(pos.field_9181, pos.field_9180)) return true;
        return vaccess.tarkraft$getChunks().get(vaccess.tarkraft$getIndex(pos.field_9181, pos.field_9180)) == expected;
    }

    /**
     * Returns true only when it swapped the chunk into the client storage slot. It then sets a
     * per-section flag on the light engine (true for missing sections or ones where method_38292
     * holds) and applies each saved section's comp_2965 data as field_9282. When the dimension's
     * comp_642 is set it also applies comp_2966 as field_9284, and finally calls method_62146 on
     * the area around the chunk.
     */
    private static boolean installStaticChunk(class_2818 chunk, List<class_2852.class_9898> lightSections) {
        class_638 world = activeLevel;
        if (world == null) return false;

        class_631 clientCache = world.method_2935();
        class_631.class_3681 vanillaStorage = ((TarkraftClientChunkCacheAccessor) clientCache).tarkraft$getStorage();
        TarkraftClientChunkCacheStorageAccessor vaccess = (TarkraftClientChunkCacheStorageAccessor) (Object) vanillaStorage;
        class_1923 cpos = chunk.method_12004();
        if (!vaccess.tarkraft$inRange(cpos.field_9181, cpos.field_9180)) return false;

        int idx = vaccess.tarkraft$getIndex(cpos.field_9181, cpos.field_9180);
        class_2818 current = vaccess.tarkraft$getChunks().get(idx);
        // Already installed: returns false so callers neither count it nor process it again.
        if (current == chunk) return false;
        vaccess.tarkraft$replace(idx, chunk);
        world.method_23782(cpos);

        class_3568 lightEngine = world.method_2935().method_12130();
        class_2826[] sections = chunk.method_12006();
        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            // The array index is turned into a section Y through world.method_31604.
            int sectionY = world.method_31604(i);
            lightEngine.method_15551(class_4076.method_18681(cpos, sectionY), section == null || section.method_38292());
        }

        lightEngine.method_20601(cpos, true);
        if (lightSections != null) {
            for (class_2852.class_9898 lightData : lightSections) {
                class_4076 sectionPos = class_4076.method_18681(cpos, lightData.comp_2963());
                if (lightData.comp_2965() != null) {
                    lightEngine.method_15558(class_1944.field_9282, sectionPos, lightData.comp_2965());
                }
                if (world.method_8597().comp_642() && lightData.comp_2966() != null) {
                    lightEngine.method_15558(class_1944.field_9284, sectionPos, lightData.comp_2966());
                }
            }
        }
        lightEngine.method_15512(cpos, true);
        // The area reaches one chunk to either side, so neighbours sharing an edge with this chunk
        // are included.
        world.method_62146(
                cpos.field_9181 - 1,
                world.method_32891(),
                cpos.field_9180 - 1,
                cpos.field_9181 + 1,
                world.method_31597(),
                cpos.field_9180 + 1);
        return true;
    }

    /**
     * Rebuilds LOAD_QUEUE from scratch around the player's chunk. Offsets within NEAR_RADIUS are
     * always taken; those out to PRELOAD_RADIUS are taken only inside the view cone. Cached chunks
     * in the detailed radius that are missing from client storage go to PENDING_INSTALLS nearest
     * first, and uncached positions become load requests.
     */
    private static void seedPlayerArea() {
        class_638 world = activeLevel;
        class_310 client = class_310.method_1551();
        if (world == null || client.field_1724 == null) return;

        int pcx = client.field_1724.method_31476().field_9181;
        int pcz = client.field_1724.method_31476().field_9180;
        float yaw = client.field_1724.method_36454();
        long packedPlayerChunk = class_1923.method_8331(pcx, pcz);

        // Reseed the load queue only when the player crosses a chunk or turns
        // past the look threshold.
        boolean moved = packedPlayerChunk != lastPlayerChunk;
        boolean turned = Float.isNaN(lastPlayerYaw)
                || Math.abs(class_3532.method_15393(yaw - lastPlayerYaw)) >= LOOK_RESEED_DEGREES;
        if (!moved && !turned) return;

        lastPlayerChunk = packedPlayerChunk;
        lastPlayerYaw = yaw;

        // Discarding the old queue means requests for positions now behind the player or out of
        // range are never read.
        LOAD_QUEUE.clear();
        REQUESTED.clear();

        int detailedRadius = getStaticRenderDistance();
        int detailedRadiusSq = detailedRadius * detailedRadius;
        List<class_2818> newlyInRange = new ArrayList<>();
        List<LoadRequest> requests = new ArrayList<>();
        double yawRadians = Math.toRadians(yaw);
        // Unit look vector on the x/z plane: yaw 0 gives (0, 1) and yaw 90 gives (-1, 0).
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);

        int nearSq = NEAR_RADIUS * NEAR_RADIUS;
        int preloadSq = PRELOAD_RADIUS * PRELOAD_RADIUS;
        int generation = GENERATION.get();

        for (int dx = -PRELOAD_RADIUS; dx <= PRELOAD_RADIUS; dx++) {
            for (int dz = -PRELOAD_RADIUS; dz <= PRELOAD_RADIUS; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq > preloadSq) continue;

                boolean nearRing = distSq <= nearSq;
                double distance = Math.sqrt(distSq);
                boolean inCone = false;
                double lookDot = 1.0;
                if (!nearRing && distance > 0) {
                    // Cosine between the offset and the look vector: with yaw 0, offset (0, 20)
                    // gives 1.0, while (20, 0) gives 0.0, below the 0.5 cutoff, so that offset is
                    // skipped.
                    lookDot = (dx * forwardX + dz * forwardZ) / distance;
                    inCone = lookDot >= CONE_DOT_CUTOFF;
                }

                if (!nearRing && !inCone) {
                    continue;
                }

                long key = class_1923.method_8331(pcx + dx, pcz + dz);
                class_2818 existing = STATIC_CHUNKS.get(key);
                if (existing != null) {
                    // PENDING_INSTALL_KEYS.add comes last, so a key is only marked when the chunk
                    // really is queued, and a chunk already pending is not added a second time.
                    if (distSq <= detailedRadiusSq
                            && !isInstalled(world, existing)
                            && PENDING_INSTALL_KEYS.add(key)) {
                        newlyInRange.add(existing);
                    }
                } else if (REQUESTED.add(key)) {
                    class_1923 pos = new class_1923(pcx + dx, pcz + dz);
                    // Near chunks are ordered by distance alone; cone chunks are pushed back by
                    // how far they are off-center: distance 20 at lookDot 0.5 gives 20 * 1.75 =
                    // 35.
                    double priority = nearRing
                            ? distance
                            : distance * (1.0 + (1.0 - lookDot) * 1.5);
                    requests.add(new LoadRequest(generation, pos, priority));
                }
            }
        }

        if (!requests.isEmpty()) {
            LOAD_QUEUE.addAll(requests);
        }

        if (!newlyInRange.isEmpty()) {
            int cx = pcx;
            int cz = pcz;
            // Sorting by squared distance from the player installs the chunks closest to the
            // player first.
            newlyInRange.sort(Comparator.comparingInt(chunk -> {
                int ddx = chunk.method_12004().field_9181 - cx;
                int ddz = chunk.method_12004().field_9180 - cz;
                return ddx * ddx + ddz * ddz;
            }));
            PENDING_INSTALLS.addAll(newlyInRange);
        }

        // Called on every reseed; pumpLoader returns at once when a drain is already queued or
        // running.
        pumpLoader();
    }

    /**
     * The submitted loop drains the queue until it is empty. After clearing the flag it checks the
     * queue again, because a request added after the last poll but before the flag was reset would
     * otherwise wait for the next reseed.
     */
    private static void pumpLoader() {
        if (!LOADER_RUNNING.compareAndSet(false, true)) return;

        IO.execute(() -> {
            try {
                LoadRequest request;
                while ((request = LOAD_QUEUE.poll()) != null) {
                    REQUESTED.remove(request.pos().method_8324());
                    // Request from a previous map; skipped without reading storage.
                    if (request.generation() != GENERATION.get()) continue;
                    load(request);
                }
            } finally {
                LOADER_RUNNING.set(false);
                if (isActive() && !LOAD_QUEUE.isEmpty()) {
                    pumpLoader();
                }
            }
        });
    }

    /**
     * Runs on the IO thread: reads the chunk's NBT, upgrades it from its saved data version (-1
     * when absent) with class_4284.field_19214, parses it and builds the chunk. The generation is
     * checked again after each slow step, so a map switch in between discards the result.
     */
    private static void load(LoadRequest request) {
        class_2867 currentStorage = storage;
        class_638 world = activeLevel;
        if (currentStorage == null || world == null) return;
        if (request.generation() != GENERATION.get()) return;

        try {
            class_2487 nbt = currentStorage.method_17911(request.pos());
            // Storage has no data for this position, so nothing is published.
            if (nbt == null) return;
            if (request.generation() != GENERATION.get()) return;

            int dataVersion = class_2512.method_48309(nbt, -1);
            nbt = class_4284.field_19214.method_48130(class_310.method_1551().method_1543(), nbt, dataVersion);

            if (request.generation() != GENERATION.get()) return;

            class_2852 data = class_2852.method_61794(world, world.method_74142(), nbt);
            if (data == null) {
                LOGGER.warn("Static {} chunk {} could not be parsed. keys={}, dataVersion={}, status='{}'",
                        activeMap,
                        request.pos(),
                        nbt.method_10541(),
                        class_2512.method_48309(nbt, -1),
                        nbt.method_68564("Status", "<missing>"));
                return;
            }
            // Copied so the list carried by ReadyChunk does not depend on the parsed data object.
            List<class_2852.class_9898> lightSections = List.copyOf(data.comp_2959());

            class_2818 chunk = createStaticChunk(world, request.pos(), data);

            if (request.generation() != GENERATION.get()) return;

            READY.add(new ReadyChunk(request.generation(), request.pos(), chunk, lightSections));
        } catch (Throwable t) {
            LOGGER.warn("Failed loading static {} chunk {}", activeMap, request.pos(), t);
        }
    }

    /**
     * Drops cached chunks more than EVICT_RADIUS chunks from the player: offset (60, 45) gives
     * 3600 + 2025 = 5625, above 5184, so that chunk is evicted.
     */
    private static void evictFarChunks(class_310 client) {
        if (isLiveClientMap()) return; // live chunks are managed by the vanilla cache
        class_638 world = activeLevel;
        if (world == null || client.field_1724 == null) return;

        int pcx = client.field_1724.method_31476().field_9181;
        int pcz = client.field_1724.method_31476().field_9180;
        int evictSq = EVICT_RADIUS * EVICT_RADIUS;

        // ConcurrentHashMap iterators allow entries to be removed during iteration.
        for (Map.Entry<Long, class_2818> entry : STATIC_CHUNKS.entrySet()) {
            long key = entry.getKey();
            int cx = class_1923.method_8325(key);
            int cz = class_1923.method_8332(key);
            int dx = cx - pcx;
            int dz = cz - pcz;
            if (dx * dx + dz * dz <= evictSq) continue;

            class_2818 staticChunk = entry.getValue();
            // Conditional remove, so a chunk replaced since the iterator read it is left in place.
            if (!STATIC_CHUNKS.remove(key, staticChunk)) continue;

            STATIC_LIGHT_SECTIONS.remove(key);
            // Also clears any request marker, so a later reseed can ask for this position again.
            REQUESTED.remove(key);
            removeStaticChunkFromClient(world, staticChunk);
        }
    }

    /**
     * Only acts when the client's slot still holds this exact static chunk; a different chunk at
     * that position is left untouched.
     */
    private static void removeStaticChunkFromClient(class_638 world, class_2818 staticChunk) {
        class_1923 pos = staticChunk.method_12004();
        class_631 clientCache = world.method_2935();
        class_631.class_3681 vanillaStorage = ((TarkraftClientChunkCacheAccessor) clientCache).tarkraft$getStorage();
        TarkraftClientChunkCacheStorageAccessor vaccess = (TarkraftClientChunkCacheStorageAccessor) (Object) vanillaStorage;
        if (!vaccess.tarkraft$inRange(pos.field_9181, pos.field_9180)) return;
        int idx = vaccess.tarkraft$getIndex(pos.field_9181, pos.field_9180);
        class_2818 current = vaccess.tarkraft$getChunks().get(idx);
        if (current != staticChunk) return;

        clientCache.method_2859(pos);
        // Light teardown is handed to world.method_38536 rather than done inline.
        world.method_38536(() -> disableChunkLight(world, pos));
    }

    /**
     * Reverses installStaticChunk's light setup: calls method_15512 with false and clears both
     * light types for sections from method_31929 up to but excluding method_31930. It then sets
     * the per-section flag to true for world.method_32891 through method_31597 inclusive.
     */
    private static void disableChunkLight(class_638 world, class_1923 pos) {
        class_3568 lightEngine = world.method_22336();
        lightEngine.method_15512(pos, false);
        for (int sectionY = lightEngine.method_31929(); sectionY < lightEngine.method_31930(); sectionY++) {
            class_4076 sectionPos = class_4076.method_18681(pos, sectionY);
            lightEngine.method_15558(class_1944.field_9282, sectionPos, null);
            lightEngine.method_15558(class_1944.field_9284, sectionPos, null);
        }
        for (int sectionY = world.method_32891(); sectionY <= world.method_31597(); sectionY++) {
            lightEngine.method_15551(class_4076.method_18681(pos, sectionY), true);
        }
    }

    /**
     * Places each parsed section in an array sized by world.method_32890, at index sectionY minus
     * method_32891; with a minimum of -4, section 0 lands at index 4. Sections outside the array
     * are dropped, and positions with no listed section stay null. Heightmaps from comp_2955 and
     * comp_2958 are applied after construction.
     */
    private static class_2818 createStaticChunk(class_638 world, class_1923 pos, class_2852 data) {
        class_2826[] missing = new class_2826[world.method_32890()];
        int minSectionY = world.method_32891();
        for (class_2852.class_9898 section : data.comp_2959()) {
            int index = section.comp_2963() - minSectionY;
            if (index >= 0 && index < missing.length) {
                missing[index] = section.comp_2964();
            }
        }

        class_2818 chunk = new class_2818(
                world,
                pos,
                data.comp_2953(),
                new class_6755(),
                new class_6755(),
                data.comp_2949(),
                missing,
                null,
                class_6749.method_61807(data.comp_2951()));

        for (Map.Entry<class_2902.class_2903, long[]> entry : data.comp_2955().entrySet()) {
            chunk.method_12037(entry.getKey(), entry.getValue());
        }
        chunk.method_12020(data.comp_2958());
        return chunk;
    }

    /**
     * Entry in LOAD_QUEUE; generation ties it to the map active when it was created, and the queue
     * is ordered by priority, lowest first.
     */
    @Environment(EnvType.CLIENT)
    private record LoadRequest(int generation, class_1923 pos, double priority) {
    }

    /**
     * Hand-off from the IO thread to installReadyChunks, carrying the parsed light sections so
     * they are stored with the chunk.
     */
    @Environment(EnvType.CLIENT)
    private record ReadyChunk(int generation, class_1923 pos, class_2818 chunk, List<class_2852.class_9898> sections) {
    }
}
