// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.gmail.minecraftandmoar.mixin.SlotPosAccessor;

/** Slot: one stack of an inventory shown at x/y of a handled screen. Mixin would make it a SlotPosAccessor. */
public class class_1735 implements SlotPosAccessor {
    /** inventory */
    public final class_1263 field_7871;
    private final int index;
    /** x, y (relative to the screen's panel) */
    public int field_7873, field_7872;
    /** id: its place in the handler's slot list */
    public int field_7874;

    public class_1735(class_1263 inventory, int index, int x, int y) { field_7871 = inventory; this.index = index; field_7873 = x; field_7872 = y; }

    /** getStack / hasStack / setStack */
    public class_1799 method_7677() { return field_7871.method_5438(index); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public void method_7673(class_1799 stack) { field_7871.method_5447(index, stack); }
    /** isEnabled */
    public boolean method_7682() { return true; }
    /** getIndex: the index in its inventory */
    public int method_34266() { return index; }

    @Override public void eft$setX(int x) { field_7873 = x; }
    @Override public void eft$setY(int y) { field_7872 = y; }
}
