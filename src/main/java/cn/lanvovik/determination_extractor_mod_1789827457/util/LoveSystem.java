package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MaibaodangEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DomItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.GenocideWillItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.StomachAcheItem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.common.Tags;

/**
 * Shared LOVE math.
 *
 * <p>EXP is stored on the player once. Reaching LV n requires
 * {@code 5 * n * (n - 1)} total EXP, so LV20 requires 1900 EXP. Wearing the
 * Curio of Dom raises the cap to LV666. Player HP and ATK bonuses scale with
 * {@code level}; mob bonuses use {@code level - 1}.
 */
public final class LoveSystem {

    /**
     * The cap without Dom. Mob levels are always clamped to this, and the damage multipliers and
     * LV20 gates compare against it.
     */
    public static final int MAX_LEVEL = 20;
    /**
     * Wearing the Curio of Dom raises level cap from 20 to 666, with 6× HP/ATK bonus.
     */
    public static final int CURIO_MAX_LEVEL = 666;
    public static final int EXP_PER_LEVEL = 10;
    public static final int EXP_STEP_GROWTH = 10;
    public static final String EXP_KEY = "dex_love_exp";
    /**
     * Tracked so attributes update when the level changes.
     */
    public static final String APPLIED_LEVEL_KEY = "dex_love_applied_level";
    public static final String APPLIED_DOM_KEY = "dex_love_applied_dom";
    /**
     * Dom's 6× HP/ATK bonus multiplier.
     */
    public static final double DOM_BONUS_MULTIPLIER = 6.0;

    // ---- Mob LV ----
    /**
     * Tag so we apply the mob HP bonus only once per entity lifetime.
     */
    public static final String MOB_APPLIED_KEY = "dex_love_applied";
    public static final String MOB_LEVEL_KEY = "dex_lv_override";
    public static final String LOCK_KEY = "dex_lv_locked";
    /**
     * Player and mob modifiers use separate fixed UUIDs, so each path removes only its own.
     * Changing a UUID would leave old modifiers attached to existing entities.
     */
    public static final UUID PLAYER_HP_UUID = UUID.fromString("a1b2c3d4-0001-4000-8000-000000000001");
    public static final UUID PLAYER_ATTACK_UUID = UUID.fromString("a1b2c3d4-0002-4000-8000-000000000002");
    public static final UUID MOB_HP_UUID = UUID.fromString("a1b2c3d4-0003-4000-8000-000000000003");
    public static final UUID MOB_ATTACK_UUID = UUID.fromString("a1b2c3d4-0004-4000-8000-000000000004");

    private LoveSystem() {
    }

    // ---- player EXP / LV ----

    public static CompoundTag persisted(ServerPlayer p) {
        // All player LOVE state lives in a nested compound. It is created and attached on first
        // access, so writes to the returned tag are stored in the player's data.
        CompoundTag root = p.getPersistentData();
        // 10 = compound tag type
        if (root.m_128425_("PlayerPersisted", 10)) {
            return root.m_128469_("PlayerPersisted");
        }
        CompoundTag pd = new CompoundTag();
        root.m_128365_("PlayerPersisted", pd);
        return pd;
    }

    /**
     * Accumulated LOVE EXP, never negative.
     */
    public static int getExp(ServerPlayer p) {
        return Math.max(0, persisted(p).m_128451_(EXP_KEY));
    }

    /**
     * Dom raises the visible and enforceable level cap to 666.
     */
    public static int getMaxLevel(ServerPlayer p) {
        return DomItem.isEquipped(p) ? CURIO_MAX_LEVEL : MAX_LEVEL;
    }

    public static int getLevel(ServerPlayer p) {
        return levelForExp(getExp(p), getMaxLevel(p));
    }

    /**
     * 1-indexed LV represented by a given EXP amount.
     */
    public static int levelForExp(int exp) {
        return levelForExp(exp, MAX_LEVEL);
    }

    /**
     * The cap is forced into 1..666, so a bad maxLevel still yields a level of at least 1.
     * Example: 1899 EXP is LV19, because LV20 needs 1900.
     */
    public static int levelForExp(int exp, int maxLevel) {
        int clamped = Math.max(0, exp);
        int cap = Math.max(1, Math.min(maxLevel, CURIO_MAX_LEVEL));
        int level = 1;
        while (level < cap && clamped >= expForLevel(level + 1)) {
            level++;
        }
        return level;
    }

