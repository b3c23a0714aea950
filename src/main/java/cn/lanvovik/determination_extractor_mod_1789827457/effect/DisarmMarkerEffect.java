/*
 * Neutral marker effect with colour value 0 and no tick behaviour; its presence on an entity is
 * all the state it carries.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 缴械标记效果
 */
public class DisarmMarkerEffect extends MobEffect {
    public DisarmMarkerEffect() {
        super(MobEffectCategory.NEUTRAL, 0);
    }
}
