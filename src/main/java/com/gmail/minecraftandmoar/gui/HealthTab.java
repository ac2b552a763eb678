package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Stateless helper that draws the health tab. render() rewrites the static layout fields below,
 * and limbAt() reads them, so hit-testing always uses the layout from the most recent frame.
 */
@Environment(EnvType.CLIENT)
public final class HealthTab {
    private HealthTab() {}

    private static final class_2960 BLEEDING = class_2960.method_60655("eftmod", "textures/gui/icons/bleeding.png");
    private static final class_2960 HEAVY_BLEED = class_2960.method_60655("eftmod", "textures/gui/icons/heavy_bleed.png");
    private static final class_2960 FRACTURE = class_2960.method_60655("eftmod", "textures/gui/icons/fracture.png");

    /**
     * Used only as the displayed denominator. The summed limb HP is never clamped against it.
     */
    private static final int MAX_TOTAL_HP = 440;

    private static final int PLATE_W = 40;
    private static final int PLATE_H = 18;
    /** Height (GUI px) reserved by the bottom stats block — must match drawBottom's layout. */
    private static final int BOTTOM_BLOCK = 40;

    /**
     * Limb index order (0..6) shared by NAMES, PLATE_Y, BOX and the offsets in layoutPlates;
     * reordering one breaks the others.
     */
    private static final String[] NAMES = {"HEAD", "LEFT ARM", "RIGHT ARM", "THORAX", "STOMACH", "LEFT LEG", "RIGHT LEG"};
    // Plate centre y per limb, in figure units below the figure's top.
    private static final float[] PLATE_Y = {4f, 14f, 14f, 11.5f, 17.5f, 26f, 26f};
    // Limb boxes as {x0, y0, x1, y1} in figure units, relative to the figure's top centre.
    private static final float[][] BOX = {
            {-4, 0, 4, 8},   // head
            {4, 8, 8, 20},   // left arm
            {-8, 8, -4, 20}, // right arm
            {-4, 8, 4, 15},  // thorax
            {-4, 15, 4, 20}, // stomach
            {0, 20, 4, 32},  // left leg
            {-4, 20, 0, 32}  // right leg
    };

    /**
     * Returns 0 when max HP is zero or negative, which avoids a division by zero. The result is
     * not clamped, so callers that draw bars clamp it themselves.
     */
    private static float hpFrac(final int limb) {
        final LimbData d = LimbData.getLimbData(limb);
        final int max = LimbData.getMaxHP(limb);
        return max <= 0 ? 0f : (float) d.hp() / max;
    }

    public static String limbName(final int limb) {
        // Out-of-range ids, including -1 from limbAt, yield an empty string.
        return limb >= 0 && limb < 7 ? NAMES[limb] : "";
    }

    /**
     * Figure scale (GUI px per figure unit), centre x and top y, all set by render().
     */
    private static float s = 1f;
    private static int cx;
    private static int by;
    /**
     * Per-limb plate rect {x, y, w, h}. Entries stay null until the first layoutPlates(), and
     * limbAt skips null entries.
     */
    private static final int[][] plate = new int[7][];

