// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Draws the GUI. Shapes and images draw nothing here; text is printed as the host runner's "text x y string" line. */
public class class_332 {
    /** drawText(renderer, String, x, y, color, shadow) */
    public int method_51433(class_327 r, String s, int x, int y, int color, boolean shadow) {
        if (s != null) host.HostRunner.print("text " + x + " " + y + " " + s);
        return x + r.method_1727(s);
    }

    /** drawTextWithShadow(renderer, String, x, y, color) */
    public int method_25303(class_327 r, String s, int x, int y, int color) { return method_51433(r, s, x, y, color, true); }

    /** drawTextWithShadow(renderer, Text, x, y, color) */
    public int method_27535(class_327 r, class_2561 t, int x, int y, int color) { return method_51433(r, t.getString(), x, y, color, true); }

    /** drawCenteredTextWithShadow(renderer, String, centerX, y, color) */
    public void method_25300(class_327 r, String s, int cx, int y, int color) { method_51433(r, s, cx - r.method_1727(s) / 2, y, color, true); }

    /** drawCenteredTextWithShadow(renderer, Text, centerX, y, color) */
    public void method_27534(class_327 r, class_2561 t, int cx, int y, int color) { method_25300(r, t.getString(), cx, y, color); }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }

    /** fillGradient */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) { }

    /** drawBorder */
    public void method_73198(int x, int y, int w, int h, int color) { }

    /** getScaledWindowWidth / Height */
    public int method_51421() { return class_310.method_1551().method_22683().method_4486(); }
    public int method_51443() { return class_310.method_1551().method_22683().method_4502(); }
}
