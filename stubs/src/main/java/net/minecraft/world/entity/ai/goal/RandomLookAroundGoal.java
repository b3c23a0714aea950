// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Now and then (2% a tick) turns its head to a random direction for 20-40 ticks. */
public class RandomLookAroundGoal extends Goal {
    protected final Mob mob;
    private float yaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

    @Override public boolean m_8036_() { return mob.m_9236_().f_46441_.m_188501_() < 0.02F; }
    @Override public boolean m_8045_() { return lookTime >= 0; }

    @Override
    public void m_8056_() {
        yaw = mob.m_9236_().f_46441_.m_188501_() * 360.0F;
        lookTime = 20 + mob.m_9236_().f_46441_.m_188503_(20);
    }

    @Override
    public void m_8037_() {
        lookTime--;
        mob.m_5616_(yaw);
    }
}
