// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractHurtingProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_, f_36814_, f_36815_;  // xPower, yPower, zPower: acceleration per tick

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected boolean m_5931_() { return true; }  // shouldBurn
    protected ParticleOptions m_5967_() { return ParticleTypes.f_123762_; }  // getTrailParticle

    /** tick: hit what lies on the way, then move, accelerate by the power and slow down. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_5931_()) m_20254_(1);
        HitResult hit = findHit();
        // Unlike the game, no Forge ProjectileImpactEvent is posted, so nothing can cancel the
        // hit.
        if (hit != null && !m_213877_()) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20256_(motion.m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(m_20069_() ? 0.8 : 0.95));
        m_9236_().m_7106_(m_5967_(), m_20185_(), m_20186_() + 0.5, m_20189_(), 0.0, 0.0, 0.0);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The game stores these as one three-entry list under power, not as three separate
        // doubles.
        tag.m_128347_("PowerX", f_36813_); tag.m_128347_("PowerY", f_36814_); tag.m_128347_("PowerZ", f_36815_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36813_ = tag.m_128459_("PowerX"); f_36814_ = tag.m_128459_("PowerY"); f_36815_ = tag.m_128459_("PowerZ");
    }
}
