/*
 * Runs a per-player combo in which a dash grabs a living target, pulls it to a temporary wall,
 * punches it repeatedly and finally launches it. start stores a State in the static ACTIVE map,
 * keyed by player UUID, and tick dispatches on that State's phase to tickDash, tickKnock or
 * tickPunch, which advance it using the level's game time. The victim is held only by UUID and
 * looked up again on every tick, so a target that has vanished or changed level ends the combo.
 * Every exit goes through finish, which removes the map entry and, unless the wall was already
 * smashed, unfreezes the victim and restores the blocks the wall replaced.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A multi-stage combo started by a dash.
 * <ol>
 *   <li><b>Dash</b> ({@link #DASH_TICKS}): dashes forward, grabbing the first living entity it touches.</li>
 *   <li><b>Grab + wall</b>: lands the first punch and builds a 5×5 wall 10 blocks ahead of the
 *       target, then pulls the target in front of the wall.</li>
 *   <li><b>Punch</b>: repeated punches (every {@link #PUNCH_INTERVAL} ticks); the last one deals
 *       double damage and launches the target through the wall.</li>
 * </ol>
 * A punch that would be fatal ends the combo in a blood mist instead.
 */
public final class DirtyBloodManager {

    /**
     * Length of the dash window in game ticks; start sets endTick to the current game time plus
     * this, and a dash that grabs nobody before then just ends.
     */
    private static final int DASH_TICKS = 12;
    private static final double DASH_SPEED = 1.35;
    private static final int PUNCH_INTERVAL = 3;
    private static final int TOTAL_PUNCHES = 10;
    private static final float PUNCH_DAMAGE = 50.0F;
    /**
     * Half-width of the wall: dx runs from -2 to 2, which gives five columns.
     */
    private static final int WALL_HALF = 2;
    /**
     * Offset along the caster's horizontal look from the victim to the wall's centre block.
     */
    private static final double WALL_DISTANCE = 10.0;
    /**
     * Duration of the pull toward the wall; tickKnock turns elapsed ticks into progress out of
     * this many.
     */
    private static final int KNOCK_TICKS = 8;
    /**
     * LAUNCH_SPEED scales the horizontal look in the final launch; LAUNCH_LIFT is used directly as
     * the vertical component.
     */
    private static final double LAUNCH_SPEED = 1.4;
    private static final double LAUNCH_LIFT = 0.9;

    private enum Phase { DASH, KNOCK, PUNCH }

    private static final class State {
        Phase phase = Phase.DASH;
        /**
         * Deadline for the DASH and KNOCK phases; tickKnock also works out its start time as
         * endTick minus KNOCK_TICKS.
         */
        long endTick;
        @Nullable UUID victim;
        /**
         * Counts every punch, the grab included, and is compared with the configured total to pick
         * the finisher.
         */
        int punches;
        long nextPunch;
        /**
         * Start and end points of the pull, interpolated by progress in tickKnock.
         */
        double fromX, fromY, fromZ;
        double toX, toY, toZ;
        /**
         * Set once the wall has been cleared by the launch, so finish leaves the placed blocks
         * alone instead of restoring them.
         */
        boolean smashed;
        /**
         * Level the wall was built in; finish restores blocks there and falls back to the player's
         * current level only when no wall was started.
         */
        @Nullable ServerLevel wallLevel;
        /**
         * Only positions this combo actually changed, each with its prior state, so restoring
         * touches nothing else.
         */
        final List<PlacedBlock> placed = new ArrayList<>();
    }

    private record PlacedBlock(BlockPos pos, BlockState previous) {
    }

