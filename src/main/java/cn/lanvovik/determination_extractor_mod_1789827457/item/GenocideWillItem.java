/*
 * Grants and drives the Genocide Will item. checkGrant hands out one copy once LoveSystem reports
 * level 20 or more. A boolean under GRANTED_KEY in the LoveSystem persisted tag stops it granting
 * again. On a server-side use, the item flips LoveSystem's lock state for the player. It then
 * shows particles and plays a sound picked by the new state, and sends a matching status message.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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

public class GenocideWillItem extends Item {

    public static final String GRANTED_KEY = "dex_genocide_will_granted";

    public GenocideWillItem(Properties props) {
        super(props);
    }

    /** LV 达到 20 时授予杀意之志（持久化标记，仅一次）。*/
    public static void checkGrant(ServerPlayer sp) {
        if (LoveSystem.getLevel(sp) < 20) return;
        CompoundTag root = LoveSystem.persisted(sp);
        // The flag is written before the item is given, so later calls return here even if the
        // first copy was lost or thrown away. The grant happens only once per persisted record.
        if (root.m_128471_(GRANTED_KEY)) return;
        root.m_128379_(GRANTED_KEY, true);
        ItemStack stack = new ItemStack(ModItems.GENOCIDE_WILL.get());
        // If the inventory cannot take the stack, it is dropped for the player instead, so the
        // grant is never lost to a full inventory.
        if (!sp.m_150109_().m_36054_(stack)) {
            sp.m_36176_(stack, false);
        }
        sp.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.genocide_will_obtained"), false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // nowLocked is the new state, the opposite of the current one. Each use toggles it, and
        // the effects and message below follow the value just set.
        boolean nowLocked = !LoveSystem.isLocked(sp);
        LoveSystem.setLocked(sp, nowLocked);
        if (level instanceof ServerLevel sl) {
            // The locked and unlocked states use different particles and sounds. Locking also uses
            // the lower pitch, 0.8 against 1.4.
            sl.m_8767_(nowLocked ? ParticleTypes.f_123745_ : ParticleTypes.f_123746_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.4, 0.6, 0.4, 0.02);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    nowLocked ? SoundEvents.f_12563_ : SoundEvents.f_12404_,
                    SoundSource.PLAYERS, 1.0f, nowLocked ? 0.8f : 1.4f);
        }
        sp.m_5661_(Component.m_237115_(
                nowLocked ? "message.determination_extractor_mod_1789827457.genocide_will_locked" : "message.determination_extractor_mod_1789827457.genocide_will_unlocked"),
                true);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.genocide_will")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /**
     * Returning true for every stack gives the constant glint no matter what data the stack holds.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // 恒定附魔光效
        return true;
    }
}
