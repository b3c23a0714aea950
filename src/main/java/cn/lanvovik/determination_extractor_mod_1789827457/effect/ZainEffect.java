/*
 * A harmful mob effect that sets only its category and color, with no modifiers or tick logic of
 * its own.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ZainEffect extends MobEffect {
    public static final int COLOR = 0x7A0C0C;

    public ZainEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
