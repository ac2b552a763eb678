/*
 * Draws a client-side inventory screen as a tabbed panel (gear, health, skills) holding a left
 * pane, an item column, an optional container column and a hotbar strip centred at the bottom of
 * the window, and routes mouse input among tabs, scrollbars, limb healing and normal slot
 * handling. Subclasses supply the slots through collectPlayerSlots, buildContainerColumn and
 * placeGearSlots. method_25426 sizes the panel, then layout computes pane coordinates, and
 * placeAll moves slots to suit the current tab. method_2389 redraws everything each frame, while
 * the press, drag and release handlers share the dragging, healSentThisPress and
 * pressStartedOnSlot state across one mouse gesture.
 */
package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.EFTModMain;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_407;
import net.minecraft.class_465;
import net.minecraft.class_490;

@Environment(EnvType.CLIENT)
public abstract class TarkovScreen<T extends class_1703> extends class_465<T> {

    protected static final String STORE_URL = "https://modstore.example";

    protected static final int HEADER_H = 18;
    protected static final int PAD = 6;
    protected static final int GAP = 4;
    protected static final int CELL = 20;

    protected static final int TAB_W = 58;
    protected static final int TAB_H = 14;

    protected static final int STATS_H = 32;

    public static final int HOTBAR_CELL = 20;
    public static final int HOTBAR_GAP = 1;
    /**
     * Nine cells of 20 plus eight gaps of 1 gives 188 pixels, the full strip width used for
     * centring and hit-testing.
     */
    public static final int HOTBAR_TOTAL = 9 * HOTBAR_CELL + 8 * HOTBAR_GAP;
    /**
     * Vertical space kept free below the panel for the hotbar strip: one cell plus 10, so 30
     * pixels.
     */
    private static final int HOTBAR_RESERVE = HOTBAR_CELL + 10;

    @Environment(EnvType.CLIENT)
    public enum Tab {
        GEAR("GEAR"), HEALTH("HEALTH"), SKILLS("SKILLS");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    private static final String[] ARMOR_LABELS = {"HEAD", "BODY", "LEGS", "FEET"};
    /**
     * Parallel to ARMOR_LABELS: index i pairs a label with the equipment slot whose stack is drawn
     * in armour row i when the subclass has no real gear slots.
     */
    private static final class_1304[] ARMOR = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    /**
     * Static, so the chosen tab is shared by every screen of this type and is still selected when
     * a new one opens.
     */
    protected static Tab tab = Tab.GEAR;

    protected final class_1657 player;
    protected final ScrollColumn inv = new ScrollColumn();
    /**
     * Null when the subclass builds no container column, and each use checks for that.
     */
    protected ScrollColumn cont;
    protected final List<class_1735> hotbarSlots = new ArrayList<>();
    private final List<class_1735> mainSlots = new ArrayList<>();

    protected int contentTop;
    protected int paneH;
    protected int leftX;
    protected int leftW;
    protected int armorX;
    protected int sideX;
    protected int craftY;
    protected int previewX0;
    protected int previewY0;
    protected int previewX1;
    protected int previewY1;

    /**
     * Guards the one-time slot collection, so a later init call does not append the same slots to
     * the lists a second time.
     */
    private boolean built;
    /**
     * A value of -1 means no limb is under the cursor; the health tab render sets it each frame
     * and the tooltip pass reads it.
     */
    private int hoveredLimb = -1;
    /**
     * Column whose scrollbar is being dragged, set on press over its track and cleared on release;
     * null otherwise.
     */
    private ScrollColumn dragging;
    /**
     * Set when a heal packet goes out during a press, so the release handler does not send a
     * second one for the same gesture.
     */
    private boolean healSentThisPress;
    /**
     * Records that the press began with a slot hovered, which is what makes the release-to-heal
     * path possible.
     */
    private boolean pressStartedOnSlot;

    /**
     * Side in pixels of the clickable logo square drawn at the bottom-left of the left pane on the
     * gear tab.
     */
    private static final int EGG = 10;
    private static final int EGG_INSET = 6;
    private static final int EGG_BOTTOM_INSET = 4;

