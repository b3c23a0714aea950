/*
 * Tracks a once-per-life syndrome episode in the player's persistent NBT, driven by tick, which on
 * each call either maintains a running episode or checks whether to begin one. An episode starts
 * when the wearer's health drops below a configured fraction of max health. It records an end game
 * time and keeps the player invulnerable under two silent effects while a looping track plays. It
 * ends early through relieve once DesperateRunManager reports its effect active, or at the end
 * time through suicide. onDeath re-arms the trigger, while countDeath keeps a separate death tally
 * that grants the item once.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * 愤怒综合征 —— 已装备"愤怒综合征"饰品且血量低于配置阈值时触发（每条命一次）：
 * 施加禁锢 + 黑暗效果、设为无敌、播放 despair 循环，持续配置时长。
 *
 * 期间进入决绝逃亡 → 解除综合征并回满血；时长到了 → 强制自杀，并标记生命之魂清零。
 */
public final class DespairSyndromeManager {
    private DespairSyndromeManager() {}

    public static final int TRIGGER_PERCENT   = 10;
    public static final int DEATHS_REQUIRED   = 100;

    /** despair 循环时长（ticks） */
    private static final int    DESPAIR_LOOP_TICKS = 792;

    // NBT keys
    private static final String ACTIVE_KEY   = "dex_syndrome_active";
    private static final String UNTIL_KEY    = "dex_syndrome_until";
    private static final String USED_KEY     = "dex_syndrome_used";
    /** 表示已因愤怒综合征强制自杀 */
    public  static final String NOSOUL_KEY   = "dex_syndrome_nosoul";
    /**
     * The death count and grant flag live in the tag from SoulQualityManager.persisted, not in the
     * per-life persistent data that onDeath edits.
     */
    private static final String DEATHS_KEY   = "dex_syndrome_deaths";
    private static final String GRANTED_KEY  = "dex_syndrome_granted";

    public static boolean isEquipped(ServerPlayer player) {
        return CuriosCompat.isEquipped(player, ModItems.DESPAIR_SYNDROME.get());
    }

