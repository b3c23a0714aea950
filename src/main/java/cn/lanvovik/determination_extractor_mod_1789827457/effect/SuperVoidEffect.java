/*
 * Beneficial dark-purple status effect with no tick behaviour; being present on an entity is its
 * only role.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 超虚状态效果
 */
public class SuperVoidEffect extends MobEffect {

    /** 颜色——深紫色，代表虚无 */
    public static final int COLOR = 0x3B0A45;

    public SuperVoidEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
