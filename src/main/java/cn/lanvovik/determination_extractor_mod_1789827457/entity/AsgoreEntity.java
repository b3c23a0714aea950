/*
 * Runs a boss mob whose server-side living tick picks one behaviour per tick from persisted state
 * flags, checked in a fixed order: broken, intro, calmed, spared (friend), Dayun, then normal
 * combat with melee, eye flashes and fireball patterns. Each flag is kept twice, in synched entity
 * data and in persistent data, and the save and load overrides copy them through the tag. The
 * damage override catches a blow that would kill him in normal form and sends it to onFatalBlow,
 * which either turns him six-soul or breaks him. Mercy strikes while broken can spare him. Real
 * death runs a 160-tick animation that spawns and shatters a soul, hands out kill rewards and, in
 * six-soul form, drags the nearest player below the world.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BossBarManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * King Asgore boss.
 *
 * States:
 *  - normal boss (mountain_king theme while he has a target)
 *  - broken (a lethal blow leaves him at 1 HP, immobile and open to mercy)
 *  - spared (friend form: guards his owner or the nearest Frisk from monsters)
 *  - dayun (rides a blue pickup toward his target; asgore theme)
 *  - calmed (knocked away by Toriel; no longer fights)
 *  - six-soul (a lethal blow from a player with LOVE 20+ may trigger it;
 *    on death he drags the nearest player down)
 */
public class AsgoreEntity extends Monster {

    public static final float SCALE = 1.4F;
    public static final String TEXTURE = "textures/entity/asgore.png";

    /**
     * Holds the saviour's UUID as a string; onSpared writes it and getOwnerId parses it back,
     * returning null when it is missing or malformed.
     */
    public static final String OWNER_KEY = "dex_asgore_owner";
    public static final String FRIEND_KEY = "dex_asgore_friend";
    public static final String BROKEN_KEY = "dex_asgore_broken";
    public static final String DAYUN_KEY = "dex_asgore_dayun";
    public static final String LEVEL_KEY = "dex_asgore_level";
    /** Marks the blue pickup he rides in Dayun form. */
    public static final String PICKUP_KEY = "dex_dayun_pickup";

    // ---- Calmed / pie / six-soul ----
    /** Set once Toriel has knocked him away: he no longer fights. */
    public static final String CALMED_KEY = "dex_asgore_calmed";
    /** Set once a nearby pie eating has lowered his attack. */
    public static final String PIE_WEAKENED_KEY = "dex_asgore_pie_weakened";
    /** Six-soul form. */
    public static final String SIXSOUL_KEY = "dex_asgore_sixsoul";

    /**
     * becomeSixSoul writes these into the attribute base values; the health figure is also
     * returned by the max-health override, so it is not bound by the attribute's own limit.
     */
    private static final double SIXSOUL_HEALTH = 6_660_000.0;
    private static final double SIXSOUL_ATTACK = 666.0;
    private static final double SIXSOUL_ARMOR = 666.0;

    /**
     * In combat he stops and swings within this many blocks; in friend form the same distance
     * decides between swinging and closing in through keepDistance.
     */
    private static final double MELEE_REACH = 6.0;
    /**
     * Ticks between fireball patterns in normal and friend form; attackInterval uses 35 instead in
     * six-soul combat.
     */
    private static final int ATTACK_INTERVAL = 70;
    /**
     * Value eyeCooldown is reset to after each arming in normal form; eyeCooldownTicks uses 90 in
     * six-soul form.
     */
    private static final int EYE_COOLDOWN = 180;
    /**
     * The target must be no farther than this, measured as the square root of the squared
     * distance, for a new eye flash to be armed.
     */
    private static final double EYE_RANGE = 8.0;
    /**
     * Ticks between consecutive detonations, and also the delay from arming to the first one.
     */
    private static final int FLASH_SPACING = 10;
    private static final int FLASH_DAMAGE_DELAY = 8;
    /**
     * Damage dealt by one detonation to each entity it hits in the strip ahead of him.
     */
    private static final float SWEEP_DAMAGE = 80.0F;
    /**
     * Length of the custom death timeline in animTicks; at this value rewards are granted and he
     * is removed, and HELL_FINALE_TICK sits 8 ticks before it.
     */
    private static final int DEATH_ANIMATION_TICKS = 160;
    /**
     * Death-animation tick at which the dissolve particles stop, he turns invisible and the soul
     * may spawn; the soul's jitter and shatter ticks are counted from here.
     */
    private static final int SOUL_APPEAR_TICK = 100;
    /**
     * The search box for notifyPieEaten is the eating block's box grown by this many blocks on
     * every side.
     */
    private static final double PIE_WITNESS_RANGE = 24.0;

    // ---- Music ----
    private static final int MOUNTAIN_KING_INTERVAL = 1400;
    /**
     * Each interval goes to SoundLoopManager.start together with its track: this one with the
     * Dayun theme, the one above with the normal theme.
     */
    private static final int ASGORE_THEME_INTERVAL = 900;

