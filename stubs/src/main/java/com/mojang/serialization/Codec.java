// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (encoding only).
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
