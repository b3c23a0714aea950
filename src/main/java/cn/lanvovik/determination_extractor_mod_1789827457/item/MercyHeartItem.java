/*
 * Adds MERCY_GRANT mercy through MercyManager to every living entity in a box around the user,
 * skipping the user and mercy-locked entities. Any entity whose returned mercy reaches 100 is
 * spared through BranchItem.spare. A 200-tick cooldown is checked before and set after. Both steps
 * are skipped for callers that DeterminationExtractorItem.isFreeCaster accepts. The particles,
 * sound and status message play on every successful use, even when nothing is in range.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 慈悲之心：右键为周围范围内除使用者外的生物增加 20 点仁慈，仁慈满值时立即饶恕。
 */
public class MercyHeartItem extends Item {

    /** 一次使用施加的仁慈值。 */
    public static final int MERCY_GRANT = 20;
    /** 范围：在碰撞箱基础上 XZ 各扩 5.5，Y 扩 5.0。 */
    private static final double RADIUS_XZ = 5.5;
    private static final double RADIUS_Y = 5.0;
    /** 使用冷却（tick）：10 秒。 */
    public static final int COOLDOWN_TICKS = 200;

    public MercyHeartItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // Only server players in a server level go on. After this, a caster who is not free and is
        // still cooling down fails with no effect.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // 冷却（自由施法者豁免）
        if (!cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem.isFreeCaster(player)
                && player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        // The box is grown from the user's bounding box, not from a center point. A 0.6 × 1.8
        // player box becomes 11.6 wide and 11.8 tall.
        AABB area = player.m_20191_().m_82377_(RADIUS_XZ, RADIUS_Y, RADIUS_XZ);
        // 范围内除使用者外所有存活且未被仁慈锁定的生物
        List<LivingEntity> targets = sl.m_6443_(LivingEntity.class, area,
            e -> e != player && e.m_6084_() && !MercyManager.isMercyLocked(e));
        // The target list is built before any sparing happens, so sparing one entity does not
        // change which others are processed.
        for (LivingEntity e : targets) {
            // The threshold test uses the value addMercy returns. A result of 100 or more spares
            // the entity in this same use.
            int after = MercyManager.addMercy(e, MERCY_GRANT);
            MercyManager.spawnHearts(sl, e, 8);
            // 仁慈满值的生物立即饶恕
            if (after >= 100) BranchItem.spare(sp, e);
        }

        // 施法特效：玩家周围的仁慈粒子与音效
        sl.m_8767_(ParticleTypes.f_123750_,
            player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.6, player.m_20189_(),
            40, 0.6, 0.6, 0.6, 0.03);
        // The effects and the message below, along with the cooldown, run even when the target
        // list was empty.
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.4f);
        sp.m_5661_(Component.m_237115_(
            "message.determination_extractor_mod_1789827457.mercy_heart_used"), true);

        // 施法冷却（自由施法者豁免）
        if (!cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem.isFreeCaster(player)) {
            // The cooldown starts only after all targets have been handled.
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack s, @Nullable Level l, List<Component> c, TooltipFlag f) {
        // Adds a single light-purple translated line to the tooltip.
        c.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.mercy_heart")
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override public boolean m_5812_(ItemStack s) { return true; }
}
