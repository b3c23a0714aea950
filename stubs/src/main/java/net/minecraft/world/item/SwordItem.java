// Stand-in for Minecraft's net.minecraft.world.item.SwordItem.
package net.minecraft.world.item;

/** Held in the main hand, its damage is added to the holder's attack damage (LivingEntity's tick). */
public class SwordItem extends Item {
    private final float attackDamage;
    private final float attackSpeed;

    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
        this.attackDamage = attackDamageModifier + tier.m_6631_();
        this.attackSpeed = attackSpeedModifier;
    }

    public float m_43299_() { return attackDamage; } // getDamage: added to the holder's attack damage

    /** Added to the holder's attack speed (base 4.0) while in the main hand. */
    public float attackSpeedModifier() { return attackSpeed; }
}
