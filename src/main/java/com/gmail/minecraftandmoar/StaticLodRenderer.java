/*
 * Streams far-distance level-of-detail geometry for the active static map in tiles of 4x4 chunks.
 * Each queue pass works out which tiles and detail levels are needed around the player and marks
 * them dirty. Background workers then snapshot chunk data, taking live client chunks and region
 * files on disk, and build either a per-block voxel mesh (lod 3) or a heightmap mesh (lod 1 or 2)
 * with buildings and trees added. Built byte arrays wait in UPLOADS until the render hook copies
 * them into GPU buffers within a per-frame budget, picks one mesh per tile by distance with
 * fallbacks, and draws them in one pass. The shared sets DIRTY_TILES, REQUESTED_TILES and
 * EMPTY_TILES, the GENERATION counter and the per-tile source versions let every stage drop work
 * that went stale while it was queued.
 */
package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.mixin.LevelRendererInvoker;
import com.gmail.minecraftandmoar.mixin.SpriteContentsAccessor;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10789;
import net.minecraft.class_10889;
import net.minecraft.class_11517;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2861;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_4076;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_7764;
import net.minecraft.class_777;
import net.minecraft.class_9240;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public final class StaticLodRenderer
{
    /**
     * Namespace for the pipeline location and the shader locations built into PIPELINE.
     */
    private static final String MOD_ID = "eftmod";

    /**
     * Distance in chunks by which neighbouring detail bands overlap in isStillNeeded and
     * queueNeededTiles, so a tile near a band boundary keeps both meshes and the draw can switch
     * between them without a gap.
     */
    private static final int LOD_OVERLAP = 16;
    /**
     * Lod index used for the voxel mesh. Its meshes live in TileState.voxelMesh rather than in the
     * meshes array, and pollDirtyTile gives it the lowest priority penalty.
     */
    private static final int VOXEL_LOD = 3;
    /**
     * Layout slots of a voxel mesh: TILE_CHUNKS * TILE_CHUNKS (16) solid chunk slots followed by
     * 16 water chunk slots. The vertex, mask and section-count arrays are all sized from it.
     */
    private static final int VOXEL_LAYOUT_SLOTS = 32;

    /**
     * Voxel cell edge in blocks. buildVoxelMesh computes cellsPerChunk as 16 / step, so the step
     * has to divide 16 for chunk slots to line up with real chunks.
     */
    public static int getVoxelStep() {return 1;}
    /**
     * Per-tile counter raised whenever a source chunk touching the tile changes. Each mesh stores
     * the version it was built from, and a mismatch makes requestTile rebuild it and
     * processUploads drop an older upload.
     */
    private static final ConcurrentHashMap<TileKey, AtomicInteger> SOURCE_VERSIONS = new ConcurrentHashMap<>();
    /**
     * Packed section positions of vanilla sections that are visible and have compiled geometry,
     * rebuilt every frame. render leaves voxel sections in this set undrawn so the two renderers
     * do not overlap. Used only on the render thread.
     */
    private static final LongSet VANILLA_VISIBLE_SECTIONS = new LongOpenHashSet();
    /**
     * Level whose sections VANILLA_VISIBLE_SECTIONS was last filled from.
     */
    private static class_638 VANILLA_READY_LEVEL;

    /**
     * Hard cap on GPU buffer creations per frame in processUploads, applied on top of the byte and
     * time budgets.
     */
    private static final int MAX_UPLOADS_PER_FRAME = 8;
    /**
     * Tile edge in chunks. Tile coordinates are chunk coordinates floor-divided by this, so chunk
     * -1 falls in tile -1 and chunk 7 in tile 1.
     */
    private static final int TILE_CHUNKS = 4;
    /**
     * Extra chunk distance that isStillNeeded allows beyond each band edge before it drops a
     * pending build.
     */
    private static final int VOXEL_OVERLAP = 4;
    /**
     * Tile edge in blocks (4 * 16 = 64), which is the extent of every per-tile block grid and of
     * the tile-local vertex coordinates.
     */
    private static final int TILE_BLOCKS = TILE_CHUNKS * 16;
    /**
     * Within this many chunks of the player, tiles are never rejected by the view-cone test.
     */
    private static final int NEAR_RENDER_RADIUS = 12;
    /**
     * Half-angle in degrees of the horizontal view cone for far tiles. CONE_DOT holds its cosine
     * (about 0.342 for 70 degrees).
     */
    private static final float CONE_HALF_ANGLE = 70.0F;

    /**
     * Number of blocks above ground scanned for buildings and trees' neighbour structures, and the
     * head room added above the highest ground in the voxel grid.
     */
    private static final int MAX_STRUCTURE_HEIGHT = 72;
    /**
     * Cell types used by the building pass. isLodOccluder counts every type except LOD_EMPTY as
     * hiding a neighbour's face.
     */
    private static final byte LOD_EMPTY = 0;
    private static final byte LOD_OPAQUE = 1;
    private static final byte LOD_WATER = 2;
    private static final byte LOD_LAVA = 3;
    private static final byte LOD_GLASS = 4;

    /**
     * Snapshot kept per worker thread, so consecutive builds of the same tile at the same source
     * version (for example lod 1 then lod 2) reuse one set of parsed chunks together with its
     * sample and tint caches.
     */
    private static final ThreadLocal<WorkerSnapshotCache> WORKER_SNAPSHOT = ThreadLocal.withInitial(WorkerSnapshotCache::new);

    @Environment(EnvType.CLIENT)
    private static final class WorkerSnapshotCache
    {
        /**
         * Tile and source version the cached snapshot was taken for; the -1 start never matches a
         * real version, which starts at 0.
         */
        private TileKey tile;
        private int sourceVersion = -1;
        private ClientLevelSnapshot snapshot;
    }

    /**
     * Classification result: one of the LOD_* type codes plus an ARGB colour used for building
     * faces.
     */
    @Environment(EnvType.CLIENT)
    private record LodBlockInfo(byte type, int color)
    {
    }

    /**
     * Colour classification per block, filled only by the final opaque branch of
     * classifyLodBlock(state), so water, glass and the excluded kinds are never stored here.
     */
    private static final Map<class_2248, LodBlockInfo> LOD_BLOCK_CACHE = new ConcurrentHashMap<>();
    /**
     * A tile is outside the view cone when the cosine between the forward vector and the direction
     * to the tile is below this value.
     */
    private static final double CONE_DOT = Math.cos(Math.toRadians(CONE_HALF_ANGLE));
    /**
     * Voxel material per state, rebuilt by ensureVoxelMaterials whenever the level changes and
     * read by worker threads through voxelMaterialFor; a concurrent map because the two sides run
     * on different threads.
     */
    private static final Map<class_2680, VoxelMaterial> VOXEL_MATERIAL_CACHE = new ConcurrentHashMap<>();
    /**
     * Alpha-weighted average colour per sprite contents, compared by identity. It is cleared and
     * filled inside ensureVoxelMaterials, which runs on the render thread.
     */
    private static final Map<class_7764, Integer> VOXEL_SPRITE_COLOR_CACHE = new IdentityHashMap<>();
    /**
     * Level for which VOXEL_MATERIAL_CACHE was last built; ensureVoxelMaterials rebuilds when the
     * current level differs.
     */
    private static class_638 VOXEL_MATERIAL_LEVEL;
    /**
     * Sentinel material. buildVoxelMesh treats any cell whose material equals it as empty, so
     * states without a built material, the states excluded in ensureVoxelMaterials and states
     * whose model threw an exception all produce no voxel geometry.
     */
    private static final VoxelMaterial EMPTY_VOXEL_MATERIAL = new VoxelMaterial(new VoxelFaceMaterial(0x777777, -1),new VoxelFaceMaterial(0x777777, -1),new VoxelFaceMaterial(0x777777, -1),VoxelTintType.NONE);

    /**
     * Records compare by value, so every check against WATER_VOXEL_MATERIAL through equals()
     * matches any material with the same three faces and tint type, not only this instance.
     */
    private static final VoxelMaterial WATER_VOXEL_MATERIAL = new VoxelMaterial(new VoxelFaceMaterial(-1437763162,-1),new VoxelFaceMaterial(-1437763162,-1),new VoxelFaceMaterial(-1437763162,-1),VoxelTintType.NONE);
    private static final VoxelMaterial LAVA_VOXEL_MATERIAL = new VoxelMaterial(new VoxelFaceMaterial(-4105696,-1),new VoxelFaceMaterial(-4105696,-1),new VoxelFaceMaterial(-4105696,-1),VoxelTintType.NONE);

    /**
     * Start of the far detail band in chunks, taken from the mod's static render distance setting.
     */
    public static int getFarStart() {return EFTModMain.staticRenderDistance;}

    /**
     * Outer limit in chunks beyond which nothing is queued, drawn or kept.
     */
    public static int getFarEnd() {return EFTModMain.lodRenderDistance;}

    /**
     * Boundary between lod 1 and lod 2: 32 chunks past the medium end, capped at the far end. With
     * a medium end of 24 and a far end of 96 this gives 56.
     */
    public static int getFarFar() {return Math.min(getMediumLodEnd() + 32,getFarEnd());}

    /**
     * End of the voxel band: at least 8 chunks past the static distance. With a static distance of
     * 16 and a medium setting of 20 the result is max(24, 20) = 24.
     */
    private static int getMediumLodEnd() {return Math.max(EFTModMain.staticRenderDistance + 8,EFTModMain.mediumLodDistance);}

    /**
     * Heightmap spacing in blocks per lod: 2, 4, or 8 for lod 2 and above. On a 64-block tile that
     * gives 32, 16 or 8 cells per side.
     */
    public static int getSampleStep(int lod) {return switch(lod){case 0 -> 2; case 1 -> 4; default -> 8;};}

    /**
     * Pipeline for every LOD draw: translucent blending with depth write and back-face culling,
     * and three uniform blocks that render binds per draw. Because culling is on, the vertex order
     * in the face helpers below decides which side of each face is visible.
     */
    public static final RenderPipeline PIPELINE = RenderPipeline.builder().withLocation(class_2960.method_60655(MOD_ID, "pipeline/static_lod")).withVertexShader(class_2960.method_60655(MOD_ID, "core/static_lod")).withFragmentShader(class_2960.method_60655(MOD_ID, "core/static_lod")).withUniform("DynamicTransforms", class_10789.field_60031).withUniform("Projection", class_10789.field_60031).withUniform("LodControl", class_10789.field_60031).withDepthWrite(true).withCull(true).withBlend(BlendFunction.TRANSLUCENT).withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27379).build();
    /**
     * White base colour that render scales per frame by sky brightness before writing it into each
     * tile's transform uniform.
     */
    private static final Vector4f COLOR_MODULATOR = new Vector4f(1.0F,1.0F,1.0F,1.0F);
    /**
     * Worker count: available processors minus two, clamped to 1..2. Eight cores give 2 workers,
     * two cores give 1.
     */
    private static final int BUILD_THREADS = Math.clamp(Runtime.getRuntime().availableProcessors() - 2,1,2);
    /**
     * Daemon threads at minimum priority, so mesh building neither blocks exit nor competes
     * strongly with the game threads.
     */
    private static final ExecutorService BUILD = Executors.newFixedThreadPool(BUILD_THREADS,r -> {Thread t = new Thread(r,"Tarkraft-StaticLOD"); t.setDaemon(true); t.setPriority(Thread.MIN_PRIORITY); return t;});
    /**
     * Per-frame upload budget of 1.5 MiB; the first upload of a frame goes ahead regardless of
     * size.
     */
    private static final int UPLOAD_BYTES_PER_FRAME = 1536 * 1024;
    /**
     * Per-frame time budget for uploads: 1 ms.
     */
    private static final long UPLOAD_BUDGET_NANOS = 1_000_000;
    /**
     * After a source change, a tile that already has a drawable mesh waits 400 ms before it is
     * rebuilt, so a burst of chunk updates triggers one rebuild instead of many.
     */
    private static final long SOURCE_SETTLE_NANOS = 400_000_000;

    /**
     * Frames between queue passes when the player neither moves chunk nor turns.
     */
    private static final int IDLE_QUEUE_INTERVAL = 16;
    /**
     * Yaw change in degrees that triggers a new queue pass, because the view cone decides which
     * far tiles are requested.
     */
    private static final float QUEUE_YAW_THRESHOLD = 4.0F;
    private static final int EVICT_MARGIN_CHUNKS = 8;
    /**
     * Most tiles the eviction cursor visits per frame.
     */
    private static final int EVICT_TILES_PER_FRAME = 64;
    /**
     * Most GPU buffers closed by eviction per frame.
     */
    private static final int EVICT_CLOSES_PER_FRAME = 4;

    /**
     * Time in System.nanoTime units of the latest source change per tile, read by
     * isSourceSettling.
     */
    private static final ConcurrentHashMap<TileKey, Long> SOURCE_CHANGE_NANOS = new ConcurrentHashMap<>();
    /**
     * Direct buffer reused for every GPU upload; uploadScratch grows it on demand.
     */
    private static ByteBuffer UPLOAD_SCRATCH;
    /**
     * Eviction iterator kept across frames, so each frame continues the scan of TILES where the
     * previous one stopped. Reset to null on clear.
     */
    private static Iterator<Map.Entry<TileKey, TileState>> EVICT_CURSOR;
    /**
     * Chunk position and yaw at the last queue pass. The MIN_VALUE and NaN starting values make
     * the very first check report a move and a turn.
     */
    private static int LAST_QUEUE_CHUNK_X = Integer.MIN_VALUE;
    private static int LAST_QUEUE_CHUNK_Z = Integer.MIN_VALUE;
    private static float LAST_QUEUE_YAW = Float.NaN;
    /**
     * Set from chunk events and requestClear to ask for a queue pass even when the player is
     * still; volatile because those callers may run on other threads.
     */
    private static volatile boolean QUEUE_FORCED = true;

    /**
     * Texture matrix passed with every tile transform; never modified.
     */
    private static final Matrix4f IDENTITY_TEXTURE_MATRIX = new Matrix4f();
    /**
     * Water draws gathered per frame and appended after the solid draws, so translucent water is
     * drawn last. Both lists are reused each frame to avoid allocation.
     */
    private static final java.util.ArrayList<PendingDraw> WATER_DRAWS = new java.util.ArrayList<>();
    private static final java.util.ArrayList<PendingDraw> FRAME_DRAWS = new java.util.ArrayList<>();
    /**
     * Number of build tasks submitted and not yet finished; pumpBuild compares it with
     * BUILD_THREADS to decide how many tasks to start.
     */
    private static final AtomicInteger ACTIVE_BUILDERS = new AtomicInteger();
    /**
     * Bumped by requestClear. Build tasks capture it at submit time and stop when it changes, and
     * processUploads drops meshes tagged with an older value.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /**
     * Tiles waiting for a worker. A key enters only after REQUESTED_TILES.add succeeds, and
     * pollDirtyTile removes it.
     */
    private static final Set<TileLodKey> DIRTY_TILES = ConcurrentHashMap.newKeySet();
    /**
     * Tiles that are dirty, being built or waiting for upload. Its add call is the de-duplication
     * point for requests; keys leave it once uploaded, dropped or built empty.
     */
    private static final Set<TileLodKey> REQUESTED_TILES = ConcurrentHashMap.newKeySet();
    /**
     * Tiles whose build found no chunks or no geometry. They are not requested again until a
     * source change or a clear removes them.
     */
    private static final Set<TileLodKey> EMPTY_TILES = ConcurrentHashMap.newKeySet();
    /**
     * Built meshes handed from workers to the render thread.
     */
    private static final ConcurrentLinkedQueue<BuiltMesh> UPLOADS = new ConcurrentLinkedQueue<>();
    /**
     * Byte limit of the in-memory mesh cache (512 MiB); the oldest entries are dropped beyond it.
     */
    private static final long RAM_MESH_CACHE_LIMIT = 512L * 1024 * 1024;
    /**
     * Which detail levels shouldRamCache lets into the in-memory cache.
     */
    private static final boolean RAM_CACHE_VOXEL = false;
    private static final boolean RAM_CACHE_LOD1 = true;
    private static final boolean RAM_CACHE_LOD2 = true;
    /**
     * Running byte total of RAM_MESH_CACHE, changed only under the RAM_MESH_CACHE lock.
     */
    private static long RAM_MESH_CACHE_BYTES;
    /**
     * Access-ordered map, so iteration starts at the least recently used entry, which
     * putRamCachedMesh evicts first.
     */
    private static final LinkedHashMap<TileLodKey, CachedMesh> RAM_MESH_CACHE = new LinkedHashMap<>(256, 0.75F, true);
    /**
     * Tile state with its GPU meshes per tile. Written by processUploads and evictFarTiles and
     * read by render, all on the render thread, and by the request methods.
     */
    private static final Map<TileKey, TileState> TILES = new ConcurrentHashMap<>();

    /**
     * requestClear only sets this flag; processUploads closes the GPU buffers of every tile and
     * empties TILES on the next frame.
     */
    private static final AtomicBoolean CLEAR_REQUESTED = new AtomicBoolean();

    /**
     * Region folder of the active map and the storage info used to open region files, set by
     * queueNeededTiles and reset by requestClear. Disk reads return nothing while either is null.
     */
    private static volatile Path STATIC_REGION_DIR;
    /**
     * Open region files keyed by packed region position; every access holds the map's own lock.
     */
    private static final java.util.Map<Long, class_2861> REGION_FILES = new HashMap<>();
    private static volatile class_9240 STATIC_REGION_INFO;

    /**
     * Player chunk and horizontal forward vector published by queueNeededTiles for worker threads,
     * which read them in isStillNeeded and pollDirtyTile.
     */
    private static volatile int STREAM_PLAYER_CHUNK_X;
    private static volatile int STREAM_PLAYER_CHUNK_Z;
    private static volatile double STREAM_FORWARD_X;
    private static volatile double STREAM_FORWARD_Z;

    /**
     * Frames since the last queue pass, counted in shouldQueueTiles.
     */
    private static int QUEUE_FRAME;
    private static boolean initialized;

    private StaticLodRenderer() {}

    /**
     * Registers the chunk load and unload handlers and the render hook once; later calls return at
     * once.
     */
    public static void init()
    {
        if (initialized) return;

        initialized = true;

        ClientChunkEvents.CHUNK_LOAD.register(StaticMapManager::captureClientChunk);

        ClientChunkEvents.CHUNK_UNLOAD.register(StaticMapManager::releaseClientChunk);

        WorldRenderEvents.BEFORE_TRANSLUCENT.register(StaticLodRenderer::render);
    }

    /**
     * LRU cache of chunks parsed from region files, keyed by packed chunk position and capped at
     * 512 entries by removeEldestEntry. Only snapshotStaticTile fills it, so live chunks are never
     * cached here.
     */
    private static final Map<Long, StaticChunkSnapshot> SOURCE_CHUNK_CACHE = java.util.Collections
            .synchronizedMap(new java.util.LinkedHashMap<Long, StaticChunkSnapshot>(512, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(java.util.Map.Entry<Long, StaticChunkSnapshot> eldest) {
                    return size() > 512;
                }
            });

    /**
     * Reads under the map's lock; with access order on, a get also moves the entry to the most
     * recent end.
     */
    private static StaticChunkSnapshot getCachedSourceChunk(long key)
    {
        synchronized (SOURCE_CHUNK_CACHE)
        {
            return SOURCE_CHUNK_CACHE.get(key);
        }
    }

    /**
     * Inserts under the map's lock; the insert may evict the least recently used chunk.
     */
    private static void cacheSourceChunk(long key, StaticChunkSnapshot snapshot)
    {
        synchronized (SOURCE_CHUNK_CACHE)
        {
            SOURCE_CHUNK_CACHE.put(key, snapshot);
        }
    }
    /**
     * Need test with no extra margin, used while choosing and building work.
     */
    private static boolean isStillNeeded(TileLodKey key)
    {
        return isStillNeeded(key, 0);
    }

    /**
     * Tests whether a tile at this lod still falls inside its detail band, measured in chunks from
     * the player chunk to the tile centre (tileX * 4 + 2). Voxel tiles reach to voxelEnd + 8 +
     * margin, since VOXEL_OVERLAP appears both directly and inside slack. Lod 1 covers farStart -
     * 20 - margin to farFar + 20 + margin. Other lods cover farFar - 20 - margin to farEnd + 8 +
     * margin. Example: with farStart 16 and farFar 56, a lod 1 tile whose centre is 10 chunks away
     * is still needed.
     */
    private static boolean isStillNeeded(TileLodKey key, int margin)
    {
        int playerChunkX = STREAM_PLAYER_CHUNK_X;
        int playerChunkZ = STREAM_PLAYER_CHUNK_Z;
        double centerChunkX = key.tileX * TILE_CHUNKS + TILE_CHUNKS / 2.0;
        double centerChunkZ = key.tileZ * TILE_CHUNKS + TILE_CHUNKS / 2.0;
        double dx = centerChunkX - playerChunkX;
        double dz = centerChunkZ - playerChunkZ;
        double distanceSq = dx * dx + dz * dz;
        double distance = Math.sqrt(distanceSq);
        int voxelEnd = Math.min(getMediumLodEnd(),getFarEnd());
        int farFar = getFarFar();
        int farEnd = getFarEnd();
        int slack = VOXEL_OVERLAP + margin;

        if (key.lod() == VOXEL_LOD)
        {
            return distance <= voxelEnd + VOXEL_OVERLAP + slack;
        }

        if (key.lod() == 1)
        {
            return distance >= getFarStart() - LOD_OVERLAP - slack && distance <= farFar + LOD_OVERLAP + slack;
        }

        return distance >= farFar - LOD_OVERLAP - slack
            && distance <= farEnd + VOXEL_OVERLAP + slack;
    }

    /**
     * Creates a zero counter the first time a tile is read, so a mesh built before any source
     * change carries version 0.
     */
    private static int getSourceVersion(TileKey tile) {
        return SOURCE_VERSIONS.computeIfAbsent(tile, ignored -> new AtomicInteger()).get();
    }

    /**
     * Chunk-arrival handler for live maps. Tile snapshots include a one-chunk border, so a chunk
     * on a tile edge also changes the neighbouring tiles. Example: chunk 7 is local 3 of tile 1,
     * so tiles 1 and 2 in x are both marked. chunk -1 has floorDiv -1 and floorMod 3, so it marks
     * tiles -1 and 0.
     */
    public static void onSourceChunkAvailable(int chunkX, int chunkZ) {
        if (!StaticMapManager.isLiveClientMap()) return;
        int tileX = Math.floorDiv(chunkX, TILE_CHUNKS);
        int tileZ = Math.floorDiv(chunkZ, TILE_CHUNKS);
        int localX = Math.floorMod(chunkX, TILE_CHUNKS);
        int localZ = Math.floorMod(chunkZ, TILE_CHUNKS);
        int minDx = localX == 0 ? -1 : 0;
        int maxDx = localX == TILE_CHUNKS - 1 ? 1 : 0;
        int minDz = localZ == 0 ? -1 : 0;
        int maxDz = localZ == TILE_CHUNKS - 1 ? 1 : 0;
        long now = System.nanoTime();
        // Each affected tile gets a new version and a change timestamp, loses its empty marks for
        // all four lods so it can be requested again, and then a queue pass is forced.
        for(int dx = minDx; dx <= maxDx; dx++){for(int dz = minDz; dz <= maxDz; dz++){TileKey tile = new TileKey(tileX + dx,tileZ + dz); SOURCE_VERSIONS.computeIfAbsent(tile, ignored -> new AtomicInteger()).incrementAndGet(); SOURCE_CHANGE_NANOS.put(tile,now); EMPTY_TILES.remove(new TileLodKey(tile.tileX(),tile.tileZ(),0)); EMPTY_TILES.remove(new TileLodKey(tile.tileX(),tile.tileZ(),1)); EMPTY_TILES.remove(new TileLodKey(tile.tileX(),tile.tileZ(),2)); EMPTY_TILES.remove(new TileLodKey(tile.tileX(),tile.tileZ(),3));}}
        QUEUE_FORCED = true;
    }

    /**
     * True for 400 ms after the last change. After that the timestamp is removed with remove(key,
     * value), so a newer timestamp written by another thread in the meantime is kept.
     */
    private static boolean isSourceSettling(TileKey tile){Long changed = SOURCE_CHANGE_NANOS.get(tile); if(changed == null) return false; if(System.nanoTime() - changed < SOURCE_SETTLE_NANOS) return true; SOURCE_CHANGE_NANOS.remove(tile, changed); return false;}

    /**
     * Classification for the building pass. Unlike classifyLodBlock it keeps natural blocks as
     * opaque and does not use the per-block cache. Null and method_26215 states count as empty,
     * water and lava are recognised only for class_2404 blocks by their fluid, and blocks with the
     * two tags that isTreeBlock tests are skipped.
     */
    private static LodBlockInfo classifyBuildingLodBlock(class_2680 state)
    {
        if (state == null || state.method_26215())
        {
            return new LodBlockInfo(LOD_EMPTY, 0);
        }

        net.minecraft.class_2248 block = state.method_26204();
        if (block instanceof net.minecraft.class_2404)
        {
            if (state.method_26227().method_15767(net.minecraft.class_3486.field_15517))
            {
                return new LodBlockInfo(LOD_WATER, -13336922);
            }

            if (state.method_26227().method_15767(net.minecraft.class_3486.field_15518))
            {
                return new LodBlockInfo(LOD_LAVA, -3974624);
            }
        }

        // Blocks with the two tree tags are left out here because addTreeLod draws trees
        // separately.
        if (state.method_26164(net.minecraft.class_3481.field_15503) || state.method_26164(net.minecraft.class_3481.field_15475))
        {
            return new LodBlockInfo(LOD_EMPTY, 0);
        }

        // Thin or see-through blocks become LOD_GLASS: they hide neighbouring faces but never
        // produce faces of their own.
        if (isLodTransparentBlock(block))
        {
            return new LodBlockInfo(LOD_GLASS, 0);
        }

        return new LodBlockInfo(LOD_OPAQUE, lodStructureColor(block));
    }

    /**
     * Classification for cells outside a tile's building volume, read through getLodCell. It
     * applies the same rules as the building pass but also returns empty for natural blocks, so a
     * building face beside plain terrain outside the volume is still drawn. Opaque results are
     * cached per block.
     */
    private static LodBlockInfo classifyLodBlock(class_2680 state)
    {
        if (state == null || state.method_26215())
        {
            return new LodBlockInfo(LOD_EMPTY, 0);
        }

        net.minecraft.class_2248 block = state.method_26204();
        if (block instanceof net.minecraft.class_2404)
        {
            if (state.method_26227().method_15767(net.minecraft.class_3486.field_15517))
            {
                return new LodBlockInfo(LOD_WATER, -13336922);
            }

            if (state.method_26227().method_15767(net.minecraft.class_3486.field_15518))
            {
                return new LodBlockInfo(LOD_LAVA, -3974624);
            }
        }

        if (state.method_26164(net.minecraft.class_3481.field_15503) || state.method_26164(net.minecraft.class_3481.field_15475))
        {
            return new LodBlockInfo(LOD_EMPTY, 0);
        }

        if (isNaturalLodBlock(state))
        {
            return new LodBlockInfo(LOD_EMPTY, 0);
        }

        if (isLodTransparentBlock(block))
        {
            return new LodBlockInfo(LOD_GLASS, 0);
        }

        // Calls the block overload, which computes the colour once per block type.
        return LOD_BLOCK_CACHE.computeIfAbsent(block, StaticLodRenderer::classifyLodBlock);
    }

    /**
     * Natural terrain test: a fixed list of blocks plus substring matches on the block's registry
     * path. The substring part is broad; any path containing one of the words matches, such as a
     * path containing "andesite" or ending in "_ice".
     */
    private static boolean isNaturalLodBlock(class_2680 state)
    {
        if (state.method_27852(net.minecraft.class_2246.field_10219)
                || state.method_27852(net.minecraft.class_2246.field_10566)
                || state.method_27852(net.minecraft.class_2246.field_10253)
                || state.method_27852(net.minecraft.class_2246.field_10520)
                || state.method_27852(net.minecraft.class_2246.field_28685)
                || state.method_27852(net.minecraft.class_2246.field_10402)
                || state.method_27852(net.minecraft.class_2246.field_10194)
                || state.method_27852(net.minecraft.class_2246.field_10102)
                || state.method_27852(net.minecraft.class_2246.field_10534)
                || state.method_27852(net.minecraft.class_2246.field_10255)
                || state.method_27852(net.minecraft.class_2246.field_10460)
                || state.method_27852(net.minecraft.class_2246.field_37576)
                || state.method_27852(net.minecraft.class_2246.field_10340)
                || state.method_27852(net.minecraft.class_2246.field_10445)
                || state.method_27852(net.minecraft.class_2246.field_9989)
                || state.method_27852(net.minecraft.class_2246.field_27165)
                || state.method_27852(net.minecraft.class_2246.field_10115)
                || state.method_27852(net.minecraft.class_2246.field_10508)
                || state.method_27852(net.minecraft.class_2246.field_10474)
                || state.method_27852(net.minecraft.class_2246.field_28888)
                || state.method_27852(net.minecraft.class_2246.field_27114)
                || state.method_27852(net.minecraft.class_2246.field_10477)
                || state.method_27852(net.minecraft.class_2246.field_10491)
                || state.method_27852(net.minecraft.class_2246.field_10295)
                || state.method_27852(net.minecraft.class_2246.field_10225)
                || state.method_27852(net.minecraft.class_2246.field_10384)
                || state.method_27852(net.minecraft.class_2246.field_22091)
                || state.method_27852(net.minecraft.class_2246.field_10515)
                || state.method_27852(net.minecraft.class_2246.field_10114)
                || state.method_27852(net.minecraft.class_2246.field_22090))
        {
            return true;
        }

        String name = net.minecraft.class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return name.contains("stone") || name.contains("cobble") || name.contains("deepslate")
                || name.contains("andesite") || name.contains("diorite") || name.contains("granite")
                || name.contains("tuff") || name.contains("calcite") || name.contains("dirt")
                || name.contains("grass_block") || name.contains("sand") || name.contains("gravel")
                || name.contains("clay") || name.equals("mud") || name.contains("snow")
                || name.endsWith("_ice") || name.contains("ore");
    }

    /**
     * Substring test on the registry path for thin, see-through or decorative blocks. "door" also
     * covers every trapdoor path.
     */
    private static boolean isLodTransparentBlock(net.minecraft.class_2248 block)
    {
        String name = net.minecraft.class_7923.field_41175.method_10221(block).method_12832();
        return name.contains("glass") || name.contains("pane") || name.contains("chain")
                || name.contains("vine") || name.contains("torch") || name.contains("lantern")
                || name.contains("sign") || name.contains("banner") || name.contains("button")
                || name.contains("lever") || name.contains("pressure_plate") || name.contains("rail")
                || name.contains("flower") || name.contains("fern") || name.contains("sapling")
                || name.contains("mushroom") || name.contains("crop") || name.contains("seed")
                || name.contains("candle") || name.contains("carpet") || name.contains("tripwire")
                || name.contains("kelp") || name.contains("bamboo") || name.contains("sugar_cane")
                || name.contains("cactus") || name.contains("seagrass") || name.contains("coral")
                || name.contains("door") || name.contains("trapdoor");
    }

    /**
     * Colour-only classification for opaque blocks, used as the compute function of
     * LOD_BLOCK_CACHE.
     */
    private static LodBlockInfo classifyLodBlock(net.minecraft.class_2248 block)
    {
        return new LodBlockInfo(LOD_OPAQUE, lodStructureColor(block));
    }

    /**
     * Every non-empty type hides a neighbouring face, including glass, water and lava.
     */
    private static boolean isLodOccluder(byte type)
    {
        return type == LOD_OPAQUE || type == LOD_GLASS || type == LOD_WATER || type == LOD_LAVA;
    }

    /**
     * Picks a fixed colour from the first substring found in the registry path, so the order of
     * the tests decides the result. "light_gray" has to come before "gray" and "light_blue" before
     * "blue"; a path such as light_gray_concrete gets the light grey colour and never reaches the
     * concrete test. Paths that match nothing get the grey default.
     */
    private static int lodStructureColor(net.minecraft.class_2248 block)
    {
        net.minecraft.class_2960 id = net.minecraft.class_7923.field_41175.method_10221(block);
        String name = id.method_12832();

        if (name.contains("light_gray")) return -5592406;
        if (name.contains("gray")) return -9934744;
        if (name.contains("light_blue")) return -11037249;
        if (name.contains("blue")) return -12622951;
        if (name.contains("white")) return -1711139;
        if (name.contains("black")) return -14408666;
        if (name.contains("red")) return -6931915;
        if (name.contains("orange")) return -3640018;
        if (name.contains("yellow")) return -2967493;
        if (name.contains("lime")) return -8476352;
        if (name.contains("green")) return -12423613;
        if (name.contains("cyan")) return -11630203;
        if (name.contains("purple")) return -9416038;
        if (name.contains("magenta")) return -5943916;
        if (name.contains("pink")) return -3573866;
        if (name.contains("brown")) return -9022664;

        if (name.contains("concrete") || name.contains("concrete_powder")) return -7631989;
        if (name.contains("terracotta")) return -6526636;
        if (name.contains("brick")) return -7385536;
        if (name.contains("cobblestone")) return -9671572;
        if (name.contains("stone_brick")) return -10723745;
        if (name.contains("deepslate")) return -11644844;
        if (name.contains("blackstone")) return -13619916;
        if (name.contains("basalt")) return -11513776;
        if (name.contains("obsidian")) return -14147274;
        if (name.contains("stone")) return -8947849;

        if (name.contains("planks") || name.contains("wood")) return -8363453;
        if (name.contains("quartz")) return -2764602;
        if (name.contains("prismarine")) return -11763077;

        if (name.contains("iron")) return -6513508;
        if (name.contains("copper")) return -4689075;
        if (name.contains("gold")) return -2971597;
        if (name.contains("diamond")) return -11028292;
        if (name.contains("emerald")) return -11560352;
        if (name.contains("redstone")) return -5882566;

        if (name.contains("sand")) return -3822216;
        if (name.contains("gravel")) return -7633538;
        if (name.contains("dirt") || name.contains("mud")) return -9022919;

        return -8947849;
    }

    /**
     * Index into the building volume: y is the outer axis, then z, then x. Example: x 1, relative
     * y 2, z 3 gives (2 * 64 + 3) * 64 + 1 = 8385.
     */
    private static int structureIndex(int x, int relativeY, int z)
    {
        return (relativeY * TILE_BLOCKS + z) * TILE_BLOCKS + x;
    }

    /**
     * Reads a cell type for face tests. Inside the tile and the built height range it reads the
     * volume array. Otherwise it classifies the block from the snapshot, which covers neighbour
     * tiles through the border chunks. World y below 0 always counts as empty.
     */
    private static byte getLodCell(byte[] materials, int baseY, int height, ClientLevelSnapshot snapshot, int tileOriginX, int tileOriginZ, int x, int y, int z)
    {
        if (x < 0 || x >= TILE_BLOCKS || z < 0 || z >= TILE_BLOCKS || y < baseY || y >= baseY + height)
        {
            if (y < 0)
            {
                return LOD_EMPTY;
            }

            net.minecraft.class_2680 state = getSnapshotBlockState(snapshot,tileOriginX + x,y,tileOriginZ + z);
            return classifyLodBlock(state).type();
        }

        return materials[structureIndex(x,y - baseY,z)];
    }

    /**
     * A top face is shown only when the cell above does not hide it.
     */
    private static boolean isTopExposed(byte[] materials, int baseY, int height, ClientLevelSnapshot snapshot, int tileOriginX, int tileOriginZ, int x, int y, int z)
    {
        byte above = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,y + 1,z);
        return !isLodOccluder(above);
    }

    /**
     * Adds flat-shaded building geometry for lod 0 and 1 and nothing for higher lods. It records
     * the ground height of every column and fills a volume from the lowest ground to 72 blocks
     * above the highest. It then merges runs of equal cells along one axis into single quads: tops
     * and north/south faces along x, and west/east faces along z. Faces are darkened by direction:
     * tops keep their colour, north 0.82, west and east 0.72, south 0.65.
     */
    private static void addBuildingLod(net.minecraft.class_287 builder, ClientLevelSnapshot snapshot, TileKey tile, int lod, int tileOriginX, int tileOriginZ)
    {
        if (lod >= 2)
        {
            return;
        }

        int columnCount = TILE_BLOCKS * TILE_BLOCKS;
        // Integer.MIN_VALUE marks columns where sample found no ground; such columns get no
        // structure cells.
        int[] groundHeights = new int[columnCount];
        java.util.Arrays.fill(groundHeights,Integer.MIN_VALUE);
        int minGroundY = Integer.MAX_VALUE;
        int maxGroundY = Integer.MIN_VALUE;

        for (int z = 0; z < TILE_BLOCKS; z++)
        {
            for (int x = 0; x < TILE_BLOCKS; x++)
            {
                TerrainSample ground = sample(snapshot,tileOriginX + x,tileOriginZ + z);
                if (ground == null)
                {
                    continue;
                }

                int y = ground.y();
                groundHeights[z * TILE_BLOCKS + x] = y;
                minGroundY = Math.min(minGroundY,y);
                maxGroundY = Math.max(maxGroundY,y);
            }
        }

        // No column had ground, so there is no base height to build from.
        if (minGroundY == Integer.MAX_VALUE)
        {
            return;
        }

        // Example: ground from 60 to 70 gives baseY 60, topY 142 and a height of 83 layers, which
        // is 64 * 64 * 83 cells for both arrays.
        int baseY = minGroundY;
        int topY = maxGroundY + MAX_STRUCTURE_HEIGHT;
        int height = topY - baseY + 1;
        int volume = TILE_BLOCKS * TILE_BLOCKS * height;
        byte[] materials = new byte[volume];
        int[] colors = new int[volume];

        for (int z = 0; z < TILE_BLOCKS; z++)
        {
            for (int x = 0; x < TILE_BLOCKS; x++)
            {
                int groundY = groundHeights[z * TILE_BLOCKS + x];
                if (groundY == Integer.MIN_VALUE)
                {
                    continue;
                }

                // Each column is scanned only from one block above its own ground up to 72 blocks
                // above it, so cells below a column's ground stay empty even where the volume
                // starts lower.
                int scanStart = groundY + 1;
                int scanEnd = Math.min(groundY + MAX_STRUCTURE_HEIGHT,topY);
                for (int y = scanStart; y <= scanEnd; y++)
                {
                    net.minecraft.class_2680 state = getSnapshotBlockState(snapshot,tileOriginX + x,y,tileOriginZ + z);
                    LodBlockInfo info = classifyBuildingLodBlock(state);
                    if (info.type() == LOD_EMPTY)
                    {
                        continue;
                    }

                    int index = structureIndex(x,y - baseY,z);
                    materials[index] = info.type();
                    colors[index] = info.color();
                }
            }
        }

        // Top faces, one row of x at a time for every y layer and z.
        for (int yIndex = 0; yIndex < height; yIndex++)
        {
            int worldY = baseY + yIndex;

            for (int z = 0; z < TILE_BLOCKS; z++)
            {
                int x = 0;
                while (x < TILE_BLOCKS)
                {
                    int index = structureIndex(x,yIndex,z);
                    byte type = materials[index];
                    // Only opaque, water and lava cells get tops; glass cells are skipped.
                    if (type != LOD_OPAQUE && type != LOD_WATER && type != LOD_LAVA)
                    {
                        x++;
                        continue;
                    }

                    if (!isTopExposed(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z))
                    {
                        x++;
                        continue;
                    }

                    int color = colors[index];
                    // Water and lava use fixed colours, so their runs merge even when the stored
                    // per-cell colours differ.
                    if (type == LOD_WATER)
                    {
                        color = -13734258;
                    }
                    else if (type == LOD_LAVA)
                    {
                        color = -4105696;
                    }

                    // Greedy run: extend along x while the next cell has the same type, the same
                    // colour and an exposed top. x ends one past the run, which is the exclusive
                    // x1 given to the quad.
                    int startX = x;
                    x++;
                    while (x < TILE_BLOCKS)
                    {
                        int nextIndex = structureIndex(x,yIndex,z);
                        if (materials[nextIndex] != type)
                        {
                            break;
                        }

                        int nextColor = colors[nextIndex];
                        if (type == LOD_WATER)
                        {
                            nextColor = -13734258;
                        }
                        else if (type == LOD_LAVA)
                        {
                            nextColor = -4105696;
                        }

                        if (nextColor != color || !isTopExposed(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z))
                        {
                            break;
                        }

                        x++;
                    }

                    // A top face sits at worldY + 1, the upper surface of the block.
                    addStructureTopQuad(builder,startX,x,z,worldY + 1,tileOriginX,tileOriginZ,color);
                }
            }
        }

        // North faces are emitted for opaque runs facing a non-occluding cell at z-1. South faces
        // are emitted for each whole row by addStructureSouthRun, which checks every cell.
        for (int z = 0; z < TILE_BLOCKS; z++)
        {
            for (int yIndex = 0; yIndex < height; yIndex++)
            {
                int worldY = baseY + yIndex;
                // South faces for the whole row (z, y) are emitted first, then this loop handles
                // north faces for the same row.
                addStructureSouthRun(builder,0,TILE_BLOCKS,z,worldY,worldY + 1,materials,colors,yIndex,baseY,height,snapshot,tileOriginX,tileOriginZ);
                int x = 0;
                while (x < TILE_BLOCKS)
                {
                    int index = structureIndex(x,yIndex,z);
                    if (materials[index] != LOD_OPAQUE)
                    {
                        x++;
                        continue;
                    }

                    // The neighbour at z - 1 decides whether the north face is hidden; at z = 0 it
                    // comes from the snapshot through getLodCell.
                    byte neighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z - 1);
                    if (isLodOccluder(neighbor))
                    {
                        x++;
                        continue;
                    }

                    int color = colors[index];
                    int startX = x;
                    x++;
                    while (x < TILE_BLOCKS)
                    {
                        int nextIndex = structureIndex(x,yIndex,z);
                        if (materials[nextIndex] != LOD_OPAQUE || colors[nextIndex] != color)
                        {
                            break;
                        }

                        byte nextNeighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z - 1);
                        if (isLodOccluder(nextNeighbor))
                        {
                            break;
                        }

                        x++;
                    }

                    addStructureNorthQuad(builder,startX,x,z,worldY,worldY + 1,tileOriginX,tileOriginZ,shadeColor(color,0.82F));
                }
            }
        }

        // West faces per (x, y) column of z, after addStructureEastRun has emitted the east faces
        // for the same column.
        for (int x = 0; x < TILE_BLOCKS; x++)
        {
            for (int yIndex = 0; yIndex < height; yIndex++)
            {
                int worldY = baseY + yIndex;
                addStructureEastRun(builder,x,0,TILE_BLOCKS,worldY,worldY + 1,materials,colors,yIndex,baseY,height,snapshot,tileOriginX,tileOriginZ);
                int z = 0;
                while (z < TILE_BLOCKS)
                {
                    int index = structureIndex(x,yIndex,z);
                    if (materials[index] != LOD_OPAQUE)
                    {
                        z++;
                        continue;
                    }

                    // The neighbour at x - 1 hides the west face; at x = 0 it is read from the
                    // snapshot.
                    byte neighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x - 1,worldY,z);
                    if (isLodOccluder(neighbor))
                    {
                        z++;
                        continue;
                    }

                    int color = colors[index];
                    int startZ = z;
                    z++;
                    while (z < TILE_BLOCKS)
                    {
                        int nextIndex = structureIndex(x,yIndex,z);
                        if (materials[nextIndex] != LOD_OPAQUE || colors[nextIndex] != color)
                        {
                            break;
                        }

                        byte nextNeighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x - 1,worldY,z);
                        if (isLodOccluder(nextNeighbor))
                        {
                            break;
                        }

                        z++;
                    }

                    addStructureWestQuad(builder,x,startZ,z,worldY,worldY + 1,tileOriginX,tileOriginZ,shadeColor(color,0.72F));
                }
            }
        }
    }

    /**
     * Top face as two triangles covering x0..x1 and z..z+1 at height y. lodVertex writes
     * coordinates as given, so callers pass tile-local x and z, and the tile origin is applied
     * later through the model offset in render.
     */
    private static void addStructureTopQuad(net.minecraft.class_287 builder, int x0, int x1, int z, int y, int tileOriginX, int tileOriginZ, int color)
    {
        lodVertex(builder,x0,y,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y,z,tileOriginX,tileOriginZ,color);
    }

    /**
     * Vertical face in the plane z, from x0 to x1 and y0 to y1. The vertex order sets the winding,
     * which decides under culling from which side the face is visible.
     */
    private static void addStructureNorthQuad(net.minecraft.class_287 builder, int x0, int x1, int z, int y0, int y1, int tileOriginX, int tileOriginZ, int color)
    {
        lodVertex(builder,x0,y0,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y1,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y1,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y0,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y1,z,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y0,z,tileOriginX,tileOriginZ,color);
    }

    /**
     * Vertical face in the plane z + 1, the far side of the cell, wound in the opposite direction
     * to the north face so it faces the other way.
     */
    private static void addStructureSouthQuad(net.minecraft.class_287 builder, int x0, int x1, int z, int y0, int y1, int tileOriginX, int tileOriginZ, int color)
    {
        lodVertex(builder,x1,y0,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y1,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y1,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x1,y0,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y1,z + 1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x0,y0,z + 1,tileOriginX,tileOriginZ,color);
    }

    /**
     * Vertical face in the plane x, spanning z0..z1.
     */
    private static void addStructureWestQuad(net.minecraft.class_287 builder, int x, int z0, int z1, int y0, int y1, int tileOriginX, int tileOriginZ, int color)
    {
        lodVertex(builder,x,y0,z1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x,y1,z1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x,y1,z0,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x,y0,z1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x,y1,z0,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x,y0,z0,tileOriginX,tileOriginZ,color);
    }

    /**
     * Vertical face in the plane x + 1, wound opposite to the west face.
     */
    private static void addStructureEastQuad(net.minecraft.class_287 builder, int x, int z0, int z1, int y0, int y1, int tileOriginX, int tileOriginZ, int color)
    {
        lodVertex(builder,x + 1,y0,z0,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x + 1,y1,z0,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x + 1,y1,z1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x + 1,y0,z0,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x + 1,y1,z1,tileOriginX,tileOriginZ,color);
        lodVertex(builder,x + 1,y0,z1,tileOriginX,tileOriginZ,color);
    }

    /**
     * South-face pass over one row from startX to endX (exclusive). It uses the same greedy merge
     * as the other passes, with the neighbour taken at z + 1.
     */
    private static void addStructureSouthRun(net.minecraft.class_287 builder, int startX, int endX, int z, int worldY, int worldY2, byte[] materials, int[] colors, int yIndex, int baseY, int height, ClientLevelSnapshot snapshot, int tileOriginX, int tileOriginZ)
    {
        int x = startX;
        while (x < endX)
        {
            int index = structureIndex(x,yIndex,z);
            if (materials[index] != LOD_OPAQUE)
            {
                x++;
                continue;
            }

            byte neighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z + 1);
            if (isLodOccluder(neighbor))
            {
                x++;
                continue;
            }

            int color = colors[index];
            int runStart = x;
            x++;
            while (x < endX)
            {
                int nextIndex = structureIndex(x,yIndex,z);
                if (materials[nextIndex] != LOD_OPAQUE || colors[nextIndex] != color)
                {
                    break;
                }

                byte nextNeighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x,worldY,z + 1);
                if (isLodOccluder(nextNeighbor))
                {
                    break;
                }

                x++;
            }

            addStructureSouthQuad(builder,runStart,x,z,worldY,worldY2,tileOriginX,tileOriginZ,shadeColor(color,0.65F));
        }
    }

    /**
     * East-face pass over one column from startZ to endZ (exclusive), with the neighbour taken at
     * x + 1; same merge rules as the south pass.
     */
    private static void addStructureEastRun(net.minecraft.class_287 builder, int x, int startZ, int endZ, int worldY, int worldY2, byte[] materials, int[] colors, int yIndex, int baseY, int height, ClientLevelSnapshot snapshot, int tileOriginX, int tileOriginZ)
    {
        int z = startZ;
        while (z < endZ)
        {
            int index = structureIndex(x,yIndex,z);
            if (materials[index] != LOD_OPAQUE)
            {
                z++;
                continue;
            }

            byte neighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x + 1,worldY,z);
            if (isLodOccluder(neighbor))
            {
                z++;
                continue;
            }

            int color = colors[index];
            int runStart = z;
            z++;
            while (z < endZ)
            {
                int nextIndex = structureIndex(x,yIndex,z);
                if (materials[nextIndex] != LOD_OPAQUE || colors[nextIndex] != color)
                {
                    break;
                }

                byte nextNeighbor = getLodCell(materials,baseY,height,snapshot,tileOriginX,tileOriginZ,x + 1,worldY,z);
                if (isLodOccluder(nextNeighbor))
                {
                    break;
                }

                z++;
            }

            addStructureEastQuad(builder,x,runStart,z,worldY,worldY2,tileOriginX,tileOriginZ,shadeColor(color,0.72F));
        }
    }

    /**
     * Writes one vertex with a position and a colour; the tileOrigin arguments are not applied
     * here.
     */
    private static void lodVertex(net.minecraft.class_287 builder, float x, float y, float z, int tileOriginX, int tileOriginZ, int color)
    {
        builder.method_22912(x,y,z).method_39415(color);
    }

    /**
     * True for blocks carrying either of the two tags that addTreeLod counts as leaves or logs.
     */
    private static boolean isTreeBlock(class_2680 state)
    {
        return state.method_26164(net.minecraft.class_3481.field_15503) || state.method_26164(net.minecraft.class_3481.field_15475);
    }

    /**
     * Canopy colour from the last leaf-tagged state seen in the column; null means the column had
     * none, which gives the default colour.
     */
    private static int treeLeafColor(class_2680 state)
    {
        if (state == null)
        {
            return -11833035;
        }

        if (state.method_27852(net.minecraft.class_2246.field_9988)
                || state.method_27852(net.minecraft.class_2246.field_10035)
                || state.method_27852(net.minecraft.class_2246.field_54714))
        {
            return -13282006;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10539))
        {
            return -9663928;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10335))
        {
            return -11568844;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10098))
        {
            return -10192327;
        }

        return -11833035;
    }

    /**
     * Trunk colour from the last log-tagged state seen in the column, with the same null default
     * rule as treeLeafColor.
     */
    private static int treeTrunkColor(class_2680 state)
    {
        if (state == null)
        {
            return -9745870;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10037))
        {
            return -10796243;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10010))
        {
            return -11913946;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10511))
        {
            return -4611462;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10306))
        {
            return -9022665;
        }

        if (state.method_27852(net.minecraft.class_2246.field_10533))
        {
            return -7706550;
        }

        return -9745870;
    }

    /**
     * Block lookup through the snapshot's chunk map. Chunks missing from the snapshot read as the
     * default state of field_10124, the same fallback StaticChunkSnapshot uses for missing
     * sections.
     */
    private static class_2680 getSnapshotBlockState(ClientLevelSnapshot snapshot, int worldX, int worldY, int worldZ)
    {
        int chunkX = Math.floorDiv(worldX,16);
        int chunkZ = Math.floorDiv(worldZ,16);
        StaticChunkSnapshot chunk = snapshot.chunks.get(net.minecraft.class_1923.method_8331(chunkX,chunkZ));
        if (chunk == null)
        {
            return net.minecraft.class_2246.field_10124.method_9564();
        }

        return chunk.getBlockState(worldX,worldY,worldZ);
    }

    /**
     * Splits a quad into triangles (0, 1, 2) and (0, 2, 3), so the corners have to be given in
     * order around the quad.
     */
    private static void quad(net.minecraft.class_287 builder,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             int color)
    {
        builder.method_22912(x0,y0,z0).method_39415(color);
        builder.method_22912(x1,y1,z1).method_39415(color);
        builder.method_22912(x2,y2,z2).method_39415(color);

        builder.method_22912(x0,y0,z0).method_39415(color);
        builder.method_22912(x2,y2,z2).method_39415(color);
        builder.method_22912(x3,y3,z3).method_39415(color);
    }

    private static void triangle(net.minecraft.class_287 builder,
                                 float x0, float y0, float z0,
                                 float x1, float y1, float z1,
                                 float x2, float y2, float z2,
                                 int color)
    {
        builder.method_22912(x0,y0,z0).method_39415(color);
        builder.method_22912(x1,y1,z1).method_39415(color);
        builder.method_22912(x2,y2,z2).method_39415(color);
    }

    private static void addTreeGeometry(net.minecraft.class_287 builder, TreeSample tree, int tileOriginX, int tileOriginZ)
    {
        float x = tree.x() - tileOriginX;
        float y = tree.groundY();
        float z = tree.z() - tileOriginZ;
        float treeHeight = Math.max(6.0F,tree.topY() - tree.groundY());
        float trunkHeight = Math.max(3.0F,treeHeight * 0.55F);
        float canopyBottom = y + trunkHeight * 0.55F;
        float canopyTop = y + treeHeight;
        float canopyHalf = Math.max(2.5F,treeHeight * 0.28F);
        float trunkWidth = 0.8F;

        int trunkColor = tree.trunkColor();
        int leafColor = tree.leafColor();

        float tx0 = x - trunkWidth * 0.5F;
        float tx1 = x + trunkWidth * 0.5F;
        float tz0 = z - trunkWidth * 0.5F;
        float tz1 = z + trunkWidth * 0.5F;

        quad(builder, tx0,y,tz0, tx1,y,tz0, tx1,y + trunkHeight,tz0, tx0,y + trunkHeight,tz0, trunkColor);
        quad(builder, tx1,y,tz1, tx0,y,tz1, tx0,y + trunkHeight,tz1, tx1,y + trunkHeight,tz1, trunkColor);
        quad(builder, tx0,y,tz1, tx0,y,tz0, tx0,y + trunkHeight,tz0, tx0,y + trunkHeight,tz1, trunkColor);
        quad(builder, tx1,y,tz0, tx1,y,tz1, tx1,y + trunkHeight,tz1, tx1,y + trunkHeight,tz0, trunkColor);

        float bottom = canopyBottom;
        float top = canopyTop;
        float bx0 = x - canopyHalf;
        float bx1 = x + canopyHalf;
        float bz0 = z - canopyHalf;
        float bz1 = z + canopyHalf;
        float topHalf = canopyHalf * 0.25F;
        float tx = x;
        float tz = z;

        triangle(builder,bx0,bottom,bz0,bx1,bottom,bz0,tx,top,tz,leafColor);

        triangle(builder,bx1,bottom,bz0,bx1,bottom,bz1,tx,top,tz,leafColor);

        triangle(builder,bx1,bottom,bz1,bx0,bottom,bz1,tx,top,tz,leafColor);

        triangle(builder,bx0,bottom,bz1,bx0,bottom,bz0,tx,top,tz,leafColor);
    }

    /**
     * Adds up to 16 trees at lod 0 (8-block grid, sample points at 4, 12 ... 60) or 4 at lod 1
     * (16-block grid, points at 8, 24, 40, 56), and none at higher lods. A grid point becomes a
     * tree when at least two leaf or two log blocks lie in the 32 blocks above its ground. Points
     * within 12 blocks of an accepted tree are skipped, which on the 8-block grid rejects the next
     * neighbour.
     */
    private static void addTreeLod(net.minecraft.class_287 builder, ClientLevelSnapshot snapshot, TileKey tile, int lod, int tileOriginX, int tileOriginZ)
    {
        if (lod >= 2)
        {
            return;
        }

        int spacing = switch (lod)
        {
            case 0 -> 8;
            case 1 -> 16;
            default -> 24;
        };

        int maxTrees = switch (lod)
        {
            case 0 -> 16;
            case 1 -> 4;
            default -> 1;
        };

        java.util.List<TreeSample> trees = new java.util.ArrayList<>();
        for (int x = spacing / 2; x < TILE_BLOCKS; x += spacing)
        {
            for (int z = spacing / 2; z < TILE_BLOCKS; z += spacing)
            {
                if (trees.size() >= maxTrees)
                {
                    // return rather than break: once the limit is reached the whole scan ends, not
                    // just the current column of points.
                    return;
                }

                int worldX = tileOriginX + x;
                int worldZ = tileOriginZ + z;
                TerrainSample ground = sample(snapshot,worldX,worldZ);
                if (ground == null)
                {
                    continue;
                }

                int groundY = ground.y();
                int leafCount = 0;
                int logCount = 0;
                int topY = groundY;
                net.minecraft.class_2680 leafState = null;
                net.minecraft.class_2680 logState = null;

                for (int y = groundY + 1; y <= groundY + 32; y++)
                {
                    net.minecraft.class_2680 state = getSnapshotBlockState(snapshot,worldX,y,worldZ);
                    if (!isTreeBlock(state))
                    {
                        continue;
                    }

                    if (state.method_26164(net.minecraft.class_3481.field_15503))
                    {
                        leafCount++;
                        topY = Math.max(topY,y);
                        leafState = state;
                    }
                    else if (state.method_26164(net.minecraft.class_3481.field_15475))
                    {
                        logCount++;
                        topY = Math.max(topY,y);
                        logState = state;
                    }
                }

                if (leafCount < 2 && logCount < 2)
                {
                    continue;
                }

                boolean tooClose = false;
                for (TreeSample existing : trees)
                {
                    int dx = existing.x() - worldX;
                    int dz = existing.z() - worldZ;
                    if (dx * dx + dz * dz < 12 * 12)
                    {
                        tooClose = true;
                        break;
                    }
                }

                if (tooClose)
                {
                    continue;
                }

                int leafColor = treeLeafColor(leafState);
                int trunkColor = treeTrunkColor(logState);
                TreeSample tree = new TreeSample(worldX,groundY,worldZ,topY,leafColor,trunkColor);
                trees.add(tree);

                addTreeGeometry(builder,tree,tileOriginX,tileOriginZ);
            }
        }
    }

    /**
     * Ground test used for height sampling. Only listed natural blocks count, and only when the
     * state is not method_26215 and its fluid state reports method_15769, so waterlogged variants
     * are excluded.
     */
    private static boolean isTerrainCandidate(net.minecraft.class_2680 state)
    {
        if (state.method_26215())
        {
            return false;
        }

        if (!state.method_26227().method_15769())
        {
            return false;
        }

        return state.method_27852(net.minecraft.class_2246.field_10219)
                || state.method_27852(net.minecraft.class_2246.field_10566)
                || state.method_27852(net.minecraft.class_2246.field_10253)
                || state.method_27852(net.minecraft.class_2246.field_10520)
                || state.method_27852(net.minecraft.class_2246.field_28685)
                || state.method_27852(net.minecraft.class_2246.field_10402)
                || state.method_27852(net.minecraft.class_2246.field_10194)
                || state.method_27852(net.minecraft.class_2246.field_10102)
                || state.method_27852(net.minecraft.class_2246.field_10534)
                || state.method_27852(net.minecraft.class_2246.field_10255)
                || state.method_27852(net.minecraft.class_2246.field_10460)
                || state.method_27852(net.minecraft.class_2246.field_10340)
                || state.method_27852(net.minecraft.class_2246.field_10445)
                || state.method_27852(net.minecraft.class_2246.field_9989)
                || state.method_27852(net.minecraft.class_2246.field_27165)
                || state.method_27852(net.minecraft.class_2246.field_10115)
                || state.method_27852(net.minecraft.class_2246.field_10508)
                || state.method_27852(net.minecraft.class_2246.field_10474)
                || state.method_27852(net.minecraft.class_2246.field_28888)
                || state.method_27852(net.minecraft.class_2246.field_27114)
                || state.method_27852(net.minecraft.class_2246.field_10491)
                || state.method_27852(net.minecraft.class_2246.field_10295)
                || state.method_27852(net.minecraft.class_2246.field_10225)
                || state.method_27852(net.minecraft.class_2246.field_22091)
                || state.method_27852(net.minecraft.class_2246.field_23869)
                || state.method_27852(net.minecraft.class_2246.field_10515)
                || state.method_27852(net.minecraft.class_2246.field_10114)
                || state.method_27852(net.minecraft.class_2246.field_22090)
                || state.method_27852(net.minecraft.class_2246.field_10458)
                || state.method_27852(net.minecraft.class_2246.field_10038);
    }

    /**
     * Requires REQUIRED_SUPPORT_BLOCKS (4) terrain blocks directly below y within
     * MAX_SUPPORT_DEPTH (8). The first non-terrain block fails the test, and so does reaching minY
     * first. A terrain-type block resting on anything else is therefore not taken as ground.
     * Example: terrain at 69, 68, 67 and 66 under y 70 succeeds at dy = 4.
     */
    private static boolean hasGroundSupport(StaticChunkSnapshot chunk, int worldX, int y, int worldZ, int minY)
    {
        int supported = 0;
        for (int dy = 1; dy <= MAX_SUPPORT_DEPTH && y - dy >= minY; dy++)
        {
            net.minecraft.class_2680 below = chunk.getBlockState(worldX,y - dy,worldZ);
            if (!isTerrainCandidate(below))
            {
                return false;
            }

            if (++supported >= REQUIRED_SUPPORT_BLOCKS)
            {
                return true;
            }
        }

        return false;
    }

    private static final int SOURCE_CHUNK_CACHE_LIMIT = 512;
    private static final int MAX_SUPPORT_DEPTH = 8;
    private static final int REQUIRED_SUPPORT_BLOCKS = 4;

    /**
     * Scans down from the lower of the level's top minus one and the top of the chunk's highest
     * non-empty section. Example: a highest section of 4 gives 5 * 16 - 1 = 79. Returns the first
     * supported terrain block, or minY when none is found, which sample then rejects.
     */
    private static int findTerrainY(StaticChunkSnapshot chunk, net.minecraft.class_638 level, int worldX, int worldZ)
    {
        int top = Math.min(level.method_31600() - 1,(chunk.highestSectionY + 1) * 16 - 1);
        int minY = level.method_31607();
        for (int y = top; y > minY; y--)
        {
            net.minecraft.class_2680 state = chunk.getBlockState(worldX,y,worldZ);
            if (isTerrainCandidate(state) && hasGroundSupport(chunk,worldX,y,worldZ,minY))
            {
                return y;
            }
        }

        return minY;
    }

    /**
     * Marks a heightmap tile for building. A tile that already has an uploaded, non-empty mesh is
     * skipped when the mesh is current, and also while its source is still settling, so the old
     * mesh stays until changes stop. Tiles marked empty are skipped. REQUESTED_TILES.add is the
     * atomic de-duplication step, and only its winner adds the key to DIRTY_TILES.
     */
    private static void requestTile(TileKey tile, int lod)
    {
        TileLodKey key = new TileLodKey(tile.tileX(),tile.tileZ(),lod);

        TileState state = TILES.get(tile);
        if (state != null)
        {
            LodMesh mesh = state.meshes[lod];
            if (mesh != null && mesh.gpu != null && mesh.vertexCount > 0)
            {
                if (mesh.sourceVersion == getSourceVersion(tile)) return;
                if (isSourceSettling(tile)) return;
            }
        }

        if (EMPTY_TILES.contains(key)) return;
        if (!REQUESTED_TILES.add(key)) return;
        DIRTY_TILES.add(key);
    }

    /**
     * Same rules as requestTile, applied to the tile's voxel mesh.
     */
    private static void requestVoxelTile(TileKey tile)
    {
        TileLodKey key = new TileLodKey(tile.tileX(),tile.tileZ(),VOXEL_LOD);
        TileState state = TILES.get(tile);
        if (state != null)
        {
            LodMesh mesh = state.voxelMesh;
            if (mesh != null && mesh.gpu != null && mesh.vertexCount > 0)
            {
                if (mesh.sourceVersion == getSourceVersion(tile)) return;
                if (isSourceSettling(tile)) return;
            }
        }

        if (EMPTY_TILES.contains(key)) return;
        if (!REQUESTED_TILES.add(key)) return;
        DIRTY_TILES.add(key);
    }

    /**
     * Empties the parsed-chunk cache under its lock.
     */
    private static void clearSourceChunkCache()
    {
        synchronized (SOURCE_CHUNK_CACHE)
        {
            SOURCE_CHUNK_CACHE.clear();
        }
    }

    /**
     * Resets all streaming state. Raising GENERATION makes running workers stop at their next
     * check and makes processUploads drop meshes already built. Region files are closed and
     * forgotten, and the disk location is reset until the next queue pass sets it again. GPU
     * buffers are left to processUploads through CLEAR_REQUESTED.
     */
    public static void requestClear()
    {
        GENERATION.incrementAndGet();
        CLEAR_REQUESTED.set(true);
        DIRTY_TILES.clear();
        REQUESTED_TILES.clear();
        EMPTY_TILES.clear();
        UPLOADS.clear();
        SOURCE_CHANGE_NANOS.clear();
        QUEUE_FORCED = true;
        synchronized (REGION_FILES)
        {
            for (class_2861 region : REGION_FILES.values())
            {
                try
                {
                    region.close();
                }
                catch (java.io.IOException e)
                {
                    System.err.println("[Tarkraft LOD] Failed closing region file");
                    e.printStackTrace();
                }
            }

            REGION_FILES.clear();
        }

        STATIC_REGION_DIR = null;
        STATIC_REGION_INFO = null;
        clearSourceChunkCache();
        clearRamMeshCache();
    }

    /**
     * Starts one task per free worker slot while dirty work exists. Each task keeps taking the
     * best dirty tile until none is left or the generation changes. When a task ends it calls
     * pumpBuild again if work remains, so tiles added while all slots were busy still get built.
     */
    private static void pumpBuild()
    {
        int available = BUILD_THREADS - ACTIVE_BUILDERS.get();
        if (available <= 0 || DIRTY_TILES.isEmpty()) return;
        int workers = Math.min(available, BUILD_THREADS);
        for(int i = 0; i < workers && !DIRTY_TILES.isEmpty(); i++)
        {
            ACTIVE_BUILDERS.incrementAndGet();
            // The generation is captured at submit time, so a clear between submit and run makes
            // the task exit without building.
            int generation = GENERATION.get();
            BUILD.execute(() ->
            {
                try
                {
                    TileLodKey tile;
                    while((tile = pollDirtyTile()) != null)
                    {
                        if(generation != GENERATION.get()) return;
                        buildTile(tile,generation);
                    }
                }
                finally
                {
                    ACTIVE_BUILDERS.decrementAndGet();
                    if(!DIRTY_TILES.isEmpty() && generation == GENERATION.get()) pumpBuild();
                }
            });
        }
    }

    /**
     * Returns the dirty tile with the lowest score and removes it, or null. The scan also drops
     * tiles that left their band, removing them from REQUESTED_TILES too so they can be requested
     * again. Score = squared chunk distance + lod penalty (voxel 0, lod 1 256, others 512) + (1 -
     * cos to forward) * 16. Example: a voxel tile 10 chunks ahead scores 100, and a lod 1 tile 5
     * chunks behind scores 25 + 256 + 32 = 313, so the voxel tile goes first.
     */
    private static TileLodKey pollDirtyTile()
    {
        TileLodKey best = null;
        double bestScore = Double.MAX_VALUE;
        int playerChunkX = STREAM_PLAYER_CHUNK_X;
        int playerChunkZ = STREAM_PLAYER_CHUNK_Z;
        double forwardX = STREAM_FORWARD_X;
        double forwardZ = STREAM_FORWARD_Z;
        for(TileLodKey key : DIRTY_TILES)
        {
            if(!isStillNeeded(key))
            {
                if(DIRTY_TILES.remove(key)) REQUESTED_TILES.remove(key);
                continue;
            }
            double centerChunkX = key.tileX * TILE_CHUNKS + TILE_CHUNKS / 2.0;
            double centerChunkZ = key.tileZ * TILE_CHUNKS + TILE_CHUNKS / 2.0;
            double dx = centerChunkX - playerChunkX;
            double dz = centerChunkZ - playerChunkZ;
            double distanceSq = dx * dx + dz * dz;
            // Clamping the squared distance to 0.0001 avoids a division by zero when the player
            // chunk coincides with the tile centre.
            double distance = Math.sqrt(Math.max(distanceSq,0.0001));
            double dot = (dx * forwardX + dz * forwardZ) / distance;
            double lodPriority = key.lod() == VOXEL_LOD ? 0.0 : key.lod() == 1 ? 256.0 : 512.0;
            double score = distanceSq + lodPriority + (1.0 - dot) * 16.0;
            if(score < bestScore)
            {
                bestScore = score;
                best = key;
            }
        }
        // If another worker removed the chosen tile first, the scan runs again on what is left.
        if(best != null && !DIRTY_TILES.remove(best)) return DIRTY_TILES.isEmpty() ? null : pollDirtyTile();
        return best;
    }

    /**
     * Returns the open region file that holds this chunk, opening and caching it on first use.
     * Chunks map to regions by floorDiv 32, so chunk -1 lies in region -1. A missing file returns
     * null without being cached, so its existence is checked again on later calls.
     */
    private static class_2861 getRegionFile(int chunkX, int chunkZ)
            throws java.io.IOException
    {
        if (STATIC_REGION_DIR == null || STATIC_REGION_INFO == null)
        {
            return null;
        }

        int regionX = Math.floorDiv(chunkX, 32);
        int regionZ = Math.floorDiv(chunkZ, 32);
        long key = net.minecraft.class_1923.method_8331(regionX, regionZ);
        synchronized (REGION_FILES)
        {
            class_2861 existing = REGION_FILES.get(key);
            if (existing != null)
            {
                return existing;
            }

            java.nio.file.Path path = STATIC_REGION_DIR.resolve("r." + regionX + "." + regionZ + ".mca");
            if (!java.nio.file.Files.exists(path))
            {
                return null;
            }

            class_2861 region = new class_2861(STATIC_REGION_INFO,path,STATIC_REGION_DIR,false);
            REGION_FILES.put(key,region);
            return region;
        }
    }

    /**
     * Queue pass, on the render thread. It publishes the player position and the disk location for
     * workers, then visits the square of tiles within farEnd / 4 + 2 tiles. For each it measures
     * the distance from the player chunk to the nearest point of the tile's chunk rectangle, which
     * is 0 inside the tile, and decides which lods to request. Example with farStart 16, medium
     * end 24 and farEnd 96: a tile 20 chunks away gets voxel and lod 1, one at 50 gets lod 1 and
     * lod 2 (inside 56 ± 16), and one at 80 gets lod 2 only.
     */
    private static void queueNeededTiles(net.minecraft.class_310 minecraft)
    {
        if (!EFTModMain.lodEnabled)
        {
            return;
        }

        if (!StaticMapManager.isActive())
        {
            return;
        }

        String mapName = StaticMapManager.getActiveMapName();
        if (mapName == null)
        {
            return;
        }

        int playerChunkX = minecraft.field_1724.method_31476().field_9181;
        int playerChunkZ = minecraft.field_1724.method_31476().field_9180;
        float yaw = minecraft.field_1724.method_36454();
        double radians = Math.toRadians(yaw);
        // Horizontal forward vector derived from the yaw, shared with workers for priority
        // scoring.
        double forwardX = -Math.sin(radians);
        double forwardZ = Math.cos(radians);
        STREAM_PLAYER_CHUNK_X = playerChunkX;
        STREAM_PLAYER_CHUNK_Z = playerChunkZ;
        STREAM_FORWARD_X = forwardX;
        STREAM_FORWARD_Z = forwardZ;
        STATIC_REGION_DIR = minecraft.field_1697.toPath()
                .resolve("config")
                .resolve("eftmod")
                .resolve("static_maps")
                .resolve(mapName)
                .resolve("region");

        net.minecraft.class_638 level = StaticMapManager.getActiveLevel();
        if (level == null)
        {
            return;
        }

        // Storage info is rebuilt on every pass from the map name and the level's method_27983
        // value.
        STATIC_REGION_INFO = new class_9240("tarkraft-" + mapName + "-lod",level.method_27983(),"region");
        int centerTileX = Math.floorDiv(playerChunkX, TILE_CHUNKS);
        int centerTileZ = Math.floorDiv(playerChunkZ, TILE_CHUNKS);
        int tileRadius = getFarEnd() / TILE_CHUNKS + 2;
        int farStart = getFarStart();
        // Tiles nearer than four chunks inside the far start are skipped, since the normal view
        // covers them; one specific map name is exempt from this skip.
        int lodStart = Math.max(0,farStart - 4);
        int voxelEnd = Math.min(getMediumLodEnd(),getFarEnd());
        int farFar = getFarFar();
        // Inside the voxel band, lod 1 is also requested from max(farStart, voxelEnd - 16)
        // outward, so a heightmap fallback exists before the voxel band ends.
        int farMeshStart = Math.max(getFarStart(),voxelEnd - LOD_OVERLAP);
        for(int tileX = centerTileX - tileRadius; tileX <= centerTileX + tileRadius; tileX++)
        {
            for(int tileZ = centerTileZ - tileRadius; tileZ <= centerTileZ + tileRadius; tileZ++)
            {
                int tileMinChunkX = tileX * TILE_CHUNKS;
                int tileMinChunkZ = tileZ * TILE_CHUNKS;
                int tileMaxChunkX = tileMinChunkX + TILE_CHUNKS;
                int tileMaxChunkZ = tileMinChunkZ + TILE_CHUNKS;
                double closestX = Math.max(tileMinChunkX, Math.min(playerChunkX, tileMaxChunkX));
                double closestZ = Math.max(tileMinChunkZ, Math.min(playerChunkZ, tileMaxChunkZ));
                double dx = closestX - playerChunkX;
                double dz = closestZ - playerChunkZ;
                double horizontalDistanceSq = dx * dx + dz * dz;
                double lodDistanceSq = horizontalDistanceSq;
                double maxDistance = getFarEnd() + 4;

                if (lodDistanceSq > maxDistance * maxDistance)
                {
                    continue;
                }

                double horizontalDistance = Math.sqrt(horizontalDistanceSq);
                double distance = Math.sqrt(lodDistanceSq);
                int mediumConeStart = getMediumLodEnd() + LOD_OVERLAP;
                // Far tiles outside the view cone are skipped
                if (horizontalDistance > NEAR_RENDER_RADIUS && horizontalDistance > mediumConeStart)
                {
                    double len = Math.max(horizontalDistance,0.001);
                    double dot = (dx * forwardX + dz * forwardZ) / len;
                    if (dot < CONE_DOT)
                    {
                        continue;
                    }
                }

                TileKey tile = new TileKey(tileX,tileZ);
                if (distance <= lodStart && !"world_chernarus".equals(mapName))
                {
                    continue;
                }

                if (horizontalDistance <= voxelEnd)
                {
                    requestVoxelTile(tile);
                }
                if (distance <= voxelEnd)
                {
                    if(distance >= farMeshStart) requestTile(tile,1);
                }
                else
                {

                    int lod = distance <= farFar ? 1 : 2;
                    requestTile(tile,lod);
                    // Inside the overlap around farFar both heightmap lods are requested, so
                    // render has either one available at the switch point.
                    if(distance >= farFar - LOD_OVERLAP && distance <= farFar + LOD_OVERLAP) { requestTile(tile,1); requestTile(tile,2); }
                }
            }
        }

        // Starts workers for whatever the pass marked dirty.
        pumpBuild();
    }

    /**
     * Allows a queue pass when the player changed chunk, turned at least QUEUE_YAW_THRESHOLD
     * degrees, 16 frames have passed, or a pass was forced. A forced pass with none of the other
     * causes still waits until at least two frames have passed since the last pass, which limits
     * the effect of bursts of chunk events. When it allows a pass it records the position and yaw
     * it was taken from.
     */
    private static boolean shouldQueueTiles(net.minecraft.class_310 minecraft)
    {
        int chunkX = minecraft.field_1724.method_31476().field_9181;
        int chunkZ = minecraft.field_1724.method_31476().field_9180;
        float yaw = minecraft.field_1724.method_36454();
        boolean moved = chunkX != LAST_QUEUE_CHUNK_X || chunkZ != LAST_QUEUE_CHUNK_Z;
        boolean turned = Float.isNaN(LAST_QUEUE_YAW) || Math.abs(net.minecraft.class_3532.method_15393(yaw - LAST_QUEUE_YAW)) >= QUEUE_YAW_THRESHOLD;
        boolean idle = ++QUEUE_FRAME >= IDLE_QUEUE_INTERVAL;
        if(!moved && !turned && !idle && !QUEUE_FORCED) return false;
        if(!moved && !turned && !idle && QUEUE_FRAME < 2) return false;
        QUEUE_FRAME = 0;
        QUEUE_FORCED = false;
        LAST_QUEUE_CHUNK_X = chunkX;
        LAST_QUEUE_CHUNK_Z = chunkZ;
        LAST_QUEUE_YAW = yaw;
        return true;
    }

    /**
     * Worker body for one tile. In order: a current RAM-cache hit goes straight to UPLOADS;
     * otherwise a snapshot is taken or reused from this thread's cache. An empty snapshot or empty
     * mesh marks the tile empty, unless a clear happened meanwhile. A source change during the
     * build discards the result. Otherwise the mesh is cached and queued. The finally block frees
     * the request key on every path that queued nothing, so the tile can be requested again; a
     * queued tile keeps the key until processUploads handles it.
     */
    private static void buildTile(TileLodKey request, int generation)
    {
        boolean queued = false;
        try
        {
            TileKey tile = request.tile();
            int sourceVersion = getSourceVersion(tile);
            BuiltMesh ramCached = getRamCachedMesh(request,generation,sourceVersion);
            if (ramCached != null)
            {
                UPLOADS.add(ramCached);
                queued = true;
                return;
            }

            WorkerSnapshotCache workerSnapshot = WORKER_SNAPSHOT.get();
            ClientLevelSnapshot snapshot;
            if (tile.equals(workerSnapshot.tile)
                && sourceVersion == workerSnapshot.sourceVersion
                && workerSnapshot.snapshot != null)
            {
                snapshot = workerSnapshot.snapshot;
            }
            else
            {
                snapshot = snapshotTile(tile);
                workerSnapshot.tile = tile;
                workerSnapshot.sourceVersion = sourceVersion;
                workerSnapshot.snapshot = snapshot;
            }
            if (snapshot.chunks.isEmpty())
            {
                if (generation != GENERATION.get())
                {
                    // A clear happened while the snapshot was taken, so the cached snapshot is
                    // dropped instead of being reused for the next build.
                    workerSnapshot.snapshot = null;
                    return;
                }
                EMPTY_TILES.add(request);
                return;
            }

            if (generation != GENERATION.get())
            {
                return;
            }

            BuiltMesh mesh;
            if (request.lod() == VOXEL_LOD)
            {
                mesh = buildVoxelMesh(tile,generation,snapshot,sourceVersion);
            }
            else
            {
                mesh = buildMesh(tile,request.lod(),generation,snapshot,sourceVersion);
            }

            if (mesh == null || mesh.vertexCount() <= 0)
            {
                if (generation != GENERATION.get())
                {
                    return;
                }
                EMPTY_TILES.add(request);
                return;
            }

            // The source changed while this build ran, so its result is already stale; the finally
            // block frees the key for the next queue pass.
            if (sourceVersion != getSourceVersion(tile))
            {
                return;
            }

            putRamCachedMesh(mesh);
            UPLOADS.add(mesh);
            queued = true;
        }
        finally
        {
            if (!queued)
            {
                REQUESTED_TILES.remove(request);
            }
        }
    }

    /**
     * Index into the padded voxel grid: y outer, then z, then x.
     */
    private static int voxelIndex(int x, int y, int z, int width, int depth)
    {
        return (y * depth + z) * width + x;
    }

    /**
     * Each voxel face helper writes one axis-aligned face as six vertices (two triangles). The
     * order within each is what points the face outward under culling, so reusing one helper for
     * another direction would show the face from the wrong side.
     */
    private static void addVoxelNegativeX(class_287 builder, int x, int y0, int y1, int z0, int z1, int color)
    {
        builder.method_22912(x,y0,z1).method_39415(color);
        builder.method_22912(x,y1,z1).method_39415(color);
        builder.method_22912(x,y1,z0).method_39415(color);
        builder.method_22912(x,y0,z1).method_39415(color);
        builder.method_22912(x,y1,z0).method_39415(color);
        builder.method_22912(x,y0,z0).method_39415(color);
    }

    private static void addVoxelPositiveX(class_287 builder, int x, int y0, int y1, int z0, int z1, int color)
    {
        builder.method_22912(x,y0,z0).method_39415(color);
        builder.method_22912(x,y1,z0).method_39415(color);
        builder.method_22912(x,y1,z1).method_39415(color);
        builder.method_22912(x,y0,z0).method_39415(color);
        builder.method_22912(x,y1,z1).method_39415(color);
        builder.method_22912(x,y0,z1).method_39415(color);
    }

    private static void addVoxelNegativeY(class_287 builder, int x0, int x1, int y, int z0, int z1, int color)
    {
        builder.method_22912(x0,y,z0).method_39415(color);
        builder.method_22912(x1,y,z0).method_39415(color);
        builder.method_22912(x1,y,z1).method_39415(color);
        builder.method_22912(x0,y,z0).method_39415(color);
        builder.method_22912(x1,y,z1).method_39415(color);
        builder.method_22912(x0,y,z1).method_39415(color);
    }

    private static void addVoxelPositiveY(class_287 builder, int x0, int x1, int y, int z0, int z1, int color)
    {
        builder.method_22912(x0,y,z1).method_39415(color);
        builder.method_22912(x1,y,z1).method_39415(color);
        builder.method_22912(x1,y,z0).method_39415(color);
        builder.method_22912(x0,y,z1).method_39415(color);
        builder.method_22912(x1,y,z0).method_39415(color);
        builder.method_22912(x0,y,z0).method_39415(color);
    }

    private static void addVoxelNegativeZ(class_287 builder, int x0, int x1, int y0, int y1, int z, int color)
    {
        builder.method_22912(x0,y0,z).method_39415(color);
        builder.method_22912(x0,y1,z).method_39415(color);
        builder.method_22912(x1,y1,z).method_39415(color);
        builder.method_22912(x0,y0,z).method_39415(color);
        builder.method_22912(x1,y1,z).method_39415(color);
        builder.method_22912(x1,y0,z).method_39415(color);
    }

    private static void addVoxelPositiveZ(class_287 builder, int x0, int x1, int y0, int y1, int z, int color)
    {
        builder.method_22912(x1,y0,z).method_39415(color);
        builder.method_22912(x1,y1,z).method_39415(color);
        builder.method_22912(x0,y1,z).method_39415(color);
        builder.method_22912(x1,y0,z).method_39415(color);
        builder.method_22912(x0,y1,z).method_39415(color);
        builder.method_22912(x0,y0,z).method_39415(color);
    }

    /**
     * States without a built material map to the empty sentinel, which buildVoxelMesh treats as
     * air.
     */
    private static VoxelMaterial voxelMaterialFor(class_2680 state)
    {
        VoxelMaterial material = VOXEL_MATERIAL_CACHE.get(state);
        if (material != null)
        {
            return material;
        }

        return EMPTY_VOXEL_MATERIAL;
    }

    /**
     * Returns the material of the first non-empty block in a step³ cell, scanning from the top
     * layer down. With a step of 1 this is simply the block itself. Returns null when the whole
     * cell is empty.
     */
    private static VoxelSample sampleVoxelCell(ClientLevelSnapshot snapshot, int worldX, int worldY, int worldZ, int step)
    {
        for (int y = step - 1; y >= 0; y--)
        {
            for (int z = 0; z < step; z++)
            {
                for (int x = 0; x < step; x++)
                {
                    class_2680 state = getSnapshotBlockState(snapshot,worldX + x,worldY + y,worldZ + z);
                    if (state == null || state.method_26215())
                    {
                        continue;
                    }

                    return new VoxelSample(voxelMaterialFor(state));
                }
            }
        }

        return null;
    }

    /**
     * A face is drawn when its neighbour is empty. Water faces are drawn only against empty cells,
     * while solid faces are also drawn against water, so the ground under water stays visible
     * through it.
     */
    private static boolean voxelFaceExposed(byte[] solid, VoxelMaterial[] materials, int neighbour, boolean waterVoxel)
    {
        if (solid[neighbour] == 0)
        {
            return true;
        }

        if (waterVoxel)
        {
            return false;
        }

        VoxelMaterial other = materials[neighbour];
        return other != null && other.equals(WATER_VOXEL_MATERIAL);
    }

    /**
     * Builds the voxel mesh. The vertical range runs from four below the lowest ground to 72 above
     * the highest, clamped to the level. The grid keeps a one-cell border on every side, filled
     * from the snapshot's neighbour chunks, so face tests at index ± 1 never leave the array and
     * see blocks of adjacent tiles. Example: ground 60..70 with step 1 gives bottomY 56, topY 142,
     * 87 layers and a 66 × 66 × 89 grid. Solid and water faces go to separate builders and are
     * written chunk by chunk so that render can draw sub-ranges.
     */
    private static BuiltMesh buildVoxelMesh(TileKey tile, int generation, ClientLevelSnapshot snapshot, int sourceVersion)
    {
        class_638 level = StaticMapManager.getActiveLevel();
        if (level == null || snapshot.chunks.isEmpty())
        {
            return null;
        }

        int tileOriginX = tile.tileX() * TILE_BLOCKS;
        int tileOriginZ = tile.tileZ() * TILE_BLOCKS;
        int minGroundY = Integer.MAX_VALUE;
        int maxGroundY = Integer.MIN_VALUE;
        for (int z = 0; z < TILE_BLOCKS; z++)
        {
            for (int x = 0; x < TILE_BLOCKS; x++)
            {
                // The generation is checked inside the loops, so a clear stops a long build early.
                if (generation != GENERATION.get())
                {
                    return null;
                }

                TerrainSample sample = sample(snapshot,tileOriginX + x,tileOriginZ + z);
                if (sample == null)
                {
                    continue;
                }

                minGroundY = Math.min(minGroundY,sample.y());
                maxGroundY = Math.max(maxGroundY,sample.y());
            }
        }

        if (minGroundY == Integer.MAX_VALUE)
        {
            return null;
        }

        int bottomY = Math.max(level.method_31607(),minGroundY - 4);
        int topY = Math.min(level.method_31600() - 1,maxGroundY + MAX_STRUCTURE_HEIGHT);
        int step = getVoxelStep();
        int voxelOriginY = Math.floorDiv(bottomY,step) * step;
        int voxelWidth = Math.ceilDiv(TILE_BLOCKS,step);
        int voxelDepth = voxelWidth;
        int voxelHeight = Math.ceilDiv(topY - voxelOriginY + 1,step);
        int gridWidth = voxelWidth + 2;
        int gridDepth = voxelDepth + 2;
        int gridHeight = voxelHeight + 2;
        int gridVolume = gridWidth * gridDepth * gridHeight;
        byte[] solid = new byte[gridVolume];
        VoxelMaterial[] materials = new VoxelMaterial[gridVolume];

        for (int vy = -1; vy <= voxelHeight; vy++)
        {
            for (int vz = -1; vz <= voxelDepth; vz++)
            {
                for (int vx = -1; vx <= voxelWidth; vx++)
                {
                    if (generation != GENERATION.get())
                    {
                        return null;
                    }

                    int worldX = tileOriginX + vx * step;
                    int worldY = voxelOriginY + vy * step;
                    int worldZ = tileOriginZ + vz * step;
                    VoxelSample voxel = sampleVoxelCell(snapshot,worldX,worldY,worldZ,step);
                    int index = voxelIndex(vx + 1,vy + 1,vz + 1,gridWidth,gridDepth);
                    if (voxel == null || voxel.material() == null || voxel.material().equals(EMPTY_VOXEL_MATERIAL))
                    {
                        solid[index] = 0;
                        materials[index] = null;
                        continue;
                    }

                    solid[index] = 1;
                    materials[index] = voxel.material();
                }
            }
        }

        class_9799 allocator = new class_9799(786432);
        class_9801 mesh = null;
        // Slots 0-15 hold the solid chunks of the tile, slots 16-31 the water chunks
        int[] chunkVertexCounts = new int[VOXEL_LAYOUT_SLOTS];
        // Per slot, 64 vertex counts, one per vertical section index, plus a bit mask of the
        // sections that have any vertices.
        int[] chunkSectionVertexCounts = new int[VOXEL_LAYOUT_SLOTS * 64];
        long[] chunkSectionMasks = new long[VOXEL_LAYOUT_SLOTS];
        class_9799 waterAllocator = new class_9799(786432);
        class_9801 waterMesh = null;
        try
        {
            class_287 builder = new class_287(allocator,VertexFormat.class_5596.field_27379,class_290.field_1576);
            class_287 waterBuilder = new class_287(waterAllocator,VertexFormat.class_5596.field_27379,class_290.field_1576);
            boolean wroteGeometry = false;
            // Blocks cannot be split across chunks: with step 1 each 16-block chunk holds 16 cells
            // per side.
            int cellsPerChunk = 16 / step;
            for (int chunkZ = 0; chunkZ < TILE_CHUNKS; chunkZ++)
            {
                for (int chunkX = 0; chunkX < TILE_CHUNKS; chunkX++)
                {
                    if (generation != GENERATION.get())
                    {
                        return null;
                    }

                    // Slot index z-major (chunkZ * 4 + chunkX); render turns it back with % 4 and
                    // / 4.
                    int chunkIndex = chunkZ * TILE_CHUNKS + chunkX;
                    int chunkVertexCount = 0;
                    int waterChunkVertexCount = 0;
                    int chunkVoxelOriginX = chunkX * cellsPerChunk;
                    int chunkVoxelOriginZ = chunkZ * cellsPerChunk;
                    // Vertices are written one chunk at a time, and within a chunk by ascending y,
                    // so each chunk's vertices are contiguous and its sections appear in ascending
                    // order. render's offset arithmetic depends on this order.
                    for (int vy = 0; vy < voxelHeight; vy++)
                    {
                        for (int localVz = 0; localVz < cellsPerChunk; localVz++)
                        {
                            int vz = chunkVoxelOriginZ + localVz;
                            for (int localVx = 0; localVx < cellsPerChunk; localVx++)
                            {
                                int vx = chunkVoxelOriginX + localVx;
                                int index = voxelIndex(vx + 1,vy + 1,vz + 1,gridWidth,gridDepth);
                                if (solid[index] == 0)
                                {
                                    continue;
                                }

                                VoxelMaterial material = materials[index];
                                boolean waterVoxel = material.equals(WATER_VOXEL_MATERIAL);

                                int worldX = tileOriginX + vx * step;
                                int worldY = voxelOriginY + vy * step;
                                int worldZ = tileOriginZ + vz * step;

                                // Water cells with open space above are the surface; their faces
                                // are darkened by the depth of water below.
                                if (waterVoxel && solid[voxelIndex(vx + 1, vy + 2, vz + 1, gridWidth, gridDepth)] == 0)
                                {
                                    int depth = estimateWaterDepth(snapshot, worldX, worldY, worldZ, step);
                                    material = shadeWaterByDepth(material, depth);
                                }

                                int tintColor = resolveBiomeTint(snapshot,worldX,worldY,worldZ,material.tintType());
                                int topColor = material.top().tintIndex() >= 0
                                        ? applyVoxelTint(material.top().color(),tintColor)
                                        : material.top().color();
                                int sideColor = material.side().tintIndex() >= 0
                                        ? applyVoxelTint(material.side().color(),tintColor)
                                        : material.side().color();
                                int bottomColor = material.bottom().tintIndex() >= 0
                                        ? applyVoxelTint(material.bottom().color(),tintColor)
                                        : material.bottom().color();

                                // Water cells under more water get darker sides and bottoms, by
                                // exp(-depth * 0.055) with a floor of 0.10. Example: 10 blocks of
                                // water above gives exp(-0.55), about 0.58.
                                if (waterVoxel)
                                {
                                    int waterDepthAbove = 0;
                                    for (int scanVy = vy + 1; scanVy < voxelHeight; scanVy++)
                                    {
                                        int aboveIndex = voxelIndex(vx + 1, scanVy + 1, vz + 1, gridWidth, gridDepth);
                                        if (solid[aboveIndex] == 0 || materials[aboveIndex] == null
                                                || !materials[aboveIndex].equals(WATER_VOXEL_MATERIAL))
                                        {
                                            break;
                                        }
                                        waterDepthAbove += step;
                                    }

                                    if (waterDepthAbove > 0)
                                    {
                                        float depthShade = Math.max(0.10F, (float) Math.exp(-waterDepthAbove * 0.055F));
                                        sideColor = darkenWaterColor(sideColor, depthShade);
                                        bottomColor = darkenWaterColor(bottomColor, Math.max(0.05F, depthShade * 0.75F));
                                    }
                                }

                                // x and z are tile-local and clamped to the tile edge, while y is
                                // a world height; render's model offset supplies the tile origin
                                // and the camera offset.
                                int x0 = vx * step;
                                int x1 = Math.min((vx + 1) * step,TILE_BLOCKS);
                                int y0 = worldY;
                                int y1 = worldY + step;
                                int z0 = vz * step;
                                int z1 = Math.min((vz + 1) * step,TILE_BLOCKS);
                                class_287 faceOut = waterVoxel ? waterBuilder : builder;
                                int faceVertices = 0;

                                if (voxelFaceExposed(solid,materials,voxelIndex(vx,vy + 1,vz + 1,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelNegativeX(faceOut,x0,y0,y1,z0,z1,sideColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (voxelFaceExposed(solid,materials,voxelIndex(vx + 2,vy + 1,vz + 1,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelPositiveX(faceOut,x1,y0,y1,z0,z1,sideColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (voxelFaceExposed(solid,materials,voxelIndex(vx + 1,vy,vz + 1,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelNegativeY(faceOut,x0,x1,y0,z0,z1,bottomColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (voxelFaceExposed(solid,materials,voxelIndex(vx + 1,vy + 2,vz + 1,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelPositiveY(faceOut,x0,x1,y1,z0,z1,topColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (voxelFaceExposed(solid,materials,voxelIndex(vx + 1,vy + 1,vz,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelNegativeZ(faceOut,x0,x1,y0,y1,z0,sideColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (voxelFaceExposed(solid,materials,voxelIndex(vx + 1,vy + 1,vz + 2,gridWidth,gridDepth),waterVoxel))
                                {
                                    addVoxelPositiveZ(faceOut,x0,x1,y0,y1,z1,sideColor);
                                    faceVertices += 6;
                                    wroteGeometry = true;
                                }
                                if (waterVoxel)
                                {
                                    waterChunkVertexCount += faceVertices;
                                }
                                else
                                {
                                    chunkVertexCount += faceVertices;
                                }
                                // Water faces use slots 16..31 so their counts stay apart from the
                                // solid slot of the same chunk.
                                int layoutSlot = waterVoxel ? TILE_CHUNKS * TILE_CHUNKS + chunkIndex : chunkIndex;
                                if (faceVertices > 0)
                                {
                                    int verticesAdded = faceVertices;
                                    int sectionY = class_4076.method_18675(worldY);
                                    // The section bit is the section index minus
                                    // level.method_32891(); only bits 0..63 fit in the mask.
                                    int sectionBit = sectionY - level.method_32891();
                                    if (sectionBit >= 0 && sectionBit < 64)
                                    {
                                        chunkSectionMasks[layoutSlot] |= 1L << sectionBit;
                                        chunkSectionVertexCounts[layoutSlot * 64 + sectionBit] += verticesAdded;
                                    }
                                }
                            }
                        }
                    }

                    chunkVertexCounts[chunkIndex] = chunkVertexCount;
                    chunkVertexCounts[TILE_CHUNKS * TILE_CHUNKS + chunkIndex] = waterChunkVertexCount;
                }
            }

            if (!wroteGeometry)
            {
                return null;
            }

            mesh = builder.method_60794();
            waterMesh = waterBuilder.method_60794();
            // A null built buffer counts as zero vertices.
            int solidVertices = mesh == null ? 0 : mesh.method_60822().comp_750();
            int waterVertices = waterMesh == null ? 0 : waterMesh.method_60822().comp_750();
            int vertexCount = solidVertices + waterVertices;
            if (vertexCount <= 0)
            {
                return null;
            }

            // duplicate() reads the bytes without moving the builders' buffer positions, and the
            // copy into a heap array has to finish before the finally block closes the meshes and
            // allocators. The water bytes follow the solid bytes, which matches the order of slots
            // 16..31 after 0..15.
            java.nio.ByteBuffer solidBytes = mesh == null ? java.nio.ByteBuffer.allocate(0) : mesh.method_60818().duplicate();
            java.nio.ByteBuffer waterBytes = waterMesh == null ? java.nio.ByteBuffer.allocate(0) : waterMesh.method_60818().duplicate();
            int solidLength = solidBytes.remaining();
            byte[] bytes = new byte[solidLength + waterBytes.remaining()];
            solidBytes.get(bytes, 0, solidLength);
            waterBytes.get(bytes, solidLength, waterBytes.remaining());
            int countedVertices = 0;
            for (int count : chunkVertexCounts)
            {
                countedVertices += count;
            }

            // The per-chunk counts have to add up to the real vertex total, because render
            // computes draw offsets from them alone; a mismatch discards the mesh.
            if (countedVertices != vertexCount)
            {
                return null;
            }

            return new BuiltMesh(new TileLodKey(tile.tileX(),tile.tileZ(),VOXEL_LOD),bytes,vertexCount,generation,sourceVersion,chunkVertexCounts,chunkSectionMasks,chunkSectionVertexCounts);
        }
        finally
        {
            if (mesh != null)
            {
                mesh.close();
            }
            if (waterMesh != null)
            {
                waterMesh.close();
            }
            allocator.close();
            waterAllocator.close();
        }
    }

    /**
     * Heightmap mesh for lod 1 and 2. Each grid cell of step blocks becomes two triangles from
     * four corner heights, flat-coloured with the mean of the corner colours times a slope shade.
     * Corners on the far edge (x or z = 64) are sampled from the neighbouring tile's border chunk,
     * and a cell with any corner missing is left out. Example: lod 1 has a step of 4, giving 16 ×
     * 16 cells and at most 1536 terrain vertices. Buildings and trees are added only when some
     * terrain was written.
     */
    private static BuiltMesh buildMesh(TileKey tile, int lod, int generation, ClientLevelSnapshot snapshot, int sourceVersion)
    {
        boolean wroteGeometry = false;
        if (snapshot.chunks.isEmpty())
        {
            return null;
        }

        int step = getSampleStep(lod);
        int tileOriginX = tile.tileX * TILE_BLOCKS;
        int tileOriginZ = tile.tileZ * TILE_BLOCKS;

        class_9799 allocator = new class_9799(786432);
        class_9801 mesh = null;
        try
        {
            class_287 builder = new class_287(allocator,VertexFormat.class_5596.field_27379,class_290.field_1576);
            int cells = TILE_BLOCKS / step;
            for(int cx = 0; cx < cells; cx++)
            {
                for(int cz = 0; cz < cells; cz++)
                {
                    if(generation != GENERATION.get()) return null;
                    int x0 = cx * step;
                    int z0 = cz * step;
                    int x1 = x0 + step;
                    int z1 = z0 + step;

                    TerrainSample corner00 = sample(snapshot,tileOriginX + x0,tileOriginZ + z0);
                    TerrainSample corner10 = sample(snapshot,tileOriginX + x1,tileOriginZ + z0);
                    TerrainSample corner01 = sample(snapshot,tileOriginX + x0,tileOriginZ + z1);
                    TerrainSample corner11 = sample(snapshot,tileOriginX + x1,tileOriginZ + z1);

                    if (corner00 == null || corner10 == null || corner01 == null || corner11 == null)
                    {
                        continue;
                    }

                    float shade = calculateShade(corner00.y(),corner10.y(),corner01.y(),corner11.y(),step);
                    int color = averageColor(corner00.color(),corner10.color(),corner01.color(),corner11.color());
                    color = shadeColor(color,shade);
                    wroteGeometry = true;

                    // Triangles (00, 01, 10) and (10, 01, 11) share the 01–10 diagonal; this order
                    // sets their winding under culling.
                    vertex(builder,corner00,tileOriginX,tileOriginZ,color);
                    vertex(builder,corner01,tileOriginX,tileOriginZ,color);
                    vertex(builder,corner10,tileOriginX,tileOriginZ,color);
                    vertex(builder,corner10,tileOriginX,tileOriginZ,color);
                    vertex(builder,corner01,tileOriginX,tileOriginZ,color);
                    vertex(builder,corner11,tileOriginX,tileOriginZ,color);
                }
            }

            if (!wroteGeometry)
            {
                return null;
            }

            addBuildingLod(builder,snapshot,tile,lod,tileOriginX,tileOriginZ);
            addTreeLod(builder,snapshot,tile,lod,tileOriginX,tileOriginZ);

            mesh = builder.method_60800();
            int vertexCount = mesh.method_60822().comp_750();
            if (vertexCount <= 0)
            {
                return null;
            }

            java.nio.ByteBuffer source = mesh.method_60818();
            java.nio.ByteBuffer copy = source.duplicate();
            byte[] bytes = new byte[copy.remaining()];
            copy.get(bytes);
            return new BuiltMesh(new TileLodKey(tile.tileX(),tile.tileZ(),lod),bytes,vertexCount,generation,sourceVersion,null,null,null);
        }
        finally
        {
            if(mesh != null) mesh.close();
            allocator.close();
        }
    }

    /**
     * Snapshot from chunks the client currently holds. Every one of the 16 inner chunks has to be
     * present, otherwise an empty snapshot is returned, which buildTile records as an empty tile.
     * The border ring is taken where available. Sections that report method_38292 are skipped, and
     * chunks with no remaining sections are left out.
     */
    private static ClientLevelSnapshot snapshotLiveTile(TileKey tile)
    {
        Map<Long, StaticChunkSnapshot> chunks = new HashMap<>();
        class_638 level = StaticMapManager.getActiveLevel();
        if (level == null)
        {
            return new ClientLevelSnapshot(chunks);
        }

        int minChunkX = tile.tileX() * TILE_CHUNKS;
        int minChunkZ = tile.tileZ() * TILE_CHUNKS;

        for (int dx = 0; dx < TILE_CHUNKS; dx++)
        {
            for (int dz = 0; dz < TILE_CHUNKS; dz++)
            {
                if (StaticMapManager.getChunk(minChunkX + dx,minChunkZ + dz) == null)
                {
                    return new ClientLevelSnapshot(new HashMap<>());
                }
            }
        }

        for (int x = -1; x <= TILE_CHUNKS; x++)
        {
            for (int z = -1; z <= TILE_CHUNKS; z++)
            {
                int chunkX = minChunkX + x;
                int chunkZ = minChunkZ + z;
                net.minecraft.class_2818 chunk = StaticMapManager.getChunk(chunkX,chunkZ);
                if (chunk == null)
                {
                    continue;
                }

                net.minecraft.class_2826[] chunkSections = chunk.method_12006();
                java.util.Map<Integer, net.minecraft.class_2826> sections = new java.util.HashMap<>();
                int highestSectionY = Integer.MIN_VALUE;
                for (int i = 0; i < chunkSections.length; i++)
                {
                    net.minecraft.class_2826 section = chunkSections[i];
                    if (section == null || section.method_38292())
                    {
                        continue;
                    }

                    int sectionY = level.method_31604(i);
                    sections.put(sectionY,section);
                    highestSectionY = Math.max(highestSectionY,sectionY);
                }

                if (!sections.isEmpty())
                {
                    chunks.put(net.minecraft.class_1923.method_8331(chunkX,chunkZ),new StaticChunkSnapshot(sections,highestSectionY));
                }
            }
        }

        return new ClientLevelSnapshot(chunks);
    }

    /**
     * Static maps read only from disk. Live maps read the client chunks and, when the region
     * folder exists, overlay them on the disk snapshot so a live chunk replaces the disk copy of
     * the same position.
     */
    private static ClientLevelSnapshot snapshotTile(TileKey tile)
    {
        if (!StaticMapManager.isLiveClientMap())
        {
            return snapshotStaticTile(tile);
        }

        ClientLevelSnapshot live = snapshotLiveTile(tile);
        if (STATIC_REGION_DIR == null || STATIC_REGION_INFO == null || !java.nio.file.Files.isDirectory(STATIC_REGION_DIR))
        {
            return live;
        }

        ClientLevelSnapshot disk = snapshotStaticTile(tile);
        if (disk.chunks.isEmpty())
        {
            return live;
        }

        if (live.chunks.isEmpty())
        {
            return disk;
        }

        Map<Long, StaticChunkSnapshot> merged = new HashMap<>(disk.chunks);
        merged.putAll(live.chunks);
        return new ClientLevelSnapshot(merged);
    }

    /**
     * Reads the tile's 6 × 6 chunks (the tile plus a one-chunk border) from region files, using
     * the parsed-chunk cache first. Each tag goes through class_4284.field_19214.method_48130 with
     * its stored data version (-1 when absent) before it is decoded into sections. A chunk that
     * fails to parse is logged and skipped, so one bad chunk does not stop the others.
     */
    private static ClientLevelSnapshot snapshotStaticTile(TileKey tile)
    {
        net.minecraft.class_638 level = StaticMapManager.getActiveLevel();
        java.nio.file.Path regionDir = STATIC_REGION_DIR;
        class_9240 storageInfo = STATIC_REGION_INFO;
        if (level == null || regionDir == null || storageInfo == null)
        {
            return new ClientLevelSnapshot(new HashMap<>());
        }

        Map<Long, StaticChunkSnapshot> chunks = new HashMap<>();
        int minChunkX = tile.tileX() * TILE_CHUNKS;
        int minChunkZ = tile.tileZ() * TILE_CHUNKS;
        for (int x = -1; x <= TILE_CHUNKS; x++)
        {
            for (int z = -1; z <= TILE_CHUNKS; z++)
            {
                int chunkX = minChunkX + x;
                int chunkZ = minChunkZ + z;
                long chunkKey = net.minecraft.class_1923.method_8331(chunkX,chunkZ);
                net.minecraft.class_1923 chunkPos = new net.minecraft.class_1923(chunkX,chunkZ);
                StaticChunkSnapshot cached = getCachedSourceChunk(chunkKey);
                if (cached != null)
                {
                    chunks.put(chunkKey,cached);
                    continue;
                }

                try
                {
                    class_2861 region = getRegionFile(chunkX,chunkZ);
                    if (region == null || !region.method_12423(chunkPos))
                    {
                        continue;
                    }

                    net.minecraft.class_2487 tag;
                    try (java.io.DataInputStream input = region.method_21873(chunkPos))
                    {
                        if (input == null)
                        {
                            continue;
                        }

                        tag = net.minecraft.class_2507.method_10627(input);
                        int dataVersion = net.minecraft.class_2512.method_48309(tag,-1);
                        tag = net.minecraft.class_4284.field_19214.method_48130(net.minecraft.class_310.method_1551().method_1543(),tag,dataVersion);
                    }

                    net.minecraft.class_2852 data = net.minecraft.class_2852.method_61794(level,level.method_74142(),tag);
                    if (data == null)
                    {
                        continue;
                    }

                    Map<Integer, net.minecraft.class_2826> sections = new java.util.HashMap<>();
                    int highestSectionY = Integer.MIN_VALUE;
                    for (net.minecraft.class_2852.class_9898 sectionData : data.comp_2959())
                    {
                        net.minecraft.class_2826 section = sectionData.comp_2964();
                        if (section == null || section.method_38292())
                        {
                            continue;
                        }

                        int sectionY = sectionData.comp_2963();
                        sections.put(sectionY,section);
                        highestSectionY = Math.max(highestSectionY,sectionY);
                    }

                    if (sections.isEmpty())
                    {
                        continue;
                    }

                    StaticChunkSnapshot snapshot = new StaticChunkSnapshot(sections,highestSectionY);
                    cacheSourceChunk(chunkKey, snapshot);
                    chunks.put(chunkKey,snapshot);
                }
                catch (Exception e)
                {
                    System.err.println("[Tarkraft LOD] Failed parsing " + chunkPos);
                    e.printStackTrace();
                }
            }
        }

        return new ClientLevelSnapshot(chunks);
    }

    /**
     * Finds the terrain surface of one column, caching results per snapshot. The key puts x in the
     * high 32 bits and z in the low 32; the mask stops a negative z from flipping the x bits (x 1,
     * z -1 gives 0x00000001FFFFFFFF). Null results are not cached, so missing columns are
     * recomputed on every call. Heights at or below the level minimum, or at or above its top,
     * count as no ground.
     */
    private static TerrainSample sample(ClientLevelSnapshot snapshot, int worldX, int worldZ)
    {
        long key = ((long) worldX << 32) ^ (worldZ & 0xFFFFFFFFL);
        TerrainSample cached = snapshot.sampleCache.get(key);
        if (cached != null)
        {
            return cached;
        }

        int chunkX = Math.floorDiv(worldX,16);
        int chunkZ = Math.floorDiv(worldZ,16);
        StaticChunkSnapshot chunk = snapshot.chunks.get(net.minecraft.class_1923.method_8331(chunkX,chunkZ));
        if (chunk == null)
        {
            return null;
        }

        net.minecraft.class_638 level = StaticMapManager.getActiveLevel();
        if (level == null)
        {
            return null;
        }

        int y = findTerrainY(chunk,level,worldX,worldZ);

        if (y <= level.method_31607() || y >= level.method_31600())
        {
            return null;
        }

        net.minecraft.class_2680 state = chunk.getBlockState(worldX,y,worldZ);
        TerrainSample result = new TerrainSample(worldX,y,worldZ,colorFor(state));
        snapshot.sampleCache.put(key, result);
        return result;
    }

    /**
     * Surface colour per block. The first two checks give every fluid-bearing state the same
     * colour, and unlisted blocks get the grey default.
     */
    private static int colorFor(net.minecraft.class_2680 state)
    {
        if(state.method_27852(net.minecraft.class_2246.field_10382)) return -11699802;
        if (!state.method_26227().method_15769())
        {
            return -11699802;
        }

        if (state.method_26164(net.minecraft.class_3481.field_15503)) return -11567814;
        if (state.method_26164(net.minecraft.class_3481.field_15475)) return -11570888;
        if (state.method_27852(net.minecraft.class_2246.field_10219)) return -9332405;
        if (state.method_27852(net.minecraft.class_2246.field_10566) || state.method_27852(net.minecraft.class_2246.field_10253)) return -8363192;
        if (state.method_27852(net.minecraft.class_2246.field_10520)) return -10138574;
        if (state.method_27852(net.minecraft.class_2246.field_10102) || state.method_27852(net.minecraft.class_2246.field_9979)) return -3032713;
        if (state.method_27852(net.minecraft.class_2246.field_10255)) return -8026751;
        if (state.method_27852(net.minecraft.class_2246.field_10477) || state.method_27852(net.minecraft.class_2246.field_10491) || state.method_27852(net.minecraft.class_2246.field_10295) || state.method_27852(net.minecraft.class_2246.field_10225)) return -2299412;
        if (state.method_27852(net.minecraft.class_2246.field_10340) || state.method_27852(net.minecraft.class_2246.field_10445)) return -8947853;
        if (state.method_27852(net.minecraft.class_2246.field_28888) || state.method_27852(net.minecraft.class_2246.field_29031)) return -11644846;
        if (state.method_27852(net.minecraft.class_2246.field_22091) || state.method_27852(net.minecraft.class_2246.field_23869)) return -13619149;
        if (state.method_27852(net.minecraft.class_2246.field_10161) || state.method_27852(net.minecraft.class_2246.field_9975) || state.method_27852(net.minecraft.class_2246.field_10148) || state.method_27852(net.minecraft.class_2246.field_10075)) return -6589108;

        if (state.method_27852(net.minecraft.class_2246.field_10194)) return -7180218;

        if (state.method_27852(net.minecraft.class_2246.field_10458) || state.method_27852(net.minecraft.class_2246.field_10038)) return -11184811;
        return -8947849;
    }

    /**
     * Estimates the slope by finite differences over the cell, builds the normal (-dx, 1, -dz) and
     * lights it from a fixed direction. The result lies between 0.60 and 1.00. Example: flat
     * ground has the normal (0, 1, 0); the normalised light y is about 0.83, giving a shade of
     * about 0.93.
     */
    private static float calculateShade(int h00, int h10, int h01, int h11, int step)
    {
        float dx = (float)(h10 + h11 - (h00 + h01)) / (2 * step);
        float dz = (float)(h01 + h11 - (h00 + h10)) / (2 * step);
        Vector3f normal = new Vector3f(-dx,1.0F,-dz).normalize();
        Vector3f sun = new Vector3f(-0.45F,0.85F,-0.35F).normalize();
        float dot = Math.max(0.0F,normal.dot(sun));
        return 0.60F + dot * 0.40F;
    }

    /**
     * Mean of each channel over four colours; alpha is forced opaque.
     */
    private static int averageColor(int color00, int color10, int color01, int color11)
    {
        int r = (((color00 >> 16) & 0xFF) + ((color10 >> 16) & 0xFF)
            + ((color01 >> 16) & 0xFF) + ((color11 >> 16) & 0xFF)) / 4;
        int g = (((color00 >> 8) & 0xFF) + ((color10 >> 8) & 0xFF)
            + ((color01 >> 8) & 0xFF) + ((color11 >> 8) & 0xFF)) / 4;
        int blue = ((color00 & 0xFF) + (color10 & 0xFF)
            + (color01 & 0xFF) + (color11 & 0xFF)) / 4;

        return 0xFF000000 | (r << 16) | (g << 8) | blue;
    }

    /**
     * Scales the RGB channels, clamps them to 0..255 and forces alpha to opaque.
     */
    private static int shadeColor(int color, float shade)
    {
        int r = net.minecraft.class_3532.method_15340((int)(((color >> 16) & 255) * shade),0,255);
        int g = net.minecraft.class_3532.method_15340((int)(((color >> 8) & 255) * shade),0,255);
        int b = net.minecraft.class_3532.method_15340((int)((color & 255) * shade),0,255);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Tile-local x and z with world y, matching the model offset applied in render.
     */
    private static void vertex(net.minecraft.class_287 builder, TerrainSample sample, int tileOriginX, int tileOriginZ, int color)
    {
        builder.method_22912(
            sample.x() - tileOriginX,
            sample.y(),
            sample.z() - tileOriginZ
        ).method_39415(color);
    }

    private static void addCliff(net.minecraft.class_287 builder, TerrainSample high, TerrainSample low, int step, int tileOriginX, int tileOriginZ)
    {
        int difference = high.y() - low.y();
        if (difference < 4)
        {
            return;
        }

        int sideColor = shadeColor(high.color(),0.55F);
        builder.method_22912(high.x() - tileOriginX,high.y(),high.z() - tileOriginZ).method_39415(sideColor);
        builder.method_22912(low.x() - tileOriginX,low.y(),low.z() - tileOriginZ).method_39415(sideColor);
        builder.method_22912(low.x() - tileOriginX,high.y(),low.z() - tileOriginZ).method_39415(sideColor);
    }

    /**
     * Render-thread upload step. A pending clear is handled first by closing every GPU buffer and
     * emptying TILES. Then built meshes are uploaded, at most 8 per frame; after the first, only
     * while under 1.5 MiB and 1 ms. Meshes from an older generation are skipped. Meshes from an
     * older source version, or no longer needed, are skipped and their request key freed so they
     * can be queued again. An upload replaces the tile's previous buffer at that lod. Eviction
     * runs only on frames with no uploads.
     */
    private static void processUploads(net.minecraft.class_310 minecraft) {
        if(CLEAR_REQUESTED.compareAndSet(true,false)){for(TileState tile : TILES.values()){if(tile.voxelMesh != null && tile.voxelMesh.gpu != null){tile.voxelMesh.gpu.close(); tile.voxelMesh.gpu = null;} for(LodMesh mesh : tile.meshes){if(mesh != null && mesh.gpu != null){mesh.gpu.close(); mesh.gpu = null;}}} TILES.clear(); EVICT_CURSOR = null;}
        int uploads = 0;
        int uploadedBytes = 0;
        long uploadDeadline = System.nanoTime() + UPLOAD_BUDGET_NANOS;
        BuiltMesh built;
        while(uploads < MAX_UPLOADS_PER_FRAME && (uploads == 0 || (uploadedBytes < UPLOAD_BYTES_PER_FRAME && System.nanoTime() < uploadDeadline)) && (built = UPLOADS.poll()) != null)
        {
            if(built.generation() != GENERATION.get()) continue;
            if(built.sourceVersion() != getSourceVersion(built.key().tile())) { REQUESTED_TILES.remove(built.key()); continue; }
            if(!isStillNeeded(built.key())) { REQUESTED_TILES.remove(built.key()); continue; }
            TileState tile = TILES.computeIfAbsent(built.key().tile(),ignored -> new TileState());
            if(tile.bounds == null && minecraft.field_1687 != null)
            {
                TileKey tileKey = built.key().tile();
                int tileOriginX = tileKey.tileX() * TILE_BLOCKS;
                int tileOriginZ = tileKey.tileZ() * TILE_BLOCKS;
                // Culling bounds span the full level height over the tile's 64 × 64 area, because
                // the geometry can reach any height.
                tile.bounds = new class_238(tileOriginX,minecraft.field_1687.method_31607(),tileOriginZ,tileOriginX + TILE_BLOCKS,minecraft.field_1687.method_31600(),tileOriginZ + TILE_BLOCKS);
            }
            LodMesh mesh;
            if(built.key().lod() == VOXEL_LOD)
            {
                mesh = tile.voxelMesh;
                if(mesh == null){ mesh = new LodMesh(); tile.voxelMesh = mesh; }
            }
            else
            {
                mesh = tile.meshes[built.key().lod()];
                if(mesh == null){ mesh = new LodMesh(); tile.meshes[built.key().lod()] = mesh; }
            }
            if(mesh.gpu != null){mesh.gpu.close(); mesh.gpu = null;}
            java.nio.ByteBuffer data = uploadScratch(built.bytes().length);
            data.put(built.bytes());
            data.flip();
            uploadedBytes += built.bytes().length;
            GpuBuffer gpu = RenderSystem.getDevice().createBuffer(() -> "eftmod static lod", 32, data);
            mesh.gpu = gpu;
            mesh.vertexCount = built.vertexCount();
            mesh.sourceVersion = built.sourceVersion();
            mesh.chunkVertexCounts = built.chunkVertexCounts();
            mesh.chunkSectionMasks = built.chunkSectionMasks();
            mesh.chunkSectionVertexCounts = built.chunkSectionVertexCounts();
            REQUESTED_TILES.remove(built.key());
            EMPTY_TILES.remove(built.key());
            uploads++;
        }
        if(uploads == 0) evictFarTiles();
    }

    /**
     * Returns a cleared direct buffer of at least size bytes. Capacity grows to the next power of
     * two of at least 1 MiB and is then reused. Example: 1572864 bytes gives 2097152, and exactly
     * 1 MiB stays 1048576.
     */
    private static java.nio.ByteBuffer uploadScratch(int size)
    {
        java.nio.ByteBuffer scratch = UPLOAD_SCRATCH;
        if(scratch == null || scratch.capacity() < size)
        {
            int capacity = Math.max(size,1024 * 1024);
            capacity = Integer.highestOneBit(capacity - 1) << 1;
            if(capacity < size) capacity = size;
            scratch = java.nio.ByteBuffer.allocateDirect(capacity);
            UPLOAD_SCRATCH = scratch;
        }
        scratch.clear();
        return scratch;
    }

    /**
     * Closes a mesh's GPU buffer when the tile is outside its band even with an 8-chunk margin and
     * no rebuild is pending. The margin keeps meshes near a band edge from being evicted and
     * rebuilt as the player moves back and forth. The LodMesh object stays, with version -1, so
     * the next request rebuilds it.
     */
    private static boolean evictMesh(LodMesh mesh, TileLodKey key)
    {
        if(mesh == null || mesh.gpu == null) return false;
        if(isStillNeeded(key,8)) return false;
        if(REQUESTED_TILES.contains(key)) return false;
        mesh.gpu.close();
        mesh.gpu = null;
        mesh.vertexCount = 0;
        mesh.sourceVersion = -1;
        return true;
    }

    /**
     * Continues the round-robin eviction scan, visiting up to 64 tiles and closing up to 4
     * buffers. Tiles left with no GPU mesh at all are removed from TILES, along with their settle
     * timestamp.
     */
    private static void evictFarTiles()
    {
        if(TILES.isEmpty()){ EVICT_CURSOR = null; return; }
        if(EVICT_CURSOR == null || !EVICT_CURSOR.hasNext()) EVICT_CURSOR = TILES.entrySet().iterator();
        int closed = 0;
        for(int visited = 0; visited < EVICT_TILES_PER_FRAME && closed < EVICT_CLOSES_PER_FRAME && EVICT_CURSOR.hasNext(); visited++)
        {
            Map.Entry<TileKey,TileState> entry = EVICT_CURSOR.next();
            TileKey tile = entry.getKey();
            TileState state = entry.getValue();
            boolean any = false;
            for(int lod = 0; lod < state.meshes.length; lod++)
            {
                LodMesh mesh = state.meshes[lod];
                if(evictMesh(mesh, new TileLodKey(tile.tileX(), tile.tileZ(), lod))) closed++;
                if(mesh != null && mesh.gpu != null) any = true;
            }
            if(evictMesh(state.voxelMesh, new TileLodKey(tile.tileX(), tile.tileZ(), VOXEL_LOD))) closed++;
            if(state.voxelMesh != null && state.voxelMesh.gpu != null) any = true;
            if(!any)
            {
                EVICT_CURSOR.remove();
                SOURCE_CHANGE_NANOS.remove(tile);
            }
        }
    }

    /**
     * Refills VANILLA_VISIBLE_SECTIONS with the packed positions of sections that vanilla lists as
     * visible and whose compiled mesh reports method_72027.
     */
    private static void refreshVanillaReadySections(net.minecraft.class_310 minecraft)
    {
        if (VANILLA_READY_LEVEL != minecraft.field_1687)
        {
            VANILLA_VISIBLE_SECTIONS.clear();
            VANILLA_READY_LEVEL = minecraft.field_1687;
        }
        VANILLA_VISIBLE_SECTIONS.clear();
        LevelRendererInvoker renderer = (LevelRendererInvoker)minecraft.field_1769;
        for (net.minecraft.class_846.class_851 section : renderer.tarkraft$getVisibleSections())
        {
            class_11517 mesh = section.method_72052();
            if (!mesh.method_72027())
            {
                continue;
            }
            VANILLA_VISIBLE_SECTIONS.add(section.method_62975());
        }
    }

    /**
     * Render hook. It returns early unless a static map is active, the client's level is that
     * map's level and a player exists. Queueing and uploads are skipped while ScopeViewRenderer is
     * rendering. Each tile is tested by distance, view cone and frustum, and then one mesh is
     * chosen: the voxel mesh inside the voxel band, otherwise lod 1 or 2, each falling back to the
     * others. All draws go into one render pass, solid draws first and water draws last.
     */
    private static void render(WorldRenderContext context) {
        if(!StaticMapManager.isActive()) return;
        net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
        if(minecraft.field_1687 != StaticMapManager.getActiveLevel()) return;
        if(minecraft.field_1724 == null) return;
        // Materials are ensured before queueing, so workers building voxel tiles read a cache that
        // matches the current level.
        ensureVoxelMaterials(minecraft);
        if(!ScopeViewRenderer.rendering) {if(shouldQueueTiles(minecraft)) queueNeededTiles(minecraft); processUploads(minecraft);}
        if(!EFTModMain.lodEnabled) return;
        if(TILES.isEmpty()) return;
        refreshVanillaReadySections(minecraft);
        net.minecraft.class_243 camera = minecraft.field_1773.method_19418().method_71156();
        int playerChunkX = minecraft.field_1724.method_31476().field_9181;
        int playerChunkZ = minecraft.field_1724.method_31476().field_9180;
        class_4604 frustum = EFTModMain.renderFrustum;
        double yawRadians = Math.toRadians(minecraft.field_1724.method_36454());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        int farStart = getFarStart();
        int farEnd = getFarEnd();
        int voxelEnd = Math.min(getMediumLodEnd(),farEnd);
        int lodStart = Math.max(0,farStart - 4);
        int mediumConeStart = getMediumLodEnd() + LOD_OVERLAP;
        float skyLight = minecraft.field_1687.method_75728().method_75694(net.minecraft.class_12206.field_64346);
        // Brightness follows sky light, with a floor of 0.08. Example: sky light 0.5 gives 0.08 +
        // 0.46 = 0.54.
        float lodBrightness = net.minecraft.class_3532.method_15363(0.08F + skyLight * 0.92F,0.08F,1.0F);
        Vector4f lodColor = new Vector4f(COLOR_MODULATOR.x() * lodBrightness,COLOR_MODULATOR.y() * lodBrightness,COLOR_MODULATOR.z() * lodBrightness,COLOR_MODULATOR.w());

        List<PendingDraw> draws = FRAME_DRAWS;
        draws.clear();
        WATER_DRAWS.clear();

        GpuBufferSlice lodControlSlice = null;
        int minSectionY = minecraft.field_1687.method_32891();
        for (Map.Entry<TileKey,TileState> entry : TILES.entrySet())
        {
            TileKey tile = entry.getKey();
            TileState state = entry.getValue();

            int tileMinChunkX = tile.tileX() * TILE_CHUNKS;
            int tileMinChunkZ = tile.tileZ() * TILE_CHUNKS;
            int tileMaxChunkX = tileMinChunkX + TILE_CHUNKS;
            int tileMaxChunkZ = tileMinChunkZ + TILE_CHUNKS;
            double closestX = Math.max(tileMinChunkX, Math.min(playerChunkX, tileMaxChunkX));
            double closestZ = Math.max(tileMinChunkZ, Math.min(playerChunkZ, tileMaxChunkZ));
            double dx = closestX - playerChunkX;
            double dz = closestZ - playerChunkZ;
            double horizontalDistanceSq = dx * dx + dz * dz;
            double lodDistanceSq = horizontalDistanceSq;

            if (lodDistanceSq > farEnd * farEnd)
            {
                continue;
            }

            double horizontalDistance = Math.sqrt(horizontalDistanceSq);
            double distance = Math.sqrt(lodDistanceSq);
            if (horizontalDistance > NEAR_RENDER_RADIUS && horizontalDistance > mediumConeStart)
            {
                double len = Math.max(horizontalDistance,0.001);
                double dot = (dx * forwardX + dz * forwardZ) / len;
                if (dot < CONE_DOT)
                {
                    continue;
                }
            }

            if (frustum != null && state.bounds != null && !frustum.method_23093(state.bounds))
            {
                continue;
            }

            int lod;
            LodMesh mesh = null;
            if (distance <= voxelEnd)
            {
                mesh = state.voxelMesh;
                // Inside the voxel band a tile without a voxel mesh shows lod 1, or else lod 2, so
                // nearby tiles are not left blank while the voxel mesh builds.
                if (mesh == null || mesh.gpu == null || mesh.vertexCount <= 0)
                {
                    LodMesh fallback = state.meshes[1];
                    if (fallback != null && fallback.gpu != null && fallback.vertexCount > 0) mesh = fallback;
                    else
                    {
                        fallback = state.meshes[2];
                        if (fallback != null && fallback.gpu != null && fallback.vertexCount > 0) mesh = fallback;
                    }
                }
            }
            else
            {
                lod = distance <= getFarFar() ? 1 : 2;
                mesh = state.meshes[lod];
                if (mesh == null || mesh.gpu == null || mesh.vertexCount <= 0)
                {
                    // Outside the voxel band the other heightmap lod is tried first and the voxel
                    // mesh last.
                    if(lod == 1) mesh = state.meshes[2]; else mesh = state.meshes[1];
                    if(mesh == null || mesh.gpu == null || mesh.vertexCount <= 0) mesh = state.voxelMesh;
                }
            }

            if(mesh != null && mesh.gpu != null && mesh.vertexCount > 0)
            {
                int tileOriginX = tile.tileX() * TILE_BLOCKS;
                int tileOriginZ = tile.tileZ() * TILE_BLOCKS;
                Vector3f modelOffset = new Vector3f((float)(tileOriginX - camera.field_1352),(float)-camera.field_1351,(float)(tileOriginZ - camera.field_1350));
                GpuBufferSlice dynamicTransforms = null;
                // Voxel meshes are drawn per section, skipping sections that vanilla already renders
                if(mesh == state.voxelMesh && mesh.chunkVertexCounts != null && mesh.chunkSectionVertexCounts != null && mesh.chunkSectionMasks != null)
                {
                    // The vertex offset is not reset between the solid and water passes, because
                    // the water bytes follow all solid bytes in the same buffer.
                    int vertexOffset = 0;
                    // Two passes for a 32-slot layout: slots 0..15 draw into the solid list and
                    // 16..31 into the water list.
                    int passes = mesh.chunkVertexCounts.length / (TILE_CHUNKS * TILE_CHUNKS);
                    for(int pass = 0; pass < passes; pass++)
                    {
                        List<PendingDraw> passDraws = pass == 0 ? draws : WATER_DRAWS;
                        int runStart = 0;
                        int runCount = 0;
                        for(int slot = pass * TILE_CHUNKS * TILE_CHUNKS; slot < (pass + 1) * TILE_CHUNKS * TILE_CHUNKS; slot++)
                        {
                        int chunkIndex = slot - pass * TILE_CHUNKS * TILE_CHUNKS;
                        int chunkVertexCount = mesh.chunkVertexCounts[slot];
                        if(chunkVertexCount <= 0) continue;

                        int chunkX = tileMinChunkX + chunkIndex % TILE_CHUNKS;
                        int chunkZ = tileMinChunkZ + chunkIndex / TILE_CHUNKS;
                        int sectionVertexOffset = vertexOffset;
                        long sectionMask = mesh.chunkSectionMasks[slot];
                        // Visits section bits from lowest to highest, matching the ascending y
                        // order in which buildVoxelMesh wrote the sections.
                        while(sectionMask != 0L)
                        {
                            int sectionBit = Long.numberOfTrailingZeros(sectionMask);
                            sectionMask &= sectionMask - 1L;
                            int sectionVertexCount = mesh.chunkSectionVertexCounts[slot * 64 + sectionBit];
                            if(sectionVertexCount <= 0) continue;
                            boolean vanillaRendering = VANILLA_VISIBLE_SECTIONS.contains(class_4076.method_18685(chunkX,minSectionY + sectionBit,chunkZ));
                            if(!vanillaRendering)
                            {
                                // Sections that are adjacent in the buffer join one draw. A
                                // section vanilla already draws breaks the run, because its
                                // vertices still advance the offset.
                                if(runCount > 0 && runStart + runCount == sectionVertexOffset)
                                {
                                    runCount += sectionVertexCount;
                                }
                                else
                                {
                                    if(runCount > 0)
                                    {
                                        // Uniform slices are written lazily, only for tiles that
                                        // end up with at least one draw; one LodControl slice is
                                        // shared by the whole frame.
                                        if(dynamicTransforms == null) dynamicTransforms = writeTileTransform(lodColor,modelOffset);
                                        if(lodControlSlice == null) lodControlSlice = writeLodControl();
                                        passDraws.add(new PendingDraw(mesh.gpu,runStart,runCount,dynamicTransforms,lodControlSlice));
                                    }
                                    runStart = sectionVertexOffset;
                                    runCount = sectionVertexCount;
                                }
                            }
                            sectionVertexOffset += sectionVertexCount;
                        }
                        vertexOffset += chunkVertexCount;
                        }
                        if(runCount > 0)
                        {
                            if(dynamicTransforms == null) dynamicTransforms = writeTileTransform(lodColor,modelOffset);
                            if(lodControlSlice == null) lodControlSlice = writeLodControl();
                            passDraws.add(new PendingDraw(mesh.gpu,runStart,runCount,dynamicTransforms,lodControlSlice));
                        }
                    }
                }
                else
                {
                    dynamicTransforms = writeTileTransform(lodColor,modelOffset);
                    if(lodControlSlice == null) lodControlSlice = writeLodControl();
                    draws.add(new PendingDraw(mesh.gpu,0,mesh.vertexCount,dynamicTransforms,lodControlSlice));
                }
            }
        }

        draws.addAll(WATER_DRAWS);

        if(draws.isEmpty()) return;

        net.minecraft.class_276 target = minecraft.method_1522();
        // Without both colour and depth views on the main target there is nothing to draw into.
        if(target.method_71639() == null || target.method_71640() == null) return;

        // The pass opens on the main target's colour and depth views with no clear values, so the
        // LOD geometry is drawn over and depth-tested against what is already there.
        try(RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "eftmod static lod",target.method_71639(),OptionalInt.empty(),target.method_71640(),OptionalDouble.empty()))
        {
            pass.setPipeline(PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);

            for(PendingDraw draw : draws)
            {
                pass.setUniform("DynamicTransforms",draw.dynamicTransforms());
                pass.setUniform("LodControl",draw.lodControlSlice);
                pass.setVertexBuffer(0,draw.gpu());
                pass.draw(draw.vertexOffset(),draw.vertexCount());
            }
        }
    }

    /**
     * Writes one dynamic uniform slice with the current model-view matrix, the brightness-scaled
     * colour and the offset from camera to tile origin that turns tile-local vertices into
     * camera-relative positions.
     */
    private static GpuBufferSlice writeTileTransform(Vector4f lodColor, Vector3f modelOffset)
    {
        return RenderSystem.getDynamicUniforms().method_71106(RenderSystem.getModelViewMatrix(),lodColor,modelOffset,IDENTITY_TEXTURE_MATRIX);
    }

    /**
     * Writes the LodControl uniform with the value 0 through ScopeRenderer's uniform storage.
     */
    private static GpuBufferSlice writeLodControl()
    {
        return ScopeRenderer.LOD_CONTROL_UNIFORMS.method_71102(new EFTModMain.LodControlUniform(0));
    }

    private static void clearRamMeshCache()
    {
        synchronized(RAM_MESH_CACHE)
        {
            RAM_MESH_CACHE.clear();
            RAM_MESH_CACHE_BYTES = 0L;
        }
    }

    /**
     * Adds or replaces a mesh in the LRU cache, for the lods shouldRamCache allows, and then drops
     * the least recently used entries until the byte total is within 512 MiB. Any older entry for
     * the same key is taken off the total first, so it is not counted twice.
     */
    private static void putRamCachedMesh(BuiltMesh built)
    {
        TileLodKey key = built.key();
        if(!shouldRamCache(key)) return;
        byte[] bytes = built.bytes();
        synchronized(RAM_MESH_CACHE)
        {
            CachedMesh old = RAM_MESH_CACHE.remove(key);
            if(old != null) RAM_MESH_CACHE_BYTES -= (long)old.bytes().length;
            CachedMesh cached = new CachedMesh(bytes,built.vertexCount(),built.sourceVersion(),built.chunkVertexCounts(),built.chunkSectionMasks(),built.chunkSectionVertexCounts());
            RAM_MESH_CACHE.put(key,cached);
            RAM_MESH_CACHE_BYTES += (long)bytes.length;
            while(RAM_MESH_CACHE_BYTES > RAM_MESH_CACHE_LIMIT && !RAM_MESH_CACHE.isEmpty())
            {
                Iterator<Map.Entry<TileLodKey,CachedMesh>> iterator = RAM_MESH_CACHE.entrySet().iterator();
                Map.Entry<TileLodKey,CachedMesh> eldest = iterator.next();
                RAM_MESH_CACHE_BYTES -= (long)eldest.getValue().bytes().length;
                iterator.remove();
            }
        }
    }

    /**
     * Returns a cached mesh only when its source version is current; a stale entry is removed on
     * the spot. The returned mesh carries the caller's generation, so processUploads accepts it as
     * fresh work.
     */
    private static BuiltMesh getRamCachedMesh(TileLodKey key, int generation, int sourceVersion)
    {
        if(!shouldRamCache(key)) return null;
        synchronized(RAM_MESH_CACHE)
        {
            CachedMesh cached = RAM_MESH_CACHE.get(key);
            if(cached == null) return null;
            if(cached.sourceVersion() != sourceVersion)
            {
                RAM_MESH_CACHE_BYTES -= (long)cached.bytes().length;
                RAM_MESH_CACHE.remove(key);
                return null;
            }
            return new BuiltMesh(key,cached.bytes(),cached.vertexCount(),generation,cached.sourceVersion(),cached.chunkVertexCounts(),cached.chunkSectionMasks(),cached.chunkSectionVertexCounts());
        }
    }

    /**
     * Multiplies each channel by the tint channel scaled to 0..1. Example: 200 × 128 / 255 = 100.
     * Alpha is forced opaque.
     */
    private static int applyVoxelTint(int baseColor, int tintColor)
    {
        int r = ((baseColor >> 16) & 255) * ((tintColor >> 16) & 255) / 255;
        int g = ((baseColor >> 8) & 255) * ((tintColor >> 8) & 255) / 255;
        int b = (baseColor & 255) * (tintColor & 255) / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Grass or foliage colour of the biome at this position, cached per snapshot per 4 × 4 × 4
     * block cell. An untinted material, a missing chunk or a missing section gives white, which
     * leaves the colour unchanged in applyVoxelTint and is not cached.
     */
    private static int resolveBiomeTint(ClientLevelSnapshot snapshot, int worldX, int worldY, int worldZ, VoxelTintType tintType)
    {
        if (tintType == VoxelTintType.NONE)
        {
            return 0xFFFFFFFF;
        }

        int quartX = Math.floorDiv(worldX, 4);
        int quartY = Math.floorDiv(worldY, 4);
        int quartZ = Math.floorDiv(worldZ, 4);
        long cacheKey = net.minecraft.class_2338.method_10064(quartX, quartY, quartZ);
        Map<Long, Integer> cache = tintType == VoxelTintType.GRASS ? snapshot.grassTintCache : snapshot.foliageTintCache;
        Integer cached = cache.get(cacheKey);
        if (cached != null)
        {
            return cached;
        }

        int chunkX = Math.floorDiv(worldX, 16);
        int chunkZ = Math.floorDiv(worldZ, 16);
        StaticChunkSnapshot chunk = snapshot.chunks.get(net.minecraft.class_1923.method_8331(chunkX, chunkZ));
        if (chunk == null)
        {
            return 0xFFFFFFFF;
        }

        int sectionY = class_4076.method_18675(worldY);
        net.minecraft.class_2826 section = chunk.sections.get(sectionY);
        if (section == null)
        {
            return 0xFFFFFFFF;
        }

        int localX = (Math.floorMod(worldX, 16)) >> 2;
        int localY = (Math.floorMod(worldY, 16)) >> 2;
        int localZ = (Math.floorMod(worldZ, 16)) >> 2;
        net.minecraft.class_1959 biome = section.method_38293(localX, localY, localZ).comp_349();
        int color;
        if (tintType == VoxelTintType.GRASS)
        {
            color = biome.method_8711(worldX, worldZ);
        }
        else
        {
            color = biome.method_8698();
        }

        cache.put(cacheKey, color);
        return color;
    }

    /**
     * Alpha-weighted mean colour of a sprite's source image, ignoring pixels with alpha of 8 or
     * less and cached per contents. A null sprite, an empty image or a fully transparent one gives
     * the grey default.
     */
    private static int averageSpriteColor(net.minecraft.class_1058 sprite)
    {
        if (sprite == null)
        {
            return -8947849;
        }

        net.minecraft.class_7764 contents = sprite.method_45851();
        Integer cached = VOXEL_SPRITE_COLOR_CACHE.get(contents);
        if (cached != null)
        {
            return cached;
        }

        net.minecraft.class_1011 image = ((SpriteContentsAccessor)contents).tarkraft$getOriginalImage();
        int width = contents.method_45807();
        int height = contents.method_45815();
        if (width <= 0 || height <= 0)
        {
            return -8947849;
        }

        long red = 0L;
        long green = 0L;
        long blue = 0L;
        long alphaTotal = 0L;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int color = image.method_61940(x, y);
                int alpha = (color >> 24) & 255;
                if (alpha <= 8)
                {
                    continue;
                }

                red += (long)((color >> 16) & 255) * alpha;
                green += (long)((color >> 8) & 255) * alpha;
                blue += (long)(color & 255) * alpha;
                alphaTotal += alpha;
            }
        }

        int result;
        if (alphaTotal <= 0L)
        {
            result = -8947849;
        }
        else
        {
            result = 0xFF000000
                | (((int)(red / alphaTotal)) << 16)
                | (((int)(green / alphaTotal)) << 8)
                | ((int)(blue / alphaTotal));
        }

        VOXEL_SPRITE_COLOR_CACHE.put(contents, result);
        return result;
    }

    /**
     * Side colour from the quads of the four horizontal directions across all model parts, as an
     * unweighted mean of each quad's sprite colour. When a part has no quads for a direction, its
     * unculled quads whose own direction matches are used instead. The first tinted quad supplies
     * the tint index, and no quads at all means the fallback sprite's colour, untinted.
     */
    private static VoxelFaceMaterial averageSideMaterial(List<class_10889> parts, net.minecraft.class_1058 fallbackSprite)
    {
        long red = 0L;
        long green = 0L;
        long blue = 0L;
        int count = 0;
        int tintIndex = -1;
        net.minecraft.class_2350[] directions = {
            net.minecraft.class_2350.field_11043,
            net.minecraft.class_2350.field_11035,
            net.minecraft.class_2350.field_11034,
            net.minecraft.class_2350.field_11039
        };
        for (net.minecraft.class_2350 direction : directions)
        {
            for (class_10889 part : parts)
            {
                List<class_777> quads = part.method_68509(direction);
                for (class_777 quad : quads)
                {
                    int color = averageSpriteColor(quad.comp_3724());
                    red += (color >> 16) & 255;
                    green += (color >> 8) & 255;
                    blue += color & 255;
                    count++;
                    if (quad.method_3360() && tintIndex < 0)
                    {
                        tintIndex = quad.comp_3722();
                    }
                }
                if (quads.isEmpty())
                {
                    for (class_777 quad : part.method_68509(null))
                    {
                        if (quad.comp_3723() != direction)
                        {
                            continue;
                        }
                        int color = averageSpriteColor(quad.comp_3724());
                        red += (color >> 16) & 255;
                        green += (color >> 8) & 255;
                        blue += color & 255;
                        count++;
                        if (quad.method_3360() && tintIndex < 0)
                        {
                            tintIndex = quad.comp_3722();
                        }
                    }
                }
            }
        }

        if (count <= 0)
        {
            return new VoxelFaceMaterial(averageSpriteColor(fallbackSprite), -1);
        }

        int color = 0xFF000000 | (((int)(red / count)) << 16) | (((int)(green / count)) << 8) | ((int)(blue / count));
        return new VoxelFaceMaterial(color, tintIndex);
    }

    /**
     * Same averaging as averageSideMaterial, for a single direction.
     */
    private static VoxelFaceMaterial averageFaceMaterial(List<class_10889> parts, net.minecraft.class_2350 direction, net.minecraft.class_1058 fallbackSprite)
    {
        long red = 0L;
        long green = 0L;
        long blue = 0L;
        int count = 0;
        int tintIndex = -1;
        for (class_10889 part : parts)
        {
            List<class_777> quads = part.method_68509(direction);
            for (class_777 quad : quads)
            {
                int color = averageSpriteColor(quad.comp_3724());
                red += (color >> 16) & 255;
                green += (color >> 8) & 255;
                blue += color & 255;
                count++;
                if (quad.method_3360() && tintIndex < 0)
                {
                    tintIndex = quad.comp_3722();
                }
            }

            if (quads.isEmpty())
            {
                for (class_777 quad : part.method_68509(null))
                {
                    if (quad.comp_3723() != direction)
                    {
                        continue;
                    }
                    int color = averageSpriteColor(quad.comp_3724());
                    red += (color >> 16) & 255;
                    green += (color >> 8) & 255;
                    blue += color & 255;
                    count++;
                    if (quad.method_3360() && tintIndex < 0)
                    {
                        tintIndex = quad.comp_3722();
                    }
                }
            }
        }

        if (count <= 0)
        {
            return new VoxelFaceMaterial(averageSpriteColor(fallbackSprite), -1);
        }

        int color = 0xFF000000 | (((int)(red / count)) << 16) | (((int)(green / count)) << 8) | ((int)(blue / count));
        return new VoxelFaceMaterial(color, tintIndex);
    }

    /**
     * Untinted when no face has a tint index. Otherwise leaf-tagged states take the foliage colour
     * and every other tinted state the grass colour.
     */
    private static VoxelTintType determineVoxelTintType(net.minecraft.class_2680 state, VoxelFaceMaterial top, VoxelFaceMaterial side, VoxelFaceMaterial bottom)
    {
        boolean tinted = top.tintIndex() >= 0 || side.tintIndex() >= 0 || bottom.tintIndex() >= 0;
        if (!tinted)
        {
            return VoxelTintType.NONE;
        }

        if (state.method_26164(net.minecraft.class_3481.field_15503))
        {
            return VoxelTintType.FOLIAGE;
        }

        return VoxelTintType.GRASS;
    }

    private static net.minecraft.class_2680 getMediumLodBlockState(ClientLevelSnapshot snapshot, int worldX, int worldY, int worldZ)
    {
        int chunkX = Math.floorDiv(worldX, 16);
        int chunkZ = Math.floorDiv(worldZ, 16);
        StaticChunkSnapshot chunk = snapshot.chunks.get(net.minecraft.class_1923.method_8331(chunkX, chunkZ));
        if (chunk == null)
        {
            return net.minecraft.class_2246.field_10124.method_9564();
        }

        net.minecraft.class_2680 state = chunk.getBlockState(worldX, worldY, worldZ);
        if (state.method_27852(net.minecraft.class_2246.field_10499))
        {
            return net.minecraft.class_2246.field_10124.method_9564();
        }

        return state;
    }

    /**
     * Voxel material for one state. Water and lava use the fixed materials. Everything else
     * averages the top, bottom and side faces of the state's model parts. The random source is
     * re-seeded to 0 before collecting parts, so a state always gets the same model variant.
     */
    private static VoxelMaterial buildVoxelMaterial(net.minecraft.class_776 blockRenderer, net.minecraft.class_2680 state, net.minecraft.class_5819 random, List<class_10889> parts)
    {
        if (state.method_26227().method_15767(net.minecraft.class_3486.field_15517))
        {
            return WATER_VOXEL_MATERIAL;
        }
        if (state.method_26227().method_15767(net.minecraft.class_3486.field_15518))
        {
            return LAVA_VOXEL_MATERIAL;
        }

        net.minecraft.class_1087 model = blockRenderer.method_3349(state);
        parts.clear();
        random.method_43052(0L);
        model.method_68513(random, parts);
        // A model with no parts falls back to its method_68511 sprite on all three faces,
        // untinted.
        if (parts.isEmpty())
        {
            VoxelFaceMaterial fallback = new VoxelFaceMaterial(averageSpriteColor(model.method_68511()), -1);
            return new VoxelMaterial(fallback, fallback, fallback, VoxelTintType.NONE);
        }

        VoxelFaceMaterial top = averageFaceMaterial(parts, net.minecraft.class_2350.field_11036, model.method_68511());
        VoxelFaceMaterial bottom = averageFaceMaterial(parts, net.minecraft.class_2350.field_11033, model.method_68511());
        VoxelFaceMaterial side = averageSideMaterial(parts, model.method_68511());
        VoxelTintType tintType = determineVoxelTintType(state, top, side, bottom);
        return new VoxelMaterial(top, side, bottom, tintType);
    }

    /**
     * Rebuilds the material table when the level changes, on the render thread. Every non-empty
     * state of every registered block is processed. field_10499 states map to the empty material,
     * and a state whose model throws also gets the empty material. putAll runs before retainAll,
     * so a worker reading during the swap finds either the old or the new material for a state
     * that exists in both tables.
     */
    private static void ensureVoxelMaterials(net.minecraft.class_310 minecraft)
    {
        if (VOXEL_MATERIAL_LEVEL == minecraft.field_1687)
        {
            return;
        }

        Map<class_2680, VoxelMaterial> built = new HashMap<>();
        VOXEL_SPRITE_COLOR_CACHE.clear();
        net.minecraft.class_776 blockRenderer = minecraft.method_1541();
        net.minecraft.class_5819 random = net.minecraft.class_5819.method_43049(0L);
        List<class_10889> parts = new ArrayList<>();
        for (net.minecraft.class_2248 block : net.minecraft.class_7923.field_41175)
        {
            for (net.minecraft.class_2680 state : block.method_9595().method_11662())
            {
                if (state.method_26215())
                {
                    continue;
                }
                if (state.method_27852(net.minecraft.class_2246.field_10499))
                {
                    built.put(state, EMPTY_VOXEL_MATERIAL);
                    continue;
                }

                VoxelMaterial material;
                try
                {
                    material = buildVoxelMaterial(blockRenderer, state, random, parts);
                }
                catch (Throwable ignored)
                {
                    material = EMPTY_VOXEL_MATERIAL;
                }
                built.put(state, material);
            }
        }

        VOXEL_MATERIAL_CACHE.putAll(built);
        VOXEL_MATERIAL_CACHE.keySet().retainAll(built.keySet());

        VOXEL_MATERIAL_LEVEL = minecraft.field_1687;
    }

    /**
     * Only lod 1 and lod 2 meshes go into the RAM cache; voxel meshes are rebuilt every time.
     */
    private static boolean shouldRamCache(TileLodKey key)
    {
        return switch(key.lod())
        {
            case VOXEL_LOD -> RAM_CACHE_VOXEL;
            case 1 -> RAM_CACHE_LOD1;
            case 2 -> RAM_CACHE_LOD2;
            default -> false;
        };
    }

    /**
     * Chunk data for one tile build, plus lookup caches that live as long as the snapshot. The
     * caches are plain HashMaps; each snapshot is used by the worker that built it, through
     * WORKER_SNAPSHOT.
     */
    @Environment(EnvType.CLIENT)
    private static final class ClientLevelSnapshot
    {
        private final Map<Long, StaticChunkSnapshot> chunks;
        private final Map<Long, TerrainSample> sampleCache = new HashMap<>();
        private final Map<Long, Integer> grassTintCache = new HashMap<>();
        private final Map<Long, Integer> foliageTintCache = new HashMap<>();
        private final Map<Long, Byte> waterDepthCache = new HashMap<>();

        private ClientLevelSnapshot(Map<Long, StaticChunkSnapshot> chunks)
        {
            this.chunks = chunks;
        }
    }

    /**
     * Depth below the topmost non-empty block of a cell. If that block is not water the result is
     * 0; otherwise the water blocks directly beneath are counted, up to 64. Results are cached per
     * block position as a byte, which holds 64.
     */
    private static int estimateWaterDepth(ClientLevelSnapshot snapshot, int worldX, int worldY, int worldZ, int step)
    {
        int waterX = worldX;
        int waterY = worldY;
        int waterZ = worldZ;
        boolean foundWater = false;

        outer:
        for (int y = step - 1; y >= 0; y--)
        {
            for (int z = 0; z < step; z++)
            {
                for (int x = 0; x < step; x++)
                {
                    class_2680 state = getSnapshotBlockState(snapshot, worldX + x, worldY + y, worldZ + z);
                    if (state == null || state.method_26215())
                    {
                        continue;
                    }

                    if (!state.method_26227().method_15767(net.minecraft.class_3486.field_15517))
                    {
                        return 0;
                    }

                    waterX = worldX + x;
                    waterY = worldY + y;
                    waterZ = worldZ + z;
                    foundWater = true;
                    break outer;
                }
            }
        }

        if (!foundWater)
        {
            return 0;
        }

        long key = net.minecraft.class_2338.method_10064(waterX, waterY, waterZ);
        Byte cached = snapshot.waterDepthCache.get(key);
        if (cached != null)
        {
            return cached;
        }

        int depth = 0;
        for (int dy = 1; dy <= 64; dy++)
        {
            class_2680 below = getSnapshotBlockState(snapshot, waterX, waterY - dy, waterZ);
            if (below == null || !below.method_26227().method_15767(net.minecraft.class_3486.field_15517))
            {
                break;
            }

            depth++;
        }

        snapshot.waterDepthCache.put(key, (byte) depth);
        return depth;
    }

    /**
     * Scales the RGB channels with rounding and keeps the original alpha, so translucent water
     * stays translucent.
     */
    private static int darkenWaterColor(int color, float factor)
    {
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;

        red = Math.max(0, Math.min(255, Math.round(red * factor)));
        green = Math.max(0, Math.min(255, Math.round(green * factor)));
        blue = Math.max(0, Math.min(255, Math.round(blue * factor)));

        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    private static VoxelFaceMaterial darkenWaterFace(VoxelFaceMaterial face, float factor)
    {
        return new VoxelFaceMaterial(darkenWaterColor(face.color(), factor), face.tintIndex());
    }

    /**
     * Example: depth 5 gives exp(-1.1), about 0.33. The result is a new record that no longer
     * equals WATER_VOXEL_MATERIAL, but buildVoxelMesh decides whether a cell is water before this
     * shading.
     */
    private static VoxelMaterial shadeWaterByDepth(VoxelMaterial material, int depth)
    {
        // Darken water exponentially with its depth, keeping the alpha channel
        float factor = Math.max(0.04F, (float) Math.exp(-depth * 0.22));

        return new VoxelMaterial(
                darkenWaterFace(material.top(), factor),
                darkenWaterFace(material.side(), factor),
                darkenWaterFace(material.bottom(), factor),
                material.tintType()
        );
    }

    /**
     * Non-empty sections of one chunk keyed by section y, plus the highest such y, which
     * findTerrainY uses to start its scan.
     */
    @Environment(EnvType.CLIENT)
    private static final class StaticChunkSnapshot
    {
        private final Map<Integer, net.minecraft.class_2826> sections;
        private final int highestSectionY;

        private StaticChunkSnapshot(Map<Integer, net.minecraft.class_2826> sections, int highestSectionY)
        {
            this.sections = sections;
            this.highestSectionY = highestSectionY;
        }

        /**
         * Block state at world coordinates. A missing section reads as the default state of
         * field_10124.
         */
        private net.minecraft.class_2680 getBlockState(int worldX, int worldY, int worldZ)
        {
            int sectionY = Math.floorDiv(worldY,16);
            net.minecraft.class_2826 section = sections.get(sectionY);
            if (section == null)
            {
                return net.minecraft.class_2246.field_10124.method_9564();
            }

            return section.method_12254(Math.floorMod(worldX,16),Math.floorMod(worldY,16),Math.floorMod(worldZ,16));
        }
    }

    /**
     * Per-tile GPU meshes. meshes is indexed by lod; queueNeededTiles only ever requests lod 1 and
     * 2 into it. bounds is set on the first upload and used for frustum culling.
     */
    @Environment(EnvType.CLIENT)
    private static final class TileState
    {
        private final LodMesh[] meshes = new LodMesh[]{null,null,null};
        private LodMesh voxelMesh;
        private class_238 bounds;
    }

    /**
     * One GPU buffer and what render needs to draw it. The chunk and section arrays are set only
     * for voxel meshes. sourceVersion -1 marks a mesh that was never built or was evicted.
     */
    @Environment(EnvType.CLIENT)
    private static final class LodMesh
    {
        private GpuBuffer gpu;
        private int vertexCount;
        private int sourceVersion = -1;
        private int[] chunkVertexCounts;
        private long[] chunkSectionMasks;
        private int[] chunkSectionVertexCounts;
    }

    @Environment(EnvType.CLIENT)
    private record TileKey(int tileX, int tileZ)
    {
    }

    /**
     * Tile plus lod; the unit of requests, builds, uploads and cache entries.
     */
    @Environment(EnvType.CLIENT)
    private record TileLodKey(int tileX, int tileZ, int lod)
    {
        private TileKey tile()
        {
            return new TileKey(tileX,tileZ);
        }
    }

    /**
     * One draw call: a vertex range in a buffer together with its two uniform slices.
     */
    @Environment(EnvType.CLIENT)
    private record PendingDraw(GpuBuffer gpu,
                               int vertexOffset,
                               int vertexCount,
                               GpuBufferSlice dynamicTransforms,
                               GpuBufferSlice lodControlSlice)
    {
    }

    @Environment(EnvType.CLIENT)
    private record TerrainSample(int x, int y, int z, int color)
    {
    }

    @Environment(EnvType.CLIENT)
    private record TreeSample(int x, int groundY, int z, int topY, int leafColor, int trunkColor)
    {
    }

    @Environment(EnvType.CLIENT)
    private record VoxelSample(VoxelMaterial material)
    {
    }

    @Environment(EnvType.CLIENT)
    private record CachedMesh(byte[] bytes,
                              int vertexCount,
                              int sourceVersion,
                              int[] chunkVertexCounts,
                              long[] chunkSectionMasks,
                              int[] chunkSectionVertexCounts)
    {
    }

    /**
     * Finished mesh bytes handed from a worker to the render thread, tagged with the generation
     * and source version that processUploads checks before use.
     */
    @Environment(EnvType.CLIENT)
    private record BuiltMesh(TileLodKey key,
                             byte[] bytes,
                             int vertexCount,
                             int generation,
                             int sourceVersion,
                             int[] chunkVertexCounts,
                             long[] chunkSectionMasks,
                             int[] chunkSectionVertexCounts)
    {
    }

    @Environment(EnvType.CLIENT)
    private enum VoxelTintType
    {
        NONE,
        GRASS,
        FOLIAGE
    }

    @Environment(EnvType.CLIENT)
    private record VoxelFaceMaterial(int color, int tintIndex)
    {
    }

    @Environment(EnvType.CLIENT)
    private record VoxelMaterial(VoxelFaceMaterial top,
                                 VoxelFaceMaterial side,
                                 VoxelFaceMaterial bottom,
                                 VoxelTintType tintType)
    {
    }
}
