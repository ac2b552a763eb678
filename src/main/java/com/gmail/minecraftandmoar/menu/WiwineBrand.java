/*
 * Holds shared color ints and small drawing helpers over class_332. logo builds a centered word
 * from glyph calls, and splash layers a gradient backdrop, scanlines, the logo between two thin
 * rules, and a progress bar. The bar's lit segment is derived from the wall clock alone, so it
 * moves on each redraw without any stored state.
 */
package com.gmail.minecraftandmoar.menu;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Shared palette, block-letter logo and the styled progress splash. **/
public final class WiwineBrand {
    private WiwineBrand() {}

    public static final int ORANGE    = -4040934;
    public static final int ORANGE_HI = -19876;
    public static final int TEXT      = -3748913;
    public static final int WHITE     = -1512209;
    public static final int TEXT_DIM  = -8616822;

    public static void fill(class_332 g, int x1, int y1, int x2, int y2, int c) { g.method_25294(x1, y1, x2, y2, c); }
    public static void grad(class_332 g, int x1, int y1, int x2, int y2, int a, int b) { g.method_25296(x1, y1, x2, y2, a, b); }
    public static void center(class_332 g, class_327 f, String s, int cx, int y, int c) {
        g.method_27534(f, class_2561.method_43470(s), cx, y, c);
    }

    /** letters separated by single spaces **/
    public static String spaced(String text) {
        // Adds a space before every character except the first, so "ABC" becomes "A B C" and an
        // empty string stays empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** tiny 5x7 block glyphs for the splash logo; only W, I, N and E are drawn */
    public static void glyph(class_332 g, char c, int x, int y, int s, int color) {
        String[] r;
        // Each of the seven strings is one row of five cells, top row first, where '1' marks a
        // filled cell; any other character returns without drawing.
        if (c == 'W') r = new String[]{"10001","10001","10001","10101","10101","11011","10001"};
        else if (c == 'I') r = new String[]{"11111","00100","00100","00100","00100","00100","11111"};
        else if (c == 'N') r = new String[]{"10001","11001","10101","10011","10001","10001","10001"};
        else if (c == 'E') r = new String[]{"11111","10000","10000","11110","10000","10000","11111"};
        else return;
        // Each lit cell becomes an s-by-s square whose far edge is start plus s-1, e.g. with s=6
        // column 1 spans x+6 to x+11 and column 2 starts at x+12.
        for (int row = 0; row < 7; row++) for (int col = 0; col < 5; col++) if (r[row].charAt(col) == '1')
            fill(g, x + col * s, y + row * s, x + col * s + s - 1, y + row * s + s - 1, color);
    }

    public static void logo(class_332 g, String text, int cx, int y, int s, int color) {
        // Width is five cells per letter plus one gap cell between letters: "WIWINE" at s=6 gives
        // 6*30 + 5*6 = 210, so x starts 105 left of cx and each letter steps 6*s = 36.
        int total = text.length() * 5 * s + (text.length() - 1) * s;
        int x = cx - total / 2;
        for (int i = 0; i < text.length(); i++) glyph(g, text.charAt(i), x + i * 6 * s, y, s, color);
    }

    /** startup splash with an animated bar **/
    public static void splash(class_332 g, int w, int h) {
        grad(g, 0, 0, w, h, -16051948, -16513270);
        // soft scanlines
        for (int sy = 0; sy < h; sy += 4) g.method_25294(0, sy, w, sy + 1, 0x11000000);

        int cx = w / 2;
        int cy = h / 2 - 34;
        // top rule
        fill(g, cx - 96, cy - 14, cx + 96, cy - 13, 1724012314);
        logo(g, "WIWINE", cx, cy, 6, -3747627);
        // bottom rule
        fill(g, cx - 96, cy + 50, cx + 96, cy + 51, 1724012314);

        // sliding progress bar
        int barW = 220, barH = 2;
        int bx = cx - barW / 2;
        int by = cy + 64;
        fill(g, bx, by, bx + barW, by + barH, 872415231);
        long t = System.currentTimeMillis();
        int segment = 46;
        int travel = barW + segment;
        // t/6 advances one pixel every 6 ms; taking it modulo barW+segment (266) and subtracting
        // segment makes offset run -46..219, so the segment slides in from the left edge and fully
        // out past the right before wrapping.
        int offset = (int) ((t / 6) % travel) - segment;
        // Clamping to the bar's bounds crops the segment at both ends; at offset -46, x2 equals x1
        // and the x2 > x1 check skips drawing.
        int x1 = Math.max(bx, bx + offset);
        int x2 = Math.min(bx + barW, bx + offset + segment);
        if (x2 > x1) fill(g, x1, by, x2, by + barH, ORANGE);
    }
}
