/*
 * Neutral white marker effect with no tick behaviour; the registry builds separate instances of it
 * for two different marker ids.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 执行标记效果
 * 通用标记，只携带状态，不做伤害。
 */
public class ExecutionMarkerEffect extends MobEffect {
    public ExecutionMarkerEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFFFFF);
    }
}
