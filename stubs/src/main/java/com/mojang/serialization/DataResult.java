// Stand-in for the host (DataFixerUpper, shipped with the Minecraft client): only the members this mod calls.
package com.mojang.serialization;

import java.util.Optional;

/** A decoded value or an error. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
