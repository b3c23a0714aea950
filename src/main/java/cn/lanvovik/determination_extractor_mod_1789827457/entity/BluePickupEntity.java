package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Drivable blue pickup that rams living entities while moving; render size derives from {@link #getRenderScale()}. */
public class BluePickupEntity extends Animal implements GeoEntity {

    /** Owner attribution stored on this entity's persistent data. */
    public static final String OWNER_KEY = "dex_pickup_owner";

    /** Forward speed per tick when ridden. */
    public static final double SPEED_PER_TICK = 1.75;
    /** Ram damage before drunk multipliers. */
    public static final float RAM_DAMAGE = 100f;
    /** Ram knockback strength. */
    public static final double RAM_KNOCKBACK = 10.0;
    /** 60 s item cooldown put on the last rider when the pickup despawns. */
    public static final int COOLDOWN_TICKS = 20 * 60;

    /** Model-space width the GeckoLib model is authored at (blockbench width units). */
    public static final float MODEL_BASE_WIDTH = 1.5f;

    /** Render scale relative to the model's authored width. */
    public float getRenderScale() {
        // Scales with the value from m_20205_: a value of 3.0 against the authored 1.5 renders the
        // model at 2.0×.
        return m_20205_() / MODEL_BASE_WIDTH;
    }

    // Only the moving (drive) loop.
    private static final RawAnimation DRIVE = RawAnimation.begin().thenLoop("drive");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Latched true the instant anyone mounts this, so "dismounted" can be told apart from "spawned". */
    private boolean everRidden;
    /** Latched while the personal {@code Asgore} track is playing for the rider. */
    private boolean asgorePlaying;
    /** Rider UUID the {@code Asgore} track is playing for (so it can be stopped after dismount). */
    private java.util.UUID ridingPlayer;
    /** Last ridden position, for ram detection. */
    private double lastRamX = Double.NaN;
    private double lastRamZ = Double.NaN;

    public BluePickupEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    // No AI / breeding — it's a vehicle.
    @Override protected void m_8099_() {}

    /** Ignores all damage except sources that bypass invulnerability. */
    @Override public boolean m_6673_(DamageSource source) { return !source.m_269533_(DamageTypeTags.f_268738_); }
    @Override public boolean m_6785_(double d) { return false; }    // never despawns
    @Override public boolean m_21532_() { return true; }
    /**
     * Only a living passenger counts as the controller. Anything else yields null, which both
     * travel and the tick treat as unridden.
     */
    @Override public LivingEntity m_6688_() {
        return m_146895_() instanceof LivingEntity l ? l : null;
    }
    @Override public double m_6048_() { return 0.7; }               // sit the rider roughly on deck

    // ---------------------------------------------------------------- owner
    public UUID getOwnerUUID() {
        // Returns null when the key was never written, so callers must handle a pickup with no
        // owner.
        return getPersistentData().m_128403_(OWNER_KEY) ? getPersistentData().m_128342_(OWNER_KEY) : null;
    }
    public void setOwner(Player p) {
        getPersistentData().m_128362_(OWNER_KEY, p.m_20148_());
    }

    // ---------------------------------------------------------------- movement (with collision)
    @Override
    public void m_7023_(Vec3 input) {
        LivingEntity rider = m_6688_();
        // A living non-player rider gets no steering here, but the tick still treats it as a rider
        // for ramming.
        if (!(rider instanceof Player)) {
            // No player driving → don't self-drive. Just bleed lateral motion and fall; it sits
            // where it was left.
            Vec3 m = m_20184_().m_82542_(0.6, 1.0, 0.6);
            double y = m.f_82480_;
            // Gravity adds 0.08 downward per tick in the air. On the ground, downward speed is
            // clamped to 0 so it cannot build up while parked.
            if (!m_20096_()) y -= 0.08; else y = Math.max(0.0, y);
            m = new Vec3(m.f_82479_, y, m.f_82481_);
            m_20256_(m);
            m_6478_(MoverType.SELF, m);
            return;
        }

        // Player is driving. Copy the rider's look/body rotation.
        m_146922_(rider.m_146908_());
        this.f_19859_ = m_146908_();
        // Pitch follows the rider at half angle, so the body tilts less than the rider's view.
        m_146926_(rider.m_146909_() * 0.5f);
        this.f_19860_ = m_146909_();
        this.m_5616_(m_146908_());
        this.m_5618_(m_146908_());
        this.f_20884_ = m_146908_();

        // Driver-relative throttle (rider.zza, rider.xxa are set by the client movement packet).
        float forward = rider.f_20902_;        // W forward / S backward
        float strafe = rider.f_20900_ * 0.5f;  // A/D sidestep at half speed
        Vec3 look = rider.m_20154_();
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal look vector. Fall back to +Z
        // rather than normalising near-zero.
        if (fwd.m_82556_() < 1.0E-4) fwd = new Vec3(0, 0, 1); else fwd = fwd.m_82541_();
        // fwd rotated 90° in the XZ plane: fwd (0,0,1) gives side (-1,0,0).
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);

        // Full forward is 1.75 blocks per tick (35 per second). Forward plus strafe is about 1.96,
        // since strafe runs at half speed.
        Vec3 motion = fwd.m_82490_(forward * SPEED_PER_TICK).m_82549_(side.m_82490_(strafe * SPEED_PER_TICK));

        double y = m_20184_().f_82480_;
        if (!m_20096_()) y -= 0.08; else y = Math.max(0.0, y);
        // Horizontal motion is replaced every tick with no momentum, so the pickup stops as soon
        // as the keys are released.
        m_20334_(motion.f_82479_, y, motion.f_82481_);

        m_6478_(MoverType.SELF, m_20184_());                          // actual collide-and-slide with blocks

        // Advance the walk animation only while actually travelling.
        if (motion.m_165925_() > 1.0E-4) {
            f_267362_.m_267566_((float) motion.m_82553_() * 2.0f, 0.2f);
        }
    }

    // ---------------------------------------------------------------- ramming
    private void ram(LivingEntity rider) {
        // Damage and knockback are applied on the server only.
        if (m_9236_().f_46443_) return;
        MobEffectInstance drunk = rider.m_21124_(ModEffects.DRUNK.get());
        int drunkTicks = (drunk == null) ? 0 : drunk.m_19557_();
        float ramDamage = RAM_DAMAGE;
        if (drunkTicks > 0) ramDamage *= 2.0f;          // drunk → double ram damage
        // 4200 ticks is 3.5 minutes at 20 ticks per second. Base 100 becomes 200 while drunk and
        // 400 past that.
        if (drunkTicks > 4200) ramDamage *= 2.0f;        // drunk > 3.5 min → quadruple
        // The box grows by 2.5 blocks on every side of the pickup's own box.
        AABB hit = m_20191_().m_82400_(2.5);

        for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, hit)) {
            if (target == this || target == rider) continue;
            if (target instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp)) continue;
            if (target instanceof Player pl && pl.m_7500_()) continue;
            // Don't ram mobs the rider owns through LendPowerManager.
            if (rider instanceof ServerPlayer riderSp && LendPowerManager.isOwnedBy(riderSp, target)) continue;
            // A target straight above or below leaves flat near zero and unnormalised. It then
            // gets almost only the 0.6 upward push.
            Vec3 dir = target.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            if (flat.m_82556_() > 1.0E-4) flat = flat.m_82541_();
            // The damage source is attributed to the pickup entity.
            target.m_6469_(m_269291_().m_269333_(this), ramDamage);
            // Upward push is a fixed 0.6 regardless of distance or drunk level.
            target.m_5997_(flat.f_82479_ * RAM_KNOCKBACK, 0.6, flat.f_82481_ * RAM_KNOCKBACK);
        }
    }

    // ---------------------------------------------------------------- server tick: driver lifecycle + ram
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        LivingEntity rider = m_6688_();

        if (rider instanceof ServerPlayer sp) {
            // everRidden is written to NBT; ridingPlayer and asgorePlaying are not.
            everRidden = true;
            ridingPlayer = sp.m_20148_();
            if (!asgorePlaying) {                                     // personal track, only the rider hears it
                cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.playOnce(
                        sp, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.ASGORE);
                asgorePlaying = true;
            }
        } else if (asgorePlaying) {                                   // dismounted / logged off / gone
            stopAsgore();
            // Despawn + put the last rider on a 60 s cooldown only if it was actually ridden.
            if (everRidden) {
                // If the last rider is offline, no cooldown is set, but the pickup is still
                // removed.
                if (ridingPlayer != null && m_20194_() != null) {
                    ServerPlayer owner = m_20194_().m_6846_().m_11259_(ridingPlayer);
                    if (owner != null) owner.m_36335_().m_41524_(ModItems.BLUE_PICKUP.get(), COOLDOWN_TICKS);
                }
                m_146870_();
            }
        }

        // Ram when moving with a rider. lastRamX stays NaN until a position has been sampled while
        // ridden, so the first sample never counts as a jump.
        if (rider != null) {
            double dx = m_20185_() - lastRamX, dz = m_20189_() - lastRamZ;
            // Ram fires on every tick the pickup moves past the threshold, so targets in the box
            // can be hit on consecutive ticks.
            if (!Double.isNaN(lastRamX) && dx * dx + dz * dz > 0.02) ram(rider);   // moving > 0.14 b/t
            lastRamX = m_20185_(); lastRamZ = m_20189_();
        } else lastRamX = Double.NaN;                                             // (re)sample next tick when occupied
    }

    /** Stop the rider's personal Asgore track. */
    private void stopAsgore() {
        // Cleared before the lookup, so an offline rider does not cause the stop to be retried.
        asgorePlaying = false;
        if (ridingPlayer != null && m_20194_() != null) {
            ServerPlayer owner = m_20194_().m_6846_().m_11259_(ridingPlayer);
            if (owner != null) cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stopTrack(
                    owner, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.ASGORE);
        }
    }

    /**
     * Drops nothing.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
    /**
     * Cannot breed or produce offspring, even though it extends Animal.
     */
    @Override public boolean m_7848_(Animal other) { return false; }
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

    @Override protected void m_8097_() { super.m_8097_(); }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Key must match the one written in m_7380_ below.
        everRidden = tag.m_128471_("dex_pickup_ridden");
    }
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("dex_pickup_ridden", everRidden);
    }

    // ---------------------------------------------------------------- animation (driving loop only)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 2 ticks. The loop needs both movement and a controlling rider, so a
        // pushed, empty pickup stays still.
        controllers.add(new AnimationController<>(this, "drive", 2, state -> {
            if (state.isMoving() && m_6688_() != null) {
                return state.setAndContinue(DRIVE);
            }
            return PlayState.STOP;     // parked / empty → stay on the static default pose
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
