/*
 * Runs a boss monster that moves through a scripted intro, then fights with capped incoming
 * damage, regeneration, periodic dashes and ranged blade waves. Each server tick, m_8107_ updates
 * the boss bar and then hands control to either tickIntro or the combat timers, which are keyed to
 * f_19797_. Persistent data holds two shared values: a packed save-point position that absorbs one
 * lethal hit, and a last-hit game time. Melee, damage taken and blade waves all write that time,
 * and the blade waves use it as their cooldown. beginIntro must be called for the intro to run,
 * because isIntro also needs introDestSet.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BossBarManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class CharaBossEntity extends Monster {
    public static final double MAX_HEALTH = 99.0;

    public static final float MAX_DAMAGE_PER_HIT = 10.0F;
    public static final int INVULN_TICKS = 20;
    private static final String SAVEPOINT_KEY = "dex_chara_savepoint";
    private static final String LAST_HIT_KEY = "dex_chara_last_hit";

    public static final int INTRO_TICKS = 140;
    /**
     * Counts down the remaining dash ticks; while it is above zero, m_8107_ skips the blade-wave
     * logic.
     */
    private int dashTicks;
    /**
     * Counts down from INTRO_TICKS in tickIntro; while it is positive, m_6469_ and m_7327_ refuse
     * to act.
     */
    private int introTicks;
    private double introDestX, introDestY, introDestZ;
    private boolean introDestSet;

    @Nullable private ServerBossEvent bossBar;

    /**
     * Sets f_21364_ to 0, gives the boss the blade in its main hand and the pendant on its chest
     * with a chance of 0.0F, and creates a white boss bar with six notches.
     */
    public CharaBossEntity(EntityType<? extends CharaBossEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
        this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TRUE_BLADE.get()));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.HEART_PENDANT.get()));
        this.m_21409_(EquipmentSlot.CHEST, 0.0F);
        this.bossBar = BossBarManager.create(this, BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_6);
    }

    /**
     * Starts the 140-tick intro walk toward (x, y, z) and clears the current target; y is stored
     * but tickIntro only steers on x and z.
     */
    public void beginIntro(double x, double y, double z) {
        this.introDestX = x;
        this.introDestY = y;
        this.introDestZ = z;
        this.introDestSet = true;
        this.introTicks = INTRO_TICKS;
        this.m_6710_(null);
    }

    private boolean isIntro() {
        return introTicks > 0 && introDestSet;
    }

    /**
     * The first attribute takes its value from ModConfig.bossCharaHealth(), so it follows the
     * config and not MAX_HEALTH.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, ModConfig.bossCharaHealth())
                .m_22268_(Attributes.f_22279_, 0.7)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22277_, 48)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Targets any living entity except itself and other CharaBossEntity instances, so several
        // bosses never fight each other.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
                true, false, e -> e != this && !(e instanceof CharaBossEntity)));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses damage on the client, for sources that m_6673_ rejects, and for non-positive
        // amounts.
        if (this.m_9236_().f_46443_ || this.m_6673_(source) || amount <= 0.0F) return false;
        if (isIntro()) return false;

        // Every hit is capped before any other check; for example, 25 becomes 10 and 4 stays 4.
        float capped = Math.min(amount, MAX_DAMAGE_PER_HIT);

        // A lethal hit is absorbed by teleporting back to the save point
        if (capped >= this.m_21223_() && hasSavePoint()) {
            returnToSavePoint();
            return false;
        }

        // Falls back to m_7640_ when m_7639_ gives no entity, and retargets onto whichever living
        // attacker it finds.
        Entity attacker = source.m_7639_();
        if (attacker == null) attacker = source.m_7640_();
        if (attacker instanceof LivingEntity living && living != this) {
            this.m_6710_(living);
        }

        // Taking a hit resets the blade-wave cooldown, so a boss under steady attack does not fire
        // waves.
        this.getPersistentData().m_128356_(LAST_HIT_KEY, this.m_9236_().m_46467_());

        boolean result = super.m_6469_(source, capped);
        // After a hit lands, f_19802_ is set to 20 ticks.
        if (result) this.f_19802_ = INVULN_TICKS;
        return result;
    }

    private boolean hasSavePoint() {
        return this.getPersistentData().m_128441_(SAVEPOINT_KEY);
    }

    private void returnToSavePoint() {
        // The position is packed as a long; the key is removed first, so each save point absorbs
        // only one lethal hit.
        BlockPos pos = BlockPos.m_122022_(this.getPersistentData().m_128454_(SAVEPOINT_KEY));
        this.getPersistentData().m_128473_(SAVEPOINT_KEY);
        if (this.m_9236_() instanceof ServerLevel level) {
            // The block is removed only if it is still a save point, so a block a player put there
            // in the meantime is left alone.
            if (level.m_8055_(pos).m_60713_(ModBlocks.SAVEPOINT.get())) {
                level.m_7471_(pos, false);
            }
            level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 0.5, 0.8, 0.5, 0.05);
            level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_12275_, SoundSource.NEUTRAL, 1.0F, 1.5F);
        }
        // Teleports to 1.5 blocks along x and 0.5 along z from the stored block, beside it, then
        // restores the value from m_21233_ and sets 20 invulnerability ticks.
        this.m_6021_(pos.m_123341_() + 1.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        this.m_21153_(this.m_21233_());
        this.m_20095_();
        this.f_19802_ = INVULN_TICKS;
    }

    /**
     * Moves the save point to the boss's current block: the old save-point block is removed, and
     * the new position is stored even when the block cannot be placed.
     */
    private void createSavePoint(ServerLevel level) {
        BlockPos pos = this.m_20183_();
        if (this.getPersistentData().m_128441_(SAVEPOINT_KEY)) {
            BlockPos old = BlockPos.m_122022_(this.getPersistentData().m_128454_(SAVEPOINT_KEY));
            if (level.m_8055_(old).m_60713_(ModBlocks.SAVEPOINT.get())) {
                level.m_7471_(old, false);
            }
        }
        this.getPersistentData().m_128356_(SAVEPOINT_KEY, pos.m_121878_());
        // The save-point block is placed only when m_247087_ on the existing state is true; the
        // lethal-hit rescue still teleports to this position without it.
        if (level.m_8055_(pos).m_247087_()) {
            level.m_46597_(pos, ModBlocks.SAVEPOINT.get().m_49966_());
        }
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                12, 0.3, 0.4, 0.3, 0.02);
    }

    /**
     * Does nothing if no save point is stored; otherwise it forgets the position and removes the
     * block if it is still there.
     */
    public void destroySavePoint() {
        if (!this.getPersistentData().m_128441_(SAVEPOINT_KEY)) return;
        BlockPos pos = BlockPos.m_122022_(this.getPersistentData().m_128454_(SAVEPOINT_KEY));
        this.getPersistentData().m_128473_(SAVEPOINT_KEY);
        if (this.m_9236_() instanceof ServerLevel level && level.m_8055_(pos).m_60713_(ModBlocks.SAVEPOINT.get())) {
            level.m_7471_(pos, false);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // No melee during the intro.
        if (isIntro()) return false;
        if (target instanceof LivingEntity living) {
            boolean hit = super.m_7327_(target);
            // The last-hit time is recorded even when the swing misses, which pauses blade waves.
            this.getPersistentData().m_128356_(LAST_HIT_KEY, this.m_9236_().m_46467_());
            this.m_6674_(InteractionHand.MAIN_HAND);
            if (!hit) return false;
            if (living.m_6084_()) {
                // Adds true damage equal to 10% of the target's m_21233_; a target with 20 takes 2
                // more.
                CombatHelper.applyTrueDamage(living, living.m_21233_() * 0.1F, this);
            }
            float attackDamage = (float) this.m_21133_(Attributes.f_22281_);
            // Finishes the target outright when its remaining value drops below the attack-damage
            // attribute, 1.0 by default.
            if (living.m_6084_() && living.m_21223_() < attackDamage) {
                CombatHelper.kill(living, this);
            }
            return hit;
        }
        return super.m_7327_(target);
    }

    /**
     * Fires two flat waves at the target, each 20 blocks long, probing a 2x2.5x2 box at every
     * step.
     */
    private void fireBladeWaves(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.m_20182_().m_82546_(this.m_20182_());
        Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        // When the target is straight above or below, the horizontal direction is zero, so it
        // falls back to +z before normalizing.
        if (flat.m_82556_() < 0.0001) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();
        for (int i = 0; i < 2; i++) {
            // With i at 0 and 1 this gives spreads of -0.09 and +0.09 around the target line.
            float spread = (i - 0.5F) * 0.18F;
            Vec3 waveDir = flat.m_82524_(spread);
            for (int step = 1; step <= 20; step++) {
                Vec3 point = this.m_20182_().m_82549_(waveDir.m_82490_(step));
                level.m_8767_(
                        new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.2F),
                        point.f_82479_,
                        point.f_82480_ + 1.0,
                        point.f_82481_,
                        6,
                        0.2, 0.4, 0.2,
                        0.0
                );
                // Neighbouring boxes are 1 block apart but 2 wide, so one entity can be hit by
                // several steps and by both waves in the same volley, 10 damage each time.
                AABB area = new AABB(point.f_82479_ - 1.0, point.f_82480_ - 0.5, point.f_82481_ - 1.0,
                        point.f_82479_ + 1.0, point.f_82480_ + 2.0, point.f_82481_ + 1.0);
                for (Entity candidate : level.m_45933_(this, area)) {
                    if (candidate instanceof LivingEntity living && living != this && living.m_6084_()) {
                        CombatHelper.applyTrueDamage(living, 10.0F, this);
                    }
                }
            }
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    public static final int SAVE_INTERVAL_TICKS = 1200;

    public static final int REGEN_INTERVAL_TICKS = 20;
    public static final float REGEN_PER_SECOND = 10.0F;

    public static final int BIG_REGEN_INTERVAL_TICKS = 300;
    public static final float BIG_REGEN_AMOUNT = 45.0F;

    public static final int BLADE_WAVE_GAP_TICKS = 100;
    public static final float BLADE_WAVE_DAMAGE = 10.0F;
    public static final double BLADE_WAVE_DISTANCE = 10.0;
    public static final int BLADE_WAVE_COUNT = 2;

    public static final int DASH_INTERVAL_TICKS = 200;
    public static final int DASH_TICKS = 10;
    public static final double DASH_SPEED = 1.6;
    public static final float DASH_DAMAGE = 99.0F;

    public static final double FUNERAL_RADIUS = 16.0;

    /**
     * Each server tick runs in this order: boss bar, intro (which ends the tick), regeneration,
     * save point, dash (which ends the tick), then blade waves.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();
        long now = level.m_46467_();

        // The check on m_21233_ avoids dividing by zero when the boss-bar fraction is worked out.
        if (bossBar != null && this.m_21233_() > 0) {
            BossBarManager.tick(bossBar, level, this,
                    this.m_21223_() / this.m_21233_(), 64.0);
        }

        if (isIntro()) {
            tickIntro(level);
            return;
        }

        // Gains 10 every 20 ticks and 45 more every 300; at tick 300 both run, for 55 in total,
        // and neither goes past m_21233_.
        if (this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_21153_(Math.min(this.m_21233_(), this.m_21223_() + REGEN_PER_SECOND));
        }

        if (this.f_19797_ % BIG_REGEN_INTERVAL_TICKS == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_21153_(Math.min(this.m_21233_(), this.m_21223_() + BIG_REGEN_AMOUNT));
        }

        // Every 1200 ticks, a fresh save point replaces the old one; tick 1200 also gets both
        // regenerations and starts a dash.
        if (this.f_19797_ % SAVE_INTERVAL_TICKS == 0) {
            createSavePoint(level);
        }

        // A dash starts every 200 ticks, except at tick 0, and lasts 10 ticks.
        if (this.f_19797_ % DASH_INTERVAL_TICKS == 0 && this.f_19797_ > 0) {
            dashTicks = DASH_TICKS;
        }
        if (dashTicks > 0) {
            LivingEntity dashTarget = this.m_5448_();
            tickDash(level, dashTarget);
            if (dashTarget != null && dashTarget.m_6084_()) {
                this.m_21563_().m_24960_(dashTarget, 30, 30);
            }
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        this.m_21563_().m_24960_(target, 30, 30);
        // Ranged blade waves when the target keeps its distance
        if (this.m_20270_(target) > BLADE_WAVE_DISTANCE
                && now - this.getPersistentData().m_128454_(LAST_HIT_KEY) >= BLADE_WAVE_GAP_TICKS) {
            fireBladeWaves(level, target);
            this.getPersistentData().m_128356_(LAST_HIT_KEY, now);
        }
    }

    /**
     * Keeps the boss at full value and without a target during the intro, and walks it toward the
     * destination.
     */
    private void tickIntro(ServerLevel level) {
        int elapsed = INTRO_TICKS - introTicks;

        if (this.m_21223_() < this.m_21233_()) this.m_21153_(this.m_21233_());

        this.m_6710_(null);
        this.m_21573_().m_26573_();

        if (introDestSet) {
            double dx = introDestX - this.m_20185_();
            double dz = introDestZ - this.m_20189_();
            double distSq = dx * dx + dz * dz;
            // Moves 0.10 per tick until it is within 0.4 blocks horizontally, so it covers at most
            // 14 blocks in the 140 ticks.
            if (distSq > 0.16) {
                double len = Math.sqrt(distSq);
                this.m_6034_(this.m_20185_() + dx / len * 0.10,
                        this.m_20186_(),
                        this.m_20189_() + dz / len * 0.10);

                // atan2 gives the angle from +x; subtracting 90 degrees turns that into the yaw
                // passed to m_5616_.
                this.m_5616_((float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            }
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(0.8f, 0, 0), 1.5f),
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                14, 0.4, 0.9, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123784_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                6, 0.4, 0.9, 0.4, 0.01);

        level.m_8767_(ParticleTypes.f_123746_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                3, 0.3, 0.7, 0.3, 0.01);

        // Three swings, 60, 80 and 100 ticks into the intro, each with a sound and a short
        // particle trail from 0.5 to 2.0 blocks along the look direction.
        if (elapsed == 60 || elapsed == 80 || elapsed == 100) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.8F);

            Vec3 look = this.m_20154_();
            for (int step = 1; step <= 4; step++) {
                level.m_8767_(new DustParticleOptions(new Vector3f(1, 0, 0), 1.2f),
                        this.m_20185_() + look.f_82479_ * step * 0.5,
                        this.m_20186_() + 1.2,
                        this.m_20189_() + look.f_82481_ * step * 0.5,
                        4, 0.1, 0.3, 0.1, 0.0);
            }
        }

        introTicks--;

        if (introTicks <= 0) {
            this.m_21153_(this.m_21233_());

            // Sets f_20919_ to 0 on the final intro tick, after topping the value up again.
            this.f_20919_ = 0;

            // Looks at the first player in the list returned for the box grown by 48; that player
            // is not necessarily the closest.
            ServerPlayer nearest = level.m_45976_(ServerPlayer.class,
                            this.m_20191_().m_82400_(48))
                    .stream().findFirst().orElse(null);
            if (nearest != null) {
                this.m_21563_().m_24960_(nearest, 30, 30);
            }
        }
    }

    /**
     * Sets the horizontal velocity to 1.6 per tick toward the target, or along the look direction
     * with no live target, and leaves a red trail behind.
     */
    private void tickDash(ServerLevel level, LivingEntity target) {
        Vec3 dir;
        if (target != null && target.m_6084_()) {
            dir = target.m_20182_().m_82546_(this.m_20182_());
        } else {
            dir = this.m_20154_();
        }

        Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        if (flat.m_82556_() < 0.0001) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();

        this.m_20334_(flat.f_82479_ * DASH_SPEED, 0.0, flat.f_82481_ * DASH_SPEED);
        this.f_19864_ = true;

        for (int step = 0; step <= 4; step++) {
            double px = this.m_20185_() - flat.f_82479_ * (step * 0.5);
            double pz = this.m_20189_() - flat.f_82481_ * (step * 0.5);
            level.m_8767_(
                    new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.4F),
                    px, this.m_20186_() + 1.0, pz,
                    4, 0.2, 0.4, 0.2, 0.0
            );
        }

        // Each dash tick deals 99 true damage to every living entity within 1.5 blocks of the
        // bounding box, so one dash can hit the same entity on up to 10 ticks.
        AABB path = this.m_20191_().m_82400_(1.5);
        for (Entity candidate : level.m_45933_(this, path)) {
            if (candidate instanceof LivingEntity living && living != this && living.m_6084_()) {
                CombatHelper.applyTrueDamage(living, DASH_DAMAGE, this);
            }
        }

        dashTicks--;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && bossBar != null) {
            bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
