// Stand-in for Minecraft's net.minecraft.world.item.Tiers.
package net.minecraft.world.item;

/**
 * Omits Minecraft's mining level, speed, enchantability and repair ingredient.
 */
public enum Tiers implements Tier {
    WOOD(59, 0.0F), STONE(131, 1.0F), IRON(250, 2.0F), DIAMOND(1561, 3.0F), GOLD(32, 0.0F), NETHERITE(2031, 4.0F);

    private final int uses;
    private final float attackBonus;

    Tiers(int uses, float attackBonus) { this.uses = uses; this.attackBonus = attackBonus; }

    @Override public int m_6609_() { return uses; }

    @Override public float m_6631_() { return attackBonus; }
}
