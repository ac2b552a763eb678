// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.gmail.minecraftandmoar.gui.HoveredSlotAccess;

/**
 * HandledScreen: a screen of a screen handler's slots. The slot under the mouse is the focused slot;
 * a click on a slot picks up / puts down through the handler. Mixin would make it a HoveredSlotAccess and a HandledScreenAccessor.
 */
public abstract class class_465<T extends class_1703> extends class_437 implements HoveredSlotAccess, com.gmail.minecraftandmoar.mixin.HandledScreenAccessor {
    /** handler */
    protected final T field_2797;
    /** backgroundWidth, backgroundHeight */
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    /** x, y: the panel's top left */
    protected int field_2776;
    protected int field_2800;
    /** focusedSlot: the slot under the mouse */
    protected class_1735 field_2787;

    protected class_465(T handler, class_1661 inventory, class_2561 title) { super(title); this.field_2797 = handler; }

    /** getScreenHandler */
    public T method_17577() { return field_2797; }

    @Override public class_1735 eft$hoveredSlot() { return field_2787; }
    @Override public int getX() { return field_2776; }
    @Override public int getY() { return field_2800; }
    @Override public int getWidth() { return field_2792; }
    @Override public int getHeight() { return field_2779; }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** The enabled slot under the mouse, or null. */
    private class_1735 slotAt(double mx, double my) {
        for (class_1735 s : field_2797.field_7761)
            if (s.method_7682() && mx >= field_2776 + s.field_7873 - 1 && mx < field_2776 + s.field_7873 + 17
                    && my >= field_2800 + s.field_7872 - 1 && my < field_2800 + s.field_7872 + 17) return s;
        return null;
    }

    @Override public void method_16014(double mx, double my) { field_2787 = slotAt(mx, my); }

    /** render: background, widgets, then (moved to the panel) the slots and the foreground. */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        super.method_25394(g, mouseX, mouseY, delta);
        field_2787 = slotAt(mouseX, mouseY);
        g.method_51448().pushMatrix();
        g.method_51448().translate(field_2776, field_2800);
        for (class_1735 s : field_2797.field_7761) if (s.method_7682()) method_2385(g, s, mouseX, mouseY);
        method_2388(g, mouseX - field_2776, mouseY - field_2800);
        g.method_51448().popMatrix();
        method_2380(g, mouseX, mouseY);
    }

    /** renderBackground: the panel */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { method_2389(g, delta, mouseX, mouseY); }

    /** drawBackground */
    protected abstract void method_2389(class_332 g, float delta, int mouseX, int mouseY);

    /** drawForeground: the title */
    protected void method_2388(class_332 g, int mouseX, int mouseY) { g.method_51439(field_22793, field_22785, 8, 6, 0xFF404040, false); }

    /** drawSlot: its stack and count */
    protected void method_2385(class_332 g, class_1735 slot, int mouseX, int mouseY) {
        g.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
        g.method_51431(field_22793, slot.method_7677(), slot.field_7873, slot.field_7872);
    }

    /** drawMouseoverTooltip: the focused slot's stack, when nothing is carried */
    protected void method_2380(class_332 g, int x, int y) {
        if (field_2787 != null && field_2787.method_7681() && field_2797.method_34255().method_7960())
            g.method_51446(field_22793, field_2787.method_7677(), x, y);
    }

    /** isClickOutsideBounds */
    protected boolean method_2381(double mx, double my, int left, int top) {
        return mx < left || my < top || mx >= left + field_2792 || my >= top + field_2779;
    }

    /** onMouseClick: the click goes to the handler (the interaction manager's click; the server has the last word). */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 type) {
        if (slot != null) slotId = slot.field_7874;
        class_1657 player = field_22787 != null ? field_22787.field_1724 : null;
        // The click goes straight to the handler here, unlike Minecraft, which sends it to the
        // server through the interaction manager.
        field_2797.method_7593(slotId, button, type, player);
    }

    /** A pressed-button state reset (nothing is kept here). */
    protected void method_44339() { }

    /** mouseClicked: widgets first, then the slot under the mouse (Shift: quick move). */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        class_1735 slot = slotAt(click.comp_4798(), click.comp_4799());
        if (slot != null) {
            int button = click.method_74245();
            // The doubled flag is ignored here. Minecraft turns a double click into picking up all
            // matching items.
            class_1713 type = button == 2 ? class_1713.field_7796 : field_22787 != null && field_22787.method_74187() ? class_1713.field_7794 : class_1713.field_7790;
            method_2383(slot, slot.field_7874, button, type);
            return true;
        }
        // A click outside the panel does nothing here. Minecraft drops the carried stack.
        return !method_2381(click.comp_4798(), click.comp_4799(), field_2776, field_2800);
    }

    /** keyPressed: Esc or the inventory key closes it. */
    @Override
    public boolean method_25404(class_11908 key) {
        if (super.method_25404(key)) return true;
        // Only Esc (through super) and the inventory key are handled. Minecraft also handles the
        // hotbar number keys and the drop key.
        if (field_22787 != null && key.comp_4795() == field_22787.field_1690.field_1822.boundKey().method_1444()) { method_25419(); return true; }
        return false;
    }

    /** removed: the handler is closed (a carried stack goes back to the inventory) */
    @Override
    public void method_25432() { if (field_22787 != null && field_22787.field_1724 != null) field_2797.method_7595(field_22787.field_1724); }

    /** shouldPause */
    @Override public boolean method_25421() { return false; }
}
