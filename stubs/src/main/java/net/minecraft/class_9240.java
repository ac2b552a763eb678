// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** StorageKey */
public record class_9240(String comp_2305, class_5321<class_1937> comp_2306, String comp_2307) {
}
