/*
 * Builds an AnimationClip from a JSON animation object whose bones each hold rotation, position
 * and scale channels. parse reads the clip-level length and loop flags, then parseChannel turns
 * each channel into a time-sorted map of keyframes, using toVec3 to read the three-component
 * values. The TreeMap ordering is what lets the evaluator find the keys on either side of a time.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import com.gmail.minecraftandmoar.AnimationSystem.AnimationClip;
import com.gmail.minecraftandmoar.AnimationSystem.BoneAnimation;
import com.gmail.minecraftandmoar.AnimationSystem.Channel;
import com.gmail.minecraftandmoar.AnimationSystem.Keyframe;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

@Environment(EnvType.CLIENT)
public class AnimationParser {
    /**
     * animation_length defaults to 1 and loop to false, while a missing bones object makes
     * getJSONObject throw.
     */
    public static AnimationClip parse(JSONObject anim) {
        float length = anim.optFloat("animation_length", 1f);
        boolean loop = anim.optBoolean("loop", false);

        JSONObject bonesObj = anim.getJSONObject("bones");
        Map<String, BoneAnimation> bones = new HashMap<>();

        for (String boneName : bonesObj.keySet()) {
            JSONObject bone = bonesObj.getJSONObject(boneName);
            // The constructor takes the channels in rotation, position, scale order.
            bones.put(boneName, new BoneAnimation(
                    parseChannel(bone.opt("rotation")),
                    parseChannel(bone.opt("position")),
                    parseChannel(bone.opt("scale"))
            ));
        }

        return new AnimationClip(length, loop, bones);
    }

    private static Channel parseChannel(Object obj) {
        NavigableMap<Float, Keyframe> map = new TreeMap<>();

        switch (obj) {
            case null -> {
                return new Channel(map);
            }

            // A bare array is a constant value, stored as one keyframe at time 0, which the
            // evaluator then holds for every t.
            case JSONArray arr -> {
                map.put(0f, new Keyframe(toVec3(arr), null, null, "linear"));
                return new Channel(map);
            }
            case JSONObject json -> {

                for (String key : json.keySet()) {
                    // Keys are times written as strings. A non-numeric key throws
                    // NumberFormatException, and keys that parse to the same float, such as 0 and
                    // 0.0, overwrite one another.
                    float time = Float.parseFloat(key);
                    Object val = json.get(key);

                    if (val instanceof JSONArray arr) {
                        map.put(time, new Keyframe(toVec3(arr), null, null, "linear"));
                    } else if (val instanceof JSONObject kf) {
                        // The post array fills both the first and third slots, with pre in the
                        // second. A keyframe with only pre gets zeros for post, and values that
                        // are neither arrays nor objects are skipped.
                        float[] post = toVec3(kf.optJSONArray("post"));
                        float[] pre = toVec3(kf.optJSONArray("pre"));
                        map.put(time, new Keyframe(post, pre, post, kf.optString("lerp_mode", "linear")));
                    }
                }
            }
            // Any other JSON type, such as a number or string, yields an empty channel.
            default -> {
            }
        }
        return new Channel(map);
    }

    /**
     * Missing arrays and missing or non-numeric elements read as 0, so [4] becomes [4, 0, 0].
     */
    private static float[] toVec3(JSONArray arr) {
        if (arr == null) {
            return new float[]{0f, 0f, 0f};
        }
        return new float[]{
                arr.optFloat(0, 0f),
                arr.optFloat(1, 0f),
                arr.optFloat(2, 0f)
        };
    }
}
