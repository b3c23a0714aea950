// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then (2% a tick) looks at the nearest entity of the type within range for 40-80 ticks. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob; this.lookAtType = lookAtType; this.lookDistance = lookDistance;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_9236_().f_46441_.m_188501_() >= 0.02F) return false;
        lookAt = mob.m_5448_();
        if (lookAt != null) return true;
        double best = (double) lookDistance * lookDistance;
        // Takes the nearest entity of the type in the box without vanilla's targeting conditions,
        // so visibility is not checked.
        for (LivingEntity e : mob.m_9236_().m_6443_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0, lookDistance), e -> e != mob)) {
            double d = mob.m_20280_(e);
            if (d <= best) { best = d; lookAt = e; }
        }
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        return lookAt != null && lookAt.m_6084_() && mob.m_20280_(lookAt) <= (double) lookDistance * lookDistance && lookTime > 0;
    }

    @Override public void m_8056_() { lookTime = m_183277_(40 + mob.m_9236_().f_46441_.m_188503_(40)); }
    @Override public void m_8041_() { lookAt = null; }

    @Override
    public void m_8037_() {
        if (lookAt == null || !lookAt.m_6084_()) return;
        mob.m_21563_().m_24960_(lookAt, 10.0F, mob.m_8132_());
        lookTime--;
    }
}
