// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity thrower, Level level) {
        this(type, thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_(), level);
        m_5602_(thrower);
    }

    protected float m_7139_() { return 0.03F; }  // getGravity

    /** tick: hit what lies on the way, then move, slow down and fall. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = findHit();
        // The game first posts Forge's ProjectileImpactEvent, which can cancel this hit; here none
        // is posted.
        if (hit != null && !m_213877_()) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        motion = motion.m_82490_(m_20069_() ? 0.8 : 0.99);
        if (!m_20068_()) motion = motion.m_82520_(0.0, -m_7139_(), 0.0);
        m_20256_(motion);
    }
}
