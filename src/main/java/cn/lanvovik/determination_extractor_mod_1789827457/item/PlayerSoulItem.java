/*
 * Holds one soul quality for its whole life and, on right-click, applies that quality's effect to
 * the user. Work happens only on the server: applySelf runs first, then one item is taken unless
 * the player's instabuild ability flag is set, then particles, a sound and an action-bar message
 * naming the quality follow. The tooltip reads the same quality, so what a stack shows and what it
 * does always match.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;

import java.util.ArrayList;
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
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A captured player "soul" (灵魂). Right-click to release its essence and apply its
 * quality; the item is consumed unless the player can build instantly.
 */
public class PlayerSoulItem extends Item {
    /**
     * Final and set once in the constructor, so a given item never changes which effect it grants.
     */
    private final SoulQuality quality;

    public PlayerSoulItem(SoulQuality quality, Properties properties) {
        super(properties);
        this.quality = quality;
    }

    public SoulQuality getQuality() {
        return quality;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only reports success; effects, consumption, particles and the message all
        // come from the server branch below.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        applySelf(player);
        // When the flag is set the stack keeps its count, so the soul can be reused without limit.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 18, 0.3, 0.4, 0.3, 0.04);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.soul_used",
                Component.m_237115_(quality.translationKey())
        ).m_130940_(ChatFormatting.AQUA), true);
        // Returns the same stack object, whose count may now be zero after the shrink above.
        return InteractionResultHolder.m_19092_(stack, false);
    }

    /** Applies this soul's quality to the user. */
    private void applySelf(Player player) {
        // This is a switch statement, not an expression, so a quality with no case here applies
        // nothing and raises no error.
        switch (quality) {
            // 坚定：+1 revive token
            case DETERMINATION -> {
                // Revive tokens are stored through SoulQualityManager for a ServerPlayer only; any
                // other Player instance gets nothing from this case.
                if (player instanceof ServerPlayer sp) {
                    SoulQualityManager.addReviveTokens(sp, 1);
                }
            }
            // 善良：full heal
            case KINDNESS -> player.m_21153_(player.m_21233_());
            // 勇气：strength + speed for 30s
            case COURAGE -> {
                // Durations are in ticks at 20 per second, so 600 is 30 s; amplifier 1 is effect
                // level II.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1));
            }
            // 正义：resistance for 30s
            case JUSTICE -> player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
            // 真诚：cleanse debuffs + 60s absorption
            case INTEGRITY -> {
                // The active effects are copied first because removing an effect while iterating
                // the live collection would modify it mid-loop.
                for (MobEffectInstance instance : new ArrayList<>(player.m_21220_())) {
                    if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                        player.m_21195_(instance.m_19544_());
                    }
                }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 1));
            }
            // 耐心：regeneration for 20s
            case PATIENCE -> player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
            // 毅力：fire resistance + water breathing for 60s
            case PERSEVERANCE -> {
                // Amplifier 0 gives level I, and 1200 ticks is 60 s at 20 ticks per second.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1200, 0));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 1200, 0));
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The quality name is nested as a translatable argument so each language renders its own
        // wording.
        tooltip.add(Component.m_237110_(
                "tooltip.determination_extractor_mod_1789827457.soul_quality",
                Component.m_237115_(quality.translationKey())
        ).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.soul_use")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
