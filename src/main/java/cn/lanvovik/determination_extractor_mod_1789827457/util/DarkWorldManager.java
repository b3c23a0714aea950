/*
 * Runs temporary dark-world domains: start records a World around a centre, and tickLevel, called
 * once per level, drives each one through an active phase and a fade before removing it. While a
 * domain is active, a spherical shell of blocks is placed a batch at a time, the owner and its
 * allies get a level bonus and buffs, and other living entities inside are weakened and, early on,
 * stunned. After end, buffs are cleared and the shell is put back in reverse order. At fadeEnd,
 * whatever remains is restored at once and every tracked entity is released. All state sits in the
 * static WORLDS list, which the query methods scan by level, owner, time and distance.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class DarkWorldManager {
    public static final double RADIUS = 40.0;
    public static final int DURATION_TICKS = 600;
    public static final int FADE_TICKS = 60;
    public static final int STUN_TICKS = 100;
    private static final int EFFECT_TICKS = 60;
    public static final String STUN_KEY = "dex_dark_world_stun_until";
    /**
     * Passed to DomainBuffManager under the "dark" key; players in the good group get these when
     * they enter, and lose them on leaving or when the domain ends.
     */
    private static final List<DomainBuffManager.EffectSpec> DARK_BUFFS = List.of(
        new DomainBuffManager.EffectSpec(MobEffects.f_19600_, 2),
        new DomainBuffManager.EffectSpec(MobEffects.f_19596_, 2),
        new DomainBuffManager.EffectSpec(MobEffects.f_19605_, 2),
        new DomainBuffManager.EffectSpec(MobEffects.f_19606_, 2),
        new DomainBuffManager.EffectSpec(MobEffects.f_19617_, 3),
        new DomainBuffManager.EffectSpec(MobEffects.f_19598_, 2),
        new DomainBuffManager.EffectSpec(MobEffects.f_19616_, 4)
    );
    /**
     * Caps on shell blocks written per tick while building or restoring, so a large shell is
     * spread over many ticks.
     */
    private static final int BUILD_PER_TICK = 256;
    private static final int REMOVE_PER_TICK = 256;
    private static final BlockState DOMAIN_BLOCK = Blocks.f_50505_.m_49966_();
    /**
     * Shared by every level and never persisted; a domain survives only while the server runs.
     */
    private static final List<World> WORLDS = new ArrayList<>();

    private DarkWorldManager() {
    }

    /**
     * Keeps only the horizontal part of the owner's look. If the owner looks straight down, for
     * example (0,-1,0), the horizontal part is (0,0,0), its squared length is under 1.0E-4, and
     * forward falls back to (0,0,1) before being normalised.
     */
    public static void start(ServerLevel level, Vec3 centre, ServerPlayer owner) {
        Vec3 look = owner.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (forward.m_82556_() < 1.0E-4) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.m_82541_();
        // The World constructor reads the level time and scans the shell, so the new domain's
        // timing starts on this tick.
        WORLDS.add(new World(level, centre, owner.m_20148_(), forward));
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_215781_, SoundSource.PLAYERS, 2.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_235898_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 120, 16.0, 0.4, 16.0, 0.05);
        level.m_8767_(ParticleTypes.f_123765_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 160, 20.0, 0.5, 20.0, 0.1);
    }

    /**
     * Advances buildCursor through domain, so each tick continues from the previous one; built
     * turns true once the cursor reaches the end, and a domain with no positions is marked built
     * on its first step.
     */
    private static void buildStep(World world) {
        int placed = 0;
        while (world.buildCursor < world.domain.size() && placed < BUILD_PER_TICK) {
            BlockPos pos = world.domain.get(world.buildCursor++);
            world.level.m_7731_(pos, DOMAIN_BLOCK, 3);
            ++placed;
        }
        if (world.buildCursor >= world.domain.size()) {
            world.built = true;
        }
    }

    /**
     * Walks buildCursor backwards, so only blocks that were actually placed are put back, newest
     * first. A build that was cut short is therefore undone exactly, and the cursor ending at 0 is
     * the sign that nothing is left to restore.
     */
    private static void restoreStep(World world) {
        int removed = 0;
        while (world.buildCursor > 0 && removed < REMOVE_PER_TICK) {
            BlockPos pos = world.domain.get(--world.buildCursor);
            BlockState old = world.originals.get(pos);
            if (old != null) {
                world.level.m_7731_(pos, old, 3);
            }
            ++removed;
        }
    }

    /**
     * Checks every domain in the level, active or fading, by list lookup; this costs time in
     * proportion to the shell size.
     */
    public static boolean isDomainBlock(Level level, BlockPos pos) {
        for (World world : WORLDS) {
            if (world.level == level && world.domain.contains(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server is closing. Worlds live only in memory, so each one ends now as if its fade were
     * over: its shell is restored whole, its entities are released and it is dropped.
     */
    public static void releaseAll(MinecraftServer server) {
        // Long.MIN_VALUE makes now >= fadeEnd true for every world, so the tickLevel calls below
        // take the removal branch at once.
        for (World world : WORLDS) world.fadeEnd = Long.MIN_VALUE;
        for (ServerLevel level : server.m_129785_()) tickLevel(level);
    }

    /**
     * 1600.0 is RADIUS squared, so this compares squared distance and counts a player on the
     * boundary as inside.
     */
    public static boolean isActive(ServerPlayer player) {
        for (World world : WORLDS) {
            if (world.level == player.m_9236_() && world.level.m_46467_() < world.end && !(player.m_20182_().m_82557_(world.centre) > 1600.0)) {
                return true;
            }
        }
        return false;
    }

    public static boolean ownsActive(ServerPlayer player) {
        for (World world : WORLDS) {
            if (world.owner.equals(player.m_20148_()) && world.level == player.m_9236_() && world.level.m_46467_() < world.end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends every active domain this player owns in the current level, not just the first. Setting
     * fadeEnd to now skips the fade: the next tickLevel restores the whole shell and drops the
     * world. Returns false when none was active.
     */
    public static boolean end(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        boolean ended = false;
        for (World world : WORLDS) {
            if (world.owner.equals(player.m_20148_()) && world.level == player.m_9236_() && now < world.end) {
                world.end = now;
                world.fadeEnd = now;
                ended = true;
            }
        }
        return ended;
    }

    /**
     * Only the first domain whose shell holds pos is ended, then the search stops; like end, it
     * skips the fade.
     */
    public static boolean breakByGod(ServerLevel level, BlockPos pos) {
        long now = level.m_46467_();
        for (World world : WORLDS) {
            if (world.level == level && world.domain.contains(pos)) {
                world.end = now;
                world.fadeEnd = now;
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isActive, plus the good-group rule from isGoodGroup.
     */
    public static boolean isEmpowered(ServerPlayer player) {
        for (World world : WORLDS) {
            if (world.level != player.m_9236_() || world.level.m_46467_() >= world.end || player.m_20182_().m_82557_(world.centre) > 1600.0 || !isGoodGroup(world, player)) continue;
            return true;
        }
        return false;
    }

    /**
     * Each world passes through three phases by level time: before end it builds and applies
     * effects; from end to fadeEnd it clears buffs once and restores 256 blocks per tick; at
     * fadeEnd the inner loop finishes the restore, entities are released and the iterator removes
     * the world. Particles run in the first two phases only, since the third one continues past
     * them.
     */
    public static void tickLevel(ServerLevel level) {
        if (WORLDS.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        Iterator<World> iterator = WORLDS.iterator();
        while (iterator.hasNext()) {
            World world = iterator.next();
            if (world.level != level) continue;
            if (now >= world.fadeEnd) {
                while (world.buildCursor > 0) {
                    DarkWorldManager.restoreStep(world);
                }
                release(world);
                iterator.remove();
                continue;
            }
            if (now < world.end) {
                if (!world.built) {
                    DarkWorldManager.buildStep(world);
                }
                apply(world, now);
            } else {
                if (!world.buffsCleared) {
                    DomainBuffManager.clearAll(level, world.doubled, "dark");
                    world.buffsCleared = true;
                }
                restoreStep(world);
            }
            emitParticles(world, now);
        }
    }

    /**
     * until is an absolute game time and is stored in the player's persistent data, so it is kept
     * with the player rather than in any World.
     */
    public static void stunPlayer(ServerPlayer player, long until) {
        player.getPersistentData().m_128356_(STUN_KEY, until);
    }

    /**
     * Returns at once when the level's f_46443_ flag is set. A missing or non-positive value means
     * no stun. Once the time is reached the key is removed, so later ticks take the early return.
     */
    public static void tickPlayerStun(ServerPlayer player) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        long until = player.getPersistentData().m_128454_(STUN_KEY);
        if (until <= 0L) {
            return;
        }
        if (player.m_9236_().m_46467_() >= until) {
            player.getPersistentData().m_128473_(STUN_KEY);
            return;
        }
        Vec3 motion = player.m_20184_();
        // Horizontal motion is zeroed and vertical motion kept, so a stunned player can still
        // fall; f_19864_ is set only when the motion actually changed.
        if (motion.f_82479_ != 0.0 || motion.f_82481_ != 0.0) {
            player.m_20334_(0.0, motion.f_82480_, 0.0);
            player.f_19864_ = true;
        }
        player.m_6858_(false);
    }

    /**
     * suppressed and doubled are rebuilt from scratch every tick; the copies taken first let the
     * loops below find who left the area since the last tick.
     */
    private static void apply(World world, long now) {
        ServerLevel level = world.level;
        AABB area = new AABB(world.centre.f_82479_ - 40.0, world.centre.f_82480_ - 40.0, world.centre.f_82481_ - 40.0, world.centre.f_82479_ + 40.0, world.centre.f_82480_ + 40.0, world.centre.f_82481_ + 40.0);
        Set<UUID> previousSuppressed = new HashSet<UUID>(world.suppressed);
        Set<UUID> previousDoubled = new HashSet<UUID>(world.doubled);
        world.suppressed.clear();
        world.doubled.clear();
        // For the first STUN_TICKS (100) ticks after start, weakened entities are also stunned.
        boolean stunPhase = now < world.start + 100L;
        for (Entity entity : level.m_45933_(null, area)) {
            // The box only narrows the entity query; the squared-distance test keeps the area a
            // sphere of RADIUS.
            if (!(entity instanceof LivingEntity living) || living.m_21224_() || living.m_5833_() || living.m_20182_().m_82557_(world.centre) > 1600.0) continue;
            // Good-group entities are checked first, so the owner is never weakened even if it
            // would otherwise qualify.
            if (isGoodGroup(world, living)) {
                empower(living);
                UUID id = living.m_20148_();
                world.doubled.add(id);
                // Buffs go only to players and only when they are new to doubled, so they are not
                // reapplied every tick.
                if (previousDoubled.contains(id) || !(living instanceof ServerPlayer buffed)) continue;
                DomainBuffManager.apply(buffed, "dark", DARK_BUFFS);
                continue;
            }
            // Exempt entities are left untouched and are kept out of suppressed, so restore never
            // runs on them.
            if (isExemptFromWeakness(living)) continue;
            weaken(world, living, stunPhase);
            world.suppressed.add(living.m_20148_());
        }
        for (UUID id : previousSuppressed) {
            // An entity that moved from suppressed to doubled is skipped here, so restore does not
            // undo the bonus it just received.
            if (world.suppressed.contains(id) || world.doubled.contains(id)) continue;
            restore(level, id);
        }
        for (UUID id : previousDoubled) {
            if (world.doubled.contains(id)) continue;
            restore(level, id);
        }
        // stunCleared makes the release below run once, on the first tick after the stun phase.
        if (stunPhase) {
            world.stunCleared = false;
        } else if (!world.stunCleared) {
            for (UUID id : world.stunned) {
                Entity entity = level.m_8791_(id);
                if (!(entity instanceof Mob mob)) continue;
                mob.m_21557_(false);
            }
            world.stunned.clear();
            world.stunCleared = true;
        }
    }

    /**
     * 2.0 is the bonus passed to allies, 0.0 the one passed by weaken, and 1.0 the one passed by
     * restore.
     */
    private static void empower(LivingEntity living) {
        LoveSystem.applyLevelBonus(living, 2.0);
    }

    /**
     * Effects last EFFECT_TICKS (60) and are reapplied every tick while the entity stays inside,
     * so they drop off about 60 ticks after it leaves.
     */
    private static void weaken(World world, LivingEntity living, boolean stunPhase) {
        LoveSystem.applyLevelBonus(living, 0.0);
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, EFFECT_TICKS, 2, false, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, EFFECT_TICKS, 2, false, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, EFFECT_TICKS, 2, false, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, EFFECT_TICKS, 0, false, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19612_, EFFECT_TICKS, 2, false, false, true));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, EFFECT_TICKS, 1, false, false, true));
        if (stunPhase) {
            if (living instanceof Mob mob) {
                mob.m_21557_(true);
                world.stunned.add(living.m_20148_());
            } else if (living instanceof ServerPlayer player) {
                // A player's stun ends at the same time as the mob stun phase, start + STUN_TICKS.
                DarkWorldManager.stunPlayer(player, world.start + 100L);
            }
        }
    }

    /**
     * The lookup fails for entities that are gone or in another level, and those are skipped.
     */
    private static void restore(ServerLevel level, UUID id) {
        Entity entity = level.m_8791_(id);
        if (entity instanceof LivingEntity living) {
            LoveSystem.applyLevelBonus(living, 1.0);
        }
        if (entity instanceof ServerPlayer player) {
            DomainBuffManager.clear(player, "dark");
        }
    }

    /**
     * Called only at removal, after the shell is restored; the sets are cleared so nothing is
     * applied twice.
     */
    private static void release(World world) {
        for (UUID id : world.suppressed) {
            restore(world.level, id);
        }
        for (UUID id : world.doubled) {
            restore(world.level, id);
        }
        for (UUID id : world.stunned) {
            Entity entity = world.level.m_8791_(id);
            if (!(entity instanceof Mob mob)) continue;
            mob.m_21557_(false);
        }
        world.suppressed.clear();
        world.doubled.clear();
        world.stunned.clear();
    }

    private static void emitParticles(World world, long now) {
        ServerLevel level = world.level;
        Vec3 centre = world.centre;
        // Until the shell is built, a column of 40 black dust layers rises 1.5 blocks apart from
        // the centre, up to 58.5 above it.
        if (!world.built) {
            DustParticleOptions black = new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 1.6f);
            int layers = 40;
            for (int i = 0; i < layers; ++i) {
                double y = centre.f_82480_ + (double)i * 1.5;
                level.m_8767_(black, centre.f_82479_, y, centre.f_82481_, 3, 0.5, 0.3, 0.5, 0.02);
            }
        }
        double fade = 1.0;
        if (now >= world.end) {
            // fade falls from 1 to 0 across FADE_TICKS: 30 ticks after end it is 0.5, so ink is
            // (int)(30 × 0.5) + 1 = 16. The +1 keeps every count at one or more.
            fade = Math.max(0.0, 1.0 - (double)(now - world.end) / 60.0);
        }
        int ink = (int)(30.0 * fade) + 1;
        if (now % 2L == 0L) {
            level.m_8767_(ParticleTypes.f_123765_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_, ink, 20.0, 0.8, 20.0, 0.05);
            level.m_8767_(ParticleTypes.f_235898_, centre.f_82479_, centre.f_82480_ + 1.0, centre.f_82481_, (int)(12.0 * fade) + 1, 14.0, 1.4, 14.0, 0.04);
            level.m_8767_(ParticleTypes.f_123755_, centre.f_82479_, centre.f_82480_ + 0.2, centre.f_82481_, (int)(10.0 * fade) + 1, 16.0, 0.1, 16.0, 0.15);
        }
        if (now % 4L == 0L) {
            level.m_8767_(ParticleTypes.f_123789_, centre.f_82479_, centre.f_82480_ + 2.0, centre.f_82481_, (int)(20.0 * fade) + 1, 24.0, 24.0, 24.0, 0.3);
            // Ring of particles slowly rotating along the domain's edge
            for (int i = 0; i < 24; ++i) {
                // Only runs when now is a multiple of 4, so now / 4.0 is a whole number k and
                // point i sits at (k + i) / 24 of a turn: each burst moves the 24-point ring one
                // slot (15°), and a full turn takes 96 ticks.
                double a = (now / 4.0 + i) / 24.0 * Math.PI * 2.0;
                double px = centre.f_82479_ + Math.cos(a) * 40.0;
                double pz = centre.f_82481_ + Math.sin(a) * 40.0;
                level.m_8767_(ParticleTypes.f_123745_, px, centre.f_82480_, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Good group means the owner, or a player with m_7500_, permanent god status or the GOD
     * effect, or a trial teammate of the owner. Non-player entities other than the owner are never
     * in it.
     */
    private static boolean isGoodGroup(World world, LivingEntity entity) {
        if (entity.m_20148_().equals(world.owner)) {
            return true;
        }
        if (entity instanceof ServerPlayer player) {
            if (player.m_7500_() || PermanentGod.isPermanentGod(player) || player.m_21023_((MobEffect) ModEffects.GOD.get())) {
                return true;
            }
            return DarkWorldManager.isTrialTeammate(world, player);
        }
        return false;
    }

    /**
     * The owner must be online on this server to be looked up, so teammates lose the good-group
     * status while the owner is offline.
     */
    private static boolean isTrialTeammate(World world, ServerPlayer player) {
        if (world.level.m_7654_() == null) {
            return false;
        }
        ServerPlayer owner = world.level.m_7654_().m_6846_().m_11259_(world.owner);
        return owner != null && TrialManager.isSameGroup(owner, player);
    }

    /**
     * The listed entity types and any player whose soul quality is DETERMINATION are not weakened.
     */
    private static boolean isExemptFromWeakness(LivingEntity entity) {
        if (entity instanceof FriskEntity || entity instanceof CharaBossEntity || entity instanceof SansBossEntity || entity instanceof PinkEntity || entity instanceof PinkSoulEntity) {
            return true;
        }
        if (entity instanceof ServerPlayer player) {
            SoulQuality quality = SoulQualityManager.getQuality(player);
            return quality == SoulQuality.DETERMINATION;
        }
        return false;
    }

    /**
     * Per-domain state: start, end and fadeEnd are absolute level times, and buildCursor counts
     * how many domain positions currently hold DOMAIN_BLOCK.
     */
    private static final class World {
        final ServerLevel level;
        final Vec3 centre;
        final UUID owner;
        final Vec3 forward;
        final long start;
        long end;
        long fadeEnd;
        /**
         * domain and originals hold the same positions, filled together by collectDomain.
         */
        final List<BlockPos> domain = new ArrayList<BlockPos>();
        final Map<BlockPos, BlockState> originals = new HashMap<BlockPos, BlockState>();
        final Set<UUID> suppressed = new HashSet<UUID>();
        final Set<UUID> doubled = new HashSet<UUID>();
        final Set<UUID> stunned = new HashSet<UUID>();
        int buildCursor;
        boolean built;
        boolean stunCleared;
        boolean buffsCleared;

        World(ServerLevel level, Vec3 centre, UUID owner, Vec3 forward) {
            this.level = level;
            this.centre = centre;
            this.owner = owner;
            this.forward = forward;
            this.start = level.m_46467_();
            this.end = this.start + 600L;
            this.fadeEnd = this.end + 60L;
            this.collectDomain();
        }

        // Collects a one-block-thick spherical shell and remembers the original states
        private void collectDomain() {
            // A block is kept when its squared offset lies between 39² = 1521 and 40² = 1600
            // inclusive. For example (40,0,0) gives 1600 and (39,0,0) gives 1521, both kept, while
            // (38,0,0) gives 1444 and is skipped.
            int r = 40;
            int inner = r - 1;
            int cx = Mth.m_14107_(this.centre.f_82479_);
            int cy = Mth.m_14107_(this.centre.f_82480_);
            int cz = Mth.m_14107_(this.centre.f_82481_);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -r; dx <= r; ++dx) {
                for (int dy = -r; dy <= r; ++dy) {
                    for (int dz = -r; dz <= r; ++dz) {
                        int d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 > r * r || d2 < inner * inner) continue;
                        BlockPos p = pos.m_122178_(cx + dx, cy + dy, cz + dz).m_7949_();
                        this.domain.add(p);
                        // The original state is read at start, before any building, so restoreStep
                        // puts back what was there when the domain opened.
                        this.originals.put(p, this.level.m_8055_(p));
                    }
                }
            }
        }
    }
}
