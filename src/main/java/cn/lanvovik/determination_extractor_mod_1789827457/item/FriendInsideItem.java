/*
 * Marks a curios-style item with two separate status checks: isEquipped asks CuriosCompat whether
 * the FRIEND_INSIDE item is equipped, and isWorn defers entirely to FriendManager.isWearing. This
 * class does not link the two checks, so callers must choose the one they mean. It also adds a
 * gray translated tooltip line and returns true from the m_5812_ override for every stack.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.FriendManager;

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
 * 里面的朋友
 * <p>
 * 可装备于饰品栏的物品。
 */
public class FriendInsideItem extends Item {

    public FriendInsideItem(Properties props) {
        super(props);
    }

    /** 是否已在饰品栏装备。 */
    public static boolean isEquipped(LivingEntity player) {
        // Resolves ModItems.FRIEND_INSIDE through its supplier on each call, so it needs that
        // registry entry to be resolvable.
        return CuriosCompat.isEquipped(player, ModItems.FRIEND_INSIDE.get());
    }

    /**
     * 是否处于佩戴状态，由 FriendManager 判定。
     */
    public static boolean isWorn(LivingEntity entity) {
        // Does not consult isEquipped; the result depends only on FriendManager.
        return FriendManager.isWearing(entity);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.friend_inside")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
