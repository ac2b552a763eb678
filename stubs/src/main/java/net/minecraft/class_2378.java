// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A registry: keeps its entries by id, in registration order. */
public class class_2378<T> implements Iterable<T> {
    private final java.util.Map<class_2960, class_6880.class_6883<T>> byId = new java.util.LinkedHashMap<>();
    private final java.util.Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    /** register: the entry is kept under the id; a second entry under the same id is refused. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        registry.byId.put(id, new class_6880.class_6883<>(entry));
        // The same value under a second id is accepted here and takes the new id, while
        // Minecraft's registry also refuses a duplicate value.
        registry.ids.put(entry, id);
        return entry;
    }

    /** getId (null when not registered) */
    public class_2960 method_10221(T value) { return ids.get(value); }

    /** getEntry(id) */
    public java.util.Optional<class_6880.class_6883<T>> method_10223(class_2960 id) { return java.util.Optional.ofNullable(byId.get(id)); }

    /** getEntry(value) */
    public class_6880<T> method_47983(T value) {
        class_2960 id = ids.get(value);
        return id != null ? byId.get(id) : new class_6880.class_6883<>(value);
    }

    /** containsId */
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    @Override public java.util.Iterator<T> iterator() { return byId.values().stream().map(class_6880::comp_349).iterator(); }
}
