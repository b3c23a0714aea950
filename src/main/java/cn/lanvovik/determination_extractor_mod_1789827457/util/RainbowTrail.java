package cn.lanvovik.determination_extractor_mod_1789827457.util;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

/**
 * 彩虹拖尾：在玩家脚下留下按灵魂品质颜色循环的尘埃粒子。
 *
 * <p>The permanent god switches it with {@code /dexgod trail}; a fused Lend Me Your Power owner
 * leaves it for the whole fusion through emit. The switch is a flag in the player's persistent
 * data, off by default.</p>
 */
public final class RainbowTrail {

    public static final String TRAIL_KEY = "dex_god_trail";

    private RainbowTrail() {}

    public static boolean isGodTrailEnabled(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TRAIL_KEY);
    }

    public static void setGodTrailEnabled(ServerPlayer player, boolean enabled) {
        if (enabled) {
            player.getPersistentData().m_128379_(TRAIL_KEY, true);
        } else {
            player.getPersistentData().m_128473_(TRAIL_KEY);
        }
    }

    /** Emits for an active god with the trail switched on; a retired holder leaves none. */
    public static void tick(ServerPlayer player) {
        if (!isGodTrailEnabled(player)) return;
        if (!PermanentGod.isPermanentGod(player)) return;
        emit(player);
    }

    /**
     * One tick of trail at the player's feet. 按 gt/3 走彩虹：每 3 tick 换一种颜色，循环全部
     * SoulQuality 色, as the SAVE aura does.
     */
    public static void emit(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        long gt = sl.m_46467_();
        SoulQuality[] all = SoulQuality.values();
        int rgb = all[(int) ((gt / 3) % all.length)].color();
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        sl.m_8767_(new DustParticleOptions(new Vector3f(r, g, b), 1.2f),
                player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 4, 0.25, 0.05, 0.25, 0.0);
    }
}
