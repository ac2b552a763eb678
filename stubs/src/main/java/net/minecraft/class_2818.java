// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** WorldChunk: a position and its section array (empty sections where none was given). */
public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2826[] sections;
    private final java.util.Map<class_2902.class_2903, long[]> heightmaps = new java.util.EnumMap<>(class_2902.class_2903.class);
    private boolean lightOn;
    public class_2818(class_1937 world, class_1923 pos, Object upgradeData, class_6755 blockTicks, class_6755 fluidTicks, long inhabitedTime,
                      class_2826[] sections, Object entityLoader, class_6749 blendingData) {
        // Only world, pos and sections are kept; upgrade data, ticks, inhabited time, entity
        // loader and blending data are dropped, unlike WorldChunk, which keeps them.
        this.world = world;
        this.pos = pos;
        this.sections = new class_2826[world.method_32890()];
        for (int i = 0; i < this.sections.length; i++) this.sections[i] = sections != null && i < sections.length && sections[i] != null ? sections[i] : new class_2826();
    }
    /** getPos */
    public class_1923 method_12004() { return pos; }
    /** getSectionArray */
    public class_2826[] method_12006() { return sections; }
    /** getBlockState */
    public class_2680 method_8320(class_2338 p) {
        int i = (p.method_10264() >> 4) - world.method_32891();
        return i < 0 || i >= sections.length ? class_2680.AIR : sections[i].method_12254(p.method_10263() & 15, p.method_10264() & 15, p.method_10260() & 15);
    }
    /** setHeightmap */
    public void method_12037(class_2902.class_2903 type, long[] data) { heightmaps.put(type, data); }
    /** setLightOn */
    public void method_12020(boolean lightOn) { this.lightOn = lightOn; }
}
