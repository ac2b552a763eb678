// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * RegionFile (.mca), read only: a 4 KiB table of 1024 chunk locations (3-byte sector offset, 1-byte
 * sector count, index (x & 31) + (z & 31) * 32), then per chunk a 4-byte length, a compression byte
 * (1 gzip, 2 zlib, 3 none) and the NBT.
 */
public class class_2861 implements AutoCloseable {
    private final FileChannel channel;
    private final int[] locations = new int[1024];
    public class_2861(class_9240 key, Path file, Path directory, boolean dsync) throws IOException {
        // Opened for reading only; RegionFile opens the file read-write and creates it when
        // absent.
        channel = FileChannel.open(file, StandardOpenOption.READ);
        ByteBuffer header = ByteBuffer.allocate(4096);
        while (header.hasRemaining() && channel.read(header, header.position()) > 0) { }
        header.flip();
        for (int i = 0; i < 1024 && header.remaining() >= 4; i++) locations[i] = header.getInt();
    }
    private int location(class_1923 pos) { return locations[(pos.field_9181 & 31) + (pos.field_9180 & 31) * 32]; }
    /** hasChunk */
    public synchronized boolean method_12423(class_1923 pos) { return location(pos) != 0; }
    /** getChunkInputStream: the decompressed NBT stream, or null when the chunk is absent or unreadable */
    public synchronized DataInputStream method_21873(class_1923 pos) throws IOException {
        int loc = location(pos);
        if (loc == 0) return null;
        long start = (long) (loc >>> 8) * 4096;
        int size = (loc & 0xFF) * 4096;
        ByteBuffer buf = ByteBuffer.allocate(size);
        while (buf.hasRemaining() && channel.read(buf, start + buf.position()) > 0) { }
        buf.flip();
        if (buf.remaining() < 5) return null;
        int length = buf.getInt();
        byte compression = buf.get();
        if (length <= 1 || length - 1 > buf.remaining()) return null;
        java.io.InputStream raw = new ByteArrayInputStream(buf.array(), buf.position(), length - 1);
        // A compression byte with the external-file bit (128) set falls to null here, whereas
        // RegionFile reads such a chunk from its separate .mcc file.
        java.io.InputStream in = switch (compression) {
            case 1 -> new java.util.zip.GZIPInputStream(raw);
            case 2 -> new java.util.zip.InflaterInputStream(raw);
            case 3 -> raw;
            default -> null;
        };
        return in == null ? null : new DataInputStream(new java.io.BufferedInputStream(in));
    }
    @Override public synchronized void close() throws IOException { channel.close(); }
}
