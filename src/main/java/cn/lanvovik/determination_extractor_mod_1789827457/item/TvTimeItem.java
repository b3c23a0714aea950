/*
 * Awards this item to a player who kills ten distinct entity types while DarkWorldManager reports
 * them active, keeping the types as strings in a persistent list. Using the item on the server
 * hands control to TvDomainManager. The owner of an active domain ends it when sneaking and cycles
 * its scene otherwise, and anyone else starts a domain at their own position unless the m_41519_
 * check on this item stops it.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TvDomainManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * TV Time — TvDomain 神裁计时器。
 *
 * <ul>
 *   <li>右键 → 以自身位置為中心開啟 TvDomain</li>
 *   <li>已開啟時右键 → 切换場景</li>
 *   <li>已開啟時潜行+右键 → 主动结束</li>
 * </ul>
 * 獲得要求是 DarkWorld 狀態下殺害 {@value #REQUIRED_TYPES} 個不同的軀類型。
 */
public class TvTimeItem extends Item {

    public static final int REQUIRED_TYPES = 10;
    public static final String KILLED_TYPES_KEY = "dex_tv_killed_types";

    public TvTimeItem(Properties props) { super(props); }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    /**
     * 击杀时调用——只有 DarkWorld 狀態下的击杀才算。
     */
    public static void onDarkWorldKill(ServerPlayer killer, LivingEntity victim) {
        // Self kills and kills outside DarkWorld never count, and a type already in the list
        // returns without changes.
        if (killer == victim) return;
        if (!DarkWorldManager.isActive(killer)) return;
        ResourceLocation et = EntityType.m_20613_(victim.m_6095_());
        if (et == null) return;
        String key = et.toString();

        CompoundTag p = killer.getPersistentData();
        // 8 = string tag type
        ListTag list = p.m_128437_(KILLED_TYPES_KEY, 8);
        // This is a linear scan of at most nine entries, because the list is removed once it
        // reaches ten.
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.m_128778_(i))) return; // 已记录
        }
        list.add(StringTag.m_129297_(key));
        p.m_128365_(KILLED_TYPES_KEY, list);

        // The tenth new type makes the size 10, so the list is removed and the item is given.
        // Another copy then needs ten new distinct types, counted from an empty list.
        if (list.size() >= REQUIRED_TYPES) {
            p.m_128473_(KILLED_TYPES_KEY);
            ItemStack drop = new ItemStack(ModItems.TV_TIME.get());
            if (!killer.m_150109_().m_36054_(drop)) killer.m_36176_(drop, false);
            killer.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.tv_time_obtained"), true);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        if (!(level instanceof ServerLevel sl)) return InteractionResultHolder.m_19098_(stack);

        // The owner of an active domain can end or cycle it here before the m_41519_ check, so
        // that check only guards starting a new domain.
        if (TvDomainManager.ownsActive(sp)) {
            if (sp.m_6144_()) {
                TvDomainManager.end(sp);
            } else {
                // 右键 → 切换場景
                TvDomainManager.cycleScene(sp);
            }
            sp.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }

        if (sp.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // 以自身位置為中心開啟
        TvDomainManager.start(sl, sp.m_20182_(), sp);
        sp.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.tv_time")
                .m_130940_(ChatFormatting.AQUA));
    }
}
