// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.buffers;

/** A range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(buffer, this.offset + offset, length); }
    /** This range's bytes in the stand-in's memory of the buffer. */
    public java.nio.ByteBuffer contents() { return buffer.contents().duplicate().order(java.nio.ByteOrder.nativeOrder()).position((int) offset).limit((int) (offset + length)).slice().order(java.nio.ByteOrder.nativeOrder()); }
}

