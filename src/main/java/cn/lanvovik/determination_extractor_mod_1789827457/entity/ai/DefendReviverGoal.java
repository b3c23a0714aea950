/*
 * Makes a mob guard the player whose UUID string is stored under "dex_owner" in the mob's
 * persistent data, by setting the mob's attack target directly. m_8036_ looks up that player on
 * the mob's own server and level. It then picks the hostile living entity nearest the mob inside a
 * box around the player and makes it the target. m_8045_ keeps that target only while it is alive,
 * still hostile by isFriendly, and within range of the mob. A single cooldown field is shared: a
 * failed search sets it to RETRY_COOLDOWN, m_8041_ sets it to STOP_COOLDOWN and clears the target,
 * and m_8036_ counts it down.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity.ai;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * AI：独立守卫。
 * <p>
 * 直接设置攻击目标，不依赖 TamableAnimal 框架；召唤者通过 persistent
 * data 的 UUID 字段定位自己。
 */
public class DefendReviverGoal extends Goal {
    /**
     * This is the horizontal reach of the search around the owner; the vertical reach is half of
     * it, 8.
     */
    public static final double SEARCH_RANGE = 16.0;
    private static final int RETRY_COOLDOWN = 10;
    private static final int STOP_COOLDOWN = 40;

    private final Mob mob;
    /**
     * Counted in m_8036_ calls: while positive, each call only decrements it and returns false.
     * After a miss sets it to 10, calls one to ten return false and the eleventh searches again.
     */
    private int cooldown;


    public DefendReviverGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Nullable
    private Player resolveOwner() {
        if (!this.mob.getPersistentData().m_128441_("dex_owner")) return null;
        UUID uuid;
        try {
            // A stored string that is not a valid UUID makes fromString throw, and the owner is
            // then treated as absent.
            uuid = UUID.fromString(this.mob.getPersistentData().m_128461_("dex_owner"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (this.mob.m_9236_().m_7654_() == null) return null;
        ServerPlayer sp = this.mob.m_9236_().m_7654_().m_6846_().m_11259_(uuid);
        // The level is compared by reference, so an owner in another level counts as absent and
        // the mob never targets on their behalf.
        if (sp == null || sp.m_9236_() != this.mob.m_9236_()) return null;
        return sp;
    }

    @Override
    public boolean m_8036_() {
        if (this.cooldown > 0) {
            --this.cooldown;
            return false;
        }
        Player owner = resolveOwner();
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) return false;
        LivingEntity threat = findThreat(owner);
        if (threat == null) {
            this.cooldown = RETRY_COOLDOWN;
            return false;
        }
        this.mob.m_6710_(threat);
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null || !target.m_6084_() || target.m_5833_()) return false;
        Player owner = resolveOwner();
        if (owner == null || !owner.m_6084_()) return false;
        if (isFriendly(owner, target)) return false;
        // With SEARCH_RANGE 16 the leash is 24, compared squared (576) against m_20280_ from the
        // mob. A target found within 16 of the owner can therefore move further away before it is
        // dropped.
        double give = SEARCH_RANGE * 1.5;
        return this.mob.m_20280_(target) <= give * give;
    }

    @Override
    public void m_8041_() {
        this.cooldown = STOP_COOLDOWN;
        this.mob.m_6710_(null);
    }

    @Nullable
    private LivingEntity findThreat(Player owner) {
        AABB box = owner.m_20191_().m_82377_(SEARCH_RANGE, SEARCH_RANGE * 0.5, SEARCH_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The filter runs isFriendly on each candidate. Among the rest, the one nearest the mob,
        // not the owner, wins.
        for (LivingEntity e : owner.m_9236_().m_6443_(LivingEntity.class, box, e -> !isFriendly(owner, e))) {
            double d = this.mob.m_20280_(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    private boolean isFriendly(Player owner, LivingEntity entity) {
        if (entity == this.mob) return true;
        if (entity == owner) return true;
        // Dead and spectator entities count as friendly, which keeps them out of findThreat.
        if (!entity.m_6084_() || entity.m_5833_()) return true;
        // Another mob carrying the same owner string is an ally; this check comes before the
        // Player test.
        if (entity.getPersistentData().m_128441_("dex_owner")
                && owner.m_20149_().equals(entity.getPersistentData().m_128461_("dex_owner"))) {
            return true;
        }
        // Order matters below. Any other player is hostile. A Mob whose target is the owner is
        // hostile even when it is not an Enemy. Everything else is hostile only if it is an Enemy.
        if (entity instanceof Player) return false;
        if (entity instanceof Mob mob && mob.m_5448_() == owner) return false;
        return !(entity instanceof Enemy);
    }
}
