package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Friend-Inside curio ({@link ModItems#FRIEND_INSIDE}).
 *
 * The wearer carries a friendship meter ({@link #FRIENDSHIP_KEY}) in their persistent data.
 * Each absorbed hit costs {@link ModConfig#friendHitCost()} friendship and answers the attacker
 * with true damage between {@link ModConfig#friendCounterMin()} and
 * {@link ModConfig#friendCounterMax()}. The meter regrows by
 * {@link ModConfig#friendRegrowPerSecond()} per second. When it is drained to 0 the wearer goes
 * berserk: they rush and attack the nearest living entity until the meter is full again.
 */
public final class FriendManager {

    /** The wearer-keyed meter. */
    public static final String FRIENDSHIP_KEY = "dex_friendship";
    /** The rampage flag (the tick loop owns the wearer's motion while it is set). */
    public static final String BERSERK_KEY = "dex_friend_berserk";

    /** Default max friendship (the live values read {@link ModConfig}). */
    public static final int DEFAULT_MAX = 100;
    /** Default cost per hit. */
    public static final int DEFAULT_HIT_COST = 5;
    /** Default counter damage range. */
    public static final int DEFAULT_COUNTER_MIN = 1;
    public static final int DEFAULT_COUNTER_MAX = 10000;

    /** Search radius for rampage targets. */
    private static final double RAGE_RANGE = 16.0D;
    /** Melee engagement reach. */
    private static final double MELEE_REACH = 3.0D;
    /** Horizontal rush speed while berserk. */
    private static final double RAGE_SPEED = 0.65D;

    private FriendManager() {}

    // ================= Config reads ===================================

    public static boolean isWearing(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.FRIEND_INSIDE.get());
    }

    public static int maxFriendship() { return ModConfig.friendMaxFriendship(); }
    public static int hitCost() { return ModConfig.friendHitCost(); }
    public static int counterMin() { return ModConfig.friendCounterMin(); }
    public static int counterMax() { return ModConfig.friendCounterMax(); }

    // ================= Meter access ===================================

    public static int getFriendship(LivingEntity entity) {
        // Capped by the current config maximum, so a lowered config takes effect at once.
        int v = entity.getPersistentData().m_128451_(FRIENDSHIP_KEY);
        // A missing key reads as 0, and stored negative values are treated as 0.
        if (v <= 0) return 0;
        return Math.min(v, maxFriendship());
    }

    public static void setFriendship(LivingEntity entity, int value) {
        // Every write is clamped to [0, maxFriendship()].
        entity.getPersistentData().m_128405_(FRIENDSHIP_KEY,
                Mth.m_14045_(value, 0, maxFriendship()));
    }

    public static boolean isBerserk(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(BERSERK_KEY);
    }

    private static void setBerserk(LivingEntity entity, boolean value) {
        entity.getPersistentData().m_128379_(BERSERK_KEY, value);
    }

    // ================= Tick ==========================================

    /**
     * Per-tick handler.
     *
     *  <li>a permanent god ({@link PermanentGod#isPermanentGod}) or a player not wearing the
     *      item has any rampage cleared and nothing else happens;</li>
     *  <li>the meter starts full and regrows once per second;</li>
     *  <li>while berserk, {@link #rampage} drives the wearer until the meter is full.</li>
     */
    public static void tick(ServerPlayer player) {
        // Permanent gods are checked before wearing, so they never rage even while wearing the
        // item.
        if (PermanentGod.isPermanentGod(player)) {
            if (isBerserk(player)) setBerserk(player, false);
            return;
        }
        if (!isWearing(player)) {
            // Unequipped mid-rampage: stand down.
            if (isBerserk(player)) setBerserk(player, false);
            return;
        }

        // This runs only when the key is absent. A stored 0 is kept, so a drained meter is not
        // refilled here.
        if (!player.getPersistentData().m_128441_(FRIENDSHIP_KEY))
            setFriendship(player, maxFriendship());

        // Regrowth happens once every 20 ticks and is clamped by setFriendship. With a max of 100
        // and regrowth of 5, a meter at 98 becomes 100, not 103.
        if (player.f_19797_ % 20 == 0 && getFriendship(player) < maxFriendship())
            setFriendship(player, getFriendship(player) + ModConfig.friendRegrowPerSecond());

        if (isBerserk(player)) {
            // A rampage ends only when the meter is full. From 0, with regrowth 5 and a max of
            // 100, that takes 20 seconds.
            if (getFriendship(player) >= maxFriendship()) {
                setBerserk(player, false); // fully regrown -> self-direction returns
            } else if (player.m_9236_() instanceof ServerLevel sl) {
                rampage(player, sl);
            }
        }
    }

    // ================= Hit-absorb =====================================

    /**
     * The incoming hit drains a flat amount of friendship, then the attacker takes a random
     * counter. At 0 the wearer goes berserk.
     */
    public static void absorbAndCounter(ServerPlayer player, LivingEntity attacker) {
        int left = getFriendship(player) - hitCost();
        if (left <= 0) { left = 0; }
        setFriendship(player, left);

        // Random counter damage in [min, max].
        int lo = counterMin();
        // hi is raised to lo when the configured max is below the min, so the bound passed below
        // is at least 1.
        int hi = Math.max(lo, counterMax());
        // nextInt(hi - lo + 1) covers 0..hi-lo. For example, lo 1 and hi 10000 give damage in
        // 1..10000.
        int damage = lo + player.m_217043_().m_188503_(hi - lo + 1);
        CombatHelper.applyTrueDamage(attacker, damage, player);

        // Hits taken while the meter is already 0 still counter, and they set berserk again.
        if (left <= 0) setBerserk(player, true);
    }

    // ================= Rampage ===========================

    /**
     * The rampage step: find the nearest living entity, rush towards it, smash the path, and
     * attack it once in reach with a fully charged swing.
     */
    private static void rampage(ServerPlayer player, ServerLevel sl) {
        LivingEntity target = nearestVictim(player);

        if (target == null) {
            // Nothing to chase: stop horizontal motion.
            Vec3 sv = player.m_20184_();
            // Velocity is written only when there is horizontal motion, so an idle wearer is not
            // marked for a motion update every tick.
            if (sv.f_82479_ != 0.0 || sv.f_82481_ != 0.0) {
                player.m_20334_(0.0, sv.f_82480_, 0.0);
                player.f_19864_ = true;
            }
            return;
        }

        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());

        // Rush horizontally towards the target at RAGE_SPEED.
        double dx = target.m_20185_() - player.m_20185_();
        double dz = target.m_20189_() - player.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // This guards against division by zero when the wearer is directly above or below the
        // target. In that case the tiny vector is used as is.
        if (len > 1.0E-4) {
            dx /= len;
            dz /= len;
        }
        player.m_20334_(dx * RAGE_SPEED, player.m_20184_().f_82480_, dz * RAGE_SPEED);
        player.f_19864_ = true;
        player.m_6858_(true);

        CombatHelper.smashPath(sl, player, dx, dz);

        // len is the horizontal distance taken before normalisation, so vertical gaps are ignored
        // for reach.
        if (len <= MELEE_REACH && player.m_36403_(0.5F) >= 1.0F) {
            // Full charge: swing at the target, then reset the charge.
            player.m_5706_(target);
            // The charge is reset so the next swing again waits for a full charge.
            player.m_36334_();
        }
    }

    /** Nearest living, non-spectator entity within {@link #RAGE_RANGE}, or null. */
    private static LivingEntity nearestVictim(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(RAGE_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (e == player || e.m_5833_() || e.m_21224_() || !e.m_6084_()) continue;
            double d = player.m_20280_(e);
            // The comparison is strict, so on equal distance the first entity found wins.
            if (d >= bestDist) continue;
            bestDist = d;
            best = e;
        }
        return best;
    }

    // ================= Death integration =============================

    /**
     * Called on the player's death: the berserk flag is cleared, and the friendship meter is
     * left as it stood.
     */
    public static void onDeath(ServerPlayer player) {
        // Because the meter is left below max, the rampage does not resume after respawn until a
        // hit drains it to 0 again.
        setBerserk(player, false);
    }
}
