// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BuiltBuffer: the vertex bytes a builder wrote and how many vertices they hold. */
public class class_9801 implements AutoCloseable {
    private final java.nio.ByteBuffer buffer;
    private final class_4574 parameters;
    class_9801(java.nio.ByteBuffer buffer, class_4574 parameters) { this.buffer = buffer; this.parameters = parameters; }
    /** getDrawParameters */
    public class_4574 method_60822() { return parameters; }
    /** getBuffer */
    public java.nio.ByteBuffer method_60818() { return buffer; }
    /**
     * Releases nothing, unlike the game's close, which frees its buffer memory.
     */
    @Override public void close() {}
    /** DrawParameters(format, vertexCount, mode) */
    public record class_4574(com.mojang.blaze3d.vertex.VertexFormat comp_749, int comp_750, com.mojang.blaze3d.vertex.VertexFormat.class_5596 comp_752) {}
}
