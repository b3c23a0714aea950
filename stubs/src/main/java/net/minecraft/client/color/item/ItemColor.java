// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColor.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** The ARGB tint of an item's layer (tint index). */
@FunctionalInterface
public interface ItemColor {
    /** getColor */
    int m_92671_(ItemStack stack, int tintIndex);
}
