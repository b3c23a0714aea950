// Stand-in for Minecraft's net.minecraft.core.registries.Registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Only six registry keys exist here. Minecraft's Registries declares many more, such as
 * ENTITY_TYPE and SOUND_EVENT.
 */
public final class Registries {
    private Registries() {}

    /** ITEM */
    public static final ResourceKey<Registry<Item>> f_256913_ = key("item");
    /** BLOCK */
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");
    /** DAMAGE_TYPE */
    public static final ResourceKey<Registry<DamageType>> f_268580_ = key("damage_type");

    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    /** BIOME */
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
