/*
 * Checks that the client list in eftmod.mixins.json equals the set of current mixin classes in the
 * mixin package. Each listed name must be a class of the package that carries the Mixin annotation
 * and is not in OLD. Every top-level class with that annotation found in the package directory,
 * apart from OLD, must be listed. Mixin classes are recognised from their class-file bytes, so no
 * class is loaded.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class MixinConfigTest {
    /** Mixins of an older version: their selectors use other names, so they stay out of the config. */
    private static final Set<String> OLD = Set.of("AbstractSoundInstanceAccessor", "ArmorGUIMixin", "BarMixin",
            "ItemRendererAccessor", "ItemRendererMixin", "LightingProviderAccessor", "MixinBakedModelManager",
            "MixinJsonUnbakedModel", "MixinModelLoader", "RecoilAnimation",
            "WeaponRenderingMixin", "WorldScopeRendererMixin");

    private static boolean isMixin(String simpleName) throws Exception {
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/com/gmail/minecraftandmoar/mixin/" + simpleName + ".class")) {
            // ISO-8859-1 maps each byte to exactly one char, so the annotation's type descriptor
            // in the class file shows up as plain text; a missing class file gives false.
            return in != null && new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;");
        }
    }

    @Test
    void theConfigListsEveryCurrentMixinOfThePackageAndNothingElse() throws Exception {
        var config = JsonParser.parseReader(new InputStreamReader(
                MixinConfigTest.class.getResourceAsStream("/eftmod.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The package value is checked because the listed entries are simple names resolved
        // against it.
        assertEquals("com.gmail.minecraftandmoar.mixin", config.get("package").getAsString());
        Set<String> listed = new TreeSet<>();
        config.getAsJsonArray("client").forEach(e -> listed.add(e.getAsString()));
        for (String name : listed) {
            assertTrue(isMixin(name), name + " is listed but is no mixin class of the package");
            assertFalse(OLD.contains(name), name + " is of an older version");
        }
        // The package directory on the test classpath, listed as files on disk.
        URI dir = MixinConfigTest.class.getResource("/com/gmail/minecraftandmoar/mixin/").toURI();
        Set<String> current = new TreeSet<>();
        try (Stream<Path> files = Files.list(Path.of(dir))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString().replace(".class", "");
                // Names containing "$" are nested or anonymous classes; only top-level mixins
                // belong in the config.
                if (!name.contains("$") && isMixin(name) && !OLD.contains(name)) current.add(name);
            }
        }
        // Comparing two sorted sets shows both missing and extra names in one failure message.
        assertEquals(current, listed);
    }
}
