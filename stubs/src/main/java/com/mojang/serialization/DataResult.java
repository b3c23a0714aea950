// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult.
package com.mojang.serialization;

import java.util.Optional;

/**
 * Only success exists here, while DataFixerUpper's DataResult also carries errors.
 */
public final class DataResult<R> {
    private final R value;

    private DataResult(R value) { this.value = value; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
