/*
 * Neutral marker effect with colour value 0 and no tick behaviour, used only as presence state.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class HalfCutMarkerEffect extends MobEffect {
    public HalfCutMarkerEffect() {
        super(MobEffectCategory.NEUTRAL, 0x000000);
    }
}
