// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Layering / output target choice of a render setup */
public enum class_12246 { field_63980, field_63981, field_63982, field_63983 }

