/*
 * Runs a right-click ability on the server: both the air-use and block-use overrides go through
 * activate. activate either starts a slaughter wave through SlaughterWaveManager or, after the
 * cooldown and the DanmuJijiItem eye check, adds an attack-damage modifier. The bonus's expiry is
 * kept in the player's persistent data under dum_attack_until. The static tick must be run for the
 * player afterwards, since only it removes the modifier once that expiry is reached. ATTACK_UUID
 * ties the add and the removal to the same modifier.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.SlaughterWaveManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 不要小看我
 * <p>
 * 右键使用。满足条件时直接开启杀戮波；
 * 否则在冷却结束且通过判官之眼检查后，激活 30 秒的攻击力倍率增益。
 * 免冷却施法者不受冷却限制。
 */
public class DontUnderestimateMeItem extends Item {

    /**
     * Fixed modifier id: applyAttackBonus removes any modifier with this id before adding, and
     * tick removes by it, so repeated use keeps a single copy on the attribute.
     */
    public static final UUID ATTACK_UUID = UUID.fromString("c4d5e6f7-0003-4000-8000-000000000003");

    /**
     * Used as a MULTIPLY_TOTAL amount, which scales the value by 1 + amount: a base attack of 4
     * with no other modifiers becomes 4 × 2.5 = 10.
     */
    public static final float ATTACK_BONUS = 1.5F;
    /**
     * 600 ticks, 30 seconds at 20 ticks per second, added to m_46467_() to form the stored expiry.
     */
    public static final int DURATION_TICKS = 600;
    /**
     * 200 ticks, 10 seconds, set only for players who are not free casters.
     */
    public static final int USE_COOLDOWN_TICKS = 200;

    /**
     * Holds an absolute expiry value, not a remaining count; tick treats 0 as no bonus pending.
     */
    private static final String ATTACK_UNTIL = "dum_attack_until";

    public DontUnderestimateMeItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set the call returns without running activate; every effect
        // happens on the ServerPlayer path below.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        // A failed activation returns the fail holder and skips the m_6674_ call.
        if (!activate(sp)) return InteractionResultHolder.m_19100_(stack);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Unlike the air-use path, the ServerPlayer test runs before the f_46443_ test, so a
        // player that is not a ServerPlayer gets PASS here.
        if (player == null || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!activate(sp)) return InteractionResult.FAIL;
        player.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    private static boolean activate(ServerPlayer player) {
        // 满足条件时直接开启杀戮波
        if (SlaughterWaveManager.shouldTrigger(player)) {
            // This branch returns before the cooldown check and sets no cooldown, so the wave is
            // not limited by the item cooldown.
            SlaughterWaveManager.start(player);
            return true;
        }

        // 否则检查冷却与判官之眼
        if (!DeterminationExtractorItem.isFreeCaster(player)
                && player.m_36335_().m_41519_(ModItems.DONT_UNDERESTIMATE_ME.get())) return false;

        // requiresEye gates everything after it, so a failed eye check consumes no cooldown and
        // applies no bonus.
        if (!DanmuJijiItem.requiresEye(player)) return false;
        DanmuJijiItem.clearNoAttack(player);

        applyAttackBonus(player);

        // Only the particles and the sound depend on the level being a ServerLevel; the bonus and
        // cooldown are applied either way.
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.6, player.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.3);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }

        // Reached only after a successful activation, so any earlier failure leaves the item
        // usable.
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            player.m_36335_().m_41524_(ModItems.DONT_UNDERESTIMATE_ME.get(), USE_COOLDOWN_TICKS);
        }
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.not_underestimated"), true);
        return true;
    }

    /**
     * Using the item again while the bonus is active restarts the window instead of extending it:
     * the expiry is overwritten with the current m_46467_() plus 600.
     */
    private static void applyAttackBonus(ServerPlayer player) {
        AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
        // With no attack attribute instance no modifier is added, yet the expiry is still written
        // and later cleared by tick.
        if (atk != null) {
            atk.m_22120_(ATTACK_UUID);
            atk.m_22118_(new AttributeModifier(ATTACK_UUID, "dont_underestimate_me_attack",
                    ATTACK_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        player.getPersistentData().m_128356_(ATTACK_UNTIL, player.m_9236_().m_46467_() + DURATION_TICKS);
    }

    /**
     * Example: after use at time 1000 the stored expiry is 1600; at 1599 nothing happens, and at
     * 1600 or later the key and the modifier are removed.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long until = data.m_128454_(ATTACK_UNTIL);
        if (until > 0L && player.m_9236_().m_46467_() >= until) {
            data.m_128473_(ATTACK_UNTIL);
            AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
            if (atk != null) atk.m_22120_(ATTACK_UUID);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.dont_underestimate_me")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
