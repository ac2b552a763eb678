// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ChunkSectionPos */
public record class_4076(int x, int y, int z) {
    /** from(chunkPos, sectionY) */
    public static class_4076 method_18681(class_1923 pos, int y) { return new class_4076(pos.field_9181, y, pos.field_9180); }
    /** getSectionCoord(blockCoord) */
    public static int method_18675(int coord) { return coord >> 4; }
    /** asLong(x, y, z) */
    public static long method_18685(int x, int y, int z) { return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20; }
}
