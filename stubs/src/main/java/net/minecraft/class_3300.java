// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** ResourceManager: reads assets/<namespace>/<path> from the classpath. */
public class class_3300 {
    private static final ClassLoader LOADER = class_3300.class.getClassLoader();

    /** getResource */
    public Optional<class_3298> method_14486(class_2960 id) {
        String name = "assets/" + id.method_12836() + "/" + id.method_12832();
        // Takes the first match on the class path, with no resource packs layered over it as in
        // the game.
        return LOADER.getResource(name) == null ? Optional.empty() : Optional.of(new class_3298(() -> LOADER.getResourceAsStream(name)));
    }

    /** findResources: every file under assets/<namespace>/<startingPath>/ whose id passes the filter, sorted by id. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        TreeMap<class_2960, class_3298> out = new TreeMap<>();
        try {
            for (Enumeration<URL> roots = LOADER.getResources("assets"); roots.hasMoreElements(); ) {
                Path assets = path(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path ns : namespaces.toList()) {
                        Path start = ns.resolve(startingPath);
                        if (!Files.isDirectory(start)) continue;
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String rel = ns.relativize(file).toString().replace('\\', '/');
                                class_2960 id;
                                try { id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""), rel); }
                                catch (IllegalArgumentException bad) { continue; }
                                // If an id is found under several classpath roots, the first
                                // root's file is kept. The game returns the one from the
                                // highest-priority pack.
                                if (filter.test(id)) out.putIfAbsent(id, new class_3298(() -> Files.newInputStream(file)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[host] resource listing failed: " + e);
        }
        return out;
    }

    private static Path path(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException open) { }
        }
        return Path.of(uri);
    }
}

