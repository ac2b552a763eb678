// Stand-in for the host (Fabric Loader): only the members this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

/** The mod's files: its resources, looked up on the classpath. */
public class ModContainer {
    public Optional<Path> findPath(String file) {
        // Searches the whole classpath here, not only this mod's own root paths as Fabric Loader
        // does.
        java.net.URL url = ModContainer.class.getClassLoader().getResource(file.startsWith("/") ? file.substring(1) : file);
        if (url == null) return Optional.empty();
        try {
            java.net.URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try { java.nio.file.FileSystems.getFileSystem(uri); }
                catch (java.nio.file.FileSystemNotFoundException e) { java.nio.file.FileSystems.newFileSystem(uri, java.util.Map.of()); }
            }
            return Optional.of(Path.of(uri));
        } catch (Exception e) { return Optional.empty(); }
    }
}