    public static boolean isActive(ServerPlayer player) {
        // A missing key reads as false, so a player who has never triggered counts as inactive.
        return player.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    /** 愤怒综合征触发血量阈值比例（比例值，来自配置） */
    private static float triggerFraction() {
        return ModConfig.syndromeTriggerFraction();
    }

    /** 愤怒综合征持续时长（ticks，来自配置） */
    private static int durationTicks() {
        return ModConfig.syndromeDurationTicks();
    }

    // ==================================================================
    // Tick
    // ==================================================================

    public static void tick(ServerPlayer player) {
        // The active branch always returns, so the entry checks below are only evaluated while no
        // episode is running.
        CompoundTag data = player.getPersistentData();

        // ---- 愤怒综合征已激活 ----
        if (isActive(player)) {
            // 期间触发决绝逃亡 → 立刻解除综合征，免自杀
            if (DesperateRunManager.isActive(player)) {
                relieve(player);
                return;
            }
            // Written by start together with ACTIVE_KEY; for example, a start at game time 1000
            // with a 600-tick duration gives 1600, and the first tick at or after 1600 takes the
            // suicide path.
            long until = data.m_128454_(UNTIL_KEY);
            if (player.m_9236_().m_46467_() >= until) {
                suicide(player);
            } else {
                // 维持禁锢 + 黑暗
                if (!player.m_20147_()) player.m_20331_(true);
                if (!player.m_21023_(ModEffects.DESPAIR_COLLAPSE.get())) {
                    player.m_7292_(new MobEffectInstance(
                            ModEffects.DESPAIR_COLLAPSE.get(), durationTicks(), 0, false, false, false));
                }
                if (!player.m_21023_(MobEffects.f_216964_)) {
                    applyDarkness(player);
                }
            }
            return;
        }

        // ---- 入场判定 ----
        if (player.m_7500_() || player.m_5833_() || PermanentGod.isPermanentGod(player)) return;
        if (!isEquipped(player)) return;
        // Only onDeath removes USED_KEY; relieve and suicide leave it set, so a second episode
        // cannot start in the same life.
        if (data.m_128471_(USED_KEY)) return;

        // Example: max health 20 with a fraction of 0.1 gives 2.0, so the episode starts once
        // health is below 2; exactly 2 does not trigger, because the comparison is strict.
        float threshold = player.m_21233_() * triggerFraction();
        if (player.m_21223_() < threshold) {
            start(player);
        }
    }

    /** 启动愤怒综合征 */
    public static void start(ServerPlayer player) {
        // Without a server level, start returns before writing any state.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        CompoundTag data = player.getPersistentData();
        // tick depends on ACTIVE to enter its maintenance branch and on UNTIL for the deadline, so
        // both are written before any effect is applied.
        data.m_128379_(ACTIVE_KEY, true);
        data.m_128379_(USED_KEY, true);
        data.m_128356_(UNTIL_KEY, level.m_46467_() + durationTicks());

        player.m_7292_(new MobEffectInstance(
                ModEffects.DESPAIR_COLLAPSE.get(), durationTicks(), 0, false, false, false));
        applyDarkness(player);
        player.m_20331_(true);

        SoundLoopManager.start(player, ModSounds.DESPAIR, DESPAIR_LOOP_TICKS);

        level.m_8767_(ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                40, 0.5, 0.8, 0.5, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.8f, 0.6f);

        message(player, "syndrome_start");
    }

    /** 施加持久黑暗（静默） */
    private static void applyDarkness(ServerPlayer player) {
        // A duration of -1 makes the darkness last indefinitely; only clearState removes it.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_216964_, -1, 0, false, false, false));
    }

    /** 期间触发决绝逃亡：解除综合征 —— 停音、回满血，不自杀。 */
    private static void relieve(ServerPlayer player) {
        // Health is restored after the state is cleared; USED_KEY stays set, so the full-health
        // player cannot re-enter the syndrome this life.
        clearState(player);
        player.m_21153_(player.m_21233_());
        // 综合征的 despair 循环停下，让位给 desperate_run_theme
        SoundLoopManager.stopTrack(player, ModSounds.DESPAIR);
        message(player, "syndrome_relieved");
    }

    /** 持续时长到了 → 强制自杀 + 标记生命之魂清零 */
    private static void suicide(ServerPlayer player) {
        // The episode state and the loop are cleared and the no-soul mark is written before health
        // is set to zero and the player is killed.
        clearState(player);
        SoundLoopManager.stopTrack(player, ModSounds.DESPAIR);
        player.getPersistentData().m_128379_(NOSOUL_KEY, true);
        player.m_21153_(0.0f);
        player.m_6667_(player.m_269291_().m_287172_());
    }

    /**
     * Only ACTIVE and UNTIL are removed here; USED is left to onDeath so that ending an episode
     * does not re-arm the trigger.
     */
    private static void clearState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(ACTIVE_KEY);
        data.m_128473_(UNTIL_KEY);
        player.m_21195_(ModEffects.DESPAIR_COLLAPSE.get());
        player.m_21195_(MobEffects.f_216964_);
        // Invulnerability is switched off unconditionally, even if another source had turned it
        // on.
        player.m_20331_(false);
    }

    // ==================================================================
    // 死亡计数 → 颁发愤怒综合征
    // ==================================================================

    /** 死亡钩子中调用：累计达到配置次数后颁发一个愤怒综合征（只颁发一次） */
    public static void countDeath(ServerPlayer player) {
        CompoundTag data = SoulQualityManager.persisted(player);
        // Once the grant flag is set, later deaths return here and are no longer counted.
        if (data.m_128471_(GRANTED_KEY)) return;
        int deaths = data.m_128451_(DEATHS_KEY) + 1;
        data.m_128405_(DEATHS_KEY, deaths);
        // Example: with a configured cost of 100, the hundredth counted death sets the flag and
        // gives the item; because the test is >=, lowering the cost below the stored count grants
        // on the next death.
        if (deaths >= ModConfig.syndromeDeathCost()) {
            data.m_128379_(GRANTED_KEY, true);
            // When the inventory cannot take the stack, a new stack is dropped instead, so the
            // grant is not lost.
            if (!player.m_150109_().m_36054_(new ItemStack(ModItems.DESPAIR_SYNDROME.get()))) {
                player.m_36176_(new ItemStack(ModItems.DESPAIR_SYNDROME.get()), false);
            }
            message(player, "syndrome_obtained");
        }
    }

    // ==================================================================
    // 每次死亡清理
    // ==================================================================

    public static void onDeath(ServerPlayer player) {
        clearState(player);
        // Removing USED re-arms the trigger for the next life.
        player.getPersistentData().m_128473_(USED_KEY);
        SoundLoopManager.stopTrack(player, ModSounds.DESPAIR);
    }

    /**
     * The key is appended to the mod's message namespace and shown as an action-bar message rather
     * than in chat.
     */
    private static void message(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + key), true);
    }
}
