// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    private MobEffects() {}

    // The vanilla effects (plain: only regeneration, absorption and the attribute ones act) are registered under minecraft:<id> so saved effects load back.
    private static MobEffect of(String id, MobEffectCategory category, int color) {
        return register(id, new MobEffect(category, color));
    }

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }

    public static final MobEffect f_19596_ = of("speed", MobEffectCategory.BENEFICIAL, 0x7CAFC6)
            .m_19472_(Attributes.f_22279_, "3c1fbe3e-2a5e-4f0b-9b7e-000000000001", 0.2, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = of("slowness", MobEffectCategory.HARMFUL, 0x5A6C81)
            .m_19472_(Attributes.f_22279_, "3c1fbe3e-2a5e-4f0b-9b7e-000000000002", -0.15, Operation.MULTIPLY_TOTAL);
    /**
     * Haste and mining fatigue carry no attack-speed modifier here, unlike the game's, so they
     * change no attribute.
     */
    public static final MobEffect f_19598_ = of("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final MobEffect f_19599_ = of("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect f_19600_ = of("strength", MobEffectCategory.BENEFICIAL, 0x932423)
            .m_19472_(Attributes.f_22281_, "3c1fbe3e-2a5e-4f0b-9b7e-000000000003", 3.0, Operation.ADDITION);
    public static final MobEffect f_19603_ = of("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        }
        @Override public boolean m_6584_(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
    });
    public static final MobEffect f_19606_ = of("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19607_ = of("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect f_19608_ = of("water_breathing", MobEffectCategory.BENEFICIAL, 0x2E5299);
    public static final MobEffect f_19610_ = of("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19611_ = of("night_vision", MobEffectCategory.BENEFICIAL, 0x1F1FA1);
    public static final MobEffect f_19612_ = of("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = of("weakness", MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, "3c1fbe3e-2a5e-4f0b-9b7e-000000000004", -4.0, Operation.ADDITION);
    public static final MobEffect f_19615_ = of("wither", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect f_19616_ = of("health_boost", MobEffectCategory.BENEFICIAL, 0xF87D23)
            .m_19472_(Attributes.f_22276_, "3c1fbe3e-2a5e-4f0b-9b7e-000000000005", 4.0, Operation.ADDITION);
    /**
     * The game adds 4 × (amplifier + 1) to the current absorption and takes it back off on
     * removal; here the larger of the current amount and that value is kept, and removal clears
     * absorption to 0.
     */
    public static final MobEffect f_19617_ = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
        @Override public void applyModifiers(LivingEntity entity, int amplifier) {
            entity.m_7911_(Math.max(entity.m_6103_(), 4.0F * (amplifier + 1)));
        }
        @Override public void dropModifiers(LivingEntity entity) { entity.m_7911_(0.0F); }
    });
    public static final MobEffect f_19620_ = of("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final MobEffect f_19591_ = of("slow_falling", MobEffectCategory.BENEFICIAL, 0xFFEFD1);
    public static final MobEffect f_19593_ = of("dolphins_grace", MobEffectCategory.BENEFICIAL, 0x88A3BE);
    public static final MobEffect f_216964_ = of("darkness", MobEffectCategory.HARMFUL, 0x292721);
}