    protected TarkovScreen(T menu, class_1657 player, class_2561 title) {
        super(menu, player.method_31548(), title);
        this.player = player;
    }

    /**
     * Called once from init; hotbar slots are later laid out in the bottom strip and main slots
     * become the rows of the inventory column.
     */
    protected abstract void collectPlayerSlots(List<class_1735> hotbar, List<class_1735> main);

    /**
     * The default builds no container column, leaving only the left pane and the inventory column.
     */
    protected ScrollColumn buildContainerColumn() {
        return null;
    }

    /**
     * Receives true only on the gear tab, so implementations can show or hide their gear slots to
     * match.
     */
    protected abstract void placeGearSlots(boolean gearVisible);

    protected abstract boolean hasGearSlots();

    /**
     * Returns whether the container column actually moved, and false when there is none.
     */
    protected boolean scrollContainer(int dir) {
        return cont != null && cont.scroll(dir);
    }

    /**
     * Used while dragging the container scrollbar, so subclasses can change how a drag row is
     * applied.
     */
    protected void dragContainerTo(int row) {
        if (cont != null) {
            cont.setOffset(row);
        }
    }

    /**
     * Runs at the start of each background draw, before anything is painted.
     */
    protected void onFrame() {
    }

    @Override
    protected void method_25426() {
        if (!built) {
            built = true;
            collectPlayerSlots(hotbarSlots, mainSlots);
            cont = buildContainerColumn();
        }

        // avail is the window width minus two gaps; the left pane takes a third of it, clamped to
        // 150..300. Example: window 600 gives avail 592 and left 197.
        int avail = field_22789 - GAP * 2;
        int left = clamp(avail / 3, 150, 300);

        inv.cols = 3;
        if (cont != null) {
            int cell = CELL;
            // room is what is left for the container after margins, the left pane and the
            // three-column inventory (3*20+12 = 72). If 20-pixel cells do not fit, the cell
            // shrinks, but not below 18. Example: room 150 with 9 columns needs 192, so (150-12)/9
            // = 15 is raised to 18.
            int room = avail - GAP * 2 - PAD * 2 - left - (inv.cols * CELL + 12);
            if (cont.cols * cell + 12 > room) {
                cell = Math.max(18, Math.min(CELL, (room - 12) / cont.cols));
            }
            cont.cell = cell;
            // If the columns still exceed avail, the left pane gives up the excess, down to 120
            // pixels.
            int over = CELL + left + (inv.cols * CELL + 12) + cont.width() - avail;
            if (over > 0) {
                left = Math.max(120, left - over);
            }
        }

        inv.cell = CELL;
        // Rows are rebuilt on every init so the column's rows come from mainSlots with the current
        // cell size.
        inv.rows.clear();
        inv.title = "INVENTORY";
        inv.addRows(mainSlots);

        leftW = left;

        int fixed = PAD * 2 + GAP + inv.width() + (cont != null ? GAP + cont.width() : 0);
        // Panel width is the fixed parts plus the left pane, capped at the window width minus one
        // gap.
        field_2792 = Math.min(fixed + left, field_22789 - GAP);

        int maxH = field_22790 - HOTBAR_RESERVE - PAD;
        // Height fills the window above the hotbar reserve, clamped to 120..420.
        field_2779 = Math.max(120, Math.min(420, maxH));
        super.method_25426();
        // The top offset is recomputed after the base init to centre the panel in the space above
        // the hotbar reserve, and is at least 2. Example: window height 300 gives height 264 and
        // top (300-30-264)/2 = 3.
        field_2800 = Math.max(2, (field_22790 - HOTBAR_RESERVE - field_2779) / 2);

        layout();
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private void layout() {
        contentTop = HEADER_H + GAP;
        paneH = field_2779 - PAD - contentTop;

        leftX = PAD;
        // Shrinks the left pane if the capped panel width cannot hold it beside the columns.
        leftW = Math.min(leftW, field_2792 - PAD * 2 - GAP - inv.width() - (cont != null ? GAP + cont.width() : 0));

        inv.x = leftX + leftW + GAP;
        inv.y = contentTop;
        inv.w = inv.width();
        inv.h = paneH;
        if (cont != null) {
            cont.x = inv.x + inv.w + GAP;
            cont.y = contentTop;
            cont.w = cont.width();
            cont.h = paneH;
        }

        armorX = leftX + PAD - 1;
        // A two-cell-wide column at the right edge of the left pane, holding the 2x2 grid.
        sideX = leftX + leftW - PAD + 1 - (CELL * 2);
        craftY = contentTop + 13;
        previewX0 = armorX + CELL + 5;
        // The preview spans from just right of the armour column either to the grid or, without
        // gear slots, to the pane's right edge.
        previewX1 = hasGearSlots() ? sideX - 5 : leftX + leftW - PAD + 1;
        previewY0 = contentTop + 4;
        // Leaves STATS_H at the bottom of the pane for the three stat rows drawn under the
        // preview.
        previewY1 = contentTop + paneH - PAD - STATS_H;

        placeAll();
    }

    protected boolean columnsHidden() {
        return tab == Tab.SKILLS;
    }

    protected void placeAll() {
        // Hidden columns move their slots away; otherwise both columns lay out their visible rows
        // again.
        if (columnsHidden()) {
            inv.hideAll();
            if (cont != null) cont.hideAll();
        } else {
            inv.layout();
            if (cont != null) cont.layout();
        }
        placeHotbar();
        placeGearSlots(tab == Tab.GEAR);
    }

    private void placeHotbar() {
        // Same centring formula as the strip drawing and hit test, so slots line up with the drawn
        // cells.
        int x0 = this.field_22789 / 2 - HOTBAR_TOTAL / 2;
        int y0 = hotbarTop();
        for (int i = 0; i < hotbarSlots.size(); i++) {
            int cx = x0 + i * (HOTBAR_CELL + HOTBAR_GAP);
            // Slot positions are relative to the panel origin, hence the subtraction; the +2
            // insets the item inside its 20-pixel cell.
            ScrollColumn.move(hotbarSlots.get(i), cx + 2 - this.field_2776, y0 + 2 - this.field_2800);
        }
    }

    private int hotbarTop() {
        return this.field_22790 - HOTBAR_CELL - 2;
    }

    private boolean overHotbar(double mx, double my) {
        int x0 = this.field_22789 / 2 - HOTBAR_TOTAL / 2;
        int y0 = hotbarTop();
        // The hit box matches the strip background drawn in renderHotbarStrip: 3 pixels of margin,
        // 2 below.
        return mx >= x0 - 3 && mx < x0 + HOTBAR_TOTAL + 3 && my >= y0 - 3 && my < y0 + HOTBAR_CELL + 2;
    }

    @Override
    protected boolean method_2381(double mx, double my, int left, int top) {
        // Points over the strip report false instead of deferring to the base check, since the
        // strip lies below the panel rectangle.
        if (overHotbar(mx, my)) {
            return false;
        }
        return super.method_2381(mx, my, left, top);
    }

    protected int armorY(int i) {
        // Armour rows are 30 pixels apart, leaving room for a label above each cell; index 4 is
        // the offhand row.
        return contentTop + 13 + i * (CELL + 10);
    }

    protected int offhandY() {
        return armorY(4);
    }

    private int tabX(int i) {
        // A stride of TAB_W - 1 makes neighbouring tabs overlap by one pixel, so their borders
        // coincide.
        return this.field_2776 + PAD - 2 + i * (TAB_W - 1);
    }

    private int tabY() {
        // Tabs end exactly at the bottom of the header strip.
        return this.field_2800 + HEADER_H - TAB_H;
    }

    private Tab tabAt(double mx, double my) {
        Tab[] tabs = Tab.values();
        // Searching from the last tab means that on the shared border pixel the higher index,
        // drawn over its neighbour when neither is selected, wins.
        for (int i = tabs.length - 1; i >= 0; i--) {
            int x = tabX(i);
            if (mx >= x && mx < x + TAB_W && my >= tabY() && my < tabY() + TAB_H) {
                return tabs[i];
            }
        }
        return null;
    }

    private int eggX() {
        return this.field_2776 + leftX + EGG_INSET;
    }

    private int eggY() {
        return this.field_2800 + contentTop + paneH - EGG_BOTTOM_INSET - EGG;
    }

    private boolean overEgg(double mx, double my) {
        // Only active on the gear tab, which is the only tab that draws the logo.
        return tab == Tab.GEAR && mx >= eggX() && mx < eggX() + EGG && my >= eggY() && my < eggY() + EGG;
    }

    private boolean overLeftPane(double mx, double my) {
        // On the skills tab the columns are hidden, so the pane spans the full inner width.
        int w = columnsHidden() ? field_2792 - PAD * 2 : leftW;
        return mx >= this.field_2776 + leftX && mx < this.field_2776 + leftX + w
                && my >= this.field_2800 + contentTop && my < this.field_2800 + contentTop + paneH;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Darkening gradient over the whole window before the panel is drawn on top.
        g.method_25296(0, 0, this.field_22789, this.field_22790, 0x40000000, 0x90000000);
        method_2389(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 g, float partialTick, int mouseX, int mouseY) {
        onFrame();

        int L = this.field_2776;
        int T = this.field_2800;

        TarkovUI.glassPanel(g, L, T, field_2792, field_2779, HEADER_H);

        Tab hoverTab = tabAt(mouseX, mouseY);
        Tab[] tabs = Tab.values();
        // Unselected tabs first, then the selected one on top.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tabs.length; i++) {
                boolean sel = tabs[i] == tab;
                if ((pass == 0) != sel) {
                    TarkovUI.tab(g, this.field_22793, tabX(i), tabY(), TAB_W, TAB_H,
                            tabs[i].label, sel, tabs[i] == hoverTab);
                }
            }
        }

        String title = "TARKRAFT";
        float sc = TarkovUI.small();
        int titleW = TarkovUI.smallWidth(this.field_22793, title, sc);
        TarkovUI.small(g, this.field_22793, title, L + field_2792 - PAD - titleW, T + (HEADER_H - 6) / 2, 0xFF8C897D, sc);

        int lx = L + leftX;
        int ly = T + contentTop;
        boolean carrying = !this.field_2797.method_34255().method_7960();
        // Reset every frame so that on other tabs no stale limb is left for the tooltip pass.
        hoveredLimb = -1;
        switch (tab) {
            case GEAR -> renderGear(g, mouseX, mouseY);
            case HEALTH -> hoveredLimb = HealthTab.render(g, this.field_22793, lx, ly, leftW, paneH, mouseX, mouseY, carrying);
            case SKILLS -> SkillsTab.render(g, this.field_22793, lx, ly, field_2792 - PAD * 2, paneH, mouseX, mouseY);
        }

        if (columnsHidden()) {
            renderHotbarStrip(g);
            return;
        }

        // Scrollbar highlight: during a drag only the dragged column lights up; otherwise the one
        // whose track is under the cursor.
        inv.barHot = dragging == inv || (dragging == null && inv.overTrack(mouseX, mouseY, L, T));
        inv.render(g, this.field_22793, L, T);
        if (cont != null) {
            cont.barHot = dragging == cont || (dragging == null && cont.overTrack(mouseX, mouseY, L, T));
            cont.render(g, this.field_22793, L, T);
        }
        renderHotbarStrip(g);
    }

