/*
 * Runs a single-use item: using it stores the game time as the start of an animation in the
 * player's persistent data. When tick is invoked for that player, it holds them still in a
 * swimming pose and sends numbered dialogue lines. At ANIMATION_TICKS it grants an endless MEMORY
 * effect. While that effect lasts, onAttack cycles a stored mode through healing, a bone volley
 * and a fling. A flung target is marked in its own persistent data, and tickFlung deals fixed true
 * damage when it hits a wall. qualifies and grant decide on and hand out the item after a kill,
 * and resetOnDeath clears the player's own state.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BoneProjectile;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;

import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 脚趾 —— 约 500 游戏刻的对话动画，期间玩家被强制为游泳姿势且无法移动；结束后获得「回忆」状态，攻击时在三种模式间轮换。
 *
 * <p>所有状态都存在玩家的持久化数据里。
 */
public class ToeItem extends Item {
	/**
	 * Animation length in game ticks. At 36 ticks per line, the last of the 13 lines (index 12)
	 * starts at tick 432, before the animation ends.
	 */
	public static final int ANIMATION_TICKS = 500;
	public static final int LINE_INTERVAL_TICKS = 36;
	public static final int LINE_COUNT = 13;
	public static final String USED_KEY = "dex_toe_used";
	public static final String ANIMATION_KEY = "dex_toe_animation";
	public static final String LINE_KEY = "dex_toe_line";
	public static final String MEMORY_MODE_KEY = "dex_toe_memory_mode";
	public static final String TOE_KILLER_KEY = "dex_toe_killer";
	public static final String FLUNG_ARMED_KEY = "dex_toe_flung_armed";
	public static final String FLUNG_KEY = "dex_toe_flung";
	public static final String FLUNG_KILLER_KEY = "dex_toe_flung_killer";
	/**
	 * Mode ids stored under MEMORY_MODE_KEY. onAttack steps through 0, 1, 2 and back to 0.
	 */
	public static final int MODE_PEACE = 0;
	public static final int MODE_NEUTRAL = 1;
	public static final int MODE_GENOCIDE = 2;
	public static final int BONE_COUNT = 10;
	public static final float GENOCIDE_WALL_DAMAGE = 10.0f;

	public ToeItem(final Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
			final InteractionHand hand) {
		final ItemStack stack = player.m_21120_(hand);
		if (level.f_46443_)
			return InteractionResultHolder.m_19092_(stack, true);
		// A use while the animation is running fails, so it cannot be restarted halfway.
		if (!(player instanceof ServerPlayer serverPlayer) || isInAnimation(serverPlayer))
			return InteractionResultHolder.m_19100_(stack);
		if (!cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem.isWorn(serverPlayer)) {
			this.message(serverPlayer, "message.determination_extractor_mod_1789827457.toe_needs_eye");
			return InteractionResultHolder.m_19100_(stack);
		}
		// 每次存活期限用一次（死亡时重置）；创造模式与永久神格玩家不受限。
		final boolean free = serverPlayer.m_7500_()
				|| cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod
						.isPermanentGod(serverPlayer);
		if (!free && serverPlayer.getPersistentData().m_128471_(USED_KEY)) {
			this.message(serverPlayer, "message.determination_extractor_mod_1789827457.toe_used");
			return InteractionResultHolder.m_19100_(stack);
		}
		// The flag is set for exempt players too; only resetOnDeath removes it.
		serverPlayer.getPersistentData().m_128379_(USED_KEY, true);
		startAnimation(serverPlayer);
		cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.playOnce(serverPlayer,
				cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.TOE_THEME);
		player.m_6674_(hand);
		return InteractionResultHolder.m_19090_(stack);
	}

	/** 是否正处于脚趾动画中。 */
	public static boolean isInAnimation(final Player player) {
		// A missing key reads as 0, so this turns false once tick removes the start time.
		return player.getPersistentData().m_128454_(ANIMATION_KEY) > 0L;
	}

