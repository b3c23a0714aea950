/*
 * Reduces damage from attackers near a wearer of this item and keeps a revenge list for player
 * attackers. markAttacker appends the victim's id string to the attacker's getPersistentData()
 * list under gty_targets, hasAttacked searches that list, and clearAttacked drops it. damageFactor
 * walks every player in the attacker's level and returns the smallest multiplier any qualifying
 * wearer imposes. Using the item only plays its theme once through SoundLoopManager.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 「比你强」：佩戴在 Curios 上的压制饰品。
 * 佩戴者同时戴着判定之眼(或为不朽上帝)时，同维度 16 格内或曾攻击过佩戴者的攻击者，
 * 其伤害会被降低（见 {@link #damageFactor}）。
 */
public class StrongerThanYouItem extends Item {
    /** 作用半径(格) */
    public static final double RANGE = 16.0;
    /** 普通情况下的伤害系数 */
    public static final float REDUCTION = 0.5f;

    private static final String ATTACKED_KEY = "gty_targets";

    public StrongerThanYouItem(Properties props) { super(props); }

    /** 是否佩戴在 Curios 上 */
    public static boolean isEquipped(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.STRONGER_THAN_YOU.get());
    }

    /** 攻击者 attacker 对 victim 发起了进攻 → 记为复仇目标 */
    public static void markAttacker(Player attacker, ServerPlayer victim) {
        // Self-hits are ignored, so markAttacker never records a player against themselves.
        if (attacker == victim) return;
        CompoundTag persist = attacker.getPersistentData();
        ListTag list = persist.m_128437_(ATTACKED_KEY, 8);
        String id = victim.m_20149_();
        // The linear scan for duplicates keeps at most one entry per victim, so repeated hits do
        // not grow the list.
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.m_128778_(i))) return;
        }
        list.add(StringTag.m_129297_(id));
        // Putting the list back stores it when it was newly created for the first victim.
        persist.m_128365_(ATTACKED_KEY, list);
    }

    /** attacker 是否曾攻击过 UUID 为 victimId 的角色 */
    public static boolean hasAttacked(Player attacker, UUID victimId) {
        ListTag list = attacker.getPersistentData().m_128437_(ATTACKED_KEY, 8);
        String id = victimId.toString();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.m_128778_(i))) return true;
        }
        return false;
    }

    /** 清掉复仇名单 */
    public static void clearAttacked(Player player) {
        player.getPersistentData().m_128473_(ATTACKED_KEY);
    }

    /** attacker 对同维角色造成伤害的乘数：无需压制则 1，半压制 0.5，彻底免疫 0（不朽上帝） */
    public static float damageFactor(LivingEntity attacker, ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        // Without a server there are no players to scan, so no reduction applies.
        if (server == null) return 1f;
        // factor only moves down through Math.min, so the result is 1, REDUCTION (0.5) or 0: with
        // one plain wearer and one creative wearer both qualifying, 0.5 then 0 gives 0.
        float factor = 1f;
        boolean attackerCreative = attacker instanceof Player ap && ap.m_7500_();
        for (ServerPlayer victim : server.m_6846_().m_11314_()) {
            if (victim.m_9236_() != level) continue;
            if (victim == attacker || !isEquipped(victim)) continue;
            // 佩戴者须戴判定之眼或为不朽上帝
            if (!(JudgmentEyeItem.isWorn(victim) || PermanentGod.isPermanentGod(victim))) continue;
            // 攻击者归属于该佩戴者时不压制
            String oxTarget = attacker.getPersistentData().m_128461_("dex_owner");
            // An attacker whose dex_owner string equals this wearer's id is not suppressed by that
            // wearer, though another wearer may still reduce it.
            if (oxTarget.equals(victim.m_20149_())) continue;
            // 范围 or 复仇 任一成立即压制
            boolean inRange = attacker.m_20280_(victim) <= RANGE * RANGE;
            // Revenge applies only to player attackers, since the list lives in a Player's data; a
            // mob has to be within range.
            boolean revenge = attacker instanceof Player ap && hasAttacked(ap, victim.m_20148_());
            if (!inRange && !revenge) continue;
            // 取最低乘数(多个压制取最严，彻底免疫 0 优先)
            float reduced;
            // Creative attackers are only stopped by a creative or permanent-god wearer, and then
            // fully; other wearers are skipped for them.
            if (attackerCreative) {
                // 创造攻击者：只有佩戴者为创造/不朽时才被压制为 0，否则不受影响
                if (victim.m_7500_() || PermanentGod.isPermanentGod(victim)) reduced = 0f;
                else continue;
            } else {
                reduced = (victim.m_7500_() || PermanentGod.isPermanentGod(victim)) ? 0f : REDUCTION;
            }
            factor = Math.min(factor, reduced);
        }
        return factor;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before playing when level.f_46443_ is set; there is no cooldown, so every use
        // plays the theme again.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer sp) {
            SoundLoopManager.playOnce(sp, ModSounds.STRONGER_THAN_YOU_THEME);
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.stronger_than_you")
                .m_130940_(ChatFormatting.RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
