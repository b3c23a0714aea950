/*
 * Grants the SUPER_VOID effect for BUFF_TICKS in exchange for two soul items lying near the
 * player, then starts the XUXU sound loop and the cooldown. The use handler first rejects a player
 * on cooldown, then collects live item entities tagged SOULS in a box around the player, checks
 * their combined count and removes exactly two items across them. Creative players and permanent
 * gods skip the soul cost and the cooldown, but still go through the cooldown check.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * SuperVoid：右键获得「大虚无」效果并播放「虚>>」循环音效。
 *
 * 使用前需要玩家附近存在至少 2 个灵魂掉落物（物品标签
 * determination_extractor_mod_1789827457:souls），使用时消耗其中 2 个；之后进入冷却。
 */
public class SuperVoidItem extends Item {
    /** 大虚无效果时长（tick） */
    public static final int BUFF_TICKS = 2400;
    /** 使用后冷却（tick） */
    public static final int COOLDOWN_TICKS = 2400;
    /** 「虚>>」循环音效时长（tick） */
    public static final int XUXU_LOOP_TICKS = 4840;

    /** 灵魂检测半径（格） */
    public static final double SACRIFICE_RADIUS = 2.5;

    /**
     * Tag in the item registry; the entity filter in the use handler matches stacks against it
     * with m_204117_.
     */
    public static final TagKey<Item> SOULS = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("determination_extractor_mod_1789827457", "souls"));

    public SuperVoidItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // A use during cooldown shows a message and stops before any souls are looked at, so
        // nothing is consumed.
        if (player.m_36335_().m_41519_(this)) {
            player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.super_void_cooldown"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // 创造模式 / 不朽上帝：不消耗灵魂，也不进冷却
        boolean free = sp.m_7500_() || PermanentGod.isPermanentGod(sp);

        // 灵魂检测：玩家附近（SACRIFICE_RADIUS 格内）的灵魂物品
        AABB box = player.m_20191_().m_82400_(SACRIFICE_RADIUS);
        // Only entities passing m_6084_ whose stack carries the SOULS tag are collected; the list
        // is built for free players too but read only in the branch below.
        List<ItemEntity> nearby = sl.m_6443_(ItemEntity.class, box,
                ie -> ie.m_6084_() && ie.m_32055_().m_204117_(SOULS));

        if (!free) {
            // Counts soul items across all nearby stacks, so one entity may supply both souls.
            int total = 0;
            for (ItemEntity ie : nearby) total += ie.m_32055_().m_41613_();
            // The count check runs before any removal, so a player with one soul nearby loses
            // nothing.
            if (total < 2) {
                player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.super_void_needs_souls"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // 消耗 2 个灵魂
            int remaining = 2;
            for (ItemEntity ie : nearby) {
                if (remaining <= 0) break;
                ItemStack soul = ie.m_32055_();
                int take = Math.min(remaining, soul.m_41613_());
                remaining -= take;
                sl.m_8767_(ParticleTypes.f_123746_,
                        ie.m_20185_(), ie.m_20186_() + 0.25, ie.m_20189_(),
                        15, 0.2, 0.2, 0.2, 0.02);
                // A fully used stack removes the whole entity; otherwise a copy shrunk by take is
                // set on it instead of editing the held stack in place.
                if (take >= soul.m_41613_()) {
                    ie.m_146870_();
                } else {
                    ItemStack rest = soul.m_41777_();
                    rest.m_41774_(take);
                    ie.m_32045_(rest);
                }
            }
        }

        // The effect is applied only after the souls are paid, with amplifier 0 and both boolean
        // flags false.
        sp.m_7292_(new MobEffectInstance(ModEffects.SUPER_VOID.get(), BUFF_TICKS, 0, false, false));
        sl.m_8767_(ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                50, 0.6, 0.9, 0.6, 0.05);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.5f);
        // 「虚>>」循环音效
        SoundLoopManager.start(sp, ModSounds.XUXU, XUXU_LOOP_TICKS);
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.super_void_active"), true);

        // 创造/不朽上帝不进冷却
        if (!free) player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.super_void")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
