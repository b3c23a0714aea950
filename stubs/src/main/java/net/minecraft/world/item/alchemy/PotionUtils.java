// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionUtils.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        // Builds the id from the name, not from Minecraft's potion registry.
        stack.m_41784_().m_128359_("Potion", "minecraft:" + potion.name());
        return stack;
    }
}
