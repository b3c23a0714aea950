/*
 * Extends normal eating so that, once a server player finishes the pie, food and saturation are
 * set to 20 and health to its maximum.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Cinnamon pie: eating it fills hunger and saturation and restores full health.
 */
public class CinnamonPieItem extends Item {

	public CinnamonPieItem(Properties properties) {
		super(properties);
	}

	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		// The parent call runs first to apply the ordinary food effects and shrink the stack; the
		// values below then override them.
		ItemStack result = super.m_5922_(stack, level, entity);
		if (!level.f_46443_ && entity instanceof ServerPlayer sp) {
			// a full refill of food, saturation and health
			FoodData food = sp.m_36324_();
			// These set rather than add, so the result is 20 whatever the pie's own food value or
			// the player's earlier hunger.
			food.m_38705_(20);
			food.m_38717_(20.0F);
			sp.m_21153_(sp.m_21233_());
		}
		return result;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.cinnamon_pie")
				.m_130940_(ChatFormatting.GOLD));
	}
}
