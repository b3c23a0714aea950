/*
 * Defines a Fireball with a synced giant flag that scales its effects. On hitting any entity other
 * than its owner it sets that entity on fire, deals DAMAGE or GIANT_DAMAGE, and for giant ones
 * adds a horizontal push. On hitting a block it explodes with power 2 or 6, and block breaking
 * follows the mob griefing event. After super handles any hit, m_6532_ calls m_146870_ on the
 * server.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Toriel's fireball. Sets the entity it hits on fire and damages it, and explodes
 * when it hits a block. Giant fireballs hit harder, knock the target back and
 * explode with more power.
 */
public class TorielFireballEntity extends Fireball {
    public static final float DAMAGE = 80.0f;
    public static final float EXPLOSION_POWER = 2.0f;
    public static final float GIANT_DAMAGE = 240.0f;
    public static final double GIANT_KNOCKBACK = 3.5;
    /** Synced flag: this fireball is a giant one. */
    private static final EntityDataAccessor<Boolean> DATA_GIANT =
            SynchedEntityData.m_135353_(TorielFireballEntity.class, EntityDataSerializers.f_135035_);

    public TorielFireballEntity(EntityType<? extends TorielFireballEntity> entityType, Level level) {
        super(entityType, level);
    }

    /** Marks (and syncs to clients) this as a giant projectile; affects damage, knockback and explosion power. */
    public void setGiant(boolean giant) { this.f_19804_.m_135381_(DATA_GIANT, giant); }
    public boolean isGiant() { return this.f_19804_.m_135370_(DATA_GIANT); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_GIANT, false);
    }

    @Override
    protected ParticleOptions m_5967_() {
        return ParticleTypes.f_123744_;
    }

    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (this.m_9236_().f_46443_) return;
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        // The owner gets neither fire nor damage, although super.m_5790_ has already run.
        if (target == owner) return;
        // The old fire value is saved before m_20254_(5) changes it, so it can be put back when
        // m_6469_ returns false.
        int fireBefore = target.m_20094_();
        target.m_20254_(5);
        // Giant hits deal 240, three times the normal 80.
        boolean didHurt = target.m_6469_(this.m_269291_().m_269453_(this, owner), isGiant() ? GIANT_DAMAGE : DAMAGE);
        if (!didHurt) {
            // Restore the previous fire state when the hit did not land.
            target.m_7311_(fireBefore);
            return;
        }
        // m_19970_ and the knockback run only for a LivingEntity owner. With no owner the target
        // is still burned and damaged.
        if (owner instanceof LivingEntity living) {
            this.m_19970_(living, target);
            if (isGiant()) {
                Vec3 kb = target.m_20182_().m_82546_(this.m_20182_());
                Vec3 horizontal = new Vec3(kb.f_82479_, 0.0D, kb.f_82481_);
                // The vector is normalised only when m_82556_ exceeds 1.0E-4, so a target right at
                // the impact point gets no sideways push but still the 1.2 upward part. An offset
                // of (3, y, 4) becomes (0.6, 0, 0.8), giving (2.1, 1.2, 2.8).
                if (horizontal.m_82556_() > 1.0E-4D) horizontal = horizontal.m_82541_();
                target.m_5997_(horizontal.f_82479_ * GIANT_KNOCKBACK, 1.2D, horizontal.f_82481_ * GIANT_KNOCKBACK);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (this.m_9236_().f_46443_) return;
        // Whether blocks may break is decided per impact from the level and the current owner.
        boolean canGrief = ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this.m_19749_());
        // Giant fireballs explode at 6, three times EXPLOSION_POWER.
        float power = isGiant() ? 6.0f : EXPLOSION_POWER;
        this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), power, canGrief, Level.ExplosionInteraction.MOB);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
