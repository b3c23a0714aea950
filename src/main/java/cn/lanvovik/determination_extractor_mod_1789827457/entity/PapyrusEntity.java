/*
 * Drives a hostile boss mob through a scripted intro, timed bone, trap and "cool" attacks, a
 * multi-stage death sequence, and a friend form it switches to once spared. A server-only per-tick
 * method first runs the intro, then the theme music, then either the friend routine or combat
 * against the current target. Its damage never kills directly: dealPapyrusDamage sets health and,
 * at the threshold, sends players home, spares other mobs or discards Chara. Persistent-data flags
 * (friend, give-up, Frisk-friendly, return count) carry state between this entity, its victims,
 * the target goals and save/load.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BossBarManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PapyrusEntity extends Monster {

    public static final String TEXTURE = "textures/entity/papyrus.png";
    /**
     * Persistent-data flag read by isFriendForm; once set, player targeting stops, combat is
     * replaced by friendBehaviour and damage is no longer capped.
     */
    public static final String FRIEND_KEY = "dex_papyrus_friend";

    private static final String KILLER_KEY = "dex_papyrus_killer";
    /**
     * Per-player counter of times sendPlayerHome has run; the third return sets GIVEUP_KEY.
     */
    private static final String RETURN_COUNT_KEY = "dex_papyrus_return";
    /**
     * Set on a player after three returns; the player target goal's predicate then ignores that
     * player.
     */
    private static final String GIVEUP_KEY = "dex_papyrus_giveup";
    public static final String FRISK_FRIENDLY_KEY = "dex_papyrus_frisk_friendly";

    /**
     * Every new instance starts with this many intro ticks, so combat and the theme wait 120 ticks
     * unless a loaded tag overrides the count.
     */
    public static final int INTRO_TICKS = 120;
    /**
     * Elapsed intro ticks at which each matching entry of INTRO_LINES is broadcast; both arrays
     * must stay the same length.
     */
    private static final int INTRO_LINE_TICKS[] = {10, 30, 50, 70};
    private static final String INTRO_LINES[] = {
            "message.determination_extractor_mod_1789827457.papyrus_intro_1",
            "message.determination_extractor_mod_1789827457.papyrus_intro_2",
            "message.determination_extractor_mod_1789827457.papyrus_intro_3",
            "message.determination_extractor_mod_1789827457.papyrus_intro_4"
    };

    /**
     * Death sequence lengths: soul particles run until tick 80, then the body hides and the head
     * drops; removal happens at tick 160.
     */
    private static final int DEATH_TICKS = 160;
    private static final int SOUL_APPEAR_TICK = 80;

    /**
     * Intervals in ticks for the independent combat timers; KEEP_DISTANCE is the ranged spacing,
     * with a tolerance of two blocks either way.
     */
    private static final int GROUND_BONE_INTERVAL = 40;
    private static final int COOL_INTERVAL = 300;
    private static final int TRAP_INTERVAL = 220;
    private static final double KEEP_DISTANCE = 10.0;

    private int introTicks = INTRO_TICKS;
    /**
     * Not saved, so after a reload it restarts at 0 and the while loop in tickIntro resends every
     * line whose tick has already passed.
     */
    private int introLineIndex;
    private double introDestX;
    private double introDestY;
    private double introDestZ;
    private boolean introDestSet;

    private int boneTimer;
    private int coolTimer;
    private int trapTimer;
    /**
     * Shared by combat (45-tick alternate attack) and friendBehaviour (40-tick bones), so
     * switching modes carries over its partial count.
     */
    private int attackTimer;
    private int attackCycle;

    private int animTicks;
    private int deathQuoteIndex;
    private @Nullable UUID killerId;
    /**
     * Item display spawned at the soul tick; kept so the death sequence can discard it at
     * DEATH_TICKS.
     */
    private @Nullable Entity headDisplay;

    private @Nullable ServerBossEvent bossBar;

    public PapyrusEntity(EntityType<? extends PapyrusEntity> type, Level level) {
        super(type, level);
        // Set up before the boss bar so the mob persists and gives no experience reward of its
        // own; the killer is instead rewarded through LoveSystem at the end of the death sequence.
        this.m_21530_();
        this.f_21364_ = 0;
        this.bossBar = BossBarManager.create(this, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /**
     * Reads health, armour and attack from ModConfig at the moment of the call, so config values
     * take effect only where the attribute builder is built afterwards.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, ModConfig.papyrusHealth())
                .m_22268_(Attributes.f_22284_, ModConfig.papyrusArmor())
                .m_22268_(Attributes.f_22281_, ModConfig.papyrusAttack())
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8099_() {
        // Movement goals: float, melee-chase, then idle looking at players within 32 blocks and
        // looking around.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Players are targeted only while hostile and only until they carry the give-up flag;
        // Frisk until flagged friendly; Chara always.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true,
                e -> !isFriendForm() && !e.getPersistentData().m_128471_(GIVEUP_KEY)));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, FriskEntity.class, true,
                e -> !e.getPersistentData().m_128471_(FRISK_FRIENDLY_KEY)));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, CharaBossEntity.class, true));
    }

    public boolean isFriendForm() {
        return this.getPersistentData().m_128471_(FRIEND_KEY);
    }

    /**
     * Resets the intro timer and sets a walk-in destination; introLineIndex is not reset, so lines
     * already sent are not sent again.
     */
    public void beginIntro(double x, double y, double z) {
        this.introTicks = INTRO_TICKS;
        this.introDestX = x;
        this.introDestY = y;
        this.introDestZ = z;
        this.introDestSet = true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // All remaining logic is server-side, which makes the ServerLevel cast below valid.
        if (this.m_9236_().f_46443_) return;
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Dying or removed entities skip everything; their ticks are handled by the death-sequence
        // override instead.
        if (this.m_21224_() || !this.m_6084_()) return;

        // The guard avoids division by zero; progress is current over maximum health, e.g. 150 of
        // 300 gives 0.5, shown to players within 64 blocks.
        if (this.bossBar != null && this.m_21233_() > 0f) {
            BossBarManager.tick(this.bossBar, sl, this,
                    this.m_21223_() / this.m_21233_(), 64.0);
        }
        // While the intro runs, music, friend behaviour and combat are all skipped.
        if (this.introTicks > 0) {
            tickIntro(sl);
            return;
        }
        playTheme(sl);

        if (isFriendForm()) {
            friendBehaviour(sl);
            return;
        }

        LivingEntity target = this.m_5448_();
        // A dead target is dropped so combat never acts on it.
        if (target != null && !target.m_6084_()) {
            this.m_6710_(null);
            target = null;
        }
        if (target == null) {
            return;
        }
        combat(sl, target);
    }

    /**
     * Melee when within 3 blocks, otherwise hover at range; three independent timers fire bones,
     * the cool attack and traps, plus an alternating ranged attack only at range.
     */
    private void combat(ServerLevel sl, LivingEntity target) {
        double dist = this.m_20270_(target);
        if (dist <= 3.0) {
            this.m_21573_().m_26573_();
            // Strikes at most once per 20 ticks, using the entity's age counter rather than its
            // own timer.
            if (this.f_19797_ % 20 == 0) {
                this.m_7327_(target);
            }
        } else {
            keepDistance(target);
        }

        // Each timer counts only ticks spent in combat, so e.g. the trap fires on every 220th
        // combat tick.
        if (++this.boneTimer >= GROUND_BONE_INTERVAL) {
            this.boneTimer = 0;
            summonGroundBones(sl, target);
        }
        if (++this.coolTimer >= COOL_INTERVAL) {
            this.coolTimer = 0;
            coolAttack(sl, target);
        }
        if (++this.trapTimer >= TRAP_INTERVAL) {
            this.trapTimer = 0;
            placeTrap(sl, target);
        }

        // In melee range the alternate attack timer does not advance.
        if (dist <= 3.0) return;
        if (++this.attackTimer >= 45) {
            this.attackTimer = 0;
            // Post-increment alternates: cycle 0 gives ground bones, cycle 1 a blue volley, cycle
            // 2 ground bones again, each 45 ticks apart.
            switch (this.attackCycle++ % 2) {
                case 0 -> summonGroundBones(sl, target);
                default -> blueVolley(sl, target);
            }
        }
    }

    private void keepDistance(LivingEntity target) {
        keepDistance(target, KEEP_DISTANCE);
    }

    /**
     * Sets horizontal velocity directly at 0.32 per tick inside a band of distance plus or minus
     * 2: with 10, it closes in beyond 12 blocks, backs away under 8, and stops in between.
     */
    private void keepDistance(LivingEntity target, double distance) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        final double speed = 0.32;
        double mx = 0.0;
        double mz = 0.0;
        if (horiz > distance + 2.0) {
            mx = (dx / horiz) * speed;
            mz = (dz / horiz) * speed;
        } else if (horiz < distance - 2.0 && horiz > 0.001) {
            mx = (-dx / horiz) * speed;
            mz = (-dz / horiz) * speed;
        }
        // Vertical velocity is kept so gravity and jumping still apply.
        this.m_20334_(mx, this.m_20184_().f_82480_, mz);
        // Flags the changed velocity so it is sent to clients this tick.
        this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    private void summonGroundBones(ServerLevel sl, LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
        // If the target is almost directly above or below, the bones follow the entity's facing
        // yaw instead.
        if (dir.m_82556_() < 1.0E-4) dir = Vec3.m_82498_(0, this.m_146908_());
        dir = dir.m_82541_();

        // One to three bones spaced 1.6 apart from 2 blocks out, e.g. three bones land at 2.0, 3.6
        // and 5.2 blocks toward the target.
        int count = 1 + this.f_19796_.m_188503_(3);
        for (int i = 0; i < count; i++) {
            double offset = 1.6 * i;
            double x = this.m_20185_() + dir.f_82479_ * (2.0 + offset);
            double z = this.m_20189_() + dir.f_82481_ * (2.0 + offset);
            int groundY = groundY(sl, x, z);
            float length = 1.0f + this.f_19796_.m_188503_(5);
            spawnBone(sl, x, groundY, z, dir.f_82479_, dir.f_82481_, length, true, 12f);
        }
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11711_, SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    private void blueVolley(ServerLevel sl, LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
        // Same fallback idea as ground bones but using the look vector; always three bones at 2.0,
        // 3.4 and 4.8 blocks.
        if (dir.m_82556_() < 1.0E-4) dir = this.m_20154_();
        dir = dir.m_82541_();

        for (int i = 0; i < 3; i++) {
            double x = this.m_20185_() + dir.f_82479_ * (2.0 + i * 1.4);
            double z = this.m_20189_() + dir.f_82481_ * (2.0 + i * 1.4);
            int groundY = groundY(sl, x, z);
            float length = 1.0f + this.f_19796_.m_188503_(5);
            spawnBone(sl, x, groundY, z, dir.f_82479_, dir.f_82481_, length, true, 12f);
        }
    }

    private void coolAttack(ServerLevel sl, LivingEntity target) {
        // Aims along the entity's own yaw, not at the target; right is that direction turned 90
        // degrees horizontally.
        Vec3 fwd = Vec3.m_82498_(0, this.m_146908_());
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        for (int i = 0; i < 4; i++) {
            // Four bones 6 blocks ahead, spread sideways at -2.4, -0.8, 0.8 and 2.4 blocks from
            // the centre line.
            double x = this.m_20185_() + fwd.f_82479_ * 6.0 + right.f_82479_ * (i - 1.5) * 1.6;
            double z = this.m_20189_() + fwd.f_82481_ * 6.0 + right.f_82481_ * (i - 1.5) * 1.6;

            int groundY = groundY(sl, x, z);
            // Unlike the other attacks these bones use fixed direction (0, 1), length 3, the
            // non-blue form and 100 damage.
            spawnBone(sl, x, groundY, z,
                    0.0, 1.0, 3.0f, false, 100.0f);
        }
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12558_, SoundSource.HOSTILE, 1.0f, 0.6f);

        // Players within 48 blocks of the bounding box get the chat line.
        for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))) {
            p.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.papyrus_cool"), false);
        }
    }

    private void placeTrap(ServerLevel sl, LivingEntity target) {
        // Random offset of up to 3 blocks on each axis around the target.
        double ox = (this.f_19796_.m_188500_() - 0.5) * 6.0;
        double oz = (this.f_19796_.m_188500_() - 0.5) * 6.0;
        double x = target.m_20185_() + ox;
        double z = target.m_20189_() + oz;
        int groundY = groundY(sl, x, z);
        BlockPos pos = new BlockPos((int) Math.floor(x), groundY, (int) Math.floor(z));

        // Only air or a replaceable block is overwritten; anything else cancels the trap silently.
        if (!sl.m_8055_(pos).m_60795_()
                && !sl.m_8055_(pos).m_247087_()) {
            return;
        }
        // Even chance between the two trap blocks, placed in their default state.
        boolean spaghetti = this.f_19796_.m_188499_();
        sl.m_46597_(pos,
                (spaghetti
                        ? ModBlocks.PAPYRUS_SPAGHETTI
                        : ModBlocks.PAPYRUS_ORB)
                        .get().m_49966_());
    }

    private void spawnBone(ServerLevel sl, double x, double y, double z,
                           double dirX, double dirZ, float length, boolean blue, float damage) {
        PapyrusBoneEntity bone = new PapyrusBoneEntity(
                ModEntities.PAPYRUS_BONE.get(), sl);
        bone.m_6034_(x, y, z);
        // Only a friend-form bone carries the owner id; an empty or missing id is passed as null.
        String owner = isFriendForm() ? this.getPersistentData().m_128461_("dex_owner") : null;
        bone.configure(dirX, dirZ, length, blue, damage, this,
                owner == null || owner.isEmpty() ? null : owner);
        sl.m_7967_(bone);

        // Particle column centred at half the bone's length, spread scaled to that length.
        sl.m_8767_(blue ? ParticleTypes.f_123745_ : ParticleTypes.f_123797_,
                x, y + length * 0.5, z, 12, 0.3, length * 0.4, 0.3, 0.02);
    }

    /**
     * Scans downward from the top of the build height and returns one above the first block with a
     * non-empty collision shape; if the column is empty, the top Y is returned.
     */
    private static int groundY(ServerLevel sl, double x, double z) {
        BlockPos top = BlockPos.m_274561_(x, sl.m_151558_() - 1, z);
        for (int y = sl.m_151558_() - 1; y > sl.m_141937_(); y--) {
            BlockPos p = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
            if (!sl.m_8055_(p).m_60812_(sl, p).m_83281_()) {
                return y + 1;
            }
        }
        return top.m_123342_();
    }

    private void friendBehaviour(ServerLevel sl) {
        ServerPlayer owner = null;
        // The owner is stored as a UUID string; an empty value or a malformed string leaves owner
        // null and the method does nothing useful.
        String ownerId = this.getPersistentData().m_128461_("dex_owner");
        if (!ownerId.isEmpty() && sl.m_7654_() != null) {
            try {
                owner = sl.m_7654_().m_6846_().m_11259_(UUID.fromString(ownerId));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // An owner in another level counts as not found.
        LivingEntity protect = owner != null && owner.m_9236_() == sl ? owner : null;

        // In friend form only monsters are valid targets, so any other target is dropped.
        if (this.m_5448_() != null && !(this.m_5448_() instanceof Monster)) {
            this.m_6710_(null);
        }
        if (protect != null) {
            // A new threat is picked only when idle, so an existing fight is never switched away
            // from.
            Mob threat = nearestThreat(sl, protect);
            if (threat != null && this.m_5448_() == null) {
                this.m_6710_(threat);
            }
            LivingEntity current = this.m_5448_();
            if (current != null) {
                keepDistance(current);
                double dist = this.m_20270_(current);
                if (dist <= 3.0) {
                    if (this.f_19797_ % 20 == 0) this.m_7327_(current);
                } else {
                    if (++this.attackTimer >= 40) {
                        this.attackTimer = 0;
                        summonGroundBones(sl, current);
                    }
                }
            } else {
                // With nothing to fight it stays near the owner: the band is 1 to 5 blocks, beyond
                // which it walks back.
                keepDistance(protect, 3.0);
            }
        }
    }

    private @Nullable Mob nearestThreat(ServerLevel sl, LivingEntity protect) {
        Mob best = null;
        // Starting at 24 squared makes the squared-distance check reject the box corners, so only
        // monsters within a true 24-block radius count.
        double bestDistance = 24.0 * 24.0;
        for (Mob m : sl.m_45976_(Mob.class, protect.m_20191_().m_82400_(24.0))) {
            if (!(m instanceof Monster)) continue;
            if (m == this) continue;
            // Any mob with an owner entry, such as another follower, is never treated as a threat.
            if (m.getPersistentData().m_128441_("dex_owner")) continue;
            double d = m.m_20280_(protect);
            if (d < bestDistance) {
                bestDistance = d;
                best = m;
            }
        }
        return best;
    }

    /**
     * Switches permanently to friend form, fully heals, optionally links a follower, and stops the
     * boss theme for every player on the server.
     */
    public void onSpared(@Nullable ServerPlayer saviour) {
        this.getPersistentData().m_128379_(FRIEND_KEY, true);
        this.m_6710_(null);
        this.m_21153_(this.m_21233_());
        if (saviour != null) {
            SaveManager.linkFollower(saviour, this);
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (sl.m_7654_() != null) {
                SoundLoopManager.stopTrackEverywhere(sl.m_7654_(), ModSounds.PAPYRUS_THEME);
            }
            sl.m_8767_(ParticleTypes.f_123750_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    40, 0.8, 1.2, 0.8, 0.02);
        }
    }

    /**
     * Applies damage by setting health directly rather than through a damage source, so victims
     * never die here; each victim type has its own outcome at or below 1 health.
     */
    public static void dealPapyrusDamage(LivingEntity victim, float amount, @Nullable PapyrusEntity source) {
        if (victim.m_9236_().f_46443_) return;
        if (!victim.m_6084_()) return;

        // Worked case: health 10 and amount 12 give -2, which counts as defeat for every branch.
        float next = victim.m_21223_() - amount;
        if (victim instanceof ServerPlayer sp) {
            // Creative and spectator players are unaffected.
            if (sp.m_7500_() || sp.m_5833_()) return;
            // A defeated player is left at 1 health and teleported home instead of dying.
            if (next <= 1.0f) {
                sp.m_21153_(1.0f);
                sendPlayerHome(sp);
            } else {
                sp.m_21153_(next);
            }
            // Sets 20 ticks of invulnerability and flags the change for clients.
            sp.f_19802_ = 20;
            sp.f_19864_ = true;
        } else if (victim instanceof FriskEntity frisk) {
            if (next <= 1.0f) {
                // Frisk first tries to revive; only if that fails is it marked friendly and
                // spared, and its health is left unchanged.
                if (!frisk.tryRevive()) {
                    frisk.getPersistentData().m_128379_(FRISK_FRIENDLY_KEY, true);
                    frisk.onSpared();
                }
            } else {
                frisk.m_21153_(next);
            }
        } else if (victim instanceof CharaBossEntity chara) {
            // A defeated Chara boss is removed outright.
            if (next <= 1.0f) {
                chara.m_146870_();
            } else {
                chara.m_21153_(next);
            }
        } else {
            // Any other mob is left at 1 health, loses its target and is handed to the mercy
            // system.
            if (next <= 1.0f) {
                victim.m_21153_(1.0f);
                if (victim instanceof Mob mob) mob.m_6710_(null);
                if (victim.m_9236_() instanceof ServerLevel sl) {
                    MercyManager.beginSpare(victim, sl);
                }
            } else {
                victim.m_21153_(next);
            }
            victim.f_19802_ = 20;
            victim.f_19864_ = true;
        }

        // Hit particles appear only for hits with a known source.
        if (source != null && source.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123798_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.0);
        }
    }

    private static void sendPlayerHome(ServerPlayer player) {
        // Incremented before teleporting, so the first return reports 1.
        int returns = player.getPersistentData().m_128451_(RETURN_COUNT_KEY) + 1;
        player.getPersistentData().m_128405_(RETURN_COUNT_KEY, returns);

        // Goes to the player's respawn dimension, or the overworld when none is set or that level
        // is not loaded.
        ServerLevel destination = player.f_8924_.m_129880_(player.m_8963_() == null
                ? Level.f_46428_ : player.m_8963_());
        if (destination == null) destination = player.f_8924_.m_129783_();

        double x, y, z;
        // Uses the personal respawn position if set, else the destination's shared spawn, centred
        // on the block.
        BlockPos spawn = player.m_8961_();
        if (spawn != null) {
            x = spawn.m_123341_() + 0.5;
            y = spawn.m_123342_();
            z = spawn.m_123343_() + 0.5;
        } else {
            BlockPos shared = destination.m_220360_();
            x = shared.m_123341_() + 0.5;
            y = shared.m_123342_();
            z = shared.m_123343_() + 0.5;
        }

        if (player.m_9236_() instanceof ServerLevel from) {
            from.m_8767_(ParticleTypes.f_123745_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.05);
        }
        // Teleports while keeping the player's current rotation.
        player.m_8999_(destination, x, y, z, player.m_146908_(), player.m_146909_());

        // On the third return the player gets the give-up flag and message, so they are no longer
        // targeted.
        if (returns >= 3) {
            player.getPersistentData().m_128379_(GIVEUP_KEY, true);
            player.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.papyrus_giveup"), false);
        } else {
            player.m_5661_(Component.m_237110_(
                    "message.determination_extractor_mod_1789827457.papyrus_return", returns), false);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity le) {
            // Living targets take the attack attribute value through dealPapyrusDamage instead of
            // normal damage, so they cannot be killed by the melee hit.
            float amount = (float) this.m_21133_(Attributes.f_22281_);
            this.m_6674_(InteractionHand.MAIN_HAND);
            dealPapyrusDamage(le, amount, this);
            return true;
        }
        return super.m_7327_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // In friend form damage is applied normally with no cap.
        if (isFriendForm()) return super.m_6469_(source, amount);
        // Hostile form caps any single hit at 100000 and, after a hit lands, sets 20 invulnerable
        // ticks.
        float capped = Math.min(amount, 100000.0f);
        boolean hurt = super.m_6469_(source, capped);
        if (hurt) this.f_19802_ = 20;
        return hurt;
    }

    private void tickIntro(ServerLevel sl) {
        // elapsed counts up from 0 as introTicks counts down, e.g. introTicks 90 means 30 ticks
        // elapsed.
        int elapsed = INTRO_TICKS - this.introTicks;
        if (this.introDestSet) {
            double dx = this.introDestX - this.m_20185_();
            double dz = this.introDestZ - this.m_20189_();
            double distSq = dx * dx + dz * dz;
            // Walks 0.2 blocks per tick horizontally until within 0.5 blocks, then eases
            // vertically by a fifth of the remaining gap until within 0.1.
            if (distSq > 0.25) {
                double len = Math.sqrt(distSq);
                double speed = 0.2;
                this.m_6034_(this.m_20185_() + dx / len * speed,
                        this.m_20186_(),
                        this.m_20189_() + dz / len * speed);
            } else if (Math.abs(this.m_20186_() - this.introDestY) > 0.1) {
                this.m_6034_(this.m_20185_(),
                        this.m_20186_() + (this.introDestY - this.m_20186_()) * 0.2,
                        this.m_20189_());
            }
        }
        // Spins 24 degrees per tick, a full turn every 15 ticks; the previous yaw is set too so
        // clients do not interpolate.
        this.m_146922_(this.m_146908_() + 24f);
        this.f_19859_ = this.m_146908_();

        sl.m_8767_(ParticleTypes.f_123796_,
                this.m_20185_(), this.m_20186_() + 1, this.m_20189_(),
                8, 0.4, 0.6, 0.4, 0.05);

        // Sends every line whose tick has passed, catching up several in one tick after a reload.
        while (this.introLineIndex < INTRO_LINE_TICKS.length
                && elapsed >= INTRO_LINE_TICKS[this.introLineIndex]) {
            int idx = this.introLineIndex++;
            for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))) {
                p.m_5661_(Component.m_237115_(INTRO_LINES[idx]), false);
            }
        }
        // Clamped at 0 so aiStep's intro check stops.
        this.introTicks--;
        if (this.introTicks <= 0) this.introTicks = 0;
    }

    private void playTheme(ServerLevel sl) {
        // Music plays only while hostile with a target; otherwise it is stopped for players within
        // 64 blocks, avoiding repeat starts by checking state first.
        boolean active = !isFriendForm() && this.m_5448_() != null;
        for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(64.0))) {
            if (active) {
                if (!SoundLoopManager.isActive(p, ModSounds.PAPYRUS_THEME.get())) {
                    SoundLoopManager.start(p, ModSounds.PAPYRUS_THEME, ModConfig.papyrusThemeLoopTicks());
                }
            } else {
                if (SoundLoopManager.isActive(p, ModSounds.PAPYRUS_THEME.get())) {
                    SoundLoopManager.stopTrack(p, ModSounds.PAPYRUS_THEME);
                }
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Records the killing player before the inherited death handling so the death sequence can
        // reward them later.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer sp) {
            this.killerId = sp.m_20148_();
        }
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
            if (sl.m_7654_() != null) {
                SoundLoopManager.stopTrackEverywhere(sl.m_7654_(), ModSounds.PAPYRUS_THEME);
            }
        }
        // Removes all players from the boss bar once dead.
        if (this.bossBar != null) this.bossBar.m_7706_();
    }

    @Override
    protected void m_6153_() {
        // Holds the inherited death counter at zero so this sequence, driven by animTicks, decides
        // when the body is removed.
        this.f_20919_ = 0;
        this.animTicks++;

        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Soul particles for the first 80 ticks; on exactly tick 80 the body turns invisible and
        // the head display appears.
        if (this.animTicks <= SOUL_APPEAR_TICK) {
            sl.m_8767_(ParticleTypes.f_123783_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    10, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.02);
            if (this.animTicks == SOUL_APPEAR_TICK) {
                this.m_6842_(true);
                dropHead(sl);
            }
        }

        // Quotes advance one stage every 14 ticks, capped at 6: tick 1 gives 1, tick 14 gives 2,
        // tick 70 gives 6, each sent once.
        int quote = Math.min(6, 1 + this.animTicks / 14);
        if (quote > this.deathQuoteIndex) {
            this.deathQuoteIndex = quote;
            broadcastQuote(sl, quote);
        }

        // The removal check guards against running the final step twice.
        if (this.animTicks >= DEATH_TICKS && !this.m_213877_()) {
            if (this.headDisplay != null) {
                this.headDisplay.m_146870_();
                this.headDisplay = null;
            }
            // The killer gets 200 experience only if they are still online.
            if (this.killerId != null && sl.m_7654_() != null) {
                ServerPlayer killer = sl.m_7654_().m_6846_().m_11259_(this.killerId);
                if (killer != null) LoveSystem.addExp(killer, 200);
            }
            sl.m_7605_(this, (byte) 60);
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    private void dropHead(ServerLevel sl) {
        // Builds an item display showing a fixed item, always facing the viewer and with no
        // interpolation.
        Display.ItemDisplay head =
                new Display.ItemDisplay(
                        EntityType.f_268643_, sl);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("billboard", "center");
        tag.m_128405_("interpolation_duration", 0);
        head.m_20258_(tag);
        // loading the tag resets the position, so place the head afterwards
        head.m_6034_(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
        // The display holds its item in slot 0.
        head.m_141942_(0).m_142104_(new ItemStack(Items.f_42678_));
        sl.m_7967_(head);
        this.headDisplay = head;
    }

    private void broadcastQuote(ServerLevel sl, int idx) {
        // Translation keys end in the quote number, 1 to 6.
        Component line = Component.m_237115_("death.determination_extractor_mod_1789827457.papyrus." + idx);
        for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))) {
            p.m_213846_(line);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes the friend flag to the tag as well, so it survives even where persistent data is
        // not restored.
        tag.m_128379_(FRIEND_KEY, isFriendForm());
        tag.m_128405_("PapyrusIntro", this.introTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.getPersistentData().m_128379_(FRIEND_KEY, tag.m_128471_(FRIEND_KEY));
        // A tag without this key reads as 0, which skips the intro after loading; the walk-in
        // destination is not saved.
        this.introTicks = tag.m_128451_("PapyrusIntro");
    }

    @Override
    public boolean m_6785_(double dist) {
        // Returns false for every distance, so distance-based despawning never applies.
        return false;
    }

    @Override
    public boolean m_8023_() {
        // Always true, so the mob is kept regardless of other persistence rules.
        return true;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Clears boss bar viewers on any server-side removal, not only death.
        if (!this.m_9236_().f_46443_ && this.bossBar != null) this.bossBar.m_7706_();
        super.m_142687_(reason);
    }
}