    /**
     * Cumulative EXP required to reach the given LV.
     */
    public static int expForLevel(int level) {
        // Clamping bounds the result to at most 5 * 665 * 666 = 2,214,450, which fits in an int.
        // Levels below 1 need 0 EXP.
        int lv = Mth.m_14045_(level, 1, CURIO_MAX_LEVEL);
        return 5 * (lv - 1) * lv;
    }

    /**
     * EXP beyond the current LV's threshold (progress toward next LV).
     */
    public static int expIntoLevel(int exp) {
        return expIntoLevel(exp, MAX_LEVEL);
    }

    public static int expIntoLevel(int exp, int maxLevel) {
        // Example: 250 EXP is LV7, whose threshold is 210, so 40 EXP is into the level.
        return Math.max(0, exp) - expForLevel(levelForExp(exp, maxLevel));
    }

    /**
     * EXP required for the next LV, or 0 if at cap.
     */
    public static int expForNextLevel(int exp) {
        return expForNextLevel(exp, MAX_LEVEL);
    }

    public static int expForNextLevel(int exp, int maxLevel) {
        int cap = Math.max(1, Math.min(maxLevel, CURIO_MAX_LEVEL));
        int lv = levelForExp(exp, cap);
        if (lv >= cap) {
            return 0;
        }
        // This always equals 10 * lv. For example, LV7 to LV8 needs 280 - 210 = 70.
        return expForLevel(lv + 1) - expForLevel(lv);
    }

    /**
     * Locked players cannot gain or lose LOVE.
     */
    public static boolean isLocked(ServerPlayer p) {
        return persisted(p).m_128471_(LOCK_KEY);
    }

    /**
     * Locks or unlocks a player's LOVE progression.
     */
    public static void setLocked(ServerPlayer p, boolean locked) {
        persisted(p).m_128379_(LOCK_KEY, locked);
    }

    /**
     * Adds EXP and refreshes level-based attributes.
     */
    public static void addExp(ServerPlayer p, int amount) {
        if (amount <= 0 || isLocked(p)) {
            return;
        }
        CompoundTag pd = persisted(p);
        int oldLevel = getLevel(p);
        // Gains are capped at the current cap's threshold (1900 without Dom); EXP already above it
        // is kept. If Dom is removed later, levelForExp still caps the reported level.
        int exp = getExp(p);
        pd.m_128405_(EXP_KEY, Math.max(exp, Math.min(expForLevel(getMaxLevel(p)), exp + amount)));
        // Attributes are rebuilt only when the level actually changes.
        if (getLevel(p) != oldLevel) {
            applyPlayerAttributes(p);
        }
        // Runs on every positive gain, even one that does not change the level.
        GenocideWillItem.checkGrant(p);
    }

    /**
     * PERFORM: killing a mob below LV10 rewards {@code 10 - LV} EXP; killing a mob
     * at LV10 or above removes the excess over LV10.
     * Stomach Ache doubles the reward while equipped.
     */
    public static void rewardKill(ServerPlayer killer, LivingEntity mob) {
        // The split is at LV10. A LV3 mob gives 7 EXP, or 14 with Stomach Ache. A LV15 mob removes
        // 5. A LV10 mob removes 0, which removeExp ignores.
        int level = mobLevel(mob);
        if (level < MAX_LEVEL / 2) {
            int amount = MAX_LEVEL / 2 - level;
            if (StomachAcheItem.isEquipped(killer)) {
                amount *= 2;
            }
            addExp(killer, amount);
        } else {
            removeExp(killer, level - MAX_LEVEL / 2);
        }
    }

    /**
     * Sets a player's level by rewriting the stored EXP to that level's threshold.
     */
    public static void setLevel(ServerPlayer p, int level) {
        if (isLocked(p)) {
            return;
        }
        // EXP is set to exactly the threshold, so progress into the new level restarts at 0.
        int clamped = Mth.m_14045_(level, 1, getMaxLevel(p));
        persisted(p).m_128405_(EXP_KEY, expForLevel(clamped));
        applyPlayerAttributes(p);
        GenocideWillItem.checkGrant(p);
    }

    /**
     * SHATTER: permanently removes EXP.
     */
    public static void removeExp(ServerPlayer p, int amount) {
        if (amount <= 0 || isLocked(p)) {
            return;
        }
        CompoundTag pd = persisted(p);
        int oldLevel = getLevel(p);
        pd.m_128405_(EXP_KEY, Math.max(0, getExp(p) - amount));
        if (getLevel(p) != oldLevel) {
            applyPlayerAttributes(p);
        }
    }

