/*
 * Tests how the client handles the server's map and model messages, using run, recv, until and
 * field from EffectsTest. A `tarkov:map_packet` for a known map copies that map's bundled region
 * files into config/eftmod/static_maps/<map>/region and activates StaticMapManager. Chunks come
 * either from that region storage or, for a downloaded map, from the client. The LOD renderer
 * reads the same region files, and its private types are driven by reflection to check the quads
 * it builds. Model messages fill EFTModMain's model caches, which a culling executor and a
 * clearmodels message work on.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.EffectsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.EFTModMain.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The world's static content: the server's map (`tarkov:map_packet`) and placed models (`tarkov:models`). */
class StaticMapTest {
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    static final Path MAPS = Path.of("config/eftmod/static_maps");

    static String map(String name) { return recv("map_packet", MapPacket.PACKET_CODEC, new MapPacket(name)); }

    /**
     * Deletes in reverse path order so files go before their folders. The map starts from an empty
     * region folder.
     */
    static Path freshRegionDir(String map) throws Exception {
        Path dir = MAPS.resolve(map).resolve("region");
        if (Files.exists(dir)) try (var s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        return Files.createDirectories(dir);
    }

    static byte[] bundled(String file) throws Exception {
        // Reads a bundled region file from the test classpath, the same content the mod is
        // expected to install.
        try (var in = StaticMapTest.class.getResourceAsStream("/configs/maps/world_woods/region/" + file)) {
            return in.readAllBytes();
        }
    }

    @Test
    void mapPacketInstallsTheBundledRegionFilesAndActivatesTheMapInTheClientWorld() throws Exception {
        Path dir = freshRegionDir("world_woods");
        // Three files set the install rules: an existing bundled file is kept as is, a stale .mca
        // is removed, and a non-region file is left alone.
        Files.writeString(dir.resolve("r.1.0.mca"), "keep"); // an existing cache file stays
        Files.writeString(dir.resolve("r.9.9.mca"), "stale"); // no longer bundled
        Files.writeString(dir.resolve("notes.txt"), "mine"); // not a region file
        try {
            // "world_woods_2" names the woods map by prefix.
            List<String> out = new ArrayList<>(run("join", map("world_woods_2"), "tick"));
            assertEquals("keep", Files.readString(dir.resolve("r.1.0.mca")));
            assertArrayEquals(bundled("r.0.0.mca"), Files.readAllBytes(dir.resolve("r.0.0.mca")));
            assertFalse(Files.exists(dir.resolve("r.9.9.mca")));
            assertEquals("mine", Files.readString(dir.resolve("notes.txt")));
            // The woods map uses region storage, not the client's own chunks.
            assertTrue(StaticMapManager.isActive() && !StaticMapManager.isLiveClientMap());
            // The region storage loads the player's area; its chunks are installed into the client's chunk cache.
            var cache = mc().field_1687.method_2935();
            // Chunks (0, 0) and (1, 1) are around the player's spawn, so both must reach the
            // client chunk cache.
            out.addAll(until(() -> cache.method_2857(0, 0, null, false) != null && cache.method_2857(1, 1, null, false) != null));
            out.addAll(run("hold key.forward", "tick", "release key.forward")); // a later tick listener still runs
            assertTrue(out.stream().anyMatch(l -> l.startsWith("sent tarkov:movement")), out.toString());
            quiet(out);
        } finally {
            // Leaving in finally makes sure a failed check does not leave the map active for later
            // tests.
            run("leave");
        }
        assertNull(StaticMapManager.getServerWorld()); // disconnect forgets the map
        quiet(run("join", map("factory"), "tick 5")); // not a static map
        // No folder is created for factory, and nothing is activated.
        assertFalse(Files.exists(MAPS.resolve("factory")) || StaticMapManager.isActive());
    }

    /**
     * Reads a static map field of StaticLodRenderer by name, with a null instance.
     */
    static Map<?, ?> lod(String name) throws Exception { return (Map<?, ?>) field(StaticLodRenderer.class, name, null); }

    @Test
    void liveClientMapActivatesAndTheLodRendererReadsItsRegionFiles() throws Exception {
        // A downloaded map uses the client's chunks and needs no region storage, so it activates
        // here; its LOD also reads the region files on disk.
        Path dir = freshRegionDir("world_chernarus");
        for (String f : new String[] {"r.0.0.mca", "r.1.0.mca"}) Files.write(dir.resolve(f), bundled(f));
        List<String> out = new ArrayList<>(run("join"));
        // The player is placed inside chunk (0, 0) before the map arrives, so the LOD starts
        // around there.
        mc().field_1724.method_5814(8, 70, 8);
        try {
            out.addAll(run(map("world_chernarus"), "tick"));
            assertTrue(StaticMapManager.isActive() && StaticMapManager.isLiveClientMap());
            // Chunk keys are packed chunk positions with z in the high 32 bits. Chunk (32, 0) is
            // the first chunk of r.1.0, whose 32-chunk region starts at x 32, so its key is 32L.
            var cache = lod("SOURCE_CHUNK_CACHE"); // chunks 0,0 and 32,0 from r.0.0 and r.1.0
            out.addAll(until(() -> cache.containsKey(0L) && cache.containsKey(32L)));
            quiet(out);
        } finally {
            run("leave");
        }
        assertFalse(StaticMapManager.isActive());
        // Leaving deactivates the map, which empties the open region file map.
        assertTrue(lod("REGION_FILES").isEmpty()); // closed on deactivation
    }

    /** Quads of the building LOD over one chunk of stone ground (y 64-68) under oak planks at y 69, x 2-5, z 3-4. */
    static List<float[]> buildingLodQuads() throws Exception {
        // The section is put at index 4, so local y 0..4 becomes world y 64..68 and the planks at
        // local 5 are at y 69.
        var section = new net.minecraft.class_2826();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            for (int y = 0; y <= 4; y++) section.method_12256(x, y, z, net.minecraft.class_2246.field_10340.method_9564());
            if (x >= 2 && x <= 5 && z >= 3 && z <= 4) section.method_12256(x, 5, z, net.minecraft.class_2246.field_10161.method_9564());
        }
        String lod = StaticLodRenderer.class.getName();
        // The snapshot and tile types are private nested classes, so they are built and called by
        // reflection with setAccessible.
        var chunk = Class.forName(lod + "$StaticChunkSnapshot").getDeclaredConstructor(Map.class, int.class);
        var snapshotType = Class.forName(lod + "$ClientLevelSnapshot");
        var snapshot = snapshotType.getDeclaredConstructor(Map.class);
        var build = StaticLodRenderer.class.getDeclaredMethod("addBuildingLod", net.minecraft.class_287.class, snapshotType,
                Class.forName(lod + "$TileKey"), int.class, int.class, int.class);
        for (var m : new java.lang.reflect.AccessibleObject[] {chunk, snapshot, build}) m.setAccessible(true);
        var builder = new net.minecraft.class_287(new net.minecraft.class_9799(786432),
                com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27379, net.minecraft.class_290.field_1576);
        // The tile key is null and the offsets are 0, so the quads come out in the chunk's own
        // block coordinates.
        build.invoke(null, builder, snapshot.newInstance(Map.of(net.minecraft.class_1923.method_8331(0, 0), chunk.newInstance(Map.of(4, section), 4))), null, 0, 0, 0);
        var bytes = builder.method_60800().method_60818();
        List<float[]> quads = new ArrayList<>(); // per quad: its x span and z span
        // Reads the built buffer as groups of six 16-byte vertices. The float at offset 0 is x and
        // at offset 8 is z, which give each group's x and z spans.
        for (int at = 0; at < bytes.limit(); at += 6 * 16) {
            float[] span = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int v = at; v < at + 6 * 16; v += 16) {
                span[0] = Math.min(span[0], bytes.getFloat(v)); span[1] = Math.max(span[1], bytes.getFloat(v));
                span[2] = Math.min(span[2], bytes.getFloat(v + 8)); span[3] = Math.max(span[3], bytes.getFloat(v + 8));
            }
            quads.add(span);
        }
        return quads;
    }

    @Test
    void buildingLodClosesTheSouthAndEastSidesOfATwoBlockThickWall() throws Exception {
        run("join");
        var active = StaticMapManager.class.getDeclaredField("activeLevel");
        active.setAccessible(true);
        // The level is set straight into the private field because addBuildingLod samples ground
        // there. It is cleared again in finally.
        active.set(null, mc().field_1687); // ground is sampled in the static map's level
        try {
            List<float[]> quads = buildingLodQuads();
            // The planks span x 2..5 and z 3..4. Their south face is at z 5 from x 2 to 6, and
            // their east face at x 6 from z 3 to 5. Each must appear exactly once.
            assertEquals(1, quads.stream().filter(q -> q[2] == 5 && q[3] == 5 && q[0] == 2 && q[1] == 6).count(), "south side");
            assertEquals(1, quads.stream().filter(q -> q[0] == 6 && q[1] == 6 && q[2] == 3 && q[3] == 5).count(), "east side");
        } finally {
            active.set(null, null);
            run("leave");
        }
    }

    static String model(String id, UUID uuid, float x) {
        // A model packet at (x, 0, 5), with the other five numbers all 0.
        return recv("models", ModelsPacket.PACKET_CODEC, new ModelsPacket(id, uuid.toString(), x, 0, 5, 0, 0, 0));
    }

    @Test
    void placedModelsAreCulledByDistanceAndClearedTogether() throws Exception {
        UUID near = UUID.randomUUID(), far = UUID.randomUUID();
        // A clearmodels message first empties the caches. Then one model is placed 5 blocks out
        // and one 500 blocks out.
        List<String> out = new ArrayList<>(run("join", model("clearmodels", near, 0), "tick",
                model("crate", near, 5), model("crate", far, 500), "tick"));
        assertEquals(2, EFTModMain.MODEL_LIST_CACHE.size());
        // Cull data is written off the tick thread, so the test waits for the far model's entry.
        out.addAll(until(() -> EFTModMain.CULL_DATA.containsKey(far))); // via the culling executor
        assertTrue(EFTModMain.VISIBLE_MODELS.containsKey(near));
        assertFalse(EFTModMain.VISIBLE_MODELS.containsKey(far) || EFTModMain.CULL_DATA.get(far).visible); // past 160 blocks
        int world = EFTModMain.WORLD_ID;
        out.addAll(run(model("clearmodels", near, 0), "tick", "frame"));
        assertTrue(EFTModMain.MODELS_TO_RENDER.isEmpty() && EFTModMain.MODEL_LIST_CACHE.isEmpty()
                && EFTModMain.VISIBLE_MODELS.isEmpty() && EFTModMain.CULL_DATA.isEmpty());
        // A clear also increases WORLD_ID by one.
        assertEquals(world + 1, EFTModMain.WORLD_ID);
        // Setting room size to 0 and ticking 10 times proves the room probe still runs after the
        // clear, because it puts back 1 and outdoors.
        ClientAcoustics.ROOM_SIZE = 0f; // the room probe's tick, every 10 world ticks: air is open and large
        out.addAll(run("tick 10"));
        assertTrue(ClientAcoustics.ROOM_SIZE == 1f && !ClientAcoustics.IS_INDOORS);
        quiet(out);
    }
}
