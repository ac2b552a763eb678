// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** TextureSlots: texture key to material, references resolved. */
public class class_10419 {
    private final Map<String, class_4730> materials;
    class_10419(Map<String, class_4730> materials) { this.materials = materials; }
    /** The material of a key ("#key" or "key"), or null. */
    public class_4730 material(String key) { return materials.get(key.startsWith("#") ? key.substring(1) : key); }

    /** Data: key to a material (class_4730) or to another key (String). */
    public static class class_10420 {
        final Map<String, Object> entries;
        class_10420(Map<String, Object> entries) { this.entries = entries; }

        /** Builder */
        public static class class_10421 {
            private final Map<String, Object> entries = new HashMap<>();
            /** addTexture */
            public class_10421 method_65548(String key, class_4730 material) { entries.put(key, material); return this; }
            /** addReference */
            public class_10421 method_65549(String key, String target) { entries.put(key, target); return this; }
            /** build */
            public class_10420 method_65547() { return new class_10420(new HashMap<>(entries)); }
        }
    }

    /** Resolver */
    public static class class_10423 {
        private final Map<String, Object> entries = new HashMap<>();
        /** addLast: later data does not override earlier keys. */
        public class_10423 method_65550(class_10420 data) { data.entries.forEach(entries::putIfAbsent); return this; }
        /** resolve: follows references (at most 16 steps); unresolved keys are left out. */
        public class_10419 method_65551(class_10813 model) {
            Map<String, class_4730> out = new HashMap<>();
            for (String key : entries.keySet()) {
                Object v = entries.get(key);
                for (int i = 0; i < 16 && v instanceof String ref; i++) v = entries.get(ref);
                if (v instanceof class_4730 m) out.put(key, m);
            }
            return new class_10419(out);
        }
    }
}

