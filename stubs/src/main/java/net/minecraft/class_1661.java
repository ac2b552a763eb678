// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The player's inventory: 41 slots (hotbar 0-8), the selected hotbar slot. */
public class class_1661 implements class_1263 {
    /** player */
    public final class_1657 field_7546;
    private final class_1799[] stacks = new class_1799[41];
    private int selected;

    public class_1661(class_1657 player) { field_7546 = player; java.util.Arrays.fill(stacks, class_1799.field_8037); }
    /** getStack */
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    /** setStack */
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
    /** getSelectedSlot */
    public int method_67532() { return selected; }
    /** setSelectedSlot */
    public void method_61496(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
}
