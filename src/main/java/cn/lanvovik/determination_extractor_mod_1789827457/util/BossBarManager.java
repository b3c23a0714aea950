package cn.lanvovik.determination_extractor_mod_1789827457.util;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared server-side boss bar helpers: boss bars only render to the server
 * players they are added to, so every tick adds the players in the entity's
 * level within range and removes all others.
 */
public final class BossBarManager {

    private BossBarManager() {}

    public static ServerBossEvent create(LivingEntity entity, BossEvent.BossBarColor color,
                                         BossEvent.BossBarOverlay overlay) {
        return new ServerBossEvent(entity.m_5446_(), color, overlay);
    }

    /**
     * Applies the clamped progress and binds the bar to the players in the
     * given level within {@code range} blocks of the entity.
     */
    public static void tick(ServerBossEvent bar, ServerLevel level, LivingEntity entity,
                            float progress, double range) {
        if (bar == null || level.m_7654_() == null) return;
        // Progress is clamped, so 1.3 shows as full and -0.2 as empty.
        bar.m_142711_(Mth.m_14036_(progress, 0.0F, 1.0F));
        // Comparing squared distances avoids a square root; a range of 64 compares against 4096.
        double rangeSqr = range * range;
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_9236_() == level && entity.m_20280_(player) <= rangeSqr) {
                bar.m_6543_(player);
            } else {
                // Every other online player is removed on each tick, so leaving the range or the
                // level hides the bar.
                bar.m_6539_(player);
            }
        }
    }

    public static void clear(ServerBossEvent bar) {
        if (bar != null) bar.m_7706_();
    }
}
