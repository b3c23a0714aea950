/*
 * Handles use of the God Heart. Server players who are barred by PseudoGod.forbidsGodHeart are
 * refused first. Creative server players go to useCreativeBirth, which asks PermanentGod to make
 * them the permanent god. It fails if that slot is taken, and it just re-ticks an existing
 * permanent god. Every other player goes to useSurvival. That path strips harmful effects, grants
 * GOD for GOD_DURATION_TICKS and uses up one item unless the player's abilities say otherwise.
 * Both successful paths play DREAM_HOPE, spawn particles and a sound, and send a gold message.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;

import java.util.ArrayList;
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
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 神之心。
 *
 * <p>右键清除所有负面效果并获得 GOD 效果 {@value #GOD_DURATION_TICKS} tick，非创造模式下消耗 1 个物品。</p>
 *
 * <p>创造模式玩家右键尝试成为持久 God（无限时长的 GOD 效果）；已有持久 God 时拒绝。</p>
 */
public class GodHeartItem extends Item {

    /**
     * 8400 ticks is 420 seconds, or 7 minutes, at 20 ticks per second.
     */
    public static final int GOD_DURATION_TICKS = 8400;

    public GodHeartItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        // The ban is checked before the creative branch, so even creative server players cannot
        // get past it.
        if (player instanceof ServerPlayer sp && PseudoGod.forbidsGodHeart(sp)) {
            player.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.god_heart_forbidden").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Both conditions are needed. A creative player who is not a ServerPlayer falls through to
        // useSurvival.
        if (player.m_7500_() && player instanceof ServerPlayer sp) {
            return useCreativeBirth(level, sp, stack, hand);
        }
        return useSurvival(level, player, stack, hand);
    }

    private InteractionResultHolder<ItemStack> useCreativeBirth(Level level, ServerPlayer sp, ItemStack stack, InteractionHand hand) {
        // A player who is already the permanent god only has PermanentGod.tick run and gets
        // success. There is no message and no effect is reapplied.
        if (PermanentGod.isPermanentGod(sp)) {
            PermanentGod.tick(sp);
            return InteractionResultHolder.m_19092_(stack, false); // 已有金身，不结算
        }
        // tryAscend refuses when the permanent god slot is taken, going by the message key. The
        // item is not consumed on this path.
        if (!PermanentGod.tryAscend(sp)) {
            sp.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.god_already_exists").m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19100_(stack);
        }
        PermanentGod.announceAscension(sp);
        SoundLoopManager.playOnce(sp, ModSounds.DREAM_HOPE);
        // This uses a duration of -1 instead of GOD_DURATION_TICKS, so this GOD effect does not
        // run out like the survival one.
        sp.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), -1, 0, false, true, true));
        if (level instanceof ServerLevel sl) {
            // The 120 particles here have a wider spread than the 60 in survival use, and the
            // sound is pitched lower at 0.7.
            sl.m_8767_(ParticleTypes.f_123747_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_123767_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 120, 0.8, 1.0, 0.8, 0.4);
            sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1f, 0.7f);
        }
        sp.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.permanent_god").m_130940_(ChatFormatting.GOLD), false);
        return InteractionResultHolder.m_19092_(stack, false);
    }

    private InteractionResultHolder<ItemStack> useSurvival(Level level, Player player, ItemStack stack, InteractionHand hand) {
        // The loop walks a copy of the active effects, so removing effects through the player does
        // not change the collection being iterated. Only effects in the HARMFUL category are
        // removed. Beneficial and neutral ones stay.
        var active = new ArrayList<>(player.m_21220_());
        boolean hadNegative = active.stream().anyMatch(e -> e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL);
        if (hadNegative) {
            for (MobEffectInstance eff : active) {
                if (eff.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                    player.m_21195_(eff.m_19544_());
                }
            }
        }
        // This is applied after the cleanup, so GOD is not removed whatever its category. It lasts
        // GOD_DURATION_TICKS whether or not any harmful effect was present.
        player.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), GOD_DURATION_TICKS, 0, false, true, true));
        if (player instanceof ServerPlayer spGod) SoundLoopManager.playOnce(spGod, ModSounds.DREAM_HOPE);
        // One item is consumed unless the player's abilities flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.6, 0.8, 0.6, 0.3);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1f, 1.0f);
        }
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.god_form")
                .m_130940_(ChatFormatting.GOLD), false);
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.god_heart")
                .m_130940_(ChatFormatting.GOLD));
    }
}
