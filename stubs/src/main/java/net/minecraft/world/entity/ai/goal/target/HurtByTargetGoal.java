// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Targets whatever last hurt the mob (unless it is of a class to ignore). */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob, true); this.toIgnoreDamage = toIgnoreDamage; }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (attacker == mob.m_5448_() || !canAttack(attacker)) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public void m_8056_() { mob.m_6710_(mob.m_21188_()); }
}
