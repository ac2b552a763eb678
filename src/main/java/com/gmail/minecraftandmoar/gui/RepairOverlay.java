package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_10192;
import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_5481;
import net.minecraft.class_9334;

/// The repair affordance on container screens: a small right click menu on a repairable item in
/// the player's inventory, listing who can repair it, and the repair window that opens for the
/// one that was picked.
///
/// Everything is keyed on the inventory slot. The window asks RepairClient for a quote on that
/// slot and repairer, shows a durability bar with a draggable target, and sends the repair
/// request for the chosen point.
@Environment(EnvType.CLIENT)
public final class RepairOverlay {
    private RepairOverlay() {}


    @Environment(EnvType.CLIENT)
    private enum Mode { NONE, MENU, PANEL }
    /**
     * One overlay for the whole client. NONE lets every input through to vanilla.
     */
    private static Mode mode = Mode.NONE;

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // only container screens, and not the creative inventory
            if (!(screen instanceof class_465<?> handled) || screen instanceof class_481) {
                return;
            }
            // Each allow* callback returns false to cancel the event, so a handler answering true
            // keeps the input from vanilla. These listeners are registered per screen on every
            // init, and they all share the static state below.
            ScreenMouseEvents.allowMouseClick(screen).register((s, e) -> !mouseClicked(handled, e.comp_4798(), e.comp_4799(), e.method_74245()));
            ScreenMouseEvents.allowMouseDrag(screen).register((s, e, dx, dy) -> !mouseDragged(e.comp_4798(), e.method_74245()));
            ScreenMouseEvents.allowMouseRelease(screen).register((s, e) -> !mouseReleased(e.method_74245()));
            ScreenMouseEvents.allowMouseScroll(screen).register((s, x, y, dx, dy) -> !scrolled(dy));
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, e) -> !keyPressed(e.comp_4795()));
            ScreenEvents.afterRender(screen).register((s, g, mx, my, delta) -> render(g, mx, my));
            // The state is static, so leaving the screen must reset it. Otherwise a menu or window
            // would reappear on the next container screen.
            ScreenEvents.remove(screen).register(s -> close());
        });
    }

    public static boolean isOpen() {
        return mode != Mode.NONE;
    }

    public static void close() {
        mode = Mode.NONE;
        dragging = false;
        repairPending = false;
        panelSlot = -1;
        panelRepairer = -1;
    }

    /// Whether a reply for this slot and repairer belongs to the open window. A negative repairer
    /// matches any.
    static boolean wants(int slot, int repairer) {
        return mode == Mode.PANEL && slot == panelSlot && (repairer < 0 || repairer == panelRepairer);
    }

    /// Takes a fresh quote. The first quote of a window, or a target that no longer lies between
    /// the current value and the reachable maximum, resets the target; otherwise it is kept and
    /// snapped to the new quote.
    static void onQuote(RepairClient.Quote q) {
        // Any fresh quote, including one following a repair, clears the pending flag and
        // re-enables the Repair button.
        repairPending = false;
        // Keeps the target only when it is more than 1e-4 above the current value and not above
        // maxTarget. With current 40 and maxTarget 80, a target of 60 is kept and snapped, while
        // 40 or 90 is reset.
        if (!firstQuote && !(target <= q.current() + 1e-4f) && !(target > q.maxTarget())) {
            target = q.snap(target);
        } else {
            // A disallowed quote parks the target at the current value, so nothing is shown as
            // added.
            target = q.allowed() ? q.maxTarget() : q.current();
            firstQuote = false;
        }
    }


    // the right click menu listing the repairers
    private static int menuX, menuY, menuSlot;
    private static final List<Integer> menuOptions = new ArrayList<>();
    private static final int MENU_W = 116;
    private static final int MENU_ROW = 14;


    // the dialogue. Captured once, at the moment the window opens.
    private static int panelSlot = -1;
    private static int panelRepairer = -1;
    private static class_1799 panelItem = class_1799.field_8037;

    /// Where the point being asked to become sits on the bar. Set from the quote when it arrives.
    private static float target;
    private static boolean dragging;
    private static boolean firstQuote;
    private static long requestedAt;
    /// Double pressing must not send a second repair for the same slot.
    private static boolean repairPending;


    // layout (origin resolved at render time, the screen can change size)
    private static int px, py;
    private static final int W = 236;
    private static final int H = 156;
    private static final int BAR_X = 10;
    private static final int BAR_W = 216;
    private static final int BAR_Y = 52;

    // colours
    private static final int BG = 0xF0141618;
    private static final int EDGE = 0xFF5A6068;
    private static final int TEXT = 0xFFE6E6E6;
    private static final int DIM = 0xFF9AA0A6;
    private static final int GOLD = 0xFFE8C15A;
    private static final int RED = 0xFFE05A4E;
    private static final int GREEN = 0xFF6CCB5F;
    private static final int AQUA = 0xFF5FD3E8;
    private static final int LOST = 0xFF5E5E5E;
    private static final int LOSING = 0xFF9A3B32;
    private static final int WEAR = 0xFF101010;


    /// What kind of repair, if any, does this stack ask for.
    /// @return 1 for an attachment item whose data has a filled sixth field, 0 for a damageable
    ///         equippable item, -1 otherwise
    public static int kindOf(class_1799 stack) {
        if (stack.method_7960()) return -1;
        if (stack.method_31574(class_1802.field_8184)) {
            String data = EFTModMain.getAttachmentString(stack).orElse(null);
            if (data == null) return -1;
            String[] f = data.split("_", -1);
            // The limit of -1 keeps trailing empty fields, so "a_b_c_d_e__g" still counts as 7
            // fields with an empty sixth field.
            if (f.length < 7 || "null".equals(f[5]) || f[5].isEmpty()) return -1;
            return 1;
        }
        class_10192 equip = stack.method_58694(class_9334.field_54196);
        if (equip != null && equip.comp_3174().method_46643() && stack.method_7963()) return 0;
        return -1;
    }


    private static boolean mouseClicked(class_465<?> screen, double mx, double my, int button) {
        if (mode == Mode.MENU) {
            int row = menuRowAt(mx, my);
            if (row >= 0 && button == 0) {
                openPanel(menuSlot, menuOptions.get(row));
            } else {
                mode = Mode.NONE;
            }
            return true;
        }
        if (mode == Mode.PANEL) {
            panelClick(mx, my, button);
            return true;
        }
        // while an attachment is being picked, the right click belongs to that
        if (button != 1 || EFTModMain.attachmentSelectingItem) return false;

        // answer a right click on a repairable with the menu. Nothing else is intercepted - an
        // empty slot or a plain stack must reach vanilla untouched
        if (!screen.method_17577().method_34255().method_7960()) return false;
        class_1735 slot = ((HoveredSlotAccess) screen).eft$hoveredSlot();
        // Only slots that hold a stack and are backed by class_1661 get the menu. Container slots
        // fall through.
        if (slot == null || !slot.method_7681() || !(slot.field_7871 instanceof class_1661)) return false;
        int invSlot = slot.method_34266();
        // Inventory indices 0 to 40 inclusive. Anything outside that range is left to vanilla.
        if (invSlot < 0 || invSlot > 40) return false;

        int kind = kindOf(slot.method_7677());
        if (kind < 0) return false;
        menuOptions.clear();
        // Repairer 0 is offered for every kind. Repairer 1 is offered only for kind 0.
        menuOptions.add(0);
        if (kind == 0) menuOptions.add(1);
        menuSlot = invSlot;
        // Captured here, at menu time. The menu label and the window icon draw this stack, not the
        // live slot.
        panelItem = slot.method_7677().method_7972();

        // clamp onto the screen: the options must not open off an edge
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        // Keeps the menu's right edge 2 px inside the screen. For example, on a 320 wide screen
        // menuX is at most 320 - 116 - 2 = 202.
        menuX = (int) Math.min(mx, sw - MENU_W - 2);
        // The height counts the header row plus the options. With two options that is 3 * 14 + 2 =
        // 44 px above the bottom edge.
        menuY = (int) Math.min(my, sh - (menuOptions.size() + 1) * MENU_ROW - 2);
        mode = Mode.MENU;
        click();
        return true;
    }

    /// Row under the cursor, or -1. The header is not a row, and the menu eats every click it gets
    /// so a miss just closes it rather than reaching the slot underneath.
    private static int menuRowAt(double mx, double my) {
        if (mx < menuX || mx >= menuX + MENU_W) return -1;
        // Worked example: menuY 100 and my 120 give (int)(20 / 14) - 1 = 0, the first option. Any
        // y from 100 to 113 is the header and gives -1. The cast truncates toward zero, so a y up
        // to 13 px above menuY also gives -1.
        int row = (int) ((my - menuY) / MENU_ROW) - 1;
        return row >= 0 && row < menuOptions.size() ? row : -1;
    }

    private static void openPanel(int slot, int repairer) {
        mode = Mode.PANEL;
        panelSlot = slot;
        panelRepairer = repairer;
        // The first quote for this window must set the target from scratch rather than keep a
        // stale one.
        firstQuote = true;
        repairPending = false;
        // Starts the three second wait after which the window reports that no quote arrived.
        requestedAt = System.currentTimeMillis();
        RepairClient.requestQuote(slot, repairer);
        click();
    }


    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * px and py come from the last drawn frame, so clicks are tested against the layout the player
     * saw.
     */
    private static void panelClick(double mx, double my, int button) {
        if (button != 0) return;
        RepairClient.Quote q = RepairClient.quote;

        // the close x
        if (in(mx, my, px + W - 14, py + 4, 10, 10)) { close(); click(); return; }

        // a drag that starts on the bar moves the target, when the quote allows a repair
        if (q != null && q.allowed() && in(mx, my, px + BAR_X - 3, py + BAR_Y - 2, BAR_W + 6, 22)) {
            // The hit area is 3 px wider on each side and 22 px tall. That covers the knob drawn
            // below the bar as well as the bar itself.
            dragging = true;
            setTargetFromMouse(q, mx);
            return;
        }

        int bx = buttonY();
        if (in(mx, my, cancelX(), bx, 56, 16)) { close(); click(); return; }

        // canRepair is false while a repair is pending, so a second click sends nothing until the
        // next quote clears the flag.
        if (q != null && canRepair(q) && in(mx, my, repairX(), bx, 64, 16)) {
            repairPending = true;
            RepairClient.requestRepair(q, q.snap(target));
            click();
        }
    }

    private static boolean mouseDragged(double mx, int button) {
        // While the menu is up, drags are swallowed but do nothing.
        if (mode != Mode.PANEL) return mode != Mode.NONE;
        RepairClient.Quote q = RepairClient.quote;
        if (dragging && q != null && q.allowed()) setTargetFromMouse(q, mx);
        return true;
    }

    private static boolean mouseReleased(int button) {
        if (mode == Mode.NONE) return false;
        // release anywhere drops the marker where it last was; an accidental drop off the bar does
        // not throw a valid choice away
        dragging = false;
        return true;
    }

    /// The wheel moves the target in steps, ten at a time when the quote is not in whole points.
    private static boolean scrolled(double v) {
        if (mode != Mode.PANEL) return mode != Mode.NONE;
        RepairClient.Quote q = RepairClient.quote;
        if (q != null && q.allowed()) {
            // Only the sign of the wheel delta counts. Whole-point quotes move one step per notch,
            // others ten steps, e.g. 10 * 0.1 = 1.0.
            target = q.snap(target + (float) Math.signum(v) * q.step() * (q.wholePoints() ? 1 : 10));
        }
        return true;
    }

    private static boolean keyPressed(int key) {
        if (mode == Mode.NONE) return false;
        // Returning true stops escape from also closing the container screen. Only the overlay
        // goes.
        if (key == 256) { close(); return true; } // escape
        RepairClient.Quote q = RepairClient.quote;
        if (mode == Mode.PANEL && q != null && q.allowed()) {
            if (key == 263) target = q.snap(target - q.step()); // left
            if (key == 262) target = q.snap(target + q.step()); // right
            // Unlike the Repair button, enter sends the request without the click sound.
            if (key == 257 && canRepair(q)) { // enter
                repairPending = true;
                RepairClient.requestRepair(q, q.snap(target));
            }
        }
        // every key is swallowed while the overlay is up
        return true;
    }

    private static void setTargetFromMouse(RepairClient.Quote q, double mx) {
        // Worked example: mx at px + 10 + 108 gives f = 0.5. The value is clamped to [0, 1], and
        // with absMax 100 the target becomes snap(50).
        float f = (float) ((mx - (px + BAR_X)) / (double) BAR_W);
        target = q.snap(Math.max(0f, Math.min(1f, f)) * q.absMax());
    }

    /// Whether there is anything to buy yet: a moved point, affordable, and nothing in flight.
    private static boolean canRepair(RepairClient.Quote q) {
        if (!q.allowed() || repairPending) return false;
        float t = q.snap(target);
        // The target must exceed the current value by the same 1e-4 tolerance onQuote uses. The
        // price for the snapped point must also be within the stash.
        return t > q.current() + 1e-4f && q.priceFor(t) <= q.stash();
    }


    private static int buttonY() {
        return py + H - 22;
    }

    private static int repairX() {
        return px + W - 130;
    }

    private static int cancelX() {
        return px + W - 62;
    }


    private static void click() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }


    // ---- drawing

    private static void render(class_332 g, int mx, int my) {
        if (mode == Mode.NONE) return;
        g.method_71048();
        class_327 font = class_310.method_1551().field_1772;
        if (mode == Mode.MENU) drawMenu(g, font, mx, my); else drawPanel(g, font, mx, my);
    }

    private static void drawMenu(class_332 g, class_327 font, int mx, int my) {
        int h = (menuOptions.size() + 1) * MENU_ROW;
        g.method_25294(menuX, menuY, menuX + MENU_W, menuY + h, BG);
        g.method_73198(menuX, menuY, MENU_W, h, EDGE);
        g.method_25303(font, "Repair", menuX + 5, menuY + 3, GOLD);

        int hover = menuRowAt(mx, my);
        for (int i = 0; i < menuOptions.size(); i++) {
            int y = menuY + (i + 1) * MENU_ROW;
            if (i == hover) g.method_25294(menuX + 1, y, menuX + MENU_W - 1, y + MENU_ROW, 0xFF2C3238);
            int r = menuOptions.get(i);
            // the first repairer notes its armour class limit when the item is equipment
            String label = RepairClient.REPAIRERS[r]
                + (r == 0 && kindOf(panelItem) == 0 ? "  (class 4+)" : "");
            g.method_25303(font, label, menuX + 8, y + 3, TEXT);
        }
    }

    private static void drawPanel(class_332 g, class_327 font, int mx, int my) {
        class_310 mc = class_310.method_1551();
        // Recomputed each frame so the window stays centred after a resize. Clicks use these
        // values.
        px = (mc.method_22683().method_4486() - W) / 2;
        py = (mc.method_22683().method_4502() - H) / 2;

        g.method_25294(px, py, px + W, py + H, BG);
        g.method_73198(px, py, W, H, EDGE);
        // A negative repairer would index out of range, so fall back to the first repairer.
        g.method_25303(font, "Repair - " + RepairClient.REPAIRERS[Math.max(0, panelRepairer)], px + 8, py + 6, GOLD);
        // the close x
        g.method_25303(font, "x", px + W - 11, py + 5, in(mx, my, px + W - 14, py + 4, 10, 10) ? RED : DIM);

        g.method_51427(panelItem, px + 8, py + 20);

        RepairClient.Quote q = RepairClient.quote;
        // prefer the name the quote carries, fall back to the captured stack's
        String name = (q != null && !q.name().isEmpty()) ? q.name() : panelItem.method_7964().getString();
        g.method_25303(font, font.method_27523(name, 196), px + 30, py + 20, TEXT);

        if (q == null) {
            // no quote yet; after three seconds say that none came
            boolean late = System.currentTimeMillis() - requestedAt > 3000;
            g.method_25303(font,
                late ? "No answer - repairs work in your hideout."
                     : "Asking " + RepairClient.REPAIRERS[Math.max(0, panelRepairer)] + "...",
                px + 30, py + 31, late ? RED : DIM);
            drawButton(g, font, cancelX(), buttonY(), 56, "Close", true, mx, my);
            return;
        }

        String sub = q.isGun()
            ? "Weapon"
            : (q.armorClass() > 0 ? "Class " + q.armorClass() + " armor" : "Armor");
        g.method_25303(font, sub, px + 30, py + 31, DIM);

        // Without a permitted repair, the target is shown at the current value and nothing is
        // removed from the cap.
        float t = q.allowed() ? q.snap(target) : q.current();
        float removed = (q.allowed() && t > q.current()) ? q.lossFor(t) : 0f;
        // newCap is what the cap would drop to after this repair.
        float newCap = q.cap() - removed;

        // the bar, scaled to the absolute maximum
        int x0 = px + BAR_X, y0 = py + BAR_Y;
        g.method_25294(x0 - 1, y0 - 1, x0 + BAR_W + 1, y0 + 9, EDGE);
        g.method_25294(x0, y0, x0 + BAR_W, y0 + 8, WEAR);

        // what is there now, what this would add, what it costs the piece, and the part above the
        // cap that is already lost
        segment(g, x0, y0, 0, q.current(), q.absMax(), wearColour(q.current() / q.absMax()));
        if (t > q.current()) segment(g, x0, y0, q.current(), t, q.absMax(), AQUA);
        if (removed > 0) segment(g, x0, y0, newCap, q.cap(), q.absMax(), LOSING);
        segment(g, x0, y0, q.cap(), q.absMax(), q.absMax(), LOST);

        if (q.allowed()) {
            // The knob and the maxTarget tick share the bar's scale of BAR_W pixels per absMax.
            int kx = x0 + Math.round(BAR_W * t / q.absMax());
            // taller than the bar so it cannot be missed, and lit while hovered or dragged
            boolean hot = dragging || in(mx, my, x0 - 3, y0 - 2, BAR_W + 6, 22);
            g.method_25294(kx - 2, y0 + 10, kx + 3, y0 + 18, hot ? 0xFFFFFFFF : 0xFFC8C8C8);
            // where the piece can be taken to at all
            int mxk = x0 + Math.round(BAR_W * q.maxTarget() / q.absMax());
            g.method_25294(mxk, y0 + 10, mxk + 1, y0 + 18, 0xFF6A7078);
        }

        // the status lines - the reason instead of a price when no repair is allowed
        int ly = py + 76;
        if (!q.allowed()) {
            for (class_5481 line : font.method_1728(class_2561.method_43470(q.reason()), BAR_W)) {
                g.method_35720(font, line, px + BAR_X, ly, RED);
                ly += 10;
            }
            g.method_25303(font, "Durability  " + fmt(q, q.current()) + " / " + fmt(q, q.absMax())
                + (q.cap() < q.absMax() ? "  (max " + fmt(q, q.cap()) + ")" : ""),
                px + BAR_X, ly + 4, DIM);
        } else {
            int price = q.priceFor(t);
            g.method_25303(font, "Durability  " + fmt(q, q.current()) + "  ->  ", px + BAR_X, ly, TEXT);
            int w = font.method_1727("Durability  " + fmt(q, q.current()) + "  ->  ");
            g.method_25303(font, fmt(q, t) + " / " + fmt(q, q.absMax()), px + BAR_X + w, ly, AQUA);

            g.method_25303(font, "Max for good  " + fmt(q, q.cap()) + "  ->  " + fmt(q, newCap)
                + "   (-" + fmt(q, removed) + ")", px + BAR_X, ly + 11,
                removed > 0 ? 0xFFD08C84 : DIM);

            g.method_25303(font, "Price  ", px + BAR_X, ly + 24, TEXT);
            g.method_25303(font, rub(price), px + BAR_X + font.method_1727("Price  "), ly + 24,
                price <= q.stash() ? GOLD : RED);
            String stash = "Stash " + rub(q.stash());
            g.method_25303(font, stash, px + W - 10 - font.method_1727(stash), ly + 24, DIM);

            g.method_25303(font, "Drag / scroll / arrows. Each repair wears it for good.", px + BAR_X, ly + 38, 0xFF6F757C);
        }

        // the outcome of the last repair, for five seconds
        if (RepairClient.resultMessage != null && System.currentTimeMillis() - RepairClient.resultTime < 5000) {
            String msg = font.method_27523(RepairClient.resultMessage, 86);
            g.method_25303(font, msg, px + BAR_X, buttonY() + 4, RepairClient.resultOk ? GREEN : RED);
        }

        if (q.allowed()) {
            drawButton(g, font, repairX(), buttonY(), 64, repairPending ? "..." : "Repair", canRepair(q), mx, my);
        }
        drawButton(g, font, cancelX(), buttonY(), 56, q.allowed() ? "Cancel" : "Close", true, mx, my);
    }

    // fills one stretch of the bar. Clamped, and skipped when it is nothing.
    private static void segment(class_332 g, int x0, int y0, float from, float to, float max, int colour) {
        // Ends are clamped to [0, max] and rounded. With max 100, the stretch 25 to 50 covers 54
        // to 108 px from x0.
        int a = x0 + Math.round(BAR_W * Math.max(0f, from) / max);
        int b = x0 + Math.round(BAR_W * Math.min(max, to) / max);
        if (b > a) g.method_25294(a, y0, b, y0 + 8, colour);
    }

    // the fill shifts from green to amber to red as less of the bar is left
    private static int wearColour(float f) {
        // At 0.6 and above the bar is green, from 0.3 up to 0.6 it is amber, and below 0.3 it is
        // red.
        return f >= 0.6f ? GREEN : (f >= 0.3f ? 0xFFE0C04E : RED);
    }

    private static void drawButton(class_332 g, class_327 font, int x, int y, int w, String label,
                                   boolean enabled, int mx, int my) {
        boolean hover = enabled && in(mx, my, x, y, w, 16);
        int fill = !enabled ? 0xFF24272B : (hover ? 0xFF3C444C : 0xFF2C3238);
        g.method_25294(x, y, x + w, y + 16, fill);
        g.method_73198(x, y, w, 16, enabled ? EDGE : 0xFF33373C);
        g.method_25300(font, label, x + w / 2, y + 4, enabled ? TEXT : 0xFF5C6268);
    }

    // whole points or one decimal, as the quote says
    private static String fmt(RepairClient.Quote q, float v) {
        // Locale.ROOT keeps the decimal point as "." whatever the player's locale.
        return q.wholePoints() ? Integer.toString(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }

    private static String rub(int v) {
        // Prints 12345 as "₽12,345", with ROOT grouping commas.
        return "\u20bd" + String.format(Locale.ROOT, "%,d", v);
    }
}
