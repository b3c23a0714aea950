/*
 * Toggles perfect invisibility through PerfectInvisManager and hands out this item once per player
 * on a void death. The use handler checks isActive first, so a second use ends an active effect,
 * and only otherwise consults the cooldown before start. onVoidDeath reads a separate
 * dex_oxy_triggered flag from getPersistentData() and records its one grant under GRANTED_KEY in
 * SoulQualityManager.persisted(player).
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PerfectInvisManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * SP ULB：右键开启完美隐身，激活期间再次右键提前结束；开启后进入冷却。
 */
public class SpUlbItem extends Item {
    /**
     * Once this flag is true in the persisted data, onVoidDeath returns immediately, limiting the
     * grant to one per player.
     */
    public static final String GRANTED_KEY = "dex_spulb_granted";

    public SpUlbItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // Ending is checked before the cooldown, because start is followed at once by a cooldown;
        // otherwise an active effect could not be cut short.
        if (PerfectInvisManager.isActive(sp)) {
            PerfectInvisManager.end(sp);
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }

        // 冷却中不可开启
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        PerfectInvisManager.start(sp);
        // The cooldown runs from activation, with its length taken from
        // PerfectInvisManager.cooldownTicks().
        player.m_36335_().m_41524_(this, PerfectInvisManager.cooldownTicks());
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 虚空死亡时，若已触发 OXY 标记，则只发放一次本物品 */
    public static void onVoidDeath(ServerPlayer player) {
        CompoundTag pd = SoulQualityManager.persisted(player);
        if (pd.m_128471_(GRANTED_KEY)) return;
        if (!player.getPersistentData().m_128471_("dex_oxy_triggered")) return;
        // The flag is set before the item is handed over, so the grant is recorded even when the
        // stack takes the m_36176_ path below.
        pd.m_128379_(GRANTED_KEY, true);

        ItemStack stack = new ItemStack(ModItems.SP_ULB.get());
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.spulb_obtained"), false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.sp_ulb")
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
