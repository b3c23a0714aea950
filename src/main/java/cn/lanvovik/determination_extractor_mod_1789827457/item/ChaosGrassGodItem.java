/*
 * Makes the user a pseudo god on right-click, at most once per player. The server checks the
 * pseudo-god state first, then grants it, plays a one-off sound, restores full health and uses up
 * one item unless the player can instabuild. Particles, a sound and a chat message follow. Because
 * the check comes before the grant, a second use fails and the stack is kept.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;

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
 * Chaos Grass God — makes the user a pseudo god.<br>
 * <br>
 * Using it plays a one-off sound, heals the user fully and consumes the item
 * (outside creative). It can't be used by someone who already is a pseudo god.
 */
public class ChaosGrassGodItem extends Item {

	public ChaosGrassGodItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only signals success; everything with effect runs on the server.
		if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
		if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19100_(stack);

		if (PseudoGod.isPseudoGod(serverPlayer))
			return InteractionResultHolder.m_19100_(stack); // already a pseudo god — the item can't be used again

		cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod.becomePseudoGod(serverPlayer);
		cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.playOnce(serverPlayer, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.LA_JUPO);
		serverPlayer.m_21153_(serverPlayer.m_21233_());
		// The instabuild ability is the creative-mode flag, so creative players keep the item.
		if (!player.m_150110_().f_35937_) stack.m_41774_(1);

		if (level instanceof ServerLevel serverLevel) {
			// One particle with no spread marks the centre, and the 120-particle burst below
			// scatters around it.
			serverLevel.m_8767_(ParticleTypes.f_123747_,
					player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0, 0, 0, 0.0);
			serverLevel.m_8767_(ParticleTypes.f_276452_,
					player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 120, 0.8, 1.0, 0.8, 0.4);
			serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 0.6F);
		}

		player.m_5661_(Component
				.m_237115_("message.determination_extractor_mod_1789827457.pseudo_god")
				.m_130940_(ChatFormatting.GREEN), false);
		// Success is returned without consuming the stack again, since shrinking was already done
		// above.
		return InteractionResultHolder.m_19092_(stack, false);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
			TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.chaos_grass_god")
				.m_130940_(ChatFormatting.GREEN));
	}

	@Override
	public boolean m_5812_(ItemStack stack) {
		return true;
	}
}
