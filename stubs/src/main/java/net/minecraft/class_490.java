// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The vanilla inventory screen. */
public class class_490 extends class_465<class_1723> {
    /**
     * Plain "Inventory" title, unlike Minecraft's translatable crafting title.
     */
    public class_490(class_1657 player) { super(player.field_7498, player.method_31548(), class_2561.method_43470("Inventory")); }

    /** drawBackground: the panel texture (nothing is drawn here) */
    @Override protected void method_2389(class_332 g, float delta, int mouseX, int mouseY) { }

    /** drawEntity(context, x1, y1, x2, y2, size, scale, mouseX, mouseY, entity): nothing is drawn */
    public static void method_2486(class_332 g, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY, class_1309 entity) { }
}
