/*
 * Pairs two living entities through this item so that they keep fighting each other, and rewards
 * whichever one outlives the other. bind stores the first chosen entity's UUID as ins and the
 * second as dust in DeerCrazyData, which belongs to the server level. It also writes each entity's
 * role into that entity's own persistent data under ROLE_KEY. tickBound and onBoundDeath read this
 * role tag first, then look up the partner's UUID from the saved data. clearPair resets the role
 * tags of both entities and the saved slots, so a later bind starts again from ins.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.DeerCrazyData;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * More Deer More Crazy (无限鹿鹿)。
 *
 * 使用：对一个生物使用，绑定为 ins（第一个）。
 *       再对另一个生物使用，绑定为 dust。二者固定配对，
 *       互相把对方视作攻击目标。
 * 若其中任一只死亡：幸存者获得死者最大生命值的加成，等级提升（上限 20 级）。
 */
public class MoreDeerMoreCrazyItem extends Item {

    /**
     * tickBound and onBoundDeath ignore an entity unless this tag is exactly ROLE_INS or
     * ROLE_DUST, so writing an empty string is how a role is removed.
     */
    public static final String ROLE_KEY = "dex_deer_role";
    /**
     * Holds the extra LV earned from pair deaths apart from the base level, so onBoundDeath can
     * recompute the capped total each time.
     */
    public static final String LV_BONUS_KEY = "dex_lv_bonus";
    public static final String ROLE_INS = "ins";
    public static final String ROLE_DUST = "dust";

    public MoreDeerMoreCrazyItem(Properties props) {
        super(props);
    }

    // ─────────────────────────────────────────────
    //  绑定
    // ─────────────────────────────────────────────

    /** 服务端对生物使用时绑定 */
    public static boolean bind(ServerPlayer player, LivingEntity target) {
        Level lv = player.m_9236_();
        // Pair data lives in the server level, so a call from any other kind of level changes
        // nothing and returns false.
        if (!(lv instanceof ServerLevel sl)) return false;
        // A player cannot bind themself, and a target that fails the same check tickBound uses on
        // the partner is refused as well.
        if (target == player || !target.m_6084_()) return false;

        // 永恒之神不会受 More Deer More Crazy 控制
        if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) return false;

        DeerCrazyData data = DeerCrazyData.get(sl);
        // With both slots filled, a further use only reports that a pair exists and returns true;
        // nothing changes until clearPair runs.
        if (data.hasIns() && data.hasDust()) {
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.deer_pair_exists"), true);
            return true;
        }

        // The ins slot always fills first, so the first use on an empty pair never sets dust.
        if (!data.hasIns()) {
            data.setIns(target.m_20148_());
            target.getPersistentData().m_128359_(ROLE_KEY, ROLE_INS);
            player.m_5661_(Component.m_237110_(
                    "message.determination_extractor_mod_1789827457.deer_ins", target.m_5446_()), true);
            return true;
        }

        // Using the item again on the ins entity only reports a message, so one entity can never
        // hold both roles.
        if (data.getIns() != null && data.getIns().equals(target.m_20148_())) {
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.deer_same"), true);
            return true;
        }

