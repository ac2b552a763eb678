// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BufferBuilder: writes vertices into a heap buffer in the format's layout (Position 3 floats,
 * Color 4 bytes RGBA, UV0 2 floats, UV1/UV2 2 shorts, Normal 4 bytes); end hands back the bytes and the count.
 */
public class class_287 implements class_4588 {
    private final VertexFormat format;
    private final VertexFormat.class_5596 mode;
    private final int stride, colorOffset;
    private ByteBuffer buf;
    private int vertices = -1;
    public class_287(class_9799 allocator, VertexFormat.class_5596 mode, VertexFormat format) {
        this.format = format; this.mode = mode;
        int size = 0, color = -1;
        for (String n : format.getElementAttributeNames()) {
            if (n.equals("Color")) color = size;
            size += switch (n) { case "Position" -> 12; case "UV0" -> 8; default -> 4; };
        }
        stride = size; colorOffset = color;
        buf = ByteBuffer.allocate(Math.max(stride, Math.min(allocator.initialCapacity, 1 << 16))).order(ByteOrder.nativeOrder());
    }
    private int at() { return vertices * stride; }
    @Override public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        if (buf.capacity() < (vertices + 1) * stride) buf = ByteBuffer.allocate(buf.capacity() * 2 + stride).order(ByteOrder.nativeOrder()).put(buf.array(), 0, at());
        buf.putFloat(at(), x).putFloat(at() + 4, y).putFloat(at() + 8, z);
        return this;
    }
    @Override public class_4588 method_1336(int r, int g, int b, int a) {
        if (colorOffset >= 0 && vertices >= 0) buf.put(at() + colorOffset, (byte) r).put(at() + colorOffset + 1, (byte) g).put(at() + colorOffset + 2, (byte) b).put(at() + colorOffset + 3, (byte) a);
        return this;
    }
    @Override public class_4588 method_39415(int argb) { return method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }
    /**
     * Only position and colour are written; u, v, overlay, light and the normal are ignored,
     * unlike BufferBuilder, which writes every element the format has.
     */
    @Override public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) { method_22912(x, y, z); method_39415(color); }
    /**
     * Ignored here, leaving those bytes zero, whereas BufferBuilder writes them when the format
     * has the element.
     */
    @Override public class_4588 method_22913(float u, float v) { return this; }
    @Override public class_4588 method_60796(int u, int v) { return this; }
    @Override public class_4588 method_22921(int u, int v) { return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    @Override public class_4588 method_75298(float width) { return this; }
    /** endNullable: null when no vertex was written */
    public class_9801 method_60794() {
        int count = vertices + 1;
        vertices = -1;
        if (count == 0) return null;
        return new class_9801(ByteBuffer.wrap(java.util.Arrays.copyOf(buf.array(), count * stride)).order(ByteOrder.nativeOrder()), new class_9801.class_4574(format, count, mode));
    }
    /** end */
    public class_9801 method_60800() { class_9801 b = method_60794(); if (b == null) throw new IllegalStateException("BufferBuilder was empty"); return b; }
}
