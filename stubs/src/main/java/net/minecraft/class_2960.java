// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A namespaced id, namespace:path. */
public record class_2960(String namespace, String path) implements Comparable<class_2960> {
    /** of(namespace, path) */
    public static class_2960 method_60655(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in id " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** of("namespace:path"), minecraft when no namespace is given */
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? method_60655("minecraft", id) : method_60655(id.substring(0, i), id.substring(i + 1));
    }

    /** getPath */
    public String method_12832() { return path; }

    /** getNamespace */
    public String method_12836() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }

    /**
     * Orders by the whole namespace:path string, whereas the game compares paths first, then
     * namespaces.
     */
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
