/*
 * Moves a mob toward the player named by the UUID string under OWNER_KEY, claiming the MOVE and
 * LOOK flags. m_8036_ resolves and caches the player and succeeds only when m_20280_ to them
 * exceeds 36. m_8045_ reuses the cached player and continues while the value exceeds 9, so the mob
 * stops closer than where it started following. m_8056_ and m_8041_ bracket a run by zeroing and
 * then restoring the water path cost, and m_8037_ steers in between.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity.ai;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/**
 * Follows whoever's UUID is stored in {@link #OWNER_KEY} in the mob's persistent data.
 * The owner is looked up on the current server each time the goal checks whether it can start.
 */
public class FollowReviverGoal extends Goal {
    public static final String OWNER_KEY = "dex_owner";
    public static final String DERIVED_KEY = "dex_derived";

    private final Mob mob;
    private final double speedModifier;
    /**
     * Set only by m_8036_ and cleared by m_8041_; m_8037_ does nothing while it is null.
     */
    private Player owner;
    private int timeToRecalcPath;
    /**
     * m_8041_ writes this back, so it relies on m_8056_ having stored the earlier cost first.
     */
    private float oldWaterCost;

    public FollowReviverGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Player resolveOwner() {
        if (!this.mob.getPersistentData().m_128441_(OWNER_KEY)) return null;
        UUID uuid;
        try {
            uuid = UUID.fromString(this.mob.getPersistentData().m_128461_(OWNER_KEY));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        if (this.mob.m_9236_().m_7654_() == null) return null;
        ServerPlayer sp = this.mob.m_9236_().m_7654_().m_6846_().m_11259_(uuid);
        // The level is compared by reference, so an owner in another level is never followed.
        if (sp == null || sp.m_9236_() != this.mob.m_9236_()) return null;
        return sp;
    }

    @Override
    public boolean m_8036_() {
        Player player = resolveOwner();
        if (player == null || player.m_5833_() || !player.m_6084_()) return false;
        this.owner = player;
        return this.mob.m_20280_(player) > 36;
    }

    @Override
    public boolean m_8045_() {
        // This reuses the owner cached at start and does not look it up again. The spectator and
        // same-level checks from start are repeated here.
        return this.owner != null && this.owner.m_6084_() && !this.owner.m_5833_()
                && this.owner.m_9236_() == this.mob.m_9236_() && this.mob.m_20280_(this.owner) > 9;
    }

    @Override
    public void m_8056_() {
        this.timeToRecalcPath = 0;
        this.oldWaterCost = this.mob.m_21439_(BlockPathTypes.WATER);
        // A zero cost lets paths cross water during the run; the previous value was saved just
        // above for m_8041_.
        this.mob.m_21441_(BlockPathTypes.WATER, 0.0F);
    }

    @Override
    public void m_8041_() {
        this.owner = null;
        this.mob.m_21573_().m_26573_();
        this.mob.m_21441_(BlockPathTypes.WATER, this.oldWaterCost);
    }

    @Override
    public void m_8037_() {
        if (this.owner == null) return;
        this.mob.m_21563_().m_24960_(this.owner, 10.0F, this.mob.m_8132_());
        // Counts down once per call. At zero it is reset to m_183277_(10) and a new path is
        // requested, so paths are rebuilt periodically rather than on every call.
        if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = this.m_183277_(10);
            // No path is requested while m_20159_() is true; the look call above still runs each
            // time.
            if (!this.mob.m_20159_()) {
                this.mob.m_21573_().m_5624_(this.owner, this.speedModifier);
            }
        }
    }
}
