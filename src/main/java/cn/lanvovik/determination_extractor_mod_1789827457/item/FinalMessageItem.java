/*
 * Runs a dash that ends by taking the user and whatever it touches below the world, and counts
 * void deaths toward a one-time reward. Use, in the air or on a block, refuses while a dash runs
 * or when the DanmuJijiItem eye check fails; otherwise startDash stores an end time, launches the
 * player and sets a cooldown for players who are not free casters. tickDash must be called per
 * tick from elsewhere. It keeps the velocity and, on the first hittable entity nearby, clears the
 * dash and calls dragIntoAbyss. dragIntoAbyss teleports both below the world and kills them
 * through applyAbyssDeath, skipping immune players. onVoidDeath counts void deaths and gives one
 * item at ten.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 最终讯息
 * <p>
 * CD 5s；右键沿朝向水平冲刺，冲刺中接触到的第一个可命中实体
 * 与使用者一同被拖入深渊并死亡（创造、旁观与永久神玩家免疫）。
 * <p>
 * 累计坠入虚空 10 次后自动获得 1 把。
 */
public class FinalMessageItem extends Item {

    /**
     * With DASH_SPEED reapplied each tick, an unobstructed dash covers roughly 14 × 1.8 ≈ 25
     * blocks.
     */
    public static final int DASH_TICKS = 14;
    public static final double DASH_SPEED = 1.8;
    /**
     * 100 ticks, 5 seconds, skipped for free casters.
     */
    public static final int DASH_COOLDOWN_TICKS = 100;

    /**
     * Absolute end time in the player's persistent data; isDashing and tickDash both treat 0 as no
     * dash.
     */
    private static final String DASH_END = "dex_final_message_dash_end";
    /**
     * Kept in SoulQualityManager.persisted data, not in getPersistentData like DASH_END.
     */
    public static final String VOID_DEATHS_KEY = "dex_final_message_void_deaths";
    public static final String GRANTED_KEY = "dex_final_message_granted";
    /** 坠入虚空累计达到该次数后自动获得 */
    public static final int VOID_DEATHS_REQUIRED = 10;

    public FinalMessageItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // isDashing blocks reuse while a dash is running, separately from the item cooldown.
        if (!(player instanceof ServerPlayer sp) || isDashing(player)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!DanmuJijiItem.requiresEye(player)) return InteractionResultHolder.m_19100_(stack);

