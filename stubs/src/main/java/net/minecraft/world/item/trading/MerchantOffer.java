// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;

    public MerchantOffer(ItemStack baseCostA, ItemStack costB) {
        this.baseCostA = baseCostA;
        this.costB = costB;
    }

    public ItemStack m_45352_() { return baseCostA; }

    /**
     * Plain copy; Minecraft's getCostA adjusts the count for demand and special price.
     */
    public ItemStack m_45358_() { return baseCostA.m_41777_(); }

    public ItemStack m_45364_() { return costB; }
}
