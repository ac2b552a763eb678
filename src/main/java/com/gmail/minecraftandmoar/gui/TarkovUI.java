package com.gmail.minecraftandmoar.gui;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Shared drawing helpers for the Tarkov screens: framed panels, item cells,
 * inset wells, slanted tabs, small text and bars, all drawn from plain fills.
 */
@Environment(EnvType.CLIENT)
public final class TarkovUI {
    private TarkovUI() {}

	/**
	 * Colors are packed ARGB with alpha in the top byte, so 0xF2 here leaves the panel slightly
	 * translucent.
	 */
	public static final int PANEL = 0xF20C0D0E;
    public static final int PANEL_EDGE = 0xFF2B2D30;
	public static final int HEADER = 0xFF17181A;
    public static final int ACCENT = 0xFF6E6A58;
    public static final int CELL_EDGE = 0xFF3B3E41;
    public static final int CELL_TOP = 0xFF1E2023;
    public static final int CELL_BOTTOM = 0xFF131416;
    public static final int CELL_SHINE = 0x14FFFFFF;

	public static final int INSET = 0xFF08090A;
	public static final int LABEL = 0xFFC9C6B8;
	public static final int LABEL_DIM = 0xFF8C897D;
    public static final int TOOLTIP = 0xF0101112;
    public static final int TOOLTIP_EDGE = 0xFF4B4D4F;

    /** Translucent variants of the panel and inset colors. */
    public static final int PANEL_GLASS = 0xA80C0D0E;
    public static final int PANE_GLASS = 0x70060707;

    public static final int TAB_SELECTED = 0xF0C9C6B8;
    public static final int TAB_SELECTED_TEXT = 0xFF101112;
    public static final int TAB_IDLE = 0xC0181A1C;
    public static final int TAB_HOVER = 0xD02A2C2F;

    /**
     * Tab slant as a fraction of tab height; a 20-high tab slants by 8 GUI pixels.
     */
    public static final float SLOPE = 0.40f;

    /**
     * Framed panel. A positive headerHeight draws a filled header band with an
     * accent line below it; a non-negative separatorY draws a rule at that offset.
     */
    public static void panel(class_332 g, int x, int y, int w, int h, int headerHeight, int separatorY) {
        g.method_25294(x, y, x + w, y + h, PANEL);
		g.method_73198(x, y, w, h, PANEL_EDGE);
        if (headerHeight > 0) {
            // The header band sits inside the one-pixel frame, and the accent line lands on the
            // row just below it.
            g.method_25294(x + 1, y + 1, x + w - 1, y + headerHeight, HEADER);
            g.method_51738(x + 1, x + w - 2, y + headerHeight, ACCENT);
        }
        if (separatorY >= 0) {
            g.method_51738(x + 4, x + w - 5, y + separatorY, 0xFF26282B);
		}
	}

    public static void cell(class_332 g, int x, int y) {
        // A fixed 18x18 cell: a 1-pixel edge around a 16x16 gradient.
        g.method_25296(x + 1, y + 1, x + 17, y + 17, CELL_TOP, CELL_BOTTOM);
        g.method_73198(x, y, 18, 18, CELL_EDGE);
        g.method_51738(x + 1, x + 16, y + 1, CELL_SHINE);
    }

