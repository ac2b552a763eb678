// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The game options: the vanilla key bindings. */
public class class_315 {
    private static final class_304.class_11900 MISC = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "misc"));
    /** inventory, player list, drop, use, sneak, sprint, attack */
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, 69, MISC);
    public final class_304 field_1907 = new class_304("key.playerlist", class_3675.class_307.field_1668, 258, MISC);
    public final class_304 field_1869 = new class_304("key.drop", class_3675.class_307.field_1668, 81, MISC);

    /** write: saved to options.txt. */
    public void method_1640() { }
}
