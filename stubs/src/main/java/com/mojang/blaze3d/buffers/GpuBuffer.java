// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.buffers;

/** A GPU buffer; the stand-in keeps its bytes in memory so writes through slices can be read back. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1, USAGE_MAP_WRITE = 2, USAGE_HINT_CLIENT_STORAGE = 4, USAGE_COPY_DST = 8,
            USAGE_COPY_SRC = 16, USAGE_VERTEX = 32, USAGE_INDEX = 64, USAGE_UNIFORM = 128, USAGE_UNIFORM_TEXEL_BUFFER = 256;
    private final int usage;
    private final long size;
    private java.nio.ByteBuffer contents;
    private boolean closed;
    public GpuBuffer(int usage, long size) { this.usage = usage; this.size = size; }
    public int usage() { return usage; }
    public long size() { return size; }
    public boolean isClosed() { return closed; }
    /**
     * Closing only sets the flag and frees nothing, unlike the real buffer, which releases its GPU
     * memory.
     */
    @Override public void close() { closed = true; }
    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size) throw new IllegalArgumentException("slice " + offset + "+" + length + " outside a buffer of " + size);
        return new GpuBufferSlice(this, offset, length);
    }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    /** The stand-in's memory of the buffer (little-endian, as the GPU reads it). */
    public java.nio.ByteBuffer contents() {
        // The memory is allocated on first use and sized by an int cast, so it covers at most
        // Integer.MAX_VALUE bytes.
        if (contents == null) contents = java.nio.ByteBuffer.allocateDirect((int) size).order(java.nio.ByteOrder.nativeOrder());

        return contents;
    }
    /** A mapped range of the buffer: its bytes, unmapped on close. */
    public interface MappedView extends AutoCloseable {
        java.nio.ByteBuffer data();
        @Override void close();
    }
}

