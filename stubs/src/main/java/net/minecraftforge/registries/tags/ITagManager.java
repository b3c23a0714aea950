// Stand-in for Forge's net.minecraftforge.registries.tags.ITagManager.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

/**
 * Only tag lookup by key here; Forge's manager offers further queries.
 */
public interface ITagManager<V> {
    ITag<V> getTag(TagKey<V> name);
}
