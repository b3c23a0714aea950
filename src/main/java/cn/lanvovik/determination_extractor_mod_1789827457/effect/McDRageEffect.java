package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * McD暴走——攻击力×3，护甲×10，生命值不低于1
 */
public class McDRageEffect extends MobEffect {

    /**
     * 15 seconds is 300 ticks. DURATION_TICKS is 75 seconds, which is 1500 ticks.
     */
    public static final int ANIMATION_TICKS = 15 * 20;
    public static final int DURATION_TICKS = 75 * 20;
    public static final UUID ATTACK_UUID = UUID.fromString("b2c3d4e5-0030-4000-8000-000000000030");
    public static final UUID ARMOR_UUID = UUID.fromString("b2c3d4e5-0031-4000-8000-000000000031");

    public McDRageEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFF0000);
        // MULTIPLY_TOTAL scales by 1 + amount, so 2.0 gives ×3 attack and 9.0 gives ×10 armor.
        this.m_19472_(Attributes.f_22281_, ATTACK_UUID.toString(), 2.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(Attributes.f_22284_, ARMOR_UUID.toString(), 9.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        // Raises health back to 1 whenever a tick finds it lower. A lethal hit has already begun
        // the death before this tick (for players the damage stage stops it), so a dying entity is
        // left dead.
        if (entity.m_6084_() && entity.m_21223_() < 1.0f) {
            entity.m_21153_(1.0f);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
