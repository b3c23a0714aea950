/*
 * Beneficial purple status effect with no tick behaviour of its own; it only flags the entity
 * while active.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 记忆状态效果
 */
public class MemoryEffect extends MobEffect {

    /** 颜色——紫色，代表记忆 */
    public static final int COLOR = 0x9B59B6;

    public MemoryEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