    /**
     * Blue marks a flash that hits entities judged to have moved, orange one that hits entities
     * judged to be still; the same colour is used for the eye burst, the arc and the hit
     * particles.
     */
    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.2F, 0.45F, 1.0F), 1.3F);
    private static final DustParticleOptions ORANGE =
            new DustParticleOptions(new Vector3f(1.0F, 0.55F, 0.1F), 1.3F);

    /**
     * Each synched flag mirrors the persistent-data key of the same state; the setters write both
     * and each is-method accepts either, and the load override sets both from the tag.
     */
    private static final EntityDataAccessor<Boolean> DATA_BROKEN =
            SynchedEntityData.m_135353_(AsgoreEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FRIEND =
            SynchedEntityData.m_135353_(AsgoreEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_DAYUN =
            SynchedEntityData.m_135353_(AsgoreEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_CALMED =
            SynchedEntityData.m_135353_(AsgoreEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SIXSOUL =
            SynchedEntityData.m_135353_(AsgoreEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Pending eye flash, detonating at an absolute game tick.
     */
    private static final class Flash {
        /**
         * Game tick, on his own tick counter, at or after which tickFlashes detonates this flash.
         */
        final long at;
        /**
         * True makes the detonation hit movers, false makes it hit entities that stood still.
         */
        final boolean blue;
        Flash(long at, boolean blue) {
            this.at = at;
            this.blue = blue;
        }
    }

    /**
     * Counts ticks toward the next fireball pattern and resets to 0 when one fires; combat and
     * friendBehaviour share it, so a change of state carries the count over.
     */
    private int attackTimer;
    /**
     * Taken modulo 3 to pick line, rain, then fan in turn; also shared by combat and
     * friendBehaviour.
     */
    private int attackCycle;
    /**
     * Only decremented inside combat, so the cooldown only runs down while he has a target in
     * normal or six-soul form.
     */
    private int eyeCooldown;
    /**
     * Counts calls of the death-tick override and drives the whole death timeline, including the
     * hell-drag finale.
     */
    private int animTicks;
    private int deathQuoteIndex;
    /**
     * Pending detonations in scheduled order; beginEyeFlash clears the list, so arming again drops
     * any flash that has not fired yet.
     */
    private final List<Flash> flashes = new ArrayList<>();
    /**
     * Entity UUID mapped to its position at arming time; every flash of one arming compares
     * against these same positions, and the map is cleared when the last flash fires.
     */
    private final Map<UUID, Vec3> flashPositions = new HashMap<>();
    /**
     * Null before the soul appears and again after it shatters; a non-null value stops the death
     * tick from spawning a second one.
     */
    @Nullable private MonsterSoulEntity soul;
    /** Player who dealt the killing blow. */
    @Nullable private UUID killerId;
    /**
     * Created in the constructor, refreshed each server living tick with the health fraction, and
     * emptied on death and on removal.
     */
    @Nullable private ServerBossEvent bossBar;
    /** Six-soul hellish drag target. */
    @Nullable private UUID hellVictimId;

    /** Intro cutscene: walking in over this many ticks, speaking once. */
    public static final int INTRO_TICKS = 120;
    /**
     * The line is spoken once elapsed reaches 50, which with INTRO_TICKS at 120 is the 51st intro
     * tick.
     */
    private static final int INTRO_LINE_TICK = 50;
    /**
     * Remaining intro ticks; while above zero the living tick runs only tickIntro after the broken
     * check. None of the intro fields are written by the save override.
     */
    private int introTicks;
    private boolean introLineSpoken;
    /**
     * Without a destination, tickIntro still counts down, emits particles and speaks, but does not
     * move him.
     */
    private boolean introDestSet;
    private double introDestX;
    private double introDestY;
    private double introDestZ;

    public AsgoreEntity(EntityType<? extends AsgoreEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 500;
        // The Love Level is rolled only on the server side and stored under dex_lv_override, where
        // getAsgoreLevel reads it.
        if (!level.f_46443_) {
            // Pick this Asgore's Love Level once.
            this.getPersistentData().m_128405_("dex_lv_override", rollLevel());
        }
        // The bar is created on both sides, but only the server path of the living tick updates
        // it, since the client returns early there.
        this.bossBar = BossBarManager.create(
                this,
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
    }

    /** Roll his Love Level within the configured range. */
    private int rollLevel() {
        // When the configured maximum is below the minimum, hi equals lo and the roll always gives
        // lo. Example: min 10, max 20 adds a random offset below 11, giving 10 to 20.
        int lo = ModConfig.asgoreLevelMin();
        int hi = Math.max(lo, ModConfig.asgoreLevelMax());
        return lo + this.f_19796_.m_188503_(hi - lo + 1);
    }

    /** Asgore's Love Level, 15 when none was stored. */
    public int getAsgoreLevel() {
        // A missing key or any value of 0 or below reads as 15, so a level of 0 rolled from a
        // configured minimum of 0 also shows as 15.
        int overridden = this.getPersistentData().m_128451_("dex_lv_override");
        return overridden > 0 ? overridden : 15;
    }

    /**
     * Start the arrival cutscene: over {@link #INTRO_TICKS} ticks he moves
     * toward the destination and speaks once.
     */
    public void beginIntro(double destX, double destY, double destZ) {
        // Resetting introLineSpoken means a restarted intro speaks its line again.
        this.introDestX = destX;
        this.introDestY = destY;
        this.introDestZ = destZ;
        this.introDestSet = true;
        this.introTicks = INTRO_TICKS;
        this.introLineSpoken = false;
    }

    private boolean isIntro() {
        return this.introTicks > 0;
    }

    /** Rise and walk toward the destination, emit particles, and speak once. */
    private void tickIntro(ServerLevel level) {
        // elapsed is taken before the decrement, so the first call sees 0 and the last sees 119.
        int total = INTRO_TICKS;
        int elapsed = total - this.introTicks;
        this.introTicks--;

        // Motion: rise to the destination height, then walk the rest of the distance.
        if (this.introDestSet) {
            // He rises 0.06 blocks per tick and never overshoots the destination height.
            if (this.m_20186_() < this.introDestY) {
                this.m_6034_(this.m_20185_(), Math.min(this.introDestY, this.m_20186_() + 0.06), this.m_20189_());
            }
            double dx = this.introDestX - this.m_20185_();
            double dz = this.introDestZ - this.m_20189_();
            double dist2 = dx * dx + dz * dz;
            // 0.04 is 0.2 squared, so walking stops within 0.2 blocks of the destination; each
            // step moves 0.05 along the unit direction, at most 6 blocks over the whole intro.
            if (dist2 > 0.04) {
                double dist = Math.sqrt(dist2);
                this.m_6034_(this.m_20185_() + dx / dist * 0.05, this.m_20186_(), this.m_20189_() + dz / dist * 0.05);
            }
        }

        // Particle count grows as the intro progresses.
        double progress = elapsed / (double) total;
        // Example: elapsed 0 gives 6 particles, elapsed 60 gives 26, elapsed 119 gives 6 + 39 =
        // 45.
        int count = 6 + (int) (progress * 40);
        level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(),
                count, 0.5, 1.2, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                count, 0.6, 0.9, 0.6, 0.06);

        // One line, spoken once at INTRO_LINE_TICK.
        if (!this.introLineSpoken && elapsed >= INTRO_LINE_TICK) {
            this.introLineSpoken = true;
            // Sent as chat to every server player within 48 blocks of his bounding box.
            for (ServerPlayer watcher : level.m_45976_(ServerPlayer.class,
                    this.m_20191_().m_82400_(48.0))) {
                watcher.m_5661_(Component.m_237113_("人类……我很高兴遇见你……再见……"), false);
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
    }

    /**
     * The config is read whenever this builder runs; health, armour and attack come from it, and
     * the last three values are fixed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, ModConfig.asgoreHealth())
                .m_22268_(Attributes.f_22284_, ModConfig.asgoreArmor())
                .m_22268_(Attributes.f_22281_, ModConfig.asgoreAttack())
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All five flags start false; registering them here lets the is-methods and setters read
        // and write them at any later point.
        this.f_19804_.m_135372_(DATA_BROKEN, false);
        this.f_19804_.m_135372_(DATA_FRIEND, false);
        this.f_19804_.m_135372_(DATA_DAYUN, false);
        this.f_19804_.m_135372_(DATA_CALMED, false);
        this.f_19804_.m_135372_(DATA_SIXSOUL, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The melee goal runs alongside combat, which stops navigation and swings on its own
        // schedule within reach.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Players are chosen as targets at priority 1, ahead of Frisk at priority 2.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Frisk is a target as well.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, FriskEntity.class, true));
    }

    // ============================================================
    // States / data sync.
    // ============================================================

    public boolean isBroken() {
        // True if either copy is set; the persistent copy carries the state through saves, since
        // the save override writes this combined value.
        return this.f_19804_.m_135370_(DATA_BROKEN) || this.getPersistentData().m_128471_(BROKEN_KEY);
    }

    public boolean isFriendForm() {
        return this.f_19804_.m_135370_(DATA_FRIEND) || this.getPersistentData().m_128471_(FRIEND_KEY);
    }

    public boolean isDayun() {
        return this.f_19804_.m_135370_(DATA_DAYUN) || this.getPersistentData().m_128471_(DAYUN_KEY);
    }

    public boolean isCalmed() {
        return this.f_19804_.m_135370_(DATA_CALMED) || this.getPersistentData().m_128471_(CALMED_KEY);
    }

    public void setCalmed(boolean calmed) {
        // Both copies are written; turning calm on also drops the target and clears one more
        // entity reference, while turning it off changes only the flags.
        this.getPersistentData().m_128379_(CALMED_KEY, calmed);
        this.f_19804_.m_135381_(DATA_CALMED, calmed);
        if (calmed) {
            this.m_6710_(null);
            this.m_6703_(null);
        }
    }

    public boolean isSixSoul() {
        return this.f_19804_.m_135370_(DATA_SIXSOUL) || this.getPersistentData().m_128471_(SIXSOUL_KEY);
    }

    /** The max-health attribute stops at 1024, so six-soul form reads its 6,660,000 from here. */
    @Override
    public float m_21233_() {
        // Reads the six-soul flag on each call, so the value switches as soon as becomeSixSoul
        // sets the flag.
        return this.isSixSoul() ? (float) SIXSOUL_HEALTH : super.m_21233_();
    }

    /** Knocked away by Toriel: calmed, leaves Dayun form and is flung away from her. */
    public void beKnockedByToriel(TorielEntity toriel) {
        // Calm is set before leaving Dayun form, so no later tick runs combat or drives the
        // pickup.
        this.setCalmed(true);
        this.m_6710_(null);
        if (this.isDayun()) {
            this.setDayun(false);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                this.dismountAndDropPickup(serverLevel);
            }
        }
        // Direction is horizontal and away from Toriel; if the two stand within 0.01 blocks
        // (squared length below 1e-4) a random horizontal direction is used instead, then
        // normalised and scaled to 3.2 with 1.4 upward.
        double dx = this.m_20185_() - toriel.m_20185_();
        double dz = this.m_20189_() - toriel.m_20189_();
        Vec3 away = new Vec3(dx, 0.0, dz);
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(this.f_19796_.m_188500_() - 0.5, 0.0, this.f_19796_.m_188500_() - 0.5);
        }
        away = away.m_82541_();
        this.m_20334_(away.f_82479_ * 3.2, 1.4, away.f_82481_ * 3.2);
        this.f_19864_ = true;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    80, 0.9, 1.4, 0.9, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    30, 0.7, 1.2, 0.7, 0.05);
        }
    }

    /**
     * Six-soul roll on a lethal blow: a killer with LOVE 20 or more and a
     * 50 % chance. No-op if already six-soul, in Dayun form or spared.
     *
     * @return true if Asgore became six-soul
     */
    public boolean tryBecomeSixSoul(@Nullable ServerPlayer trigger) {
        // Already six-soul, Dayun or spared rules him out first; then a missing killer, a killer
        // below LOVE 20, and finally the coin toss.
        if (this.isSixSoul() || this.isDayun() || this.isFriendForm()) {
            return false;
        }
        if (trigger == null) {
            return false;
        }
        if (LoveSystem.getLevel(trigger) < 20) {
            return false;
        }
        // Only a random float below 0.5 gets past this check, an even chance.
        if (this.f_19796_.m_188501_() >= 0.5F) {
            return false;
        }
        this.becomeSixSoul(trigger);
        return true;
    }

    private void becomeSixSoul(ServerPlayer trigger) {
        // The six-soul flag is set before health is raised, so the max-health override already
        // returns 6,660,000 when health is set below.
        this.getPersistentData().m_128379_(SIXSOUL_KEY, true);
        this.f_19804_.m_135381_(DATA_SIXSOUL, true);
        // Leaving the broken state here keeps isBroken from freezing him in the living tick after
        // the transformation.
        this.getPersistentData().m_128379_(BROKEN_KEY, false);
        this.f_19804_.m_135381_(DATA_BROKEN, false);
        this.m_21195_(ModEffects.ASGORE_BROKEN.get());
        this.m_21557_(false);
        this.m_6710_(null);

        // Each attribute is skipped if absent; the base values, not modifiers, are replaced.
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22100_(SIXSOUL_HEALTH);
        }
        AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22100_(SIXSOUL_ATTACK);
        }
        AttributeInstance ar = this.m_21051_(Attributes.f_22284_);
        if (ar != null) {
            ar.m_22100_(SIXSOUL_ARMOR);
        }
        this.m_21153_((float) SIXSOUL_HEALTH);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    120, 1.2, 1.8, 1.2, 0.12);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.HOSTILE, 1.5F, 0.5F);
            for (ServerPlayer watcher : serverLevel.m_45976_(ServerPlayer.class,
                    this.m_20191_().m_82400_(64.0))) {
                watcher.m_5661_(
                        Component.m_237115_("message.determination_extractor_mod_1789827457.asgore_sixsoul"),
                        false);
            }
        }
        // Only the bar's title changes; colour and overlay stay as created.
        if (this.bossBar != null) {
            this.bossBar.m_6456_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.asgore_sixsoul_name"));
        }
    }

    public void setDayun(boolean dayun) {
        // Enabling Dayun on the server empties the main hand, and the living tick's re-equip skips
        // Dayun form, so the hand stays empty; turning it off re-equips only on the next living
        // tick.
        this.getPersistentData().m_128379_(DAYUN_KEY, dayun);
        this.f_19804_.m_135381_(DATA_DAYUN, dayun);
        if (dayun && !this.m_9236_().f_46443_) {
            this.equipTrident(false);
        }
    }

    /** Put the imperial trident in his main hand, or empty it. */
    private void equipTrident(boolean equip) {
        if (equip) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.IMPERIAL_TRIDENT.get()));
        } else {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    // ============================================================
    // Tick: state handling, attack patterns and music.
    // ============================================================

    @Override
    public void m_8107_() {
        // Order matters: the client returns at once, the broken check runs before the intro so a
        // broken Asgore is frozen rather than walking in, and calmed beats friend, which beats
        // Dayun.
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // No behaviour runs while dead or dying, which leaves the death timeline to the death-tick
        // override.
        if (this.m_21224_() || !this.m_6084_()) {
            return;
        }

        // Keep the trident in hand unless spared.
        if (!this.isFriendForm() && !this.isDayun() && this.m_21205_().m_41720_() != ModItems.IMPERIAL_TRIDENT.get()) {
            this.equipTrident(true);
        }

        // Broken: held still while the effect lasts, then recovers.
        if (this.isBroken()) {
            // While the effect lasts he is held in place each tick; once it expires exitBroken
            // heals him and normal handling resumes in the same tick.
            if (this.m_21023_(ModEffects.ASGORE_BROKEN.get())) {
                this.m_20256_(Vec3.f_82478_);
                this.m_21573_().m_26573_();
                return;
            }
            this.exitBroken();
        }

        // Arrival cutscene: no other behaviour until it is over.
        if (this.isIntro()) {
            this.m_20256_(Vec3.f_82478_);
            this.m_21573_().m_26573_();
            this.tickIntro(level);
            return;
        }

        // Drop dead targets; a nearby Toriel stops the fight.
        LivingEntity target = this.m_5448_();
        // A target that is no longer alive is dropped before anything reads it.
        if (target != null && !target.m_6084_()) {
            this.m_6710_(null);
            target = null;
        }
        // Toriel within 24 blocks of his box clears the target every tick, so the theme stops and
        // combat is skipped, but flashes already armed still detonate through tickFlashes.
        boolean torielNear = this.hasNearbyToriel(level);
        if (torielNear) {
            this.m_6710_(null);
            target = null;
        }

        // Not reached while broken or in the intro, which return earlier. Example: in six-soul
        // form at 3,330,000 health the bar shows 0.5.
        if (this.bossBar != null && this.m_21233_() > 0.0F) {
            BossBarManager.tick(this.bossBar, level, this, this.m_21223_() / this.m_21233_(), 64.0);
        }
        // Calm form also clears the target again each tick and stops the theme through playTheme.
        if (this.isCalmed()) {
            // Calmed: no target, no movement.
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.playTheme(level, false);
            return;
        }
        if (this.isFriendForm()) {
            this.friendBehaviour(level);
            this.playTheme(level, false);
            return;
        }
        if (this.isDayun()) {
            // target may be null here; dayunBehaviour then only makes sure he rides a pickup.
            this.dayunBehaviour(level, target);
            this.playTheme(level, true);
            return;
        }
        // The theme is updated before combat; flashes tick even with no target, so an armed
        // sequence finishes after the target is lost.
        this.playTheme(level, false);

        if (target != null) {
            this.combat(level, target);
        }
        this.tickFlashes(level);
    }
    private boolean hasNearbyToriel(ServerLevel level) {
        // Only whether the list is empty matters; any number of Toriels counts the same.
        return !level.m_45976_(TorielEntity.class, this.m_20191_().m_82400_(24.0)).isEmpty();
    }

    // ============================================================
    // Aggressive combat: melee, eye flashes and fireball volleys.
    // ============================================================

    private void combat(ServerLevel level, LivingEntity target) {
        // 1) Melee: within reach, stand and swing every 20 ticks.
        double dist = this.m_20270_(target);
        // Within reach he stops navigating and swings when his tick count is a multiple of 20,
        // once per 20 ticks; the sound plays only if the attack call returns true.
        if (dist <= MELEE_REACH) {
            this.m_21573_().m_26573_();
            if (this.f_19797_ % 20 == 0) {
                if (this.m_7327_(target)) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12316_, SoundSource.HOSTILE, 1.2F, 0.6F);
                }
            }
        }

        // 2) Eye flash: when within EYE_RANGE and off cooldown.
        double flatDist = Math.sqrt(this.m_20280_(target));
        // Arming sets eyeCooldown, and the decrement just below runs in the same tick, so 180
        // becomes 179 before the next check.
        if (flatDist <= EYE_RANGE && this.eyeCooldown <= 0) {
            this.beginEyeFlash(level);
        }
        if (this.eyeCooldown > 0) {
            this.eyeCooldown--;
        }

        // 3) Fireball patterns on a timer.
        this.attackTimer++;
        // Example: with attackCycle at 4, pattern is 1 and fireRain fires, then the counter
        // becomes 5 and the next pattern is the fan.
        if (this.attackTimer >= this.attackInterval()) {
            this.attackTimer = 0;
            int pattern = this.attackCycle++ % 3;
            switch (pattern) {
                case 0 -> this.fireLine(level, target);
                case 1 -> this.fireRain(level, target);
                default -> this.fireFan(level, target);
            }
        }
    }

    /** Six-soul form attacks twice as often. */
    private int attackInterval() {
        // 35 is half of ATTACK_INTERVAL, so six-soul patterns come twice as often.
        return this.isSixSoul() ? Math.max(1, 35) : ATTACK_INTERVAL;
    }

    /**
     * Six-soul form arms eye flashes again after 90 ticks instead of 180.
     */
    private int eyeCooldownTicks() {
        return this.isSixSoul() ? Math.max(1, 90) : EYE_COOLDOWN;
    }

    /**
     * Arm the eye flash: blue hits those who moved, orange hits those who
     * stood still. Detonations follow every {@link #FLASH_SPACING} ticks; the
     * positions of nearby entities are recorded to judge movement against.
     */
    private void beginEyeFlash(ServerLevel level) {
        // The detonation count is drawn from the configured range, clamped the same way as
        // rollLevel.
        int min = ModConfig.asgoreEyeFlashMin();
        int max = Math.max(min, ModConfig.asgoreEyeFlashMax());
        int count = min + this.f_19796_.m_188503_(max - min + 1);
        // Clearing both collections cancels any earlier sequence, so positions and flashes always
        // belong to one arming.
        this.flashes.clear();
        this.flashPositions.clear();
        // Positions are recorded for every living entity within 12 blocks of his box except
        // Asgores, including him.
        for (LivingEntity le : level.m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(12.0))) {
            if (le != this && !(le instanceof AsgoreEntity)) {
                this.flashPositions.put(le.m_20148_(), le.m_20182_());
            }
        }
        for (int i = 0; i < count; i++) {
            boolean blue = this.f_19796_.m_188499_();
            // Flash i detonates FLASH_SPACING × (i + 1) ticks after arming. Example: three flashes
            // armed at tick 1000 fire at 1010, 1020 and 1030, each with its own random colour.
            this.flashes.add(new Flash(this.f_19797_ + FLASH_SPACING + i * (long) FLASH_SPACING, blue));
        }
        this.eyeCooldown = eyeCooldownTicks();
    }

    /**
     * Detonate due flashes: effects at his eyes, and a strip up to 3 blocks
     * ahead of him that hurts entities according to the flash colour.
     */
    private void tickFlashes(ServerLevel level) {
        // Skipping an empty list avoids computing directions and querying entities when nothing is
        // pending.
        if (this.flashes.isEmpty()) {
            return;
        }
        // eyeY sits at 90% of his height; fwd comes from his yaw, and right is fwd turned a
        // quarter turn in the horizontal plane, giving the two axes of the strip test.
        double eyeY = this.m_20186_() + this.m_20206_() * 0.9;
        Vec3 fwd = Vec3.m_82498_(0.0F, this.m_146908_());
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        Iterator<Flash> it = this.flashes.iterator();
        while (it.hasNext()) {
            Flash flash = it.next();
            // Flashes not yet due are skipped; several that are due in the same tick each detonate
            // in turn.
            if (this.f_19797_ < flash.at) {
                continue;
            }
            DustParticleOptions colour = flash.blue ? BLUE : ORANGE;
            SimpleParticleType body = flash.blue ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_;

            // Detonate: particles at his eyes and in an arc up to 3 blocks ahead.
            level.m_8767_(colour, this.m_20185_(), eyeY, this.m_20189_(), 40, 0.6, 0.35, 0.6, 0.05);
            level.m_8767_(body, this.m_20185_(), eyeY, this.m_20189_(), 24, 0.5, 0.3, 0.5, 0.02);
            // Three rings at radius 1, 2 and 3 blocks, each with 9 points spread evenly either
            // side of his facing, give 27 particle bursts per detonation.
            double baseAngle = Math.atan2(fwd.f_82481_, fwd.f_82479_);
            for (int ring = 1; ring <= 3; ring++) {
                for (int step = -4; step <= 4; step++) {
                    double ang = baseAngle + step * 0.2617993877991494;
                    double px = this.m_20185_() + Math.cos(ang) * ring;
                    double pz = this.m_20189_() + Math.sin(ang) * ring;
                    level.m_8767_(colour, px, this.m_20186_() + 1.0, pz, 2, 0.05, 0.2, 0.05, 0.0);
                }
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    flash.blue ? SoundEvents.f_11736_ : SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 0.9F, flash.blue ? 1.6F : 0.8F);

            // Hit entities in the strip ahead: blue hits movers, orange hits those standing still.
            for (LivingEntity le : level.m_45976_(LivingEntity.class,
                    this.m_20191_().m_82400_(12.0))) {
                if (le == this || le instanceof AsgoreEntity) {
                    continue;
                }
                if (le instanceof ServerPlayer player && (player.m_7500_() || player.m_5833_())) {
                    continue;
                }
                // The strip is measured from his feet: from 0.5 behind to 3 ahead, within 1 block
                // to each side, and from 0.5 below to 2.5 above.
                Vec3 rel = le.m_20182_().m_82546_(this.m_20182_());
                double along = rel.f_82479_ * fwd.f_82479_ + rel.f_82481_ * fwd.f_82481_;
                double lateral = rel.f_82479_ * right.f_82479_ + rel.f_82481_ * right.f_82481_;
                double height = le.m_20186_() - this.m_20186_();
                if (along < -0.5 || along > 3.0 || Math.abs(lateral) > 1.0 || height < -0.5 || height > 2.5) {
                    continue;
                }
                Vec3 base = this.flashPositions.get(le.m_20148_());
                // An entity with no recorded position, displaced by more than about 0.22 blocks
                // (squared 0.05) since arming, or with a horizontal speed component above 0.02
                // counts as moved. Positions come from arming, so someone who stepped away once
                // still counts as moved for every later flash.
                boolean moved = base == null
                        || le.m_20182_().m_82557_(base) > 0.05
                        || Math.abs(le.m_20184_().f_82479_) > 0.02
                        || Math.abs(le.m_20184_().f_82481_) > 0.02;
                // Blue hits movers and orange hits still entities; each other entity in the strip
                // is left alone by that flash.
                boolean hit = flash.blue ? moved : !moved;
                if (hit) {
                    // The damage source names him as the attacking mob, and each hit deals the
                    // full SWEEP_DAMAGE of 80.
                    le.m_6469_(this.m_269291_().m_269333_(this), SWEEP_DAMAGE);
                    level.m_8767_(colour, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 10, 0.3, 0.5, 0.3, 0.02);
                }
            }

            // The flash is removed after one detonation; once the last is gone the recorded
            // positions are dropped so the next arming records afresh.
            it.remove();
            if (this.flashes.isEmpty()) {
                this.flashPositions.clear();
            }
        }
    }

    private void fireLine(ServerLevel level, LivingEntity target) {
        // Aims from his eye to the middle of the target's height; if the two coincide the look
        // vector is used so normalising never sees a zero vector.
        Vec3 eye = this.m_146892_();
        Vec3 dir = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(eye);
        if (dir.m_82556_() < 1.0E-4) {
            dir = this.m_20154_();
        }
        dir = dir.m_82541_();
        // Four fireballs start 0.6, 1.7, 2.8 and 3.9 blocks out along the same line, so they
        // arrive as a column.
        for (int i = 0; i < 4; i++) {
            Vec3 pos = eye.m_82549_(dir.m_82490_(0.6 + i * 1.1));
            spawnFireball(level, pos, dir, 0.45);
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    private void fireRain(ServerLevel level, LivingEntity target) {
        // Six fireballs start 8 blocks above the target, each offset by up to 2 blocks either way
        // on both horizontal axes, and fall straight down.
        for (int i = 0; i < 6; i++) {
            double ox = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            double oz = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            Vec3 pos = new Vec3(target.m_20185_() + ox, target.m_20186_() + 8.0, target.m_20189_() + oz);
            spawnFireball(level, pos, new Vec3(0, -1, 0), 0.5);
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11937_, SoundSource.HOSTILE, 1.0F, 1.4F);
    }

    private void fireFan(ServerLevel level, LivingEntity target) {
        Vec3 eye = this.m_146892_();
        double dx = target.m_20185_() - eye.f_82479_;
        double dz = target.m_20189_() - eye.f_82481_;
        // The bearing uses the target's feet, not its eyes; spreads of i × 0.16 for i from -2 to 2
        // give five shots between -0.32 and 0.32 radians.
        double base = Math.atan2(dz, dx);
        for (int i = -2; i <= 2; i++) {
            double angle = base + i * 0.16;
            // The small 0.05 upward part is added before normalising, so each shot climbs
            // slightly.
            Vec3 dir = new Vec3(Math.cos(angle), 0.05, Math.sin(angle)).m_82541_();
            spawnFireball(level, eye, dir, 0.42);
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    /**
     * The direction is normalised again here and each axis gets unit × speed × 0.25; for example
     * fireLine's 0.45 gives 0.1125 along the unit direction.
     */
    private void spawnFireball(ServerLevel level, Vec3 pos, Vec3 dir, double speed) {
        TorielFireballEntity fb = new TorielFireballEntity(ModEntities.TORIEL_FIREBALL.get(), level);
        fb.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // He is handed to the fireball before it is added to the level.
        fb.m_5602_(this);
        Vec3 unit = dir.m_82541_();
        fb.f_36813_ = unit.f_82479_ * speed * 0.25;
        fb.f_36814_ = unit.f_82480_ * speed * 0.25;
        fb.f_36815_ = unit.f_82481_ * speed * 0.25;
        level.m_7967_(fb);
    }

    // ============================================================
    // Dayun behaviour: riding a blue pickup toward the target.
    // ============================================================

    private void dayunBehaviour(ServerLevel level, LivingEntity target) {
        // 1) Ride a blue pickup, spawning one if needed.
        if (!(this.m_20202_() instanceof BluePickupEntity)) {
            // A new pickup is tagged with PICKUP_KEY, placed at his position and mounted with the
            // force flag set, whenever he is not already riding one.
            BluePickupEntity blue = new BluePickupEntity(ModEntities.BLUE_PICKUP.get(), level);
            blue.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            blue.getPersistentData().m_128379_(PICKUP_KEY, true);
            level.m_7967_(blue);
            this.m_7998_(blue, true);
        }

        // 2) Drive the pickup toward the target.
        if (target != null && this.m_20202_() instanceof BluePickupEntity blue) {
            // The pickup, not he, is given velocity: 1.1 horizontally toward the target, keeping
            // its own vertical speed; a target directly above or below (squared horizontal length
            // up to 1e-4) leaves it unchanged.
            Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
            if (dir.m_82556_() > 1.0E-4) {
                dir = dir.m_82541_();
                blue.m_20334_(dir.f_82479_ * 1.1, blue.m_20184_().f_82480_, dir.f_82481_ * 1.1);
                blue.f_19864_ = true;
            }
        }
    }

    /**
     * Get off the blue pickup, remove it and drop it as an item.
     */
    private void dismountAndDropPickup(ServerLevel level) {
        // Does nothing unless he rides a pickup; it is dismounted, discarded, and replaced by a
        // pickup item dropped at his block position.
        if (this.m_20202_() instanceof BluePickupEntity pickup) {
            this.m_8127_();
            pickup.m_146870_();
            Block.m_49840_(level, this.m_20183_(),
                    new ItemStack(ModItems.BLUE_PICKUP.get()));
        }
    }

    // ============================================================
    // Spared behaviour: guards the owner (or the nearest Frisk) from monsters.
    // ============================================================

    private void friendBehaviour(ServerLevel level) {
        // Runs each tick in friend form; the guarded player or Frisk decides where he stays and
        // whose surroundings are searched for threats.
        UUID ownerId = this.getOwnerId();
        ServerPlayer owner = null;
        // Only an owner online in this level is found. Otherwise, or with no owner, he guards the
        // nearest Frisk within 32 blocks, and does nothing more if there is none.
        if (ownerId != null && level.m_7654_() != null) {
            // Looks up the owner on the server's player list by UUID; an owner in another level
            // counts as absent.
            owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner != null && owner.m_9236_() != level) {
                owner = null;
            }
        }
        LivingEntity focus = owner != null ? owner : this.nearestFrisk(level);

        // Only monsters may be targeted.
        if (this.m_5448_() != null && !(this.m_5448_() instanceof Monster)) {
            // A target that is not a Monster, such as one kept from before he was spared, is
            // dropped.
            this.m_6710_(null);
        }

        if (focus != null) {
            // Stay near whoever he protects.
            this.keepDistance(focus, 5.0);
            // Threats are searched within 24 blocks of the guarded entity, and a new one is
            // adopted only when he has no target.
            Mob monster = this.nearestThreat(level, focus, 24.0);
            if (monster != null && this.m_5448_() == null) {
                this.m_6710_(monster);
            }

            LivingEntity fighting = this.m_5448_();
            // Beyond reach, keepDistance toward the target runs after keepDistance toward the
            // focus, so its velocity wins that tick; within reach the focus velocity stays.
            if (fighting != null) {
                double dist = this.m_20270_(fighting);
                if (dist <= MELEE_REACH) {
                    this.m_21573_().m_26573_();
                    if (this.f_19797_ % 20 == 0) {
                        this.m_7327_(fighting);
                    }
                } else {
                    this.keepDistance(fighting, MELEE_REACH);
                    this.attackTimer++;
                    // Fixed ATTACK_INTERVAL here, not attackInterval, so friend form never uses
                    // the six-soul rate.
                    if (this.attackTimer >= ATTACK_INTERVAL) {
                        this.attackTimer = 0;
                        switch (this.attackCycle++ % 3) {
                            case 0 -> this.fireLine(level, fighting);
                            case 1 -> this.fireRain(level, fighting);
                            default -> this.fireFan(level, fighting);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    public UUID getOwnerId() {
        // An empty or missing key and a string that is not a valid UUID both give null.
        String raw = this.getPersistentData().m_128461_(OWNER_KEY);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Nullable
    private LivingEntity nearestFrisk(ServerLevel level) {
        FriskEntity best = null;
        // 1024 is 32 squared, the same 32 blocks as the search box, so a Frisk must be closer than
        // that to be chosen.
        double bestD = 1024.0;
        for (FriskEntity candidate : level.m_45976_(FriskEntity.class, this.m_20191_().m_82400_(32.0))) {
            double d = candidate.m_20280_(this);
            if (d < bestD) {
                bestD = d;
                best = candidate;
            }
        }
        return best;
    }

    @Nullable
    private Mob nearestThreat(ServerLevel level, LivingEntity around, double range) {
        Mob best = null;
        // Starts at the range squared, so only mobs strictly closer than range to the guarded
        // entity can win.
        double bestD = range * range;
        for (Mob mob : level.m_45976_(Mob.class, around.m_20191_().m_82400_(range))) {
            // Any Monster but himself qualifies, including another Asgore.
            if (!(mob instanceof Monster) || mob == this) {
                continue;
            }
            double d = mob.m_20280_(around);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    /** Move to keep roughly the given horizontal distance (±2 blocks) from the target. */
    private void keepDistance(LivingEntity around, double distance) {
        // Navigation is stopped first so it does not fight the velocity set directly below.
        this.m_21573_().m_26573_();
        double dx = around.m_20185_() - this.m_20185_();
        double dz = around.m_20189_() - this.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double speed = 0.34;
        double mx = 0;
        double mz = 0;
        // The band is 2 blocks either side: for a distance of 5 he closes in beyond 7, backs off
        // under 3, and stands still between; the 0.001 guard avoids dividing by zero when on top
        // of the entity.
        if (dist > distance + 2.0) {
            mx = dx / dist * speed;
            mz = dz / dist * speed;
        } else if (dist < distance - 2.0 && dist > 0.001) {
            mx = -dx / dist * speed;
            mz = -dz / dist * speed;
        }
        // Horizontal speed is always 0.34 or 0; his vertical speed is kept so gravity and jumps
        // still apply.
        this.m_20334_(mx, this.m_20184_().f_82480_, mz);
        this.f_19864_ = true;
        // He keeps looking at the entity whether or not he moves.
        this.m_21563_().m_24960_(around, 30.0F, 30.0F);
    }

    // ============================================================
    // Mercy: spared outcome.
    // ============================================================

    /**
     * Called when a player spares Asgore. He stops fighting and becomes the
     * saviour's follower.
     */
    public void onSpared(@Nullable ServerPlayer saviour) {
        // Friend is set and broken cleared in both copies, the broken effect removed, and AI
        // turned back on, undoing enterBroken.
        this.getPersistentData().m_128379_(FRIEND_KEY, true);
        this.getPersistentData().m_128379_(BROKEN_KEY, false);
        this.f_19804_.m_135381_(DATA_FRIEND, true);
        this.f_19804_.m_135381_(DATA_BROKEN, false);
        this.m_21195_(ModEffects.ASGORE_BROKEN.get());
        this.m_21557_(false);
        // Back to full health.
        this.m_21153_(this.m_21233_());
        // With no saviour the owner key and follower link stay unchanged, and friendBehaviour
        // falls back to the nearest Frisk if none was set.
        if (saviour != null) {
            this.getPersistentData().m_128359_(OWNER_KEY, saviour.m_20149_());
            SaveManager.linkFollower(saviour, this);
        }
        this.m_6710_(null);
        this.m_21530_();
        // Particles only on the server side.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123750_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    40, 0.8, 1.2, 0.8, 0.02);
        }
    }

    /**
     * Mercy strike by a player: true damage while he is not broken; while
     * broken it adds mercy, and reaching {@link ModConfig#asgoreMercyThreshold()}
     * spares him.
     */
    public void onMercyStrike(ServerPlayer attacker) {
        // Once spared, mercy strikes have no effect at all.
        if (this.isFriendForm()) {
            return; // already spared
        }
        if (!this.isBroken()) {
            // Outside the broken state a mercy strike is a 20-point true-damage hit attributed to
            // the player.
            CombatHelper.applyTrueDamage(this, 20.0F, attacker);
            attacker.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.asgore_mercy_damage"), true);
            return;
        }
        // Each strike while broken adds 20. Example: with a threshold of 100 the fifth strike
        // reaches it and spares him; the chat line shows the running total against the threshold.
        int mercy = MercyManager.addMercy(this, 20);
        attacker.m_5661_(
                Component.m_237110_("message.determination_extractor_mod_1789827457.mercy",
                        this.m_5446_(), mercy, ModConfig.asgoreMercyThreshold()), true);
        if (mercy >= ModConfig.asgoreMercyThreshold()) {
            this.onSpared(attacker);
            attacker.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.asgore_spared"), true);
        }
    }

    /**
     * Caps incoming damage. A blow that would kill him in his normal form
     * leaves him at 1 HP and triggers {@link #onFatalBlow(ServerPlayer)}.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client side passes straight through to the parent handling.
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        // Example: 10,000 incoming damage in normal form is cut to 4,000 before anything else.
        float cap = this.isSixSoul()
                ? 100_000.0F
                : 4_000.0F;
        float accepted = Math.min(amount, cap);
        // Only a blow in normal form that would take all his remaining health is intercepted;
        // while broken, spared or six-soul the capped damage goes through, so he can die in those
        // states.
        if (!this.isBroken() && !this.isFriendForm() && !this.isSixSoul()
                && accepted >= this.m_21223_() && this.m_21223_() > 0.0F) {
            // The attacker is known only when the source's entity is a server player; otherwise
            // onFatalBlow gets null and six-soul cannot trigger.
            ServerPlayer attacker = source.m_7639_() instanceof ServerPlayer player ? player : null;
            // He takes his health minus one, never negative, and onFatalBlow then sets the final
            // health: 1 through enterBroken or 6,660,000 through becomeSixSoul.
            super.m_6469_(source, Math.max(0.0F, this.m_21223_() - 1.0F));
            if (!this.m_21224_()) {
                this.onFatalBlow(attacker);
            }
            // Returns true whenever the blow was intercepted, whatever the parent call returned.
            return true;
        }
        boolean changed = super.m_6469_(source, accepted);
        if (changed) {
            // After an accepted hit this field is set to 120 in six-soul form and to 20 otherwise.
            this.f_19802_ = this.isSixSoul() ? 120 : 20;
        }
        return changed;
    }


    /**
     * Called on a lethal blow: he may become six-soul
     * ({@link #tryBecomeSixSoul(ServerPlayer)}), otherwise he breaks.
     */
    public void onFatalBlow(@Nullable ServerPlayer killer) {
        // Spared and six-soul Asgores ignore it; otherwise the six-soul roll comes first and
        // breaking is the fallback.
        if (this.isFriendForm() || this.isSixSoul()) {
            return;
        }
        if (tryBecomeSixSoul(killer)) {
            return;
        }
        this.enterBroken();
    }

    /** Enter the broken state: 1 HP, no AI, and the broken effect for the configured time. */
    public void enterBroken() {
        // Does nothing when spared or six-soul; otherwise it can be called directly as well as
        // from onFatalBlow.
        if (this.isFriendForm() || this.isSixSoul()) {
            return;
        }
        this.m_21153_(1.0F);
        this.getPersistentData().m_128379_(BROKEN_KEY, true);
        this.f_19804_.m_135381_(DATA_BROKEN, true);
        this.m_21557_(true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        // The effect's duration comes from config; when it ends the living tick calls exitBroken.
        this.m_7292_(new MobEffectInstance(ModEffects.ASGORE_BROKEN.get(), ModConfig.asgoreBrokenTicks(), 0, false, true, true));

        // Dayun form leaves its pickup behind.
        if (this.isDayun() && this.m_9236_() instanceof ServerLevel serverLevel) {
            // The pickup is dropped but the Dayun flag stays set, so after recovery dayunBehaviour
            // spawns a fresh pickup.
            this.dismountAndDropPickup(serverLevel);
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123783_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    30, 0.6, 1.0, 0.6, 0.02);
            // Stop his battle themes.
            if (serverLevel.m_7654_() != null) {
                // Both battle themes are stopped for every player on the server, not just those
                // nearby.
                SoundLoopManager.stopTrackEverywhere(serverLevel.m_7654_(),
                        ModSounds.MOUNTAIN_KING);
                SoundLoopManager.stopTrackEverywhere(serverLevel.m_7654_(), ModSounds.ASGORE);
            }
        }
    }

    private void exitBroken() {
        // The broken key is removed rather than set to false, which reads back the same way.
        this.getPersistentData().m_128473_(BROKEN_KEY);
        this.f_19804_.m_135381_(DATA_BROKEN, false);
        this.m_21557_(false);
        this.m_21153_(this.m_21233_());
        // The dex_mercy key is cleared along with the broken state.
        this.getPersistentData().m_128473_("dex_mercy");
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    30, 0.7, 1.0, 0.7, 0.05);
        }
    }

    // ============================================================
    // Music: his theme for players within 64 blocks while he has a target.
    // ============================================================

    private void playTheme(ServerLevel level, boolean dayunTheme) {
        // He counts as in combat only with a target and not broken; the chosen track is started or
        // stopped for each nearby player, and the other track is left untouched.
        boolean inCombat = !this.isBroken() && this.m_5448_() != null;
        RegistryObject<SoundEvent> track = dayunTheme ? ModSounds.ASGORE : ModSounds.MOUNTAIN_KING;
        int interval = dayunTheme ? ASGORE_THEME_INTERVAL : MOUNTAIN_KING_INTERVAL;
        // Only players within 64 blocks of his box are checked each tick; players outside it are
        // not touched here.
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(64.0))) {
            if (inCombat) {
                if (!SoundLoopManager.isActive(player, track.get())) {
                    SoundLoopManager.start(player, track, interval);
                }
            } else if (SoundLoopManager.isActive(player, track.get())) {
                SoundLoopManager.stopTrack(player, track);
            }
        }
    }

    // ============================================================
    // Death animation: dissolve, a soul appears and shatters.
    // ============================================================

    @Override
    public void m_6667_(DamageSource source) {
        // The killer is recorded before the parent call so grantKillRewards can find them when the
        // animation ends.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer killer) {
            this.killerId = killer.m_20148_();
        }
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            if (serverLevel.m_7654_() != null) {
                SoundLoopManager.stopTrackEverywhere(serverLevel.m_7654_(),
                        ModSounds.MOUNTAIN_KING);
                SoundLoopManager.stopTrackEverywhere(serverLevel.m_7654_(), ModSounds.ASGORE);
                // The Papyrus theme is stopped for every player as well.
                SoundLoopManager.stopTrackEverywhere(serverLevel.m_7654_(), ModSounds.PAPYRUS_THEME);
            }
            if (this.bossBar != null) {
                // The bar loses all its players at death rather than waiting for removal.
                this.bossBar.m_7706_();
            }
            // The drag starts only in six-soul form, and its victim is then handled from the death
            // tick.
            if (this.isSixSoul()) {
                this.beginHellDrag(serverLevel);
            }
        }
    }

    /** Kill rewards for the killer: LOVE bonus, EXP and every soul except Determination (none when spared). */
    private void grantKillRewards(ServerLevel level) {
        // Spared Asgores, an unknown killer and a killer who has gone offline all get no rewards.
        if (this.isFriendForm() || this.killerId == null || level.m_7654_() == null) {
            return;
        }
        ServerPlayer killer = level.m_7654_().m_6846_().m_11259_(this.killerId);
        if (killer == null) {
            return;
        }
        // LOVE rises by the configured bonus and 300 EXP is added on top.
        LoveSystem.setLevel(killer, LoveSystem.getLevel(killer) + ModConfig.asgoreKillLvBonus());
        LoveSystem.addExp(killer, 300);
        // One stack of each soul quality except Determination is dropped at his block position.
        for (SoulQuality q : SoulQuality.values()) {
            if (q == SoulQuality.DETERMINATION) {
                continue;
            }
            Block.m_49840_(level, this.m_20183_(), q.createStack());
        }
    }

    @Override
    protected void m_6153_() {
        // Custom timeline: keep deathTime at 0 so vanilla's removal never fires.
        this.f_20919_ = 0;
        // Timeline: particles until 100, invisible and soul at 100, jitter from 104, shatter at
        // 124, hell-drag teleports from 152, rewards and removal at 160.
        this.animTicks++;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Dissolve over the first 100 ticks, then turn invisible.
            if (this.animTicks <= SOUL_APPEAR_TICK) {
                // The dissolve particles run every tick up to and including tick 100.
                serverLevel.m_8767_(ParticleTypes.f_123783_,
                        this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                        8, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.02);
                serverLevel.m_8767_(ParticleTypes.f_123790_,
                        this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                        5, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.02);
                // He turns invisible exactly at tick 100.
                if (this.animTicks == SOUL_APPEAR_TICK) {
                    this.m_6842_(true);
                }
            }

            // A soul appears once the body is gone (not in six-soul form).
            if (this.soul == null && !this.isSixSoul() && this.animTicks >= SOUL_APPEAR_TICK
                    && !this.m_213877_()) {
                // Creation may return null; the check runs again each later tick while no soul is
                // held.
                MonsterSoulEntity mark = MonsterSoulEntity.create(serverLevel, new Vec3(
                        this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_()));
                if (mark != null) {
                    this.soul = mark;
                    serverLevel.m_7967_(mark);
                }
            }

            // The soul jitters briefly, then shatters.
            if (this.soul != null && !this.soul.m_213877_()) {
                // From tick 104 to 123 the soul gets a small random horizontal shake and a slight
                // lift each tick; at 124 it shatters and the reference is cleared.
                if (this.animTicks >= SOUL_APPEAR_TICK + 24) {
                    this.soul.shatterAndDiscard();
                    this.soul = null;
                } else if (this.animTicks >= SOUL_APPEAR_TICK + 4) {
                    this.soul.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.16, 0.03,
                            (this.f_19796_.m_188500_() - 0.5) * 0.16);
                    this.soul.f_19864_ = true;
                }
            }

            if (this.isSixSoul()) {
                // Every death tick in six-soul form, whether or not a victim was found.
                this.tickHellDrag(serverLevel);
            }

            // Complete the animation: rewards, death event, removal.
            if (this.animTicks >= DEATH_ANIMATION_TICKS && !this.m_213877_()) {
                // A pickup he still rides is dropped before rewards are given and he is removed.
                if (this.m_20202_() instanceof BluePickupEntity) {
                    this.dismountAndDropPickup(serverLevel);
                }
                this.grantKillRewards(serverLevel);
                // Entity event 60 is broadcast before removal with reason KILLED.
                serverLevel.m_7605_(this, (byte) 60);
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
    }

    // ============================================================
    // Six-soul death: dragging a victim down.
    // ============================================================

    /**
     * Burst of fire on death; the nearest survival player within 32 blocks
     * becomes the victim of {@link #tickHellDrag}.
     */
    private void beginHellDrag(ServerLevel level) {
        // The burst and sound play even when no victim is found.
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                200, 2.0, 3.0, 2.0, 0.35);
        level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                80, 1.6, 2.6, 1.6, 0.1);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12556_, SoundSource.HOSTILE, 2.0F, 0.5F);

        ServerPlayer best = null;
        double bestD = 1024.0;
        // The victim is the nearest player within 32 blocks of his box who is alive and not
        // excluded by the two flags checked; 1024 is 32 squared.
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(32.0))) {
            if (p.m_7500_() || p.m_5833_() || !p.m_6084_()) {
                continue;
            }
            double d = p.m_20280_(this);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        // Without a victim hellVictimId stays null and tickHellDrag returns at once.
        if (best == null) {
            return;
        }
        this.hellVictimId = best.m_20148_();
        best.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.asgore_hell_drag"), false);
    }

    /** Animation tick at which the victim is sent below the world. */
    private static final int HELL_FINALE_TICK =
            DEATH_ANIMATION_TICKS - 8;

    /**
     * Ring the victim with fire and pull them toward him and downward; at the
     * finale they are teleported far below the world's minimum height.
     */
    private void tickHellDrag(ServerLevel level) {
        // Does nothing unless the stored victim is found in this level as a live server player, so
        // a victim who left or died stops the effect.
        if (this.hellVictimId == null) {
            return;
        }
        if (!(level.m_46003_(this.hellVictimId) instanceof ServerPlayer victim) || !victim.m_6084_()) {
            return;
        }
        double ring = 2.6;
        // Six fire points at equal angles around the victim, stacked 0.5 blocks apart in height,
        // turning 0.5 radians per game tick.
        for (int i = 0; i < 6; i++) {
            double ang = this.f_19797_ * 0.5 + i * (Math.PI / 3.0);
            level.m_8767_(ParticleTypes.f_123744_,
                    victim.m_20185_() + Math.cos(ang) * ring, victim.m_20186_() + i * 0.5, victim.m_20189_() + Math.sin(ang) * ring,
                    6, 0.15, 0.25, 0.15, 0.03);
            level.m_8767_(ParticleTypes.f_123756_,
                    victim.m_20185_() + Math.cos(ang) * ring * 0.7, victim.m_20186_() + i * 0.5, victim.m_20189_() + Math.sin(ang) * ring * 0.7,
                    2, 0.05, 0.1, 0.05, 0.0);
        }
        // Pull toward him, always downward.
        Vec3 pull = new Vec3(
                this.m_20185_() - victim.m_20185_(), this.m_20186_() - victim.m_20186_(), this.m_20189_() - victim.m_20189_());
        // The pull toward him is scaled to 0.5; if the two nearly coincide the short raw vector is
        // used.
        if (pull.m_82556_() > 1.0E-4) {
            pull = pull.m_82541_().m_82490_(0.5);
        }
        // Vertical speed is at most -0.5 and lower when the pull already points down. Example:
        // level with him, the pull's vertical part 0 becomes -0.4, and the minimum gives -0.5.
        victim.m_20334_(pull.f_82479_, Math.min(-0.5, pull.f_82480_ - 0.4), pull.f_82481_);
        victim.f_19864_ = true;
        victim.m_183634_();
        // From tick 152 until removal at 160 the victim is teleported each tick to 80 blocks below
        // the level's minimum height, keeping x, z and rotation.
        if (this.animTicks >= HELL_FINALE_TICK) {
            victim.m_8999_(level, victim.m_20185_(), level.m_141937_() - 80.0, victim.m_20189_(),
                    victim.m_146908_(), victim.m_146909_());
        }
    }

    // ============================================================
    // NBT.
    // ============================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Each flag is saved from its is-method, so a state set in either copy is written as true.
        tag.m_128379_(BROKEN_KEY, this.isBroken());
        tag.m_128379_(FRIEND_KEY, this.isFriendForm());
        tag.m_128379_(DAYUN_KEY, this.isDayun());
        tag.m_128379_(CALMED_KEY, this.isCalmed());
        // The pie flag has no synched copy and is read straight from persistent data.
        tag.m_128379_(PIE_WEAKENED_KEY, this.getPersistentData().m_128471_(PIE_WEAKENED_KEY));
        tag.m_128379_(SIXSOUL_KEY, this.isSixSoul());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Loading writes every flag into both persistent data and synched data, so the is-methods
        // and the client agree after a reload.
        super.m_7378_(tag);
        this.getPersistentData().m_128379_(BROKEN_KEY, tag.m_128471_(BROKEN_KEY));
        this.getPersistentData().m_128379_(FRIEND_KEY, tag.m_128471_(FRIEND_KEY));
        this.getPersistentData().m_128379_(DAYUN_KEY, tag.m_128471_(DAYUN_KEY));
        this.getPersistentData().m_128379_(CALMED_KEY, tag.m_128471_(CALMED_KEY));
        this.getPersistentData().m_128379_(PIE_WEAKENED_KEY, tag.m_128471_(PIE_WEAKENED_KEY));
        this.getPersistentData().m_128379_(SIXSOUL_KEY, tag.m_128471_(SIXSOUL_KEY));
        this.f_19804_.m_135381_(DATA_BROKEN, tag.m_128471_(BROKEN_KEY));
        this.f_19804_.m_135381_(DATA_FRIEND, tag.m_128471_(FRIEND_KEY));
        this.f_19804_.m_135381_(DATA_DAYUN, tag.m_128471_(DAYUN_KEY));
        this.f_19804_.m_135381_(DATA_CALMED, tag.m_128471_(CALMED_KEY));
        this.f_19804_.m_135381_(DATA_SIXSOUL, tag.m_128471_(SIXSOUL_KEY));
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The bar loses its players on the server before the parent removal runs, for every
        // removal reason.
        if (!this.m_9236_().f_46443_ && this.bossBar != null) {
            this.bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    /**
     * Called when a player eats pie at the given position. The first nearby
     * Asgore that is not yet weakened, calmed, spared or six-soul permanently
     * loses 20% of his base attack.
     */
    public static void notifyPieEaten(ServerPlayer eater, BlockPos pos) {
        // Works only when the eater is in a server level; the search box is the eating block grown
        // by PIE_WITNESS_RANGE.
        if (!(eater.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (AsgoreEntity asgore : level.m_45976_(AsgoreEntity.class,
                new AABB(pos).m_82400_(PIE_WITNESS_RANGE))) {
            // Spared, calmed, six-soul and already-weakened Asgores are passed over, so each one
            // can be weakened once at most.
            if (asgore.isFriendForm() || asgore.isCalmed() || asgore.isSixSoul()) {
                continue;
            }
            if (asgore.getPersistentData().m_128471_(PIE_WEAKENED_KEY)) {
                continue;
            }
            asgore.getPersistentData().m_128379_(PIE_WEAKENED_KEY, true);
            AttributeInstance atk = asgore.m_21051_(Attributes.f_22281_);
            if (atk != null) {
                // The base attack is multiplied by 0.8, for example 50 becomes 40; becomeSixSoul
                // later overwrites it with 666.
                atk.m_22100_(atk.m_22115_() * 0.80);
            }
            level.m_8767_(ParticleTypes.f_123750_,
                    asgore.m_20185_(), asgore.m_20186_() + asgore.m_20206_() * 0.6, asgore.m_20189_(),
                    20, 0.5, 0.8, 0.5, 0.02);
            for (ServerPlayer watcher : level.m_45976_(ServerPlayer.class,
                    asgore.m_20191_().m_82400_(32.0))) {
                watcher.m_5661_(
                        Component.m_237115_("message.determination_extractor_mod_1789827457.asgore_pie_weaken"),
                        false);
            }
            // Only the first eligible Asgore found is weakened per pie eaten.
            break;
        }
    }

    @Override
    public boolean m_6785_(double distance) {
        // Returns false for every distance.
        return false;
    }

    @Override
    public boolean m_8023_() {
        // Returns true in all cases.
        return true;
    }
}
