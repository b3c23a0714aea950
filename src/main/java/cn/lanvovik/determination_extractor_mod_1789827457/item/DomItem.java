/*
 * Marks a curios-style item: isEquipped asks CuriosCompat whether the registered DOM item is
 * equipped on the entity. The m_7373_ override adds one translated line, coloured light purple, to
 * the tooltip list, and the m_5812_ override returns true for every stack.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DomItem extends Item {

    public DomItem(Properties props) {
        super(props);
    }

    /**
     * Resolves ModItems.DOM through its supplier on every call, so it can only be used once that
     * entry can be resolved.
     */
    public static boolean isEquipped(LivingEntity player) {
        return CuriosCompat.isEquipped(player, ModItems.DOM.get());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.dom").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