    public static int render(final class_332 g, final class_327 font, final int x, final int y, final int w, final int h,
                             final int mouseX, final int mouseY, final boolean carrying) {
        TarkovUI.glassPane(g, x, y, w, h);
        // Faint 8 px grid that stops at the bottom stats block.
        for (int gx = x + 8; gx < x + w - 1; gx += 8) {
            g.method_25294(gx, y + 1, gx + 1, y + h - BOTTOM_BLOCK, 0x09FFFFFF);
        }
        for (int gy = y + 8; gy < y + h - BOTTOM_BLOCK; gy += 8) {
            g.method_25294(x + 1, gy, x + w - 1, gy + 1, 0x09FFFFFF);
        }

        // Centered in the band above the bottom stats block.
        final int availH = h - 6 - BOTTOM_BLOCK;
        // The figure is 32 units tall and 16 wide (BOX spans x -8..8), plus a margin, hence 34 and
        // 18. The floor of 2 lets it overflow very small panes. Example: availH 200, w 150 gives
        // min(5.88, 7.78) = 5.88.
        s = Math.max(2f, Math.min(availH / 34f, (w - 10) / 18f));
        cx = x + w / 2;
        by = y + 4 + Math.round((availH - 32f * s) / 2f);

        // Must run before limbAt() below, which reads the plates and s/cx/by just computed.
        layoutPlates(x, w);

        final int hovered = limbAt(mouseX, mouseY);
        final long now = System.currentTimeMillis();
        // Half a unit below the feet, which end at y = 32 units.
        final int floorY = by + Math.round(32.5f * s);
        // Subtle ground line under the figure's feet.
        g.method_25294(cx - Math.round(6f * s), floorY, cx + Math.round(6f * s), floorY + 1, 0x18FFFFFF);
        for (int limb = 0; limb < 7; limb++) {
            drawLimb(g, limb, limb == hovered, carrying, now);
        }
        // Plates are drawn after all limbs so they sit on top, matching limbAt, which tests plates
        // first.
        for (int limb = 0; limb < 7; limb++) {
            drawPlate(g, font, limb, limb == hovered, carrying);
        }

        drawBottom(g, font, x, y + h - BOTTOM_BLOCK, w);
        return hovered;
    }

    /** Plate scale factor derived from the figure scale, clamped to [1, 2.6]. */
    private static float plateScale() {
        // Example: s 7.2 gives 2.0. Small figures keep base-size plates.
        return Math.max(1f, Math.min(2.6f, s / 3.6f));
    }
    /** A matrix-scaled drawString rasterizes at a fractional position/size, so the same text
     *  re-rolls its anti-aliasing every time its plate's width changes. Return the scale rounded
     *  to a whole number of screen pixels (gui scale is an integer here) so every glyph snaps
     *  to the pixel grid. */
    private static float plateTextScale(final float k) {
        final int gs = TarkovUI.guiScale();
        // n is the whole number of screen pixels per glyph unit at half the plate scale, at least
        // 1. The 1e-3 keeps a float just under an integer from flooring down. Dividing by k
        // cancels the matrix scale. Example: k 1.5, gs 3 gives n = floor(2.25) = 2 and a return of
        // 0.444, so the effective scale is 2/3 GUI px = 2 screen px.
        final int n = Math.max(1, (int) Math.floor(0.5f * k * gs + 1e-3f));
        return (float) n / gs / k;
    }

    /** Lay out the 7 limb plates around the figure, keeping their side offsets inside the pane
     *  {@code x} to {@code x + w}. */
    private static void layoutPlates(final int x, final int w) {
        final float k = plateScale();
        final int pw = Math.round(PLATE_W * k);
        final int ph = Math.round(PLATE_H * k);
        final int half = pw / 2;
        // Largest centre offset that keeps a plate 3 px inside the pane. It is applied last, so it
        // overrides both minimums below.
        final int maxOff = (w / 2) - half - 3;
        // An offset of at least a full plate width plus 2 keeps arm plates clear of the centred
        // head, thorax and stomach plates.
        final int armOff = Math.min(maxOff, Math.max(Math.round(6f * s), half * 2 + 2));
        // half + 1 leaves a 2 px gap between the two leg plates.
        final int legOff = Math.min(maxOff, Math.max(Math.round(2f * s), half + 1));
        final int[] offX = {0, armOff, -armOff, 0, 0, legOff, -legOff};
        for (int limb = 0; limb < 7; limb++) {
            final int pcx = cx + offX[limb];
            final int pcy = by + Math.round(PLATE_Y[limb] * s);
            plate[limb] = new int[]{pcx - half, pcy - ph / 2, pw, ph};
        }
    }

