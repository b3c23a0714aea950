/*
 * Throws pink bombs from the staff on the server. A plain right-click launches a small bomb fast
 * and nearly straight, while sneaking launches a big bomb slower and with more lift. Both start
 * just ahead of the player's eyes with the player as owner, then put the item on a cooldown that
 * refuses further throws until it runs out.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkBigBombEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkBombEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Cat staff: right-click throws a {@link PinkBombEntity}, shift + right-click a
 * {@link PinkBigBombEntity}; each throw puts the staff on its own cooldown.
 */
public class CatStaffItem extends Item {

	/** Cooldown after a small bomb */
	public static final int SMALL_COOLDOWN_TICKS = 10;
	/** Cooldown after a big bomb */
	public static final int BIG_COOLDOWN_TICKS = 160;

	public CatStaffItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only reports success so the use registers there; the bomb is spawned by the
		// server branch below.
		if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
		if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl))
			return InteractionResultHolder.m_19100_(stack);

		// The cooldown is kept per item, not per stack, so while it runs every cat staff the
		// player holds fails here.
		if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

		Vec3 look = sp.m_20154_();
		// The start point is offset one look vector horizontally; looking along +x, the bomb
		// starts one block in +x, and looking straight down it starts at the player's own x and z.
		double x = sp.m_20185_() + look.f_82479_;
		double y = sp.m_20188_() - 0.1;
		double z = sp.m_20189_() + look.f_82481_;
		if (sp.m_6144_()) {
			PinkBigBombEntity bomb = new PinkBigBombEntity(ModEntities.PINK_BIG_BOMB.get(), sl);
			bomb.m_6034_(x, y, z);
			bomb.m_5602_(sp);
			// The extra 0.15 on y lofts the big bomb, so a level look gives it a 0.15 upward
			// component at speed 0.9.
			bomb.m_6686_(look.f_82479_, look.f_82480_ + 0.15, look.f_82481_, 0.90F, 1.0F);
			sl.m_7967_(bomb);
			// 160 ticks is 8 seconds at 20 ticks a second, against half a second for the small
			// bomb.
			sp.m_36335_().m_41524_(this, BIG_COOLDOWN_TICKS);
		} else {
			PinkBombEntity bomb = new PinkBombEntity(ModEntities.PINK_BOMB.get(), sl);
			bomb.m_6034_(x, y, z);
			bomb.m_5602_(sp);
			bomb.m_6686_(look.f_82479_, look.f_82480_ + 0.1, look.f_82481_, 1.2F, 1.0F);
			sl.m_7967_(bomb);
			sp.m_36335_().m_41524_(this, SMALL_COOLDOWN_TICKS);
		}

		sp.m_6674_(hand);
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.cat_staff")
				.m_130940_(ChatFormatting.LIGHT_PURPLE));
	}

	@Override
	public boolean m_5812_(ItemStack stack) {
		return true;
	}
}
