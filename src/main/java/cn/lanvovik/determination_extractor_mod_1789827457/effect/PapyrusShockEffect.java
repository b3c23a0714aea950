/*
 * Deals 10 damage to its holder once per second of remaining duration, on the server only.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * 骨电（PAPYRUS_SHOCK）
 * 每秒造成10点伤害。
 */
public class PapyrusShockEffect extends MobEffect {

    public PapyrusShockEffect() {
        super(MobEffectCategory.HARMFUL, 0x33AAFF);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        // Goes through the damage call rather than setting health, so the normal damage handling
        // decides how much is lost.
        entity.m_6469_(entity.m_269291_().m_269425_(), 10.0f);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % 20 == 0;
    }
}
