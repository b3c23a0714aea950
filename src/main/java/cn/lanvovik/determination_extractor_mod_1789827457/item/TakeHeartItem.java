/*
 * Runs the once-per-player heart pull on the server. Using the item checks a flag in the player's
 * persistent data and then sets it. It gives the player a soul stack built by SoulQualityManager
 * and shows particles, a sound and a chat message. Players in creative mode, or those that
 * PermanentGod reports as permanent, skip the flag check. hasPulled reads the same flag so other
 * code can ask whether a player has pulled.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 夺心——拉出自己的灵魂物品。每名玩家仅可拉一次；创造模式与永久神格玩家不受限制。
 */
public class TakeHeartItem extends Item {
    /**
     * Key of the boolean flag in the player's persistent data. A missing key reads as false, so a
     * new player counts as not having pulled.
     */
    public static final String PULLED_KEY = "dex_take_heart_pulled";

    public TakeHeartItem(Properties properties) {
        super(properties);
    }

    public static boolean hasPulled(Player player) {
        return player.getPersistentData().m_128471_(PULLED_KEY);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use just reports success; all state changes happen on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // When free is true the player is exempt from the once-only rule, but the flag below is
        // still written.
        boolean free = serverPlayer.m_7500_() || cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(serverPlayer);
        if (!free && hasPulled(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.take_heart_used"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The flag is set before the soul is created, including for exempt players, so they stay
        // marked if they later lose the exemption.
        serverPlayer.getPersistentData().m_128379_(PULLED_KEY, true);
        // assignIfAbsent is given the player, and the stack comes from calling createStack on its
        // result.
        ItemStack soul = cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager
                .assignIfAbsent(serverPlayer).createStack();
        // When the inventory add fails, the soul is handed to the drop call instead, so the item
        // is not lost on a full inventory.
        if (!serverPlayer.m_150109_().m_36054_(soul)) {
            serverPlayer.m_36176_(soul, false);
        }
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123746_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    40, 0.4, 0.6, 0.4, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123750_,
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    10, 0.4, 0.3, 0.4, 0.05);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }

        serverPlayer.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.take_heart_pulled"), false);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.take_heart")
                .m_130940_(ChatFormatting.RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
