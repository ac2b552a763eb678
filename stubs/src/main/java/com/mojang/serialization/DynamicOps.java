// Stand-in for the host (DataFixerUpper, shipped with the Minecraft client): only the members this mod calls.
package com.mojang.serialization;

/** A data format (here NBT). */
public interface DynamicOps<T> {
}
