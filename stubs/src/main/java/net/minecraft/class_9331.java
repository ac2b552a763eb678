// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ComponentType: the key of one item stack component, holding values of type T. */
public final class class_9331<T> {
    private final String id;
    public class_9331(String id) { this.id = id; }
    @Override public String toString() { return id; }
}
