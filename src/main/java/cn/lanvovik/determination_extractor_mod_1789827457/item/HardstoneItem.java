/*
 * Implements a held item whose use launches a short server-side dash and can turn one hit into a
 * timed execution animation. All dash and execution state lives in the user's persistent NBT under
 * the hs_ keys, so it survives between ticks without fields on the item. tickDash and
 * tickExecution are public and advance that state by one step per call, so the timings hold only
 * if they run once per server tick. A qualifying hit in tickDash calls startExecution, which
 * clears the dash keys and stores the head, body and origin data that tickExecution then drives
 * through a 120-tick timeline. The state ends through cleanupExecution, which finishes the victim,
 * or through abortExecution, which restores it.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hardstone = 硬石块.
 *
 * <ul>
 *   <li>Dash (冲刺): a short forward dash that damages every entity it passes
 *       through once, with config-controlled speed, damage and cooldown.</li>
 *   <li>Execution (斩杀): a weak enough target hit by the dash is frozen, its head
 *       flies to the dasher's hand while the body bursts, and the head vanishes
 *       in smoke at the end.</li>
 * </ul>
 */
public class HardstoneItem extends Item {

    /**
     * Dash length in game ticks; startDash stores the current game time plus this value as the end
     * tick.
     */
    public static final int DASH_TICKS = 12;
    public static final double DASH_SPEED = 1.35;
    public static final float DASH_DAMAGE = 20f;
    public static final int DASH_COOLDOWN_TICKS = 60;       // 3s
    public static final int EXEC_TRANSFER_TICKS = 20;       // 1s flight to hand
    private static final int EXEC_BODY_EXPLODE_TICK = 15;   // body explodes
    private static final int EXEC_HOLD_END = 80;            // hold phase ends; smoke starts here
    public static final int EXEC_TOTAL = 120;               // ends 6.0s after the execution starts

    /**
     * Keys in the dasher's persistent data for the running dash: its end tick, the UUID strings
     * already hit, and whether this dash has already started an execution.
     */
    private static final String DASH_END = "hs_dash_end";
    private static final String DASH_HITS = "hs_dash_hits";
    private static final String DASH_EXECUTED = "hs_dash_executed";
    /**
     * Keys for the running execution, also in the executor's data: start tick, UUID strings of the
     * display head and the body, the burst flag, the model-head and wither flags, and the head's
     * starting point (the OX/OY/OZ keys below).
     */
    private static final String EXEC_START = "hs_exec_start";
    private static final String EXEC_HEAD = "hs_exec_head";
    private static final String EXEC_BODY = "hs_exec_body";
    private static final String EXEC_BODY_DONE = "hs_exec_body_done";
    private static final String EXEC_MODEL_HEAD = "hs_exec_model_head";
    private static final String EXEC_WITHER = "hs_exec_wither";
    /**
     * Unlike the other keys, these two are written into the victim's persistent data, and they are
     * public so other code can read them.
     */
    public static final String EXECUTED_KEY = "hs_executed";
    public static final String EXECUTOR_KEY = "hs_executor";
    private static final String EXEC_OX = "hs_exec_ox";
    private static final String EXEC_OY = "hs_exec_oy";
    private static final String EXEC_OZ = "hs_exec_oz";

    public HardstoneItem(Properties pProperties) {
        super(pProperties);
    }

