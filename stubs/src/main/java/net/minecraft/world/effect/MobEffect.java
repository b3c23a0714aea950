// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * The color argument is dropped here; the game keeps it as the effect's color.
     */
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; }

    /**
     * Both are inert here; the game's base versions tick regeneration, poison, wither and hunger
     * themselves.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {}
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    public MobEffectCategory m_19483_() { return category; }

    /** Stand-in helper: puts this effect's modifiers (amount x (amplifier + 1)) on the entity. */
    public void applyModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            AttributeInstance inst = entity.m_21051_(e.getKey());
            if (inst == null) continue;
            AttributeModifier m = e.getValue();
            inst.m_22120_(m.m_22209_());
            inst.m_22118_(new AttributeModifier(m.m_22209_(), "effect", m.m_22218_() * (amplifier + 1), m.m_22217_()));
        }
    }

    /** Stand-in helper: takes this effect's modifiers off the entity. */
    public void dropModifiers(LivingEntity entity) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            AttributeInstance inst = entity.m_21051_(e.getKey());
            if (inst != null) inst.m_22120_(e.getValue().m_22209_());
        }
    }
}
