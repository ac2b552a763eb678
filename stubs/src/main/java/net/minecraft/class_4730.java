// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SpriteIdentifier (material): atlas id and texture id. */
public class class_4730 {
    private final class_2960 atlas, texture;
    public class_4730(class_2960 atlas, class_2960 texture) { this.atlas = atlas; this.texture = texture; }
    /** getTextureId */
    public class_2960 method_24147() { return texture; }
    @Override public boolean equals(Object o) { return o instanceof class_4730 m && atlas.equals(m.atlas) && texture.equals(m.texture); }
    @Override public int hashCode() { return atlas.hashCode() * 31 + texture.hashCode(); }
    @Override public String toString() { return atlas + ":" + texture; }
}

