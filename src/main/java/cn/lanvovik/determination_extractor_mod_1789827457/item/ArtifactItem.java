/*
 * Runs a staged item ability whose state lives in the player's persistent NBT. Use requires the
 * Judgment Eye to be worn, unless the player is Permanent God, and it either starts a 60-tick
 * deployment animation with a floating display item or, if HELL_CRUSH is already active,
 * detonates. The static tick method moves the player through the stages: animation, then crush
 * with a periodic max-health drain, then a self-destruct that starts an 80-tick dissolve ending in
 * death. The max-health loss is one attribute modifier under a fixed UUID that is rebuilt on each
 * drain and removed by reset, which every ending path calls. onDeath reports whether the
 * soul-consumed flag was set and clears it.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Artifact.
 *
 * Usage:
 *   - Requires the Judgment Eye to be worn (Permanent God is exempt).
 *   - Deployment is a ticked animation: a display copy of the Artifact hovers
 *     in front of the player and closes in over ~3s with a blood-red glow.
 *     Once it settles, HELL CRUSH ignites and an exhaust-steam column begins.
 *   - While crushing, 1 max HP is drained every 8 ticks.
 *   - Using the Artifact again while crushing detonates it.
 *   - Once max health is worn down to 1, the Artifact self-destructs.
 *
 * Self-destruction consumes the soul.
 */
public class ArtifactItem extends Item {

    /**
     * Number of drain steps taken so far; the penalty modifier is minus this count, and finding it
     * while the effect is gone makes tick call reset.
     */
    public static final String DRAINED_KEY = "dex_hell_crush_drained";
    /**
     * Game time of the next drain; getLong reads a missing key as 0, which tick treats as
     * unscheduled.
     */
    public static final String NEXT_DRAIN_KEY = "dex_hell_crush_next";
    /**
     * Game time at which the deployment animation ends; any positive value marks the animation as
     * running.
     */
    public static final String ANIM_UNTIL_KEY = "dex_artifact_anim_until";
    /**
     * Runtime entity id of the display ItemEntity, looked up in the player's current level to move
     * or discard it.
     */
    public static final String ANIM_ITEM_KEY = "dex_artifact_anim_item";
    /**
     * Game time at which the dissolve kills the player; any positive value marks the dissolve as
     * running.
     */
    public static final String DISSOLVE_UNTIL_KEY = "dex_artifact_dissolve_until";
    /** Set when the Artifact ends via self-destruction: the soul is consumed. */
    public static final String NO_SOUL_KEY = "dex_artifact_no_soul";
    /**
     * With base max health 20 and no other modifiers, the 19th drain leaves 1 max HP after 152
     * ticks (about 7.6 s), which triggers selfDestruct.
     */
    public static final int DRAIN_INTERVAL = 8;
    public static final int ANIM_TICKS = 60;       // ~3 seconds of flight
    public static final int DISSOLVE_TICKS = 80;   // ~4 seconds to turn to ash
    /**
     * A fixed UUID lets the modifier be found, replaced and removed; detonate reuses it, so its
     * huge negative modifier takes the drain penalty's place and reset clears both the same way.
     */
    public static final UUID MAX_HP_UUID = UUID.fromString("b2c3d4e5-0003-4000-8000-000000000003");

    public static final int HELL_CRUSH_LOOP_TICKS = 3122;
    /**
     * Example: a player at 20 max health detonates for 20 × 100 = 2000 damage on every target in a
     * 24-block box; selfDestruct uses a flat SELF_DESTRUCT_DAMAGE instead.
     */
    public static final double DETONATE_RADIUS = 24.0;
    public static final float DETONATE_DAMAGE_MULTIPLIER = 100.0f;
    public static final float SELF_DESTRUCT_DAMAGE = 100.0f;

    public ArtifactItem(Properties properties) {
        super(properties);
    }

    // ── State helpers ──────────────────────────────────────────────────────────

    public static boolean isCrushing(Player player) {
        // beginHellCrush gives the effect an Integer.MAX_VALUE duration, so in practice it ends
        // only when reset removes it.
        return player.m_21023_(ModEffects.HELL_CRUSH.get());
    }

    public static boolean isAnimating(Player player) {
        // Missing keys read as 0, so clearing ANIM_UNTIL_KEY is enough to end the animation state.
        return player.getPersistentData().m_128454_(ANIM_UNTIL_KEY) > 0;
    }

