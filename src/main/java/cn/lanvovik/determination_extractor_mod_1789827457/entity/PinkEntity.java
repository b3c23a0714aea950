/*
 * Runs a flying boss monster whose update method m_8107_ does all its work on the server. It
 * refreshes the boss bar first. During the intro it glides toward a set point at full health with
 * no target. After the intro it hovers near its target and counts down the sing, bomb and soul
 * timers, and it keeps a theme loop going for nearby players. m_6469_ filters damage using
 * isPhysicalDamage and the intro and singing states. Every hit that passes those checks stamps
 * lastCombatTick, which tickTheme reads to decide whether combat is still on. The soul and the
 * theme are torn down through removeSoul and stopTheme from the update, from m_6667_ and from
 * m_142687_, and an intro only runs after beginIntro has been called.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BossBarManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Pink boss: an intro phase moving toward a destination, a hovering
 * flight above its target, small bombs every {@link #SMALL_BOMB_INTERVAL}
 * ticks and a large bomb after {@link #BOMBS_BEFORE_BIG} throws, a sing
 * phase, a soul phase, a staff drop on death and invulnerability to
 * physical damage.
 * <p>
 * The boss bar is visible within 64 blocks and its theme plays for players
 * within 48 blocks while the boss is in combat.
 */
public class PinkEntity extends Monster {

    public static final double MAX_HEALTH = 300.0D;
    public static final float BOMB_DAMAGE = 20.0F;          // 10 hearts
    public static final float BIG_BOMB_DAMAGE = 200.0F;     // 100 hearts

    /**
     * beginIntro loads this into introTicks and tickIntro subtracts one per update, so the intro
     * lasts this many updates.
     */
    public static final int INTRO_TICKS = 120;             // ~6s intro
    public static final int SMALL_BOMB_INTERVAL = 30;      // ticks between throws
    /**
     * bombsThrown is incremented before the comparison, so each cycle is five small volleys
     * (fifteen bombs), then one big bomb, and then the count restarts from zero.
     */
    public static final int BOMBS_BEFORE_BIG = 6;          // every 6th throw is big
    /**
     * singTimer only advances while the boss is not singing, and it is reset when a song starts
     * and when it ends, so each song begins this many updates after the previous one finished.
     */
    public static final int SING_INTERVAL = 900;           // ~45s
    public static final int SING_DURATION = 300;           // ~15s
    /**
     * The soul cycle runs whether or not there is a target, and soulTimer is frozen while a soul
     * is out, so a new soul appears this many updates after the last one was removed.
     */
    public static final int SOUL_INTERVAL = 400;           // ~20s
    public static final int SOUL_DURATION = 200;           // ~10s
    public static final int PINK_LOOP_TICKS = 3700;        // ~3:05 theme loop
    /**
     * The gap is measured against level.m_46467_(), the same clock used to stamp lastCombatTick.
     */
    private static final int DISENGAGE_TICKS = 100;        // stop theme after this long out of combat

    private int introTicks;
    private double introDestX;
    private double introDestY;
    private double introDestZ;
    /**
     * isIntro needs this flag as well as a positive introTicks, so an entity that never got
     * beginIntro skips the intro entirely.
     */
    private boolean introDestSet;

    private int bombTimer;
    /**
     * Counts volleys since the last big bomb and only changes inside the throw branch.
     */
    private int bombsThrown;

    private int singTimer;
    /**
     * This holds the updates left in the current song. While it is above zero, m_6469_ rejects all
     * damage and no bombs are thrown.
     */
    private int singLeft;

    private int soulTimer;
    private int soulLeft;
    /**
     * removeSoul finds the soul in the level by this id, and summonSoul removes any previous soul
     * first, so at most one soul is tracked at a time.
     */
    @Nullable
    private UUID soulId;

    /**
     * Zero means the boss has never been in combat, and tickTheme checks for a positive value so
     * that a fresh boss is not treated as engaged.
     */
    private long lastCombatTick;
    /**
     * Every player tickTheme has started or confirmed the theme for; stopTheme stops their loops
     * from this set and then empties it.
     */
    private final Set<UUID> engagedPlayers = new HashSet<>();

    private static final double HOVER_HEIGHT = 7.0D;
    /**
     * Between MIN_DISTANCE and this distance horizontally, tickFlight applies no horizontal
     * motion, so the boss holds position in a ring 6 to 9 blocks from the target.
     */
    private static final double HOVER_DISTANCE = 9.0D;
    private static final double MIN_DISTANCE = 6.0D;

    /** Small bombs are thrown in a fan of this many, spread slightly apart. */
    private static final int SMALL_BOMBS_PER_THROW = 3;

    /**
     * Created in the constructor, refreshed every update, and m_7706_ is called on it when the
     * entity is removed.
     */
    @Nullable
    private ServerBossEvent bossBar;

