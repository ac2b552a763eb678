// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** DynamicUniformStorage: each write takes the next block of a buffer, from the start again when full or when a frame ends. */
public class class_11280<T extends class_11280.class_11281> implements AutoCloseable {
    private final String name;
    private final int blockSize;
    private final int capacity;
    private int used;
    private com.mojang.blaze3d.buffers.GpuBuffer buffer;
    public class_11280(String name, int blockSize, int capacity) {
        this.name = name; this.blockSize = Math.max(16, (blockSize + 15) / 16 * 16); this.capacity = Math.max(1, capacity);
        buffer = newBuffer();
    }
    private com.mojang.blaze3d.buffers.GpuBuffer newBuffer() { return new com.mojang.blaze3d.buffers.GpuBuffer(com.mojang.blaze3d.buffers.GpuBuffer.USAGE_UNIFORM | com.mojang.blaze3d.buffers.GpuBuffer.USAGE_MAP_WRITE, (long) blockSize * capacity); }
    /** write: the value's bytes go into the next block; returns that block's slice */
    public com.mojang.blaze3d.buffers.GpuBufferSlice method_71102(T value) {
        if (used == capacity) used = 0;
        com.mojang.blaze3d.buffers.GpuBufferSlice slice = buffer.slice((long) used++ * blockSize, blockSize);
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocateDirect(blockSize).order(java.nio.ByteOrder.nativeOrder());

        value.method_71104(bytes);
        slice.contents().put(bytes.flip());
        return slice;
    }
    /** clear: the frame ended, blocks are reused from the start */
    public void method_71100() { used = 0; }
    /** close */
    @Override public void close() { buffer.close(); }
    public String name() { return name; }
    /** UniformValue: writes itself in std140 layout */
    public interface class_11281 {
        void method_71104(java.nio.ByteBuffer buf);
    }
}

