// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** the chunk draws prepared for a camera: none in the stand-in */
public class class_11532 {
    /** the draws by section layer */
    public java.util.Map<class_11515, java.util.List<com.mojang.blaze3d.systems.RenderPass.class_10884<com.mojang.blaze3d.buffers.GpuBufferSlice[]>>> comp_4402() { return java.util.Map.of(); }
    /** the largest index count */
    public int comp_4403() { return 0; }
    /** the per-section uniform slices */
    public com.mojang.blaze3d.buffers.GpuBufferSlice[] comp_5193() { return new com.mojang.blaze3d.buffers.GpuBufferSlice[0]; }
}
