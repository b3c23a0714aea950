package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Server-side spare / mercy state keyed on the target entity. The MERCY value lives in the
 * entity's persistent data ({@value #MERCY_KEY}). A spared entity floats upward with hearts
 * and is removed once its fly time has passed.
 */
public final class MercyManager {

    /** Persistent-data key holding a target's current MERCY value. */
    public static final String MERCY_KEY = "dex_mercy";
    /** Persistent-data flag marking a target that is currently flying away after being spared. */
    public static final String SPARING_KEY = "dex_sparing";
    /** MERCY value at which a target is considered spared. */
    public static final int SPARE_THRESHOLD = 100;
    /** Ticks a spared entity floats upward before it is removed. */
    private static final int SPARE_FLY_TICKS = 120;

    private static final List<Spare> SPARING = new ArrayList<>();

    /**
     * The list of spares in flight is held only in memory and is shared by every level; each entry
     * records its dimension so tickLevel can pick out its own.
     */
    private MercyManager() {
    }

    /**
     * Returns {@code true} when the entity's mercy cannot change: it has the GOD effect, or it is
     * a player who is the permanent god.
     */
    public static boolean isMercyLocked(LivingEntity entity) {
        if (entity.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.GOD.get())) {
            return true;
        }
        return entity instanceof net.minecraft.server.level.ServerPlayer player
                && PermanentGod.isPermanentGod(player);
    }

    /** Reads the target's MERCY value (0 if unset). Always 0 when mercy-locked. */
    public static int getMercy(LivingEntity entity) {
        // A locked entity reads as 0 whatever is stored, so stale values under the key are hidden
        // while the lock lasts.
        if (isMercyLocked(entity)) {
            return 0;
        }
        return entity.getPersistentData().m_128451_(MERCY_KEY);
    }

    /** Writes the target's MERCY value. No-op while mercy-locked. */
    public static void setMercy(LivingEntity entity, int value) {
        if (isMercyLocked(entity)) {
            return;
        }
        entity.getPersistentData().m_128405_(MERCY_KEY, value);
    }

    /** Adds {@code amount} to the target's MERCY value and returns the new total (0 while mercy-locked). */
    public static int addMercy(LivingEntity entity, int amount) {
        if (isMercyLocked(entity)) {
            return 0;
        }
        // There is no clamp, so the total can pass SPARE_THRESHOLD or go negative.
        int total = getMercy(entity) + amount;
        setMercy(entity, total);
        return total;
    }

    /**
     * Spares the target: resets its MERCY, marks it sparing, disables its AI and clears its target,
     * then lets {@link #tickLevel} lift it off the ground until it is removed. Players are never spared.
     * Sparing a sheep or skeleton may also summon Toriel or Papyrus near the closest player.
     */
    public static void beginSpare(LivingEntity target, ServerLevel level) {
        // Players and client-side calls are ignored. Everything below changes server state.
        if (target.m_9236_().f_46443_ || target instanceof net.minecraft.world.entity.player.Player) {
            return;
        }
        // Toriel handles being spared herself.
        if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity toriel) {
            toriel.onSpared(nearestPlayer(target, level));
            return;
        }
        // Each roll is a 10% chance. Both rolls run before the already-sparing check, so calling
        // this again on a sheep or skeleton that is already sparing rolls again.
        if (target instanceof net.minecraft.world.entity.animal.Sheep
                && target.m_217043_().m_188501_() < 0.1F) {
            maybeSummonToriel(target, level);
        }
        if (target instanceof net.minecraft.world.entity.monster.Skeleton
                && target.m_217043_().m_188501_() < 0.1F) {
            maybeSummonPapyrus(target, level);
        }
        // Duplicate guard: without it, a second call would add a second list entry and reset the
        // fly deadline.
        // A flag left over from an entry that is no longer in the list lets the target be
        // spared again.
        if (target.getPersistentData().m_128471_(SPARING_KEY) && isInFlight(target.m_20148_())) {
            return;
        }
        // The AI is disabled and the target cleared below so the mob does not fight or walk while
        // it rises.
        setMercy(target, 0);
        target.getPersistentData().m_128379_(SPARING_KEY, true);
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_6710_(null);
        }
        // The deadline is absolute game time. For example, sparing at tick 1000 means removal on
        // the first tick at or after 1120.
        SPARING.add(new Spare(target.m_20148_(), level.m_46472_(), level.m_46467_() + SPARE_FLY_TICKS));
        spawnHearts(level, target, 24);
    }

    /** Returns {@code true} when a spare entry for this UUID is in the list. */
    private static boolean isInFlight(UUID uuid) {
        for (Spare spare : SPARING) {
            if (spare.uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nearest living, non-spectator player within 64 blocks, or {@code null} if there is none.
     */
    @Nullable
    private static net.minecraft.server.level.ServerPlayer nearestPlayer(LivingEntity entity, ServerLevel level) {
        net.minecraft.server.level.ServerPlayer best = null;
        // Distances are compared squared, so this is 4096, not 64. The box below is a cube, and
        // this check cuts off its corners beyond 64 blocks.
        double bestDistance = 64.0 * 64.0;
        for (net.minecraft.server.level.ServerPlayer player
                : level.m_45976_(net.minecraft.server.level.ServerPlayer.class,
                entity.m_20191_().m_82400_(64.0))) {
            if (player.m_5833_() || !player.m_6084_()) {
                continue;
            }
            double distance = player.m_20280_(entity);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        return best;
    }

    /** Spawns Toriel near the player closest to the spared sheep and starts her intro. */
    private static void maybeSummonToriel(LivingEntity sheep, ServerLevel level) {
        net.minecraft.server.level.ServerPlayer player = nearestPlayer(sheep, level);
        if (player == null) {
            return;
        }
        cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity toriel
                = new cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity(
                        cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities.TORIEL.get(), level);
        // Random point on a circle around the player, starting below ground level.
        double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
        // Toriel appears 4 blocks from the player, starting 2 blocks below their feet. beginIntro
        // receives the point at the player's height.
        double radius = 4.0;
        double ax = player.m_20185_() + Math.cos(angle) * radius;
        double az = player.m_20189_() + Math.sin(angle) * radius;
        toriel.m_7678_(ax, player.m_20186_() - 2.0, az, player.m_146908_(), 0.0F);
        toriel.beginIntro(ax, player.m_20186_(), az);
        level.m_7967_(toriel);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
                ax, player.m_20186_() + 1.0, az, 24, 0.6, 0.8, 0.6, 0.02);
    }

    /** Spawns Papyrus near the player closest to the spared skeleton and starts his intro. */
    private static void maybeSummonPapyrus(LivingEntity skeleton, ServerLevel level) {
        net.minecraft.server.level.ServerPlayer player = nearestPlayer(skeleton, level);
        if (player == null) {
            return;
        }
        cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity papyrus
                = new cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity(
                        cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities.PAPYRUS.get(), level);
        double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
        // Papyrus is placed at the player's height, 6 blocks away, with a random yaw. beginIntro
        // receives the player's own position.
        double radius = 6.0;
        double px = player.m_20185_() + Math.cos(angle) * radius;
        double pz = player.m_20189_() + Math.sin(angle) * radius;
        papyrus.m_7678_(px, player.m_20186_(), pz, level.m_213780_().m_188501_() * 360.0F, 0.0F);
        papyrus.beginIntro(player.m_20185_(), player.m_20186_(), player.m_20189_());
        level.m_7967_(papyrus);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                px, player.m_20186_() + 1.0, pz, 30, 0.6, 0.8, 0.6, 0.05);
    }

    /** Spawns heart particles spread over the target's body. */
    public static void spawnHearts(ServerLevel level, LivingEntity target, int count) {
        // The burst is centred at 60% of the target's height and spread over half its width and
        // height.
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                count, target.m_20205_() * 0.5, target.m_20206_() * 0.5, target.m_20205_() * 0.5, 0.02);
    }

    /**
     * Called once per server level per tick; lifts every sparing entity in this level, spawns hearts,
     * and removes it once its fly duration has elapsed.
     */
    public static void tickLevel(ServerLevel level) {
        // Returns early so no iterator is created for every level on every tick while nothing is
        // sparing.
        if (SPARING.isEmpty()) {
            return;
        }
        Iterator<Spare> it = SPARING.iterator();
        while (it.hasNext()) {
            Spare spare = it.next();
            // Entries for other dimensions stay in the list until their own level ticks.
            if (spare.dimension != level.m_46472_()) {
                continue;
            }
            net.minecraft.world.entity.Entity entity = level.m_8791_(spare.uuid);
            // An entity that cannot be found in this level, or is dead, drops its entry without
            // being removed here.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                it.remove();
                continue;
            }
            // The velocity is overwritten every tick, so any knockback or earlier motion never
            // carries over. The steady 0.6 upward speed holds for the whole fly time.
            living.m_20334_(0.0, 0.6, 0.0);
            living.f_19864_ = true;
            living.m_183634_();
            spawnHearts(level, living, 4);
            if (level.m_46467_() >= spare.until) {
                // The flag is cleared before removal so the stored data does not stay marked as
                // sparing.
                living.getPersistentData().m_128473_(SPARING_KEY);
                living.m_146870_();
                it.remove();
            }
        }
    }

    /**
     * until is absolute game time, not remaining ticks.
     */
    private record Spare(UUID uuid, ResourceKey<Level> dimension, long until) {
    }
}
