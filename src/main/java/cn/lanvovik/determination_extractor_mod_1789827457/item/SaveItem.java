/*
 * Declares an item whose presentation is fixed: every stack gets the same m_5812_ result and the
 * same three tooltip lines, whatever its data, level or flag.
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
 * Save 物品：带附魔光效，提示文本共三行。
 */
public class SaveItem extends Item {
    public SaveItem(Properties props) { super(props); }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Keys are appended in this order after whatever the list already holds, each with its own
        // colour; the shown text comes from the language entry for each key.
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.save")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.save_branch")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.save_source")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
