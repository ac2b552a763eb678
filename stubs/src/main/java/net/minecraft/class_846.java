// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_846 {
    /** BuiltChunk: a render section */
    public static class class_851 {
        private final long sectionPos;
        public class_851(long sectionPos) { this.sectionPos = sectionPos; }
        /** its built buffers (never any in the stand-in) */
        public class_11517 method_72052() { return new class_11517(); }
        /** its section position, packed */
        public long method_62975() { return sectionPos; }
        /** getBoundingBox: the 16-block cube of its section position */
        public class_238 method_40051() { int x = (int) (sectionPos >> 42) * 16, y = (int) (sectionPos << 44 >> 44) * 16, z = (int) (sectionPos << 22 >> 42) * 16; return new class_238(x, y, z, x + 16, y + 16, z + 16); }
    }
}
