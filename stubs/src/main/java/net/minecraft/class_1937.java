// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The world: empty air, raycasts miss, no entities. */
public class class_1937 implements class_1920 {
    protected float rainGradient, thunderGradient;
    protected long time, timeOfDay;
    /** random */
    public final class_5819 field_9229 = class_5819.method_43053();

    /** raycast: always a miss at the end of the ray */
    public class_3965 method_17742(class_3959 c) {
        class_243 d = c.end.method_1020(c.start);
        class_2350 side = Math.abs(d.field_1351) >= Math.max(Math.abs(d.field_1352), Math.abs(d.field_1350)) ? (d.field_1351 > 0 ? class_2350.field_11033 : class_2350.field_11036)
                : Math.abs(d.field_1352) >= Math.abs(d.field_1350) ? (d.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034) : (d.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035);
        return class_3965.method_17778(c.end, side, class_2338.method_49637(c.end.field_1352, c.end.field_1351, c.end.field_1350));
    }
    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) { return class_2680.AIR; }
    /** getFluidState */
    public class_3610 method_8316(class_2338 pos) { return class_3610.EMPTY; }
    /** getBlockCollisions / getEntityCollisions: none */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) { return java.util.List.of(); }
    public java.util.List<class_265> method_20743(class_1297 entity, class_238 box) { return java.util.List.of(); }
    /** isChunkLoaded: every chunk is loaded (and empty) */
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    /** getTopY(heightmap, x, z): the bottom, nothing stands on empty air */
    public int method_8624(class_2902.class_2903 type, int x, int z) { return -64; }
    /** getSeaLevel */
    public int method_8615() { return 63; }
    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) { return () -> class_1959.PLAINS; }
    /** get/set rain and thunder gradient */
    public float method_8430(float delta) { return rainGradient; }
    /**
     * Both gradient getters ignore delta here; Minecraft interpolates between the previous tick's
     * gradient and the current one.
     */
    public float method_8478(float delta) { return thunderGradient; }
    /**
     * Both setters store the value unclamped and keep no previous value, while Minecraft clamps to
     * 0..1 and sets the previous and current gradient alike.
     */
    public void method_8519(float v) { rainGradient = v; }
    public void method_8496(float v) { thunderGradient = v; }
    /** getTime / getTimeOfDay */
    public long method_75260() { return time; }
    public long method_8532() { return timeOfDay; }
    /** getLightLevel(type, pos): open sky everywhere, no block light */
    public int method_8314(class_1944 type, class_2338 pos) { return type == class_1944.field_9284 ? 15 : 0; }
    /** playSound(x, y, z, sound, category, volume, pitch, useDistance): the client plays it, so it is printed */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        host.HostRunner.print("sound " + sound.comp_3319() + " " + volume + " " + pitch);
    }
    /** getEntityById: no entities */


    public class_1297 method_8469(int id) { return null; }
    /** getBottomY / getTopYInclusive */
    public int method_31607() { return -64; }
    public int method_31600() { return 319; }
    /** getBottomSectionCoord / getTopSectionCoord / countVerticalSections / sectionIndexToCoord */
    public int method_32891() { return -4; }
    public int method_31597() { return 19; }
    public int method_32890() { return 24; }
    public int method_31604(int index) { return index + method_32891(); }
    /** getPlayerByUuid: no players */ public class_1657 method_18470(java.util.UUID uuid) { return null; }
    /** isSkyVisible: empty air, the sky is seen from everywhere */
    public boolean method_8311(class_2338 pos) { return true; }
    /** isClient */ public boolean method_8608() { return this instanceof class_638; }
    /** getEntitiesByClass(type, box, predicate): no entities */
    public <T extends class_1297> java.util.List<T> method_8390(Class<T> type, class_238 box, java.util.function.Predicate<? super T> predicate) { return java.util.List.of(); }
    private final class_2784 border = new class_2784();
    /** getWorldBorder */ public class_2784 method_8621() { return border; }
}

