/*
 * Loads JSON animation files from the mod's assets into an in-memory cache and hands out one
 * AnimationPlayer per animation set built from that cache. preloadAnimations must run first,
 * because getPlayer and hasClip only read ANIMATION_CACHE. queue maps EFTModMain.currentReceiver
 * to a set name through animationSetFor and forwards the event to that set's player.
 */
package com.gmail.minecraftandmoar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.json.JSONObject;

@Environment(EnvType.CLIENT)
public class AnimationSystem {
    /**
     * Outer key is the JSON file name without its extension, inner key is an animation name from
     * that file's "animations" object. Only preloadAnimations fills it.
     */
    public static final Map<String, Map<String, AnimationClip>> ANIMATION_CACHE = new HashMap<>();
    /**
     * Players are created lazily, one per set name, so receivers that share a set also share one
     * player and its queue.
     */
    private static final Map<String, AnimationPlayer> PLAYERS = new HashMap<>();
    @Environment(EnvType.CLIENT)
    public record Keyframe(float[] value, float[] pre, float[] post, String lerpMode) {}
    @Environment(EnvType.CLIENT)
    public record Channel(NavigableMap<Float, Keyframe> keyframes) {}
    @Environment(EnvType.CLIENT)
    public record BoneAnimation(Channel rotation, Channel position, Channel scale) {}
    @Environment(EnvType.CLIENT)
    public record AnimationClip(float length, boolean loop, Map<String, BoneAnimation> bones) {}

    public static AnimationPlayer getPlayer(String animationSet) {
        // computeIfAbsent stores nothing when the function returns null, so a set not yet cached
        // is looked up again on every call rather than being remembered as missing.
        return PLAYERS.computeIfAbsent(animationSet, key -> {
            Map<String, AnimationClip> mapped = ANIMATION_CACHE.get(key);
            if (mapped == null) return null;

            return new AnimationPlayer(mapped);
        });
    }

    public static void queue(AnimationPlayer.AnimationEvent event) {
        // An empty receiver name drops the event.
        if ("".equalsIgnoreCase(EFTModMain.currentReceiver)) return;

        AnimationPlayer player = getPlayer(animationSetFor(EFTModMain.currentReceiver));
        // A null player means the mapped set has no cached clips, so the event is silently
        // discarded.
        if (player == null) return;

        player.queue(event);
    }

    public static String animationSetFor(String receiver) {
        // Unmatched names fall to adar_animation, so every receiver gets a set name even if that
        // set was never loaded. For example, "scarhamr" and "m16a2receiver" both resolve to
        // scar_hamr_animation.
        return switch (receiver) {
            case "ak74receiver", "ak12receiver", "ak74mreceiver", "ak109receiver", "aks74ureceiver", "rpk16receiver", "svdsreceiver" -> "ak_animation";
            case "scarssr" -> "scar_ssr_animation";
            case "scarhamr", "m16a2receiver" -> "scar_hamr_animation";
            case "auga3receiver" -> "aug_a3_animation";
            case "mp5kreceiver", "ump9receiver", "mp5sdreceiver", "mp7receiver" -> "mp7_animation";
            case "mk47receiver" -> "mk47_animation";
            case "saiga12receiver" -> "saiga12_animation";
            case "m870t" -> "m870t_animation";
            case "mp443grach", "g18creceiver", "m1911a1", "makarovpm", "m17pistol" -> "glock_animation";
            case "ar10receiver" -> "ar10_animation";
            case "kar98k" -> "kar98_animation";
            case "g36receiver" -> "g36_animation";
            case "dbstreceiver", "db50receiver" -> "db50_animation";
            case "hnybgr" -> "honeybadger_animation";
            case "pp19vityaz" -> "pp19_animation";
            case "sksreceiver" -> "sks_animation";
            case "sr15receiver" -> "sr15_animation";
            case "p90" -> "p90_animation";
            case "sa58" -> "sa58_animation";
            case "sv98" -> "sv98_animation";
            default -> "adar_animation";
        };
    }

    /**
     * Returns false when the set was not loaded or lacks the named clip. For example,
     * hasClip("kar98k", c) searches kar98_animation.
     */
    public static boolean hasClip(String receiver, String clip) {
        Map<String, AnimationClip> clips = ANIMATION_CACHE.get(animationSetFor(receiver));
        return clips != null && clips.containsKey(clip);
    }

    public static void preloadAnimations() {
        try {
            // Either orElseThrow raises NoSuchElementException if the mod container or the folder
            // is absent. The outer catch logs it and leaves the cache unchanged.
            Path animationsDir = FabricLoader.getInstance()
                .getModContainer("eftmod")
                .orElseThrow()
                .findPath("assets/eftmod/animations")
                .orElseThrow();

            // Files.walk also descends into subfolders. Two files with the same name in different
            // folders map to one set key, and the later one overwrites the earlier.
            Files.walk(animationsDir)
                .filter(path -> path.toString().endsWith(".json"))
                .forEach(path -> {
                    // The per-file try lets one bad file be logged while the rest still load. A
                    // file that fails partway caches none of its clips, because the put happens
                    // only after every clip has parsed.
                    try {
                        // For "ak_animation.json", 17 characters minus 5 leaves "ak_animation".
                        String fileName = path.getFileName().toString();
                        // file name without the ".json" extension
                        String animationSet = fileName.substring(0, fileName.length() - 5);

                        JSONObject json = new JSONObject(Files.readString(path));
                        JSONObject animations = json.getJSONObject("animations");

                        Map<String, AnimationClip> clips = new HashMap<>();
                        for (String animationName : animations.keySet()) {
                            System.out.println("Loading animation: " + animationSet + "/" + animationName);

                            AnimationClip clip =
                                AnimationParser.parse(animations.getJSONObject(animationName));
                            clips.put(animationName, clip);
                        }

                        ANIMATION_CACHE.put(animationSet, clips);

                    } catch (Exception e) {
                        System.err.println("Failed loading " + path + ": " + e.getMessage());
                        e.printStackTrace();
                    }
                });

            // Counts clips summed over all sets, so sets with no clips add nothing.
            int totalAnimations = ANIMATION_CACHE.values().stream()
                .mapToInt(Map::size)
                .sum();

            System.out.println("Loaded " + totalAnimations + " animations from "
                + ANIMATION_CACHE.size() + " files.");

        } catch (Exception e) {
            System.err.println("Failed to preload animations");
            e.printStackTrace();
        }
    }
}
