// Stand-in for Forge's net.minecraftforge.common.Tags.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class Tags {
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES =
                TagKey.m_203882_(ForgeRegistries.Keys.ENTITY_TYPES, new ResourceLocation("forge", "bosses"));
    }
}
