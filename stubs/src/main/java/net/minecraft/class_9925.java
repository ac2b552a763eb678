// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** a frame graph resource handle: empty until the graph runs */
public class class_9925<T> {
    public T get() { return null; }
}
