// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Declares only part of Forge's IForgeRegistry, which also has methods such as getEntries and
 * getDelegate.
 */
public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    Optional<Holder<V>> getHolder(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    /** Tags of this registry, read from data/<ns>/tags/<folder>/<path>.json on the classpath. */
    ITagManager<V> tags();
}
