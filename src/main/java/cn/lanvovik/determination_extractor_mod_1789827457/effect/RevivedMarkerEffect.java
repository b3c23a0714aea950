/*
 * Neutral white marker effect with no tick behaviour, kept on an entity only as presence state.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 复活标记效果
 */
public class RevivedMarkerEffect extends MobEffect {
    public RevivedMarkerEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFFFFF);
    }
}
