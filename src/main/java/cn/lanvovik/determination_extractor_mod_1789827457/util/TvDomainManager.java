/*
 * Runs timed domains around a centre point. Each domain records a hollow sphere of block positions
 * with their prior states, fills that shell with the current scene's block a capped batch at a
 * time, and later restores it in reverse. start adds a domain to one shared static list.
 * tickLevel, run per level, advances building, repainting, buffs, particles and music while the
 * level time is before end, unwinds the shell between end and fadeEnd, and drops the domain once
 * fadeEnd is reached. The owner calls cycleScene, end and ownsActive find the domain by owner UUID
 * and level, and the isProtected and isDomainBlock checks read the same list.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 电视时间领域：球壳方块领域、场景轮换、同组玩家增益与循环音乐。 */
public final class TvDomainManager {
    /**
     * Sphere radius in blocks. It is also the half-size of the box used to find players, and its
     * square (400) is the distance limit for membership.
     */
    public static final double RADIUS = 20.0;
    /**
     * Active time: 20 ticks per second times 60 gives 1200 ticks.
     */
    public static final int DURATION_TICKS = 20 * 60;
    /**
     * Ticks after end during which the shell is unwound before the domain is removed.
     */
    public static final int FADE_TICKS = 40;
    public static final int COOLDOWN_TICKS = 20 * 60;
    /**
     * Cap on block changes per tick, shared by building, repainting and restoring, so a large
     * shell is spread over many ticks.
     */
    private static final int CHANGE_PER_TICK = 512;
    private static final int EFFECT_TICKS = 60;
    public static final int SCENE_COUNT = 10;

    /**
     * Indexed by Domain.scene. The effects and amplifiers arrays of each entry are parallel and
     * must have equal length, because applyEffects walks both with one index.
     */
    private static final Scene[] SCENES = {
            new Scene("spring", Blocks.f_50496_.m_49966_(), ParticleTypes.f_276452_,
                    new MobEffect[]{MobEffects.f_19605_}, new int[]{2}),
            new Scene("summer", Blocks.f_50495_.m_49966_(), ParticleTypes.f_123748_,
                    new MobEffect[]{MobEffects.f_19600_}, new int[]{3}),
            new Scene("autumn", Blocks.f_50543_.m_49966_(), ParticleTypes.f_123744_,
                    new MobEffect[]{MobEffects.f_19596_}, new int[]{2}),
            new Scene("winter", Blocks.f_50545_.m_49966_(), ParticleTypes.f_175821_,
                    new MobEffect[]{MobEffects.f_19606_}, new int[]{2}),
            new Scene("night", Blocks.f_50505_.m_49966_(), ParticleTypes.f_123746_,
                    new MobEffect[]{MobEffects.f_19611_, MobEffects.f_19598_}, new int[]{1, 3}),
            new Scene("sea", Blocks.f_50501_.m_49966_(), ParticleTypes.f_123795_,
                    new MobEffect[]{MobEffects.f_19608_, MobEffects.f_19593_}, new int[]{1, 1}),
            new Scene("lava", Blocks.f_50504_.m_49966_(), ParticleTypes.f_123756_,
                    new MobEffect[]{MobEffects.f_19607_}, new int[]{1}),
            new Scene("star", Blocks.f_50500_.m_49966_(), ParticleTypes.f_123810_,
                    new MobEffect[]{MobEffects.f_19617_}, new int[]{6}),
            new Scene("gold", Blocks.f_50494_.m_49966_(), ParticleTypes.f_123810_,
                    new MobEffect[]{MobEffects.f_19616_}, new int[]{8}),
            new Scene("ghost", Blocks.f_50498_.m_49966_(), ParticleTypes.f_123745_,
                    new MobEffect[]{MobEffects.f_19603_, MobEffects.f_19591_}, new int[]{3, 1})
    };

    /**
     * Every public method here reads or changes this one list. A domain stays in it through build,
     * active time and fade until tickLevel removes it.
     */
    private static final List<Domain> DOMAINS = new ArrayList<>();

