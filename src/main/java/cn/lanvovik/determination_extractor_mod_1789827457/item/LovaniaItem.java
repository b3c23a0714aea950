/*
 * Defines the Lovania accessory, which has no use action of its own. Other code asks isEquipped
 * whether an entity wears it in a Curios slot. The item itself only adds a blue tooltip line and
 * an always-on glint.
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
 * 咯本尼亚 (Lovania) — Curios accessory.
 */
public class LovaniaItem extends Item {

    public LovaniaItem(Properties properties) {
        super(properties);
    }

    /** @return true when the carrier has 咯本尼亚 in a Curios accessory slot. */
    public static boolean isEquipped(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.LOVANIA.get());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.lovania")
                .m_130940_(ChatFormatting.BLUE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
