// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SliderWidget: a value 0..1 set by clicking along it. */
public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;
    public class_357(int x, int y, int width, int height, class_2561 text, double value) { super(x, y, width, height, text); this.field_22753 = value; }
    /** updateMessage / applyValue */
    protected abstract void method_25346();
    protected abstract void method_25344();
    /** onClick: the value under the mouse */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        // Dragging and arrow keys never move this stub's value; only a left click inside the box
        // does.
        if (click.method_74245() != 0 || click.comp_4798() < x || click.comp_4798() >= x + width || click.comp_4799() < y || click.comp_4799() >= y + height) return false;
        double v = Math.max(0.0, Math.min(1.0, (click.comp_4798() - (x + 4)) / (width - 8)));
        if (v != field_22753) { field_22753 = v; method_25344(); }
        method_25346();
        return true;
    }
}
