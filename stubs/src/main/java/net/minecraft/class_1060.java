// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** TextureManager: keeps registered textures by id. */
public class class_1060 {
    /**
     * Ids never registered give null from getTexture here; the game loads them from resources
     * instead.
     */
    private final java.util.Map<class_2960, class_1044> textures = new java.util.HashMap<>();
    /** registerTexture */
    public void method_4616(class_2960 id, class_1044 texture) { class_1044 old = textures.put(id, texture); if (old != null && old != texture) old.close(); }
    /** destroyTexture */
    public void method_4615(class_2960 id) { class_1044 old = textures.remove(id); if (old != null) old.close(); }
    /** bindTexture(id): nothing to bind */
    public void method_22813(class_2960 id) { }
    /** getTexture */
    public class_1044 method_4619(class_2960 id) { return textures.get(id); }
}

