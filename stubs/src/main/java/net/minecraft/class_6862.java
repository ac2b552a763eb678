// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.Set;

/** TagKey: the stand-in keeps the tag's members with the key. */
public final class class_6862<T> {
    private final class_2960 id;
    private final Set<T> members;
    @SafeVarargs public class_6862(class_2960 id, T... members) { this.id = id; this.members = Set.of(members); }
    /**
     * Members are held in the key here, unlike Minecraft's TagKey.
     */
    public boolean contains(T value) { return members.contains(value); }
    @Override public String toString() { return "#" + id; }
}
