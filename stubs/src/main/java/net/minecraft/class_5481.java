// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** OrderedText: a line ready to draw. */
public interface class_5481 {
    /** The characters it shows. */
    String string();
}
