package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tain bookkeeping: hit stacks are kept in the player's persisted data and
 * determine a multiplier of 100 raised to one more than the stack count.
 */
public final class TainManager {

    public static final String STACK_KEY = "dex_tain_stacks";
    public static final int MAX_STACKS = 3;

    private TainManager() {
    }

    /** True when a Tain is worn in a Curios slot or held in the main inventory. */
    public static boolean hasTain(LivingEntity entity) {
        // Curios slots are checked first. Only the player inventory list read below is scanned
        // after that.
        if (CuriosCompat.isEquipped(entity, (Item) ModItems.TAIN.get())) {
            return true;
        }
        if (entity instanceof Player player) {
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_150930_((Item) ModItems.TAIN.get())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 100 raised to the power of the current stack count plus one. */
    public static float multiplier(ServerPlayer player) {
        // 0 stacks gives 100 and the cap of 3 gives 100^4 = 1e8, which a float still holds
        // exactly.
        return (float) Math.pow(100.0, stacks(player) + 1);
    }

    public static int stacks(ServerPlayer player) {
        // A missing entry reads as zero stacks.
        return SoulQualityManager.persisted(player).m_128451_(STACK_KEY);
    }

    /** @param lethal a lethal hit resets the stacks; otherwise they grow up to {@link #MAX_STACKS} */
    public static void onHit(ServerPlayer attacker, boolean lethal) {
        CompoundTag data = SoulQualityManager.persisted(attacker);
        if (lethal) {
            data.m_128405_(STACK_KEY, 0);
            return;
        }
        // Non-lethal hits add one, capped at MAX_STACKS.
        data.m_128405_(STACK_KEY, Math.min(MAX_STACKS, data.m_128451_(STACK_KEY) + 1));
    }
}