    // ------------------------------------------------------------------
    // Activation (right-click, no target needed)
    // ------------------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        // On the client this returns success at once and changes nothing; only the server branch
        // below starts a dash.
        ItemStack stack = pPlayer.m_21120_(pUsedHand);
        if (pLevel.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // A new dash needs a ServerPlayer that is not already dashing, and either a free caster or
        // no active entry for this item in the same m_36335_ store that startDash writes the
        // configured cooldown into.
        if (pPlayer instanceof ServerPlayer sp && !isDashing(pPlayer)
                && (DeterminationExtractorItem.isFreeCaster(pPlayer)
                || !pPlayer.m_36335_().m_41519_(this))) {
            // When requiresEye is false the use fails before startDash, so no cooldown is set.
            if (!DanmuJijiItem.requiresEye(pPlayer)) return InteractionResultHolder.m_19100_(stack);
            startDash(sp);
            pPlayer.m_6674_(pUsedHand);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Same gate and dash start as the plain use above, reached through a UseOnContext; a context
     * without a player passes.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player pPlayer = ctx.m_43723_();
        if (pPlayer == null) return InteractionResult.PASS;
        if (pPlayer.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (pPlayer instanceof ServerPlayer sp && !isDashing(pPlayer)
                && (DeterminationExtractorItem.isFreeCaster(pPlayer)
                || !pPlayer.m_36335_().m_41519_(this))) {
            if (!DanmuJijiItem.requiresEye(pPlayer)) return InteractionResult.FAIL;
            startDash(sp);
            pPlayer.m_6674_(ctx.m_43724_());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }

    // ------------------------------------------------------------------
    // Dash (冲刺)
    // ------------------------------------------------------------------

    private static void startDash(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Example: started at game time 1000, the end tick is 1012, and isDashing is true for
        // ticks 1000 to 1011.
        tag.m_128356_(DASH_END, level.m_46467_() + DASH_TICKS);
        // A fresh hit list each dash, so an entity hit in an earlier dash can be hit again.
        tag.m_128365_(DASH_HITS, new ListTag());
        tag.m_128379_(DASH_EXECUTED, false);

        Vec3 dir = horizontalLook(player);
        // Launch impulse: horizontal speed from config along the flattened look direction, plus a
        // fixed 0.12 upward lift.
        player.m_20334_(dir.f_82479_ * ModConfig.hardstoneDashSpeed(), 0.12,
                dir.f_82481_ * ModConfig.hardstoneDashSpeed());
        player.f_19864_ = true;

        // Free casters get no cooldown entry, which matches the use gates that let them skip the
        // cooldown check.
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            player.m_36335_().m_41524_(ModItems.HARDSTONE.get(),
                    ModConfig.hardstoneDashCooldownTicks());
        }
        level.m_8767_(DustParticleOptions.f_123656_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    /**
     * A missing end key reads as 0, so a player who never dashed is not dashing.
     */
    public static boolean isDashing(Player player) {
        CompoundTag tag = player.getPersistentData();
        long end = tag.m_128454_(DASH_END);
        return end > 0 && player.m_9236_().m_46467_() < end;
    }

    /** Advances an active dash: keeps the player moving, hits touched entities and may start an execution. */
    public static void tickDash(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        long end = tag.m_128454_(DASH_END);
        // Does nothing when no dash is stored or the player is not in a ServerLevel.
        if (end <= 0 || !(player.m_9236_() instanceof ServerLevel level)) return;

        // At or after the end tick the dash keys are removed, so this tick applies no motion or
        // hits.
        if (level.m_46467_() >= end) {
            tag.m_128473_(DASH_END);
            tag.m_128473_(DASH_HITS);
            tag.m_128473_(DASH_EXECUTED);
            return;
        }

        Vec3 dir = horizontalLook(player);
        Vec3 motion = player.m_20184_();
        // Horizontal speed is reapplied every tick, and the vertical part is cut to a tenth of the
        // current value, which keeps the dash close to level.
        player.m_20334_(dir.f_82479_ * ModConfig.hardstoneDashSpeed(), motion.f_82480_ * 0.1,
                dir.f_82481_ * ModConfig.hardstoneDashSpeed());
        player.f_19864_ = true;

        level.m_8767_(DustParticleOptions.f_123656_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                10, 0.3, 0.4, 0.3, 0.04);

        // Entities within one block of the player's box are candidates; canHit filters out
        // protected ones.
        AABB box = player.m_20191_().m_82400_(1.0);
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, box,
                e -> e != player && canHit(player, e));
        for (LivingEntity target : hits) {
            UUID id = target.m_20148_();
            // Each entity is affected at most once per dash because its UUID is recorded before
            // any damage or execution.
            if (hasHit(tag, id)) continue;
            markHit(tag, id);

            // Executes only if this dash has not executed yet, the target is not a permanent-god
            // ServerPlayer, the target is a Mob or Player, and either the dasher has the m_7500_
            // flag or permanent-god status, or the target's m_21223_ value is at most the
            // configured dash damage.
            if (!tag.m_128471_(DASH_EXECUTED) && !(target instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp))
                    && ((player.m_7500_()
                    || PermanentGod.isPermanentGod(player)
                    || target.m_21223_() <= ModConfig.hardstoneDashDamage())
                    && (target instanceof Mob
                    || target instanceof Player))) {
                tag.m_128379_(DASH_EXECUTED, true);
                startExecution(player, target);
                // Returning here skips the remaining candidates; startExecution already removed
                // the dash keys, so later ticks do nothing more for this dash.
                return;
            }

            // Every other candidate takes the configured damage once, sourced from the dasher.
            target.m_6469_(player.m_269291_().m_269075_(player), ModConfig.hardstoneDashDamage());
        }
    }

    /**
     * Excludes players with m_5833_ set, players with m_7500_ set unless the dasher bypasses,
     * entities whose dex_owner string equals the dasher's m_20149_, and players TrialManager puts
     * in the dasher's group.
     */
    private static boolean canHit(Player player, LivingEntity target) {
        boolean creativeBypass = player.m_7500_() || PermanentGod.isPermanentGod(player);
        if (target instanceof Player tp && (tp.m_5833_() || (tp.m_7500_() && !creativeBypass))) {
            return false;
        }
        String summoner = target.getPersistentData().m_128461_("dex_owner");
        if (player.m_20149_().equals(summoner)) return false;
        return !(target instanceof Player op && TrialManager.isSameGroup(player, op));
    }

    private static boolean hasHit(CompoundTag tag, UUID id) {
        // Linear scan of the stored UUID strings; the list stays short because it only holds this
        // dash's hits.
        ListTag hits = tag.m_128437_(DASH_HITS, 8); // 8 = string tag type
        String s = id.toString();
        for (int i = 0; i < hits.size(); i++) {
            if (s.equals(hits.m_128778_(i))) return true;
        }
        return false;
    }

    /**
     * The list is written back after adding, so the entry is kept even when the lookup produced a
     * list that was not yet stored in the tag.
     */
    private static void markHit(CompoundTag tag, UUID id) {
        ListTag hits = tag.m_128437_(DASH_HITS, 8); // 8 = string tag type
        hits.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_(DASH_HITS, hits);
    }

    /** Horizontal unit vector of the player's look direction (fallback: body yaw). */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves a tiny horizontal part, so the direction falls
        // back to one built from yaw alone with zero pitch.
        if (flat.m_82556_() < 1.0e-4) flat = Vec3.m_82498_(0, player.m_146908_());
        return flat.m_82541_();
    }

    // ------------------------------------------------------------------
    // Execution (斩杀 / flying head)
    // ------------------------------------------------------------------

    /** Starts the 6-second (120 tick) cinematic execution. */
    private static void startExecution(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // cleanupExecution runs before anything else, finishing any earlier execution; it kills a
        // previous non-player body and may hand over a skull first.
        CompoundTag tag = player.getPersistentData();
        // A second execution (or another target) must not leak the previous one.
        cleanupExecution(player, tag);

        EntityType<?> type = target.m_6095_();
        // The head starts three quarters of the way up the target's height; this point is stored
        // as the flight origin.
        Vec3 start = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.75, target.m_20189_());

        // Freeze the victim: no AI, invulnerable, no gravity, with a small upward nudge.
        if (target instanceof Mob mob) mob.m_21557_(true);
        // The victim is frozen for the whole animation; only abortExecution or the player branch
        // of cleanupExecution undo these flags.
        target.m_20331_(true);
        target.m_20242_(true);
        target.m_20334_(0.0, 0.55, 0.0);
        target.f_19864_ = true;
        // The victim is tagged as executed and with the executor's UUID string, so other code can
        // recognize it.
        target.getPersistentData().m_128379_(EXECUTED_KEY, true);
        target.getPersistentData().m_128359_(EXECUTOR_KEY, player.m_20149_());

        // Slimes and magma cubes have no separate head to remove.
        boolean slime = type == EntityType.f_20526_ || type == EntityType.f_20468_;
        boolean modelHead = false;
        // The headless marker goes to every victim except the two slime types.
        if (!slime) applyHeadlessMarker(level, target);

        ItemStack headItem = headDisplayItem(target);
        // A model head is used only when no head item matched and the type is in usesModelHead;
        // then no display entity is spawned.
        if (headItem.m_41619_() && usesModelHead(type)) {
            modelHead = true; // the head is part of the mob's model
        }
        Display.ItemDisplay head = null;
        if (!modelHead) {
            // Fallback: show the mob's spawn egg in place of a head.
            if (headItem.m_41619_()) headItem = spawnEggFor(type);
            // The display always faces the viewer and has zero interpolation, so each per-tick
            // reposition shows immediately.
            head = new Display.ItemDisplay(EntityType.f_268643_, level);
            CompoundTag display = new CompoundTag();
            display.m_128359_("billboard", "center");
            display.m_128405_("interpolation_duration", 0);
            head.m_20258_(display);
            head.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
            head.m_141942_(0).m_142104_(headItem);
            level.m_7967_(head);
        }

        // Any old holding effect is removed first, so the new one lasts the full 120 ticks; the
        // update packet is sent to the player explicitly.
        player.m_21195_(ModEffects.EXEC_HOLDING.get());
        MobEffectInstance holding = new MobEffectInstance(ModEffects.EXEC_HOLDING.get(),
                EXEC_TOTAL, 0, false, false, false);
        player.m_7292_(holding);
        level.m_7726_().m_8394_(player,
                new ClientboundUpdateMobEffectPacket(player.m_19879_(), holding));

        tag.m_128356_(EXEC_START, level.m_46467_());
        // With a model head, no head UUID exists and an empty string is stored, which resolve
        // turns into null.
        tag.m_128359_(EXEC_HEAD, head == null ? "" : head.m_20148_().toString());
        tag.m_128359_(EXEC_BODY, target.m_20148_().toString());
        tag.m_128379_(EXEC_BODY_DONE, false);
        tag.m_128379_(EXEC_MODEL_HEAD, modelHead);
        tag.m_128379_(EXEC_WITHER, target instanceof WitherSkeleton);
        tag.m_128347_(EXEC_OX, start.f_82479_);
        tag.m_128347_(EXEC_OY, start.f_82480_);
        tag.m_128347_(EXEC_OZ, start.f_82481_);
        // The dash ends once an execution starts.
        tag.m_128473_(DASH_END);
        // Clearing the dash keys here ends the dash, so tickDash stops moving the player right
        // away.
        tag.m_128473_(DASH_HITS);
        tag.m_128473_(DASH_EXECUTED);

        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
                SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0f, 0.7f);
        // The message is a translation key shown via m_5661_ with true as the second argument.
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.hardstone_execute"), true);
    }

    /**
     * Advances the execution: flies the head to the executor's hand, bursts the
     * body, then smokes and ends the animation.
     */
    public static void tickExecution(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        long start = tag.m_128454_(EXEC_START);
        if (start <= 0 || !(player.m_9236_() instanceof ServerLevel level)) return;

        // All phase checks below use ticks since start: the flight uses 0 to 20, the burst comes
        // at 15, smoke runs from 80 and the end is at 120.
        long elapsed = level.m_46467_() - start;
        boolean modelHead = tag.m_128471_(EXEC_MODEL_HEAD);
        Entity head = resolve(level, tag.m_128461_(EXEC_HEAD));
        Entity body = resolve(level, tag.m_128461_(EXEC_BODY));
        // Ends early if the display head is gone in normal mode, or if the body is gone in
        // model-head mode, since nothing would be left to animate.
        if (head == null && !modelHead) {
            cleanupExecution(player, tag);
            return;
        }
        if (modelHead && body == null) {
            cleanupExecution(player, tag);
            return;
        }

        Vec3 hand = handPos(player, 1.0f);
        if (head != null) {
            // Flight fraction clamped at 1; for example at elapsed 10 the head sits halfway
            // between the stored origin and the current hand point, and from tick 20 it follows
            // the hand.
            double y = Math.min(1.0, elapsed / (double) EXEC_TRANSFER_TICKS);
            head.m_6034_(Mth.m_14139_(y, tag.m_128459_(EXEC_OX), hand.f_82479_),
                    Mth.m_14139_(y, tag.m_128459_(EXEC_OY), hand.f_82480_),
                    Mth.m_14139_(y, tag.m_128459_(EXEC_OZ), hand.f_82481_));
        }

        // The headless body bursts once.
        if (!tag.m_128471_(EXEC_BODY_DONE) && elapsed >= EXEC_BODY_EXPLODE_TICK) {
            // The burst effects need a resolved body; player victims can negate the kill,
            // model-head bodies are only hidden, other living bodies get m_6074_, and anything
            // else is removed.
            if (body != null) {
                level.m_8767_(ParticleTypes.f_123813_,
                        body.m_20185_(), body.m_20186_() + body.m_20206_() * 0.5, body.m_20189_(),
                        4, 0.2, 0.2, 0.2, 0.0);
                level.m_8767_(DustParticleOptions.f_123656_,
                        body.m_20185_(), body.m_20186_() + body.m_20206_() * 0.5, body.m_20189_(),
                        30, 0.4, 0.4, 0.4, 0.06);
                level.m_6263_(null, body.m_20185_(), body.m_20186_(), body.m_20189_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.2f);
                // A ServerPlayer victim loses inventory and buffs and gets m_6074_ only if
                // tryNegateExecution returns false.
                if (body instanceof ServerPlayer victim) {
                    if (!CombatHelper.tryNegateExecution(victim)) {
                        CombatHelper.clearInventoryAndBuffs(victim);
                        victim.m_6074_();
                    }
                } else if (modelHead) {
                    // The body is only hidden here; it is killed when the execution ends.
                    body.m_6842_(true);
                } else if (body instanceof LivingEntity living) {
                    living.m_6074_();
                } else {
                    body.m_146870_();
                }
            }
            // Set even when the body is missing, so the burst step runs at most once.
            tag.m_128379_(EXEC_BODY_DONE, true);
        }

        // Smoke rises from the head during the final phase.
        Vec3 smokeAt = modelHead ? hand : head != null ? head.m_20182_() : null;
        // From tick 80 up to 119 two smoke particles appear per tick at the hand (model head) or
        // at the display head.
        if (smokeAt != null && elapsed >= EXEC_HOLD_END && elapsed < EXEC_TOTAL) {
            level.m_8767_(ParticleTypes.f_123759_,
                    smokeAt.f_82479_, smokeAt.f_82480_, smokeAt.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        }

        // At tick 120 a last smoke puff and sound play, the head is discarded, and
        // cleanupExecution finishes the body and clears the state.
        if (elapsed >= EXEC_TOTAL) {
            if (smokeAt != null) {
                level.m_8767_(ParticleTypes.f_123759_,
                        smokeAt.f_82479_, smokeAt.f_82480_, smokeAt.f_82481_, 15, 0.2, 0.2, 0.2, 0.02);
                level.m_6263_(null, smokeAt.f_82479_, smokeAt.f_82480_, smokeAt.f_82481_,
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.7f, 1.4f);
            }
            if (head != null) head.m_146870_();
            cleanupExecution(player, tag);
        }
    }

    /**
     * Cancels a running execution: removes the flying head and the holding
     * effect and restores the victim.
     */
    public static void abortExecution(ServerPlayer player) {
        // Does nothing when no execution is stored.
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128454_(EXEC_START) <= 0) return;
        if (player.m_9236_() instanceof ServerLevel level) {
            Entity head = resolve(level, tag.m_128461_(EXEC_HEAD));
            if (head != null) head.m_146870_();
            Entity body = resolve(level, tag.m_128461_(EXEC_BODY));
            // Undoes what startExecution did to the victim: marker, executed flag, hiding, AI
            // freeze, invulnerability and gravity; no skull is given on this path.
            if (body instanceof LivingEntity living) {
                removeHeadlessMarker(living);
                living.getPersistentData().m_128473_(EXECUTED_KEY);
                living.m_6842_(false);
                if (living instanceof Mob mob) mob.m_21557_(false);
                living.m_20331_(false);
                living.m_20242_(false);
                living.f_19864_ = true;
            }
        }
        // Clears the same effect and keys as cleanupExecution, so either path leaves no execution
        // state behind.
        player.m_21195_(ModEffects.EXEC_HOLDING.get());
        tag.m_128473_(EXEC_START);
        tag.m_128473_(EXEC_HEAD);
        tag.m_128473_(EXEC_BODY);
        tag.m_128473_(EXEC_BODY_DONE);
        tag.m_128473_(EXEC_MODEL_HEAD);
        tag.m_128473_(EXEC_WITHER);
        tag.m_128473_(EXEC_OX);
        tag.m_128473_(EXEC_OY);
        tag.m_128473_(EXEC_OZ);
    }

    /**
     * Normal finish, also used when an execution is replaced or loses its head or body: it removes
     * the head, handles the wither flag, and finishes the body.
     */
    private static void cleanupExecution(ServerPlayer player, CompoundTag tag) {
        if (player.m_9236_() instanceof ServerLevel level) {
            Entity head = resolve(level, tag.m_128461_(EXEC_HEAD));
            if (head != null) head.m_146870_();
            if (tag.m_128471_(EXEC_WITHER)) {
                // A wither skeleton victim leaves its skull to the executor.
                ItemStack skull = new ItemStack(Items.f_42679_);
                // If the inventory call returns false, the skull stack goes through m_36176_
                // instead.
                if (!player.m_150109_().m_36054_(skull)) player.m_36176_(skull, false);
            }
            Entity body = resolve(level, tag.m_128461_(EXEC_BODY));
            // A player body is only restored, and only when m_6084_ is true; this branch does not
            // kill it.
            if (body instanceof ServerPlayer bodyPlayer) {
                if (bodyPlayer.m_6084_()) {
                    removeHeadlessMarker(bodyPlayer);
                    bodyPlayer.getPersistentData().m_128473_(EXECUTED_KEY);
                    bodyPlayer.m_20331_(false);
                    bodyPlayer.m_20242_(false);
                }
            } else if (body instanceof LivingEntity living) {
                // A non-player living body gets m_6074_ if still reported alive, and loses the
                // marker and executed flag either way.
                removeHeadlessMarker(living);
                if (living.m_6084_()) living.m_6074_();
                living.getPersistentData().m_128473_(EXECUTED_KEY);
            }
        }
        player.m_21195_(ModEffects.EXEC_HOLDING.get());
        tag.m_128473_(EXEC_START);
        tag.m_128473_(EXEC_HEAD);
        tag.m_128473_(EXEC_BODY);
        tag.m_128473_(EXEC_BODY_DONE);
        tag.m_128473_(EXEC_MODEL_HEAD);
        tag.m_128473_(EXEC_WITHER);
        tag.m_128473_(EXEC_OX);
        tag.m_128473_(EXEC_OY);
        tag.m_128473_(EXEC_OZ);
    }

    /**
     * The point the head homes to: in front of the player, slightly to the
     * right, 1.1 blocks above the feet.
     */
    public static Vec3 handPos(Player player, float partialTick) {
        // Example: looking along +Z gives forward (0,0,1) and side (-1,0,0), so the point is the
        // eye position offset by (-0.25, 1.1, 0.6).
        Vec3 eye = player.m_20318_(partialTick);
        Vec3 look = player.m_20252_(partialTick);
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 1.0e-4) forward = Vec3.m_82498_(0, player.m_146908_());
        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_); // to the player's right
        return new Vec3(eye.f_82479_ + forward.f_82479_ * 0.6 + side.f_82479_ * 0.25,
                eye.f_82480_ + 1.1,
                eye.f_82481_ + forward.f_82481_ * 0.6 + side.f_82481_ * 0.25);
    }

    /**
     * Item shown as the flying head for the victim, or an empty stack when no
     * item fits. Player victims get their own skull.
     */
    public static ItemStack headDisplayItem(LivingEntity target) {
        // A chain of type checks that returns a fresh stack per call; the first matching check
        // decides the item.
        EntityType<?> type = target.m_6095_();
        if (type == EntityType.f_20524_ || type == EntityType.f_20481_) {
            return new ItemStack(Items.f_42678_);
        }
        if (type == EntityType.f_20497_) {
            return new ItemStack(Items.f_42679_);
        }
        if (type == EntityType.f_20501_ || type == EntityType.f_20458_
                || type == EntityType.f_20562_ || type == EntityType.f_20530_) {
            return new ItemStack(Items.f_42681_);
        }
        if (type == EntityType.f_20558_) return new ItemStack(Items.f_42682_);
        if (type == EntityType.f_20565_) return new ItemStack(Items.f_42683_);
        if (type == EntityType.f_20511_ || type == EntityType.f_20512_ || type == EntityType.f_20531_) {
            return new ItemStack(Items.f_260451_);
        }
        // This check also requires an actual Player; the head stack carries that player's profile
        // under SkullOwner.
        if (type == EntityType.f_20532_ && target instanceof Player p) {
            ItemStack head = new ItemStack(Items.f_42680_);
            GameProfile profile = p.m_36316_();
            CompoundTag owner = new CompoundTag();
            NbtUtils.m_129230_(owner, profile);
            head.m_41784_().m_128365_("SkullOwner", owner);
            return head;
        }
        if (type == EntityType.f_20526_) return new ItemStack(Items.f_42518_);
        if (type == EntityType.f_20468_) return new ItemStack(Items.f_42542_);
        // No match returns the shared empty stack, which startExecution then resolves to a model
        // head or a spawn egg.
        return ItemStack.f_41583_;
    }

    /** Mobs whose head is part of their model rather than a separate display item. */
    public static boolean usesModelHead(EntityType<?> type) {
        // Twelve types qualify; they only count when headDisplayItem returned empty for them.
        return type == EntityType.f_20492_ || type == EntityType.f_20494_
                || type == EntityType.f_20513_ || type == EntityType.f_20493_
                || type == EntityType.f_20568_ || type == EntityType.f_20459_
                || type == EntityType.f_20495_ || type == EntityType.f_20557_
                || type == EntityType.f_20504_ || type == EntityType.f_20528_
                || type == EntityType.f_20521_ || type == EntityType.f_20452_;
    }

    public static ItemStack spawnEggFor(EntityType<?> type) {
        // Uses the registered spawn egg for the type, and one fixed item when none exists.
        SpawnEggItem egg = SpawnEggItem.m_43213_(type);
        return egg != null ? new ItemStack(egg) : new ItemStack(Items.f_42678_);
    }

    private static void applyHeadlessMarker(ServerLevel level, LivingEntity body) {
        // The marker lasts exactly EXEC_TOTAL ticks, matching the holding effect, and its update
        // packet goes out through the level's m_7726_ for the body.
        MobEffectInstance marker = new MobEffectInstance(ModEffects.EXEC_HEADLESS.get(),
                EXEC_TOTAL, 0, false, false, false);
        body.m_147215_(marker, null);
        level.m_7726_().m_8394_(body,
                new ClientboundUpdateMobEffectPacket(body.m_19879_(), marker));
    }

    private static void removeHeadlessMarker(LivingEntity body) {
        body.m_21195_(ModEffects.EXEC_HEADLESS.get());
    }

    @Nullable
    private static Entity resolve(ServerLevel level, String uuid) {
        // Null or empty strings give null; a malformed UUID string is caught and also gives null,
        // as does a UUID the level lookup does not find.
        if (uuid == null || uuid.isEmpty()) return null;
        try {
            return level.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
