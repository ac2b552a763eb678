/*
 * Drives a container screen that shows either a plain nine-column container or a ten-column stash
 * whose contents arrive from the server a window of rows at a time. For the stash, the screen
 * keeps a wanted view top and focus row. It sends a StashScrollPacket for a buffer of rows around
 * the view and marks the request pending until TarkovStatsClient reports newer stash info or the
 * timeout passes. Each frame, onFrame settles hover, focus and coverage, then stashLayout puts
 * real slots for window rows into the visible grid and parks the rest offscreen. Rows outside the
 * window are drawn from STASH_PREVIEW, and cells past stashCapacity are hatched as locked.
 */
package com.gmail.minecraftandmoar.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Container screen for a loot crate or the stash. The stash shows a window of real slots
 * received from {@link TarkovStatsClient} and draws preview items for rows outside that window.
 */
@Environment(EnvType.CLIENT)
public class TarkovContainerScreen extends TarkovScreen<net.minecraft.class_1703> {

    public static final int KIND_LOOT = 1;
    public static final int KIND_STASH = 2;

    private static final int STASH_COLS = 10;
    private static final int STASH_WINDOW = 50;
    /**
     * Milliseconds the mouse must stay on one row outside the real-slot window before onFrame
     * makes that row the focus.
     */
    private static final long HOVER_FOCUS_MS = 120;
    /**
     * After this many milliseconds a pending request is dropped even if no newer stash info has
     * arrived, so later requests are not blocked for good.
     */
    private static final long PENDING_TIMEOUT_MS = 1500;

    private final boolean stash;

    /**
     * Non-player slots of the menu, in menu order; in stashLayout, index r*10+c is taken as column
     * c of window row r.
     */
    private final java.util.List<net.minecraft.class_1735> containerSlots = new java.util.ArrayList<>();

    /**
     * Grid rows that fit the column, recomputed by stashLayout and never below 1.
     */
    private int viewRows = 1;
    /**
     * Stash row shown at the top of the grid; stashLayout, scrollContainer and dragContainerTo
     * clamp it to 0..stashTotalRows-viewRows.
     */
    private int wantViewTop = 0;
    /**
     * Stash row the next request should centre on, or -1 to use the middle of the current window.
     */
    private int wantFocus = -1;
    private boolean pending = false;
    private long pendingSince = 0;
    private int mouseX, mouseY;
    private int hoverRow = -1;
    private long hoverSince = 0;

    /**
     * Rows requested above and below the visible rows, so short scrolls can stay inside the last
     * buffer.
     */
    private static final int PREVIEW_BUFFER = 3;

    public TarkovContainerScreen(net.minecraft.class_1703 menu, net.minecraft.class_1657 player, net.minecraft.class_2561 title, int kind) {
        super(menu, player, title);
        this.stash = kind == KIND_STASH;
        for (net.minecraft.class_1735 s : menu.field_7761) {
            if (!(s.field_7871 instanceof net.minecraft.class_1661)) containerSlots.add(s);
        }
        if (stash) {
            // Fresh view per open
            TarkovStatsClient.stashInfoTime = 0;
            TarkovStatsClient.STASH_PREVIEW.clear();
            // With an unbounded capacity, no preview cell is hatched as locked until the server
            // reports a real capacity.
            TarkovStatsClient.stashCapacity = Integer.MAX_VALUE;
        }
    }

    @Override
    protected void collectPlayerSlots(List<net.minecraft.class_1735> hotbar, List<net.minecraft.class_1735> main) {
        // Player slots are ordered by method_34266 rather than by menu order: 0..8 fill the hotbar
        // and 9..35 the main grid. Other values are skipped, and so are any gaps.
        net.minecraft.class_1735[] hb = new net.minecraft.class_1735[9], mn = new net.minecraft.class_1735[27];
        for (net.minecraft.class_1735 s : field_2797.field_7761) {
            if (!(s.field_7871 instanceof net.minecraft.class_1661)) continue;
            int idx = s.method_34266();
            if (idx >= 0 && idx < 9) hb[idx] = s; else if (idx >= 9 && idx < 36) mn[idx - 9] = s;
        }
        for (net.minecraft.class_1735 s : hb) if (s != null) hotbar.add(s);
        for (net.minecraft.class_1735 s : mn) if (s != null) main.add(s);
    }

    // ---------------- Slot geometry ----------------

