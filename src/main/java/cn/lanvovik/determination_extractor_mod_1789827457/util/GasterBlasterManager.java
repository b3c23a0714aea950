/*
 * Keeps a shared list of short-lived beams. spawn creates each beam, and tickLevel advances the
 * beams that belong to the level it is given. Each live beam fires particles along its whole
 * length every tick, plays a sound on game ticks divisible by 10, and every DAMAGE_INTERVAL ticks
 * gathers the living entities near the beam and damages them. canAffect filters out the owner,
 * some players and entities tagged to the owner. The owner is looked up by UUID each time, so if
 * the owner is offline the shooter is null and damage is unattributed.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.particle.ModParticles;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GasterBlasterManager {

    private GasterBlasterManager() {}

    /**
     * A beam spawned at tick t expires at t+40. tickLevel removes it on the first tick where now
     * >= expire, so it acts at most on ticks t to t+39.
     */
    public static final int DURATION_TICKS = 40;          // 2.0s at 20 tps
    /**
     * nextDamage starts at zero, so the first tick damages at once. Over 40 ticks this gives up to
     * ten damage passes (t, t+4, ..., t+36).
     */
    public static final int DAMAGE_INTERVAL = 4;          // apply every 4 ticks
    public static final double LASER_RANGE = 250.0D;
    /**
     * Each sample point gets a cube reaching 2 blocks out in every direction, so it is 4 blocks
     * wide. Points are 0.5 apart, so the cubes overlap heavily.
     */
    public static final double BEAM_RADIUS = 2.0D;  // thick beam
    // 1 damage point = half heart
    public static final float DAMAGE = 1.0F;

    /**
     * Origin and direction are fixed when the beam spawns, so the beam does not follow the
     * shooter. nextDamage is the only field that changes.
     */
    private static final class Blaster {
        final ServerLevel level;
        final Vec3 origin;
        final Vec3 direction;
        final UUID owner;
        final boolean allowCreative;
        final long expire;
        long nextDamage;

        Blaster(final ServerLevel level, final Vec3 origin, final Vec3 direction,
                final UUID owner, final boolean allowCreative, final long expire) {
            this.level = level;
            this.origin = origin;
            this.direction = direction;
            this.owner = owner;
            this.allowCreative = allowCreative;
            this.expire = expire;
        }
    }

    /**
     * Holds the beams of every level. Entries are removed only in tickLevel once expired, so a
     * level that is never ticked keeps its beams.
     */
    private static final List<Blaster> BLASTERS = new ArrayList<>();

    public static void spawn(final ServerLevel level, final Vec3 origin, final Vec3 direction,
                             final UUID owner, final boolean allowCreative) {
        final long now = level.m_46467_();
        // Normalizing makes each step of d in tick measure distance in blocks along the beam.
        BLASTERS.add(new Blaster(level, origin, direction.m_82541_(), owner, allowCreative,
                now + DURATION_TICKS));
    }

    public static void tickLevel(final ServerLevel level) {
        if (BLASTERS.isEmpty()) return;
        final long now = level.m_46467_();
        final Iterator<Blaster> it = BLASTERS.iterator();
        while (it.hasNext()) {
            final Blaster b = it.next();
            // Levels are compared by identity, so only beams spawned with this exact level object
            // are advanced.
            if (b.level != level) continue;
            if (now >= b.expire) {
                it.remove();
                continue;
            }
            tick(b, now);
        }
    }

    private static void tick(final Blaster b, final long now) {
        final ServerLevel level = b.level;
        final Vec3 origin = b.origin;
        final Vec3 dir = b.direction;

        // particles: origin skull burst, then beam
        level.m_8767_(ModParticles.GASTER_BLASTER.get(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0, 0, 0, 0.0D);
        // 500 sample points, from 0.5 to 250.0 blocks at 0.5 spacing, each sending particles every
        // tick.
        for (double d = 0.5D; d <= LASER_RANGE; d += 0.5D) {
            final Vec3 p = origin.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123745_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.18D, 0.18D, 0.18D, 0.01D);
            if (((int) (d * 4)) % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123810_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.0D);
            }
        }

        // sound every 10 ticks
        if (now % 10L == 0L) {
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    ModSounds.GASTER_BLASTER.get(), SoundSource.HOSTILE, 0.7F, 1.0F);
        }

        // damage tick
        if (now < b.nextDamage) return;
        // The next pass is scheduled from the current tick rather than from the previous due time.
        b.nextDamage = now + DAMAGE_INTERVAL;

        final List<LivingEntity> hit = new ArrayList<>();
        // Starts at 0 rather than 0.5, so the origin is covered for damage.
        for (double d = 0.0D; d <= LASER_RANGE; d += 0.5D) {
            final Vec3 p = origin.m_82549_(dir.m_82490_(d));
            final AABB box = new AABB(
                    p.f_82479_ - BEAM_RADIUS, p.f_82480_ - BEAM_RADIUS, p.f_82481_ - BEAM_RADIUS,
                    p.f_82479_ + BEAM_RADIUS, p.f_82480_ + BEAM_RADIUS, p.f_82481_ + BEAM_RADIUS);
            final List<?> ents = level.m_45933_(null, box);
            for (final Object o : ents) {
                if (!(o instanceof LivingEntity le)) continue;
                // Overlapping boxes return the same entity many times. This check makes each
                // entity take one hit per pass.
                if (hit.contains(le)) continue;
                if (le.m_21224_()) continue;
                if (!canAffect(b, le)) continue;
                hit.add(le);
            }
        }

        // Resolved once per pass and shared by every hit entity.
        final ServerPlayer shooter = resolveOwner(b);
        for (final LivingEntity le : hit) {
            // piercing damage, half a heart per damage tick
            CombatHelper.applyPiercingDamage(le, DAMAGE, damageSource(shooter, level), shooter);
            // judgment eye: extra true damage scaled to the target, then apply/refresh KR
            if (shooter != null && JudgmentEyeItem.isWorn(shooter)) {
                // A target that just dodged still takes the base piercing damage but skips the
                // extra damage and KR.
                if (!StaminaManager.justDodged(le)) {
                    // The piercing damage may already have killed the target, so the true damage
                    // is only applied if it is still alive. KR is applied either way.
                    if (le.m_6084_()) {
                        CombatHelper.applyTrueDamage(le, JudgmentEyeItem.percentDamage(le), shooter);
                    }
                    le.m_147215_(new MobEffectInstance(ModEffects.KR.get(),
                            JudgmentEyeItem.krDurationTicks(le), 0, false, true, true), shooter);
                }
            }
        }
    }

    /**
     * Returns a player-attributed source when the owner is online, otherwise the level's generic
     * source.
     */
    private static DamageSource damageSource(@Nullable final ServerPlayer shooter,
                                             final ServerLevel level) {
        if (shooter != null) {
            return level.m_269111_().m_269075_(shooter);
        }
        return level.m_269111_().m_269425_();
    }

    private static boolean canAffect(final Blaster b, final LivingEntity le) {
        // The owner is never hit, even if online in another form.
        if (le.m_20148_().equals(b.owner)) return false;
        if (le instanceof ServerPlayer sp) {
            if (sp.m_5833_()) return false;
            if (PermanentGod.isPermanentGod(sp)) return false;
            if (sp.m_7500_() && !b.allowCreative) return false;
            // same group is friendly
            final ServerPlayer shooter = resolveOwner(b);
            if (shooter != null && TrialManager.isSameGroup(shooter, sp)) return false;
        }
        final CompoundTag ent = le.getPersistentData();
        // Spares entities whose stored dex_owner string equals the owner UUID text exactly.
        if (ent.m_128441_("dex_owner") && ent.m_128461_("dex_owner").equals(b.owner.toString()))
            return false;
        return true;
    }

    private static ServerPlayer resolveOwner(final Blaster b) {
        // Returns null when the level has no server or the owner is not online.
        if (b.level.m_7654_() == null) return null;
        return b.level.m_7654_().m_6846_().m_11259_(b.owner);
    }
}
