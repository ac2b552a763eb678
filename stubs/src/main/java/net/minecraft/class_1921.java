// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** RenderLayer: named; drawing does nothing here. */
public class class_1921 {
    private final String name;
    public class_1921(String name) { this.name = name; }
    /** getItemEntityTranslucentCull(texture) */
    public static class_1921 method_29379(class_2960 texture) { return new class_1921("item_entity_translucent_cull"); }
    private com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode = com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382;
    private class_12247 setup;
    /** of(name, setup) */
    public static class_1921 method_75940(String name, class_12247 setup) { class_1921 l = new class_1921(name); l.setup = setup; if (setup != null && setup.pipeline != null) l.mode = setup.pipeline.getVertexFormatMode(); return l; }
    /** getDrawMode */
    public com.mojang.blaze3d.vertex.VertexFormat.class_5596 method_23033() { return mode; }
    public class_12247 setup() { return setup; }
    @Override public String toString() { return name; }

}
