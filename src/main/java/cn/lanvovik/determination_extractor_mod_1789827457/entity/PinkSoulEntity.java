/*
 * Defines a flying Monster tied to an owner whose UUID is kept in the entity's persistent data
 * under OWNER_KEY. Each server-side m_8107_ call counts down life and calls m_146870_ when life
 * runs out or when the owner cannot be found alive in the ServerLevel. Otherwise it picks a
 * target, preferring the owner's own target when the owner is a PinkEntity. tickFlight then steers
 * toward a point above that target, and throwBomb launches a PinkBombEntity every BOMB_INTERVAL
 * calls while a live target exists. setOwner must be called after spawning, or the first
 * server-side m_8107_ pass ends the entity.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flying pink soul bound to an owner. Hovers above its target (or the owner's target),
 * periodically lobs Pink Bombs, and disappears when its owner is gone or its lifetime runs out.
 */
public class PinkSoulEntity extends Monster {
    public static final double MAX_HEALTH = 50.0D;
    private static final String OWNER_KEY = "dex_pink_soul_owner";
    private static final double HOVER_HEIGHT = 5.0D;
    private static final double HOVER_DISTANCE = 7.0D;
    private static final double MIN_DISTANCE = 4.0D;
    private static final int BOMB_INTERVAL = 40;

    /**
     * Counts m_8107_ calls that have a live target and goes back to 0 after each bomb. Calls
     * without a target return before the increment, so the count neither grows nor resets while
     * the target is missing.
     */
    private int bombTimer;
    /** Remaining lifetime in ticks. */
    private int life = 200;

    public PinkSoulEntity(EntityType<? extends PinkSoulEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.f_21364_ = 0;
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * The UUID goes into persistent data rather than a field, so getOwnerId reads it back on every
     * tick. Calling this again overwrites the previous owner.
     */
    public void setOwner(UUID ownerId) {
        this.getPersistentData().m_128362_(OWNER_KEY, ownerId);
    }

    /**
     * Returns null when the key is absent, and m_8107_ treats that exactly like a dead owner.
     */
    private @Nullable UUID getOwnerId() {
        return this.getPersistentData().m_128403_(OWNER_KEY) ? this.getPersistentData().m_128342_(OWNER_KEY) : null;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) return false;
        // This check runs before super, so these sources get false without ever reaching the base
        // handling.
        if (PinkEntity.isPhysicalDamage(source)) return false; // ghostly: ignores physical damage
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        // The decrement comes before every other check, so with life starting at 200 the entity
        // ends on the 200th server-side call even if it still has an owner and a target.
        if (--life <= 0) {
            this.m_146870_();
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        UUID ownerId = getOwnerId();
        Entity ownerEntity = ownerId == null ? null : level.m_8791_(ownerId);
        if (ownerEntity == null || !ownerEntity.m_6084_()) {
            this.m_146870_();
            return;
        }

        LivingEntity target = this.m_5448_();
        // When the owner is a PinkEntity with a live target other than this entity, that target is
        // also set with m_6710_. The owner's choice therefore overrides whatever the entity's own
        // target goals picked.
        if (ownerEntity instanceof PinkEntity pink) {
            LivingEntity ownerTarget = pink.m_5448_();
            if (ownerTarget != null && ownerTarget.m_6084_() && ownerTarget != this) {
                this.m_6710_(ownerTarget);
                target = ownerTarget;
            }
        }
        // With no live target, tickFlight runs only while m_20270_ to the owner exceeds
        // HOVER_HEIGHT (5). Inside that range no new motion is set.
        if (target == null || !target.m_6084_()) {
            // No enemy: just hover up in the owner's airspace without dropping bombs.
            if (ownerEntity instanceof LivingEntity livingOwner && this.m_20270_(ownerEntity) > HOVER_HEIGHT) {
                tickFlight(livingOwner);
            }
            return;
        }

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        tickFlight(target);

        // Pre-increment means the first bomb comes on the 40th call with a target, not on the
        // first.
        if (++bombTimer >= BOMB_INTERVAL) {
            bombTimer = 0;
            throwBomb(level, target);
        }
    }

    /** Drift toward a hover point HOVER_HEIGHT above the target, keeping a band of horizontal distance. */
    private void tickFlight(LivingEntity target) {
        this.m_21573_().m_26573_();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double speed = 0.28D;
        double mx = 0.0D;
        double mz = 0.0D;
        // Horizontal motion has three bands on distance h. Beyond HOVER_DISTANCE (7) it moves
        // toward the target at 0.28, and below MIN_DISTANCE (4) it moves away at 0.28 * 0.6 =
        // 0.168. Between 4 and 7 horizontal motion is zero. Example: dx=8, dz=6 gives h=10, so
        // mx=0.224 and mz=0.168.
        if (horizontal > HOVER_DISTANCE) {
            mx = (dx / horizontal) * speed;
            mz = (dz / horizontal) * speed;
        } else if (horizontal < MIN_DISTANCE && horizontal > 0.001D) {
            mx = -(dx / horizontal) * speed * 0.6D;
            mz = -(dz / horizontal) * speed * 0.6D;
        }
        double targetY = target.m_20186_() + HOVER_HEIGHT;
        // The vertical gap is clamped to ±0.4 and then halved, so vertical motion never exceeds
        // 0.2 either way. Being 3 below gives 0.2, and being 0.3 below gives 0.15.
        double my = Mth.m_14008_(targetY - this.m_20186_(), -0.4D, 0.4D) * 0.5D;
        this.m_20334_(mx, my, mz);
        this.f_19864_ = true;
    }

    private void throwBomb(ServerLevel level, LivingEntity target) {
        PinkBombEntity bomb = new PinkBombEntity(ModEntities.PINK_BOMB.get(), this, level);
        Vec3 origin = this.m_20182_().m_82520_(0, 1.2D, 0);
        // The aim vector runs from the launch point, 1.2 above the entity, to the target's
        // position.
        Vec3 toTarget = target.m_20182_().m_82546_(origin);
        double horizontal = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        bomb.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        bomb.m_5602_(this);
        // Slight upward lob so the ballistic drop lands near the target.
        bomb.m_6686_(toTarget.f_82479_, toTarget.f_82480_ + horizontal * 0.18D, toTarget.f_82481_, 1.15F, 3.0F);
        level.m_7967_(bomb);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12473_,
                SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