    /**
     * At most one combo per player, held only in memory; having an entry here is what isActive
     * reports.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    private DirtyBloodManager() {
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    public static void start(ServerPlayer player) {
        State state = new State();
        // put replaces any State already stored for this player.
        state.endTick = player.m_9236_().m_46467_() + DASH_TICKS;
        ACTIVE.put(player.m_20148_(), state);
        Vec3 dir = horizontalLook(player);
        player.m_20334_(dir.f_82479_ * DASH_SPEED, 0.12, dir.f_82481_ * DASH_SPEED);
        player.f_19864_ = true;
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(redDust(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.06);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
    }

    public static void tick(ServerPlayer player) {
        State state = ACTIVE.get(player.m_20148_());
        if (state == null || !(player.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        // Trail particles on every second tick of the player's own tick counter.
        if (player.f_19797_ % 2 == 0) {
            level.m_8767_(redDust(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.3, 0.4, 0.3, 0.04);
        }

        switch (state.phase) {
            case DASH -> tickDash(player, level, state, now);
            case KNOCK -> tickKnock(player, level, state, now);
            case PUNCH -> tickPunch(player, level, state, now);
        }
    }

    private static void tickDash(ServerPlayer player, ServerLevel level, State state, long now) {
        // Reaching the deadline with no grab ends the combo; victim is null and placed is empty,
        // so finish only removes the entry.
        if (now >= state.endTick) {
            finish(player, state);
            return;
        }
        Vec3 dir = horizontalLook(player);
        Vec3 motion = player.m_20184_();
        // The dash velocity is reapplied every tick and vertical motion is damped to a tenth, so
        // the dash keeps a flat course.
        player.m_20334_(dir.f_82479_ * DASH_SPEED, motion.f_82480_ * 0.1, dir.f_82481_ * DASH_SPEED);
        player.f_19864_ = true;

        // Targets are searched in the player's box grown by one block on each side, and only those
        // that pass canGrab are kept.
        AABB box = player.m_20191_().m_82400_(1.0);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box,
                e -> e != player && canGrab(player, e));
        if (!candidates.isEmpty()) {
            // The first entity in the query's result order is taken; any others are ignored.
            LivingEntity victim = candidates.get(0);
            initGrab(player, level, state, victim, dir);
        }
    }

    private static void initGrab(ServerPlayer player, ServerLevel level, State state,
                                 LivingEntity victim, Vec3 look) {
        state.victim = victim.m_20148_();
        state.wallLevel = level;
        state.punches = 0;

        // Build a 5×5 wall ten blocks ahead of the target, facing the caster.
        BlockPos center = BlockPos.m_274561_(
                victim.m_20185_() + look.f_82479_ * WALL_DISTANCE,
                victim.m_20186_(),
                victim.m_20189_() + look.f_82481_ * WALL_DISTANCE);
        // Horizontal perpendicular to the look. For look (1,0,0) it is (0,0,1), so with centre x
        // 110 the wall spans z-2 to z+2 at x 110 and rises five blocks from the centre's y.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        for (int dx = -WALL_HALF; dx <= WALL_HALF; dx++) {
            for (int dy = 0; dy < 5; dy++) {
                BlockPos p = new BlockPos(
                        center.m_123341_() + (int) Math.round(right.f_82479_ * dx),
                        center.m_123342_() + dy,
                        center.m_123343_() + (int) Math.round(right.f_82481_ * dx));
                // Only air or replaceable blocks are swapped and recorded. On a diagonal look, dx
                // 1 and 2 both round to the same column (for example round(0.707) and round(1.414)
                // are both 1), and the second pass finds the block already placed, so that column
                // is recorded only once.
                if (level.m_8055_(p).m_60795_() || level.m_8055_(p).m_247087_()) {
                    state.placed.add(new PlacedBlock(p, level.m_8055_(p)));
                    level.m_46597_(p, Blocks.f_50453_.m_49966_());
                }
            }
        }
        level.m_6263_(null, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                SoundEvents.f_11711_, SoundSource.PLAYERS, 1.0F, 0.6F);

        // First punch on the way in; a fatal blow is a finishing red-mist death instead.
        float scaled = scaledDamage(player, victim, ModConfig.dirtyBloodPunchDamage());
        level.m_8767_(ParticleTypes.f_123813_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                victim.m_20189_(), 4, 0.2, 0.2, 0.2, 0.0);
        level.m_8767_(redDust(), victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                victim.m_20189_(), 40, 0.4, 0.5, 0.4, 0.08);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_215778_, SoundSource.PLAYERS, 1.2F, 0.65F);
        player.m_6674_(InteractionHand.MAIN_HAND);
        // A fatal first punch kills in a blood mist and finishes right away; smashed is still
        // false, so finish puts the wall's blocks back.
        if (victim.m_21223_() <= scaled) {
            bloodMist(level, player, victim);
            finish(player, state);
            return;
        }
        // Zeroed before every hit, here and again in tickPunch.
        victim.f_19802_ = 0;
        victim.m_6469_(player.m_269291_().m_269075_(player), ModConfig.dirtyBloodPunchDamage());
        if (victim instanceof Mob mob) mob.m_21557_(true);
        victim.m_20242_(true);
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true;

        // Line the target up in front of the wall for the pull-in.
        state.fromX = victim.m_20185_();
        state.fromY = victim.m_20186_();
        state.fromZ = victim.m_20189_();
        // The pull ends 1.1 blocks back from the wall's centre on the caster's side, so the target
        // stops just in front of the wall.
        state.toX = center.m_123341_() + 0.5 - look.f_82479_ * 1.1;
        state.toY = center.m_123342_();
        state.toZ = center.m_123343_() + 0.5 - look.f_82481_ * 1.1;

        // Because the grab counts as punch 1, the PUNCH phase lands one punch fewer than the
        // configured total.
        state.punches = 1; // the grab is punch 1
        state.phase = Phase.KNOCK;
        state.endTick = level.m_46467_() + KNOCK_TICKS;
    }

    private static void tickKnock(ServerPlayer player, ServerLevel level, State state, long now) {
        LivingEntity victim = resolveVictim(level, state.victim);
        if (victim == null || !victim.m_6084_() || victim.m_213877_()) {
            finish(player, state);
            return;
        }
        // Progress example: four ticks after the start, progress is 4/8 = 0.5, so the victim sits
        // halfway between the from and to points; Math.min holds it at 1 once the deadline passes.
        long start = state.endTick - KNOCK_TICKS;
        double progress = Math.min(1.0, (now - start) / (double) KNOCK_TICKS);
        victim.m_20242_(true);
        victim.m_20256_(Vec3.f_82478_);
        victim.m_7678_(Mth.m_14139_(progress, state.fromX, state.toX),
                Mth.m_14139_(progress, state.fromY, state.toY),
                Mth.m_14139_(progress, state.fromZ, state.toZ),
                victim.m_146908_(), victim.m_146909_());
        victim.f_19864_ = true;
        if (now % 2L == 0L) {
            level.m_8767_(redDust(), victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
        }
        // Until the deadline the victim is only moved; the setup for the punches below runs once,
        // on the first tick at or past endTick.
        if (now < state.endTick) return;

        freeze(victim);
        // Turns the victim to face the caster, opposite the caster's yaw.
        victim.m_5616_(player.m_146908_() + 180.0F);
        Vec3 look = horizontalLook(player);
        // Moves the caster 1.4 blocks back from the victim along its own horizontal look, ready to
        // punch.
        player.m_6021_(victim.m_20185_() - look.f_82479_ * 1.4, victim.m_20186_(), victim.m_20189_() - look.f_82481_ * 1.4);
        level.m_8767_(ParticleTypes.f_123813_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                victim.m_20189_(), 6, 0.3, 0.3, 0.3, 0.0);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11710_, SoundSource.PLAYERS, 1.0F, 0.6F);
        state.phase = Phase.PUNCH;
        // The first PUNCH-phase punch comes PUNCH_INTERVAL ticks after the pull ends.
        state.nextPunch = now + PUNCH_INTERVAL;
    }

    private static void tickPunch(ServerPlayer player, ServerLevel level, State state, long now) {
        LivingEntity victim = resolveVictim(level, state.victim);
        if (victim == null || !victim.m_6084_() || victim.m_213877_()) {
            finish(player, state);
            return;
        }
        // The victim is frozen again on every tick, not only on punch ticks, so it stays pinned
        // between hits.
        freeze(victim);
        if (now < state.nextPunch) return;

        state.nextPunch = now + PUNCH_INTERVAL;
        state.punches++;
        // With a configured total of 10, punches 2 to 9 are normal and punch 10 is the finisher; a
        // total of 2 or less makes the first PUNCH-phase punch the finisher.
        boolean finisher = state.punches >= ModConfig.dirtyBloodTotalPunches();

        if (finisher) {
            level.m_8767_(ParticleTypes.f_123812_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(redDust(), victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                    victim.m_20189_(), 420, 0.8, 1.0, 0.8, 0.22);
        } else {
            level.m_8767_(ParticleTypes.f_123813_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(), 4, 0.25, 0.25, 0.25, 0.0);
            level.m_8767_(redDust(), victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                    victim.m_20189_(), 90, 0.5, 0.65, 0.5, 0.1);
        }
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_215778_, SoundSource.PLAYERS, 1.2F, 0.65F);
        player.m_6674_(InteractionHand.MAIN_HAND);
        float punchDamage = ModConfig.dirtyBloodPunchDamage();
        // The finisher doubles the configured damage before scaling.
        float base = finisher ? punchDamage * 2.0F : punchDamage;
        float scaled = scaledDamage(player, victim, base);
        // The fatal test uses the scaled value, while the damage actually applied below is the
        // unscaled base.
        if (victim.m_21223_() <= scaled) {
            bloodMist(level, player, victim);
            finish(player, state);
            return;
        }
        victim.f_19802_ = 0;
        victim.m_6469_(player.m_269291_().m_269075_(player), base);

        // The launch happens only if the victim survived the finishing hit.
        if (finisher) {
            launchThroughWall(player, level, state, victim);
        }
    }

    /** Final punch: clears the wall and launches the target forward through it. */
    private static void launchThroughWall(ServerPlayer player, ServerLevel level, State state, LivingEntity victim) {
        for (PlacedBlock placed : state.placed) {
            level.m_46597_(placed.pos(), Blocks.f_50016_.m_49966_());
            level.m_8767_(ParticleTypes.f_123797_, placed.pos().m_123341_() + 0.5, placed.pos().m_123342_() + 0.5,
                    placed.pos().m_123343_() + 0.5, 4, 0.3, 0.3, 0.3, 0.1);
        }
        // Emptying the list and setting smashed stops finish from putting the old blocks back
        // after the wall has been broken.
        state.placed.clear();
        state.smashed = true;
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11708_, SoundSource.PLAYERS, 1.2F, 0.7F);

