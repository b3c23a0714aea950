// Stand-in for Minecraft's com.mojang.math.Transformation.
package com.mojang.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Minecraft's class also holds the composed matrix, and its codec can decode as well.
 */
public final class Transformation {
    /** CODEC: a map of translation, left_rotation, scale, right_rotation as float lists. */
    public static final Codec<Transformation> f_268620_ = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Transformation t) {
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("translation"), floats(ops, t.translation.x, t.translation.y, t.translation.z));
            map.put(ops.createString("left_rotation"), floats(ops, t.left.x, t.left.y, t.left.z, t.left.w));
            map.put(ops.createString("scale"), floats(ops, t.scale.x, t.scale.y, t.scale.z));
            map.put(ops.createString("right_rotation"), floats(ops, t.right.x, t.right.y, t.right.z, t.right.w));
            return DataResult.success(ops.createMap(map));
        }
    };

    private final Vector3f translation;
    private final Quaternionf left;
    private final Vector3f scale;
    private final Quaternionf right;

    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) {
        this.translation = translation == null ? new Vector3f() : new Vector3f(translation);
        this.left = left == null ? new Quaternionf() : new Quaternionf(left);
        this.scale = scale == null ? new Vector3f(1, 1, 1) : new Vector3f(scale);
        this.right = right == null ? new Quaternionf() : new Quaternionf(right);
    }

    private static <T> T floats(DynamicOps<T> ops, float... v) {
        Stream.Builder<T> b = Stream.builder();
        for (float f : v) b.add(ops.createFloat(f));
        return ops.createList(b.build());
    }
}
