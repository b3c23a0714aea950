/*
 * Beneficial gold-coloured status effect with no tick behaviour of its own; it acts purely as a
 * flag while present.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 神格状态效果
 */
public class GodEffect extends MobEffect {

    /** 颜色——金色，代表神格 */
    public static final int COLOR = 0xFFD700;

    public GodEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
