/*
 * Declares a wearable item with no use action or state of its own; its logic is an equip check
 * through CuriosCompat plus fixed tooltip and m_5812_ results.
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

public class StomachAcheItem extends Item {
    public StomachAcheItem(Properties props) { super(props); }

    /** 是否佩戴在 Curios 上 */
    public static boolean isEquipped(LivingEntity entity) {
        // Checks by the registered item from ModItems rather than by a stack, so any stack of this
        // item counts as long as CuriosCompat finds it equipped.
        return CuriosCompat.isEquipped(entity, ModItems.STOMACH_ACHE.get());
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.stomach_ache")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
