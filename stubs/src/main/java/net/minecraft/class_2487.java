// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** NbtCompound: named values (String, Integer, ... or a nested class_2487). */
public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** copy (nested compounds copied too) */
    public class_2487 method_10553() {
        class_2487 c = new class_2487();
        // Only nested compounds are copied; lists and arrays end up shared by both compounds,
        // whereas NbtCompound copies every element.
        values.forEach((k, v) -> c.values.put(k, v instanceof class_2487 n ? n.method_10553() : v));
        return c;
    }
    /** isEmpty */
    public boolean method_33133() { return values.isEmpty(); }
    /** remove */
    public void method_10551(String key) { values.remove(key); }
    /** contains */
    public boolean method_10545(String key) { return values.containsKey(key); }
    /** putString */
    public void method_10582(String key, String value) { values.put(key, value); }
    /** putInt */
    public void method_10569(String key, int value) { values.put(key, value); }
    /** put (a nested compound) */
    public void method_10566(String key, class_2487 value) { values.put(key, value); }
    /** getCompound */
    public Optional<class_2487> method_10562(String key) { return values.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty(); }
    /** getCompoundOrEmpty */
    public class_2487 method_68568(String key) { return method_10562(key).orElseGet(class_2487::new); }
    /** getString */
    public Optional<String> method_10558(String key) { return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }
    /** getString(key, fallback) */

    public String method_68564(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }
    /** getInt(key, fallback) */
    public int method_68083(String key, int fallback) { return values.get(key) instanceof Number n ? n.intValue() : fallback; }

    /** getKeys */
    public java.util.Set<String> method_10541() { return values.keySet(); }
    /** get: the raw value (a Java value, class_2487 or class_2499), or null */
    public Object method_10580(String key) { return values.get(key); }
    /** The NBT reader's put of any tag value. */
    void put(String key, Object value) { values.put(key, value); }
    /**
     * Array values such as byte[] compare by identity here, whereas NbtCompound compares them by
     * content.
     */
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && values.equals(c.values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
    /** getFloat(key, fallback) */
    public float method_66563(String key, float fallback) { return values.get(key) instanceof Number n ? n.floatValue() : fallback; }
    /** getByte(key, fallback) */
    public byte method_68562(String key, byte fallback) { return values.get(key) instanceof Number n ? n.byteValue() : values.get(key) instanceof Boolean b ? (byte) (b ? 1 : 0) : fallback; }
    /** isEmpty */
}

