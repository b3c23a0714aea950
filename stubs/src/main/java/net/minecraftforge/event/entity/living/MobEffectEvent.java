// Stand-in for Forge's net.minecraftforge.event.entity.living.MobEffectEvent.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.HasResult;

public class MobEffectEvent extends LivingEvent {
    @Nullable
    private final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Asked before an effect is added: DENY refuses it, ALLOW forces it, DEFAULT lets the entity decide. */
    @HasResult
    public static class Applicable extends MobEffectEvent {
        public Applicable(LivingEntity entity, MobEffectInstance effectInstance) { super(entity, effectInstance); }
    }
}
