// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A key binding: its bound key, whether it is held, and the presses not yet consumed. */
public class class_304 implements Comparable<class_304> {
    public static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private final class_11900 category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        this.category = category;
        ALL.add(this);
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed */
    public boolean method_1434() { return pressed; }


    /** getTranslationKey */
    public String method_1431() { return translationKey; }

    /** isDefault: bound to its default key. */
    public boolean method_1427() { return boundKey.equals(defaultKey); }

    /** isUnbound */
    public boolean method_1415() { return boundKey.method_1444() == -1; }

    /** setBoundKey */
    public void method_1422(class_3675.class_306 key) { boundKey = key; }

    /** equals: both bound to the same key. */
    public boolean method_1435(class_304 other) { return boundKey.equals(other.boundKey); }

    /** updateKeysByCode: the host rebuilds its key map; nothing is cached here. */
    public static void method_1426() { }

    public class_3675.class_306 boundKey() { return boundKey; }

    /** The host's part: the bound key goes down or up. */
    public void press(boolean down) {
        if (down) class_3675.HELD.add(boundKey.method_1444()); else class_3675.HELD.remove(boundKey.method_1444());
        if (down && !pressed) timesPressed++;
        pressed = down;
    }

    /**
     * Sorts by the raw translation key alone, whereas the game orders by category first, then by
     * translated name.
     */
    @Override public int compareTo(class_304 o) { return translationKey.compareTo(o.translationKey); }

    public static class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) { this.id = id; }

        /** create */
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
    /** matchesKey(KeyInput): the bound key is that keyboard key. */
    public boolean method_1417(class_11908 input) { return boundKey.type() == class_3675.class_307.field_1668 && boundKey.method_1444() == input.comp_4795(); }
}
