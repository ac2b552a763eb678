// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A chat text: its own string, its style and the texts appended to it. */
public interface class_2561 extends class_5348 {
    /** literal */
    static class_5250 method_43470(String s) { return new class_5250(s); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }

    /** The plain string of the text and its siblings. */
    String getString();

    /** copy */
    class_5250 method_27661();

    /** getStyle */
    class_2583 method_10866();
    /** getLiteralString: the plain string */ default String method_54160() { return getString(); }
}
