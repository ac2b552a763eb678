// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ProjectionMatrix buffer: each set writes the matrix and hands back its slice. */
public class class_11286 implements AutoCloseable {
    private final com.mojang.blaze3d.buffers.GpuBuffer buffer = new com.mojang.blaze3d.buffers.GpuBuffer(com.mojang.blaze3d.buffers.GpuBuffer.USAGE_UNIFORM, 64);
    public class_11286(String name) { }
    /** set(projection) */
    public com.mojang.blaze3d.buffers.GpuBufferSlice method_71123(org.joml.Matrix4f projection) {
        com.mojang.blaze3d.buffers.GpuBufferSlice slice = buffer.slice();
        com.mojang.blaze3d.buffers.Std140Builder.intoBuffer(slice.contents()).putMat4f(projection);

        return slice;
    }
    @Override public void close() { buffer.close(); }
}

