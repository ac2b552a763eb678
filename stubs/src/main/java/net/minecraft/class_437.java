// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A screen: its size, its widgets, and the input and render calls the host hands it. */
public class class_437 implements class_364 {
    /** client, width, height, text renderer, title */
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    protected final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** getTitle */
    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height) */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.beforeInit(this);
        method_25426();
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init() */
    protected void method_25426() { }

    /** children */
    public List<? extends class_364> method_25396() { return children; }

    /** addDrawableChild */
    protected <T extends class_364> T method_37063(T child) { children.add(child); return child; }

    /** render: the widgets. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_364 c : children) if (c instanceof class_4068 d) d.method_25394(g, mouseX, mouseY, delta);
    }

    /** renderBackground */
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { }

    /** mouseClicked: the first widget under the mouse takes it. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Unlike the game's screen, this one never focuses the widget that took the click or
        // starts a drag, and release, drag and scroll are never forwarded to widgets.
        for (class_364 c : children) if (c.method_25402(click, doubled)) return true;
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(class_11909 click) { return false; }

    /** mouseDragged */
    public boolean method_25403(class_11909 click, double dx, double dy) { return false; }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    /** keyPressed: Esc closes the screen when it may. */
    public boolean method_25404(class_11908 key) {
        // Keys other than Esc are not passed to any widget here, unlike the game's screen.
        if (key.comp_4795() == 256 && method_25422()) { method_25419(); return true; }
        return false;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    /** close */
    public void method_25419() { field_22787.method_1507(null); }

    /** removed */
    public void method_25432() { }

    /** tick */
    public void method_25393() { }

    /** shouldPause */
    public boolean method_25421() { return true; }
}
