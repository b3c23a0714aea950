/*
 * Gives a timed effect: use applies THICK_MEAT for 1200 ticks and, for players who are not free
 * casters, a 1800-tick cooldown. The static tick and onKill must be called from elsewhere, per
 * player tick and per kill. While the effect lasts, tick drains saturation and then food, ends the
 * effect when food reaches 0, spawns red dust and keeps a theme loop going through
 * SoundLoopManager. Once the effect is gone, tick stops that loop. onKill refills food and
 * saturation from the victim's maximum health.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * 永恒猎物
 * <p>
 * 右键获得 60 秒厚肉效果，持续期间快速消耗饱和度与饥饿值，饥饿值耗尽时效果结束；
 * 使用者击杀实体后按目标最大生命恢复饥饿值与饱和度。
 * 冷却 90 秒，免冷却施法者不受冷却限制。
 */
public class EternalPreyItem extends Item {

    /**
     * 1200 ticks, 60 seconds; also the length handed to the sound loop in tick.
     */
    public static final int DURATION_TICKS = 1200;
    /**
     * 1800 ticks, 90 seconds.
     */
    public static final int COOLDOWN_TICKS = 1800;

    public EternalPreyItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // Free casters skip both the cooldown check here and the cooldown set below.
        if (!DeterminationExtractorItem.isFreeCaster(player)
                && player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        sp.m_7292_(new MobEffectInstance(ModEffects.THICK_MEAT.get(), DURATION_TICKS, 0, false, false, true));
        sp.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.thick_meat_start"), true);

        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    public static void tick(ServerPlayer player) {
        boolean active = player.m_21023_(ModEffects.THICK_MEAT.get());
        if (!active) {
            // Stops the loop only when it is the THICK_MEAT theme, so a loop started by something
            // else is left running.
            if (SoundLoopManager.isActive(player, ModSounds.THICK_MEAT_THEME.get())) {
                SoundLoopManager.stop(player);
            }
            return;
        }

        // Runs every 10 ticks: saturation drops by 1 each time, and food drops by 1 only once
        // saturation is 0 and the tick is also a multiple of 30. Example: saturation 5 and food 20
        // empty saturation in about 50 ticks and food in about 20 × 30 = 600 more, ending the
        // effect near 650 ticks, before the 1200-tick duration.
        if (player.f_19797_ % 10 == 0) {
            FoodData food = player.m_36324_();
            if (food.m_38722_() > 0F) {
                food.m_38717_(Math.max(0F, food.m_38722_() - 1.0F));
            }
            if (food.m_38722_() <= 0F && player.f_19797_ % 30 == 0) {
                food.m_38705_(Math.max(0, food.m_38702_() - 1));
            }
            // Checked on every 10-tick step even while saturation remains, so a player already at
            // 0 food loses the effect on the first such step.
            if (food.m_38702_() <= 0) {
                player.m_21195_(ModEffects.THICK_MEAT.get());
                return;
            }
        }

        // Dust every second tick, only when the level is a ServerLevel.
        if (player.m_9236_() instanceof ServerLevel sl && player.f_19797_ % 2 == 0) {
            sl.m_8767_(new DustParticleOptions(new Vector3f(0.85F, 0.05F, 0.05F), 1.3F),
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    12, 0.3, 0.5, 0.3, 0);
        }

        // Starts the theme only when hasActiveLoop reports no loop for the player, so a loop
        // already playing is not replaced.
        if (!SoundLoopManager.hasActiveLoop(player)) {
            SoundLoopManager.start(player, ModSounds.THICK_MEAT_THEME, DURATION_TICKS);
        }
    }

    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        // Killing oneself gives nothing.
        if (killer == victim) return;
        if (!killer.m_21023_(ModEffects.THICK_MEAT.get())) return;
        float maxHealth = victim.m_21233_();
        // A victim with non-positive maximum health gives nothing.
        if (maxHealth <= 0F) return;
        FoodData food = killer.m_36324_();
        // Example: max health 20 gives 5 food and 5 saturation; max health 1 rounds 0.25 to 0, and
        // the floor of 1 still gives 1 food.
        int food_gain = Math.max(1, Math.round(maxHealth * 0.25F));
        float sat_gain = maxHealth * 0.25F;
        food.m_38705_(Math.min(20, food.m_38702_() + food_gain));
        // Saturation is capped by the food level that was just set, so the food update has to come
        // first.
        food.m_38717_(Math.min((float) food.m_38702_(), food.m_38722_() + sat_gain));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.eternal_prey")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
