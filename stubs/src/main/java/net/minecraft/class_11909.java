// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A mouse click: x, y and the button. */
public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    public class_11909(double x, double y, int button) { this(x, y, new class_11910(button, 0)); }

    /** button */
    public int method_74245() { return comp_4800.comp_4801(); }
}
