// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Every so often (1 in randomInterval ticks) targets the nearest matching entity within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected final Predicate<LivingEntity> selector;
    @Nullable private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) { this(mob, targetType, 10, mustSee, false, selector); }
    /**
     * mustReach is ignored and randomInterval is kept as given; vanilla honours mustReach and
     * halves the interval, rounding up.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType; this.randomInterval = randomInterval; this.selector = selector;
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_9236_().f_46441_.m_188503_(randomInterval) != 0) return false;
        double range = followDistance();
        found = null;
        double best = Double.MAX_VALUE;
        // There is no line-of-sight check even when mustSee is set, unlike vanilla.
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0, range),
                e -> canAttack(e) && (selector == null || selector.test(e)))) {
            double d = mob.m_20280_(e);
            if (d <= range * range && d < best) { best = d; found = e; }
        }
        return found != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(found); }
}
