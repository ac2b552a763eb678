// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    /**
     * These elements carry no type, count or index, unlike the real ones.
     */
    public static final VertexFormatElement POSITION = new VertexFormatElement(), COLOR = new VertexFormatElement(), UV0 = new VertexFormatElement(),
        UV1 = new VertexFormatElement(), UV2 = new VertexFormatElement(), NORMAL = new VertexFormatElement();
}
