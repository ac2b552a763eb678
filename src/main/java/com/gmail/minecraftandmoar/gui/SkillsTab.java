/*
 * Draws a scrollable list of skill cards from the client-side skill list inside a glass pane. The
 * card under the mouse grows to show its whole word-wrapped description, and the other cards show
 * one line cut short with "...". render first measures every card's height, then clamps the shared
 * static scroll offset to the list height. It then draws only the cards that overlap the pane
 * inside a clip area, and adds a scrollbar when the list overflows. scroll() moves the same offset
 * but uses the maxScroll stored by the last render.
 */
package com.gmail.minecraftandmoar.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class SkillsTab {
    private SkillsTab() {}

    private static final int ROW_H = 34;
    private static final int LINE_H = 6;
    /**
     * Static state shared by render and scroll; only render refreshes maxScroll, so scrolling does
     * nothing until a render has measured an overflowing list.
     */
    private static int scroll = 0, maxScroll = 0;

    private static String description(TarkovStatsClient.SkillEntry s) {
        String e = s.effect();
        if (!s.elite()) {
            // Remaining XP is rounded and never negative, e.g. xpNeeded 150 and xp 120.4 give
            // 29.6, which rounds to "30 XP to level" level+1.
            int left = Math.max(0, Math.round(s.xpNeeded() - s.xp()));
            e += " - " + left + " XP to level " + (s.level() + 1);
        }
        return e;
    }

    private static List<String> wrap(class_327 f, String text, int maxW) {
        float sc = TarkovUI.tiny();
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Greedy wrap: a word starts a new line only if the current line is non-empty, so a single
        // word wider than maxW still gets a line of its own, unbroken.
        for (String word : text.split(" ")) {
            String test = line.isEmpty() ? word : line + " " + word;
            if (TarkovUI.smallWidth(f, test, sc) > maxW && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else line = new StringBuilder(test);
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    /** Truncates text with a trailing "..." so it fits within maxW. */
    private static String ellipsize(class_327 f, String text, int maxW) {
        float sc = TarkovUI.tiny();
        if (TarkovUI.smallWidth(f, text, sc) <= maxW) return text;
        String t = text;
        while (t.length() > 1 && TarkovUI.smallWidth(f, t + "...", sc) > maxW) t = t.substring(0, t.length() - 1);
        return t.trim() + "...";
    }

    /**
     * Draws the skill list. The hovered row expands to fit its whole description.
     * Only rows inside the clipped area are drawn.
     */
    public static void render(class_332 g, class_327 f, int x, int y, int w, int h, int mouseX, int mouseY) {
        TarkovUI.glassPane(g, x, y, w, h);
        if (TarkovStatsClient.SKILLS.isEmpty()) {
            String msg = "No skill data from the server yet";
            g.method_51433(f, msg, x + (w - f.method_1727(msg)) / 2, y + h / 2 - 4, 0xFF8C897D, false);
            return;
        }
        // Row width leaves a 4px margin on each side plus room for the scrollbar, and text has 3px
        // padding on each side.
        int rowW = w - 8 - 5, textW = rowW - 2 * 3;
        List<TarkovStatsClient.SkillEntry> skills = TarkovStatsClient.SKILLS;
        int[] heights = new int[skills.size()];
        List<List<String>> expanded = new ArrayList<>();
        int listH = 0;
        int probeY = y + 4 - scroll;
        for (int i = 0; i < skills.size(); i++) {
            List<String> lines = null;
            // probeY adds up the heights of earlier cards, including any expanded one, so this
            // hover test matches where the card is drawn; the bottom 3px of each card is a gap.
            boolean hover = mouseX >= x + 4 && mouseX < x + 4 + rowW
                    && mouseY >= probeY && mouseY < probeY + ROW_H - 3;
            if (hover) lines = wrap(f, description(skills.get(i)), textW);
            expanded.add(lines);
            // Each extra wrapped line adds LINE_H, e.g. 3 lines give 34 + 2*6 = 46.
            heights[i] = lines == null ? ROW_H : ROW_H + (lines.size() - 1) * LINE_H;
            listH += heights[i];
            probeY += heights[i];
        }
        maxScroll = Math.max(0, listH - (h - 8));
        // Clamped after measuring because an expanded card can grow or shrink the list from frame
        // to frame.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        int ry = y + 4 - scroll;
        for (int i = 0; i < skills.size(); i++) {
            // Skips cards wholly above or below the pane.
            if (ry + heights[i] > y && ry < y + h)
                drawRow(g, f, skills.get(i), x + 4, ry, rowW, heights[i], expanded.get(i), mouseX, mouseY);
            ry += heights[i];
        }
        g.method_44380();
        if (maxScroll > 0) {
            int trackX = x + w - 5, trackH = h - 8;
            g.method_25294(trackX, y + 4, trackX + 2, y + 4 + trackH, 0x60000000);
            // Thumb height is the visible fraction of the list, at least 12; e.g. trackH 100 and
            // listH 400 give 25, and thumbY then moves it by scroll/maxScroll of the free track.
            int thumbH = Math.max(12, trackH * (h - 8) / Math.max(1, listH));
            int thumbY = y + 4 + (trackH - thumbH) * scroll / maxScroll;
            g.method_25294(trackX, thumbY, trackX + 2, thumbY + thumbH, 0xFF6E6A58);
        }
    }

    private static void drawRow(class_332 g, class_327 f, TarkovStatsClient.SkillEntry s,
                                int x, int y, int w, int rowH, List<String> expanded,
                                int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + rowH - 3;
        g.method_25294(x, y, x + w, y + rowH - 3, hover ? 0xC0202224 : 0xB0111213);
        g.method_73198(x, y, w, rowH - 3, hover ? 0xFF6E6A58 : 0xFF3B3E41);
        float sc = TarkovUI.small();
        float tiny = TarkovUI.tiny();
        String lvl = s.elite() ? "ELITE" : String.valueOf(s.level());
        // Badge is at least 16px wide, or the label width plus 6, and the label is centered in it.
        int badgeW = Math.max(16, TarkovUI.smallWidth(f, lvl, sc) + 6);
        g.method_25294(x + 2, y + 2, x + 2 + badgeW, y + 2 + 9, s.elite() ? 0xFFC9A84A : 0xFF2B2D30);
        TarkovUI.small(g, f, lvl, x + 2 + (badgeW - TarkovUI.smallWidth(f, lvl, sc)) / 2, y + 4,
                s.elite() ? 0xFF101112 : 0xFFC9C6B8, sc);
        TarkovUI.small(g, f, s.name().toUpperCase(), x + badgeW + 6, y + 4, 0xFFC9C6B8, sc);
        String xp = s.elite() ? "MAX" : Math.round(s.xp()) + " / " + Math.round(s.xpNeeded()) + " XP";
        int xpW = TarkovUI.smallWidth(f, xp, tiny);
        TarkovUI.small(g, f, xp, x + w - 3 - xpW, y + 5, 0xFF8C897D, tiny);
        TarkovUI.bar(g, x + 3, y + 14, w - 2 * 3, 3, s.progress(), 0xFFC9C6B8);
        int ty = y + 14 + 7;
        if (expanded != null) {
            for (String line : expanded) {
                TarkovUI.small(g, f, line, x + 3, ty, 0xFFC9C6B8, tiny);
                ty += LINE_H;
            }
        } else {
            TarkovUI.small(g, f, ellipsize(f, description(s), w - 2 * 3), x + 3, ty, 0xFF8C897D, tiny);
        }
    }

    /** @return true if consumed. */
    public static boolean scroll(double amount) {
        // Returns false when the list fits, leaving the event for others; each unit of amount is
        // 12px, and positive amounts scroll toward the top.
        if (maxScroll <= 0) return false;
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(amount * 12)));
        return true;
    }
}
