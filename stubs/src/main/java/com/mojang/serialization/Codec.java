// Stand-in for the host (DataFixerUpper, shipped with the Minecraft client): only the members this mod calls.
package com.mojang.serialization;

/** Decodes a value from a data format. */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