    @Override
    protected ScrollColumn buildContainerColumn() {
        ScrollColumn c = new ScrollColumn();
        c.cell = 20;
        // The stash column is virtual: no rows are added here, and stashLayout drives it through
        // virtualTotal and virtualPos.
        if (stash) {
            c.cols = STASH_COLS;
            c.localScroll = false;
            c.title = "STASH";
        } else {
            c.cols = 9;
            // Strip formatting codes from the title.
            String name = net.minecraft.class_124.method_539(field_22785.getString());
            // A null or blank title falls back to CONTAINER.
            c.title = (name == null || name.isBlank()) ? "CONTAINER" : name.toUpperCase();
            c.addRows(containerSlots);
        }
        return c;
    }

    @Override
    protected boolean hasGearSlots() { return false; }

    @Override
    protected void placeGearSlots(boolean g) { }

    @Override
    protected void placeAll() {
        super.placeAll();
        if (stash) stashLayout();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Asks for the first buffer; with focus -1 the focus falls back to the middle of whatever
        // window TarkovStatsClient currently holds.
        if (stash) requestView(wantViewTop, -1);
    }

    // ---------------- Stash viewport ----------------

    private boolean infoReceived() { return TarkovStatsClient.stashInfoTime > 0; }

    private int gridTop() { return cont.gridTop(); }

    /**
     * Parks every container slot offscreen, then places the 10 slots of each window row (at most 5
     * rows) that falls inside the view. Example: window at row 8, view top 6, 7 view rows: window
     * row 0 lands on grid row 2 and window row 4 on grid row 6.
     */
    private void stashLayout() {
        if (columnsHidden()) {
            for (net.minecraft.class_1735 s : containerSlots) ScrollColumn.move(s, -10000, -10000);
            return;
        }
        int cell = cont.cell, inset = (cell - 16) / 2;
        // Height 200 with cell 20 gives (200-8-11)/20 = 9 rows.
        viewRows = Math.max(1, (cont.h - 8 - 11) / cell);
        int total = TarkovStatsClient.stashTotalRows;
        wantViewTop = Math.max(0, Math.min(wantViewTop, Math.max(0, total - viewRows)));

        for (net.minecraft.class_1735 s : containerSlots) ScrollColumn.move(s, -10000, -10000);
        // The scroll bar always sees at least one row, even before any total arrives.
        cont.virtualTotal = Math.max(total, 1);
        cont.virtualPos = wantViewTop;
        // Before the first info arrives, only the scroll state is set and all slots stay hidden.
        if (!infoReceived()) return;

        int wTop = TarkovStatsClient.stashOffset;
        int wRows = Math.min(TarkovStatsClient.stashWindowRows, 5);
        for (int r = 0; r < wRows; r++) {
            int vr = (wTop + r) - wantViewTop;
            if (vr < 0 || vr >= viewRows) continue;
            for (int c = 0; c < STASH_COLS; c++) {
                int i = r * STASH_COLS + c;
                if (i >= containerSlots.size()) break;
                ScrollColumn.move(containerSlots.get(i),
                        cont.x + 5 + c * cell + inset, gridTop() + vr * cell + inset);
            }
        }
    }

    private boolean inWindow(int stashRow) {
        int wTop = TarkovStatsClient.stashOffset;
        return infoReceived() && stashRow >= wTop && stashRow < wTop + TarkovStatsClient.stashWindowRows;
    }

    /**
     * Returns the absolute stash row under the mouse, or -1 outside the grid or past the last row.
     * With cell 20, a mouse 45 pixels below the grid top and a view top of 12 gives row 12 + 2 =
     * 14.
     */
    private int hoveredStashRow(double mx, double my) {
        int gx = field_2776 + cont.gridX(), gy = field_2800 + gridTop();
        if (mx < gx || mx >= gx + STASH_COLS * cont.cell || my < gy || my >= gy + viewRows * cont.cell) {
            return -1;
        }
        int vr = (int) ((my - gy) / cont.cell);
        int row = wantViewTop + vr;
        return row < TarkovStatsClient.stashTotalRows ? row : -1;
    }

    private int sentRows = 0;

    /**
     * Visible rows plus PREVIEW_BUFFER on each side, capped at 24 and at the stash's row count; 9
     * view rows in a 40-row stash give min(24, 15) = 15.
     */
    private int bufferRows() {
        int total = Math.max(1, TarkovStatsClient.stashTotalRows);
        return Math.min(Math.min(24, total), viewRows + 2 * PREVIEW_BUFFER);
    }

    /**
     * Starts PREVIEW_BUFFER rows above the view, clamped to 0..total-rows; 40 rows, a 15-row
     * buffer and view top 30 give min(25, 27) = 25.
     */
    private int bufferTop(int viewTop) {
        int rows = bufferRows(), total = Math.max(1, TarkovStatsClient.stashTotalRows);
        return Math.max(0, Math.min(Math.max(0, total - rows), viewTop - PREVIEW_BUFFER));
    }

