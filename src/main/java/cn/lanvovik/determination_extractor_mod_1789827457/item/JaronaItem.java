package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * JARONA — dash kick.
 *
 * Throws the wielder forward; the first living target touched is kicked flying and the
 * wielder bounces back. Permanent gods and entities under the God effect can't be hit.
 *
 * Cooldown 200 ticks, skipped for free casters.
 */
public class JaronaItem extends Item {

    public static final int COOLDOWN_TICKS = 200;
    private static final int DASH_TICKS = 12;

    private static final double DASH_SPEED = 1.6;      // forward launch
    private static final double RECOIL_SPEED = 1.7;    // bounce back on impact
    private static final double KNOCK_SPEED = 2.1;     // how hard the target is kicked away

    private static final String DASH_END = "dex_jarona_dash_end";
    private static final float IMPACT_DAMAGE = 20.0F;

    public JaronaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        if (!tryStart(sp)) return InteractionResultHolder.m_19100_(stack);
        sp.m_6674_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.FAIL;
        if (!tryStart(sp)) return InteractionResult.FAIL;
        sp.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    private boolean tryStart(ServerPlayer player) {
        // A use during an active dash fails instead of restarting the timer.
        if (isDashing(player)) return false;
        boolean free = DeterminationExtractorItem.isFreeCaster(player);
        if (!free && player.m_36335_().m_41519_(this)) return false;
        startDash(player);
        return true;
    }