    private void renderHotbarStrip(class_332 g) {
        int x0 = this.field_22789 / 2 - HOTBAR_TOTAL / 2;
        int y0 = hotbarTop();
        g.method_25294(x0 - 3, y0 - 3, x0 + HOTBAR_TOTAL + 3, y0 + HOTBAR_CELL + 2, 0x50000000);
        // Index of the held hotbar slot, compared with each cell to choose the selected style.
        int selected = player.method_31548().method_67532();
        for (int i = 0; i < 9; i++) {
            hotbarCell(g, x0 + i * (HOTBAR_CELL + HOTBAR_GAP), y0, i == selected);
        }
    }

    /**
     * Selected cells get a lighter fill, a light border and an extra translucent outer border;
     * others get a dark border and a faint top highlight.
     */
    public static void hotbarCell(class_332 g, int x, int y, boolean selected) {
        int c = HOTBAR_CELL;
        g.method_25296(x + 1, y + 1, x + c - 1, y + c - 1,
                selected ? 0xFF2C2D2A : 0xFF1E2023, selected ? 0xFF1A1B19 : 0xFF131416);
        g.method_73198(x, y, c, c, selected ? 0xFFC9C6B8 : 0xFF3B3E41);
        if (selected) {
            g.method_73198(x - 1, y - 1, c + 2, c + 2, 0x60C9C6B8);
        } else {
            g.method_51738(x + 1, x + c - 2, y + 1, 0x14FFFFFF);
        }
    }

