// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BufferAllocator: the stand-in's builders grow their own heap buffers; this only keeps the size asked for. */
public class class_9799 implements AutoCloseable {
    final int initialCapacity;
    public class_9799(int size) { initialCapacity = size; }
    /**
     * Unlike the game's, frees no memory.
     */
    @Override public void close() {}
}
