package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 通用标记效果（no-op），只做状态判定。
 *
 * <p>用于 OXY_LAST_STAND / HELL_CRUSH / FENGYUN / DESPERATE_RUN /
 * DESPAIR_COLLAPSE / PERFECT_INVISIBLE 等只作为状态判定来源的标记。</p>
 */
public class StatusMarkerEffect extends MobEffect {
    /**
     * Shared by several ModEffects entries. Each gets its own instance, so checks tell them apart.
     */
    public StatusMarkerEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFFFFF);
    }
}
