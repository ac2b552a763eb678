// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Draws the GUI. Shapes and images draw nothing here; text is printed as the host runner's "text x y string" line,
 *  at its screen position (x/y through the current matrix, rounded); text placed wholly off the screen is not seen. */
public class class_332 {
    /** drawText(renderer, String, x, y, color, shadow) */
    public int method_51433(class_327 r, String s, int x, int y, int color, boolean shadow) {
        if (s != null) {
            org.joml.Vector2f p = matrices.transformPosition(x, y, new org.joml.Vector2f());
            int px = Math.round(p.x), py = Math.round(p.y);
            if (px + r.method_1727(s) > 0 && px < method_51421() && py + r.field_2000 > 0 && py < method_51443())
                host.HostRunner.print("text " + px + " " + py + " " + s);
        }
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

    /** drawItem(stack, x, y): nothing is drawn */
    public void method_51427(class_1799 stack, int x, int y) { }

    /** drawStackOverlay(renderer, stack, x, y): the count when it is not 1 */
    public void method_51431(class_327 r, class_1799 stack, int x, int y) {
        // Only the count is shown, whereas the game's overlay also draws the durability bar and
        // the cooldown shade.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String c = String.valueOf(stack.method_7947());
        method_51433(r, c, x + 19 - 2 - r.method_1727(c), y + 6 + 3, -1, true);
    }

    /** drawItemTooltip(renderer, stack, x, y): the stack's tooltip lines at the mouse */
    public void method_51446(class_327 r, class_1799 stack, int x, int y) { tooltip(r, stack.method_7950(null, class_310.method_1551().field_1724, null), x, y); }

    /** A tooltip is drawn once, over everything, when the frame ends; the last one asked for is shown. */
    private Runnable tooltip;
    private void tooltip(class_327 r, java.util.List<class_2561> lines, int x, int y) {
        tooltip = () -> { for (int i = 0; i < lines.size(); i++) method_51433(r, lines.get(i).getString(), x + 12, y - 12 + i * 10, -1, true); };
    }
    /** The host's part at the end of a frame: the deferred tooltip. */
    public void drawDeferred() { Runnable t = tooltip; tooltip = null; if (t != null) t.run(); }

    /** drawTextWithShadow(renderer, OrderedText, x, y, color) */
    public int method_35720(class_327 r, class_5481 t, int x, int y, int color) { return method_51433(r, t.string(), x, y, color, true); }

    /** drawHorizontalLine(x1, x2, y, color) */
    public void method_51738(int x1, int x2, int y, int color) { }

    /** enableScissor / disableScissor: nothing is clipped here */
    public void method_44379(int x1, int y1, int x2, int y2) { }
    public void method_44380() { }

    /** A new layer over what was drawn so far (nothing to do here). */
    public void method_71048() { }

    /** fill(pipeline, x1, y1, x2, y2, color) */
    public void method_48196(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) { }

    /** drawTexture(id, x, y, z, u, v, w, h, texW, texH): nothing is drawn */
    public void method_25291(class_2960 id, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) { }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }

    /** fillGradient */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) { }

    /** drawBorder */
    public void method_73198(int x, int y, int w, int h, int color) { }

    /** getScaledWindowWidth / Height */
    public int method_51421() { return class_310.method_1551().method_22683().method_4486(); }
    public int method_51443() { return class_310.method_1551().method_22683().method_4502(); }
    /** drawTexture(pipeline, id, x, y, u, v, w, h, texW, texH, color): nothing is drawn */ public void method_25291(com.mojang.blaze3d.pipeline.RenderPipeline p, class_2960 id, int x, int y, float u, float v, int w, int h, int tw, int th, int color) { }
    private final org.joml.Matrix3x2fStack matrices = new org.joml.Matrix3x2fStack(16);
    /** getMatrices */
    public org.joml.Matrix3x2fStack method_51448() { return matrices; }
    /** drawText(renderer, Text, x, y, color, shadow) */
    public int method_51439(class_327 r, class_2561 t, int x, int y, int color, boolean shadow) { return method_51433(r, t.getString(), x, y, color, shadow); }
    /** drawTooltip(renderer, Text, x, y): the text is shown at the mouse */
    public void method_51438(class_327 r, class_2561 t, int x, int y) { tooltip(r, java.util.List.of(t), x, y); }
    /** drawItem(stack, x, y): nothing is drawn */
    public void method_51445(class_1799 stack, int x, int y) { }
    /** drawTexturedQuad(texture, x1, y1, x2, y2, u1, u2, v1, v2): nothing is drawn */
    public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) { }
    /** drawTexture(pipeline, id, x, y, u, v, w, h, texW, texH): nothing is drawn */
    public void method_25290(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int w, int h, int texW, int texH) { }
    /** drawItem(entity, stack, x, y, seed): nothing is drawn */ public void method_51423(class_1309 entity, class_1799 stack, int x, int y, int seed) { }
}