        // Reaching this point means ins is set and differs from the target, so the target
        // completes the pair as dust.
        data.setDust(target.m_20148_());
        target.getPersistentData().m_128359_(ROLE_KEY, ROLE_DUST);
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.deer_dust", target.m_5446_()), true);
        return true;
    }

    /** 让绑定配对的两只生物互相把对方设为攻击目标 */
    public static void tickBound(Mob mob, ServerLevel sl) {
        // A mob that was never bound reads a value that fails the role check below and returns at
        // once.
        String role = mob.getPersistentData().m_128461_(ROLE_KEY);
        if (!ROLE_INS.equals(role) && !ROLE_DUST.equals(role)) return;

        DeerCrazyData data = DeerCrazyData.get(sl);
        // An ins looks up the dust UUID and a dust looks up the ins UUID; a half-built pair with
        // only ins gives null and stops here.
        UUID partner = ROLE_INS.equals(role) ? data.getDust() : data.getIns();
        if (partner == null) return;

        // Returning when the current target already has the partner's UUID avoids setting the same
        // target again on every call.
        if (mob.m_5448_() != null && mob.m_5448_().m_20148_().equals(partner)) return;

        // The partner is found by UUID within this level only; if it is elsewhere or gone, the
        // instanceof test fails and the target is left unchanged.
        Entity e = sl.m_8791_(partner);
        if (e instanceof LivingEntity le && le.m_6084_()) {
            mob.m_6710_(le);
        }
    }

    /** 绑定成员死亡时 */
    public static void onBoundDeath(LivingEntity deceased, ServerLevel sl) {
        String role = deceased.getPersistentData().m_128461_(ROLE_KEY);
        if (!ROLE_INS.equals(role) && !ROLE_DUST.equals(role)) return;

        DeerCrazyData data = DeerCrazyData.get(sl);
        UUID partner = ROLE_INS.equals(role) ? data.getDust() : data.getIns();
        // partner is null for a half-built pair; pe is then null and the else branch clears the
        // data.
        Entity pe = partner == null ? null : sl.m_8791_(partner);

        if (pe instanceof LivingEntity survivor && survivor.m_6084_()) {
            // 幸存：获得死者最大生命值的加成，等级提升（上限 20 级）
            float hpToAdd = deceased.m_21233_();
            DeterminationHelper.addMaxHealthBonus(survivor, hpToAdd);
            // LV 为基础等级 + 绑定奖励，合计封顶 20
            int addLv = LoveSystem.mobLevel(deceased);
            int currentBonus = survivor.getPersistentData().m_128451_(LV_BONUS_KEY);
            int baseNow = LoveSystem.mobLevel(survivor) - currentBonus;
            int newBonus = Math.min(20, baseNow + currentBonus + addLv) - baseNow;
            // If baseNow is already above 20, the subtraction goes negative, for example min(20,
            // 25) - 22 = -2, and Math.max stores 0 instead.
            survivor.getPersistentData().m_128405_(LV_BONUS_KEY, Math.max(0, newBonus));
        } else {
            // 双方几乎同时死亡，或幸存者找不到：直接清空配对
            data.clear();
            // A partner that is found but fails the check above also has its role tag wiped, so it
            // is no longer treated as bound.
            if (pe instanceof LivingEntity le) le.getPersistentData().m_128359_(ROLE_KEY, "");
        }
        // The deceased's tag is reset in both branches, but in the survivor branch the saved slots
        // in DeerCrazyData keep their UUIDs.
        deceased.getPersistentData().m_128359_(ROLE_KEY, "");
    }

    /** 清除当前配对 */
    public static boolean clearPair(ServerPlayer player) {
        Level lv = player.m_9236_();
        if (!(lv instanceof ServerLevel sl)) return false;
        DeerCrazyData data = DeerCrazyData.get(sl);
        // With neither slot set there is nothing to clear, so the player gets a message and the
        // method returns false.
        if (!data.hasIns() && !data.hasDust()) {
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.deer_pair_none"), true);
            return false;
        }

        // Both UUIDs are read from data before data.clear() runs below, because clearRole needs
        // them to find the entities.
        clearRole(sl, data.getIns());
        clearRole(sl, data.getDust());
        data.clear();
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.deer_pair_cleared"), true);
        return true;
    }

    /**
     * A null UUID, or an entity not found in this level, is skipped, so such an entity keeps its
     * old role tag.
     */
    private static void clearRole(ServerLevel sl, @Nullable UUID uuid) {
        if (uuid == null) return;
        Entity e = sl.m_8791_(uuid);
        if (e != null) e.getPersistentData().m_128359_(ROLE_KEY, "");
    }

    // ─────────────────────────────────────────────
    //  描述 & 视觉
    // ─────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
                        TooltipFlag flag) {
        // Adds one translated tooltip line in dark red.
        tooltipComponents.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.more_deer_more_crazy")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever it contains.
        return true;
    }
}
