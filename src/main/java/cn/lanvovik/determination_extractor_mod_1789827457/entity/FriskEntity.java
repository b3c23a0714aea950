package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Frisk — carries a Branch, caps every hit she takes at 2 HP and fights with mercy:
 * <ul>
 *   <li>Her melee hits heal the victim a little and add mercy; at 100 mercy the victim is spared.</li>
 *   <li>She drops a save point every 30 s; a lethal hit sends her back to it at full health,
 *       at most twice per save point, after which it crumbles.</li>
 *   <li>She eats a Cinnamon Pie every 15 s and regenerates 1 HP every second.</li>
 *   <li>Far-away targets get a heart beam; injured non-player targets and nearby injured
 *       players get pies thrown at them.</li>
 * </ul>
 */
public class FriskEntity extends PathfinderMob {

    // ---- Combat / behaviour tuning ---------------------------------------------
    /** Damage cap: Frisk never takes more than this per hit. */
    public static final float MAX_DAMAGE_PER_HIT = 2f;

    /** A save point is dropped every 30 s. */
    public static final int SAVE_INTERVAL_TICKS = 600;
    /** A save point can be used at most this many times before it crumbles. */
    public static final int SAVEPOINT_MAX_USES = 2;

    /** Frisk eats a Cinnamon Pie every 15 s. */
    public static final int PIE_INTERVAL_TICKS = 300;
    /** Mercy gained from a pie. */
    public static final int PIE_MERCY = 20;
    /** Ticks after a registered hit during which further damage is ignored. */
    public static final int HIT_INVULN_TICKS = 20;
    /** Regeneration interval (ticks) and amount. */
    public static final int REGEN_INTERVAL_TICKS = 20;
    /**
     * Applied once per REGEN_INTERVAL_TICKS, so 1 HP every 20 ticks while injured.
     */
    public static final float REGEN_PER_SECOND = 1f;

    /**
     * The first {@link #GUARANTEED_REVIVES} revives always succeed; later ones succeed
     * with {@link #REVIVE_CHANCE}.
     */
    public static final float REVIVE_CHANCE = 0.8f;
    public static final int GUARANTEED_REVIVES = 3;

    /** Mercy added per melee hit or heart beam. */
    public static final int MERCY_PER_HIT = 5;

    public static final int HEART_BEAM_GAP_TICKS = 200;

    /** Interval (ticks) between pie-throwing checks. */
    public static final int PIE_FEED_INTERVAL = 100;

    // ---- NBT keys ---------------------------------------------------------------
    private static final String SAVEPOINT_KEY = "dex_frisk_savepoint";
    /**
     * Holds an absolute game time (hit time + HIT_INVULN_TICKS), not a countdown, so it keeps
     * working after a save and reload.
     */
    private static final String HIT_INVULN_KEY = "dex_frisk_hit_invuln";
    private static final String SAVEPOINT_USES_KEY = "dex_frisk_savepoint_uses";
    private static final String LAST_HIT_KEY = "dex_frisk_last_hit";
    /**
     * Counts every revive attempt, failed ones included.
     */
    private static final String REVIVE_COUNT_KEY = "dex_frisk_revive_count";

    public FriskEntity(EntityType<? extends FriskEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        // No experience on death.
        this.f_21364_ = 0;
        // She always holds the Branch.
        m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
    }

