// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EntityRenderDispatcher */
public class class_898 {
    /** getLight(entity, tickDelta) */
    public int method_23839(class_1297 entity, float delta) { class_1937 w = entity.method_73183(); return w == null ? 15 << 20 : class_761.method_23794(w, class_2338.method_49637(entity.method_23317(), entity.method_23318(), entity.method_23321())); }
}

