// Stand-in for Minecraft's net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only two of Minecraft's block tags are declared here.
 */
public final class BlockTags {
    private BlockTags() {}

    /** SMALL_FLOWERS */
    public static final TagKey<Block> f_13040_ = bind("small_flowers");
    /** FLOWERS */
    public static final TagKey<Block> f_13041_ = bind("flowers");

    private static TagKey<Block> bind(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
