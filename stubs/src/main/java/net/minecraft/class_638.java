// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_5271 properties = new class_5271();
    /** getLevelProperties */
    public class_5271 method_28104() { return properties; }
    /** ClientWorld.Properties */
    public static class class_5271 {
        private boolean raining;
        /** isRaining / setRaining */
        public boolean method_156() { return raining; }
        public void method_157(boolean raining) { this.raining = raining; }
    }
    private final class_631 chunkManager = new class_631();
    private final java.util.List<class_1297> entities = new java.util.ArrayList<>();
    /**
     * Every world reports the overworld key here, unlike Minecraft, which gives the key of its own
     * dimension.
     */
    private static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", "overworld"));
    /** getChunkManager */
    public class_631 method_2935() { return chunkManager; }
    /** isChunkLoaded: the server sends the chunks around the player, so those in the chunk map's range are loaded. */
    @Override public boolean method_8393(int chunkX, int chunkZ) { return chunkManager.tarkraft$getStorage().tarkraft$inRange(chunkX, chunkZ); }
    /** addEntity: replaces an entity of the same id */
    public void method_53875(class_1297 entity) { entities.removeIf(e -> e.method_5628() == entity.method_5628()); entities.add(entity); }
    /** getEntity(uuid) */
    public class_1297 method_66347(java.util.UUID uuid) { for (class_1297 e : entities) if (e.method_5667().equals(uuid)) return e; return null; }
    /** getEntities */

    public Iterable<class_1297> method_18112() { entities.removeIf(class_1297::method_31481); return java.util.List.copyOf(entities); }
    @Override public class_1297 method_8469(int id) { for (class_1297 e : entities) if (e.method_5628() == id) return e; return null; }
    /** tickEntities: the host runner calls it once a client tick; the world clock (getTime) advances one tick, removed entities leave the world, then each other entity ticks once. */
    public void method_18116() { time++; entities.removeIf(class_1297::method_31481); for (class_1297 e : java.util.List.copyOf(entities)) { e.field_6012++; e.method_5773(); } }
    /** getRegistryKey */
    public class_5321<class_1937> method_27983() { return OVERWORLD; }
    /** getDimension */
    public class_2874 method_8597() { return new class_2874(true); }
    /** palettes factory for chunk parsing (the stand-in's chunk sections need none) */
    public Object method_74142() { return null; }
    /** getLightingProvider */
    public class_3568 method_22336() { return chunkManager.method_12130(); }
    /** enqueueChunkUpdate: runs at once */
    public void method_38536(Runnable task) { task.run(); }
    /** resetChunkColor */
    public void method_23782(class_1923 pos) {}
    /** scheduleBlockRenders over a box of section coordinates: nothing is drawn */
    public void method_62146(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}
    @Override public class_1657 method_18470(java.util.UUID uuid) { for (class_1297 e : entities) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p; return null; }
    /** getEnvironmentAttributes: every attribute at its default */
    public class_12206.Values method_75728() { return new class_12206.Values(); }
}