    private record Scene(String key, BlockState block, ParticleOptions particle, MobEffect[] effects, int[] amplifiers) {}

    private TvDomainManager() {}

    /**
     * State of one domain: timing, the shell positions in build order with their prior states, a
     * build cursor, an optional repaint pass, and the players currently given buffs and music.
     */
    private static final class Domain {
        final ServerLevel level;
        final Vec3 centre;
        final UUID owner;
        final long start;
        long end;
        long fadeEnd;
        /**
         * cursor counts how many leading entries have been overwritten. restoreStep walks it back
         * down, so only positions that were placed get restored.
         */
        final List<BlockPos> blocks = new ArrayList<>();
        final Map<BlockPos, BlockState> originals = new HashMap<>();
        int cursor;
        boolean built;
        boolean cooldownApplied;
        /**
         * tuned holds the players given the music on the last active tick, and buffed those given
         * effects. Each set is replaced every active tick so that players who left can be found.
         */
        final Set<UUID> tuned = new HashSet<>();
        final Set<UUID> buffed = new HashSet<>();
        int scene;
        /**
         * A pending repaint. paint is the target block and paintCursor is the next index; -1 means
         * no repaint is running.
         */
        BlockState paint;
        int paintCursor = -1;
        Domain(ServerLevel level, Vec3 centre, UUID owner) {
            this.level = level;
            this.centre = centre;
            this.owner = owner;
            // For creation at time T, end is T+1200 and fadeEnd is T+1240.
            this.start = level.m_46467_();
            this.end = start + DURATION_TICKS;
            this.fadeEnd = end + FADE_TICKS;
            // The shell is collected in the constructor, before any block is placed, so originals
            // holds the world as it was.
            collectDomain();
        }