    // ---- player attributes ----

    /**
     * Applies the player's level (and optional Dom multiplier) to HP and ATK
     * as multiply modifiers. Call whenever level changes or on login/wake.
     */
    public static void applyPlayerAttributes(ServerPlayer p) {
        int level = getLevel(p);
        double domMul = DomItem.isEquipped(p) ? DOM_BONUS_MULTIPLIER : 1.0;

        // store last-applied level so we can detect changes
        persisted(p).m_128405_(APPLIED_LEVEL_KEY, level);
        persisted(p).m_128379_(APPLIED_DOM_KEY, domMul > 1.0);

        // HP: +10% per level, times Dom multiplier
        var hp = p.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // The old modifier is removed before adding, so only one exists under this UUID.
            // Example: LV20 without Dom is +200% HP (×3). With Dom it is +1200% (×13). Even LV1
            // gets +10%.
            hp.m_22120_(PLAYER_HP_UUID);
            hp.m_22125_(new AttributeModifier(PLAYER_HP_UUID, "love_hp",
                    0.10 * level * domMul, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        // ATK: +20% per level, times Dom multiplier
        var atk = p.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22120_(PLAYER_ATTACK_UUID);
            // Example: LV20 gives +400% attack (×5), or +2400% with Dom.
            atk.m_22125_(new AttributeModifier(PLAYER_ATTACK_UUID, "love_attack",
                    0.20 * level * domMul, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Cheap per-tick check: re-applies only if level or Dom state changed.
     */
    public static void refreshAttributesIfChanged(ServerPlayer p) {
        int level = getLevel(p);
        boolean dom = DomItem.isEquipped(p);
        int lastLevel = persisted(p).m_128451_(APPLIED_LEVEL_KEY);
        boolean lastDom = persisted(p).m_128471_(APPLIED_DOM_KEY);
        // Level is always at least 1, so a stored level of 0 never matches and forces the first
        // apply.
        if (lastLevel != level || lastDom != dom) {
            applyPlayerAttributes(p);
        }
    }

    /**
     * Reapplies LOVE-derived attributes scaled by the given factor; a factor of 0
     * or less removes them.
     */
    public static void applyLevelBonus(LivingEntity entity, double mul) {
        // This path does not update the applied-level keys. A scaled bonus therefore stays until
        // the level or Dom state changes, and then refreshAttributesIfChanged reapplies the full
        // bonus.
        if (entity instanceof ServerPlayer sp) {
            int level = getLevel(sp);
            double domMul = DomItem.isEquipped(sp) ? DOM_BONUS_MULTIPLIER : 1.0;
            var hp = sp.m_21051_(Attributes.f_22276_);
            if (hp != null) {
                hp.m_22120_(PLAYER_HP_UUID);
                if (mul > 0) {
                    hp.m_22125_(new AttributeModifier(PLAYER_HP_UUID, "love_hp",
                            0.10 * level * mul * domMul, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            var atk = sp.m_21051_(Attributes.f_22281_);
            if (atk != null) {
                atk.m_22120_(PLAYER_ATTACK_UUID);
                if (mul > 0) {
                    atk.m_22125_(new AttributeModifier(PLAYER_ATTACK_UUID, "love_attack",
                            0.20 * level * mul * domMul, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        } else {
            int level = mobLevel(entity);
            var hp = entity.m_21051_(Attributes.f_22276_);
            if (hp != null) {
                hp.m_22120_(MOB_HP_UUID);
                // Mobs get nothing at LV1. At LV20 the HP bonus is +95% times mul.
                if (mul > 0 && level > 1) {
                    hp.m_22125_(new AttributeModifier(MOB_HP_UUID, "love_mob_hp",
                            0.05 * (level - 1) * mul, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            var atk = entity.m_21051_(Attributes.f_22281_);
            if (atk != null) {
                atk.m_22120_(MOB_ATTACK_UUID);
                if (mul > 0 && level > 1) {
                    atk.m_22125_(new AttributeModifier(MOB_ATTACK_UUID, "love_mob_attack",
                            0.10 * (level - 1) * mul, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        }
    }

    // ---- Mob LV ----

    /**
     * A mob's LOVE level: players use their stored progress; other entities use
     * {@link #MOB_LEVEL_KEY} when present, otherwise their base level plus any
     * stored bonus.
     */
    public static int mobLevel(LivingEntity e) {
        if (e instanceof ServerPlayer sp) {
            return getLevel(sp);
        }
        CompoundTag data = e.getPersistentData();
        if (data.m_128441_(MOB_LEVEL_KEY)) {
            // An explicit override wins and is clamped to 1..20.
            return Mth.m_14045_(data.m_128451_(MOB_LEVEL_KEY), 1, MAX_LEVEL);
        }
        // Only positive bonuses count. Zero or negative values fall back to the base level.
        int delta = data.m_128451_("dex_lv_bonus");
        if (delta > 0) {
            return Mth.m_14045_(mobBaseLevel(e) + delta, 1, MAX_LEVEL);
        }
        return mobBaseLevel(e);
    }

    /**
     * Sets an ordinary mob's LV and refreshes its scaling attributes. Players use
     * {@link #setLevel}.
     */
    public static void setMobLevel(LivingEntity e, int level) {
        if (e instanceof ServerPlayer sp) {
            setLevel(sp, level);
            return;
        }
        int clamped = Mth.m_14045_(level, 1, MAX_LEVEL);
        e.getPersistentData().m_128405_(MOB_LEVEL_KEY, clamped);
        applyLevelBonus(e, 1.0);
    }

    /**
     * Removes an ordinary mob's LV override and restores category-based scaling.
     */
    public static void clearMobLevel(LivingEntity e) {
        // For players only the tag is removed, because player level comes from EXP.
        e.getPersistentData().m_128473_(MOB_LEVEL_KEY);
        if (!(e instanceof ServerPlayer)) {
            applyLevelBonus(e, 1.0);
        }
    }

    /**
     * Fixed default LOVE levels by creature category.
     */
    private static int mobBaseLevel(LivingEntity e) {
        // Named characters have fixed levels; Chara is fixed at 20, the others at 1.
        if (e instanceof SansBossEntity) {
            // The named characters are checked before isBoss, so the boss tag cannot raise their
            // fixed level.
            return 1;
        }
        if (e instanceof CharaBossEntity) {
            return 20;
        }
        if (e instanceof FriskEntity) {
            return 1;
        }
        if (e instanceof MaibaodangEntity) {
            return 1;
        }
        if (e instanceof TorielEntity) {
            return 1;
        }
        if (e instanceof PapyrusEntity) {
            return 1;
        }

        // Other bosses are fixed at 20, iron golems at 1.
        if (isBoss(e)) {
            return 20;
        }
        if (e instanceof IronGolem) {
            return 1;
        }
        // Villagers scale from 1 to 20 by their best merchant offer value.
        if (e instanceof Villager v) {
            return villagerLevel(v);
        }

        // Undead mobs range from 10 to 19.
        int hash = Math.floorMod(e.m_20148_().hashCode(), 1000);
        // This check comes before Raider and Monster, so undead hostiles use the 10–19 range.
        if (e.m_6336_() == MobType.f_21641_) {
            return 10 + (hash % 10);
        }

        // Illagers range from 16 to 19.
        if (e instanceof Raider) {
            return 16 + (hash % 4);
        }

        // Hostile mobs range from 10 to 14.
        if (e instanceof Monster) {
            return 10 + (hash % 5);
        }

        // Neutral mobs range from 5 to 14.
        if (e instanceof NeutralMob) {
            return 5 + (hash % 10);
        }

        // Passive/friendly mobs are fixed at 1.
        if (isFriendly(e)) {
            return 1;
        }

        // Any remaining mob ranges from 5 to 14.
        return 5 + (hash % 10);
    }

    private static boolean isBoss(LivingEntity e) {
        return e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    private static boolean isFriendly(LivingEntity e) {
        // Reached only for mobs that are not undead, raider, monster or neutral. Those count as
        // friendly if they are animals or have no positive value in their attack attribute.
        if (e instanceof Animal) {
            return true;
        }
        var atk = e.m_21051_(Attributes.f_22281_);
        return atk == null || atk.m_22115_() <= 0;
    }

    /**
     * Villager LOVE scales from 1 to 20 by highest offer value, rounded up per 4.
     */
    private static int villagerLevel(Villager v) {
        int maxCost = 0;
        MerchantOffers offers = v.m_6616_();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            if (o == null) {
                continue;
            }
            // Takes the largest item count across the offer's stacks.
            int cost = Math.max(o.m_45358_().m_41613_(), o.m_45352_().m_41613_());
            int costB = o.m_45364_().m_41613_();
            if (costB > 0) {
                cost = Math.max(cost, costB);
            }
            maxCost = Math.max(maxCost, cost);
        }
        // This is cost / 4 rounded up, clamped to 1..20. Example: 13 gives LV4, 64 gives LV16, and
        // no offers gives LV1.
        return Mth.m_14045_((maxCost + 3) / 4, 1, MAX_LEVEL);
    }

    // ---- Mob LV system ----

    /**
     * Applies the mob-LV bonus once per entity: +5%/level HP and +10%/level ATK
     * above LV1.
     */
    public static void applyMobLevel(LivingEntity e) {
        if (e instanceof ServerPlayer) {
            return;
        } // players go through applyPlayerAttributes
        // Chara and Asgore never receive the mob bonus.
        if (e instanceof CharaBossEntity || e instanceof AsgoreEntity) {
            return;
        }
        CompoundTag data = e.getPersistentData();
        if (data.m_128471_(MOB_APPLIED_KEY)) {
            return;
        }
        // The flag is set before the level check, so LV1 mobs are also marked and never
        // re-evaluated. No removal happens before the add, so this flag is what prevents adding
        // the same UUID twice.
        data.m_128379_(MOB_APPLIED_KEY, true);
        int level = mobLevel(e);
        if (level <= 1) {
            return;
        }

        var hp = e.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22125_(new AttributeModifier(MOB_HP_UUID, "love_mob_hp",
                    0.05 * (level - 1), AttributeModifier.Operation.MULTIPLY_TOTAL));
            e.m_21153_(e.m_21233_());
        }
        var atk = e.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22125_(new AttributeModifier(MOB_ATTACK_UUID, "love_mob_attack",
                    0.10 * (level - 1), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    // ---- player-damage multiplier ----

    /**
     * Multiplies damage the player deals by LV: LV20 = 10.99×, LV19 = 2×,
     * LV11-18 = 1.2×, LV1 = 1.5×, otherwise 1×.
     */
    public static float playerDamageMultiplier(ServerPlayer p) {
        int lv = getLevel(p);
        // The checks must stay in descending order. With Dom, levels above 20 also get 10.99×.
        // LV2–10 get 1×.
        if (lv >= MAX_LEVEL) {
            return 10.99F;
        }
        if (lv >= MAX_LEVEL - 1) {
            return 2.0F;
        }
        if (lv > MAX_LEVEL / 2) {
            return 1.2F;
        }
        if (lv == 1) {
            return 1.5F;
        }
        return 1.0F;
    }

    /**
     * Target-aware overload: LV1 is 1.5x against hostile mobs/illagers only.
     */
    public static float playerDamageMultiplier(ServerPlayer p, LivingEntity target) {
        int lv = getLevel(p);
        // At LV1 the 1.5× applies only to targets matching isHostile; all other targets get 1×.
        if (lv == 1) {
            return (target.m_6336_() == MobType.f_21641_
                    || target instanceof Raider
                    || target instanceof Monster) ? 1.5F : 1.0F;
        }
        return playerDamageMultiplier(p);
    }

    // ---- LV20 skill gates ----

    /**
     * True at LV20.
     */
    public static boolean ignoresAllyCheck(ServerPlayer p) {
        // Uses >=, so Dom levels above 20 also qualify.
        return getLevel(p) >= MAX_LEVEL;
    }

    /**
     * True at LV20.
     */
    public static boolean bypassesPlayerProtection(ServerPlayer p) {
        return getLevel(p) >= MAX_LEVEL;
    }

    public static boolean isUnconditional(LivingEntity attacker) {
        // Non-player attackers are never unconditional.
        return attacker instanceof ServerPlayer sp && bypassesPlayerProtection(sp);
    }

    /**
     * True if this entity counts as "hostile" for LV1 damage and LV20 unconditional
     * targeting.
     */
    public static boolean isHostile(LivingEntity target) {
        return target.m_6336_() == MobType.f_21641_
                || target instanceof Raider
                || target instanceof Monster;
    }

    /**
     * True if the damage source pierces invulnerability.
     */
    public static boolean bypassesInvulnerability(DamageSource src) {
        return src.m_269533_(DamageTypeTags.f_268738_);
    }
}