    private static void startDash(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Stores the absolute game tick at which the dash ends. A missing key reads as 0, which
        // means not dashing. A dash started at tick 1000 ends at 1012, so it is active on ticks
        // 1000 to 1011.
        player.getPersistentData().m_128356_(DASH_END, level.m_46467_() + DASH_TICKS);
        Vec3 dir = horizontalLook(player);
        player.m_20334_(dir.f_82479_ * DASH_SPEED, 0.1, dir.f_82481_ * DASH_SPEED);
        player.f_19864_ = true;
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            // This is a static context with no `this`, so the cooldown is keyed on the registered
            // item.
            player.m_36335_().m_41524_(ModItems.JARONA.get(), COOLDOWN_TICKS);
        }
        level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.JARONA.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        SoundLoopManager.playBound(player, ModSounds.JARONA, SoundSource.PLAYERS);
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.2f),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30,
                0.4, 0.6, 0.4, 0.05);
    }

    public static boolean isDashing(Player player) {
        long end = player.getPersistentData().m_128454_(DASH_END);
        // The end > 0 test excludes players who never dashed, whose missing key reads as 0.
        return end > 0L && player.m_9236_().m_46467_() < end;
    }

    /** Per-tick: steers the wielder, kicks the first living target hit, recoils the wielder. */
    public static void tickDash(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        long end = tag.m_128454_(DASH_END);
        // Dash logic runs only on the server, and only while an end tick is stored.
        if (end <= 0L || !(player.m_9236_() instanceof ServerLevel level)) return;
        if (level.m_46467_() >= end) {
            // Removing the key on expiry turns both isDashing and this method off until the next
            // use.
            tag.m_128473_(DASH_END);
            return;
        }

        Vec3 dir = horizontalLook(player);
        // Horizontal speed is overwritten every tick, so it stays at DASH_SPEED for the whole
        // dash. Vertical speed is cut to 10% each tick, which keeps the wielder close to level
        // flight.
        player.m_20334_(dir.f_82479_ * DASH_SPEED, player.m_20184_().f_82480_ * 0.1, dir.f_82481_ * DASH_SPEED);
        // Player movement is client-driven, so the new velocity only reaches the client because
        // hurtMarked is set.
        player.f_19864_ = true;

        // Permanent gods smash a 3-wide, 2-tall, 3-deep column along the path.
        if (PermanentGod.isPermanentGod(player)) {
            // This runs on every dash tick, so a 12-tick dash clears a tunnel along its whole
            // path.
            smashPath(level, player, dir);
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.0f),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 8, 0.3, 0.4, 0.3, 0.04);

        // sweep for the first living target; permanent gods and godded entities are skipped
        AABB box = player.m_20191_().m_82400_(0.9);
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, box,
                e -> e != player && canHit(e));
        if (!hits.isEmpty()) {
            // No distance sort is done, so the target is whichever entity the query returns first,
            // not necessarily the nearest one.
            LivingEntity target = hits.get(0);
            // kick the target clean away
            target.m_20334_(dir.f_82479_ * KNOCK_SPEED, 0.45, dir.f_82481_ * KNOCK_SPEED);
            target.f_19864_ = true;
            impact(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
            // impact damage — × 7 while LEND-fused
            float impact = IMPACT_DAMAGE * (LendPowerManager.isFused(player) ? 7.0F : 1f);
            target.m_6469_(player.m_269291_().m_269075_(player), impact);
            // a hit refunds the cooldown
            player.m_36335_().m_41527_(ModItems.JARONA.get());
            recoil(player, dir);
            // Ending the dash here limits each dash to one target and stops the block check below.
            tag.m_128473_(DASH_END);
            return;
        }

        // no living target — the first solid block ahead stops the dash
        for (double stepY : new double[]{0.2, 1.2}) {
            BlockPos front = BlockPos.m_274561_(
                    player.m_20185_() + dir.f_82479_ * 0.7, player.m_20186_() + stepY, player.m_20189_() + dir.f_82481_ * 0.7);
            BlockState state = level.m_8055_(front);
            // Blocks without a collision shape do not stop the dash.
            if (!state.m_60795_() && !state.m_60812_(level, front).m_83281_()) {
                if (LendPowerManager.isFused(player)) {
                    // LEND fusion: a big 3x3x3 volume of blocks ahead all launch as one
                    launchVolume(level, front, dir);
                } else {
                    // normal Jarona: only the nearest breakable block gets launched
                    if (state.m_60800_(level, front) >= 0 && !state.m_155947_()) {
                        FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, front, state);
                        falling.m_20334_(dir.f_82479_ * KNOCK_SPEED, 0.5, dir.f_82481_ * KNOCK_SPEED);
                        falling.f_19864_ = true;
                    }
                }
                impact(level, player.m_20185_() + dir.f_82479_, player.m_20186_() + 1.0, player.m_20189_() + dir.f_82481_);
                recoil(player, dir);
                tag.m_128473_(DASH_END);
                return;
            }
        }
    }

    /**
     * Permanent-god wall-breaker: a 3-wide × 2-tall × 3-long column directly in front of the
     * dasher. Every breakable block in the column gets knocked forward as falling blocks.
     */
    private static void smashPath(ServerLevel level, ServerPlayer player, Vec3 dir) {
        // horizontal axis perpendicular to the dash (for the 3-wide × 2-tall cross section)
        Vec3 right = new Vec3(dir.f_82481_, 0.0, -dir.f_82479_);
        // far = 0 is the cell at the wielder's own position, so blocks the wielder stands inside
        // are also launched.
        for (int far = 0; far <= 2; far++) {          // 3 deep  (0,1,2 blocks ahead)
            for (int side = -1; side <= 1; side++) {  // 3 wide
                for (int top = 0; top <= 1; top++) {  // 2 tall
                    // Coordinates are floored to block cells. On diagonal dashes, neighbouring
                    // offsets can round into the same cell or skip one.
                    BlockPos p = BlockPos.m_274561_(
                            player.m_20185_() + dir.f_82479_ * far + right.f_82479_ * side,
                            player.m_20186_() + top,
                            player.m_20189_() + dir.f_82481_ * far + right.f_82481_ * side);
                    BlockState st = level.m_8055_(p);
                    if (st.m_60795_() || st.m_60812_(level, p).m_83281_()) continue;
                    if (st.m_60800_(level, p) < 0 || st.m_155947_()) continue;
                    FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, p, st);
                    falling.m_20334_(dir.f_82479_ * KNOCK_SPEED, 0.6, dir.f_82481_ * KNOCK_SPEED);
                    falling.f_19864_ = true;
                }
            }
        }
    }

    /**
     * LEND fusion Jarona: launches a big 3x3x3 volume of blocks in front of the dasher
     * as one wave. Taller than the 2-tall permanent-god column.
     */
    private static void launchVolume(ServerLevel level, BlockPos front, Vec3 dir) {
        Vec3 right = new Vec3(dir.f_82481_, 0.0, -dir.f_82479_);
        for (int side = -1; side <= 1; side++) {          // 3 wide
            for (int top = -1; top <= 1; top++) {         // 3 tall
                for (int far = 0; far <= 2; far++) {      // 3 deep
                    // Offsets start from the centre of front, so each step of 1 lands in the
                    // adjacent cell. top runs from one below front to one above it.
                    BlockPos p = BlockPos.m_274561_(
                            front.m_123341_() + 0.5 + right.f_82479_ * side + dir.f_82479_ * far,
                            front.m_123342_() + 0.5 + top,
                            front.m_123343_() + 0.5 + right.f_82481_ * side + dir.f_82481_ * far);
                    BlockState st = level.m_8055_(p);
                    if (st.m_60795_() || st.m_60812_(level, p).m_83281_()) continue;
                    if (st.m_60800_(level, p) < 0 || st.m_155947_()) continue;
                    FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, p, st);
                    falling.m_20334_(dir.f_82479_ * KNOCK_SPEED, 0.5, dir.f_82481_ * KNOCK_SPEED);
                    falling.f_19864_ = true;
                }
            }
        }
    }

    /** The kick can't touch permanent gods or entities under the God effect. */
    private static boolean canHit(LivingEntity entity) {
        if (entity.m_5833_() || entity.m_21224_()) return false;
        // Only server players are checked for permanent-god status.
        if (entity instanceof ServerPlayer victim
                && PermanentGod.isPermanentGod(victim)) return false;
        if (entity.m_21023_(ModEffects.GOD.get())) return false;
        return true;
    }

    /** Bounces the wielder back from the impact. */
    private static void recoil(ServerPlayer player, Vec3 dir) {
        // permanent gods never bounce back
        if (PermanentGod.isPermanentGod(player)) return;
        // a godded wielder can't be kicked back
        if (player.m_21023_(ModEffects.GOD.get())) return;
        // This sends the wielder back opposite to the dash, slightly upward.
        player.m_20334_(-dir.f_82479_ * RECOIL_SPEED, 0.35, -dir.f_82481_ * RECOIL_SPEED);
        player.f_19864_ = true;
    }

    private static void impact(ServerLevel level, double x, double y, double z) {
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.4f),
                x, y, z, 25, 0.4, 0.4, 0.4, 0.08);
    }

    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When looking straight up or down, the flattened look is nearly zero (length below 0.01).
        // Body yaw then supplies the direction.
        if (flat.m_82556_() < 1.0E-4) {
            flat = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        // This must be a unit vector so that DASH_SPEED is the real speed of 1.6 blocks per tick
        // in any direction.
        return flat.m_82541_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.jarona")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
