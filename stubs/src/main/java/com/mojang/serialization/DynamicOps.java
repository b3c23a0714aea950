// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * The real interface also reads values back.
 */
public interface DynamicOps<T> {
    T createFloat(float value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);
}
