// Stand-in for Minecraft's net.minecraft.resources.ResourceKey.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    /**
     * Keys stay interned for good here, while Minecraft's map holds them weakly.
     */
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry + " / " + location,
            k -> new ResourceKey<>(registry, location));
    }

    /** create(registryKey, location) */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return intern(ROOT, location);
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
