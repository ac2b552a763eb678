// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** UniformType: field_60031 UNIFORM_BUFFER */
public enum class_10789 { field_60031, field_60032 }
