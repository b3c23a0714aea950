// Stand-in for Minecraft's net.minecraft.core.Holder.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * Only value, is(key) and direct exist here. Minecraft's Holder has more methods, such as
 * unwrapKey and is(TagKey).
 */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(key) */
    default boolean m_203565_(ResourceKey<T> key) { return false; }

    /** direct */
    static <T> Holder<T> m_205709_(T value) { return () -> value; }

    /** A holder known by its registry key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T m_203334_() { return value; }
        @Override public boolean m_203565_(ResourceKey<T> k) { return key == k; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
