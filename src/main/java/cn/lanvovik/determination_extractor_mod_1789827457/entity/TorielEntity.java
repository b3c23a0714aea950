/*
 * Runs a guardian boss: on each server update it either plays a rising intro or, if it has a
 * target, keeps its distance and cycles three fireball volleys. Without a target it follows its
 * owner, a nearby Frisk or the nearest player and targets the closest hostile monster near them.
 * Other duties run in the same update: a giant fireball that stops a nearby violent Asgore, a full
 * self-heal after a quiet spell, pie placing and, in follow mode, healing nearby players and
 * non-monsters. The spared flag and owner live in persistent data and are copied into the save
 * tag, while the mode is synced to clients. Death runs a timed sequence of quotes, particles and a
 * soul that shatters before removal.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BossBarManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Toriel boss. She protects nearby Frisk or players by targeting hostile monsters, attacks
 * her target with fireball volleys, places pies and calms a violent Asgore with giant
 * fireballs. Once spared she follows her owner and periodically heals nearby allies.
 */
public class TorielEntity extends Monster {

    // ---------- stats ----------
    public static final double MAX_HEALTH = 20000.0D;
    public static final double ARMOR = 80.0D;
    public static final double ATTACK_DAMAGE = 80.0D;
    public static final float SCALE = 1.25F;

    // ---------- tunables ----------
    private static final double COMBAT_DISTANCE = 10.0;
    private static final double FOLLOW_DISTANCE = 5.0;
    private static final double MELEE_REACH = 3.0;
    /**
     * Volley period: rangedAttack fires one volley when its counter reaches 35, so volleys come 35
     * updates apart while a target is held.
     */
    private static final int ATTACK_INTERVAL = 35;
    // ticks out of combat before Toriel restores her own health
    private static final long COMBAT_EXIT_TICKS = 100L;
    /**
     * Length of the death sequence; m_6153_ removes her once its counter reaches this value.
     */
    private static final int DEATH_ANIMATION_TICKS = 140;
    /**
     * Pie and heal periods are both 400 updates, that is 20 seconds at 20 ticks per second.
     */
    private static final int PIE_INTERVAL = 20 * 20;
    private static final int HEAL_INTERVAL = 20 * 20;
    /**
     * Flat amount given to each injured ally in one heal pass.
     */
    private static final float HEAL_AMOUNT = 99.0F;

    // ---------- persistence keys ----------
    private static final String OWNER_KEY = "dex_toriel_owner";
    private static final String SPARED_KEY = "dex_toriel_spared";
    private static final String MODE_KEY = "dex_toriel_mode";

    /**
     * Mode lives in synced entity data so clients see the same value; it holds MODE_GUARD or
     * MODE_FOLLOW.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(TorielEntity.class, EntityDataSerializers.f_135028_);

    /** Neutral-to-players behaviour (no owner). */
    public static final int MODE_GUARD = 0;
    /** Following her freeing human and protecting them. */
    public static final int MODE_FOLLOW = 1;

    /**
     * attackTimer counts rangedAttack calls from 0 up to ATTACK_INTERVAL; attackCycle picks the
     * volley pattern by its value mod 3.
     */
    private int attackTimer;
    private int attackCycle;
    /**
     * pieTimer and healTimer each count updates up to their 400-update interval.
     */
    private int pieTimer;
    private int healTimer;
    /**
     * Game time of the last update with a target or the last damage taken; self-healing waits
     * COMBAT_EXIT_TICKS past it.
     */
    private long lastCombatTick;
    /** Cooldown (ticks) before Toriel can calm Asgore again. */
    private int asgoreCalmCooldown;
    /** Arrival animation: rises from below ground. */
    public static final int INTRO_TICKS = 6 * 20;          // 6 seconds (120 ticks)
    private static final int INTRO_LINE_TICK = 50;          // tick at which her intro line is spoken
    /**
     * Counts down from INTRO_TICKS; while it is positive, m_8107_ runs only the intro.
     */
    private int introTicks;
    private boolean introLineSpoken;
    private boolean introDestSet;
    /**
     * Set together with introTicks by beginIntro; introDestY caps how high tickIntro lifts her.
     */
    private double introDestX, introDestY, introDestZ;

    @Nullable
    private ServerBossEvent bossBar;
    @Nullable
    private MonsterSoulEntity soul;
    /**
     * Highest death quote index already broadcast, so each quote goes out once.
     */
    private int deathQuoteIndex;
    private int deathAnimTicks;

