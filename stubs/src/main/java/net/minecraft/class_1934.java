// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** GameMode: SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR */
public enum class_1934 { field_9215, field_9220, field_9216, field_9219 }