    private void renderGear(class_332 g, int mouseX, int mouseY) {
        int L = this.field_2776;
        int T = this.field_2800;
        TarkovUI.glassPane(g, L + leftX, T + contentTop, leftW, paneH);

        for (int i = 0; i < 4; i++) {
            int cx = L + armorX;
            int cy = T + armorY(i);
            TarkovUI.smallCentered(g, this.field_22793, ARMOR_LABELS[i], cx, CELL, cy - 7, 0xFF8C897D);
            TarkovUI.cell(g, cx, cy, CELL);
            // Without real gear slots, the cells are only a display of the player's equipped
            // stacks, drawn with the same 2-pixel inset.
            if (!hasGearSlots()) {
                class_1799 st = player.method_6118(ARMOR[i]);
                if (!st.method_7960()) {
                    g.method_51427(st, cx + 2, cy + 2);
                    g.method_51431(this.field_22793, st, cx + 2, cy + 2);
                }
            }
        }

        if (hasGearSlots()) {
            // Only the cell backgrounds of the 2x2 grid are drawn here; placeGearSlots positions
            // the actual slots over them.
            TarkovUI.smallCentered(g, this.field_22793, "TARKRAFT", L + sideX, CELL * 2, T + craftY - 7, 0xFF8C897D);
            for (int i = 0; i < 4; i++) {
                TarkovUI.cell(g, L + sideX + (i % 2) * CELL, T + craftY + (i / 2) * CELL, CELL);
            }
        }

        {
            int ox = L + armorX;
            int oy = T + offhandY();
            TarkovUI.smallCentered(g, this.field_22793, "OFF", ox, CELL, oy - 7, 0xFF8C897D);
            TarkovUI.cell(g, ox, oy, CELL);
            if (!hasGearSlots()) {
                class_1799 off = player.method_6079();
                if (!off.method_7960()) {
                    g.method_51427(off, ox + 2, oy + 2);
                    g.method_51431(this.field_22793, off, ox + 2, oy + 2);
                }
            }
        }

        int x0 = L + previewX0;
        int y0 = T + previewY0;
        int x1 = L + previewX1;
        int y1 = T + previewY1;
        g.method_25294(x0, y0, x1, y1, 0x90000000);
        g.method_73198(x0, y0, x1 - x0, y1 - y0, 0xFF3B3E41);
        g.method_25294(x0 + PAD, y1 - PAD - 4, x1 - PAD, y1 - PAD - 3, 0x20FFFFFF);

        // Model scale is 42% of the preview height, capped at 85% of its width, and at least 18.
        // Example: a 100-high, 40-wide box gives min(42, 34) = 34.
        int scale = Math.max(18, Math.min((int) ((y1 - y0) * 0.42f), (int) ((x1 - x0) * 0.85f)));
        class_490.method_2486(g, x0, y0, x1, y1, scale, 0.0625f, mouseX, mouseY, player);

        renderStats(g, x0, y1 + 4, x1 - x0);

        g.method_70845(EFTModMain.CUSTOM_EFT_LOGO_TEXTURE, eggX(), eggY(), eggX() + EGG, eggY() + EGG, 0.0f, 1.0f, 0.0f, 1.0f);
        if (overEgg(mouseX, mouseY)) {
            g.method_25294(eggX(), eggY(), eggX() + EGG, eggY() + EGG, 0x50FFFFFF);
        }
    }

