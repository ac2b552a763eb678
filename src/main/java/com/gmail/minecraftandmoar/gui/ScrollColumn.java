package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.mixin.SlotPosAccessor;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * One scrollable slot column: a glass title pane + a windowed grid of slots.
 * Off-window slots are moved to {@value #HIDDEN} so they're out of view.
 * The cell backgrounds are drawn here.
 */
@Environment(EnvType.CLIENT)
public final class ScrollColumn {
    /**
     * Far enough off-screen that a parked slot is never drawn or hit; layout() and hideAll() park
     * slots here.
     */
    public static final int HIDDEN = -10000;
    /** Height reserved for the column title bar (drawn by TarkovUI, positioned here). */
    public static final int TITLE_H = 11;
    private static final int TRACK_W = 4;

    String title = "";
    final List<class_1735[]> rows = new ArrayList<>();
    int x, y, w, h;
    int cols = 3;
    int cell = 20;
    int offset = 0;
    private int maxOffset = 0;
    private int visibleRows = 1;
    /** false -> the holder scrolls it externally. */
    boolean localScroll = true;
    boolean barHot = false;
    /**
     * Shared-slot proxies (containers): the REAL total row count and current window,
     * so the bar reflects the container, not this proxy column's empty leftovers.
     * 0 = fall back to the column's own {@link #rows}.
     */
    int virtualTotal = 0;
    int virtualPos = 0;
    /** Drag state captured by beginDrag. */
    private double grabDy;
    private int grabPos;
    private double grabMouseY;

    /**
     * Full pane width: cols*cell + 8 frame margin + TRACK_W + a 2px track gap.
     */
    public int width() { return cols * cell + 8 + TRACK_W + 2; }

    /** Split the slots into rows of {@code cols} cells and append them. */
    public void addRows(List<class_1735> slots) {
        // Rows hold cols slots, but the last row may be shorter: 7 slots with cols=3 give rows of
        // 3, 3 and 1. cols must be positive or this loop never advances.
        for (int i = 0; i < slots.size(); i += cols) {
            int n = Math.min(cols, slots.size() - i);
            rows.add(slots.subList(i, i + n).toArray(new class_1735[0]));
        }
    }

    /** The single place a slot's (accessor) position is set - kept off-window if x==HIDDEN. */
    public static void move(class_1735 slot, int sx, int sy) {
        ((SlotPosAccessor) slot).eft$setX(sx);
        ((SlotPosAccessor) slot).eft$setY(sy);
    }

    /** Grid origin, relative to the pane top-left. The title sits in its own bar above. */
    public int gridX() { return x + 4 + 1; }
    public int gridTop() { return y + 4 + TITLE_H; }
    public int visibleRows() { return visibleRows; }

    /**
     * Position the visible window of rows inside the grid; every other slot goes
     * to HIDDEN.
     */
    public void layout() {
        // Grid rows that fit below the frame margin and title, never fewer than 1. Example: h=100,
        // cell=20 gives (100-8-11)/20 = 4.
        visibleRows = Math.max(1, (h - 8 - TITLE_H) / cell);
        // With external scrolling the local offset is pinned to 0 and the holder swaps the rows
        // instead.
        maxOffset = localScroll ? Math.max(0, rows.size() - visibleRows) : 0;
        offset = Math.max(0, Math.min(offset, maxOffset));
        // Park every slot first so rows that just left the window don't keep their old on-screen
        // positions.
        for (class_1735[] row : rows) for (class_1735 s : row) move(s, HIDDEN, HIDDEN);
        // Center the 16px slot inside its cell.
        int inset = (cell - 16) / 2;
        for (int r = 0; r < visibleRows; r++) {
            int idx = offset + r;
            if (idx >= rows.size()) break;
            class_1735[] row = rows.get(idx);
            for (int c = 0; c < row.length; c++)
                move(row[c], gridX() + c * cell + inset, gridTop() + r * cell + inset);
        }
    }

    /**
     * Hide every slot of this column. Does NOT touch localScroll/rows, so the
     * column can still be re-windowed afterwards.
     */
    public void hideAll() {
        for (class_1735[] row : rows) for (class_1735 s : row) move(s, HIDDEN, HIDDEN);
    }

    /**
     * A positive dir lowers the offset, moving the window one row toward the top per step.
     */
    public boolean scroll(int dir) { return setOffset(offset - dir); }

    public boolean setOffset(int o) {
        int old = offset;
        offset = Math.max(0, Math.min(maxOffset, o));
        // Slots are re-laid only when the clamped offset actually changed. The return value says
        // whether it did.
        if (old != offset) layout();
        return old != offset;
    }

    public boolean over(double mx, double my, int left, int top) {
        return mx >= left + x && mx < left + x + w && my >= top + y && my < top + y + h;
    }

    /**
     * A proxy column reports the container's virtual rows and position, so the bar tracks the
     * container.
     */
    private int total() { return virtualTotal > 0 ? virtualTotal : rows.size(); }
    private int pos() { return virtualTotal > 0 ? virtualPos : offset; }

    public boolean scrollable() { return total() > visibleRows; }

    /** The scrollbar runs down the frame's right edge. */
    private int trackX(int left) { return left + x + w - TRACK_W - 2; }

    public boolean overTrack(double mx, double my, int left, int top) {
        if (!scrollable()) return false;
        // The hit zone is 1px wider than the drawn track on each side.
        int tx = trackX(left), ty = top + gridTop(), th = visibleRows * cell;
        return mx >= tx - 1 && mx < tx + TRACK_W + 1 && my >= ty && my < ty + th;
    }

    private int thumbH() {
        int th = visibleRows * cell;
        // Thumb length is proportional to the visible share, minimum 10px. Example: 4 visible rows
        // of 20px out of 16 total give 80*4/16 = 20.
        return Math.max(10, th * visibleRows / Math.max(1, total()));
    }

    private int thumbY(int top) {
        int ty = top + gridTop(), th = visibleRows * cell;
        // range is at least 1 so there is no division by zero when everything fits. pos is capped
        // so the thumb stays inside the track.
        int range = Math.max(1, total() - visibleRows);
        return ty + (th - thumbH()) * Math.min(pos(), range) / range;
    }

    /**
     * Grabbing the thumb keeps the grab offset so the thumb follows the cursor;
     * a press on the bare track drags relatively from the current position.
     */
    public void beginDrag(double my, int top) {
        grabPos = pos();
        grabMouseY = my;
        int ty = thumbY(top);
        // -1 marks a press on the bare track; a press on the thumb stores the cursor's distance
        // below the thumb top.
        grabDy = (my >= ty && my < ty + thumbH()) ? my - ty : -1;
    }

    public int rowForDrag(double my, int top) {
        int th = visibleRows * cell;
        int range = Math.max(1, total() - visibleRows);
        double travel = Math.max(1, th - thumbH());
        if (grabDy < 0)
            return Math.max(0, Math.min(range, grabPos + (int) Math.round((my - grabMouseY) / travel * range)));
        int ty = top + gridTop();
        // Absolute drag keeps the grab point under the cursor. t is clamped to 0..1 before scaling
        // to the range.
        double t = (my - grabDy - ty) / travel;
        return (int) Math.round(Math.max(0, Math.min(1, t)) * range);
    }

    public void render(class_332 g, class_327 font, int left, int top) {
        TarkovUI.glassPane(g, left + x, top + y, w, h);
        float sc = TarkovUI.small();
        TarkovUI.small(g, font, title, left + gridX(), top + y + 6, 0xFF8C897D, sc);
        // Thin divider under the title - separates the header from the grid.
        g.method_25294(left + gridX(), top + gridTop() - 2, left + gridX() + cols * cell,
                top + gridTop() - 1, 0xFF26282B);
        // Shared-slot proxies draw cells for the virtual window instead of their own rows.
        int shownRows = virtualTotal > 0
            ? Math.min(visibleRows, Math.max(0, virtualTotal - virtualPos))
            : Math.min(visibleRows, rows.size() - offset);
        for (int r = 0; r < shownRows; r++) {
            // Proxy rows are drawn at full width, while own rows follow their real length, which
            // may be short.
            int rowCols = virtualTotal > 0 ? cols : rows.get(offset + r).length;
            for (int c = 0; c < rowCols; c++)
                TarkovUI.cell(g, left + gridX() + c * cell, top + gridTop() + r * cell, cell);
        }
        if (scrollable()) {
            int tx = trackX(left), ty = top + gridTop(), th = visibleRows * cell;
            g.method_25294(tx, ty, tx + TRACK_W, ty + th, barHot ? 0xA0202224 : 0x80000000);
            g.method_25294(tx, thumbY(top), tx + TRACK_W, thumbY(top) + thumbH(),
                barHot ? 0xFFC9C6B8 : 0xFF6E6A58);
            // 1px highlight so the thumb reads as a raised chip on the dark track.
            g.method_25294(tx, thumbY(top), tx + TRACK_W, thumbY(top) + 1, 0x40FFFFFF);
        }
    }
}
