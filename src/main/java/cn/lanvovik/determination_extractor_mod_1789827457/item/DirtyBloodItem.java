/*
 * Right-click on the server starts DirtyBloodManager's sequence for a server player, refusing
 * while one is already active for that player. A cooldown read from ModConfig follows, and the
 * free-caster rule borrowed from DeterminationExtractorItem waives both the check and the new
 * cooldown.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DirtyBloodManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 浑浊的血 (Dirty Blood): right-click starts the dirty blood sequence run by {@link DirtyBloodManager},
 * then goes on a configurable cooldown.
 */
public class DirtyBloodItem extends Item {

    public static final int COOLDOWN_TICKS = 400;

    public DirtyBloodItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns early; the sequence starts only on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        // One sequence at a time.
        if (DirtyBloodManager.isActive(sp)) return InteractionResultHolder.m_19100_(stack);
        // Free casters ignore the cooldown.
        if (DeterminationExtractorItem.isFreeCaster(player) || !player.m_36335_().m_41519_(this)) {
            // The sequence starts before the cooldown is set, and the cooldown length comes from
            // ModConfig.dirtyBloodCooldownTicks().
            DirtyBloodManager.start(sp);
            if (!DeterminationExtractorItem.isFreeCaster(player)) {
                player.m_36335_().m_41524_(this, ModConfig.dirtyBloodCooldownTicks());
            }
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Always glints, whatever the stack holds.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is a single dark red line from this translation key.
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.dirty_blood")
            .m_130940_(ChatFormatting.DARK_RED));
    }
}
