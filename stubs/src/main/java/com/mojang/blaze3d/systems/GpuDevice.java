// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.systems;

/**
 * Labels are never read, and buffers live in memory rather than on a GPU.
 */
public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
    /** createBuffer(label, usage, size) / (label, usage, initial data) */
    public com.mojang.blaze3d.buffers.GpuBuffer createBuffer(java.util.function.Supplier<String> label, int usage, long size) { return new com.mojang.blaze3d.buffers.GpuBuffer(usage, size); }
    public com.mojang.blaze3d.buffers.GpuBuffer createBuffer(java.util.function.Supplier<String> label, int usage, java.nio.ByteBuffer data) {
        com.mojang.blaze3d.buffers.GpuBuffer b = new com.mojang.blaze3d.buffers.GpuBuffer(usage, data.remaining());
        b.contents().put(data.duplicate()); return b;
    }

}
