package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.TainManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Tain —— 携带或佩戴在 Curios 上即生效，无右键动作。
 *
 * <p>The damage multiplier and its hit stacks live in {@link TainManager}; this class only holds
 * the tooltip and the glint.</p>
 */
public class TainItem extends Item {

    public TainItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.tain")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
