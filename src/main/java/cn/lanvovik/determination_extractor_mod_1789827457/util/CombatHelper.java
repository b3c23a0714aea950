package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DanmuJijiItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OxygenCylinderItem;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared combat primitives: true, bypassing and piercing damage, execution
 * negation checks, kills and inventory/buff purges, all respecting
 * Permanent-God immunity.
 */
public final class CombatHelper {

    private CombatHelper() {}

    /** Persistent flag marking a player revived by the Tablet. */
    public static final String TABLET_REVIVED_KEY = "dex_tablet_revived";

    /** Breaks solid, breakable blocks without block entities in a 3×3 area
     *  just ahead of the mover along the given direction. */
    public static void smashPath(ServerLevel level, LivingEntity mover, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        // Near-zero movement has no direction, so nothing is broken.
        if (len < 0.0001) return;
        double nx = dx / len;
        double nz = dz / len;
        // The front block is taken 0.9 blocks ahead of the mover, at foot height.
        BlockPos front = BlockPos.m_274561_(mover.m_20185_() + nx * 0.9, mover.m_20186_(), mover.m_20189_() + nz * 0.9);
        for (int h = 0; h <= 2; h++) {
            for (int w = -1; w <= 1; w++) {
                // (nz, -nx) is perpendicular to the motion, so w spans a row three blocks wide
                // across the path. Moving along +x gives z offsets of 1, 0 and -1.
                BlockPos target = front.m_7918_((int) Math.round(nz * w), h, (int) Math.round(-nx * w));
                BlockState state = level.m_8055_(target);
                if (state.m_60795_()) continue;
                if (state.m_60812_(level, target).m_83281_()) continue;
                if (state.m_60800_(level, target) < 0F || state.m_155947_()) continue;
                level.m_46961_(target, false);
            }
        }
    }

    /**
     * Deals true damage by setting health directly, bypassing damage events.
     * Permanent-God players and players under Hell Crush or Fengyun are immune.
     */
    public static void applyTrueDamage(LivingEntity target, float amount) {
        applyTrueDamage(target, amount, null);
    }

    /**
     * Subtracts health directly; a lethal amount kills players with a generic
     * kill source and other entities via {@link #kill(LivingEntity, Entity)}.
     * Permanent-God players and players under Fengyun are immune.
     */
    public static void applyBypassingDamage(LivingEntity target, float amount, @Nullable Entity source) {
        // Calls on the client side and non-positive amounts do nothing.
        if (target.m_9236_().f_46443_ || amount <= 0F) return;
        if (target instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) return;
        // Unlike applyTrueDamage, Hell Crush gives no protection here.
        if (target instanceof ServerPlayer victim && victim.m_21023_(ModEffects.FENGYUN.get())) return;
        float next = target.m_21223_() - amount;
        // A lethal player is given the generic kill source directly; any other entity goes through
        // kill, which credits a player source.
        if (next <= 0F) {
            if (target instanceof ServerPlayer player) {
                player.m_21153_(0F);
                player.m_6667_(player.m_269291_().m_287172_());
            } else {
                kill(target, source);
            }
        } else {
            target.m_21153_(next);
        }
    }

    /**
     * Hurts the target with the given source after clearing its invulnerability
     * window; for non-players, any part of the amount that was absorbed is
     * topped up with true damage. Permanent-God and Fengyun players are immune.
     */
    public static void applyPiercingDamage(LivingEntity target, float amount,
                                           DamageSource source,
                                           @Nullable Entity credit) {
        if (target.m_9236_().f_46443_ || amount <= 0F) return;
        if (target instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) return;
        if (target instanceof ServerPlayer victim && victim.m_21023_(ModEffects.FENGYUN.get())) return;
        // Clearing the invulnerability window lets repeated hits in the same tick land.
        target.f_19802_ = 0;
        float before = target.m_21223_();
        target.m_6469_(source, amount);
        // If armour leaves health 12 lower from an amount of 20, the remaining 8 is dealt as true
        // damage.
        float dealt = before - target.m_21223_();
        // There is no top-up when nothing landed (a cancelled hit), when the target died, or when
        // the target is a player.
        if (!target.m_21224_() && dealt > 0F && dealt < amount && !(target instanceof ServerPlayer)) {
            applyTrueDamage(target, amount - dealt, credit);
        }
    }

    public static void applyTrueDamage(LivingEntity target, float amount, @Nullable Entity source) {
        if (target.m_9236_().f_46443_ || amount <= 0F) {
            return;
        }
        if (target instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) {
            return;
        }
        if (target instanceof ServerPlayer victim
                && (victim.m_21023_(ModEffects.HELL_CRUSH.get())
                    || victim.m_21023_(ModEffects.FENGYUN.get()))) {
            return;
        }
        // For example, health 10 and amount 15 give -5, so the target is killed and the source
        // credited.
        float next = target.m_21223_() - amount;
        if (next <= 0F) {
            kill(target, source);
        } else {
            target.m_21153_(next);
        }
    }

