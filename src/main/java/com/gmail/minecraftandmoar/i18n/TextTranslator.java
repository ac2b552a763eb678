package com.gmail.minecraftandmoar.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2477;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Self-contained translation engine: the resource eftmod:i18n/&lt;lang&gt;.json is loaded as a
 * plain KEY->VALUE map and applied to observed text pieces.
 *
 * Two tables: exact keys, and "dynamic" keys containing {N} placeholders which compile to
 * regex for values that embed runtime data. Both are rebuilt when the active language
 * instance changes. Results are cached per observed string; a leading run of § color/format
 * codes is kept and only the text after it is translated.
 */
@Environment(EnvType.CLIENT)
public final class TextTranslator {
    private TextTranslator() {}

    @Environment(EnvType.CLIENT)
    private record CompiledPattern(Pattern regex, String template, int[] groupToIndex) {}

    private static volatile class_2477 loadedFor = null;
    private static volatile Map<String, String> exact = Collections.emptyMap();
    private static volatile List<CompiledPattern> patterns = Collections.emptyList();
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static final int MAX_CACHE = 8192;
    /** longer strings are returned unchanged without a lookup */
    private static final int MAX_LOOKUP_LENGTH = 512;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)}");
    /** a leading run of §x color/format codes plus the rest of the line */
    private static final Pattern LEADING_FORMAT = Pattern.compile(
        "^((?:§.)*)(.*)$", Pattern.DOTALL);

    /** Translates a string (possibly with § codes) to the active language; unknown
        text passes through unchanged, and an empty table returns the input as-is. */
    public static String translate(String text) {
        // The tables are refreshed before anything else, so a language switch takes effect on the
        // next call.
        ensureLoaded();
        // With no loaded entries the input is returned before the null check, so null passes
        // through either way.
        if (exact.isEmpty() && patterns.isEmpty()) return text;
        // Null, empty and over-long strings are returned as-is and never enter the cache.
        if (text == null || text.isEmpty() || text.length() > MAX_LOOKUP_LENGTH) return text;
        String cached = CACHE.get(text);
        if (cached != null) {
            // an untranslated cached result hands back the input itself
            return cached.equals(text) ? text : cached;
        }
        String result = lookup(text, 0);
        // The cache is emptied wholesale rather than evicted, and the check runs before the put,
        // so it can briefly hold MAX_CACHE + 1 entries.
        if (CACHE.size() > MAX_CACHE) CACHE.clear();
        CACHE.put(text, result);
        return result;
    }

    /** Strips a leading run of §-format codes and surrounding whitespace, translates the
        remaining core by exact key or, on a miss, by a {N} pattern, and puts the prefix and
        padding back around the result. Returns the input unchanged when nothing matches. */
    private static String lookup(String text, int depth) {
        String prefix = "";
        String body = text;
        Matcher fm = LEADING_FORMAT.matcher(text);
        if (fm.matches() && !fm.group(1).isEmpty()) {
            prefix = fm.group(1);
            body = fm.group(2);
        }
        // padding outside translated regions stays untouched
        int lead = 0, tail = body.length();
        while (lead < tail && Character.isWhitespace(body.charAt(lead))) lead++;
        while (tail > lead && Character.isWhitespace(body.charAt(tail - 1))) tail--;
        // An empty or whitespace-only body has nothing to translate and returns the original text.
        if (lead == tail) return text;
        String sp1 = body.substring(0, lead);
        String core = body.substring(lead, tail);
        String sp2 = body.substring(tail);
        String hit = exact.get(core);
        // Patterns apply at depth 0 and 1 only. A capture of a capture (depth 2) gets an exact
        // lookup but no further pattern matching, which bounds the recursion.
        if (hit == null && depth < 2) hit = matchPattern(core, depth);
        if (hit == null) return text;
        // format prefix and padding travel back with the match
        return prefix + sp1 + hit + sp2;
    }

    /** {N} patterns, tried most specific (most fixed characters) first. Captured groups are
        translated recursively and filled into the template at their {N} positions. */
    private static String matchPattern(String core, int depth) {
        for (CompiledPattern p : patterns) {
            Matcher m = p.regex().matcher(core);
            if (!m.matches()) continue;
            String result = p.template();
            for (int g = 1; g <= m.groupCount(); g++) {
                String captured = lookup(m.group(g), depth + 1);
                // Captures fill the value by placeholder number, not by position. Key "{1} of {0}"
                // gives order [1, 0], so group 1 replaces every "{1}" in the value. A number
                // missing from the value drops that capture.
                result = result.replace("{" + p.groupToIndex()[g - 1] + "}", captured);
            }
            return result;
        }
        return null;
    }

    private static void ensureLoaded() {
        class_2477 current = class_2477.method_10517();
        // rebuild the tables only when the active language instance changes
        if (current == loadedFor) return;
        synchronized (TextTranslator.class) {
            // Checked again under the lock so that only one thread rebuilds for a given language
            // instance.
            if (current == loadedFor) return;
            Map<String, String> newExact = new HashMap<>();
            List<CompiledPattern> newPatterns = new ArrayList<>();
            try {
                class_310 client = class_310.method_1551();
                String code = client.method_1526().method_4669();
                Optional<class_3298> res = client.method_1478().method_14486(
                    class_2960.method_60655("eftmod", "i18n/" + code + ".json"));
                if (res.isPresent()) {
                    try (Reader reader = res.get().method_43039()) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                            String key = entry.getKey();
                            // Keys starting with "_" and non-primitive values (objects, arrays)
                            // are skipped, as are empty values below.
                            if (key.startsWith("_") || !entry.getValue().isJsonPrimitive()) continue;
                            String value = entry.getValue().getAsString();
                            if (value.isEmpty()) continue;
                            if (PLACEHOLDER.matcher(key).find()) {
                                CompiledPattern compiled = compile(key, value);
                                if (compiled != null) newPatterns.add(compiled);
                            } else if (!value.equals(key)) {
                                newExact.put(key, value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("[EFT] Could not load translation table: " + e);
            }
            // specific templates first
            newPatterns.sort((a, b) -> Integer.compare(fixedLength(b.template()), fixedLength(a.template())));
            // The tables and cache are replaced before loadedFor is written. A thread that sees
            // the new loadedFor on the unlocked check therefore also sees the new tables.
            exact = newExact;
            patterns = newPatterns;
            CACHE.clear();
            loadedFor = current;
        }
    }

    private static CompiledPattern compile(String key, String value) {
        Matcher m = PLACEHOLDER.matcher(key);
        StringBuilder regex = new StringBuilder("^");
        List<Integer> order = new ArrayList<>();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(key.substring(last, m.start())));
            regex.append("(.+?)"); // lazy: the first separator occurrence wins
            order.add(Integer.parseInt(m.group(1)));
            last = m.end();
        }
        regex.append(Pattern.quote(key.substring(last)));
        regex.append("$");
        int[] groupToIndex = order.stream().mapToInt(Integer::intValue).toArray();
        try {
            // DOTALL lets captures span line breaks. The fixed text between placeholders is
            // quoted, so regex characters in keys match literally.
            return new CompiledPattern(Pattern.compile(regex.toString(), Pattern.DOTALL), value, groupToIndex);
        } catch (Exception e) {
            System.out.println("[EFT] Bad translation pattern: " + key);
            return null;
        }
    }

    /** fixed character count of a template, to order patterns most-specific-first */
    private static int fixedLength(String template) {
        // Example: "{0} kills" becomes " kills", length 6.
        return PLACEHOLDER.matcher(template).replaceAll("").length();
    }
}
