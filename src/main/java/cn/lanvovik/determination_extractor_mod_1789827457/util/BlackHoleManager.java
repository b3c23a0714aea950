/*
 * Keeps a shared static list of timed gravity wells: spawn adds one, and tickLevel advances the
 * wells belonging to the level being ticked. Each live well emits particles and periodic sound,
 * pulls eligible living entities inside a cube of half-width RADIUS toward its centre, and damages
 * them on every twentieth tick. A well is dropped once its level's game time reaches its expiry,
 * or when its level belongs to a different server than the level being ticked. Because wells of
 * other levels are skipped, tickLevel must be called for each server level for all wells to
 * advance.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Timed gravity wells that pull in and damage living entities around them,
 *  sparing the owner, spectators, Permanent-God players and (unless allowed)
 *  creative players. */
public final class BlackHoleManager {

    /**
     * Expiry is spawn game time plus this, so a well spawned at time 1000 is removed on the first
     * tick at or after 1800.
     */
    public static final int DURATION_TICKS = 800;
    public static final double RADIUS = 12.0;
    public static final float DAMAGE_PER_SECOND = 40.0F;

    private static final double PULL_STRENGTH = 0.6;

    private static final List<Hole> HOLES = new ArrayList<>();

    private BlackHoleManager() {}

    private static final class Hole {
        final ServerLevel level;
        final Vec3 pos;
        final long expire;
        final UUID owner;
        final boolean allowCreative;
        /**
         * Starts at 0, so the first tick after spawning is always a damage tick.
         */
        long nextDamage;

        Hole(ServerLevel level, Vec3 pos, long expire, UUID owner, boolean allowCreative) {
            this.level = level;
            this.pos = pos;
            this.expire = expire;
            this.owner = owner;
            this.allowCreative = allowCreative;
        }
    }

    public static void spawn(ServerLevel level, Vec3 pos, UUID owner, boolean allowCreative) {
        HOLES.add(new Hole(level, pos, level.m_46467_() + DURATION_TICKS, owner, allowCreative));
    }

    public static void tickLevel(ServerLevel level) {
        if (HOLES.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<Hole> iterator = HOLES.iterator();
        while (iterator.hasNext()) {
            Hole hole = iterator.next();
            if (hole.level != level) {
                // Wells of other levels on the same server are kept for their own level's tick;
                // only wells tied to a different server are discarded here.
                if (hole.level.m_7654_() != level.m_7654_()) iterator.remove();
                continue;
            }
            if (now >= hole.expire) {
                iterator.remove();
                continue;
            }
            tick(hole, now);
        }
    }

    private static void tick(Hole hole, long now) {
        ServerLevel level = hole.level;
        Vec3 pos = hole.pos;

        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.3, 0.3, 0.3, 0.0D);
        if (now % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 2.0, 2.0, 2.0, 0.8D);
            level.m_8767_(ParticleTypes.f_123765_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 1.2, 1.2, 1.2, 0.05D);
        }
        if (now % 40 == 0) {
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_12286_, SoundSource.PLAYERS, 1.4F, 0.5F);
        }

        // The next damage comes 20 ticks later, so DAMAGE_PER_SECOND lands once per second at the
        // usual 20 ticks per second.
        boolean damageTick = now >= hole.nextDamage;
        if (damageTick) hole.nextDamage = now + 20;

        // A box rather than a sphere, so entities near its corners, up to about 20.8 blocks from
        // the centre, are also affected.
        AABB area = new AABB(
            pos.f_82479_ - RADIUS, pos.f_82480_ - RADIUS, pos.f_82481_ - RADIUS,
            pos.f_82479_ + RADIUS, pos.f_82480_ + RADIUS, pos.f_82481_ + RADIUS);

        for (Entity entity : level.m_45933_(null, area)) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (living.m_21224_() || living.m_20148_().equals(hole.owner)) continue;
            if (living instanceof ServerPlayer target
                    && (target.m_5833_() || PermanentGod.isPermanentGod(target)
                        || (target.m_7500_() && !hole.allowCreative))) {
                continue;
            }
            pull(living, pos);
            if (damageTick) damage(level, living, hole);
        }
    }

    private static void pull(LivingEntity living, Vec3 centre) {
        Vec3 toCentre = centre.m_82546_(living.m_20182_());
        double distance = toCentre.m_82553_();
        // Entities within 0.6 blocks are left alone, which also avoids dividing by a near-zero
        // distance.
        if (distance < 0.6) return;
        Vec3 direction = toCentre.m_82490_(1.0 / distance);
        // Strength falls linearly from 0.6 at the centre to 0.3 at RADIUS and stays 0.3 beyond it;
        // at distance 6 it is 0.6 × (1 − 0.25) = 0.45.
        double strength = PULL_STRENGTH * (1.0 - Math.min(distance, RADIUS) / RADIUS * 0.5);
        // Takes the larger of 40% of the current vertical speed and half the pulled vertical
        // component, so upward motion is kept rather than overridden.
        double vertical = Math.max(living.m_20184_().f_82480_ * 0.4, direction.f_82480_ * strength * 0.5);
        living.m_20334_(direction.f_82479_ * strength, vertical, direction.f_82481_ * strength);
        living.f_19864_ = true;
        living.f_19789_ = 0.0F;
    }

    private static void damage(ServerLevel level, LivingEntity living, Hole hole) {
        // Creative players reach here only when the well allows them; they take true damage
        // credited to the owner, who is looked up by UUID and is null when not online.
        if (living instanceof ServerPlayer target && target.m_7500_()) {
            ServerPlayer owner = level.m_7654_() != null
                ? level.m_7654_().m_6846_().m_11259_(hole.owner) : null;
            CombatHelper.applyTrueDamage(living, DAMAGE_PER_SECOND, owner);
        } else {
            living.m_6469_(level.m_269111_().m_269425_(), DAMAGE_PER_SECOND);
        }
    }
}
