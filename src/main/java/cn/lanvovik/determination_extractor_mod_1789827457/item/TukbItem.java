/*
 * Adds display only to a plain item with the base Item behaviour. Each tooltip build appends one
 * gold translated line.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * TUKB —— 因果反弹累计 1000 业时授予一次的奖励物品（见 KarmaReboundItem.onPlayerDamaged）。
 * No use action: only a glint and one tooltip line are defined here.
 */
public class TukbItem extends Item {

    public TukbItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The key follows the same pattern as the other items, with the mod id as prefix.
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.tukb")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, so the glint shows whether or not the stack is enchanted.
        return true;
    }
}
