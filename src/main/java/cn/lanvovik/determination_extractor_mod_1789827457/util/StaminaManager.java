/*
 * Tracks stamina in player persistent data, clamped to 0..getMax on every read and write, with a
 * missing key read as full. markCombat stamps a game time that tick and inCombat compare against
 * OUT_OF_COMBAT_TICKS to pick the regeneration rate. tryDodge spends stamina, marks combat and
 * records an invulnerability end time, which isDodgeInvulnerable and justDodged expose.
 * wouldBeIgnored predicts whether a hit would be dropped anyway. tick keeps stamina full in
 * certain states, regenerates it for wearers of either eye item, and spends it to lift players out
 * of the void.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 体力系统：上限 100（装备 NoMoreLaziness 时 200），存于玩家持久数据。
 * 闪避、技能与虚空回收消耗体力；佩戴 JudgmentEye 时按战斗状态回复。
 */
public final class StaminaManager {
    /**
     * This is the base ceiling; getMax returns 200 instead while NoMoreLaziness is equipped.
     */
    public static final float MAX = 100f;
    public static final float DODGE_COST = 5f;
    public static final double DODGE_DISTANCE = 1.0;
    public static final float VOID_COST = 20f;
    public static final int OUT_OF_COMBAT_TICKS = 100; // 最后一次攻击/受伤后 100 tick 内视为交战
    private static final String STAMINA_KEY = "dex_stamina";
    private static final String COMBAT_KEY = "dex_combat_tick"; // 最后攻击/受伤的 gameTime

    private StaminaManager() {
    }

    /** 有效上限：装备 NoMoreLaziness 时 200，否则 100 */
    public static float getMax(ServerPlayer player) {
        if (cn.lanvovik.determination_extractor_mod_1789827457.item.NoMoreLazinessItem.isEquipped(player)) {
            return 200f;
        }
        return MAX;
    }

