// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Fluid: empty, water, lava. */
public class class_3611 {
    public static final class_3611 EMPTY = new class_3611(), WATER = new class_3611(), LAVA = new class_3611();
}
