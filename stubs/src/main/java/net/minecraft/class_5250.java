// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** A text that can be appended to and styled. */
public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(String content) { this.content = content; }

    /** append */
    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }

    /** append(String) */
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }

    /** fillStyle: the given style over its own */
    public class_5250 method_27696(class_2583 over) { if (over.color() != null) this.style = over; return this; }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> f) { this.style = f.apply(style); return this; }

    @Override public class_2583 method_10866() { return style; }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * Gives the plain string, unlike Minecraft, which shows the content, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
