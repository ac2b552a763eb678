// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.buffers;

/** Writes std140-laid-out values into a buffer (each vec4 and mat4 aligned to 16 bytes). */
public class Std140Builder {
    private final java.nio.ByteBuffer buf;
    private final int start;
    private Std140Builder(java.nio.ByteBuffer buf) { this.buf = buf; this.start = buf.position(); }
    public static Std140Builder intoBuffer(java.nio.ByteBuffer buf) { return new Std140Builder(buf); }
    public Std140Builder align(int a) { int p = buf.position() - start; buf.position(start + (p + a - 1) / a * a); return this; }
    public Std140Builder putFloat(float v) { align(4); buf.putFloat(v); return this; }
    public Std140Builder putInt(int v) { align(4); buf.putInt(v); return this; }
    public Std140Builder putVec4(float x, float y, float z, float w) { align(16); buf.putFloat(x).putFloat(y).putFloat(z).putFloat(w); return this; }
    public Std140Builder putVec4(org.joml.Vector4fc v) { return putVec4(v.x(), v.y(), v.z(), v.w()); }
    public Std140Builder putIVec4(int x, int y, int z, int w) { align(16); buf.putInt(x).putInt(y).putInt(z).putInt(w); return this; }
    public Std140Builder putMat4f(org.joml.Matrix4fc m) { align(16); for (float f : new float[]{m.m00(), m.m01(), m.m02(), m.m03(), m.m10(), m.m11(), m.m12(), m.m13(), m.m20(), m.m21(), m.m22(), m.m23(), m.m30(), m.m31(), m.m32(), m.m33()}) buf.putFloat(f); return this; }
    public java.nio.ByteBuffer get() { return buf.duplicate().flip().position(start); }
}