        private void collectDomain() {
            // With RADIUS 20, r is 20 and inner is 19. An offset is kept when its squared length
            // lies in 361..400, which gives a shell about one block thick.
            int r = (int) Math.ceil(RADIUS);
            int inner = r - 1;
            int cx = Mth.m_14107_(centre.f_82479_), cy = Mth.m_14107_(centre.f_82480_), cz = Mth.m_14107_(centre.f_82481_);
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int dx = -r; dx <= r; dx++)
                for (int dy = -r; dy <= r; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        int d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 > r * r || d2 < inner * inner) continue;
                        // The mutable position is reused on every iteration, so an immutable copy
                        // is stored as the list element and map key.
                        BlockPos np = p.m_122178_(cx + dx, cy + dy, cz + dz).m_7949_();
                        blocks.add(np);
                        originals.put(np, level.m_8055_(np));
                    }
        }
    }

    /**
     * Only registers the domain and plays a sound and a particle burst. The shell itself is placed
     * by later tickLevel calls.
     */
    public static void start(ServerLevel level, Vec3 centre, ServerPlayer owner) {
        DOMAINS.add(new Domain(level, centre, owner.m_20148_()));
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11736_,
                SoundSource.PLAYERS, 1.5F, 1.2F);
        level.m_8767_(ParticleTypes.f_123810_, centre.f_82479_, centre.f_82480_ + 1, centre.f_82481_, 90, 8, 2, 8, 0.03);
    }

    /**
     * The server is closing. Domains live only in memory, so each one ends now as if its fade were
     * over: its shell is restored whole and it is dropped.
     */
    public static void releaseAll(MinecraftServer server) {
        // Long.MIN_VALUE makes now >= fadeEnd true for every domain, so the tickLevel call that
        // follows takes the removal branch for each one.
        for (Domain domain : DOMAINS) domain.fadeEnd = Long.MIN_VALUE;
        // The removal branch loops restoreStep until cursor is zero, so each shell is restored in
        // full within this call.
        for (ServerLevel level : server.m_129785_()) tickLevel(level);
    }

    public static boolean ownsActive(ServerPlayer player) {
        Domain domain = findOwned(player);
        // During the fade the domain still exists, but from end onward it counts as inactive.
        return domain != null && domain.level.m_46467_() < domain.end;
    }

    /**
     * Repaints are spread over later ticks by paintStep. The overlay message names the new scene
     * by its translation key.
     */
    public static void cycleScene(ServerPlayer player) {
        Domain domain = findOwned(player);
        if (domain == null || domain.level.m_46467_() >= domain.end) return;
        // The scene index wraps around, for example from 9 to (9+1)%10 = 0. Setting a new paint
        // restarts any repaint from index 0.
        domain.scene = (domain.scene + 1) % SCENES.length;
        domain.paint = SCENES[domain.scene].block();
        domain.paintCursor = 0;
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.tv_scene",
                Component.m_237115_("tv.scene.determination_extractor_mod_1789827457." + SCENES[domain.scene].key())), true);
    }

    /**
     * Moves end to the current time and leaves the usual 40 ticks for the fade. Because the
     * cooldown is applied here, the cooldownApplied flag makes tickLevel skip it later.
     */
    public static void end(ServerPlayer player) {
        Domain domain = findOwned(player);
        if (domain == null || domain.level.m_46467_() >= domain.end) return;
        domain.end = domain.level.m_46467_();
        domain.fadeEnd = domain.end + FADE_TICKS;
        applyCooldown(domain);
    }

    /**
     * Handles only the first domain in the same level whose shell contains pos. Setting both end
     * and fadeEnd to now sends that domain straight to the removal branch on the next tick of that
     * level.
     */
    public static boolean breakByGod(ServerLevel level, BlockPos pos) {
        long now = level.m_46467_();
        for (Domain domain : DOMAINS) {
            if (domain.level == level && domain.blocks.contains(pos)) {
                domain.end = now;
                domain.fadeEnd = now;
                return true;
            }
        }
        return false;
    }

    /**
     * Protected means an active domain in the player's level has them within RADIUS of its centre
     * and they pass isGoodGroup.
     */
    public static boolean isProtected(ServerPlayer player) {
        for (Domain domain : DOMAINS) {
            if (domain.level != player.m_9236_()) continue;
            if (domain.level.m_46467_() >= domain.end) continue;
            if (player.m_20182_().m_82557_(domain.centre) > RADIUS * RADIUS) continue;
            if (isGoodGroup(domain, player)) return true;
        }
        return false;
    }

    /**
     * Matches any domain still in the list, whether it is building, active or fading.
     */
    public static boolean isDomainBlock(Level level, BlockPos pos) {
        for (Domain domain : DOMAINS) {
            if (domain.level == level && domain.blocks.contains(pos)) return true;
        }
        return false;
    }

    public static void tickLevel(ServerLevel level) {
        // With no domains there is nothing to do, so the level time is not even read.
        if (DOMAINS.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<Domain> iter = DOMAINS.iterator();
        while (iter.hasNext()) {
            Domain d = iter.next();
            if (d.level != level) continue;
            // The full restore must finish before iter.remove, because the domain's cursor and
            // originals are lost once it leaves the list.
            if (now >= d.fadeEnd) {
                while (d.cursor > 0) restoreStep(d);
                stopSounds(d);
                DomainBuffManager.clearAll(d.level, d.buffed, "tv");
                d.buffed.clear();
                // Removal goes through the iterator because the list is being walked. Removing
                // through DOMAINS would break the iteration.
                iter.remove();
                continue;
            }
            // The active phase runs build, buffs, repaint, particles and music in this order on
            // every tick.
            if (now < d.end) {
                if (!d.built) buildStep(d);
                applyEffects(d);
                paintStep(d);
                emitParticles(d);
                tickSound(d);
            } else {
                // The fade branch runs on each tick of the fade. Buffs and sounds are cleared
                // again each time, and one batch of at most 512 positions is restored.
                if (!d.cooldownApplied) applyCooldown(d);
                DomainBuffManager.clearAll(d.level, d.buffed, "tv");
                d.buffed.clear();
                restoreStep(d);
                stopSounds(d);
            }
        }
    }

    /**
     * A shell of N positions needs ceil(N/512) ticks to build; for example, 5000 positions take 10
     * ticks. Flag 3 both notifies neighbours and sends the change to clients.
     */
    private static void buildStep(Domain d) {
        // The current scene is read on each call. After a scene change mid-build, later positions
        // get the new block and the repaint pass covers the earlier ones.
        BlockState state = SCENES[d.scene].block();
        int placed = 0;
        while (d.cursor < d.blocks.size() && placed < CHANGE_PER_TICK) {
            d.level.m_7731_(d.blocks.get(d.cursor++), state, 3);
            placed++;
        }
        if (d.cursor >= d.blocks.size()) d.built = true;
    }

    private static void paintStep(Domain d) {
        // Nothing happens until cycleScene sets paint and resets paintCursor to 0.
        if (d.paint == null || d.paintCursor < 0) return;
        int placed = 0;
        while (d.paintCursor < d.blocks.size() && placed < CHANGE_PER_TICK) {
            d.level.m_7731_(d.blocks.get(d.paintCursor++), d.paint, 3);
            placed++;
        }
        if (d.paintCursor >= d.blocks.size()) {
            d.paint = null;
            d.paintCursor = -1;
        }
    }

    /**
     * Restores backward from cursor in batches of at most 512. A position with no recorded
     * original is skipped but still counts toward the batch.
     */
    private static void restoreStep(Domain d) {
        int removed = 0;
        while (d.cursor > 0 && removed < CHANGE_PER_TICK) {
            BlockPos p = d.blocks.get(--d.cursor);
            BlockState original = d.originals.get(p);
            if (original != null) d.level.m_7731_(p, original, 3);
            removed++;
        }
    }

    private static void applyEffects(Domain d) {
        Scene scene = SCENES[d.scene];
        List<DomainBuffManager.EffectSpec> specs = new ArrayList<>();
        // Builds one spec per effect. For example, the night scene yields two specs, with
        // amplifiers 1 and 3.
        for (int i = 0; i < scene.effects().length; i++) {
            specs.add(new DomainBuffManager.EffectSpec(scene.effects()[i], scene.amplifiers()[i]));
        }
        // This cube bounds the sphere and is used as a cheap first filter; the squared-distance
        // check below trims it to the sphere.
        AABB area = new AABB(d.centre.f_82479_ - RADIUS, d.centre.f_82480_ - RADIUS, d.centre.f_82481_ - RADIUS,
                d.centre.f_82479_ + RADIUS, d.centre.f_82480_ + RADIUS, d.centre.f_82481_ + RADIUS);
        Set<UUID> current = new HashSet<>();
        for (ServerPlayer player : d.level.m_45976_(ServerPlayer.class, area)) {
            // Players failing the m_5833_ or m_6084_ checks get no buff and are treated as having
            // left.
            if (player.m_5833_() || !player.m_6084_()) continue;
            if (player.m_20182_().m_82557_(d.centre) > RADIUS * RADIUS) continue;
            if (!isGoodGroup(d, player)) continue;
            current.add(player.m_20148_());
            DomainBuffManager.apply(player, "tv", specs);
        }
        for (UUID id : new ArrayList<>(d.buffed)) {
            if (current.contains(id)) continue;
            // A player who left and is offline gives null. They are simply dropped from buffed,
            // since clear needs an online player.
            ServerPlayer player = d.level.m_7654_() == null ? null : d.level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) DomainBuffManager.clear(player, "tv");
        }
        d.buffed.clear();
        d.buffed.addAll(current);
    }

    private static void emitParticles(Domain d) {
        // Emits every fourth tick, which is 5 bursts per second at 20 ticks per second.
        if (d.level.m_46467_() % 4L != 0L) return;
        Scene scene = SCENES[d.scene];
        d.level.m_8767_(scene.particle(), d.centre.f_82479_, d.centre.f_82480_ + 1, d.centre.f_82481_,
                20, RADIUS / 2.0, 1.5, RADIUS / 2.0, 0.03);
    }

    /**
     * Unlike applyEffects, this check does not skip players by m_5833_ or m_6084_, so membership
     * here can differ from buffed.
     */
    private static void tickSound(Domain d) {
        Set<UUID> current = new HashSet<>();
        AABB area = new AABB(d.centre.f_82479_ - RADIUS, d.centre.f_82480_ - RADIUS, d.centre.f_82481_ - RADIUS,
                d.centre.f_82479_ + RADIUS, d.centre.f_82480_ + RADIUS, d.centre.f_82481_ + RADIUS);
        for (ServerPlayer player : d.level.m_45976_(ServerPlayer.class, area)) {
            if (player.m_20182_().m_82557_(d.centre) > RADIUS * RADIUS) continue;
            if (!isGoodGroup(d, player)) continue;
            current.add(player.m_20148_());
            // The loop is started only when it is not already playing, so it is not restarted
            // every tick. Its length is DURATION_TICKS.
            if (!SoundLoopManager.isActive(player, ModSounds.ITS_TV_TIME.get()))
                SoundLoopManager.start(player, ModSounds.ITS_TV_TIME, DURATION_TICKS);
        }
        if (!d.tuned.isEmpty() && d.level.m_7654_() != null) {
            for (UUID id : new ArrayList<>(d.tuned)) {
                if (current.contains(id)) continue;
                ServerPlayer player = d.level.m_7654_().m_6846_().m_11259_(id);
                if (player != null && SoundLoopManager.isActive(player, ModSounds.ITS_TV_TIME.get()))
                    SoundLoopManager.stop(player);
            }
        }
        d.tuned.clear();
        d.tuned.addAll(current);
    }

    private static void stopSounds(Domain d) {
        // tuned is emptied even when no server is available, so the fade branch does not keep
        // retrying.
        if (d.tuned.isEmpty() || d.level.m_7654_() == null) {
            d.tuned.clear();
            return;
        }
        for (UUID id : new ArrayList<>(d.tuned)) {
            ServerPlayer player = d.level.m_7654_().m_6846_().m_11259_(id);
            if (player != null && SoundLoopManager.isActive(player, ModSounds.ITS_TV_TIME.get()))
                SoundLoopManager.stop(player);
        }
        d.tuned.clear();
    }

    private static void applyCooldown(Domain d) {
        // The flag is set before the owner lookup, so an owner who is offline or without a server
        // gets no cooldown and is never retried.
        d.cooldownApplied = true;
        if (d.level.m_7654_() == null) return;
        ServerPlayer owner = d.level.m_7654_().m_6846_().m_11259_(d.owner);
        if (owner != null) owner.m_36335_().m_41524_(ModItems.TV_TIME.get(), COOLDOWN_TICKS);
    }

    private static Domain findOwned(ServerPlayer player) {
        for (Domain domain : DOMAINS) {
            // Returns the first domain in list order owned by this player in their current level.
            if (domain.owner.equals(player.m_20148_()) && domain.level == player.m_9236_()) return domain;
        }
        return null;
    }

    /**
     * Accepts the owner, players passing the m_7500_ check, permanent gods, holders of the GOD
     * effect, or players in the same group as the online owner. Any other entity fails.
     */
    private static boolean isGoodGroup(Domain d, LivingEntity entity) {
        if (entity.m_20148_().equals(d.owner)) return true;
        if (entity instanceof ServerPlayer player) {
            if (player.m_7500_() || PermanentGod.isPermanentGod(player)
                    || player.m_21023_(ModEffects.GOD.get())) return true;
            if (d.level.m_7654_() == null) return false;
            ServerPlayer owner = d.level.m_7654_().m_6846_().m_11259_(d.owner);
            return owner != null && TrialManager.isSameGroup(owner, player);
        }
        return false;
    }
}
