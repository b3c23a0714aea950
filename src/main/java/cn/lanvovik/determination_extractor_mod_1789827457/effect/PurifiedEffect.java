/*
 * Beneficial light-cyan status effect with no tick behaviour; it only marks the entity while
 * present.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 净化状态效果
 */
public class PurifiedEffect extends MobEffect {

    /** 颜色——浅青色 */
    public static final int COLOR = 0x66D9EF;

    public PurifiedEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
