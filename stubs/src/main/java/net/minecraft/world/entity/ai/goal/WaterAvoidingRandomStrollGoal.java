// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

/** About once in 120 ticks walks to a random spot up to 10 blocks away (not while it has a target). */
public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob; this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_20197_().isEmpty() && mob.m_5448_() == null && mob.m_9236_().f_46441_.m_188503_(m_183277_(120)) == 0;
    }

    @Override public boolean m_8045_() { return !mob.m_21573_().isDone() && mob.m_20197_().isEmpty(); }

    @Override
    public void m_8056_() {
        var r = mob.m_9236_().f_46441_;
        mob.m_21573_().m_26519_(mob.m_20185_() + r.m_188503_(21) - 10, mob.m_20186_(), mob.m_20189_() + r.m_188503_(21) - 10, speedModifier);
    }

    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
