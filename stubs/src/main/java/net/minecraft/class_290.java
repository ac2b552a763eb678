// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** VertexFormats */
public class class_290 {
    /**
     * Unlike the game, every element here is the position element.
     */
    private static com.mojang.blaze3d.vertex.VertexFormat f(String... names) { com.mojang.blaze3d.vertex.VertexFormat.Builder b = com.mojang.blaze3d.vertex.VertexFormat.builder(); for (String n : names) b.add(n, com.mojang.blaze3d.vertex.VertexFormatElement.POSITION); return b.build(); }
    public static final com.mojang.blaze3d.vertex.VertexFormat field_1592 = f("Position"), field_1576 = f("Position", "Color"), field_1575 = f("Position", "UV0", "Color", "UV2"),
        field_1580 = f("Position", "Color", "UV0", "UV1", "UV2", "Normal"), field_1585 = f("Position", "UV0"), field_1584 = f("Position", "UV0", "Color");
}