    /**
     * Corners {x0, y0, x1, y1}, each inset 1 px so neighbouring limbs show a 2 px seam. BOX puts
     * the left limbs at positive x, so the figure is mirrored as if facing the viewer.
     */
    private static int[] rect(final int limb) {
        final float[] b = BOX[limb];
        return new int[]{cx + Math.round(b[0] * s) + 1, by + Math.round(b[1] * s) + 1,
                cx + Math.round(b[2] * s) - 1, by + Math.round(b[3] * s) - 1};
    }

    private static void drawLimb(final class_332 g, final int limb, final boolean hovered, final boolean carrying, final long now) {
        final LimbData data = LimbData.getLimbData(limb);
        final float frac = hpFrac(limb);
        final boolean dead = data.hp() <= 0;
        final int color = dead ? (EFTModMain.limbHudMonochrome ? 0xFF4A4A4A : 0xFF6A1414) : TarkovUI.limbColor(frac);

        // Base fill alpha, raised on hover and more when carrying. Bleeding adds a 0..26 pulse
        // whose period is about 1.0 s for heavy bleeds (2π·160 ms) and about 2.1 s otherwise
        // (2π·340 ms).
        int fillA = hovered ? (carrying ? 0x90 : 0x6C) : 0x48;
        if (data.bleeding() || data.heavyBleed()) {
            final double speed = data.heavyBleed() ? 160.0 : 340.0;
            fillA += (int) (26 * (0.5 + 0.5 * Math.sin(now / speed)));
        }

        final int[] r = rect(limb);
        final int x0 = r[0], y0 = r[1], x1 = r[2], y1 = r[3];
        if (x1 <= x0 || y1 <= y0) {
            return; // too small to draw
        }
        // Vertical gradient: the top gets 0x18 more alpha, the bottom 0x10 less (floored at 0).
        // The peak is 0x90 + 26 + 0x18 = 194, still under 255.
        g.method_25296(x0, y0, x1, y1, TarkovUI.withAlpha(color, fillA + 0x18), TarkovUI.withAlpha(color, Math.max(0, fillA - 0x10)));
        final int edge = hovered && carrying ? 0xFFFFFFFF : TarkovUI.withAlpha(color, 0xC8);
        g.method_73198(x0, y0, x1 - x0, y1 - y0, edge);
        // Glass: a short bright band at the top of the fill.
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 2, TarkovUI.withAlpha(0xFFFFFF, 0x22));