    /**
     * Whether an execution against the player is negated: by Permanent God,
     * Hell Crush, Fengyun, God, a Danmu Jiji counter, the Oxygen Cylinder's
     * last stand (triggered now if the cylinder is only equipped), or a
     * Judgment Eye stamina dodge while not parrying. Returns true = the kill
     * is negated.
     */
    public static boolean tryNegateExecution(ServerPlayer victim) {
        // Passive immunities are checked first, so the cylinder trigger and the stamina dodge are
        // used only when nothing else negates the kill.
        if (PermanentGod.isPermanentGod(victim)) return true;
        if (victim.m_21023_(ModEffects.HELL_CRUSH.get())) return true;
        if (victim.m_21023_(ModEffects.FENGYUN.get())) return true;
        if (victim.m_21023_(ModEffects.GOD.get())) return true;
        if (DanmuJijiItem.isCounterInvulnerable(victim)) return true;
        if (OxygenCylinderItem.isLastStand(victim)) return true;
        if (OxygenCylinderItem.isEquipped(victim)) {
            OxygenCylinderItem.triggerLastStandNow(victim);
            return true;
        }
        // A parrying player cannot fall back on the stamina dodge.
        if (JudgmentEyeItem.isWorn(victim) && !DanmuJijiItem.isParrying(victim)
                && StaminaManager.tryDodge(victim)) {
            return true;
        }
        return false;
    }

    /** Kills the target: players via a direct kill, other entities with a
     *  player-attack source when a player is the source (crediting them),
     *  otherwise a generic kill. Permanent-God players are spared. */
    public static void kill(LivingEntity target) {
        kill(target, null);
    }

    public static void kill(LivingEntity target, @Nullable Entity source) {
        if (target instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) {
            return;
        }
        // Players skip the dead check and the source crediting below.
        if (target instanceof ServerPlayer player) {
            player.m_6074_();
            return;
        }
        // Already-dead entities are left alone, so death handling never runs twice.
        if (target.m_21224_()) {
            return;
        }
        DamageSource damageSource;
        if (source instanceof Player killer) {
            target.m_6598_(killer);
            damageSource = target.m_269291_().m_269075_(killer);
        } else {
            damageSource = target.m_269291_().m_287172_();
        }
        // Health is zeroed before the death handler runs, so the entity is dead when death is
        // processed.
        target.m_21153_(0F);
        target.m_6667_(damageSource);
    }

    /**
     * Clears a player's inventory and curios slots, and strips beneficial
     * status effects from any living target. Permanent-God players are spared.
     */
    public static void clearInventoryAndBuffs(LivingEntity target) {
        if (target.m_9236_().f_46443_) {
            return;
        }

        if (target instanceof ServerPlayer player && PermanentGod.isPermanentGod(player)) {
            return;
        }
        // Only players lose items; other entities lose only beneficial effects.
        if (target instanceof Player player) {
            player.m_150109_().m_6211_();
            CuriosCompat.clearAll(player);
        }

        // Strip beneficial effects; iterate a copy since removal mutates the map.
        for (MobEffectInstance effect : new ArrayList<>(target.m_21220_())) {
            if (effect.m_19544_().m_19483_()
                    == MobEffectCategory.BENEFICIAL) {
                target.m_21195_(effect.m_19544_());
            }
        }
    }

    /** Marks the player as revived by the Tablet (see TABLET_REVIVED_KEY). */
    public static void markTabletRevived(ServerPlayer player) {
        SoulQualityManager.persisted(player).m_128379_(TABLET_REVIVED_KEY, true);
    }

    /** Whether the player carries the Tablet revive flag. */
    public static boolean isTabletRevived(Player player) {
        // Client-side players always read false, because the flag lives in server-side
        // persistence.
        if (player instanceof ServerPlayer serverPlayer) {
            CompoundTag tag = SoulQualityManager.persisted(serverPlayer);
            return tag.m_128471_(TABLET_REVIVED_KEY);
        }
        return false;
    }

    /** Same flag read for any living entity: players via persistence, other
     *  entities by the presence of a dex_owner entry in their persistent data. */
    public static boolean isTabletRevived(LivingEntity entity) {
        // For other entities only the presence of dex_owner matters, not its value.
        return entity instanceof Player player
            ? isTabletRevived(player)
            : entity.getPersistentData().m_128441_("dex_owner");
    }
}
