// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ChunkSection: 16x16x16 block states (index (y * 16 + z) * 16 + x); every biome is plains. */
public class class_2826 {
    private final class_2680[] states = new class_2680[4096];
    /**
     * No palette or block counter: states are a plain array, so isEmpty rescans all 4096.
     */
    public class_2826() { java.util.Arrays.fill(states, class_2680.AIR); }
    /** getBlockState */
    public class_2680 method_12254(int x, int y, int z) { return states[(y << 8) | (z << 4) | x]; }
    /** setBlockState (unlocked) */
    public void method_12256(int x, int y, int z, class_2680 state) { states[(y << 8) | (z << 4) | x] = state; }
    /** isEmpty: only air */
    public boolean method_38292() { for (class_2680 s : states) if (!s.method_26215()) return false; return true; }
    /** getBiome (quart coordinates) */
    public class_6880<class_1959> method_38293(int x, int y, int z) { return () -> class_1959.PLAINS; }
}
