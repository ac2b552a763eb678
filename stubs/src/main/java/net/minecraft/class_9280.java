// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.List;

/** CustomModelDataComponent: floats, flags, strings, colors. */
public final class class_9280 {
    private final List<Float> floats;
    private final List<Boolean> flags;
    private final List<String> strings;
    private final List<Integer> colors;
    public class_9280(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
        this.floats = floats; this.flags = flags; this.strings = strings; this.colors = colors;
    }
    /** floats */
    public List<Float> comp_3354() { return floats; }
    /** getFloat(index): null when there is none at that index */

    public Float method_65362(int index) { return index >= 0 && index < floats.size() ? floats.get(index) : null; }
}

