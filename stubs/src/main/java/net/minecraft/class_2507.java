// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/** NbtIo: reads binary NBT (a named root compound; tag ids 1..12). */
public class class_2507 {
    /** read: an uncompressed root compound */
    public static class_2487 method_10627(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) readPayload(in, 10, 0);
    }
    /** readCompressed: a gzipped root compound */
    public static class_2487 method_10629(java.io.InputStream in, class_2505 tracker) throws IOException {
        // The tracker is ignored, so only readPayload's fixed depth check limits the input, unlike
        // NbtIo, which charges every read to the tracker.
        return method_10627(new DataInputStream(new java.io.BufferedInputStream(new java.util.zip.GZIPInputStream(in))));
    }
    private static Object readPayload(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                int elementType = in.readByte(), n = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, depth + 1));
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (int t; (t = in.readByte()) != 0; ) { String name = in.readUTF(); c.put(name, readPayload(in, t, depth + 1)); }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
