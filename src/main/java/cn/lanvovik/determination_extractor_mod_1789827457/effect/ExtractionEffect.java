/*
 * Lowers an entity's maximum health by a flat amount while active, through an attribute modifier
 * that the base effect adds when the effect starts and removes when it ends.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 决心提取效果
 */
public class ExtractionEffect extends MobEffect {

    // 减少的最大生命值数值（不是百分比）
    public static final double MAX_HEALTH_PENALTY = -10.0;

    // 这个属性修改器的固定UUID
    public static final String MAX_HEALTH_MODIFIER_UUID = "6f2a1c8e-3b4d-4e6f-8a1b-2c3d4e5f6071";

    /**
     * The amount scales with level: amplifier 0 gives −10 max health and amplifier 1 gives −20.
     * The fixed UUID identifies the modifier, so reapplying replaces it instead of stacking.
     */
    public ExtractionEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B1A1A); // 暗红色
        // 绑定属性修改器 -> 修改生命上限
        this.m_19472_(Attributes.f_22276_, MAX_HEALTH_MODIFIER_UUID, MAX_HEALTH_PENALTY, AttributeModifier.Operation.ADDITION);
    }

}