    public static void inset(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, INSET);
        g.method_73198(x, y, w, h, CELL_EDGE);
    }

    /** Draws a cell behind every active slot of the screen's menu. */
    public static void cells(class_332 g, class_465<?> screen, int left, int top) {
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot.method_7682()) {
                // Slot coordinates mark the 16-pixel item area, so the cell starts one pixel up
                // and left; a slot at (8, 18) gets a cell at (left+7, top+17).
                cell(g, left + slot.field_7873 - 1, top + slot.field_7872 - 1);
            }
        }
    }

    public static void tooltip(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, TOOLTIP);
        g.method_73198(x, y, w, h, TOOLTIP_EDGE);
        g.method_51738(x + 1, x + w - 2, y + 1, 0x18FFFFFF);
    }

    /** Translucent panel with an optional header band. */
    public static void glassPanel(class_332 g, int x, int y, int w, int h, int headerHeight) {
        g.method_25294(x, y, x + w, y + h, PANEL_GLASS);
        g.method_73198(x, y, w, h, PANEL_EDGE);
        if (headerHeight > 0) {
            g.method_25294(x + 1, y + 1, x + w - 1, y + headerHeight, 0xC0101113);
            g.method_51738(x + 1, x + w - 2, y + headerHeight, ACCENT);
        }
    }

    /** Translucent recessed well. */
    public static void glassPane(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, PANE_GLASS);
        g.method_73198(x, y, w, h, 0xFF26282B);
    }

    /** Current GUI scale, at least 1. */
    public static int guiScale() {
        // Clamped to 1 so the scale can be used as a divisor.
        return Math.max(1, Math.round(class_310.method_1551().method_22683().method_4495()));
    }

    /**
     * Rounds a text scale to the nearest step that maps to whole screen pixels
     * at the current GUI scale, never below one screen pixel.
     */
    public static float crisp(float targetPixels) {
        int gs = guiScale();
        // At GUI scale 3 a target of 0.66 gives round(1.98)=2, a scale of 2/3; at scale 1 it gives
        // 1.0, full size.
        int n = Math.max(1, Math.round(targetPixels * gs));
        return n / (float) gs;
    }

    /** Scale of about 0.55 snapped down to whole screen pixels, at least one pixel. */
    public static float tiny() {
        int gs = guiScale();
        // Floor rather than round, so this never exceeds 0.55 except for the one-pixel minimum:
        // scale 2 gives 0.5, scale 3 gives 1/3, scale 1 gives 1.0.
        int n = Math.max(1, (int) Math.floor(0.55f * gs));
        return n / (float) gs;
    }

    /** Compact label scale (about 0.66, snapped to whole screen pixels). */
    public static float small() {
        return crisp(0.66f);
    }

    /**
     * Fills a box whose right edge slants inward toward the top by slant,
     * anti-aliased at screen-pixel resolution.
     */
    public static void trapezoid(class_332 g, int x, int y, int w, int h, float slant, int color) {
        int gs = guiScale();
        // Translate happens before the scale, so x and y stay in GUI units while the loop works in
        // screen pixels; every push needs its pop.
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(1.0f / gs, 1.0f / gs);
        int ph = h * gs;
        float pw = w * gs;
        float ps = slant * gs;
        int a = (color >>> 24) & 0xFF;
        for (int r = 0; r < ph; r++) {
            // Each row's edge is sampled at its pixel center, from pw-ps at the top to pw at the
            // bottom. With w=40, h=20, slant 8 and scale 2, row 0 ends at 64.2 and row 39 at 79.8.
            float xr = pw - ps + ps * (r + 0.5f) / ph;
            int full = (int) Math.floor(xr);
            g.method_25294(0, r, full, r + 1, color);
            float frac = xr - full;
            // Partial edge pixels get alpha in proportion to coverage; slivers of 2% or less are
            // skipped.
            if (frac > 0.02f) {
                g.method_25294(full, r, full + 1, r + 1, withAlpha(color, Math.round(a * frac)));
            }
        }
        g.method_51448().popMatrix();
    }

    /** Draws only the slanted right edge of a trapezoid as a stroke one GUI pixel wide. */
    public static void trapezoidEdge(class_332 g, int x, int y, int w, int h, float slant, int color) {
        int gs = guiScale();
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(1.0f / gs, 1.0f / gs);
        int ph = h * gs;
        float pw = w * gs;
        float ps = slant * gs;
        int a = (color >>> 24) & 0xFF;
        float t = gs;
        for (int r = 0; r < ph; r++) {
            // The stroke covers [a1 - one GUI pixel, a1) on each row, with partial alpha on the
            // pixels at both ends.
            float a1 = pw - ps + ps * (r + 0.5f) / ph;
            float a0 = a1 - t;
            int p0 = (int) Math.floor(a0);
            int p1 = (int) Math.floor(a1);
            if (p0 == p1) {
                g.method_25294(p0, r, p0 + 1, r + 1, withAlpha(color, Math.round(a * (a1 - a0))));
                continue;
            }
            g.method_25294(p0, r, p0 + 1, r + 1, withAlpha(color, Math.round(a * (p0 + 1 - a0))));
            if (p1 > p0 + 1) g.method_25294(p0 + 1, r, p1, r + 1, color);
            float tail = a1 - p1;
            if (tail > 0.02f) {
                g.method_25294(p1, r, p1 + 1, r + 1, withAlpha(color, Math.round(a * tail)));
            }
        }
        g.method_51448().popMatrix();
    }

    /**
     * Trapezoid outline along the slanted right edge. With top/bottom true the
     * first/last GUI pixel row is filled completely; with left true the left
     * side is closed by a vertical bar.
     */
    public static void trapezoidOutline(class_332 g, int x, int y, int w, int h, float slant, int color,
                                        boolean top, boolean bottom, boolean left) {
        int gs = guiScale();
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(1.0f / gs, 1.0f / gs);
        int ph = h * gs;
        float pw = w * gs;
        float ps = slant * gs;
        int a = (color >>> 24) & 0xFF;
        // Stroke width widened by the slope so the slanted edge keeps an even thickness.
        float t = gs * (float) Math.sqrt(1 + (slant / h) * (slant / h));
        // At SLOPE 0.4 the widening factor is about 1.077, so at scale 2 the stroke is about 2.15
        // screen pixels wide.
        for (int r = 0; r < ph; r++) {
            float a1 = pw - ps + ps * (r + 0.5f) / ph;
            // Full rows run from the left edge to the slant and close the top or bottom of the
            // outline.
            boolean fullRow = (top && r < gs) || (bottom && r >= ph - gs);
            float a0 = fullRow ? 0 : a1 - t;
            int p0 = (int) Math.floor(a0);
            int p1 = (int) Math.floor(a1);
            if (p1 > p0) {
                float head = p0 + 1 - a0;
                // Coverage of nearly 1 is drawn fully opaque so integer start positions leave no
                // faint seam.
                g.method_25294(p0, r, p0 + 1, r + 1, head >= 0.999f ? color : withAlpha(color, Math.round(a * head)));
                if (p1 > p0 + 1) g.method_25294(p0 + 1, r, p1, r + 1, color);
            }
            float tail = a1 - p1;
            if (tail > 0.02f) {
                g.method_25294(p1, r, p1 + 1, r + 1, withAlpha(color, Math.round(a * Math.min(1f, tail))));
            }
            // Closes the left side with a bar one GUI pixel wide.
            if (left && !fullRow && a0 > gs) {
                g.method_25294(0, r, gs, r + 1, color);
            }
        }
        g.method_51448().popMatrix();
    }

    /**
     * Slanted tab with a centered label; tabs that are not selected also get an
     * outline.
     */
    public static void tab(class_332 g, class_327 font, int x, int y, int w, int h,
                           String label, boolean selected, boolean hovered) {
        int fill;
        if (selected) {
            fill = TAB_SELECTED;
        } else if (hovered) {
            fill = TAB_HOVER;
        } else {
            fill = TAB_IDLE;
        }
        float slant = h * SLOPE;
        trapezoid(g, x, y, w, h, slant, fill);
        if (!selected) {
            // Only the top and left are closed; the bottom stays open.
            trapezoidOutline(g, x, y, w, h, slant, PANEL_EDGE, true, false, true);
        }
        int textColor;
        if (selected) {
            textColor = TAB_SELECTED_TEXT;
        } else if (hovered) {
            textColor = LABEL;
        } else {
            textColor = LABEL_DIM;
        }
        float sc = crisp(0.85f);
        int tw = Math.round(font.method_1727(label) * sc);
        // The label is centered in the part left of the slant, then nudged right by 2.
        int tx = x + (w - Math.round(slant) - tw) / 2 + 2;
        // 8 is used as the unscaled text height for vertical centering.
        small(g, font, label, tx, y + (h - Math.round(8 * sc)) / 2 + 1, textColor, sc);
    }

    /** Item cell of the given size. */
    public static void cell(class_332 g, int x, int y, int size) {
        // With size 18 this draws exactly what cell(g, x, y) draws.
        g.method_25296(x + 1, y + 1, x + size - 1, y + size - 1, CELL_TOP, CELL_BOTTOM);
        g.method_73198(x, y, size, size, CELL_EDGE);
        g.method_51738(x + 1, x + size - 2, y + 1, CELL_SHINE);
    }

    /**
     * Small text centered within [x, x+w), with its start snapped to a whole
     * screen pixel so it never lands on a fractional column.
     */
    public static void smallCentered(class_332 g, class_327 font, String text, int x, int w, int y, int color) {
        float sc = small();
        int gs = guiScale();
        // One unscaled column is dropped from the measured width before centering.
        float twPx = (font.method_1727(text) - 1) * sc * gs;
        // With scale 2, small()=0.5, a width of 41, x=10 and w=30, the text starts at screen pixel
        // 30, that is GUI 15. Only x is snapped, not y.
        float startPx = x * gs + (w * gs - twPx) / 2f;
        g.method_51448().pushMatrix();
        g.method_51448().translate(Math.round(startPx) / (float) gs, y);
        g.method_51448().scale(sc, sc);
        g.method_51433(font, text, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    /** Draws text without shadow at the given scale (1 = vanilla size). */
    public static void small(class_332 g, class_327 font, String text, int x, int y, int color, float scale) {
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        g.method_51433(font, text, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    public static int smallWidth(class_327 font, String text, float scale) {
        return Math.round(font.method_1727(text) * scale);
    }

    /** Thin progress bar (frac clamped to 0..1) filled with color on a dark trough. */
    public static void bar(class_332 g, int x, int y, int w, int h, float frac, int color) {
        // A NaN frac gives a fill width of 0, leaving only the trough.
        frac = Math.max(0f, Math.min(1f, frac));
        g.method_25294(x, y, x + w, y + h, 0xC0000000);
        int fw = Math.round(w * frac);
        if (fw > 0) g.method_25294(x, y, x + fw, y + h, color);
        // The shine line is drawn last, over both the trough and the fill.
        g.method_25294(x, y, x + w, y + 1, CELL_SHINE);
    }

    /**
     * Limb HP color: green when full, yellow at half, red when low, black at
     * zero; shades of gray in monochrome mode.
     */
    public static int limbColor(float hp) {
        hp = Math.max(0f, Math.min(1f, hp));
        if (EFTModMain.limbHudMonochrome) {
            int v = (int) (255 * hp);
            return 0xFF000000 | (v << 16) | (v << 8) | v;
        }
        int r;
        int gr;
        if (hp <= 0f) {
            r = 0x00; gr = 0x00;
        } else if (hp > 0.5f) {
            // For example, hp 0.75 gives red 127 with full green, and hp 0.5 gives full red and
            // green (yellow).
            r = (int) (255 * (1f - hp) * 2); gr = 0xFF;
        } else {
            // hp 0.25 gives green 127; any positive hp at or below 0.5 keeps red at 255.
            r = 0xFF; gr = (int) (255 * hp * 2);
        }
        return 0xFF000000 | (r << 16) | (gr << 8);
	}

    /** Replaces the alpha channel of an argb color (alpha clamped to 0..255). */
    public static int withAlpha(int argb, int alpha) {
        // Clamping keeps an out-of-range alpha from spilling into the RGB bits.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (argb & 0x00FFFFFF);
    }

    /** Multiplies an argb color's alpha by mul (0..1). */
    public static int fade(int argb, float mul) {
        int a = (argb >>> 24) & 0xFF;
        return withAlpha(argb, Math.round(a * Math.max(0f, Math.min(1f, mul))));
    }
}
