// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Plain: no path finding; the mob walks straight at its goal (no terrain in the way). */
public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 goal;
    @Nullable private Entity goalEntity;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {  // moveTo(x, y, z, speed)
        goal = new Vec3(x, y, z); goalEntity = null; speedModifier = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {  // moveTo(entity, speed)
        goal = null; goalEntity = entity; speedModifier = speed;
        return true;
    }

    public void m_26573_() { goal = null; goalEntity = null; }  // stop

    /** Stand-in helper: true when there is nowhere left to go. */
    public boolean isDone() { return goal == null && goalEntity == null; }

    /** Stand-in helper for the mob's tick: one straight step toward the goal. */
    public void tick() {
        if (goalEntity != null && goalEntity.m_213877_()) goalEntity = null;
        Vec3 to = goalEntity != null ? goalEntity.m_20182_() : goal;
        if (to == null) return;
        Vec3 from = mob.m_20182_();
        Vec3 d = to.m_82546_(from);
        double reach = goalEntity != null ? mob.m_20205_() * 0.5 + goalEntity.m_20205_() * 0.5 + 0.5 : 0.5;
        double dist = d.m_82553_();
        if (dist <= reach) { if (goalEntity == null) goal = null; return; }
        double step = Math.min(dist - reach * 0.5, speedModifier * mob.m_21133_(Attributes.f_22279_));
        Vec3 p = from.m_82549_(d.m_82490_(step / dist));
        mob.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
    }
}
