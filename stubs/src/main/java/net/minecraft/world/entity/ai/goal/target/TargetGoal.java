// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    /**
     * mustSee is dropped; vanilla keeps it and ends the goal once the target stays unseen too
     * long.
     */
    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    protected double followDistance() { return mob.m_21133_(Attributes.f_22277_); }

    /** Stand-in helper: a living, attackable target (not the mob, not a creative or spectator player). */
    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == mob || !target.m_6084_() || target.m_5833_()) return false;
        return !(target instanceof Player p) || !p.m_7500_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        double range = followDistance();
        return canAttack(target) && mob.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }
}