        Vec3 dir = horizontalLook(player);
        // The victim is released before its velocity is set, so the launch is not undone by the
        // freeze.
        if (victim instanceof Mob mob) mob.m_21557_(false);
        victim.m_20242_(false);
        victim.m_20334_(dir.f_82479_ * LAUNCH_SPEED, LAUNCH_LIFT, dir.f_82481_ * LAUNCH_SPEED);
        victim.f_19864_ = true;
        finish(player, state);
    }

    private static void bloodMist(ServerLevel level, ServerPlayer player, LivingEntity victim) {
        level.m_8767_(ParticleTypes.f_123812_, victim.m_20185_(),
                victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(redDust(), victim.m_20185_(),
                victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 320, 0.7, 0.9, 0.7, 0.18);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.7F);
        // Passes the victim and the caster to CombatHelper.kill after the mist effects.
        CombatHelper.kill(victim, player);
    }

    private static void finish(ServerPlayer player, State state) {
        // Cleanup runs only when the wall was not smashed, and only if the level chosen is a
        // ServerLevel.
        if (!state.smashed && (state.wallLevel != null ? state.wallLevel : player.m_9236_()) instanceof ServerLevel level) {
            LivingEntity victim = resolveVictim(level, state.victim);
            // Only a victim that is still found and alive gets released; the blocks are restored
            // either way.
            if (victim != null && victim.m_6084_()) {
                victim.m_20242_(false);
                if (victim instanceof Mob mob) mob.m_21557_(false);
                victim.m_20256_(Vec3.f_82478_);
                victim.f_19864_ = true;
            }
            for (PlacedBlock placed : state.placed) {
                level.m_46597_(placed.pos(), placed.previous());
            }
        }
        // The entry is removed on every path, which is how the combo ends.
        ACTIVE.remove(player.m_20148_());
    }

    /**
     * Ends a running combo through the same cleanup as a normal finish, and does nothing when the
     * player has none.
     */
    public static void forget(ServerPlayer player) {
        State state = ACTIVE.get(player.m_20148_());
        if (state != null) finish(player, state);
    }

    private static void freeze(LivingEntity victim) {
        if (victim instanceof Mob mob) mob.m_21557_(true);
        victim.m_20242_(true);
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true;
    }

    @Nullable
    private static LivingEntity resolveVictim(ServerLevel level, @Nullable UUID id) {
        if (id == null) return null;
        // The lookup covers only the given level, so a victim in another level resolves to null
        // and ends the combo.
        Entity entity = level.m_8791_(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    private static float scaledDamage(ServerPlayer player, LivingEntity victim, float base) {
        // God status skips every other modifier and returns the base times 777.
        if (PermanentGod.isPermanentGod(player) || player.m_21023_(ModEffects.GOD.get())) return base * 777.0F;
        // Multipliers stack by product. If LoveSystem gave 1 and both SUPER_VOID and HELL_CRUSH
        // were active, the multiplier would be 1×2×10 = 20, and a base of 50 would scale to 1000.
        float multiplier = LoveSystem.playerDamageMultiplier(player, victim);
        if (player.m_21023_(ModEffects.SUPER_VOID.get())) multiplier *= 2.0F;
        if (player.m_21023_(ModEffects.HELL_CRUSH.get())) multiplier *= 10.0F;
        if (player.m_21023_(ModEffects.FENGYUN.get())) multiplier *= ModConfig.fengyunDamageMultiplier();
        if (player.m_21023_(ModEffects.UNDYING_HERO.get())) multiplier *= 5.0F;
        if (TainManager.hasTain(player)) multiplier *= TainManager.multiplier(player);
        return base * multiplier;
    }

    /**
     * Any living, non-spectator entity can be grabbed, except creative players (unless the caster
     * is creative or a permanent god), permanent gods, entities whose {@code dex_owner} is the
     * caster, and players in the caster's trial group.
     */
    private static boolean canGrab(Player player, LivingEntity e) {
        if (!e.m_6084_() || e.m_5833_()) return false;
        // Creative players can only be grabbed by creative or permanent-god casters.
        if (e instanceof Player target && target.m_7500_()
                && !player.m_7500_() && !PermanentGod.isPermanentGod(player)) return false;
        // Permanent gods cannot be grabbed.
        if (e instanceof ServerPlayer target && PermanentGod.isPermanentGod(target)) return false;
        // Entities tagged with a dex_owner string equal to the caster's value are skipped, so the
        // caster cannot grab its own.
        String ownerName = e.getPersistentData().m_128461_("dex_owner");
        if (player.m_20149_().equals(ownerName)) return false;
        // Non-players pass, and so do players outside the caster's trial group.
        return !(e instanceof Player other) || !TrialManager.isSameGroup(player, other);
    }

    private static DustParticleOptions redDust() {
        // A new dark-red dust option of size 1.4 is built on each call.
        return new DustParticleOptions(new Vector3f(0.7F, 0.02F, 0.05F), 1.4F);
    }

    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When the look is almost straight up or down, the flattened vector is near zero, so a
        // direction built from pitch 0 and the player's yaw is used instead.
        if (flat.m_82556_() < 1.0E-4) flat = Vec3.m_82498_(0.0F, player.m_146908_());
        // Normalised to unit length, so DASH_SPEED, WALL_DISTANCE and the 1.4 offsets are
        // distances in blocks.
        return flat.m_82541_();
    }
}
