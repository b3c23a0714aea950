// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MeleeAttackGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks at the target and hits it (doHurtTarget) when in reach, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;
    private int ticksUntilNextPathRecalculation;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob; this.speedModifier = speedModifier; this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean valid(LivingEntity target) { return target != null && target.m_6084_() && !target.m_5833_(); }

    /**
     * Checks only the target; vanilla also limits this check to once in 20 ticks and needs a path
     * to the target or the target in reach.
     */
    @Override public boolean m_8036_() { return valid(mob.m_5448_()); }

    @Override
    public boolean m_8045_() {
        return valid(mob.m_5448_()) && (followingTargetEvenIfNotSeen || !mob.m_21573_().isDone());
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speedModifier);
        ticksUntilNextAttack = 0;
        ticksUntilNextPathRecalculation = 0;
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--ticksUntilNextPathRecalculation <= 0) {
            // Uses a fixed 10-tick delay; vanilla waits 4 to 10 random ticks, and longer when the
            // target is far.
            ticksUntilNextPathRecalculation = m_183277_(10);
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + target.m_20205_();
        if (ticksUntilNextAttack <= 0 && mob.m_20280_(target) <= reach) {
            ticksUntilNextAttack = m_183277_(20);
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
        }
    }
}
