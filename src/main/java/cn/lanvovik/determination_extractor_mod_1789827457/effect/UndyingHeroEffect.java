/*
 * A beneficial mob effect that sets only its category and color, with no modifiers or tick logic
 * of its own.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class UndyingHeroEffect extends MobEffect {
    public static final int COLOR = 0xB71C1C;

    public UndyingHeroEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
