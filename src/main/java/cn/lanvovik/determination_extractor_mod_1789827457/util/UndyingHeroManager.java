/*
 * Keeps a per-player commitment bar, plus hero and melt state, in the player's persistent data.
 * tick, run per player, works through phases in order. While the fish item is equipped, the bar
 * rises once per second in combat and falls otherwise. While the UNDYING_HERO effect is present,
 * the bar drains once per second and the hero ends at zero. When the hero ends, or the effect
 * vanishes while the hero flag is still set, a melt begins. The melt pins the player and, after
 * the configured time, sets a final flag and deals lethal damage. clear removes every key, the
 * effect and the music.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.CommitmentFishItem;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** 不死英雄：管理承诺计量条、英雄状态，以及英雄结束后的融化与最终死亡。 */
public final class UndyingHeroManager {
    public static final int MAX = 200;
    public static final int THRESHOLD = 80;
    public static final int MELT_TICKS = 100;
    /**
     * Passed as the tick interval to SoundLoopManager.start for the hero theme.
     */
    private static final int SOUND_INTERVAL_TICKS = 3137;
    /**
     * Persistent keys: bar value (int), hero flag (boolean), time of the last bar update (long),
     * melt start time (long), and the final flag (boolean).
     */
    private static final String BAR_KEY = "dex_commitment_bar";
    private static final String HERO_KEY = "dex_undying_hero";
    private static final String LAST_KEY = "dex_commitment_last";
    private static final String MELT_KEY = "dex_undying_melt";
    private static final String FINAL_KEY = "dex_undying_final";

    private UndyingHeroManager() {}

    public static int getBar(ServerPlayer player) {
        // The stored value is clamped on read. For example, with a configured max of 200, a stored
        // 250 reads as 200.
        return Mth.m_14045_(player.getPersistentData().m_128451_(BAR_KEY), 0, ModConfig.undyingHeroBarMax());
    }

    private static void setBar(ServerPlayer player, int value) {
        player.getPersistentData().m_128405_(BAR_KEY, Mth.m_14045_(value, 0, ModConfig.undyingHeroBarMax()));
    }

    public static boolean isActive(ServerPlayer player) {
        return player.m_21023_(ModEffects.UNDYING_HERO.get());
    }

    public static boolean isMelting(ServerPlayer player) {
        // Melting is marked by the key being present, not by its value.
        return player.getPersistentData().m_128441_(MELT_KEY);
    }

    /** 融化结束后进入的最终死亡阶段。 */
    public static boolean isFinalizing(ServerPlayer player) {
        return player.getPersistentData().m_128471_(FINAL_KEY);
    }

    public static void beginHero(ServerPlayer player) {
        player.getPersistentData().m_128379_(HERO_KEY, true);
        // The effect lasts 8000 ticks at amplifier 0. HERO_KEY lets tick notice when the effect
        // vanishes without endHero.
        player.m_7292_(new MobEffectInstance(ModEffects.UNDYING_HERO.get(), 8000, 0, false, false, true));
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.undying_hero_message"), false);
        SoundLoopManager.start(player, ModSounds.UNDYING_HERO_THEME, SOUND_INTERVAL_TICKS);
    }

    private static void endHero(ServerPlayer player) {
        player.getPersistentData().m_128379_(HERO_KEY, false);
        player.m_21195_(ModEffects.UNDYING_HERO.get());
        SoundLoopManager.stop(player);
        beginMelt(player);
    }

    public static void beginMelt(ServerPlayer player) {
        // The guard keeps the first start time, so repeated calls do not extend the melt.
        if (isMelting(player)) return;
        player.getPersistentData().m_128356_(MELT_KEY, player.m_9236_().m_46467_());
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.undying_melt"), false);
    }

    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Once finalizing, tick does nothing more until clear removes FINAL_KEY.
        if (isFinalizing(player)) return;
        if (isMelting(player)) {
            tickMelt(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        boolean hero = player.m_21023_(ModEffects.UNDYING_HERO.get());
        if (hero) {
            // At most one bar change per 20 ticks. A missing LAST_KEY reads as 0, and the same key
            // also gates the equip path below.
            if (now - data.m_128454_(LAST_KEY) < 20L) return;
            data.m_128356_(LAST_KEY, now);
            // For example, a bar of 1 becomes 0, which ends the hero and starts the melt.
            int bar = getBar(player) - 1;
            setBar(player, bar);
            if (bar <= 0) {
                setBar(player, 0);
                endHero(player);
            }
            return;
        }
        // The effect is gone but the flag is still set, so the hero ended some other way. The melt
        // starts without endHero.
        if (data.m_128471_(HERO_KEY)) {
            data.m_128379_(HERO_KEY, false);
            SoundLoopManager.stop(player);
            beginMelt(player);
            return;
        }
        if (!CommitmentFishItem.isEquipped(player)) return;
        if (now - data.m_128454_(LAST_KEY) < 20L) return;
        data.m_128356_(LAST_KEY, now);
        // In combat the change is +1, otherwise -1. The clamp keeps an idle bar at 0 and a full
        // bar at the configured max.
        setBar(player, getBar(player) + (StaminaManager.inCombat(player) ? 1 : -1));
    }

    /** 融化阶段：持续清空速度并用高等级效果锁住移动，播放粒子。
     * 超过配置的融化时长后进入最终死亡阶段并处死玩家。 */
    private static void tickMelt(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Velocity is zeroed, and the two 10-tick effects at amplifier 100 are reapplied, on every
        // melt tick so they never lapse while melting.
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19864_ = true;
        player.m_6862_(false);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 100, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 100, false, false, false));
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123784_,
                    player.m_20185_(), player.m_20186_() + 0.6D, player.m_20189_(), 14, 0.35D, 0.6D, 0.35D, 0.0D);
            sl.m_8767_(ParticleTypes.f_123746_,
                    player.m_20185_(), player.m_20186_() + 0.4D, player.m_20189_(), 4, 0.25D, 0.4D, 0.25D, 0.02D);
        }
        // For example, a melt that started at time 1000 with a configured 100 ticks triggers at
        // 1100.
        if (player.m_9236_().m_46467_() - data.m_128454_(MELT_KEY) >= ModConfig.undyingHeroMeltTicks()) {
            // MELT_KEY is removed and FINAL_KEY is set before the damage, so later ticks return at
            // isFinalizing instead of repeating this step.
            data.m_128473_(MELT_KEY);
            // 进入最终死亡阶段
            data.m_128379_(FINAL_KEY, true);
            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19603_);
            // 生命设为 1、清除无敌帧，再施加致命伤害
            player.m_21153_(1.0F);
            player.f_19802_ = 0;
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    public static void onLogin(ServerPlayer player) {
        // The hero theme is restarted at login only when the player still has the effect.
        if (player.m_21023_(ModEffects.UNDYING_HERO.get()))
            SoundLoopManager.start(player, ModSounds.UNDYING_HERO_THEME, SOUND_INTERVAL_TICKS);
    }

    public static void clear(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // All five keys are removed, so the next tick starts from an empty bar with no hero, melt
        // or final phase.
        data.m_128473_(BAR_KEY);
        data.m_128473_(HERO_KEY);
        data.m_128473_(LAST_KEY);
        data.m_128473_(MELT_KEY);
        data.m_128473_(FINAL_KEY);
        player.m_21195_(ModEffects.UNDYING_HERO.get());
        SoundLoopManager.stop(player);
    }
}
