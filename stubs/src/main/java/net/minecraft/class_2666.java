// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** UnloadChunkS2CPacket(pos). */
public record class_2666(class_1923 comp_1726) {
}