    public PinkEntity(EntityType<? extends PinkEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
        this.m_20242_(true);
        this.bossBar = BossBarManager.create(this, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_12);
    }

    /**
     * Y is stored, but tickIntro only moves the boss along X and Z. The target is also cleared in
     * tickIntro on every intro update, so the boss cannot engage until the countdown ends.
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
        return this.introTicks > 0 && this.introDestSet;
    }

    private boolean isSinging() {
        return this.singLeft > 0;
    }

    /**
     * Max health is read from ModConfig each time the attribute builder is created.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, ModConfig.bossPinkHealth())
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                // Full knockback resistance.
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // Retaliating against an attacker ranks ahead of picking the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * A source with the first tag is never physical, even when a living entity deals it. A source
     * with the second tag always is. Otherwise the damage counts as physical exactly when the
     * direct entity is a LivingEntity, so a projectile's hit falls through to false unless it
     * carries the second tag.
     */
    public static boolean isPhysicalDamage(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            return true;
        }
        Entity direct = source.m_7640_();
        return direct instanceof LivingEntity;
    }

    /**
     * The checks run in order: the side flag, physical damage, then intro or singing. Each returns
     * false without touching any state. A hit that passes refreshes lastCombatTick and retargets
     * the boss to the causing entity (falling back to the direct entity when m_7639_ gives null)
     * before the superclass handles it.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        if (isPhysicalDamage(source)) {
            return false;
        }
        if (this.isIntro() || this.isSinging()) {
            return false;
        }
        this.lastCombatTick = this.m_9236_().m_46467_();
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            attacker = source.m_7640_();
        }
        // The living != this check keeps self-inflicted damage from making the boss target itself.
        if (attacker instanceof LivingEntity living && living != this) {
            this.m_6710_(living);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Order matters here. The bar updates first so it stays current while dying or during the
     * intro. The death check comes before any timer work. The intro returns before any combat, so
     * no bombs, songs or souls happen during it.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The max-health check avoids dividing by zero for the bar fraction; with 150 of 300
        // health the bar shows 0.5.
        if (this.bossBar != null && this.m_21233_() > 0) {
            BossBarManager.tick(this.bossBar, level, this, this.m_21223_() / this.m_21233_(), 64.0D);
        }

        if (this.m_21224_() || !this.m_6084_()) {
            stopTheme(level);
            return;
        }

        if (this.isIntro()) {
            this.tickIntro(level);
            return;
        }

        // While a live target is held, lastCombatTick is refreshed every update, so the theme
        // keeps playing for as long as a target exists, not just after hits.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            this.lastCombatTick = level.m_46467_();
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.tickFlight(target);
        }

        if (this.singLeft > 0) {
            this.tickSinging(level);
            // When the song's countdown runs out, singTimer is reset, so the next song is a full
            // SING_INTERVAL away.
            if (--this.singLeft <= 0) {
                this.singTimer = 0;
            }
        } else {
            if (++this.singTimer >= SING_INTERVAL) {
                this.singLeft = SING_DURATION;
                this.singTimer = 0;
            }
            // Bombs are thrown only outside a song, and bombTimer keeps its value while singing,
            // so throwing resumes where it stopped.
            if (target != null && target.m_6084_()) {
                if (++this.bombTimer >= SMALL_BOMB_INTERVAL) {
                    this.bombTimer = 0;
                    this.bombsThrown++;
                    if (this.bombsThrown >= BOMBS_BEFORE_BIG) {
                        this.bombsThrown = 0;
                        this.throwBigBomb(level, target);
                    } else {
                        this.throwSmallBomb(level, target);
                    }
                }
            }
        }

        if (this.soulLeft > 0) {
            // When the soul's time runs out it is discarded and the interval restarts from zero.
            if (--this.soulLeft <= 0) {
                removeSoul(level);
                this.soulTimer = 0;
            }
        } else if (++this.soulTimer >= SOUL_INTERVAL) {
            this.soulTimer = 0;
            this.soulLeft = SOUL_DURATION;
            summonSoul(level);
        }

        this.tickTheme(level);
    }

    /**
     * Keeps the boss at full health and without a target for the whole intro, and glides it toward
     * the destination.
     */
    private void tickIntro(ServerLevel level) {
        if (this.m_21223_() < this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
        this.m_6710_(null);
        this.m_21573_().m_26573_();

        if (this.introDestSet) {
            double dx = this.introDestX - this.m_20185_();
            double dz = this.introDestZ - this.m_20189_();
            double dist = dx * dx + dz * dz;
            // The threshold is compared against a squared distance, so the glide stops within 0.4
            // blocks. Each step moves 0.1 blocks, so covering 12 blocks takes 120 updates, exactly
            // INTRO_TICKS.
            if (dist > 0.16D) {
                double len = Math.sqrt(dist);
                double vx = dx / len * 0.1D;
                double vz = dz / len * 0.1D;
                this.m_6034_(this.m_20185_() + vx, this.m_20186_(), this.m_20189_() + vz);
                // atan2 measures the angle from +X, and subtracting 90 degrees turns it into a
                // Minecraft yaw, where 0 faces +Z.
                float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
                this.m_5616_(yaw);
            }
        }

        level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                20, 1.2D, 1.2D, 1.2D, 0.02D);
        level.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                3, 0.4D, 0.8D, 0.4D, 0.01D);

        // At the end of the intro, the nearest player within 48 blocks becomes the target. If no
        // player is in range, the boss stays without a target until something else sets one.
        if (--this.introTicks <= 0) {
            this.m_21153_(this.m_21233_());
            ServerPlayer nearest = nearestPlayer(level, 48.0D);
            if (nearest != null) {
                this.m_6710_(nearest);
            }
        }
    }

    /**
     * Sets velocity directly on each update. The boss approaches at 0.35 when more than 9 blocks
     * away horizontally and backs off at 0.21 when closer than 6, but not when nearly overlapping,
     * which avoids dividing by almost zero. Vertical speed chases a point 7 blocks above the
     * target. The gap is clamped to ±0.45 and then halved, so a 10-block gap gives 0.225 per
     * update.
     */
    private void tickFlight(LivingEntity target) {
        this.m_21573_().m_26573_();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        double speed = 0.35D;
        double mx = 0.0D;
        double mz = 0.0D;
        if (horiz > HOVER_DISTANCE) {
            mx = dx / horiz * speed;
            mz = dz / horiz * speed;
        } else if (horiz < MIN_DISTANCE && horiz > 0.001D) {
            mx = -dx / horiz * speed * 0.6D;
            mz = -dz / horiz * speed * 0.6D;
        }
        double targetY = target.m_20186_() + HOVER_HEIGHT;
        double dy = targetY - this.m_20186_();
        double my = Mth.m_14008_(dy, -0.45D, 0.45D) * 0.5D;
        this.m_20334_(mx, my, mz);
        this.f_19864_ = true;
    }

    private void throwSmallBomb(ServerLevel level, LivingEntity target) {
        // Fan of bombs, each slightly angled to either side.
        for (int i = 0; i < SMALL_BOMBS_PER_THROW; i++) {
            PinkBombEntity bomb = new PinkBombEntity(ModEntities.PINK_BOMB.get(), this, level);
            // For i = 0, 1, 2 the spread is -0.14, 0 and 0.14 radians, so the middle bomb flies
            // straight and the outer two turn about 8 degrees to either side.
            double spread = (i - (SMALL_BOMBS_PER_THROW - 1) / 2.0D) * 0.14D;
            launch(level, bomb, target, 1.15F, 0.18D, spread);
        }
    }

    /**
     * Compared with a small bomb, it is launched slower (0.9 against 1.15) with more lift (0.22
     * against 0.18), and it plays an extra sound at lower pitch.
     */
    private void throwBigBomb(ServerLevel level, LivingEntity target) {
        PinkBigBombEntity bomb = new PinkBigBombEntity(ModEntities.PINK_BIG_BOMB.get(), this, level);
        launch(level, bomb, target, 0.9F, 0.22D, 0.0D);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12512_, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /**
     * The bomb starts 1.2 blocks above the boss. It is aimed at the target's position after
     * rotating the horizontal direction by lateralAngle about the vertical axis. Upward aim of
     * horiz times liftFactor is then added, so farther targets get a higher arc; a target 20
     * blocks away with liftFactor 0.18 adds 3.6 to the Y aim.
     */
    private void launch(ServerLevel level, PinkBombEntity bomb, LivingEntity target,
                        float velocity, double liftFactor, double lateralAngle) {
        Vec3 from = this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        Vec3 toTarget = target.m_20182_().m_82546_(from);
        // Optional lateral offset so a multi-bomb throw fans out.
        if (lateralAngle != 0.0D) {
            double cos = Math.cos(lateralAngle);
            double sin = Math.sin(lateralAngle);
            toTarget = new Vec3(
                    toTarget.f_82479_ * cos - toTarget.f_82481_ * sin,
                    toTarget.f_82480_,
                    toTarget.f_82479_ * sin + toTarget.f_82481_ * cos);
        }
        double horiz = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        bomb.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        bomb.m_5602_(this);
        bomb.m_6686_(toTarget.f_82479_, toTarget.f_82480_ + horiz * liftFactor, toTarget.f_82481_,
                velocity, 3.0F);
        level.m_7967_(bomb);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12473_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    private void tickSinging(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
                6, 0.6D, 0.4D, 0.6D, 0.02D);
        // tickSinging runs before singLeft is decremented, so it sees the values 300 down to 1. A
        // note is launched on each multiple of ten, which gives 30 notes per song, each aimed at
        // whoever is nearest at that moment.
        if (this.singLeft % 10 == 0) {
            ServerPlayer victim = nearestPlayer(level, 48.0D);
            if (victim != null) {
                PinkNoteEntity note = new PinkNoteEntity(ModEntities.PINK_NOTE.get(), this, level);
                double ang = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                note.m_6034_(this.m_20185_() + Math.cos(ang) * 0.8D,
                        this.m_20186_() + 1.6D,
                        this.m_20189_() + Math.sin(ang) * 0.8D);
                note.setTarget(victim.m_20148_());
                Vec3 dir = victim.m_146892_().m_82546_(note.m_20182_());
                // Skips normalising a near-zero vector; in that case the note keeps whatever
                // motion it had when it was created.
                if (dir.m_82556_() > 1.0E-4D) {
                    note.m_20256_(dir.m_82541_().m_82490_(0.5D));
                }
                level.m_7967_(note);
            }
        }
    }

    /**
     * Places the soul 2 blocks from the boss at a random angle and at the boss's height, and
     * records its id so removeSoul can find it later.
     */
    private void summonSoul(ServerLevel level) {
        if (this.soulId != null) {
            removeSoul(level);
        }
        PinkSoulEntity soul = new PinkSoulEntity(ModEntities.PINK_SOUL.get(), level);
        double ang = this.f_19796_.m_188500_() * Math.PI * 2.0D;
        soul.m_7678_(this.m_20185_() + Math.cos(ang) * 2.0D, this.m_20186_(),
                this.m_20189_() + Math.sin(ang) * 2.0D, this.m_146908_(), 0.0F);
        soul.setOwner(this.m_20148_());
        level.m_7967_(soul);
        this.soulId = soul.m_20148_();
        level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                24, 0.6D, 0.8D, 0.6D, 0.02D);
    }

    private void removeSoul(ServerLevel level) {
        if (this.soulId == null) {
            return;
        }
        // If the soul is no longer found in the level, the id is still cleared below.
        Entity soul = level.m_8791_(this.soulId);
        if (soul != null) {
            soul.m_146870_();
        }
        this.soulId = null;
    }

    /**
     * The loop is started only for players not already hearing it, so calling this every update
     * does not restart the theme. Players who leave the 48-block box stay in engagedPlayers until
     * stopTheme runs.
     */
    private void tickTheme(ServerLevel level) {
        boolean inCombat = this.lastCombatTick > 0L
                && level.m_46467_() - this.lastCombatTick < DISENGAGE_TICKS;
        if (!inCombat) {
            stopTheme(level);
            return;
        }
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(48.0D))) {
            if (player.m_5833_() || !player.m_6084_()) {
                continue;
            }
            this.engagedPlayers.add(player.m_20148_());
            if (!SoundLoopManager.isActive(player, ModSounds.PINK_THEME.get())) {
                SoundLoopManager.start(player, ModSounds.PINK_THEME, PINK_LOOP_TICKS);
            }
        }
    }

    /**
     * Iterates over a copy of the set. Only loops that are the Pink theme are stopped, so another
     * loop a player has is left playing. If m_7654_ is null, the set is still cleared.
     */
    private void stopTheme(ServerLevel level) {
        if (this.engagedPlayers.isEmpty()) {
            return;
        }
        if (level.m_7654_() != null) {
            for (UUID id : new ArrayList<>(this.engagedPlayers)) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                if (player != null && SoundLoopManager.isActive(player, ModSounds.PINK_THEME.get())) {
                    SoundLoopManager.stop(player);
                }
            }
        }
        this.engagedPlayers.clear();
    }

    /**
     * Keeps the candidate with the smallest m_20280_ value below range * range; on equal values,
     * the player found first wins.
     */
    @Nullable
    private ServerPlayer nearestPlayer(ServerLevel level, double range) {
        ServerPlayer closest = null;
        double best = range * range;
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(range))) {
            if (player.m_5833_() || !player.m_6084_()) {
                continue;
            }
            double distance = player.m_20280_(this);
            if (distance < best) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    /**
     * Drops one CAT_STAFF stack and clears the soul and theme before the superclass runs.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
            this.m_19983_(new ItemStack(ModItems.CAT_STAFF.get()));
            removeSoul(level);
            stopTheme(level);
        }
        super.m_6667_(source);
    }

    /**
     * Repeats the cleanup from m_6667_, so a boss removed without dying still discards its soul
     * and stops its theme; the bar's m_7706_ is only called here.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
            removeSoul(level);
            stopTheme(level);
        }
        if (!this.m_9236_().f_46443_ && this.bossBar != null) {
            this.bossBar.m_7706_();
        }
        super.m_142687_(reason);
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
