// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ClientChunkManager: the chunks the server sent, in a square map around the player. */
public class class_631 implements com.gmail.minecraftandmoar.mixin.TarkraftClientChunkCacheAccessor {
    /** chunks */
    volatile class_3681 field_16246 = new class_3681(method_20230(12));
    private final class_3568 lightingProvider = new class_3568();

    @Override public class_3681 tarkraft$getStorage() { return field_16246; }
    /** getLightingProvider */
    public class_3568 method_12130() { return lightingProvider; }
    private static int method_20230(int loadDistance) { return Math.max(2, loadDistance) + 3; }
    /** updateLoadDistance: a new map of that radius, keeping the chunks still in range. */
    public void method_20180(int loadDistance) {
        class_3681 old = field_16246, map = new class_3681(method_20230(loadDistance));
        for (int i = 0; i < old.field_16251.length(); i++) {
            class_2818 c = old.field_16251.get(i);
            if (c != null && map.method_16034(c.method_12004().field_9181, c.method_12004().field_9180))
                map.method_16031(map.method_16027(c.method_12004().field_9181, c.method_12004().field_9180), c);
        }
        field_16246 = map;
    }
    /** unload */
    public void method_2859(class_1923 pos) {
        class_3681 map = field_16246;
        if (!map.method_16034(pos.field_9181, pos.field_9180)) return;
        int i = map.method_16027(pos.field_9181, pos.field_9180);
        class_2818 c = map.field_16251.get(i);
        if (c != null && c.method_12004().equals(pos)) map.method_16031(i, null);
    }
    /** getChunk(x, z, status, create): the chunk held for that position, or null. */
    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        class_3681 map = field_16246;
        // Gives null whenever the chunk is missing, whatever create says. Minecraft returns its
        // empty chunk when create is true.
        if (!map.method_16034(x, z)) return null;
        class_2818 c = map.field_16251.get(map.method_16027(x, z));
        return c != null && c.method_12004().field_9181 == x && c.method_12004().field_9180 == z ? c : null;
    }

    /** ClientChunkMap: a ring buffer of chunks; its centre is the player's chunk (the server keeps it there). */
    public static class class_3681 implements com.gmail.minecraftandmoar.mixin.TarkraftClientChunkCacheStorageAccessor {
        /** radius, diameter */
        final int field_19143, field_19144;
        /** chunks */
        final java.util.concurrent.atomic.AtomicReferenceArray<class_2818> field_16251;
        class_3681(int radius) { field_19143 = radius; field_19144 = radius * 2 + 1; field_16251 = new java.util.concurrent.atomic.AtomicReferenceArray<>(field_19144 * field_19144); }
        /**
         * The centre is read from the player's chunk on every call, unlike Minecraft, where the
         * server's centre packets set it.
         */
        private static class_1923 center() { class_746 p = class_310.method_1551().field_1724; return p == null ? new class_1923(0, 0) : p.method_31476(); }
        /** getIndex */
        int method_16027(int x, int z) { return Math.floorMod(z, field_19144) * field_19144 + Math.floorMod(x, field_19144); }
        /** isInRadius */
        boolean method_16034(int x, int z) { class_1923 c = center(); return Math.abs(x - c.field_9181) <= field_19143 && Math.abs(z - c.field_9180) <= field_19143; }
        /** set */
        void method_16031(int index, class_2818 chunk) { field_16251.set(index, chunk); }
        @Override public java.util.concurrent.atomic.AtomicReferenceArray<class_2818> tarkraft$getChunks() { return field_16251; }
        @Override public int tarkraft$getIndex(int x, int z) { return method_16027(x, z); }
        @Override public boolean tarkraft$inRange(int x, int z) { return method_16034(x, z); }
        @Override public void tarkraft$replace(int index, class_2818 chunk) { method_16031(index, chunk); }
    }
}