    /**
     * Checks whether the visible rows lie inside the last requested span starting at stashViewTop;
     * the span counts at least viewRows, so a buffer cut short by a small stash can still cover
     * the view.
     */
    private boolean covered() {
        int top = TarkovStatsClient.stashViewTop;
        return wantViewTop >= top && wantViewTop + viewRows <= top + Math.max(sentRows, viewRows);
    }

    /**
     * Clamps the focus into the visible rows, sends the buffer around viewTop and marks the
     * request pending, so onFrame sends nothing more until info arrives or the timeout passes.
     */
    private void requestView(int viewTop, int focus) {
        int f = focus;
        if (f < 0) f = TarkovStatsClient.stashOffset + TarkovStatsClient.stashWindowRows / 2;
        f = Math.max(viewTop, Math.min(viewTop + viewRows - 1, f));
        sentRows = bufferRows();
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new TarkovStatsClient.StashScrollPacket(bufferTop(viewTop), sentRows, f));
        pending = true;
        pendingSince = System.currentTimeMillis();
    }

    @Override
    protected void onFrame() {
        if (!stash) return;
        // While the columns are hidden, only parking the slots is needed.
        if (columnsHidden()) { stashLayout(); return; }
        long now = System.currentTimeMillis();

        // Clear the pending flag once fresh info arrives or the request times out.
        if (pending && (TarkovStatsClient.stashInfoTime >= pendingSince
                || now - pendingSince > PENDING_TIMEOUT_MS)) pending = false;
        // hoverSince restarts whenever the hovered row changes, so HOVER_FOCUS_MS counts time
        // spent on a single row.
        int hovRow = hoveredStashRow(mouseX, mouseY);
        if (hovRow != hoverRow) {
            hoverRow = hovRow;
            hoverSince = now;
        }
        // Hovering a row outside the window long enough makes it the focus row.
        if (hovRow >= 0 && !inWindow(hovRow) && now - hoverSince >= HOVER_FOCUS_MS) wantFocus = hovRow;

        // Request a new window whenever the viewport moved away from the covered rows
        // (scroll wheel, dragged thumb) or the focus row lies outside the window.
        if (!pending && infoReceived()) {
            boolean viewMoved = !covered();
            boolean focusOutside = wantFocus >= 0 && !inWindow(wantFocus);
            if (viewMoved || focusOutside) requestView(wantViewTop, focusOutside ? wantFocus : -1);
            // A focus that is now inside the window is dropped, so later requests centre on the
            // window middle again.
            if (!focusOutside) wantFocus = -1;
        }
        stashLayout();
    }

    @Override
    protected boolean scrollContainer(int dir) {
        if (!stash) return super.scrollContainer(dir);
        int total = TarkovStatsClient.stashTotalRows;
        int before = wantViewTop;
        // Subtracting dir means a negative dir moves the view down.
        int target = wantViewTop - dir;

        // Scrolling down past the last row still notifies the server.
        int maxTop = Math.max(0, total - viewRows);
        // The packet carries the unclamped target with maxTop as focus, while the local view still
        // stops at maxTop.
        if (target > maxTop && dir < 0) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new TarkovStatsClient.StashScrollPacket(target, viewRows, maxTop));
        }
        wantViewTop = Math.max(0, Math.min(maxTop, target));
        // The row under the mouse becomes the focus, or -1 when the mouse is off the grid.
        wantFocus = hoveredStashRow(mouseX, mouseY);
        stashLayout();
        // Reports whether the view moved; this is false at either end of the stash.
        return before != wantViewTop;
    }

    @Override
    protected void dragContainerTo(int row) {
        if (!stash) { super.dragContainerTo(row); return; }
        int maxTop = Math.max(0, TarkovStatsClient.stashTotalRows - viewRows);
        wantViewTop = Math.max(0, Math.min(maxTop, row));
        // A drag drops any hover focus, so the next request centres on the middle of the window.
        wantFocus = -1;
        stashLayout();
    }

    @Override
    protected void method_2383(net.minecraft.class_1735 slot, int slotId, int button, net.minecraft.class_1713 type) {
        // Ignore stash slot clicks while a new window is pending; player
        // inventory clicks still go through.
        if (stash && pending && slot != null && !(slot.field_7871 instanceof net.minecraft.class_1661)) return;
        super.method_2383(slot, slotId, button, type);
    }

    @Override
    protected void method_2389(net.minecraft.class_332 g, float partialTick, int mx, int my) {
        // Keeps the mouse position for onFrame and scrollContainer, which get no mouse
        // coordinates.
        mouseX = mx; mouseY = my;
        super.method_2389(g, partialTick, mx, my);
        if (!stash) return;
        if (columnsHidden()) return;
        int cell = cont.cell, inset = (cell - 16) / 2;
        int gx = field_2776 + cont.gridX(), gy = field_2800 + gridTop();

        for (int vr = 0; vr < viewRows; vr++) {
            int row = wantViewTop + vr;
            // Until info arrives the total is unknown, so every visible row still gets hover
            // highlights.
            if (infoReceived() && row >= TarkovStatsClient.stashTotalRows) break;
            if (inWindow(row)) continue; // real slots are drawn for these rows
            for (int c = 0; c < STASH_COLS; c++) {
                int x = gx + c * cell + inset, y = gy + vr * cell + inset;
                int index = row * STASH_COLS + c;
                net.minecraft.class_1799 st = TarkovStatsClient.STASH_PREVIEW.get(index);
                if (st != null && !st.method_7960()) {
                    g.method_51427(st, x, y);
                    g.method_51431(field_22793, st, x, y);
                } else if (index >= TarkovStatsClient.stashCapacity) {
                    // lockedCell takes the cell's outer corner, hence the inset is taken back off.
                    lockedCell(g, x - inset, y - inset, cell); // locked beyond the stash capacity
                    continue;
                }
                if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
                    g.method_25294(x, y, x + 16, y + 16, 0x80FFFFFF);
                }
            }
        }
        if (!infoReceived()) {
            TarkovUI.small(g, field_22793, "Loading stash...", gx, gy + 4, 0xFF8C897D, TarkovUI.small());
        }
    }

    /** Draws a hatched cell marking a locked stash slot. */
    private static void lockedCell(net.minecraft.class_332 g, int x, int y, int size) {
        // Fills the cell one pixel in from its edge, then plots one-pixel lines. For size 20, i
        // takes 2, 6, 10 and 14, and each i draws one line i pixels above the diagonal and one i
        // pixels below it, clipped to the filled area.
        int bg = 0xF0070808, line = 0x18FFFFFF;
        g.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, bg);
        for (int i = 2; i < size - 2; i += 4) {
            for (int k = 0; k < size - 2; k++) {
                // Both diagonal directions
                int px = x + 1 + k, py = y + 1 + k - i;
                if (py >= y + 1 && py < y + size - 1) g.method_25294(px, py, px + 1, py + 1, line);
                int qy = y + 1 + k + i;
                if (qy < y + size - 1) g.method_25294(px, qy, px + 1, qy + 1, line);
            }
        }
    }

    /** True for barrier items whose custom data carries the {@code tarkraft:stash_lock} key. */
    private static boolean isLockFiller(net.minecraft.class_1799 st) {
        if (st.method_7960() || !st.method_31574(net.minecraft.class_1802.field_8077)) return false;
        net.minecraft.class_9279 data = st.method_58694(net.minecraft.class_9334.field_49628);
        return data != null && data.method_57461().method_68568("PublicBukkitValues").method_10545("tarkraft:stash_lock");
    }

    @Override
    protected void method_2385(net.minecraft.class_332 g, net.minecraft.class_1735 slot, int mouseX, int mouseY) {
        // Lock filler items in real slots get the same hatched cell as preview cells past
        // capacity, and the item itself is not drawn.
        if (stash && isLockFiller(slot.method_7677())) {
            int inset = (cont.cell - 16) / 2;
            lockedCell(g, slot.field_7873 - inset, slot.field_7872 - inset, cont.cell);
            return;
        }
        super.method_2385(g, slot, mouseX, mouseY);
    }

    @Override
    protected void method_2380(net.minecraft.class_332 g, int mx, int my) {
        // Skips the parent's drawing for the slot in field_2787 when that slot holds a lock
        // filler.
        if (stash && field_2787 != null && isLockFiller(field_2787.method_7677())) return;
        super.method_2380(g, mx, my);
    }

    @Override
    public void method_25394(net.minecraft.class_332 g, int mx, int my, float partialTick) {
        super.method_25394(g, mx, my, partialTick);
        if (!stash || columnsHidden()) return;
        // Preview tooltips are drawn only when method_34255 on the menu returns an empty stack.
        if (!field_2797.method_34255().method_7960()) return;

        int row = hoveredStashRow(mx, my);
        if (row < 0 || inWindow(row)) return; // real slots draw their own tooltips
        // hoveredStashRow already limits the mouse to the 10 columns, so c stays within 0..9.
        int c = (mx - (field_2776 + cont.gridX())) / cont.cell;
        net.minecraft.class_1799 st = TarkovStatsClient.STASH_PREVIEW.get(row * STASH_COLS + c);
        if (st != null && !st.method_7960()) g.method_51446(field_22793, st, mx, my);
    }
}
