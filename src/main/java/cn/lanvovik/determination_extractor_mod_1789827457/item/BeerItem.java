package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Beer — a drink that grants the Drunk effect.
 */
public class BeerItem extends Item {

    public BeerItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.m_5922_(stack, level, entity);
        // Only the server applies the effect. The stack returned by super is passed through
        // unchanged.
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            // Each beer adds 30 s at amplifier 0. Multiple beers stack the
            // remaining duration up to 16800 ticks (14 min). After that, further beers
            // don't extend — duration already at cap.
            MobEffectInstance existing = player.m_21124_(ModEffects.DRUNK.get());
            int newDuration = 600; // fresh 30 s base
            if (existing != null) {
                // With 16500 ticks left, one more beer gives min(17100, 16800) = 16800. With 1000
                // left, it gives 1600.
                newDuration = Math.min(existing.m_19557_() + 600, 16800);
            }
            // Reapplying at amplifier 0 means a beer never raises the effect's strength, only its
            // duration.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.DRUNK.get(),
                    newDuration,
                    0,      // always amplifier 0
                    false,  // ambient
                    true,   // show particles
                    true    // show icon
            ));
        }
        return result;
    }

    public static final int DRUNK_TICKS = 600; // 30 s

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.beer")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