    private void renderStats(class_332 g, int x, int y, int w) {
        int total = 0;
        // Sums the hp of limbs 0 through 6; the bar fraction is that total divided by 440.
        for (int i = 0; i < 7; i++) {
            total += LimbData.getLimbData(i).hp();
        }
        statRow(g, x, y, w, "HP", total + "/440", total / 440f, 0xFF55FF55, 0xFF55FF55);
        // Energy and hydration are read from static client fields and shown against 100.
        statRow(g, x, y + 10, w, "ENERGY", Math.round(TarkovStatsClient.energy) + "/100", TarkovStatsClient.energy / 100f, 0xFFE0B040, 0xFFC9C6B8);
        statRow(g, x, y + 20, w, "HYDRATION", Math.round(TarkovStatsClient.hydration) + "/100", TarkovStatsClient.hydration / 100f, 0xFF3FA9F5, 0xFFC9C6B8);
    }

    private void statRow(class_332 g, int x, int y, int w, String name, String value, float frac, int barColor, int valueColor) {
        float sc = TarkovUI.small();
        TarkovUI.small(g, this.field_22793, name, x, y, 0xFF8C897D, sc);
        int vw = TarkovUI.smallWidth(this.field_22793, value, sc);
        TarkovUI.small(g, this.field_22793, value, x + w - vw, y, valueColor, sc);
        // A 2-pixel bar sits 7 pixels under the label, filled to frac of the row width.
        TarkovUI.bar(g, x, y + 7, w, 2, frac, barColor);
    }

