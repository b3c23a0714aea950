/*
 * Grants a player a timed combat burst whose lifetime is carried by the custom SLAUGHTER_WAVE
 * effect. Flags in the player's persistent data record use in this life, a running marker and the
 * game time at which the weakness that follows ends. shouldTrigger decides when a wave may begin,
 * and start applies it. tick, run every server tick, notices the effect disappearing while the
 * running marker is still set, turns that into the weak phase, and then enforces the weak limits
 * until the stored time passes. onDeath wipes every key and modifier, and all stamina reads and
 * writes go through StaminaManager.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 屠杀波：HP 低于一半且周围敌对生物达到配置数量时触发，每条命一次（永恒之神不受限）。
 * 期间攻防属性修正、体力永满、红色粒子。
 * 结束后进入虚弱：失明 + 黑暗、禁止横向移动与冲刺、体力不高于结束时的值。
 * 死亡清零触发旗标。永恒之神结束后不进虚弱。
 */
public final class SlaughterWaveManager {
    public static final int DURATION_TICKS = 500; // 25s，默认值
    public static final int WEAK_TICKS = 200;    // 10s，默认值
    // 玩家数据
    private static final String TRIGGERED_KEY = "dex_slaughter_triggered";
    /**
     * Set by start and cleared only by endState or onDeath. It outlives the effect so that tick
     * can detect the first tick after expiry, and clearing it in endState keeps that end handling
     * to a single run.
     */
    private static final String RUNNING_KEY = "dex_slaughter_running";
    /**
     * isWeak and tick treat 0 as no weakness pending, so removing the key ends the weakness.
     */
    private static final String WEAK_UNTIL_KEY = "dex_slaughter_weak_until"; // gameTime 绝对值
    private static final String WEAK_STAMINA_KEY = "dex_slaughter_weak_stamina"; // 结束瞬间体力，用于虚弱封顶
    // 攻防属性修正 UUID
    private static final UUID ATTACK_UUID = UUID.fromString("e6f7a8b9-0020-4000-8000-000000000020");
    /**
     * Fixed ids let applyModifiers and removeModifiers find the same two modifiers again across
     * start, end and death.
     */
    private static final UUID DEFENCE_UUID = UUID.fromString("e6f7a8b9-0021-4000-8000-000000000021");
    // 敌人搜索半径与粒子
    public static final double ENEMY_RANGE = 16.0; // 默认半径；运行时以 ModConfig 为准
    /**
     * Mostly red dust at scale 1.5, shared by the aura in tick and the slash line in onAttack.
     */
    private static final DustParticleOptions RED =
            new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.05F), 1.5F);

    private SlaughterWaveManager() {}

    /**
     * Activity comes from the effect alone, not from RUNNING_KEY, so the wave ends when the effect
     * expires or is removed.
     */
    public static boolean isActive(Player player) {
        return player.m_21023_(ModEffects.SLAUGHTER_WAVE.get());
    }

    /**
     * Example: a wave ending at game time 1000 with 200 weak ticks stores 1200, so the player is
     * weak at times 1000 through 1199. PermanentGod players are never reported weak.
     */
    public static boolean isWeak(Player player) {
        if (PermanentGod.isPermanentGod(player)) {
            return false;
        }
        long weakUntil = player.getPersistentData().m_128454_(WEAK_UNTIL_KEY);
        return weakUntil > 0 && player.m_9236_().m_46467_() < weakUntil;
    }

    /**
     * Blocks a restart while a wave is running. PermanentGod players skip the once-per-life flag;
     * everyone else needs TRIGGERED_KEY unset, and only onDeath clears it.
     */
    public static boolean canTrigger(ServerPlayer player) {
        if (isActive(player)) {
            return false;
        }
        if (PermanentGod.isPermanentGod(player)) {
            return true;
        }
        return !player.getPersistentData().m_128471_(TRIGGERED_KEY);
    }

    /** 服务器侧判定：可触发 + HP<50% + 周围敌对生物数量达到配置值 */
    public static boolean shouldTrigger(ServerPlayer player) {
        // The cheap checks run first, so the entity scan happens only for players who are eligible
        // and wounded.
        if (!canTrigger(player)) {
            return false;
        }
        // The test is strictly below half: with 20 max health, 10 fails and 9.5 passes.
        if (player.m_21223_() >= player.m_21233_() * 0.5f) {
            return false;
        }
        int nearby = countEnemies(player);
        return nearby >= cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterEnemyCount();
    }

    private static int countEnemies(ServerPlayer player) {
        // Counts Monster instances inside a box built from the player's bounds and the configured
        // range. Off a server level the count is 0, which passes only if the configured count is 0
        // or less.
        if (player.m_9236_() instanceof ServerLevel level) {
            return level.m_45976_(Monster.class, player.m_20191_().m_82400_(cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterEnemyRange())).size();
        }
        return 0;
    }

    /** 开启屠杀波：打触发旗标、运行中、攻防修正、满体力、效果 */
    public static void start(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // PermanentGod players never get the flag, so they can trigger again after each wave.
        if (!PermanentGod.isPermanentGod(player)) {
            data.m_128379_(TRIGGERED_KEY, true);
        }
        // Set together with the effect, so the first tick after the effect lapses is routed into
        // endState.
        data.m_128379_(RUNNING_KEY, true);
        applyModifiers(player);
        StaminaManager.setStamina(player, StaminaManager.getMax(player));
        // The duration comes from config, not from DURATION_TICKS.
        player.m_7292_(new MobEffectInstance(ModEffects.SLAUGHTER_WAVE.get(),
                cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterDurationTicks(),
                0, false, false, false));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.SLAUGHTER_WAVE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        message(player, "slaughter_wave_started");
    }

    /**
     * Any earlier modifier with the same id is removed before adding, so repeated starts don't
     * leave two. The amount is the configured multiplier minus one, applied as MULTIPLY_TOTAL and
     * floored at 0. A multiplier of 1.5 adds 0.5 for a ×1.5 total, while 0.8 clamps to 0 and
     * leaves the attribute unchanged.
     */
    private static void applyModifiers(ServerPlayer player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(ATTACK_UUID);
            attack.m_22118_(new AttributeModifier(ATTACK_UUID, "slaughter_wave_attack",
                    Math.max(0f, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterDamageMultiplier() - 1f), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22120_(DEFENCE_UUID);
            armor.m_22118_(new AttributeModifier(DEFENCE_UUID, "slaughter_wave_defence",
                    Math.max(0f, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterDefenceMultiplier() - 1f), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Shared by endState and onDeath; each attribute is null-checked first.
     */
    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(ATTACK_UUID);
        }
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22120_(DEFENCE_UUID);
        }
    }

    /** 每 tick：期间红光粒子、体力永满；结束后进虚弱；虚弱期逐 tick 封横向移动、封顶体力 */
    public static void tick(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (isActive(player)) {
            // 红光粒子（每 3 tick 一次）
            if (player.f_19797_ % 3 == 0) {
                Vec3 eye = player.m_146892_();
                level.m_8767_(RED, eye.f_82479_, eye.f_82480_ - 0.05, eye.f_82481_, 10, 0.18, 0.05, 0.18, 0);
                level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.6, player.m_20189_(), 8, 0.3, 0.5, 0.3, 0.15);
            }
            // Refilling every tick cancels out any stamina spent during the wave.
            StaminaManager.setStamina(player, StaminaManager.getMax(player));
        } else if (data.m_128471_(RUNNING_KEY)) {
            // 刚结束
            endState(player, data, level);
        }
        // 虚弱期 tick
        long weakUntil = data.m_128454_(WEAK_UNTIL_KEY);
        if (weakUntil > 0) {
            tickWeak(player, level, data);
        }
    }

    /**
     * The running marker and the modifiers are cleared for everyone, and PermanentGod players
     * return here before any weakness. Otherwise, ending at game time 5000 with 200 configured
     * weak ticks keeps the player weak until 5200. The stamina at this moment becomes the ceiling
     * for that whole period.
     */
    private static void endState(ServerPlayer player, CompoundTag data, ServerLevel level) {
        data.m_128473_(RUNNING_KEY);
        removeModifiers(player);
        if (PermanentGod.isPermanentGod(player)) {
            return;
        }
        data.m_128356_(WEAK_UNTIL_KEY, level.m_46467_() + cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterWeakTicks());
        data.m_128350_(WEAK_STAMINA_KEY, StaminaManager.getStamina(player));
        // Both blinding effects use the same configured length as the weak window, so they end
        // together.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterWeakTicks(), 0, false, false, false)); // 失明
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.slaughterWeakTicks(), 0, false, false, false)); // 黑暗
        message(player, "slaughter_wave_weak");
    }

    /**
     * Once game time reaches the stored end, both keys are removed and no restriction applies that
     * tick.
     */
    private static void tickWeak(ServerPlayer player, ServerLevel level, CompoundTag data) {
        long weakUntil = data.m_128454_(WEAK_UNTIL_KEY);
        if (level.m_46467_() >= weakUntil) {
            data.m_128473_(WEAK_UNTIL_KEY);
            data.m_128473_(WEAK_STAMINA_KEY);
            return;
        }
        // 只封横向速度（保留竖直，允许重力/跳跃）
        Vec3 motion = player.m_20184_();
        // Zeroed on every weak tick, so horizontal speed never builds up between ticks.
        if (motion.f_82479_ != 0 || motion.f_82481_ != 0) {
            player.m_20334_(0, motion.f_82480_, 0);
            player.f_19864_ = true;
        }
        // Repeated each tick because the player could start sprinting again in between.
        player.m_6858_(false); // 禁冲刺
        // 体力：不能高于结束时值
        float weakStamina = data.m_128457_(WEAK_STAMINA_KEY);
        // Only ever lowers stamina; a value below the snapshot may still regenerate up to it.
        if (StaminaManager.getStamina(player) > weakStamina) {
            StaminaManager.setStamina(player, weakStamina);
        }
    }

    /** 斩击粒子（屠杀波期间）：视线前方横向一排红粒子 */
    public static void onAttack(ServerPlayer player) {
        if (!isActive(player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        Vec3 eye = player.m_146892_();
        for (int i = -4; i <= 4; i++) {
            Vec3 origin = eye.m_82549_(look.m_82490_(1.4)).m_82549_(right.m_82490_(i * 0.25));
            level.m_8767_(RED, origin.f_82479_, origin.f_82480_, origin.f_82481_, 2, 0.05, 0.05, 0.05, 0.02);
        }
    }

    /** 死亡：清零所有 + 触发旗标 */
    public static void onDeath(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Clearing TRIGGERED_KEY re-arms the wave for the next life.
        data.m_128473_(TRIGGERED_KEY);
        // With RUNNING_KEY cleared and the effect removed, no later tick starts weakness for a
        // wave cut short by death.
        data.m_128473_(RUNNING_KEY);
        data.m_128473_(WEAK_UNTIL_KEY);
        data.m_128473_(WEAK_STAMINA_KEY);
        removeModifiers(player);
        player.m_21195_(ModEffects.SLAUGHTER_WAVE.get());
    }

    private static void message(ServerPlayer player, String key) {
        // Example: "slaughter_wave_weak" becomes
        // "message.determination_extractor_mod_1789827457.slaughter_wave_weak".
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }
}
