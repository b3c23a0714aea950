/*
 * Lets a player who wears the JudgmentEye item summon one TimeParadoxCloneEntity at their side.
 * Using it while sneaking dismisses that clone instead. The clone's UUID is kept in the owner's
 * persistent data under CLONE_KEY. activeClone turns that UUID back into a live clone bound to
 * this owner, and both the summon path and dismiss rely on it. A stale or foreign UUID therefore
 * counts as no clone. All feedback goes to the action bar through message.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 时间悖论——佩戴审判之眼时在身侧召唤一个绑定自己的分身；潜行右键遣散。同一时间只能有一个分身。 */
public class TimeParadoxItem extends Item {
	/**
	 * Holds the UUID of the latest clone. Each summon overwrites it, and dismiss removes it.
	 */
	public static final String CLONE_KEY = "dex_paradox_clone";

	public TimeParadoxItem(final Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
			final InteractionHand hand) {
		final ItemStack stack = player.m_21120_(hand);
		if (level.f_46443_)
			return InteractionResultHolder.m_19092_(stack, true);
		if (!(player instanceof ServerPlayer owner) || !(level instanceof ServerLevel serverLevel))
			return InteractionResultHolder.m_19100_(stack);
		if (!cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem.isWorn(owner)) {
			message(owner, ".time_paradox_needs_eye");
			return InteractionResultHolder.m_19100_(stack);
		}
		// Sneaking is checked before the one-clone rule, so a sneak-use reaches dismiss even while
		// a clone is alive.
		if (player.m_6144_()) {
			// 潜行右键 = 遣散分身。
			final boolean removed = dismiss(owner);
			message(owner, removed ? ".time_paradox_dismissed" : ".time_paradox_none");
			player.m_6674_(hand);
			return InteractionResultHolder.m_19090_(stack);
		}
		// A stored UUID whose entity is gone, dead or owned by someone else returns null here and
		// does not block a new summon.
		if (activeClone(owner) != null) {
			message(owner, ".time_paradox_active");
			return InteractionResultHolder.m_19100_(stack);
		}

		final TimeParadoxCloneEntity clone = cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities.TIME_PARADOX_CLONE
				.get().m_20615_(serverLevel);
		// The entity factory may return null; in that case the use fails with no state changed.
		if (clone == null)
			return InteractionResultHolder.m_19100_(stack);
		// 出现在主人侧方。
		Vec3 side = new Vec3(-player.m_20154_().f_82481_, 0, player.m_20154_().f_82479_);
		// Looking straight up or down makes that vector almost zero, which cannot be normalized,
		// so +x is used instead.
		if (side.m_82556_() < 1.0e-4)
			side = new Vec3(1, 0, 0);
		side = side.m_82541_();
		// The clone is placed 1.4 blocks from the player along the unit side vector. It takes the
		// player's y and yaw and has zero pitch.
		final Vec3 pos = player.m_20182_().m_82549_(side.m_82490_(1.4));
		clone.m_7678_(pos.f_82479_, player.m_20186_(), pos.f_82481_, player.m_146908_(), 0.0F);
		// The clone is bound and added to the level before its UUID is stored, so activeClone can
		// resolve it at once.
		clone.bindTo(owner, 1.0);
		serverLevel.m_7967_(clone);
		owner.getPersistentData().m_128362_(CLONE_KEY, clone.m_20148_());
		serverLevel.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, player.m_20186_() + 1.0, pos.f_82481_, 60, 0.5,
				0.9, 0.5, 0.3);
		serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_,
				SoundSource.PLAYERS, 1.0F, 1.2F);
		message(owner, ".time_paradox_summoned");
		player.m_6674_(hand);
		return InteractionResultHolder.m_19090_(stack);
	}

	/** 查找该玩家当前存活的分身；若无则 null。 */
	@Nullable
	public static TimeParadoxCloneEntity activeClone(final ServerPlayer owner) {
		// The UUID is looked up only in the owner's current server level, so a clone in another
		// level resolves to null.
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return null;
		if (!owner.getPersistentData().m_128403_(CLONE_KEY))
			return null;
		final Entity entity = level.m_8791_(owner.getPersistentData().m_128342_(CLONE_KEY));
		// The owner check stops a clone bound to a different player from being returned for this
		// one.
		if (entity instanceof TimeParadoxCloneEntity c && c.m_6084_()
				&& owner.m_20148_().equals(c.getOwnerUUID()))
			return c;
		return null;
	}

	/** 遣散分身并清 id。返回是否确实遣散了一个。 */
	public static boolean dismiss(final ServerPlayer owner) {
		final TimeParadoxCloneEntity clone = activeClone(owner);
		// The key is removed whether or not a live clone was found, which also clears stale ids.
		owner.getPersistentData().m_128473_(CLONE_KEY);
		if (clone != null) {
			clone.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * suffix is appended directly to the message prefix, so callers pass it with a leading dot.
	 * The text shows on the action bar.
	 */
	private static void message(final ServerPlayer player, final String suffix) {
		player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457" + suffix), true);
	}

	@Override
	public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip,
			final TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.time_paradox")
				.m_130940_(ChatFormatting.LIGHT_PURPLE));
	}

	@Override
	public boolean m_5812_(final ItemStack stack) {
		return true;
	}
}