    /**
     * Left empty so this hook adds nothing; the header and title are drawn in the background pass.
     */
    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
    }

    @Override
    protected void method_2385(class_332 g, class_1735 slot, int mouseX, int mouseY) {
        super.method_2385(g, slot, mouseX, mouseY);
        // Hotbar slots get their 1-based number drawn at half scale in the slot corner, brighter
        // for the held slot.
        int i = hotbarSlots.indexOf(slot);
        if (i >= 0) {
            boolean selected = i == player.method_31548().method_67532();
            TarkovUI.small(g, this.field_22793, String.valueOf(i + 1), slot.field_7873, slot.field_7872,
                    selected ? 0xFFE8E2C8 : 0xA08C897D, 0.5f);
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        method_2380(g, mouseX, mouseY);

        if (tab == Tab.HEALTH && hoveredLimb >= 0) {
            class_1799 carried = this.field_2797.method_34255();
            LimbData d = LimbData.getLimbData(hoveredLimb);
            String name = HealthTab.limbName(hoveredLimb);
            class_2561 tip;
            // With a stack on the cursor, the tip names the item to apply; otherwise it shows hp
            // against the limb maximum plus any status flags.
            if (!carried.method_7960()) {
                tip = class_2561.method_43470("Use ").method_10852(carried.method_7964()).method_27693(" on " + name);
            } else {
                StringBuilder sb = new StringBuilder(name).append("  ").append(d.hp()).append("/").append(LimbData.getMaxHP(hoveredLimb));
                if (d.bleeding()) sb.append("  Bleeding");
                if (d.heavyBleed()) sb.append("  Heavy bleeding");
                if (d.fractured()) sb.append("  Fracture");
                tip = class_2561.method_43470(sb.toString());
            }
            g.method_51438(this.field_22793, tip, mouseX, mouseY);
        } else if (overEgg(mouseX, mouseY)) {
            // Hue cycles once every 2000 ms; the OR forces full alpha on the colour.
            float hue = (System.currentTimeMillis() % 2000) / 2000f;
            int rainbow = Color.HSBtoRGB(hue, 1f, 1f) | 0xFF000000;
            g.method_51438(this.field_22793,
                    class_2561.method_43470("Click here").method_10862(class_2583.field_24360.method_36139(rainbow)),
                    mouseX, mouseY);
        }
    }

    private void click() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    private void sendHeal(int limb) {
        ClientPlayNetworking.send(new EFTModMain.HealPacket(limb));
        healSentThisPress = true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Per-gesture flags are reset on every press before any early return.
        healSentThisPress = false;
        pressStartedOnSlot = false;
        // While this global flag is set, all custom handling is skipped.
        if (EFTModMain.attachmentSelectingItem) {
            return super.method_25402(event, doubleClick);
        }
        double mx = event.comp_4798();
        double my = event.comp_4799();

        // Only button 0 activates tabs, the logo and scrollbars.
        if (event.method_74245() == 0) {
            Tab t = tabAt(mx, my);
            if (t != null) {
                // Clicking the tab already active consumes the press without relayout or sound.
                if (t != tab) {
                    tab = t;
                    placeAll();
                    click();
                }
                return true;
            }

            if (overEgg(mx, my)) {
                // Hands the store link and this screen to class_407 when the logo is clicked.
                class_407.method_49623(this, STORE_URL);
                return true;
            }

            if (!columnsHidden() && inv.overTrack(mx, my, this.field_2776, this.field_2800)) {
                dragging = inv;
                inv.beginDrag(my, this.field_2800);
                return true;
            }
            if (!columnsHidden() && cont != null && cont.overTrack(mx, my, this.field_2776, this.field_2800)) {
                dragging = cont;
                cont.beginDrag(my, this.field_2800);
                return true;
            }
        }

        // On the health tab, pressing over a limb while holding a stack sends a heal at once and
        // skips base handling, so the stack stays on the cursor.
        if (tab == Tab.HEALTH && !this.field_2797.method_34255().method_7960()) {
            int limb = HealthTab.limbAt(mx, my);
            if (limb >= 0) {
                sendHeal(limb);
                return true;
            }
        }

        // A press that reaches the base handler records whether a slot was hovered, for the
        // release-to-heal path.
        pressStartedOnSlot = this.field_2787 != null;
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (dragging != null) {
            // Turns the cursor height into a row offset; the inventory sets it directly, the
            // container goes through the overridable hook.
            int row = dragging.rowForDrag(event.comp_4799(), this.field_2800);
            if (dragging == inv) {
                inv.setOffset(row);
            } else {
                dragContainerTo(row);
            }
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Releasing after a scrollbar drag ends the drag and consumes the event.
        if (dragging != null) {
            dragging = null;
            return true;
        }

        // Release-to-heal: the press began on a slot, no heal went out during it, a stack is
        // carried and the button is released over a limb.
        if (tab == Tab.HEALTH && event.method_74245() == 0 && !healSentThisPress && pressStartedOnSlot && !this.field_2797.method_34255().method_7960()) {
            int limb = HealthTab.limbAt(event.comp_4798(), event.comp_4799());
            if (limb >= 0) {
                sendHeal(limb);
                pressStartedOnSlot = false;
                this.method_44339();
                return true;
            }
        }

        pressStartedOnSlot = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        if (scrollY != 0) {
            // Only the sign is used, so each scroll event moves one step whatever its magnitude.
            int dir = (int) Math.signum(scrollY);
            if (!columnsHidden() && inv.over(mx, my, this.field_2776, this.field_2800)) {
                inv.scroll(dir);
                return true;
            }
            if (!columnsHidden() && cont != null && cont.over(mx, my, this.field_2776, this.field_2800)) {
                scrollContainer(dir);
                return true;
            }
            // On the skills tab the left pane scrolls only when SkillsTab.scroll reports that it
            // moved.
            if (tab == Tab.SKILLS && overLeftPane(mx, my) && SkillsTab.scroll(scrollY)) {
                return true;
            }
        }
        return super.method_25401(mx, my, scrollX, scrollY);
    }
}
