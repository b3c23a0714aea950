/*
 * Defines an iron-tier SwordItem built with an attack modifier of 6 and an attack speed modifier
 * of -2.2. It adds a gray translated tooltip line and returns true from m_5812_ for every stack.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 双生刃
 * <p>
 * 铁质剑：攻击修正 6，攻速修正 -2.2。
 */
public class DualBladeItem extends SwordItem {

    public static final float DAMAGE = 11.0F;

    /**
     * Added to Tiers.IRON's damage bonus of 2, giving a sword modifier of 8, which is 9 with the
     * player's base damage of 1.
     */
    private static final int ATTACK_MODIFIER = 6;

    public DualBladeItem(Properties props) {
        // The -2.2 speed modifier reduces the player's base attack speed of 4 to 1.8 attacks per
        // second.
        super(Tiers.IRON, ATTACK_MODIFIER, -2.2F, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.dual_blade")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
