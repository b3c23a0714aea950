/*
 * Defines a sword on the netherite tier with a fixed attack modifier and attack speed modifier,
 * plus a red tooltip and a helper that checks both hands for this item.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * True Blade.
 *
 * <p>Netherite 级剑，攻击修正 {@value #ATTACK_MODIFIER}，攻速修正 -2.4。</p>
 */
public class TrueBladeItem extends SwordItem {

    /** Baseline per-hit damage. */
    public static final float   DAMAGE          = 99.0f;
    public static final String  KILL_MARK_KEY   = "dex_true_blade_mark";

    /**
     * 99 minus 5 gives the modifier of 94 passed to the SwordItem constructor, so any change to
     * DAMAGE shifts it by the same amount.
     */
    private static final int ATTACK_MODIFIER = (int) DAMAGE - 5;

    public TrueBladeItem(Item.Properties props) {
        super(Tiers.NETHERITE, ATTACK_MODIFIER, -2.4f, props);
    }

    /** 主手或副手持有真刃时返回 true。 */
    public static boolean isHeldBy(LivingEntity entity) {
        return entity.m_21205_().m_41720_() instanceof TrueBladeItem
                || entity.m_21206_().m_41720_() instanceof TrueBladeItem;
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.true_blade")
                .m_130940_(ChatFormatting.RED));
    }
}
