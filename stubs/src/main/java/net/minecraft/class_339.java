// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ClickableWidget: a box with a message; drawn as its message text. */
public class class_339 implements class_364, class_4068 {
    protected int x, y, width, height;
    protected class_2561 message;
    public class_339(int x, int y, int width, int height, class_2561 message) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; }
    /** setMessage / getMessage */
    public void method_25355(class_2561 message) { this.message = message; }
    /** getY / setY */
    public int method_46427() { return y; }
    public void method_46419(int y) { this.y = y; }
    /** render: the message centred on the box */
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) { g.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, -1); }
    /** onClick with the left button inside the box */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        // Unlike the game's widget, this stub skips any active or visible check and plays no click
        // sound before onPress.
        if (click.method_74245() != 0 || click.comp_4798() < x || click.comp_4798() >= x + width || click.comp_4799() < y || click.comp_4799() >= y + height) return false;
        onPress(); return true;
    }
    protected void onPress() { }
}
