package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Inscribes the "Overlord Clause" onto a target: mobs get their AI disabled, players are
 * marked as unable to attack. Permanent gods are immune. Eye required.
 */
public class OverlordClauseItem extends Item {

    /** Mobs carrying it: AI off (set on the entity). */
    public static final String NO_AI_KEY = "dex_no_ai";
    /** Players carrying it: attack ability off (set on their persistent data). */
    public static final String NO_ATTACK_KEY = "dex_overlord_no_attack";

    public OverlordClauseItem(Properties properties) {
        super(properties);
    }

    /** True while the player is under the clause and may not attack. */
    public static boolean isMuted(Player player) {
        // A missing key reads as false, so players never marked can attack.
        return player.getPersistentData().m_128471_(NO_ATTACK_KEY);
    }

    /** Applies the clause; consumes one unless the caster is in creative. True if handled. */
    public static boolean apply(ServerPlayer player, LivingEntity target, ItemStack stack) {
        if (!DanmuJijiItem.requiresEye(player)) return false; // no Eye, no clause
        // Self-targeting and dead targets are refused before anything is consumed.
        if (target == player || !target.m_6084_()) return false;
        if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) {
            player.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.overlord_immune"), true);
            return true; // handled, nothing consumed
        }
        boolean godCast = player.m_7500_() || PermanentGod.isPermanentGod(player);
        if (target instanceof ServerPlayer tp2 && tp2.m_7500_() && !godCast) return false; // hard rule vs creative

        if (target instanceof Mob mob) {
            // The key records the clause; the AI switch below is what actually stops the mob.
            mob.getPersistentData().m_128379_(NO_AI_KEY, true);
            // disable AI and drop its current target
            mob.m_21557_(true);
            mob.m_6710_(null);
        } else if (target instanceof ServerPlayer tp3) {
            // Players have no AI switch, so only the mark is set and isMuted reads it back.
            tp3.getPersistentData().m_128379_(NO_ATTACK_KEY, true);
        } else {
            // Returning false here also leaves the stack unconsumed.
            return false; // other living entities are not affected
        }

        // Only creative mode keeps the stack; a permanent god who is not in creative still uses
        // one up.
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.overlord_applied", target.m_5446_()), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.overlord_clause")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
