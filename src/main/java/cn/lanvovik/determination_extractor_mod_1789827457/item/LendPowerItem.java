/*
 * Counts tablet revives for each reviving player and turns every twentieth one into a free Lend Me
 * Your Power item. The count lives in the reviver's persistent data, not on any item stack. Revive
 * code must call onTabletRevive on the server once per revive. The item itself only forwards
 * right-clicks to LendPowerManager and shows two tooltip lines.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 把你的力量借给我 — "Lend Me Your Power".
 *
 * <p>Granted after {@link #REQUIRED_REVIVES} tablet revives
 * (counted via the {@link #REVIVES_KEY} persistent-data key on the reviving player).
 * Right-click to use it through {@link LendPowerManager}.
 */
public class LendPowerItem extends Item {

    public static final int REQUIRED_REVIVES = 20;
    public static final String REVIVES_KEY = "dex_tablet_revives";

    public LendPowerItem(Properties properties) {
        super(properties);
    }

    /**
     * Server-side hook called for each tablet revive. Increments the revive counter
     * on the reviver and grants the item when the threshold is reached.
     */
    public static void onTabletRevive(net.minecraft.server.level.ServerPlayer reviver) {
        CompoundTag persisted = reviver.getPersistentData();
        // A missing key reads as 0, so the first revive yields next = 1; with 19 stored, next
        // becomes 20 and the reward branch runs.
        int next = persisted.m_128451_(REVIVES_KEY) + 1;
        if (next >= REQUIRED_REVIVES) {
            // Removing the key restarts counting from 1, so a further item is earned after every
            // 20 revives.
            persisted.m_128473_(REVIVES_KEY);
            ItemStack gift = new ItemStack(ModItems.LEND_ME_YOUR_POWER.get());
            // If the inventory has no room, the gift is dropped into the world at the player
            // instead of being lost.
            if (!reviver.m_150109_().m_36054_(gift)) {
                reviver.m_36176_(gift, false);
            }
            reviver.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.lend_power_obtained"),
                    true);
            // Returning here skips storing the counter and the progress message, so the reset from
            // above stays in effect.
            return;
        }
        persisted.m_128405_(REVIVES_KEY, next);
        // Shows progress as next out of REQUIRED_REVIVES, for example 7 of 20.
        reviver.m_5661_(
                Component.m_237110_("message.determination_extractor_mod_1789827457.lend_power_progress", next, REQUIRED_REVIVES),
                true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client reports success without acting; only the server path runs the manager.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof net.minecraft.server.level.ServerPlayer sp)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The stack is never shrunk here, so the item can be used repeatedly; the swing happens
        // only when the manager reports success.
        if (LendPowerManager.use(sp)) {
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.lend_me_your_power")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.lend_me_your_power_source")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
