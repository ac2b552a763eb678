// Stand-in for the host (Fabric Loader): only the members this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final ModContainer mod = new ModContainer();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** config/ under the working directory. */
    public Path getConfigDir() { return Path.of("config").toAbsolutePath(); }

    public Optional<ModContainer> getModContainer(String id) { return "eftmod".equals(id) ? Optional.of(mod) : Optional.empty(); }
}
