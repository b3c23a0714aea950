// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/** Id -> value and value -> id maps, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<V>, ITag<V>> tags = new ConcurrentHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public V getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation id) {
        V value = byId.get(id);
        return value == null ? Optional.empty() : Optional.of(Holder.m_205709_(value));
    }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public ITagManager<V> tags() {
        return name -> tags.computeIfAbsent(name, Tag::new);
    }

    /** A tag's ids are read on first use and kept. */
    private final class Tag implements ITag<V> {
        private final TagKey<V> key;
        private Set<ResourceLocation> ids;

        Tag(TagKey<V> key) { this.key = key; }

        @Override
        public TagKey<V> getKey() { return key; }

        @Override
        public boolean contains(V value) {
            // Forge takes tags from the server's loaded datapacks and reloads them; here ids are
            // read once from the classpath.
            if (ids == null) ids = TagFiles.resolve(TagFiles.folder(key.f_203867_().m_135782_()), key.f_203868_());
            ResourceLocation id = ForgeRegistry.this.getKey(value);
            return id != null && ids.contains(id);
        }
    }
}
