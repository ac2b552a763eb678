// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** WorldRenderer: nothing is drawn; no section is visible or compiled. */
public class class_761 implements com.gmail.minecraftandmoar.mixin.LevelRendererInvoker {
    /** visible sections */
    final it.unimi.dsi.fastutil.objects.ObjectArrayList<class_846.class_851> field_45616 = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
    /** the view area (chunk render sections) */
    final class_769 field_4112 = new class_769();
    @Override public it.unimi.dsi.fastutil.objects.ObjectArrayList<class_846.class_851> tarkraft$getVisibleSections() { return field_45616; }
    @Override public class_769 tarkraft$getViewArea() { return field_4112; }
    @Override public class_11532 tarkraft$prepareChunkRenders(org.joml.Matrix4fc projection, double x, double y, double z) { return method_72157(projection, x, y, z); }
    /** prepares the chunk render lists for a camera */
    class_11532 method_72157(org.joml.Matrix4fc projection, double x, double y, double z) { return new class_11532(); }
    /** getTranslucentFramebuffer: none (no fabulous graphics) */
    public class_276 method_29364() { return null; }
    /** getLightmapCoordinates(world, pos): sky light 15, block light 0 in the empty world */
    public static int method_23794(class_1937 world, class_2338 pos) { return world.method_8314(class_1944.field_9284, pos) << 20 | world.method_8314(class_1944.field_9282, pos) << 4; }
    /** the frustum of the frame (the stand-in's sees every box) */
    public class_4604 method_62222() { return new class_4604(); }
    /** schedules a chunk's sections for rebuild */

    public void method_65201(class_1923 pos) {}
    /** isRenderingReady(pos): no section is ever compiled */
    public boolean method_40050(class_2338 pos) { return false; }
    /** schedules the sections in a box (section coordinates) for rebuild */
    public void method_62219(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}
}
