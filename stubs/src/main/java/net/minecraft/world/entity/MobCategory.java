// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
