/*
 * Adds display only to a plain item and keeps the base item behaviour. Each tooltip build appends
 * one yellow translated line.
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
 * 榴莲的祝福 —— 合成：中心任意灵魂，周围 8 个（见 ModRecipeProvider）。
 * No use action: only a glint and one tooltip line are defined here.
 */
public class DurianBlessingItem extends Item {

    public DurianBlessingItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the translation key is stored; the text is resolved per language on the client.
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.durian_blessing")
                .m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, so the glint shows even with no enchantments.
        return true;
    }
}
