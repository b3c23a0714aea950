/*
 * Gives a G.G. Fell item that, on a server-side use, applies the GG_FELL effect for 600 ticks if
 * the player does not already have it, with a status message and a sound. The static tickTheme
 * keeps a looping theme track in step with that effect. It starts the loop when GG_FELL is present
 * and MCD_RAGE is absent, and stops it when that no longer holds. It acts only when the wanted
 * state and the SoundLoopManager state differ, so a caller can run it repeatedly without
 * restarting the track.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** G.G. Fell 专属 —— 右键激活 30 秒 GG_FELL 效果。*/
public class GGFellItem extends Item {

    public GGFellItem(Properties props) { super(props); }

    /**
     * The loop length passed to SoundLoopManager.start: 4520 ticks, which is 226 seconds at 20
     * ticks per second.
     */
    public static final int THEME_LOOP_TICKS = 4520;

    /** 红色诅咒期间（GG_FELL 有效且 MCD_RAGE 未压制）循环播放主题音轨 */
    public static void tickTheme(ServerPlayer sp) {
        // MCD_RAGE overrides GG_FELL here, so a player who has both effects is treated as inactive
        // and the track stops.
        boolean active = sp.m_21023_(ModEffects.GG_FELL.get()) && !sp.m_21023_(ModEffects.MCD_RAGE.get());
        boolean playing = SoundLoopManager.isActive(sp, ModSounds.GG_FELL_THEME.get());
        // Starting only when nothing is playing keeps the loop from restarting on every call while
        // the curse lasts.
        if (active && !playing) {
            SoundLoopManager.start(sp, ModSounds.GG_FELL_THEME, THEME_LOOP_TICKS);
        } else if (!active && playing) {
            SoundLoopManager.stop(sp);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // Using the item while GG_FELL is still active changes nothing, so the 30 * 20 = 600 tick
        // duration is not refreshed or stacked.
        if (!sp.m_21023_(ModEffects.GG_FELL.get())) {
            sp.m_7292_(new MobEffectInstance(ModEffects.GG_FELL.get(), 30 * 20, 0, false, true, true));
            sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.gg_fell_activated"), true);
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
        // Whether or not the effect was applied, the result is the same success holder.
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.gg_fell")
                .m_130940_(ChatFormatting.RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
