package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Branch — the mercy weapon.<br>
 * Each hit adds {@link #MERCY_PER_HIT} mercy to the target; at 100 the target is spared.
 */
public class BranchItem extends Item {

	public static final int MERCY_PER_HIT = 20;
	public static final String MERCY_KEY = "dex_mercy";
	public static final String SPARED_KEY = "dex_spared";

	public BranchItem(Properties properties) {
		super(properties);
	}

	/** Current mercy stored on the entity */
	public static int getMercy(LivingEntity entity) {
		return entity.getPersistentData().m_128451_(MERCY_KEY);
	}

	/** Hit a target with the branch: +20 mercy, and spare it once it reaches 100. */
	public static void strike(ServerPlayer attacker, LivingEntity target) {
		// Permanent gods can never be spared: no mercy accumulates on them
		if (target instanceof ServerPlayer gtSkip && cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(gtSkip)) return;
		// Asgore handles mercy hits himself
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity asgore) {
			asgore.onMercyStrike(attacker);
			return;
		}
		// Sans betrays an attacker whose LOVE is above 19
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity sans
				&& cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem.getLevel(attacker) > 19) {
			sans.betray(attacker);
			attacker.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.sans_betray"), true);
			return;
		}
		// A creative-mode player target is unaffected unless the attacker is creative or a permanent god
		boolean free = attacker.m_7500_() || PermanentGod.isPermanentGod(attacker);
		// A creative player is shielded from mercy unless the attacker is creative or a permanent
		// god.
		if (target instanceof ServerPlayer tp && tp.m_7500_() && !free) return;
		CompoundTag data = target.getPersistentData();
		// A missing key reads as 0, so hits go 20, 40, 60, 80, 100 and the fifth one spares. Mercy
		// is not capped here.
		int mercy = data.m_128451_(MERCY_KEY) + MERCY_PER_HIT;
		data.m_128405_(MERCY_KEY, mercy);

		if (attacker.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123750_,
					target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.8, target.m_20189_(),
					6, 0.3, 0.3, 0.3, 0.02);
			level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
					SoundEvents.f_12318_, SoundSource.PLAYERS, 0.6F, 1.5F);
		}
		attacker.m_5661_(Component.m_237110_(
				"message.determination_extractor_mod_1789827457.mercy", target.m_5446_(), mercy, 100), true);

		// Using >= means a value already past 100 still spares.
		if (mercy >= 100) spare(attacker, target);
	}

	/**
	 * Spare a target whose mercy is full.<br>
	 * <p>
	 * Players are sent back to their spawn, the boss characters react in their own way,
	 * mobs become followers when the attacker has a save, and any other mob dies as
	 * spared with its fresh drops handed to the attacker.
	 */
	public static void spare(ServerPlayer attacker, LivingEntity target) {
		// Mercy is reset before the dispatch, so every spare outcome starts the target from 0
		// again.
		target.getPersistentData().m_128405_(MERCY_KEY, 0);

		if (target instanceof ServerPlayer player) {
			sparePlayer(attacker, player);
			return;
		}
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity frisk) {
			frisk.onSpared();
			attacker.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mercy_spare"), true);
			return;
		}
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity toriel) {
			toriel.onSpared(attacker);
			attacker.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mercy_spare"), true);
			return;
		}
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity papyrus) {
			papyrus.onSpared(attacker);
			attacker.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mercy_spare"), true);
			return;
		}
		// Chara: her save point is destroyed, the attacker gets one at her position, and she vanishes
		if (target instanceof cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity chara && target.m_9236_() instanceof ServerLevel charaLevel) {
			chara.destroySavePoint();
			SaveManager.grant(attacker, target.m_20182_());
			charaLevel.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 60, 0.5, 0.8, 0.5, 0.05);
			charaLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 1.0F, 0.8F);
			// Chara is discarded rather than killed, so no death drops are produced.
			target.m_146870_();
			return;
		}
		// With a save, a spared mob becomes the attacker's follower
		if (attacker != null
				&& cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager.hasSave(attacker)
				&& target instanceof net.minecraft.world.entity.Mob mob) {
			cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager.makeFollower(attacker, mob);
			return;
		}
		// Any other mob dies as spared; only its fresh drops (not items already
		// lying near it) are handed to the attacker
		if (!(target.m_9236_() instanceof ServerLevel level)) return;
		// Take a snapshot of everything within 6 blocks before the kill, so that loot lying there
		// beforehand isn't taken.
		List<Entity> before = level.m_45933_(target, target.m_20191_().m_82400_(6));
		List<java.util.UUID> preexisting = new java.util.ArrayList<>();
		for (Entity e : before) preexisting.add(e.m_20148_());

		// The spared flag is set before the kill, so anything that reacts to the death can already
		// see it.
		target.getPersistentData().m_128379_(SPARED_KEY, true);
		// The kill produces the drops that the scan below collects.
		target.m_6074_();

		for (Entity e : level.m_45933_(target, target.m_20191_().m_82400_(6))) {
			if (e instanceof ItemEntity item && !preexisting.contains(e.m_20148_())) {
				// Pick the loot straight up if there's room; otherwise move it to the attacker
				if (!attacker.m_150109_().m_36054_(item.m_32055_())) {
					item.m_6034_(attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_());
				} else {
					// It fit in the inventory, so the entity is removed to avoid a duplicate.
					item.m_146870_();
				}
			}
		}
		attacker.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mercy_spare"), true);
	}

	/**
	 * Spare a player: one random item of theirs goes to the attacker, the attacker
	 * gets their soul, and they are sent to their respawn point at full health.
	 */
	private static void sparePlayer(ServerPlayer attacker, ServerPlayer target) {
		ItemStack given = removeRandomItem(target);
		// If the attacker's inventory is full, the taken item is dropped at their feet instead.
		if (given != null && !given.m_41619_() && !attacker.m_150109_().m_36054_(given)) {
			attacker.m_36176_(given, false);
		}
		// The soul is created for the target only if they don't already have one.
		ItemStack soul = SoulQualityManager.assignIfAbsent(target).createStack();
		if (!attacker.m_150109_().m_36054_(soul)) {
			attacker.m_36176_(soul, false);
		}
		// Respawn dimension, falling back to the overworld
		ServerLevel toLevel = target.f_8924_.m_129880_(
				target.m_8963_() == null ? Level.f_46428_ : target.m_8963_());
		if (toLevel == null) toLevel = target.f_8924_.m_129783_();
		BlockPos home = target.m_8961_();
		double tx, ty, tz;
		if (home != null) {
			// The +0.5 centres the player on the respawn block.
			tx = home.m_123341_() + 0.5; ty = home.m_123342_(); tz = home.m_123343_() + 0.5;
		} else {
			BlockPos sp = toLevel.m_220360_();
			tx = sp.m_123341_() + 0.5; ty = sp.m_123342_(); tz = sp.m_123343_() + 0.5;
		}
		// Effect at the spared player's position before they leave
		if (target.m_9236_() instanceof ServerLevel fromLevel) {
			fromLevel.m_8767_(ParticleTypes.f_123760_,
					target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 40, 0.4, 0.6, 0.4, 0.3);
			fromLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
					SoundEvents.f_11852_, SoundSource.PLAYERS,
					1.0F, 1.2F);
		}
		target.m_8999_(toLevel, tx, ty, tz,
				target.m_146908_(), target.m_146909_());
		// Full health is restored after the move.
		target.m_21153_(target.m_21233_());

		attacker.m_5661_(Component.m_237115_(
				"message.determination_extractor_mod_1789827457.mercy_player"), true);
		target.m_5661_(Component.m_237110_(
				"message.determination_extractor_mod_1789827457.mercy_spared_by", attacker.m_5446_()), false);
	}

	/** A random inventory stack — removed and returned (null if empty) */
	@Nullable
	private static ItemStack removeRandomItem(ServerPlayer player) {
		Inventory inv = player.m_150109_();
		List<Integer> slots = new java.util.ArrayList<>();
		for (int i = 0; i < inv.f_35974_.size(); i++)
			if (!inv.f_35974_.get(i).m_41619_()) slots.add(i);
		if (slots.isEmpty()) return null;
		// Only non-empty slots are counted, so each occupied stack has an equal chance of being
		// taken.
		int slot = slots.get(player.m_217043_().m_188503_(slots.size()));
		// The copy is taken before the slot is cleared, so the returned stack survives the clear.
		ItemStack stack = inv.f_35974_.get(slot).m_41777_();
		inv.f_35974_.set(slot, ItemStack.f_41583_);
		// Sync the player's inventory menu so the emptied slot shows on the client.
		player.f_36095_.m_38946_();
		return stack;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Shift + right-click with a save: release the next follower
		if (!level.f_46443_ && player instanceof ServerPlayer sp
				&& player.m_6144_() && SaveManager.hasSave(sp)) {
			cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager.releaseNext(sp);
			// Releasing a follower takes the place of showing mercy.
			return InteractionResultHolder.m_19092_(stack, false);
		}
		if (!level.f_46443_) viewMercy(player, player);
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}

	/** Show the subject's mercy to the viewer — as their own if they are the subject. */
	public static void viewMercy(Player viewer, LivingEntity subject) {
		int mercy = cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager.getMercy(subject);
		// This matches the 100 that triggers a spare in strike.
		int threshold = 100;
		if (viewer == subject) {
			viewer.m_5661_(Component.m_237110_(
					"message.determination_extractor_mod_1789827457.mercy_self", mercy, threshold), false);
		} else {
			viewer.m_5661_(Component.m_237110_(
					"message.determination_extractor_mod_1789827457.mercy_view", subject.m_5446_(), mercy, threshold), false);
		}
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
			TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.branch")
				.m_130940_(ChatFormatting.GREEN));
	}
}
