package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.BoneProjectile;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.phys.Vec3;

/**
 * Bone.<br>
 * <li>Rightclick: throws ONE {@link BoneProjectile}<br>
 * <li>Shift + rightclick: a fanned burst of {@link #SNEAK_BURST} bones
 * <p>
 * Every bone costs stamina. Out of stamina, or without the judgment eye worn,
 * it does nothing except show a hint.
 */
public class BoneItem extends Item {

	/** Stamina per single bone (a shift-burst scales this by the bone count) */
	public static final float STAMINA_COST = 1F;
	/** Launch speed */
	public static final float SPEED = 1.5F;
	/** Bones in a shift-burst */
	public static final int SNEAK_BURST = 5;
	/** Angular spacing of the burst fan, in degrees */
	private static final double BURST_SPREAD_DEGREES = 6;

	public BoneItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only swings the arm here; stamina, the eye check and spawning all happen on
		// the server.
		if (level.f_46443_)
			return InteractionResultHolder.m_19092_(stack, true);

		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResultHolder.m_19100_(stack);

		if (!JudgmentEyeItem.isWorn(serverPlayer)) {
			serverPlayer.m_5661_(
					Component.m_237115_("message.determination_extractor_mod_1789827457.bone_needs_eye"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		boolean burst = serverPlayer.m_6144_();
		int count = burst ? SNEAK_BURST : 1;
		// The whole cost is taken up front: a shift-burst costs 5 × 1 = 5 stamina. If that can't
		// be paid, no bone is thrown, not even a partial burst.
		if (!StaminaManager.consumeAbility(serverPlayer, STAMINA_COST * count)) {
			serverPlayer.m_5661_(
					Component.m_237115_("message.determination_extractor_mod_1789827457.bone_no_stamina"), true);
			return InteractionResultHolder.m_19100_(stack);
		}
		StaminaManager.markCombat(serverPlayer);

		if (level instanceof ServerLevel serverLevel) {
			Vec3 look = serverPlayer.m_20154_();
			Vec3 origin = serverPlayer.m_146892_();
			for (int i = 0; i < count; i++) {
				Vec3 dir = burst ? spread(look, i, count) : look;
				BoneProjectile bone = new BoneProjectile(
						ModEntities.BONE_PROJECTILE.get(), serverPlayer, serverLevel);
				// Bones start 0.2 below eye height, level with the hand rather than the face.
				bone.m_6034_(origin.f_82479_, origin.f_82480_ - 0.2, origin.f_82481_);
				bone.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, SPEED, 1F);
				serverLevel.m_7967_(bone);
			}
			serverLevel.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
					SoundEvents.f_12382_, SoundSource.PLAYERS, 0.8F, 1.2F);
		}

		player.m_6674_(hand);
		return InteractionResultHolder.m_19090_(stack);
	}

	/**
	 * The direction of the i-th bone in a burst: {@code look} fanned out around
	 * the vertical axis, centred on the look (yaw only, pitch untouched).
	 */
	private static Vec3 spread(Vec3 look, int index, int count) {
		// The length of the look on the horizontal plane. A look nearly straight up or down has no
		// usable yaw, so every burst bone takes the plain look.
		double horizontal = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
		if (horizontal < 1e-4)
			return look;
		double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
		// The offsets are centred on the look. With 5 bones, index − 2 gives −12°, −6°, 0°, 6° and
		// 12°.
		double offset = Math.toRadians(BURST_SPREAD_DEGREES) * (index - (count - 1) / 2.0);
		double yaw = baseYaw + offset;
		// Keeping the horizontal length and the vertical part unchanged leaves the vector's length
		// and pitch exactly as they were.
		return new Vec3(Math.cos(yaw) * horizontal, look.f_82480_, Math.sin(yaw) * horizontal);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
			TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.bone")
				.m_130940_(ChatFormatting.GRAY));
	}
}
