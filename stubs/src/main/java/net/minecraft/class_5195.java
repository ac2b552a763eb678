// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** MusicSound: the sound entry, min and max delay in ticks, and whether it replaces current music. */
public record class_5195(class_6880<class_3414> comp_5124, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
}