    /**
     * Clamping here doesn't rewrite the stored value. A stored 180 reads as 100 after unequipping,
     * and as 180 again if the item returns before any write.
     */
    public static float getStamina(ServerPlayer player) {
        float max = getMax(player);
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(STAMINA_KEY)) {
            return max;
        }
        return Mth.m_14036_(data.m_128457_(STAMINA_KEY), 0f, max);
    }

    /**
     * Example: -3 stores 0, and 250 with a max of 200 stores 200.
     */
    public static void setStamina(ServerPlayer player, float value) {
        float max = getMax(player);
        player.getPersistentData().m_128350_(STAMINA_KEY, Mth.m_14036_(value, 0f, max));
    }

    public static boolean hasStamina(ServerPlayer player, float value) {
        return getStamina(player) >= value;
    }

    public static void markCombat(ServerPlayer player) {
        player.getPersistentData().m_128356_(COMBAT_KEY, player.m_9236_().m_46467_());
    }

    /**
     * All or nothing: 4.9 stamina can't pay 5 and stays 4.9, while exactly 5 pays and leaves 0.
     */
    public static boolean consume(ServerPlayer player, float amount) {
        float current = getStamina(player);
        if (current < amount) {
            return false;
        }
        setStamina(player, current - amount);
        return true;
    }

    /**
     * 技能扣体：最后一搏或特定效果期间免扣，否则正常消耗。
     */
    public static boolean consumeAbility(ServerPlayer player, float cost) {
        // 这些状态下免扣
        if (cn.lanvovik.determination_extractor_mod_1789827457.item.OxygenCylinderItem.isLastStand(player)
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.SUPER_VOID.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.HELL_CRUSH.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.FENGYUN.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.UNDYING_HERO.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.DESPAIR_COLLAPSE.get())) {
            return true;
        }
        return consume(player, cost);
    }

    /** 闪避：消耗 5 体力，向左或右随机瞬移 1 格，并获得短暂无敌。 */
    public static boolean tryDodge(ServerPlayer player) {
        if (SoulMechanics.isSoulActive(player) || SoulMechanics.isFinalizing(player)) {
            return false;
        }
        // HELL_CRUSH 期间禁闪避
        if (player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.HELL_CRUSH.get())) {
            return false;
        }
        // 格挡中不闪避
        if (cn.lanvovik.determination_extractor_mod_1789827457.item.UjkttPatientItem.isParrying(player)) {
            return false;
        }
        if (!JudgmentEyeItem.isWorn(player)) {
            return false;
        }
        if (!consume(player, DODGE_COST)) {
            return false;
        }
        markCombat(player);
        grantDodgeInvulnerability(player);

        if (player.m_9236_() instanceof ServerLevel level) {
            Vec3 look = player.m_20154_();
            // (-z, 0, x) is perpendicular to the look direction in the horizontal plane.
            Vec3 horizontal = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
            // A near-vertical look leaves that vector almost empty, so +X is used instead.
            if (horizontal.m_82556_() < 1.0E-4) {
                horizontal = new Vec3(1.0, 0.0, 0.0);
            }
            horizontal = horizontal.m_82541_().m_82490_(DODGE_DISTANCE);
            // 无论输入方向如何，瞬移方向随机（左/右各 50%）
            if (player.m_217043_().m_188499_()) {
                horizontal = horizontal.m_82490_(-1.0);
            }
            // If the chosen side is blocked, the other side is tried. If both are blocked the
            // player stays put, though the cost, the combat mark and the invulnerability have
            // already been applied.
            if (!level.m_45756_(player, player.m_20191_().m_82383_(horizontal))) {
                horizontal = horizontal.m_82490_(-1.0);
            }
            // Height is kept; only X and Z move, by exactly DODGE_DISTANCE, and only into free space.
            if (level.m_45756_(player, player.m_20191_().m_82383_(horizontal))) {
                player.m_6021_(player.m_20185_() + horizontal.f_82479_, player.m_20186_(), player.m_20189_() + horizontal.f_82481_);
            }
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.6f);
        }

        return true;
    }

    /** 闪避后的无敌时长（tick）。 */
    public static final int DODGE_INVULN_TICKS = 20;
    private static final String DODGE_INVULN_KEY = "dex_dodge_invuln_until";

    /**
     * Overwrites any earlier end. A dodge at game time 1000 protects while game time is below
     * 1020, and a second dodge at 1010 moves the end to 1030.
     */
    public static void grantDodgeInvulnerability(ServerPlayer player) {
        // 记录无敌结束的 gameTime
        player.getPersistentData().m_128356_(DODGE_INVULN_KEY, player.m_9236_().m_46467_() + DODGE_INVULN_TICKS);
    }

    public static boolean isDodgeInvulnerable(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(DODGE_INVULN_KEY);
        return until > player.m_9236_().m_46467_();
    }

    public static boolean justDodged(LivingEntity entity) {
        // False for anything other than a server player.
        return entity instanceof ServerPlayer player && isDodgeInvulnerable(player);
    }

    /**
     * 若本次伤害会被忽略，返回 true：
     * 伤害 ≤ 0、已死、实体免疫该来源，或仍在受伤冷却中（invulnerableTime > 10）且来源不绕过冷却。
     */
    public static boolean wouldBeIgnored(LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (amount <= 0F || entity.m_21224_()) {
            return true;
        }
        if (entity.m_6673_(source)) {
            return true;
        }
        // 受伤冷却中且来源不绕过冷却
        if (entity.f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
            return true;
        }
        return false;
    }

    /**
     * 每 tick：创造模式/永恒之神/部分效果期间体力保持满；
     * 佩戴 JudgmentEye 时按战斗状态回复体力；跌出世界底部时消耗体力传送回地面。
     */
    public static void tick(ServerPlayer player) {
        // Creative, PermanentGod and the three listed effects refill stamina and return early, so
        // regeneration and the void rescue never run for them. Players wearing neither eye item
        // also return before both.
        if (player.m_7500_()) {
            setStamina(player, getMax(player));
            return;
        }
        if (PermanentGod.isPermanentGod(player)) {
            // 永恒之神：永满
            setStamina(player, getMax(player));
            return;
        }
        // FENGYUN / UNDYING_HERO / DESPAIR_COLLAPSE 期间体力保持满
        if (player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.FENGYUN.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.UNDYING_HERO.get())
                || player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.DESPAIR_COLLAPSE.get())) {
            setStamina(player, getMax(player));
            return;
        }
        if (!JudgmentEyeItem.isWorn(player) && !cn.lanvovik.determination_extractor_mod_1789827457.item.MaidJudgmentEyeItem.isWorn(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long gameTime = player.m_9236_().m_46467_();
        // A missing combat key reads as 0, so a player who never fought counts as out of combat
        // once game time reaches 100.
        long lastCombat = data.m_128454_(COMBAT_KEY);
        boolean inCombat = gameTime - lastCombat < OUT_OF_COMBAT_TICKS;
        // Over 20 ticks this is 1 stamina per second in combat and 2 out of combat, so refilling
        // 100 from empty out of combat takes 1000 ticks.
        float regen = inCombat ? 0.05f : 0.10f; // 交战每 tick 0.05，脱战每 tick 0.1
        float cur = getStamina(player);
        float max = getMax(player);
        // During last stand, regeneration stops but the void rescue still runs.
        if (cn.lanvovik.determination_extractor_mod_1789827457.item.OxygenCylinderItem.isLastStand(player)) {
            // 最后一搏期间不自然回复
        } else {
            if (cur < max) {
                setStamina(player, cur + regen);
            }
        }
        // 跌出世界底部：消耗体力传送到该处地面上方
        if (player.m_9236_() instanceof ServerLevel level) {
            // Requires at least VOID_COST while below the world's minimum height; with less,
            // nothing happens.
            if (player.m_20186_() < level.m_141937_() && getStamina(player) >= VOID_COST) {
                consume(player, VOID_COST);
                int top = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(player.m_20185_()), Mth.m_14107_(player.m_20189_()));
                // If the column has no surface above the minimum height, the 20 stamina is still
                // spent but the player isn't moved. Otherwise they land one block above the top
                // with all momentum cleared.
                if (top > level.m_141937_()) {
                    player.m_6021_(player.m_20185_(), top + 1.0, player.m_20189_());
                    player.m_20334_(0, 0, 0);
                    player.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 30, 0.5, 0.5, 0.5, 0.3);
                }
            }
        }
    }

    public static boolean inCombat(ServerPlayer player) {
        // Same rule as tick: with lastCombat at 1000, game time 1099 is in combat and 1100 is not.
        long lastCombat = player.getPersistentData().m_128454_(COMBAT_KEY);
        return player.m_9236_().m_46467_() - lastCombat < OUT_OF_COMBAT_TICKS;
    }
}