	private static void startAnimation(final ServerPlayer player) {
		final net.minecraft.nbt.CompoundTag data = player.getPersistentData();
		final ServerLevel level = (ServerLevel) player.m_9236_();
		data.m_128356_(ANIMATION_KEY, level.m_46467_());
		data.m_128405_(LINE_KEY, -1);
		// 锁定为游泳姿势并清空速度。
		player.setForcedPose(net.minecraft.world.entity.Pose.SWIMMING);
		player.m_20256_(Vec3.f_82478_);
		// Marks the player so the zeroed motion is sent to the client.
		player.f_19864_ = true;
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_,
				SoundSource.PLAYERS, 1.0F, 0.6F);
	}

	/** 推进动画中的对话，并在结束时赋予回忆状态。 */
	public static void tick(final ServerPlayer player) {
		final net.minecraft.nbt.CompoundTag data = player.getPersistentData();
		final long start = data.m_128454_(ANIMATION_KEY);
		// Without a stored start time there is no animation to advance.
		if (start <= 0L || !(player.m_9236_() instanceof ServerLevel level))
			return;
		final long elapsed = level.m_46467_() - start;
		// 非创造/永久神格玩家：维持姿势、取消疾跑并定身。
		if (!player.m_7500_()
				&& !cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(player)) {
			player.setForcedPose(net.minecraft.world.entity.Pose.SWIMMING);
			player.m_6858_(false);
			player.m_20256_(Vec3.f_82478_);
			player.f_19864_ = true;
		}
		// Integer division picks the line: elapsed 80 gives 80 / 36 = 2. Comparing against the
		// stored index sends each line at most once, even if tick runs several times in the same
		// game tick.
		final int line = (int) (elapsed / LINE_INTERVAL_TICKS);
		if (line < LINE_COUNT && line > data.m_128451_(LINE_KEY)) {
			data.m_128405_(LINE_KEY, line);
			player.m_213846_(Component
					.m_237115_("dialogue.determination_extractor_mod_1789827457.toe." + line));
		}
		// The cleanup and the reward happen in the call that reaches 500 elapsed ticks. Removing
		// ANIMATION_KEY stops all later work in tick.
		if (elapsed >= ANIMATION_TICKS) {
			data.m_128473_(ANIMATION_KEY);
			data.m_128473_(LINE_KEY);
			player.setForcedPose(null);
			// The mode starts at peace, so the first attack heals. A duration of -1 makes the
			// effect endless.
			data.m_128405_(MEMORY_MODE_KEY, MODE_PEACE);
			player.m_7292_(new MobEffectInstance(ModEffects.MEMORY.get(), -1, 0, false, true, true));
			message(player, "message.determination_extractor_mod_1789827457.toe_memory");
		}
	}

	/** 「回忆」攻击：按模式轮换。0 和平：回血；1 中立：骨弹；2 屠杀：击飞撞墙。 */
	public static void onAttack(final ServerPlayer attacker, final LivingEntity target) {
		if (!attacker.m_21023_(ModEffects.MEMORY.get()))
			return;
		final net.minecraft.nbt.CompoundTag data = attacker.getPersistentData();
		// floorMod keeps any stored value in 0..2; for example, -1 becomes 2.
		int mode = Math.floorMod(data.m_128451_(MEMORY_MODE_KEY), 3);
		switch (mode) {
			case MODE_PEACE -> peace(attacker);
			case MODE_NEUTRAL -> fireBones(attacker, target);
			case MODE_GENOCIDE -> fling(attacker, target);
			default -> {
			}
		}
		// The mode advances after the action, so mode 2 wraps to 0.
		data.m_128405_(MEMORY_MODE_KEY, (mode + 1) % 3);
	}

	private static void peace(final ServerPlayer attacker) {
		// Heals 10% of max health, for example 2 points out of 20.
		attacker.m_5634_(attacker.m_21233_() * 0.1F);
		if (attacker.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123750_, attacker.m_20185_(),
					attacker.m_20186_() + 1.8, attacker.m_20189_(), 6, 0.4, 0.2, 0.4, 0.0);
			level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
					SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.6F);
		}
	}

	private static void fireBones(final ServerPlayer attacker, final LivingEntity target) {
		if (!(attacker.m_9236_() instanceof ServerLevel level))
			return;
		final Vec3 origin = attacker.m_146892_();
		// Aims from the attacker's eyes to the target's mid-height. If the two points almost
		// coincide, the look direction is used.
		Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(origin);
		if (aim.m_82556_() < 1.0e-4)
			aim = attacker.m_20154_();
		aim = aim.m_82541_();
		for (int i = 0; i < BONE_COUNT; i++) {
			final BoneProjectile bone = new BoneProjectile(ModEntities.BONE_PROJECTILE.get(), attacker, level);
			bone.m_6034_(origin.f_82479_, origin.f_82480_ - 0.2, origin.f_82481_);
			// All BONE_COUNT bones get the same aim, and the 10.0 inaccuracy argument spreads them
			// out.
			bone.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.6F, 10.0F);
			level.m_7967_(bone);
		}
		level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12382_,
				SoundSource.PLAYERS, 1.0F, 1.2F);
	}

	private static void fling(final ServerPlayer attacker, final LivingEntity target) {
		if (!(attacker.m_9236_() instanceof ServerLevel level))
			return;
		// The push runs horizontally from attacker to target. If they stand one above the other,
		// the attacker's horizontal look is used instead.
		Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_());
		Vec3 horizontal = new Vec3(away.f_82479_, 0, away.f_82481_);
		if (horizontal.m_82556_() < 1.0e-4) {
			Vec3 look = attacker.m_20154_();
			horizontal = new Vec3(look.f_82479_, 0, look.f_82481_);
		}
		horizontal = horizontal.m_82541_();
		// Motion is replaced, not added to: 2.2 per unit of horizontal direction and 1.1 upward.
		target.m_20334_(horizontal.f_82479_ * 2.2, 1.1, horizontal.f_82481_ * 2.2);
		target.f_19864_ = true;
		final net.minecraft.nbt.CompoundTag targetData = target.getPersistentData();
		// The start time, an armed flag and the attacker's UUID string are stored on the target
		// for tickFlung to read.
		targetData.m_128356_(FLUNG_KEY, level.m_46467_());
		targetData.m_128379_(FLUNG_ARMED_KEY, true);
		targetData.m_128359_(FLUNG_KILLER_KEY, attacker.m_20149_());
		level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
				target.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
		level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12314_,
				SoundSource.PLAYERS, 1.0F, 0.8F);
	}

	/** 被甩飞的生物一旦水平撞墙，就播放撞击效果并造成固定的真实伤害。 */
	public static void tickFlung(final LivingEntity entity) {
		final net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
		// Entities that were not flung return here straight away.
		if (!data.m_128471_(FLUNG_ARMED_KEY) || !(entity.m_9236_() instanceof ServerLevel level))
			return;
		final long start = data.m_128454_(FLUNG_KEY);
		final long now = level.m_46467_();
		// 超过 100 刻仍未撞墙则清除标记。
		if (now - start > 100L) {
			clearFlung(data);
			return;
		}
		// The first 2 ticks after the fling are ignored, so contact at launch does not count as a
		// wall hit.
		if (now - start < 2L || !entity.f_19862_)
			return;
		// The marks are cleared before damage, so each fling deals damage at most once.
		clearFlung(data);
		level.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
				entity.m_20189_(), 20, 0.3, 0.3, 0.3, 0.1);
		level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.4F);
		// 按 UUID 找回在线的攻击者。
		ServerPlayer attacker = null;
		if (data.m_128441_(FLUNG_KILLER_KEY) && level.m_7654_() != null) {
			try {
				// The lookup finds only online players; an unknown or offline UUID leaves attacker
				// null.
				attacker = level.m_7654_().m_6846_().m_11259_(UUID.fromString(data.m_128461_(FLUNG_KILLER_KEY)));
			} catch (final IllegalArgumentException ignored) {
				// 格式错误时攻击者留空。
			}
		}
		// Called even when attacker is null, so a wall hit still deals GENOCIDE_WALL_DAMAGE.
		cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper.applyTrueDamage(entity,
				GENOCIDE_WALL_DAMAGE, attacker);
	}

	private static void clearFlung(final net.minecraft.nbt.CompoundTag data) {
		data.m_128473_(FLUNG_ARMED_KEY);
		data.m_128473_(FLUNG_KEY);
		data.m_128473_(FLUNG_KILLER_KEY);
	}

	/** 创造模式/永久神格玩家，或 LV 恰为 1 的玩家符合条件；非免除者击杀创造模式玩家不算。 */
	public static boolean qualifies(final ServerPlayer killer, final LivingEntity target) {
		final boolean free = killer.m_7500_()
				|| cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(killer);
		// Exempt killers may count creative-mode victims; other killers may not.
		if (target instanceof Player victim && victim.m_7500_() && !free)
			return false;
		// A killer who is not exempt needs a LoveSystem level of exactly 1.
		return free || LoveSystem.getLevel(killer) == 1;
	}

	/** 发放脚趾物品，背包放不下时掉落在地。 */
	public static void grant(final ServerPlayer killer) {
		final ItemStack stack = new ItemStack(ModItems.TOE.get());
		// On a full inventory the stack is dropped at the killer instead.
		if (!killer.m_150109_().m_36054_(stack))
			killer.m_36176_(stack, false);
		message(killer, "message.determination_extractor_mod_1789827457.toe_granted");
	}

	/** 死亡时清除脚趾相关状态，复活后可再次使用。 */
	public static void resetOnDeath(final ServerPlayer player) {
		final net.minecraft.nbt.CompoundTag data = player.getPersistentData();
		// Clears the use flag, the animation, the mode and the effect, and releases the pose, so
		// dying mid-animation leaves the player free. Flung marks on other entities are left
		// untouched.
		data.m_128473_(USED_KEY);
		data.m_128473_(ANIMATION_KEY);
		data.m_128473_(LINE_KEY);
		data.m_128473_(MEMORY_MODE_KEY);
		player.m_21195_(ModEffects.MEMORY.get());
		player.setForcedPose(null);
	}

	private static void message(final Player player, final String key) {
		player.m_5661_(Component.m_237115_(key), true);
	}

	@Override
	public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip,
			final TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.toe")
				.m_130940_(ChatFormatting.LIGHT_PURPLE));
	}

	@Override
	public boolean m_5812_(final ItemStack stack) {
		return true;
	}
}