        startDash(sp);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || isDashing(player)) {
            return InteractionResult.FAIL;
        }
        if (!DanmuJijiItem.requiresEye(player)) return InteractionResult.FAIL;
        startDash(sp);
        player.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    private static void startDash(ServerPlayer player) {
        ServerLevel server = (ServerLevel) player.m_9236_();
        player.getPersistentData().m_128356_(DASH_END, server.m_46467_() + DASH_TICKS);

        Vec3 dir = horizontalLook(player);
        // The vertical 0.12 gives a small lift at launch; from then on tickDash multiplies
        // vertical speed by 0.1 every tick.
        player.m_20334_(dir.f_82479_ * DASH_SPEED, 0.12, dir.f_82481_ * DASH_SPEED);
        player.f_19864_ = true;

        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            player.m_36335_().m_41524_(ModItems.FINAL_MESSAGE.get(), DASH_COOLDOWN_TICKS);
        }

        server.m_8767_(ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.05);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    public static boolean isDashing(Player player) {
        long end = player.getPersistentData().m_128454_(DASH_END);
        // Reports false as soon as the end time is reached, even before tickDash has removed the
        // key.
        return end > 0L && player.m_9236_().m_46467_() < end;
    }

    private static void clearDash(ServerPlayer player) {
        player.getPersistentData().m_128473_(DASH_END);
    }

    /** 冲刺逐 tick 处理：维持速度并检测接触目标。 */
    public static void tickDash(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long end = data.m_128454_(DASH_END);
        // Nothing runs for players without a stored end time.
        if (end <= 0L || !(player.m_9236_() instanceof ServerLevel server)) return;
        // The key is cleared on the first tick at or past the end, so later calls return at the
        // check above.
        if (server.m_46467_() >= end) {
            clearDash(player);
            return;
        }

        Vec3 dir = horizontalLook(player);
        // Horizontal speed is rebuilt from the current view each tick, so turning steers the dash,
        // while vertical speed is cut to a tenth, flattening falls and jumps.
        player.m_20334_(dir.f_82479_ * DASH_SPEED, player.m_20184_().f_82480_ * 0.1, dir.f_82481_ * DASH_SPEED);
        player.f_19864_ = true;
        server.m_8767_(ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                8, 0.3, 0.4, 0.3, 0.04);

        AABB box = player.m_20191_().m_82400_(1.0);
        List<LivingEntity> candidates = server.m_6443_(LivingEntity.class, box,
                e -> e != player && canHit(player, e));
        if (candidates.isEmpty()) return;

        // The first entry of the returned list is taken as it comes; nothing here sorts the
        // candidates by distance.
        LivingEntity target = candidates.get(0);
        // The dash is cleared before the drag so one contact triggers only one drag.
        clearDash(player);
        dragIntoAbyss(player, target);
    }

    private static boolean canHit(Player player, LivingEntity entity) {
        if (entity instanceof Player other) {
            // 旁观 / 创造 / 永久神玩家不可命中；同组玩家不可命中
            return !other.m_5833_() && !other.m_7500_()
                    && !PermanentGod.isPermanentGod(other)
                    && !TrialManager.isSameGroup(player, other);
        }
        // A non-player entity is skipped only when its dex_owner string equals the user's
        // m_20149_() value; any other value leaves it hittable.
        String owner = entity.getPersistentData().m_128461_("dex_owner");
        return !player.m_20149_().equals(owner);
    }

    /** 将目标与使用者传送至两者连线中点的世界底部以下，并令其死亡。 */
    private static void dragIntoAbyss(ServerPlayer player, LivingEntity target) {
        ServerLevel server = (ServerLevel) player.m_9236_();
        // 落点取两者连线中点
        double x = (player.m_20185_() + target.m_20185_()) * 0.5;
        // Example: the user at z = 0 and the target at z = 3 both land at z = 1.5, in the same
        // column.
        double z = (player.m_20189_() + target.m_20189_()) * 0.5;
        // 深渊：世界最低建筑高度以下 24 格
        double abyssY = server.m_141937_() - 24.0;

        server.m_8767_(ParticleTypes.f_235898_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                40, 0.4, 0.6, 0.4, 0.02);
        server.m_6263_(null, x, player.m_20186_(), z,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.5F);

        // The target is moved whatever its state; the user is moved 0.5 above it only when not
        // immune, so an immune user stays in place.
        target.m_6021_(x, abyssY, z);
        if (!isImmune(player)) {
            player.m_6021_(x, abyssY + 0.5, z);
        }
        target.f_19864_ = true;
        player.f_19864_ = true;

        // The user is passed as the source for the target's death, and null for the user's own
        // death.
        applyAbyssDeath(target, player);
        if (!isImmune(player)) {
            applyAbyssDeath(player, null);
        }
    }

    /**
     * 创造 / 旁观 / 永久神玩家免疫深渊之死。
     */
    private static boolean isImmune(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return false;
        return player.m_7500_() || player.m_5833_() || PermanentGod.isPermanentGod(player);
    }

    /**
     * 坠入深渊之死。
     * <p>
     * 玩家生命归零并以坠出世界的伤害来源死亡；
     * 其他实体受到等同最大生命 ×100 再加 100 的穿透伤害。
     */
    private static void applyAbyssDeath(LivingEntity entity, @Nullable Entity source) {
        if (isImmune(entity)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            player.m_21153_(0F);
            player.m_6667_(player.m_269291_().m_269341_());
            return;
        }
        // Example: max health 20 gives 20 × 100 + 100 = 2100 damage; the added 100 keeps the
        // amount at least 100.
        CombatHelper.applyBypassingDamage(entity,
                entity.m_21233_() * 100F + 100F, source);
    }

    /**
     * 坠入虚空时计数；累计达阈值自动获得最终讯息。
     */
    public static void onVoidDeath(ServerPlayer player) {
        CompoundTag data = SoulQualityManager.persisted(player);
        // Once GRANTED_KEY is set the counter stops rising, so the item is given once for each
        // persisted data set.
        if (data.m_128471_(GRANTED_KEY)) return;
        int deaths = data.m_128451_(VOID_DEATHS_KEY) + 1;
        data.m_128405_(VOID_DEATHS_KEY, deaths);
        // Example: the ninth void death stores 9 and returns; the tenth stores 10, sets
        // GRANTED_KEY and gives the item.
        if (deaths < VOID_DEATHS_REQUIRED) return;

        data.m_128379_(GRANTED_KEY, true);
        ItemStack stack = new ItemStack(ModItems.FINAL_MESSAGE.get());
        // When m_36054_ returns false, the stack is passed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.final_message_obtained"), false);
    }

    /**
     * Zeroes the vertical part of the view so the dash stays level; the fallback covers a view
     * pointing nearly straight up or down, where x and z are close to 0 and could not be
     * normalized usefully.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 view = player.m_20154_();
        Vec3 horizontal = new Vec3(view.f_82479_, 0.0, view.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4) {
            horizontal = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        return horizontal.m_82541_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.final_message")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
