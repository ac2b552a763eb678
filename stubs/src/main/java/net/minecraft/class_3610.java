// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FluidState */
public class class_3610 {
    public static final class_3610 EMPTY = new class_3610();
    /** the still water and lava states */
    public static final class_3610 WATER = new class_3610(), LAVA = new class_3610();
    /** isIn */
    public boolean method_15767(class_6862<class_3610> tag) { return tag.contains(this); }
    /** isEmpty */
    public boolean method_15769() { return this == EMPTY; }
    /** getFluid */ public class_3611 method_15772() { return this == WATER ? class_3611.WATER : this == LAVA ? class_3611.LAVA : class_3611.EMPTY; }
}

