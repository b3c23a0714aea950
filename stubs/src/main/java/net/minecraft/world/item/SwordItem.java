// Stand-in for Minecraft's net.minecraft.world.item.SwordItem.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
    }
}
