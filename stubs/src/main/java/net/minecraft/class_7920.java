// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerSkinType / model: SLIM, WIDE */
public enum class_7920 { field_41122, field_41123 }

