// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** RegionBasedStorage: the region files r.<x>.<z>.mca of one directory, opened on first use. */
public class class_2867 implements AutoCloseable {
    private final class_9240 key;
    private final Path directory;
    /**
     * Open files are never evicted, unlike RegionBasedStorage, which closes the oldest once 256
     * are open.
     */
    private final java.util.Map<Long, class_2861> files = new java.util.HashMap<>();
    public class_2867(class_9240 key, Path directory, boolean dsync) { this.key = key; this.directory = directory; }
    private synchronized class_2861 file(class_1923 pos) throws IOException {
        int rx = pos.field_9181 >> 5, rz = pos.field_9180 >> 5;
        long k = class_1923.method_8331(rx, rz);
        class_2861 f = files.get(k);
        if (f == null) {
            Path p = directory.resolve("r." + rx + "." + rz + ".mca");
            if (!Files.isRegularFile(p)) return null;
            files.put(k, f = new class_2861(key, p, directory, false));
        }
        return f;
    }
    /** getTagAt: the chunk's NBT, or null when it has none */
    public class_2487 method_17911(class_1923 pos) throws IOException {
        class_2861 f = file(pos);
        if (f == null) return null;
        try (DataInputStream in = f.method_21873(pos)) { return in == null ? null : class_2507.method_10627(in); }
    }
    @Override public synchronized void close() throws IOException { for (class_2861 f : files.values()) f.close(); files.clear(); }
}
