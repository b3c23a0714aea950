// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T value;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<? extends T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    /**
     * This never turns false once a supplier is given, since this stub has no invalidate, unlike
     * Forge's LazyOptional, which reports empty after invalidation.
     */
    public boolean isPresent() { return supplier != null; }

    public Optional<T> resolve() {
        if (supplier == null) return Optional.empty();
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }
}
