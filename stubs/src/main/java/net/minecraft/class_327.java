// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The text renderer: 6 px a character, 9 px a line. */
public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String) */
    public int method_1727(String s) { return s == null ? 0 : s.length() * 6; }

    /** getWidth(Text) */
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    /** trimToWidth(String, width) */
    public String method_27523(String s, int width) { return s.length() * 6 <= width ? s : s.substring(0, Math.max(0, width / 6)); }

    /** wrapLines(text, width): broken at spaces so each line fits. */
    public java.util.List<class_5481> method_1728(class_5348 text, int width) {
        java.util.List<class_5481> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            // Only spaces break lines, and a word wider than the width stays whole. The game also
            // breaks at newlines and inside long words.
            if (line.length() > 0 && method_1727(line + " " + word) > width) { String l = line.toString(); lines.add(() -> l); line.setLength(0); }
            else if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        String l = line.toString();
        lines.add(() -> l);
        return lines;
    }
}
