// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Just two keys; Minecraft's Biomes defines every vanilla biome.
 */
public final class Biomes {
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_271432_ = key("cherry_grove");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }
}
