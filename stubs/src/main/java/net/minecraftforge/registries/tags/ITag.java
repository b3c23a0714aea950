// Stand-in for Forge's net.minecraftforge.registries.tags.ITag.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

/**
 * Only key and membership here; Forge's ITag is also Iterable over its values.
 */
public interface ITag<V> {
    TagKey<V> getKey();

    boolean contains(V value);
}
