/*
 * Curios accessory that exposes STAMINA_BONUS as a public constant, checks whether an entity has
 * it equipped through CuriosCompat, adds one tooltip line, and returns true from m_5812_.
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
 * No More Laziness —— Curios 饰品，装备后提供耐力加成。
 */
public class NoMoreLazinessItem extends Item {

    /** 装备时附加的耐力加成 */
    public static final float STAMINA_BONUS = 100.0F;

    public NoMoreLazinessItem(Properties props) {
        super(props);
    }

    /**
     * Checks for the registered item from ModItems, not this instance, so any equipped stack of
     * that item counts.
     */
    public static boolean isEquipped(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.NO_MORE_LAZINESS.get());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
                        TooltipFlag flag) {
        // Adds one translated tooltip line in aqua.
        tooltipComponents.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.no_more_laziness")
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack.
        return true;
    }
}
