/*
 * Defines a beneficial mob effect in dark red that, while active, adds a MULTIPLY_TOTAL modifier
 * of 3.0 to attribute f_22281_ under the fixed ATTACK_UUID.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ThickMeatEffect extends MobEffect {
    public static final UUID ATTACK_UUID =
            UUID.fromString("b2c3d4e5-0040-4000-8000-000000000040");

    public ThickMeatEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8B1A1A);
        // MULTIPLY_TOTAL scales the final value by 1 + 3.0, so a value of 2 becomes 8.
        m_19472_(
                Attributes.f_22281_,
                ATTACK_UUID.toString(),
                3.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );
    }
}
