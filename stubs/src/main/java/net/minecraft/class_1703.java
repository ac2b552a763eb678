// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1703 {
    /** slots */
    public final java.util.List<class_1735> field_7761 = new java.util.ArrayList<>();

    /** addSlot: the slot's id is its place in the list. */
    protected class_1735 method_7621(class_1735 slot) { slot.field_7874 = field_7761.size(); field_7761.add(slot); return slot; }

    /** onClosed: a carried stack goes back into the player's inventory (first empty main or hotbar slot). */
    public void method_7595(class_1657 player) {
        class_1799 held = method_34255();
        if (held.method_7960()) return;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_7960()) { inv.method_5447(i, held); method_34254(class_1799.field_8037); return; }
    }


    /** onSlotClick: PICKUP swaps the cursor stack with the slot's stack (the client's prediction; the server decides). */
    public void method_7593(int slotId, int button, class_1713 action, class_1657 player) {
        if (action != class_1713.field_7790 || slotId < 0 || slotId >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotId);
        class_1799 held = method_34255();
        method_34254(slot.method_7677());
        slot.method_7673(held);
    }
    private class_1799 cursorStack = class_1799.field_8037;
    /** getCursorStack / setCursorStack */
    public class_1799 method_34255() { return cursorStack; }
    public void method_34254(class_1799 stack) { cursorStack = stack; }
}
