// Stand-in for Minecraft's net.minecraft.tags.ItemTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    /** WOOL (the maid-eye recipe's ring) */
    public static final TagKey<Item> f_13167_ = bind("wool");
    /** FLOWERS (held when killing a sheep) */
    public static final TagKey<Item> f_13149_ = bind("flowers");
    /** SWORDS */
    public static final TagKey<Item> f_271388_ = bind("swords");

    private static TagKey<Item> bind(String name) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name));
    }
}
