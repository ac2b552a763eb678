// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_2804 {
    /** the 2048 bytes of 4-bit light values */ public final byte[] data;
    /**
     * Allocates the bytes at once, where ChunkNibbleArray leaves them null until written.
     */
    public class_2804() { this(new byte[2048]); }
    public class_2804(byte[] data) { this.data = data; }
    /** copy */ public class_2804 method_12144() { return new class_2804(data.clone()); }
}
