// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** CreativeInventoryScreen */
public class class_481 extends class_465<class_1703> {
    /**
     * No panel texture is drawn, unlike Minecraft.
     */
    public class_481(class_1703 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
    @Override protected void method_2389(class_332 g, float delta, int mouseX, int mouseY) { }
}
