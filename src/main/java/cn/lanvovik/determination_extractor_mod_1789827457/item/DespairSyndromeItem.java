/*
 * Provides an accessory item that adds one dark-purple translatable tooltip line and returns true
 * from its boolean stack override for every stack. Its static isEquipped check lets other code ask
 * whether a living entity wears it by passing the instance registered in ModItems to CuriosCompat.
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

/**
 * 「绝望综合征」：Curios 饰品，始终带附魔光效。
 */
public class DespairSyndromeItem extends Item {

    public DespairSyndromeItem(Properties properties) {
        super(properties);
    }

    /** 实体是否在 Curios 饰品栏装备了绝望综合征。 */
    public static boolean isEquipped(LivingEntity entity) {
        // Compares against the registry-held item rather than this, so the answer is the same
        // whichever instance calls it.
        return CuriosCompat.isEquipped(entity, ModItems.DESPAIR_SYNDROME.get());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the style is fixed here; the text comes from the translation key.
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.despair_syndrome").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
