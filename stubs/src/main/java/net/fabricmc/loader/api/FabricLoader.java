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

    /** The mod of the classpath's fabric.mod.json, by its id. */
    public Optional<ModContainer> getModContainer(String id) {
        // Only the mod named in the classpath's fabric.mod.json is found here; Fabric Loader finds
        // every loaded mod by its id.
        try (var in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            String modId = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject().get("id").getAsString();
            return modId.equals(id) ? Optional.of(mod) : Optional.empty();
        } catch (java.io.IOException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