    // === Attributes / AI ======================================================

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, ModConfig.bossFriskHealth())
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Hunts monsters, except Toriel, and Papyrus while she is flagged as his friend.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                e -> !(e instanceof TorielEntity)
                        && (!(e instanceof PapyrusEntity) || !getPersistentData().m_128471_("dex_papyrus_frisk_friendly"))));
    }

    // === Damage capping / save points / regen ================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client copies, sources rejected by m_6673_ and non-positive amounts never count as hits,
        // so they never open the invulnerability window.
        if (this.m_9236_().f_46443_ || this.m_6673_(source) || amount <= 0) return false;

        // Game time, compared against the absolute expiry time stored under HIT_INVULN_KEY.
        long now = this.m_9236_().m_46467_();

        // Ignore damage while the post-hit invulnerability window is open.
        if (now < getPersistentData().m_128454_(HIT_INVULN_KEY)) return false;

        // Every hit is capped at 2, regardless of source.
        amount = Math.min(amount, MAX_DAMAGE_PER_HIT);

        // A hit that would take her to 0 sends her back to the save point instead,
        // unless it comes from a god source.
        if (amount >= this.m_21223_() && !isGodSource(source) && hasSavePoint() && canUseSavePoint()) {
            // The invulnerability check runs first, so hits ignored during the window never use up
            // a save point. The cap runs before the lethal test, so a 100-damage hit on 10 HP is
            // not lethal; only health at or below 2 triggers the return. For example, 1.5 HP hit
            // for 5 becomes 2, which is at least 1.5, so she returns.
            returnToSavePoint();
            // The damage is discarded and no invulnerability window is opened; the return gives
            // its own 20-tick window instead.
            return false;
        }

        Entity attacker = source.m_7639_();
        // With no entity from m_7639_, m_7640_ is tried so that the target is still set.
        if (attacker == null) attacker = source.m_7640_();
        // Never targets herself, even when the source points back at her.
        if (attacker instanceof LivingEntity living && living != this) {
            this.m_6710_(living);
        }

        // The window opens only when super accepted the damage. A hit at time 1000 blocks further
        // damage until time 1020.
        boolean result = super.m_6469_(source, amount);
        if (result) {
            getPersistentData().m_128356_(HIT_INVULN_KEY, now + HIT_INVULN_TICKS);
        }
        return result;
    }

    /** Permanent gods and attackers with the GOD effect skip the save-point return. */
    private static boolean isGodSource(DamageSource source) {
        // Only m_7639_ is checked here, not the m_7640_ fallback used when picking a target.
        Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) return true;
        return attacker instanceof LivingEntity living && living.m_21023_(ModEffects.GOD.get());
    }

    /**
     * A melee hit heals the victim by 1 HP and adds mercy; at 100 mercy the victim is spared.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // Non-living targets get the inherited attack unchanged.
        if (!(target instanceof LivingEntity victim)) return super.m_7327_(target);

        // Adds 1 HP capped at max health, so 19.5 of 20 becomes 20. A victim already at full
        // health is left unchanged.
        if (victim.m_21223_() < victim.m_21233_())
            victim.m_21153_(Math.min(victim.m_21233_(), victim.m_21223_() + 1f));

        getPersistentData().m_128356_(LAST_HIT_KEY, this.m_9236_().m_46467_());
        this.m_6674_(InteractionHand.MAIN_HAND);

        int mercy = MercyManager.addMercy(victim, MERCY_PER_HIT);
        if (victim instanceof ServerPlayer player) this.notifyMercy(player, mercy);

        if (this.m_9236_() instanceof ServerLevel sl) MercyManager.spawnHearts(sl, victim, 6);

        // 100 is the spare threshold. Players are moved to their respawn point, while other
        // victims go through MercyManager.beginSpare.
        if (mercy >= 100) {
            if (victim instanceof ServerPlayer player) sparePlayer(player);
            else MercyManager.beginSpare(victim, (ServerLevel) this.m_9236_());
        }
        // The living branch never calls super.m_7327_ and always reports the attack as done.
        return true;
    }

    /**
     * Spares a player: resets their mercy, sends them to their respawn point (or the
     * world spawn) and restores their health.
     */
    public static void sparePlayer(ServerPlayer target) {
        // Mercy is reset before the teleport, so the player starts again from 0.
        MercyManager.setMercy(target, 0);

        // Respawn dimension, falling back to the overworld.
        net.minecraft.server.level.ServerLevel targetLevel =
                target.f_8924_.m_129880_(
                        target.m_8963_() == null ? Level.f_46428_ : target.m_8963_());
        // Falls back to m_129783_ when the respawn dimension cannot be resolved.
        if (targetLevel == null) targetLevel = target.f_8924_.m_129783_();
        // Respawn position if set, otherwise the level's shared spawn.
        BlockPos anchor = target.m_8961_();
        double spareX, spareY, spareZ;
        if (anchor != null) {
            // Adding 0.5 centres the player on the block in X and Z; Y is the block's own height.
            spareX = anchor.m_123341_() + 0.5;
            spareY = anchor.m_123342_();
            spareZ = anchor.m_123343_() + 0.5;
        } else {
            BlockPos spawn = targetLevel.m_220360_();
            spareX = spawn.m_123341_() + 0.5;
            spareY = spawn.m_123342_();
            spareZ = spawn.m_123343_() + 0.5;
        }

        // Departure particles where they were.
        if (target.m_9236_() instanceof ServerLevel fromLevel) {
            // Emitted before the teleport, so the particles mark where the player stood.
            fromLevel.m_8767_(ParticleTypes.f_123750_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    40, 0.4, 0.6, 0.4, 0.05);
        }

        target.m_8999_(targetLevel, spareX, spareY, spareZ, target.m_146908_(), target.m_146909_());
        // Health is restored after the move, in the destination level.
        target.m_21153_(target.m_21233_());

        target.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.frisk_spared_player"), false);
    }

    // === Mercy bookkeeping ===================================================

    /** Shows the player's current mercy in the action bar. */
    private static void notifyMercy(ServerPlayer player, int mercy) {
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.mercy_self", mercy, 100), true);
    }

    /**
     * A pie reaching its target: heals it fully and, if {@code addMercy}, adds mercy
     * (sparing at 100).
     */
    public static void applyPieEffect(LivingEntity target, boolean addMercy, ServerLevel level) {
        // Targets that are already dead get no heal, mercy or effects.
        if (!target.m_6084_()) return;

        target.m_21153_(target.m_21233_());

        if (addMercy) {
            int mercy = MercyManager.addMercy(target, PIE_MERCY);
            if (target instanceof ServerPlayer p) notifyMercy(p, mercy);
            if (mercy >= 100) {
                if (target instanceof ServerPlayer p) {
                    // The early return skips the pie particles and sound for a spared player.
                    sparePlayer(p);
                    return;
                }
                MercyManager.beginSpare(target, level);
            }
        }

        level.m_8767_(new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.f_123752_,
                new ItemStack(ModItems.CINNAMON_PIE.get())),
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                14, 0.3, 0.3, 0.3, 0.05);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.7F, 1.2F);
    }

    /** Spared: mercy reset, target dropped, full health. */
    public void onSpared() {
        MercyManager.setMercy(this, 0);
        this.m_6710_(null);
        this.m_21153_(this.m_21233_());
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 1, m_20189_(), 30, 0.5, 0.8, 0.5, 0.05);
        }
    }

    // === Save point behaviour ================================================

    public boolean hasSavePoint() {
        return getPersistentData().m_128441_(SAVEPOINT_KEY);
    }

    private boolean canUseSavePoint() {
        return getPersistentData().m_128451_(SAVEPOINT_USES_KEY) < SAVEPOINT_MAX_USES;
    }

    private BlockPos getSavePoint() {
        return BlockPos.m_122022_(getPersistentData().m_128454_(SAVEPOINT_KEY));
    }

    /** Frisk returns next to her save point at full health, using up one use. */
    private void returnToSavePoint() {
        // The use is counted before the move. After the second return the count reaches
        // SAVEPOINT_MAX_USES and the save point crumbles on her next m_8107_.
        int uses = getPersistentData().m_128451_(SAVEPOINT_USES_KEY);
        getPersistentData().m_128405_(SAVEPOINT_USES_KEY, uses + 1);
        BlockPos savePoint = getSavePoint();

        if (this.m_9236_() instanceof ServerLevel level) {
            // Particles mark where she left; the sound plays at the save point.
            level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 1, m_20189_(), 40, 0.5, 0.8, 0.5, 0.05);
            level.m_6263_(null, savePoint.m_123341_() + 0.5, savePoint.m_123342_() + 0.5, savePoint.m_123343_() + 0.5,
                    SoundEvents.f_12275_, SoundSource.NEUTRAL, 1f, 1.5f);
        }

        // The extra 1.0 on X puts her beside the save point block rather than inside it.
        this.m_6021_(savePoint.m_123341_() + 1.5, savePoint.m_123342_(), savePoint.m_123343_() + 0.5);
        this.m_21153_(this.m_21233_());
        this.m_20095_();
        // Short invulnerability after returning.
        this.f_19802_ = 20;
    }

    /** Drops a fresh save point right where she stands (replacing the old one). */
    private void createSavePoint(ServerLevel level) {
        BlockPos pos = m_20183_();
        // The old block is removed only if it is still a SAVEPOINT, so whatever has replaced it is
        // left alone.
        if (getPersistentData().m_128441_(SAVEPOINT_KEY)) {
            BlockPos old = getSavePoint();
            if (level.m_8055_(old).m_60713_(ModBlocks.SAVEPOINT.get())) {
                level.m_7471_(old, false);
            }
        }
        getPersistentData().m_128356_(SAVEPOINT_KEY, pos.m_121878_());
        // The save point is recorded and its uses reset even if no block can be placed below, so
        // returns still work without a visible block.
        getPersistentData().m_128405_(SAVEPOINT_USES_KEY, 0);

        // Only place the block where the current one is replaceable.
        if (level.m_8055_(pos).m_247087_()) {
            level.m_46597_(pos, ModBlocks.SAVEPOINT.get().m_49966_());
        }
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                12, 0.3, 0.4, 0.3, 0.02);
    }

    /** Eats a Cinnamon Pie, restoring her to full health. */
    private void eatPie(ServerLevel level) {
        this.m_21153_(this.m_21233_());
        level.m_8767_(new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.f_123752_,
                new ItemStack(ModItems.CINNAMON_PIE.get())),
                m_20185_(), m_20186_() + 1.2, m_20189_(), 16, 0.3, 0.3, 0.3, 0.05);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.8F, 1.2F);
    }

    /**
     * Launches a PieProjectile at {@code target} carrying the mercy flag.
     */
    private void feedPie(ServerLevel level, LivingEntity target, boolean addMercy) {
        if (!target.m_6084_()) return;
        PieProjectile pie = new PieProjectile(ModEntities.PIE.get(), this, level);
        pie.setTarget(target.m_20148_());
        pie.setAddMercy(addMercy);
        // Spawn slightly below her eyes, aimed at the target.
        net.minecraft.world.phys.Vec3 from = this.m_146892_().m_82492_(0, 0.2, 0);
        net.minecraft.world.phys.Vec3 dir = target.m_146892_().m_82546_(from);
        // A near-zero direction (target at her own eye position) would not normalize, so her look
        // vector is used instead.
        if (dir.m_82556_() < 1e-4) dir = this.m_20154_();
        dir = dir.m_82541_();
        pie.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        pie.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.2f, 0.0f);
        level.m_7967_(pie);
    }

    /**
     * Heart beam: heals the target by 1 HP and adds mercy (sparing at 100), drawn as a
     * particle line from her eyes to the target.
     */
    private void heartBeam(ServerLevel level, LivingEntity target) {
        target.m_21153_(Math.min(target.m_21233_(), target.m_21223_() + 1f));
        int mercy = MercyManager.addMercy(target, MERCY_PER_HIT);
        if (target instanceof ServerPlayer p) notifyMercy(p, mercy);
        if (mercy >= 100) {
            if (target instanceof ServerPlayer p) {
                sparePlayer(p);
                // A spared player gets no beam particles.
                return;
            }
            MercyManager.beginSpare(target, level);
        }
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(m_20185_(), m_20188_(), m_20189_());
        net.minecraft.world.phys.Vec3 to = target.m_146892_();
        net.minecraft.world.phys.Vec3 chord = to.m_82546_(from);
        double len = chord.m_82553_();
        // Skipped when the target's eyes coincide with hers, which would divide by almost zero.
        if (len > 1e-4) {
            net.minecraft.world.phys.Vec3 step = chord.m_82490_(1.0 / len);
            // One particle every 0.5 blocks, so a 10-block beam draws 20 particles.
            for (double d = 0; d < len; d += 0.5) {
                net.minecraft.world.phys.Vec3 p = from.m_82549_(step.m_82490_(d));
                level.m_8767_(ParticleTypes.f_123750_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(1f, 0.4f, 0.6f), 1f),
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                10, 0.3, 0.4, 0.3, 0.02);
    }

    // === Periodic ================================================

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();
        long now = level.m_46467_();

        // Save point every 30 s.
        if (this.f_19797_ % SAVE_INTERVAL_TICKS == 0) {
            createSavePoint(level);
        }

        // Eats a Cinnamon Pie every 15 s.
        if (this.f_19797_ % PIE_INTERVAL_TICKS == 0) {
            eatPie(level);
        }

        // Regenerates every second while injured.
        if (this.f_19797_ % REGEN_INTERVAL_TICKS == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_21153_(Math.min(this.m_21233_(), this.m_21223_() + REGEN_PER_SECOND));
        }

        // A save point with no uses left crumbles.
        if (hasSavePoint() && !canUseSavePoint()) {
            BlockPos sp = getSavePoint();
            if (level.m_8055_(sp).m_60713_(ModBlocks.SAVEPOINT.get())) {
                level.m_7471_(sp, false);
            }
            getPersistentData().m_128473_(SAVEPOINT_KEY);
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        // Targets farther than 7 blocks get a heart beam every 10 ticks.
        boolean far = this.m_20270_(target) > 7.0f;
        // PIE_FEED_INTERVAL is a multiple of 10, so the return here means a target farther than 7
        // blocks never gets pies; the beam always takes that tick.
        if (far && this.f_19797_ % 10 == 0) {
            heartBeam(level, target);
            return;
        }

        // Player targets never get pies here; pies are thrown only while the target is a
        // non-player.
        if (this.f_19797_ % PIE_FEED_INTERVAL == 0) {
            // An injured non-player target gets a pie that adds mercy.
            if (!(target instanceof Player) && target.m_21223_() < target.m_21233_()) {
                feedPie(level, target, true);
            }
            // While fighting a non-player, the first injured player within 12 blocks
            // gets a healing pie without mercy.
            if (!(target instanceof Player)) {
                ServerPlayer heal = level.m_6443_(ServerPlayer.class,
                        this.m_20191_().m_82400_(12.0),
                        p -> p.m_6084_() && p.m_21223_() < p.m_21233_()).stream().findFirst().orElse(null);
                if (heal != null) feedPie(level, heal, false);
            }
        }
    }

    // === Revival ============================================================

    /**
     * Attempts a revive. The first {@link #GUARANTEED_REVIVES} revives always succeed;
     * after that each succeeds with {@link #REVIVE_CHANCE}. On success she is back at full
     * health with a short invulnerability window.
     */
    public boolean tryRevive() {
        int revivesSoFar = getPersistentData().m_128451_(REVIVE_COUNT_KEY);
        getPersistentData().m_128405_(REVIVE_COUNT_KEY, revivesSoFar + 1);
        // Attempts with revivesSoFar of 0, 1 and 2 always succeed. From the fourth attempt on, a
        // roll of 0.8 or more fails, so each later attempt fails 20% of the time.
        if (revivesSoFar >= GUARANTEED_REVIVES && this.m_217043_().m_188501_() >= REVIVE_CHANCE) return false;
        this.m_21153_(this.m_21233_());
        this.m_20095_();
        this.f_19802_ = 20;
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 1, m_20189_(), 30, 0.5, 0.8, 0.5, 0.05);
        }
        return true;
    }

    // Never despawns.
    @Override public boolean m_6785_(double dist) { return false; }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
