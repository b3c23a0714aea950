package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * 醉酒（DRUNK）：持续期间维持夜视
 */
public class DrunkEffect extends MobEffect {

    /**
     * 210 seconds at 20 ticks per second is 4200 ticks.
     */
    public static final int DOUBLE_AGAIN_TICKS = 210 * 20;

    public DrunkEffect() {
        super(MobEffectCategory.HARMFUL, 0xC9A227);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;

        // The hook runs every tick, so the 400-tick night vision is renewed well before it drops to
        // 200 ticks and starts to pulse.
        // The flags hide its particles and icon.
        MobEffectInstance nightVision = entity.m_21124_(MobEffects.f_19611_);
        if (nightVision == null || nightVision.m_19557_() <= 300) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, true, false, false));
        }
    }

    /**
     * 每 tick 都触发 applyEffectTick。
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
