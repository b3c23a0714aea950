/*
 * On right-click, spawns a black hole through BlackHoleManager six blocks along the player's view
 * from the eyes. It then plays a sound there, sends a message and applies a cooldown taken from
 * ModConfig. All of the work happens on the server.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
 * M87 — 絕對壁障.
 * On use, spawns a black hole {@value #SPAWN_DISTANCE} blocks in front of the player's eyes.
 */
public class M87Item extends Item {

    /** Spawn distance from the player (blocks). */
    public static final double SPAWN_DISTANCE = 6.0;
    /** Summon cooldown (ticks); the applied cooldown is read from the mod config. */
    public static final int COOLDOWN_TICKS = 100;

    public M87Item(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // Both casts are needed: the server player supplies the owner UUID and the gamemode check,
        // and the ServerLevel is what spawn and the sound need.
        if (!(player instanceof net.minecraft.server.level.ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        // The look vector has unit length, so this is the eye position plus 6 blocks along it.
        // Eyes at (0, 65.6, 0) looking along +X give (6, 65.6, 0).
        net.minecraft.world.phys.Vec3 spawn = player.m_146892_().m_82549_(look.m_82490_(SPAWN_DISTANCE));

        // Permanent gods are flagged as creative even when their gamemode is survival.
        boolean creative = sp.m_7500_() || cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(sp);
        cn.lanvovik.determination_extractor_mod_1789827457.util.BlackHoleManager.spawn(sl, spawn, sp.m_20148_(), creative);

        // The sound plays at the spawn point rather than at the player.
        sl.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                SoundEvents.f_11860_, SoundSource.PLAYERS, 1.0f, 0.6f);

        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.m87_summoned"), true);
        // The cooldown applies to everyone, creative players and permanent gods included. Its
        // length is read from config on each use.
        player.m_36335_().m_41524_(this, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.m87CooldownTicks());
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.m87")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
