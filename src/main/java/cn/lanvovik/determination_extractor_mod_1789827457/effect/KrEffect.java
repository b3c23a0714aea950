/*
 * Once per second of remaining duration, removes a share of the entity's max health that grows
 * with the amplifier, and kills the entity outright once its health would reach zero.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * KR 残毒——每秒按最大生命 1% × 层数持续流失生命。
 * 移除该效果后不会恢复。叠加层会加重伤害。
 *
 * 支持 Player 和 LivingEntity（Asgore等）。
 * Asgore处于六魂状态（isSixSoul() == true）时移除KR效果，不造成伤害。
 */
public class KrEffect extends MobEffect {
    public KrEffect() {
        super(MobEffectCategory.HARMFUL, 0x6A0DAD);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        // Asgore处于六魂状态时移除KR效果，不造成伤害
        if (entity instanceof AsgoreEntity asgore) {
            // A six-soul Asgore drops the effect at once, so later ticks do not hurt it either.
            if (asgore.isSixSoul()) {
                entity.m_21195_(this);
                return;
            }
        }
        float maxHp = entity.m_21233_();
        // Example: an entity with 20 max health loses 0.2 per second at amplifier 0 and 0.6 per
        // second at amplifier 2.
        float perSecond = maxHp * 0.01f * (amplifier + 1);
        float newHealth = entity.m_21223_() - perSecond;
        if (newHealth <= 0) {
            // 通用致死方式
            if (entity instanceof Player player) {
                player.m_6074_();
            } else {
                // Asgore等LivingEntity直接kill
                entity.m_6074_();
            }
        } else {
            entity.m_21153_(newHealth);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Keyed on the remaining duration, so a 100-tick effect fires at 100, 80, 60, 40 and 20.
        return duration % 20 == 0;
    }
}
