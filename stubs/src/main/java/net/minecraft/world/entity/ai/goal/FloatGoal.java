// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** In water or lava, keeps the mob rising. */
public class FloatGoal extends Goal {
    protected final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }

    @Override public boolean m_8036_() { return mob.m_20069_() || mob.m_20077_(); }

    @Override
    public void m_8037_() {
        if (mob.m_9236_().f_46441_.m_188501_() < 0.8F) mob.m_20256_(mob.m_20184_().m_82520_(0.0, 0.04, 0.0));
    }
}
