// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingChangeTargetEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired when a mob picks a new target; cancelling keeps the old one. */
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() { return newTarget; }

    public void setNewTarget(LivingEntity newTarget) { this.newTarget = newTarget; }

    public LivingEntity getOriginalTarget() { return originalTarget; }
}