        // Fracture: a short zigzag near the bottom of the limb.
        if (data.fractured()) {
            final int mx = (x0 + x1) / 2;
            final int my = y1 - 4;
            final int col = 0xD0F0F0F0;
            for (int i = -3; i <= 3; i++) {
                // Alternating ±1 px rows over 7 columns make the zigzag.
                final int dy = (i & 1) == 0 ? -1 : 1;
                g.method_25294(mx + i, my + dy, mx + i + 1, my + dy + 1, col);
            }
        }
    }

    private static void valueBar(final class_332 g, final class_327 font, final int x, final int y, final int w, final int h,
                                 final float frac, final int fill, final String text, final int textColor, final float tiny) {
        g.method_25294(x, y, x + w, y + h, 0xF0141516);
        // Clamped so an out-of-range fraction never draws past either end.
        final int fw = Math.round(w * Math.max(0f, Math.min(1f, frac)));
        if (fw > 0) {
            g.method_25294(x, y, x + fw, y + h, fill);
        }
        g.method_73198(x, y, w, h, 0x40FFFFFF);
        final int tw = TarkovUI.smallWidth(font, text, tiny);
        final int th = Math.round(7f * tiny);
        // The +1 rounds the vertical centring down by half a pixel.
        TarkovUI.small(g, font, text, x + (w - tw) / 2, y + (h - th + 1) / 2, textColor, tiny);
    }

    /** One limb plate: trapezoid capsule, top strip = the limb name anchored left + symptom
     *  icons anchored right (so the slant never clips them), bottom band = the limb's own HP
     *  bar. The box scales with {@link #plateScale} but every glyph is pinned to a whole
     *  screen-pixel scale ({@link #plateTextScale}). */
    private static void drawPlate(final class_332 g, final class_327 font, final int limb, final boolean hovered, final boolean carrying) {
        final int[] box = plate[limb];
        // Pixel scale of this plate (1 = the base size). Drawing at base coordinates then
        // pushing the scale keeps every inset proportional.
        final float k = box[2] / (float) PLATE_W;
        g.method_51448().pushMatrix();
        g.method_51448().translate(box[0], box[1]);
        g.method_51448().scale(k, k);
        final int x = 0;
        final int y = 0;
        final int w = PLATE_W;
        final int h = PLATE_H;

        final LimbData data = LimbData.getLimbData(limb);
        final int max = LimbData.getMaxHP(limb);
        final float frac = hpFrac(limb);
        final boolean dead = data.hp() <= 0;
        final boolean hot = hovered && carrying;
        final float tiny = plateTextScale(k);
        // 7.2 units at the base height of 18.
        final float slant = h * 0.40f;

        TarkovUI.trapezoid(g, x, y, w, h, slant, hot ? 0xE0283038 : 0xCC0B0C0D);
        final int edge = hot ? 0xFFFFFFFF : hovered ? 0xFF6E6A58 : 0xFF2B2D30;
        TarkovUI.trapezoidOutline(g, x, y, w, h, slant, edge, true, true, true);

        TarkovUI.small(g, font, NAMES[limb], x + 3, y + 3, hot ? 0xFFFFFFFF : 0xFFC9C6B8, tiny);

        // Anchored by their right edge so one more icon just grows leftwards, away from the slant.
        int ix = x + w - Math.round(slant) - 2;
        if (data.fractured()) {
            ix -= 6;
            g.method_70845(FRACTURE, ix, y + 2, ix + 6, y + 8, 0f, 1f, 0f, 1f);
        }
        if (data.heavyBleed()) {
            ix -= 6;
            g.method_70845(HEAVY_BLEED, ix, y + 2, ix + 6, y + 8, 0f, 1f, 0f, 1f);
        }
        if (data.bleeding()) {
            ix -= 6;
            g.method_70845(BLEEDING, ix, y + 2, ix + 6, y + 8, 0f, 1f, 0f, 1f);
        }

        // The HP bar in the limb's color; a dead limb gets a dark-red fill.
        final int barX = x + 3;
        final int barY = y + 9;
        // Shortened by half the slant so the bar clears it.
        final int barW = w - 6 - Math.round(slant * 0.5f);
        final int barH = h - 11;
        final int fill = dead ? 0xFF3A0E0E : TarkovUI.withAlpha(TarkovUI.limbColor(frac), 0xC8);
        valueBar(g, font, barX, barY, barW, barH, frac, fill,
                data.hp() + "/" + max, dead ? 0xFFE06060 : 0xFFFFFFFF, tiny);
        // Pairs with pushMatrix above; every exit from this method must pass through here.
        g.method_51448().popMatrix();
    }

    /** Whole-body HEALTH readout, energy/hydration bars side by side, and status chips below. */
    private static void drawBottom(final class_332 g, final class_327 font, final int x, final int y, final int w) {
        final float sc = TarkovUI.small();
        g.method_51738(x + 4, x + w - 5, y, 0xFF26282B);

        // Total: three spans so the number reads brighter than its label.
        int total = 0;
        // Sums current HP with no clamping, so the total may leave the 0..440 range.
        for (int i = 0; i < 7; i++) {
            total += LimbData.getLimbData(i).hp();
        }
        final String label = "HEALTH ";
        final String cur = String.valueOf(total);
        final String max = "/" + MAX_TOTAL_HP;
        final int tw = TarkovUI.smallWidth(font, label + cur + max, sc);
        int tx = x + (w - tw) / 2;
        final int ty = y + 4;
        TarkovUI.small(g, font, label, tx, ty, 0xFF8C897D, sc);
        tx += TarkovUI.smallWidth(font, label, sc);
        TarkovUI.small(g, font, cur, tx, ty, 0xFF55FF55, sc);
        tx += TarkovUI.smallWidth(font, cur, sc);
        TarkovUI.small(g, font, max, tx, ty, 0xFFAAAAAA, sc);

        // Energy | Hydration side by side.
        final int colW = (w - 12) / 2;
        final int ry = y + 13;
        // Only hydration passes a rate. Energy passes 0, which never shows a rate label.
        statBar(g, font, x + 4, ry, colW - 2, "ENERGY", Math.round(TarkovStatsClient.energy), 0f, 0xFFE0B040);
        statBar(g, font, x + 8 + colW, ry, colW - 2, "HYDRATION", Math.round(TarkovStatsClient.hydration), TarkovStatsClient.hydrationRate, 0xFF3FA9F5);

        // Status chips on their own line under the Energy/Hydration columns.
        final int cy = y + 31;
        int chipX = x + 4;
        // Until the first server stats arrive, this placeholder replaces all chips.
        if (!TarkovStatsClient.received) {
            TarkovUI.small(g, font, "Waiting for server stats...", chipX, cy, 0xFF8C897D, sc);
            return;
        }
        // Chips pack left to right, each returning the next x. The last one's return value is
        // unused.
        if (TarkovStatsClient.has(2)) {
            chipX = chip(g, font, chipX, cy, "DEHYDRATED", 0xFFE04040);
        }
        if (TarkovStatsClient.has(1)) {
            chipX = chip(g, font, chipX, cy, "STOMACH UPSET", 0xFFE0C040);
        }
        if (TarkovStatsClient.has(8)) {
            chipX = chip(g, font, chipX, cy, "LOW ENERGY", 0xFFE08A30);
        }
        if (TarkovStatsClient.has(4)) {
            chip(g, font, chipX, cy, "EXHAUSTED", 0xFFC0C0C0);
        }
    }

    private static void statBar(final class_332 g, final class_327 font, final int x, final int y, final int w,
                                final String name, final int value, final float ratePerMin, final int color) {
        final float tiny = TarkovUI.tiny();
        TarkovUI.small(g, font, name, x, y, 0xFF8C897D, tiny);
        // Only a drain faster than 0.05/min is labelled; zero or positive rates show nothing.
        if (ratePerMin < -0.05f) {
            final String r = String.format("%.1f/min", ratePerMin);
            TarkovUI.small(g, font, r, x + w - TarkovUI.smallWidth(font, r, tiny), y, 0xFF8C897D, tiny);
        }
        // The value bar carries its own value/100 readout.
        valueBar(g, font, x, y + 6, w, 7, value / 100f, TarkovUI.withAlpha(color, 0xC8), value + "/100", value <= 10 ? 0xFFFF7070 : 0xFFFFFFFF, tiny);
    }

    private static int chip(final class_332 g, final class_327 font, final int x, final int y, final String text, final int color) {
        final float sc = TarkovUI.small();
        final int tw = TarkovUI.smallWidth(font, text, sc);
        // The chip is 8 wider than its text, and the next chip starts 3 px after it (tw + 11).
        TarkovUI.trapezoid(g, x, y - 1, tw + 8, 8, 3.2f, 0xB0000000);
        TarkovUI.small(g, font, text, x + 3, y, color, sc);
        return x + tw + 11;
    }

    /** Hit-test the plates first, then the 7 limb boxes with 1px slack; -1 if none. */
    public static int limbAt(final double mx, final double my) {
        for (int limb = 0; limb < 7; limb++) {
            final int[] b = plate[limb];
            if (b != null && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                return limb;
            }
        }
        for (int limb = 0; limb < 7; limb++) {
            final int[] r = rect(limb);
            if (mx >= r[0] - 1 && mx < r[2] + 1 && my >= r[1] - 1 && my < r[3] + 1) {
                return limb;
            }
        }
        return -1;
    }
}