    public static boolean isDissolving(Player player) {
        long until = player.getPersistentData().m_128454_(DISSOLVE_UNTIL_KEY);
        // Only a positive deadline is checked, so a deadline that has already passed still
        // reaches tickDissolve, which ends the dissolve.
        return until > 0;
    }

    // ── Use (start animation / detonate) ───────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use only reports success; every state change happens on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Permanent God may use the Artifact without the Eye.
        if (!JudgmentEyeItem.isWorn(serverPlayer) && !PermanentGod.isPermanentGod(serverPlayer)) {
            serverPlayer.m_5661_(
                    Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.artifact_needs_eye"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // A dissolving player cannot use the item, so detonate cannot interrupt the countdown to
        // death.
        if (isDissolving(serverPlayer)) return InteractionResultHolder.m_19100_(stack);
        // Crushing is checked before animating, so a second use during HELL CRUSH detonates, while
        // a use during the animation only shows a message.
        if (isCrushing(serverPlayer)) {
            detonate(serverPlayer, serverLevel);
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        if (isAnimating(serverPlayer)) {
            serverPlayer.m_5661_(
                    Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.artifact_active"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Reached only when no dissolve, crush or animation is active.
        startAnimation(serverPlayer, serverLevel);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    // ── Deployment animation ───────────────────────────────────────────────────

    private void startAnimation(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // Drop any leftover drain state and penalty.
        clearPenalty(player);
        // Removing the keys and then writing 0 restarts the count from zero even if an earlier run
        // left values behind.
        data.m_128473_(DRAINED_KEY);
        data.m_128473_(NEXT_DRAIN_KEY);
        data.m_128405_(DRAINED_KEY, 0);
        // Deadline is now + 60; tickAnimation calls beginHellCrush on the first tick at or after
        // it.
        data.m_128356_(ANIM_UNTIL_KEY, level.m_46467_() + ANIM_TICKS);

        // Spawn a frozen, unpickable display copy of the Artifact in front of the player.
        ItemStack display = new ItemStack(this);
        ItemEntity be = new ItemEntity(level, player.m_20185_(), player.m_20188_(), player.m_20189_(), display);
        be.m_20242_(true);
        be.m_20331_(true);
        be.m_32010_(32767);
        be.m_32062_();
        level.m_7967_(be);
        // The id is stored so tickAnimation can reposition this entity each tick and
        // removeDisplayItem can discard it later.
        data.m_128405_(ANIM_ITEM_KEY, be.m_19879_());

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 0.7f);
        player.m_5661_(
                Component.m_237115_(
                        "message.determination_extractor_mod_1789827457.artifact_absorbing"), true);
    }

    /** Animation done: HELL CRUSH begins in one burst. */
    private static void beginHellCrush(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // The display copy is discarded and ANIM_UNTIL_KEY removed first, so the next tick leaves
        // the animation branch and follows the crushing path.
        removeDisplayItem(level, data);
        data.m_128473_(ANIM_UNTIL_KEY);

        data.m_128405_(DRAINED_KEY, 0);
        // The first drain comes DRAIN_INTERVAL ticks after the crush starts.
        data.m_128356_(NEXT_DRAIN_KEY, level.m_46467_() + DRAIN_INTERVAL);
        // Dropping any leftover modifier means the drain counts down from the player's full max
        // health.
        clearPenalty(player);
        player.m_7292_(new MobEffectInstance(ModEffects.HELL_CRUSH.get(),
                Integer.MAX_VALUE, 0, false, false));
        SoundLoopManager.start(player, ModSounds.HELL_CRUSH, HELL_CRUSH_LOOP_TICKS);
        spawnSteam(level, player);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.8f, 0.6f);
        player.m_5661_(
                Component.m_237115_(
                        "message.determination_extractor_mod_1789827457.artifact_activated"), true);
    }

    private static void removeDisplayItem(ServerLevel level, CompoundTag data) {
        // With no stored id nothing happens, so calling this more than once is allowed.
        if (!data.m_128441_(ANIM_ITEM_KEY)) return;
        int id = data.m_128451_(ANIM_ITEM_KEY);
        // The key is removed before the lookup, so the state is cleared even if the entity no
        // longer exists.
        data.m_128473_(ANIM_ITEM_KEY);
        Entity e = level.m_6815_(id);
        if (e != null) e.m_146870_();
    }

    private static void tickAnimation(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        long until = data.m_128454_(ANIM_UNTIL_KEY);
        // A zero or missing deadline means no animation is running.
        if (until <= 0) return;
        long now = level.m_46467_();
        if (now >= until) {
            beginHellCrush(player, level);
            return;
        }
        // Close in from 0.9 to 0.2 blocks in front of the eyes.
        float t = 1.0f - (until - now) / (float) ANIM_TICKS;       // 0 → 1
        Vec3 look = player.m_20154_();
        double dist = 0.9 - 0.7 * t;
        double x = player.m_20185_() + look.f_82479_ * dist;
        // The display item sits 0.35 blocks below eye level along the look direction.
        double y = player.m_20188_() - 0.35 + look.f_82480_ * dist;
        double z = player.m_20189_() + look.f_82481_ * dist;
        Entity e = data.m_128441_(ANIM_ITEM_KEY)
                ? level.m_6815_(data.m_128451_(ANIM_ITEM_KEY)) : null;
        if (e instanceof ItemEntity be) {
            // Position and velocity are set again every tick, so the display item follows the
            // player's view and does not drift.
            be.m_6034_(x, y, z);
            be.m_20256_(Vec3.f_82478_);
            be.f_19864_ = true;
        }
        // Blood-red glow gathering around the absorption point.
        level.m_8767_(
                new DustParticleOptions(new Vector3f(1.0f, 0.02f, 0.02f), 1.6f),
                x, y, z, 24, 0.25, 0.25, 0.25, 0.05);
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 8, 0.15, 0.15, 0.15, 0.02);
        // Game time divisible by 4 gives 15 sound plays over the 60-tick animation.
        if (now % 4 == 0) {
            level.m_6263_(null, x, y, z, SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    /** Violent detonation: takes the player's max health, deals 100x that
     *  damage to nearby entities, ends the Artifact and kills the player. */
    public static void detonate(ServerPlayer player, ServerLevel level) {
        // Max health is read before reset removes the drain penalty. Example: base 20 with 5
        // drains gives 15 consumed health and 1500 AoE damage.
        float consumedHealth = Math.max(0.0f, player.m_21233_());
        float aoeDamage = consumedHealth * DETONATE_DAMAGE_MULTIPLIER;

        // End the Artifact state before dealing damage.
        reset(player);
        // Collapse max health unless Permanent God.
        AttributeInstance maxHp = player.m_21051_(Attributes.f_22276_);
        if (maxHp != null && !PermanentGod.isPermanentGod(player)) {
            // The old modifier is removed first, so adding the new one never meets an existing
            // modifier with that UUID.
            maxHp.m_22120_(MAX_HP_UUID);
            maxHp.m_22125_(new AttributeModifier(
                    MAX_HP_UUID, "hell_crush_detonate", -1_000_000.0, AttributeModifier.Operation.ADDITION));
        }

        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123812_, x, y, z, 6, 3.0, 2.0, 3.0, 0.0);
        level.m_8767_(
                new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.02f), 2.0f),
                x, y, z, 120, 5.0, 3.0, 5.0, 0.05);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0f, 0.5f);
        level.m_6263_(null, x, y, z, SoundEvents.f_12556_, SoundSource.PLAYERS, 3.0f, 0.6f);

        // aoeDamage is 0 only when max health was 0 or less, and then the target search is
        // skipped.
        if (aoeDamage > 0) {
            List<LivingEntity> nearby = level.m_45976_(LivingEntity.class,
                    player.m_20191_().m_82400_(DETONATE_RADIUS));
            for (LivingEntity target : nearby) {
                // The user and spectators are skipped, and players in the same TrialManager group
                // are spared.
                if (target == player || target.m_5833_()) continue;
                if (target instanceof ServerPlayer sp
                        && TrialManager.isSameGroup(player, sp)) continue;
                CombatHelper.applyBypassingDamage(target, aoeDamage, player);
            }
        }

        player.m_5661_(
                Component.m_237115_(
                        "message.determination_extractor_mod_1789827457.artifact_detonated"), true);
        // The detonation is fatal to the user.
        player.m_21153_(0.0f);
        player.m_6667_(player.m_269291_().m_287172_());
    }

    // ── Per-tick drain + state maintenance ─────────────────────────────────────

    /** Per-tick update for a player. */
    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        // Stages are checked in the order dissolve, animation, crush, and each branch returns, so
        // at most one stage runs per tick.
        if (isDissolving(player)) {
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                tickDissolve(player, serverLevel);
            }
            return;
        }
        if (isAnimating(player)) {
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                tickAnimation(player, serverLevel);
            }
            return;
        }
        if (!isCrushing(player)) {
            // Effect lapsed / death: clear our state so the penalty is not stranded.
            if (data.m_128441_(DRAINED_KEY) || hasPenalty(player)) reset(player);
            return;
        }
        // Max health already worn down to 1: self-destruct instead of draining further.
        if (!PermanentGod.isPermanentGod(player)
                && player.m_21233_() <= 1.0f
                && player.m_9236_() instanceof ServerLevel serverLevel) {
            selfDestruct(player, serverLevel);
            return;
        }
        // The player's own tick counter limits the steam to every other tick.
        if (player.m_9236_() instanceof ServerLevel serverLevel && player.f_19797_ % 2 == 0) {
            spawnSteam(serverLevel, player);
        }
        long now = player.m_9236_().m_46467_();
        long next = data.m_128454_(NEXT_DRAIN_KEY);
        // A missing schedule is set up without draining, so the first drain still waits a full
        // interval.
        if (next <= 0) {
            data.m_128356_(NEXT_DRAIN_KEY, now + DRAIN_INTERVAL);
            return;
        }
        if (now < next) return;
        // The next drain is scheduled before the Permanent God check, so that player's timer keeps
        // moving while nothing is drained.
        data.m_128356_(NEXT_DRAIN_KEY, now + DRAIN_INTERVAL);

        // Permanent God is exempt from the drain.
        if (PermanentGod.isPermanentGod(player)) return;

        // Example: the third drain stores 3 and sets a modifier of -3, taking base 20 to 17.
        int drained = data.m_128451_(DRAINED_KEY) + 1;
        data.m_128405_(DRAINED_KEY, drained);

        applyPenalty(player, drained);

        // The threshold is checked right after the penalty is applied, so the drain that reaches 1
        // max HP also triggers the self-destruct.
        if (player.m_21233_() <= 1.0f) {
            // Max health reached the one-HP threshold: self-destruct.
            selfDestruct(player, (ServerLevel) player.m_9236_());
        }
    }

    /** Self-destruction once the drain bottoms out: shatters the Artifact,
     *  deals 100 damage to nearby entities, marks the soul as consumed and
     *  starts the dissolve. */
    public static void selfDestruct(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // End the Artifact state first, so the penalty modifier is already gone.
        reset(player);
        // Destroy every carried Artifact.
        shatterArtifact(player);

        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123812_, x, y, z, 6, 3.0, 2.0, 3.0, 0.0);
        level.m_8767_(
                new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.02f), 2.0f),
                x, y, z, 120, 5.0, 3.0, 5.0, 0.05);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0f, 0.5f);
        level.m_6263_(null, x, y, z, SoundEvents.f_12556_, SoundSource.PLAYERS, 3.0f, 0.6f);

        List<LivingEntity> nearby = level.m_45976_(
                LivingEntity.class,
                player.m_20191_().m_82400_(24.0));
        for (LivingEntity target : nearby) {
            if (target == player || target.m_5833_()) continue;
            if (target instanceof ServerPlayer sp
                    && TrialManager.isSameGroup(player, sp)) continue;
            CombatHelper.applyBypassingDamage(target, SELF_DESTRUCT_DAMAGE, player);
        }

        // Marks that this death consumes the soul.
        data.m_128379_(NO_SOUL_KEY, true);
        // Short dissolve; once it ends, the player dies.
        data.m_128356_(DISSOLVE_UNTIL_KEY,
                level.m_46467_() + DISSOLVE_TICKS);
        player.m_5661_(
                Component.m_237115_(
                        "message.determination_extractor_mod_1789827457.artifact_self_destruct"), true);
    }

    /** Remove every Artifact from the player's main inventory and offhand. */
    private static void shatterArtifact(ServerPlayer player) {
        boolean shattered = false;
        // Only the main inventory list and the offhand list are scanned; setting the count to 0
        // empties each matching stack.
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_41720_() instanceof ArtifactItem) {
                s.m_41764_(0);
                shattered = true;
            }
        }
        for (ItemStack s : player.m_150109_().f_35976_) {
            if (s.m_41720_() instanceof ArtifactItem) {
                s.m_41764_(0);
                shattered = true;
            }
        }
        // The shatter particles and sound play only when at least one stack was emptied.
        if (shattered && player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123809_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    40, 0.6, 0.8, 0.6, 0.5);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    private static void tickDissolve(ServerPlayer player, ServerLevel level) {
        long until = player.getPersistentData().m_128454_(DISSOLVE_UNTIL_KEY);
        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        // Ash particles are emitted on every dissolve tick, including the final one.
        level.m_8767_(ParticleTypes.f_123746_, x, y, z, 6, 0.35, 0.7, 0.35, 0.02);
        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.75f, 0.75f, 0.75f), 1.4f),
                x, y, z, 14, 0.4, 0.8, 0.4, 0.02);
        if (level.m_46467_() >= until) {
            CompoundTag data = player.getPersistentData();
            // The deadline is cleared before the kill, so this branch runs only once.
            data.m_128473_(DISSOLVE_UNTIL_KEY);
            player.m_5661_(
                    Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.artifact_exhausted"), true);
            // Dissolve finished: the player dies.
            player.m_21153_(0.0f);
            player.m_6667_(player.m_269291_().m_287172_());
        }
    }

    /** Called when this player dies. Clears all Artifact state and returns
     *  true when the Artifact's self-destruction consumed the soul. */
    public static boolean onDeath(ServerPlayer player) {
        // The flag is read before reset and removed afterwards, since reset does not touch
        // NO_SOUL_KEY.
        boolean silent = player.getPersistentData().m_128471_(NO_SOUL_KEY);
        reset(player);
        player.getPersistentData().m_128473_(NO_SOUL_KEY);
        return silent;
    }

    public static void reset(ServerPlayer player) {
        // The effect is removed only when present.
        if (player.m_21023_(ModEffects.HELL_CRUSH.get())) {
            player.m_21195_(ModEffects.HELL_CRUSH.get());
        }
        clearPenalty(player);
        CompoundTag data = player.getPersistentData();
        data.m_128473_(DRAINED_KEY);
        data.m_128473_(NEXT_DRAIN_KEY);
        data.m_128473_(ANIM_UNTIL_KEY);
        // Outside a ServerLevel the display entity cannot be looked up, so only its stored id is
        // dropped.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            removeDisplayItem(serverLevel, data);
        } else {
            data.m_128473_(ANIM_ITEM_KEY);
        }
        data.m_128473_(DISSOLVE_UNTIL_KEY);
        // The loop is stopped only when the active one is HELL_CRUSH, so other sound loops keep
        // playing.
        if (SoundLoopManager.isActive(player, ModSounds.HELL_CRUSH.get())) {
            SoundLoopManager.stop(player);
        }
    }

    // ── Penalty attribute modifier ─────────────────────────────────────────────

    private static boolean hasPenalty(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        // The penalty counts as present only when a modifier with MAX_HP_UUID is on max health.
        return attr != null && attr.m_22111_(MAX_HP_UUID) != null;
    }

    private static void applyPenalty(ServerPlayer player, int drained) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        // The modifier is removed and re-added on each drain, so it always equals minus the
        // current count and never stacks.
        attr.m_22120_(MAX_HP_UUID);
        attr.m_22125_(new AttributeModifier(
                MAX_HP_UUID, "hell_crush_hp", -(double) drained, AttributeModifier.Operation.ADDITION));
    }

    private static void clearPenalty(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        // Does nothing when the player has no max-health attribute or no matching modifier.
        if (attr != null) attr.m_22120_(MAX_HP_UUID);
    }

    // ── Exhaust steam ──────────────────────────────────────────────────────────

    private static void spawnSteam(ServerLevel level, ServerPlayer player) {
        // The steam is centred at mid-body height.
        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        DustParticleOptions red = new DustParticleOptions(
                new Vector3f(1.0f, 0.08f, 0.05f), 1.2f);
        level.m_8767_(red, x, y, z, 18, 0.45, 0.7, 0.45, 0.02);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 6, 0.4, 0.6, 0.4, 0.01);
    }

    // ── Tooltip ────────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The same fixed dark-red line is added whatever the stack or flag.
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.artifact")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its data.
        return true;
    }
}
