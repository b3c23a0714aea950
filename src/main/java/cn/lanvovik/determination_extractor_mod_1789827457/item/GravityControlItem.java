/*
 * Flings a living target away from the user and upward. The target is either found by a
 * line-of-sight ray of RAY_RANGE blocks or passed to the public cast. cast re-checks the judgment
 * eye and canTarget, then charges STAMINA_COST and marks combat before flinging. Code outside the
 * item use can therefore call it without repeating those checks. canTarget decides who is immune.
 * fling sets the target's velocity to FLING_HORIZONTAL along the horizontal user-to-target
 * direction and FLING_UP upward, then plays particles and a sound.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 重力皇帝专属 —— 视线命中目标，将其背离使用者方向击飞高空。*/
public class GravityControlItem extends Item {

    public static final float STAMINA_COST = 10.0f;
    public static final double RAY_RANGE = 10.0;
    public static final double FLING_HORIZONTAL = 5.0; // 向后（背离使用者）
    public static final double FLING_UP = 2.0;         // 向上

    public GravityControlItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // A missing eye and a missing or invalid target are each refused here before cast, so no
        // stamina is taken when there is no target.
        if (!JudgmentEyeItem.isWorn(sp)) { msg(sp, ".gravity_needs_eye"); return InteractionResultHolder.m_19100_(stack); }
        LivingEntity target = raycastTarget(sp);
        if (target == null || !canTarget(sp, target)) { msg(sp, ".gravity_no_target"); return InteractionResultHolder.m_19100_(stack); }
        if (!cast(sp, target)) return InteractionResultHolder.m_19100_(stack);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 公共结算：对目标施以重力击飞。成功返回 true。*/
    public static boolean cast(ServerPlayer sp, LivingEntity target) {
        // The same checks run again, so cast gives the same messages and refusals when called
        // directly with a target that was not found by the raycast.
        if (!JudgmentEyeItem.isWorn(sp)) { msg(sp, ".gravity_needs_eye"); return false; }
        if (!canTarget(sp, target)) { msg(sp, ".gravity_no_target"); return false; }
        if (!StaminaManager.consumeAbility(sp, STAMINA_COST)) { msg(sp, ".gravity_no_stamina"); return false; }
        StaminaManager.markCombat(sp);
        fling(sp, target);
        return true;
    }

    /**
     * Returns false for the user, for any target where m_21224_ or m_5833_ is true, and for
     * players who are permanent gods. A creative player is immune unless the user is creative or a
     * permanent god. Trial partners in the same group are also immune. Otherwise, any entity whose
     * persisted "dex_owner" string equals the user's m_20149_ value is excluded, while entities
     * with no owner or another owner can be targeted.
     */
    public static boolean canTarget(ServerPlayer sp, LivingEntity target) {
        if (target == sp || target.m_21224_() || target.m_5833_()) return false;
        if (target instanceof ServerPlayer otherPlayer) {
            if (PermanentGod.isPermanentGod(otherPlayer)) return false;
            if (otherPlayer.m_7500_() && !sp.m_7500_() && !PermanentGod.isPermanentGod(sp)) return false;
            // 同组伙伴不可被击飞
            if (TrialManager.isSameGroup(sp, otherPlayer)) return false;
        }
        CompoundTag data = target.getPersistentData();
        return !data.m_128441_("dex_owner") || !data.m_128461_("dex_owner").equals(sp.m_20149_());
    }

    /** 背离使用者方向（水平）击飞 + 向上飞起 */
    private static void fling(ServerPlayer sp, LivingEntity target) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        // The direction runs from the user to the target, so the push is away from the user. Only
        // its horizontal part is kept, so height difference does not weaken the knockback.
        Vec3 dir = target.m_20182_().m_82546_(sp.m_20182_());
        Vec3 horizontal = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A target standing right on the user's X/Z has no horizontal direction, so the look
        // vector's horizontal part is used. If that is also near zero because the user looks
        // straight up or down, +Z is the last fallback.
        if (horizontal.m_82556_() < 1e-4) {
            Vec3 look = sp.m_20154_();
            horizontal = new Vec3(look.f_82479_, 0, look.f_82481_);
        }
        if (horizontal.m_82556_() < 1e-4) horizontal = new Vec3(0, 0, 1); // 极端兜底
        horizontal = horizontal.m_82541_();

        // For example, a target 3 blocks along X and 4 along Z normalizes to (0.6, 0.8) and gets
        // velocity (3, 2, 4). The velocity is replaced outright, not added to the target's current
        // motion.
        target.m_20334_(horizontal.f_82479_ * FLING_HORIZONTAL, FLING_UP, horizontal.f_82481_ * FLING_HORIZONTAL);
        target.f_19864_ = true;
        target.f_19789_ = 0f;

        sl.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 20, 0.3, 0.3, 0.3, 0.08);
        sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.GRAVITY_CONTROL.get(),
                SoundSource.PLAYERS, 1f, 1.0f);
    }

    /** 视线射线检测：沿视线寻找最近命中的生物 */
    @Nullable
    private static LivingEntity raycastTarget(ServerPlayer sp) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return null;
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(RAY_RANGE));

        // 粗筛：沿视线扫出候选生物
        AABB scan = sp.m_20191_().m_82369_(look.m_82490_(RAY_RANGE)).m_82400_(1.0);
        LivingEntity best = null;
        // 距离平方上限
        double bestDist = 100.0;
        // The candidate box is the user's bounding box stretched 10 blocks along the look and
        // grown by 1. Each living candidate's box, grown by 0.3, is clipped against the segment
        // from the eye to end.
        for (Entity e : sl.m_45933_(sp, scan)) {
            if (!(e instanceof LivingEntity le)) continue;
            AABB box = le.m_20191_().m_82400_(0.3);
            // The candidate with the smallest squared distance to its hit point wins. The starting
            // bound of 100 equals RAY_RANGE squared, so a hit exactly 10 blocks away is not
            // counted.
            Optional<Vec3> hit = box.m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            double d = eye.m_82557_(hit.get());
            if (d < bestDist) { bestDist = d; best = le; }
        }
        return best;
    }

    /**
     * As in the item-use path, the key must begin with a dot to join the message prefix.
     */
    private static void msg(ServerPlayer sp, String key) {
        sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457" + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.gravity_control")
                .m_130940_(ChatFormatting.BLUE));
    }
}