    /**
     * The pink boss bar is created up front, ticked from m_8107_ and torn down on death or
     * removal.
     */
    public TorielEntity(EntityType<? extends TorielEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 100;

        // Boss bar (pink)
        this.bossBar = BossBarManager.create(this,
                BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    }

    /**
     * Health, armor and attack come from ModConfig when this builder is made; the remaining three
     * attributes are fixed values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, ModConfig.bossTorielHealth())
                .m_22268_(Attributes.f_22284_, ModConfig.bossTorielArmor())
                .m_22268_(Attributes.f_22281_, ModConfig.bossTorielAttack())
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the mode entry with MODE_GUARD as its starting value.
        this.f_19804_.m_135372_(DATA_MODE, MODE_GUARD);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // The filter matches findNearestThreat: any Monster except another Toriel or an Asgore
        // that is calmed or in friend form.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> e instanceof Monster && !(e instanceof TorielEntity)
                        && !(e instanceof AsgoreEntity asgore && (asgore.isCalmed() || asgore.isFriendForm()))));
        // Human protection is handled in m_8107_()
    }

    // ==================== State ====================

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    private void setMode(int mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode);
    }

    public boolean isSpared() {
        // A missing key reads as false, so a fresh Toriel is not spared.
        return this.getPersistentData().m_128471_(SPARED_KEY);
    }

    /** Begin the rise-up intro animation at the given spot (she rises up from below). */
    public void beginIntro(double x, double y, double z) {
        // Resetting introLineSpoken lets a repeated call replay the intro line.
        this.introTicks = INTRO_TICKS;
        this.introLineSpoken = false;
        this.introDestX = x;
        this.introDestY = y;
        this.introDestZ = z;
        this.introDestSet = true;
    }

    private boolean isIntro() {
        return this.introTicks > 0;
    }

    private void tickIntro(ServerLevel level) {
        // elapsed is taken before the decrement, so it runs from 0 to 119 across the 120 intro
        // ticks.
        int elapsed = INTRO_TICKS - this.introTicks;
        this.introTicks--;

        // Rise from below ground up to the summoning spot.
        if (this.introDestSet && this.m_20186_() < this.introDestY) {
            // At 0.06 blocks per tick she rises at most 7.2 blocks over the intro; Math.min stops
            // her exactly at introDestY instead of overshooting.
            double rise = 0.06; // blocks per tick
            this.m_6034_(this.m_20185_(), Math.min(this.introDestY, this.m_20186_() + rise), this.m_20189_());
        }

        // Warm rising gold-white particles that thicken as she emerges.
        double progress = elapsed / (double) INTRO_TICKS;
        // The particle count grows linearly from 6 at elapsed 0 to 41 at elapsed 119; at elapsed
        // 60 progress is 0.5 and the count is 24.
        int intensity = 6 + (int) (progress * 36);
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.1F), 1.2F),
                this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), intensity, 0.5, 1.0, 0.5, 0.03);
        level.m_8767_(ParticleTypes.f_175833_,
                this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), intensity, 0.6, 0.9, 0.6, 0.02);

        // Her voice arrives as she breaks the surface — addresses the child/human.
        if (!this.introLineSpoken && elapsed >= INTRO_LINE_TICK) {
            // The flag sends the line once, on the first tick with elapsed at or past
            // INTRO_LINE_TICK, to server players within 48 blocks.
            this.introLineSpoken = true;
            for (ServerPlayer ply : level.m_45976_(ServerPlayer.class,
                    this.m_20191_().m_82400_(48.0))) {
                ply.m_5661_(Component.m_237113_("我的孩子……我来保护你了"), false);
            }
        }
    }

    // ==================== Sparing & following ====================

    @Nullable
    public UUID getOwnerId() {
        // The owner is stored as a UUID string; an empty or malformed string yields null instead
        // of throwing.
        String s = this.getPersistentData().m_128461_(OWNER_KEY);
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Spares Toriel, makes her follow the given human and links her as their follower. */
    public void onSpared(@Nullable ServerPlayer owner) {
        // With a null owner she is still spared and in follow mode, but no owner is stored, so
        // m_8107_ skips the owner branch and falls back to Frisk or the nearest player.
        this.getPersistentData().m_128379_(SPARED_KEY, true);
        if (owner != null) this.getPersistentData().m_128359_(OWNER_KEY, owner.m_20149_());
        this.setMode(MODE_FOLLOW);
        // Clearing the target lets the follow branch of m_8107_ take over on the next update.
        this.m_6710_(null);
        this.m_21530_();
        if (owner != null) SaveManager.linkFollower(owner, this);
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123750_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    24, 0.6, 0.8, 0.6, 0.02);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Returns early when f_46443_ is set; the ServerLevel cast below relies on this check.
        if (m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        if (this.m_21224_() || !this.m_6084_()) return;

        if (this.isSpared()) {
            // Forcing follow mode every update keeps the synced mode in step with the spared flag,
            // even if a loaded mode value disagreed.
            this.setMode(MODE_FOLLOW);
        }

        // Rise-up arrival animation — she is inert until it completes.
        if (this.isIntro()) {
            // Each intro tick zeroes horizontal velocity and stops navigation, and the early
            // return skips the boss bar, targeting, pies and healing until introTicks reaches 0.
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            this.m_21573_().m_26573_();
            this.tickIntro(serverLevel);
            return;
        }

        // The max-health check keeps the health fraction from dividing by zero.
        if (this.bossBar != null && this.m_21233_() > 0) {
            BossBarManager.tick(this.bossBar, serverLevel,
                    this, this.m_21223_() / this.m_21233_(), 64.0);
        }

        // Periodically try to turn a violent Asgore back to peaceful via a giant fireball
        this.tickAsgoreCalming(serverLevel);

        // Drop a dead target
        LivingEntity currentTarget = this.m_5448_();
        // A dead target is dropped before the branches below, so they see no target and can pick a
        // new one in this same update.
        if (currentTarget != null && !currentTarget.m_6084_()) {
            this.m_6710_(null);
            currentTarget = null;
        }
        // Nearest player and Frisk she may protect
        ServerPlayer nearPlayer = this.findNearestPlayer(serverLevel, 40.0);
        FriskEntity nearFrisk = this.findNearestFriskOwner(serverLevel, 32.0);

        // ---------- Combat ----------
        if (currentTarget != null) {
            // Branches run in priority order: current target, then owner, then nearby Frisk, then
            // nearest player, and only one runs per update. Holding a target refreshes
            // lastCombatTick, which blocks self-healing until 100 ticks after the target is lost.
            this.lastCombatTick = serverLevel.m_46467_();
            this.keepDistance(currentTarget, COMBAT_DISTANCE);
            this.rangedAttack(serverLevel, currentTarget);
        } else if (this.isSpared() && this.getOwnerId() != null) {
            // Follow her freed human and defend them
            ServerPlayer owner = serverLevel.m_7654_() == null
                    ? null : serverLevel.m_7654_().m_6846_().m_11259_(this.getOwnerId());
            // The owner is looked up by UUID in the server player list and followed only when in
            // this same level; otherwise this branch still wins, so she gets no follow or threat
            // target this update.
            if (owner != null && owner.m_9236_() == serverLevel) {
                this.follow(owner);
                Mob near = findNearestThreat(serverLevel, owner, 24.0);
                // A threat found here becomes the target and is fought from the next update on
                // through the combat branch.
                if (near != null) this.m_6710_(near);
            }
        } else if (nearFrisk != null) {
            // Follow and protect the nearby Frisk
            this.follow(nearFrisk);
            Mob near = findNearestThreat(serverLevel, nearFrisk, 24.0);
            if (near != null) this.m_6710_(near);
        } else if (nearPlayer != null) {
            // Otherwise follow and protect the nearest player
            this.follow(nearPlayer);
            Mob near = findNearestThreat(serverLevel, nearPlayer, 24.0);
            if (near != null) this.m_6710_(near);
        }

        // ownerPresent is true only when the nearest player is her owner, so the owner never
        // triggers the retreat below.
        boolean ownerPresent = this.isSpared() && this.getOwnerId() != null && nearPlayer != null
                && this.getOwnerId().equals(nearPlayer.m_20148_());
        // Retreat runs after the follow step, so its velocity replaces the one keepDistance set;
        // for a player with 20 max health it triggers below 2 health.
        if (nearPlayer != null && !ownerPresent && nearPlayer.m_21223_() < nearPlayer.m_21233_() * 0.10f) {
            this.retreat(nearPlayer);
        }

        // Full heal once at least COMBAT_EXIT_TICKS have passed since lastCombatTick; for example,
        // last combat at game time 1000 allows healing from 1100 on.
        if (this.m_21223_() < this.m_21233_() && serverLevel.m_46467_() - this.lastCombatTick >= COMBAT_EXIT_TICKS) {
            this.m_5634_(this.m_21233_());
        }

        // ---------- Placing pies ----------
        if (++this.pieTimer >= PIE_INTERVAL) {
            this.pieTimer = 0;
            this.placePie(serverLevel);
        }

        // ---------- Healing her allies ----------
        if (this.isSpared() || this.getMode() == MODE_FOLLOW) {
            // The heal timer only advances while she is spared or in follow mode.
            if (++this.healTimer >= HEAL_INTERVAL) {
                this.healTimer = 0;
                this.healAllies(serverLevel);
            }
        }
    }

    /**
     * Toriel periodically fires a giant fireball at the nearest Asgore that is not calmed,
     * in friend form, broken or six-soul, knocks him back and stands down. The cooldown is
     * per Toriel.
     */
    private void tickAsgoreCalming(ServerLevel level) {
        // No search runs while the cooldown counts down; the cooldown is set only after a shot, so
        // with no violent Asgore nearby the search repeats every update.
        if (this.asgoreCalmCooldown > 0) {
            this.asgoreCalmCooldown--;
            return;
        }
        AsgoreEntity target = null;
        // best starts at 20 squared, so only an Asgore within 20 blocks in straight-line distance
        // qualifies, not merely one inside the box corners.
        double best = 20.0 * 20.0;
        for (AsgoreEntity candidate : level.m_45976_(AsgoreEntity.class,
                this.m_20191_().m_82400_(20.0))) {
            if (candidate.isCalmed() || candidate.isFriendForm() || candidate.isBroken() || candidate.isSixSoul()) continue;
            double d = candidate.m_20280_(this);
            if (d < best) {
                best = d;
                target = candidate;
            }
        }
        if (target == null) return;

        // One giant fireball per calming shot.
        Vec3 eye = this.m_146892_();
        TorielFireballEntity fire = new TorielFireballEntity(ModEntities.TORIEL_FIREBALL.get(), level);
        fire.m_7678_(eye.f_82479_, eye.f_82480_, eye.f_82481_, this.m_146908_(), this.m_146909_());
        fire.m_5602_(this);
        fire.setGiant(true);
        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(eye);
        // The direction is normalized only when it has real length; a zero vector leaves the
        // fireball with no added power.
        if (dir.m_82556_() > 1.0E-4) dir = dir.m_82541_();
        // Power is 0.6 per unit of direction here, without the 0.25 factor that spawnFireball
        // applies to the volleys.
        fire.f_36813_ = dir.f_82479_ * 0.6;
        fire.f_36814_ = dir.f_82480_ * 0.6;
        fire.f_36815_ = dir.f_82481_ * 0.6;
        level.m_7967_(fire);
        // The knockback is applied as soon as the fireball is spawned, not when it hits.
        target.beKnockedByToriel(this);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 0.6F);
        // Public warning so players watching the fight know she stopped someone.
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(48.0))) {
            p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.toriel_stops_asgore"), false);
        }
        // Stand down.
        this.m_6710_(null);
        this.asgoreCalmCooldown = 20 * 10; // re-calm every 10 seconds at most
    }

    /** Keeps roughly `distance` blocks from the target: approaches when too far, backs off when too close. */
    private void keepDistance(LivingEntity target, double distance) {
        // Navigation is stopped because movement here is driven directly through velocity.
        this.m_21573_().m_26573_();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        double speed = 0.34D;
        double mx = 0, mz = 0;
        // A 2-block dead band prevents jitter: with COMBAT_DISTANCE 10 she closes in beyond 12
        // blocks, backs off under 8 and holds still in between; with FOLLOW_DISTANCE 5 the bounds
        // are 7 and 3.
        if (d > distance + 2.0D) {
            mx = dx / d * speed;
            mz = dz / d * speed;
        } else if (d < distance - 2.0D && d > 0.001D) {
            mx = -dx / d * speed;
            mz = -dz / d * speed;
        }
        // Vertical velocity is kept, so only horizontal motion is replaced.
        this.m_20334_(mx, this.m_20184_().f_82480_, mz);
        this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    private void follow(LivingEntity player) {
        this.keepDistance(player, FOLLOW_DISTANCE);
    }

    private void retreat(LivingEntity from) {
        // Moves straight away at 0.42, faster than keepDistance's 0.34; when exactly on top of the
        // entity she moves along +X.
        this.m_21573_().m_26573_();
        double dx = this.m_20185_() - from.m_20185_();
        double dz = this.m_20189_() - from.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        double speed = 0.42D;
        double mx = 0, mz = 0;
        if (d > 0.001D) {
            mx = dx / d * speed;
            mz = dz / d * speed;
        } else {
            mx = speed;
        }
        this.m_20334_(mx, this.m_20184_().f_82480_, mz);
        this.f_19864_ = true;
        this.m_21563_().m_24960_(from, 30.0F, 30.0F);
    }

    // ==================== Ranged attack ====================

    private void rangedAttack(ServerLevel level, LivingEntity target) {
        double dist = this.m_20270_(target);
        // Melee is tried only within MELEE_REACH and when attackTimer is 0 or 20, so at most twice
        // per 35-update period; the sound plays only when m_7327_ returns true.
        if (dist <= MELEE_REACH && (this.attackTimer % 20) == 0 && this.m_7327_(target)) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12316_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
        if (++this.attackTimer < ATTACK_INTERVAL) return;
        this.attackTimer = 0;
        // The post-increment steps the patterns in the order line, rain, fan, then back to line.
        int cycle = this.attackCycle++ % 3;
        switch (cycle) {
            case 0 -> this.fireLine(level, target);
            case 1 -> this.fireRain(level, target);
            default -> this.fireFan(level, target);
        }
    }

    /** Four fireballs in a line aimed at the target. */
    private void fireLine(ServerLevel level, LivingEntity target) {
        Vec3 eye = this.m_146892_();
        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(eye);
        // If the target sits at her eye position, her look vector is used so that a zero vector is
        // never normalized.
        if (dir.m_82556_() < 1.0E-4) dir = this.m_20154_();
        dir = dir.m_82541_();
        for (int i = 0; i < 4; i++) {
            // Starts lie 0.6, 1.7, 2.8 and 3.9 blocks along the aim, so the four balls trail each
            // other in a line.
            Vec3 start = eye.m_82549_(dir.m_82490_(0.6 + i * 1.1));
            spawnFireball(level, start, dir, 0.45);
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /** Fireballs start above the target and rain straight down. */
    private void fireRain(ServerLevel level, LivingEntity target) {
        for (int i = 0; i < 6; i++) {
            // Each ball starts up to 2 blocks off the target on both horizontal axes and 8 blocks
            // above it.
            double ox = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            double oz = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            Vec3 start = new Vec3(target.m_20185_() + ox, target.m_20186_() + 8.0, target.m_20189_() + oz);
            spawnFireball(level, start, new Vec3(0, -1, 0), 0.5);
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11937_, SoundSource.HOSTILE, 1.0F, 1.4F);
    }

    /** Five fireballs fanned out horizontally toward the target. */
    private void fireFan(ServerLevel level, LivingEntity target) {
        Vec3 eye = this.m_146892_();
        // atan2 of dz and dx gives the horizontal angle in the form the cos and sin below expect.
        double baseYaw = Math.atan2(target.m_20189_() - eye.f_82481_, target.m_20185_() - eye.f_82479_);
        for (int i = -2; i <= 2; i++) {
            // Offsets run from -0.32 to 0.32 radians in steps of 0.16, spreading the five balls
            // about 37 degrees wide.
            double yaw = baseYaw + i * 0.16;
            // The 0.05 Y component tilts each ball slightly upward before normalizing.
            Vec3 dir = new Vec3(Math.cos(yaw), 0.05, Math.sin(yaw)).m_82541_();
            spawnFireball(level, eye, dir, 0.42);
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    private void spawnFireball(ServerLevel level, Vec3 from, Vec3 dir, double speed) {
        TorielFireballEntity fire = new TorielFireballEntity(ModEntities.TORIEL_FIREBALL.get(), level);
        fire.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        fire.m_5602_(this);
        // Scaled-down power keeps the fireballs slow but visible.
        Vec3 n = dir.m_82541_();
        fire.f_36813_ = n.f_82479_ * speed * 0.25;
        fire.f_36814_ = n.f_82480_ * speed * 0.25;
        fire.f_36815_ = n.f_82481_ * speed * 0.25;
        level.m_7967_(fire);
    }

    // ==================== Abilities ====================

    /** Places a pie block on the nearest solid ground at or below her feet. */
    private void placePie(ServerLevel level) {
        BlockPos base = this.m_20183_();
        BlockPos ground = null;
        // Scans 18 positions, from one block above her feet down to 16 below, and takes the first
        // air block resting on a top face that counts as sturdy.
        for (int dy = 1; dy >= -16; dy--) {
            BlockPos p = base.m_7918_(0, dy, 0);
            if (level.m_46859_(p) && level.m_8055_(p.m_7495_())
                    .m_60783_(level, p.m_7495_(), Direction.UP)) {
                ground = p;
                break;
            }
        }
        // With no ground in range there is no pie this cycle; the timer was already reset, so the
        // next try comes 400 updates later.
        if (ground == null) return;
        if (level.m_46859_(ground) || level.m_8055_(ground).m_247087_()) {
            level.m_46597_(ground, ((Block) ModBlocks.TORIEL_PIE.get()).m_49966_());
            level.m_5594_(null, ground, SoundEvents.f_12019_,
                    SoundSource.NEUTRAL, 0.7F, 1.0F);
            level.m_8767_(ParticleTypes.f_123750_,
                    ground.m_123341_() + 0.5, ground.m_123342_() + 0.6, ground.m_123343_() + 0.5,
                    8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** Heals nearby injured players and non-monster entities. */
    private void healAllies(ServerLevel level) {
        // The box extends 16 blocks past her bounds on each side.
        AABB area = this.m_20191_().m_82400_(16.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == this || e.m_21224_() || !e.m_6084_()) continue;
            // Allies are players plus any living entity that is not a Monster, so passive mobs are
            // healed too; she herself is skipped above.
            boolean allied = e instanceof Player || !(e instanceof Monster);
            if (!allied) continue;
            if (e.m_21223_() < e.m_21233_()) {
                e.m_5634_(HEAL_AMOUNT);
                level.m_8767_(ParticleTypes.f_123750_,
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(),
                        6, 0.3, 0.4, 0.3, 0.01);
            }
        }
    }

    // ==================== Threats ====================

    @Nullable
    private Mob findNearestThreat(ServerLevel level, LivingEntity protect, double range) {
        Mob best = null;
        // The squared-range check trims the box corners, so only mobs within range in
        // straight-line distance of the protected entity count.
        double bestD = range * range;
        for (Mob mob : level.m_45976_(Mob.class, protect.m_20191_().m_82400_(range))) {
            // Only Monsters qualify, with the same exclusions as the target goal in m_8099_.
            if (!(mob instanceof Monster)) continue;
            if (mob == this || mob instanceof TorielEntity) continue;
            // A calmed or friend-form Asgore is no threat.
            if (mob instanceof AsgoreEntity asgore && (asgore.isCalmed() || asgore.isFriendForm())) continue;
            double d = mob.m_20280_(protect);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    @Nullable
    private FriskEntity findNearestFriskOwner(ServerLevel level, double range) {
        FriskEntity best = null;
        double bestD = range * range;
        // Picks the nearest living Frisk within range of Toriel herself, whoever owns it.
        for (FriskEntity frisk : level.m_45976_(FriskEntity.class, this.m_20191_().m_82400_(range))) {
            if (!frisk.m_6084_()) continue;
            double d = frisk.m_20280_(this);
            if (d < bestD) {
                bestD = d;
                best = frisk;
            }
        }
        return best;
    }

    @Nullable
    private ServerPlayer findNearestPlayer(ServerLevel level, double range) {
        ServerPlayer best = null;
        double bestD = range * range;
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(range))) {
            if (p.m_5833_() || !p.m_6084_()) continue;
            double d = p.m_20280_(this);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    // ==================== Combat & damage ====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Each hit is capped at 1000 damage.
        float incoming = Math.min(amount, 1000.0F);
        // Any hit is cut to at most 1000 before the normal damage handling; for example, a hit of
        // 1800 applies as 1000.
        boolean result = super.m_6469_(source, incoming);
        if (result && !this.m_9236_().f_46443_) {
            // A hit that lands on the server also refreshes lastCombatTick, which delays
            // self-healing by another 100 ticks.
            this.f_19802_ = 20;
            this.lastCombatTick = this.m_9236_().m_46467_();
            // While unspared she turns on any server player who damages her; once spared, player
            // hits do not retarget her.
            if (!this.isSpared() && source.m_7639_() instanceof ServerPlayer player) {
                this.m_6710_(player);
            }
        }
        return result;
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // On the server her motion is zeroed and navigation stopped before the normal death
        // handling runs.
        if (!this.m_9236_().f_46443_) {
            this.m_20256_(Vec3.f_82478_);
            this.m_21557_(true);
            this.m_21573_().m_26573_();
        }
        super.m_6667_(cause);
        // The boss bar is torn down once the normal death handling has run.
        if (!this.m_9236_().f_46443_ && this.bossBar != null) {
            this.bossBar.m_7706_();
        }
    }

    @Override
    protected void m_6153_() {
        this.f_20919_ = 0;
        // deathAnimTicks, counted up here on each call, times every step below.
        this.deathAnimTicks++;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Particles run for the first 80 ticks; tick 80 also makes the m_6842_ call and is the
        // first tick a soul may appear.
        if (this.deathAnimTicks <= 80) {
            sl.m_8767_(ParticleTypes.f_123783_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    6, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.02);
            sl.m_8767_(ParticleTypes.f_123790_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    4, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.02);
            if (this.deathAnimTicks == 80) {
                this.m_6842_(true);
            }
        }

        // The index rises every 16 ticks: ticks 1 to 15 give 1, tick 16 gives 2 and tick 64 on
        // gives 5, so quotes 1 to 5 each broadcast once.
        int idx = Math.min(5, this.deathAnimTicks / 16 + 1);
        if (idx > this.deathQuoteIndex) {
            this.deathQuoteIndex = idx;
            broadcastQuote(sl, idx);
        }

        // From tick 80 until the shatter at tick 108 a soul is created on any tick when none is
        // held. If MonsterSoulEntity.create returns null, it is tried again on the next tick.
        if (this.soul == null && !this.m_213877_() && this.deathAnimTicks >= 80 && this.deathAnimTicks < 108) {
            MonsterSoulEntity spawned = MonsterSoulEntity.create(sl,
                    new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_()));
            if (spawned != null) {
                this.soul = spawned;
                sl.m_7967_(spawned);
            }
        }

        // The soul drifts with random horizontal jitter and a small upward speed from tick 84 and
        // is shattered at tick 108.
        if (this.soul != null && !this.soul.m_213877_()) {
            if (this.deathAnimTicks >= 108) {
                this.soul.shatterAndDiscard();
                this.soul = null;
            } else if (this.deathAnimTicks >= 84) {
                this.soul.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.14, 0.03,
                        (this.f_19796_.m_188500_() - 0.5) * 0.14);
                this.soul.f_19864_ = true;
                sl.m_8767_(ParticleTypes.f_123746_,
                        this.soul.m_20185_(), this.soul.m_20186_() + 0.25, this.soul.m_20189_(),
                        2, 0.1, 0.1, 0.1, 0.0);
            }
        }

        // At tick 140 she sends entity event 60 and removes herself as killed; the removal check
        // makes this happen once.
        if (this.deathAnimTicks >= DEATH_ANIMATION_TICKS && !this.m_213877_()) {
            sl.m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    private void broadcastQuote(ServerLevel level, int index) {
        // Quotes are translation keys ending in the index 1 to 5.
        Component line = Component.m_237115_("death.determination_extractor_mod_1789827457.toriel." + index);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(48.0))) {
            p.m_213846_(line);
        }
    }

    // ==================== Persistence ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner and spared flag are copied from persistent data into the tag; the owner goes
        // in as a UUID, while persistent data holds it as a string.
        if (this.getOwnerId() != null) tag.m_128362_(OWNER_KEY, this.getOwnerId());
        tag.m_128379_(SPARED_KEY, this.isSpared());
        tag.m_128405_(MODE_KEY, this.getMode());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading turns the UUID back into its string form so getOwnerId can parse it; an absent
        // spared key loads as false and an absent mode as 0, MODE_GUARD.
        if (tag.m_128403_(OWNER_KEY)) this.getPersistentData().m_128359_(OWNER_KEY, tag.m_128342_(OWNER_KEY).toString());
        this.getPersistentData().m_128379_(SPARED_KEY, tag.m_128471_(SPARED_KEY));
        this.setMode(tag.m_128451_(MODE_KEY));
    }

    // ==================== Misc ====================

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false; // boss: never despawns with distance
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Clears the boss bar as well for removals that bypass m_6667_.
        if (!this.m_9236_().f_46443_ && this.bossBar != null) {
            this.bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
