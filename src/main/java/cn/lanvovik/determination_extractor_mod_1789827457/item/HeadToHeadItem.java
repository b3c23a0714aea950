/*
 * Runs a timed one-on-one duel. Using the item on a living entity saves where the user and target
 * stand into the user's persistent data, builds a barrier-walled cube, sets the level's time to
 * sunset and moves both inside. The static tick method, called for the user, ends the session on
 * death, spectating, timeout, or a target that stays missing or dead for RETURN_DELAY ticks.
 * endSession puts both back, and clear wipes the stored keys. All session state lives in that one
 * tag, so start writes it before anything reads isInside, and clear must drop every key start
 * wrote.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "头对头"：对一个生物使用后，把玩家和目标一起传送进远处用屏障方块围成的竞技场，
 * 并把时间设为日落。潜行右键、超时、玩家死亡或目标消失后结束，双方回到原来的位置。
 */
public class HeadToHeadItem extends Item {

    /**
     * Persistent-data keys for the session. start writes all of them except END_AT, which tick
     * writes, and clear removes them together, so a new key must be added to both.
     */
    private static final String INSIDE = "h2h_inside";
    private static final String TARGET = "h2h_target";
    private static final String TIMEOUT = "h2h_timeout";
    private static final String END_AT = "h2h_end";
    private static final String RET_X = "h2h_ret_x";
    private static final String RET_Y = "h2h_ret_y";
    private static final String RET_Z = "h2h_ret_z";
    private static final String RET_YAW = "h2h_ret_yaw";
    private static final String RET_PITCH = "h2h_ret_pitch";
    /** 目标进入竞技场前的位置。 */
    private static final String TGT_X = "h2h_tgt_x";
    private static final String TGT_Y = "h2h_tgt_y";
    private static final String TGT_Z = "h2h_tgt_z";

    /** 竞技场角落的坐标。 */
    private static final int ARENA_X = 17_000;
    private static final int ARENA_Z = 17_000;
    /** 竞技场立方体的边长（格）。 */
    public static final int SIZE = 20;

    /** 主世界等维度中竞技场的底部高度。 */
    private static final int OVERWORLD_Y = 200;
    /** 下界中竞技场的底部高度。 */
    private static final int NETHER_Y = 100;
    /** 日落时刻。 */
    private static final long SUNSET_TIME = 12500L;
    /** 对决的最长持续时间（6000 tick = 5 分钟）。 */
    private static final long SESSION_TICKS = 6000L;
    /** 目标消失后，等待多少 tick 再结束对决。 */
    private static final int RETURN_DELAY = 40;
    /** 循环音效的长度（tick）。 */
    private static final int HEAD_TO_HEAD_LOOP_TICKS = 3_873;

    public HeadToHeadItem(Properties properties) {
        super(properties);
    }

    /**
     * Using the item in the air never starts a duel; starting needs an entity through
     * onEntityInteract. Outside a session this only shows a hint. Inside a session, a use while
     * m_6144_ is true ends it with the shooter teleported back.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer p) {
            if (isInside(player)) {
                // 在竞技场内：潜行右键结束对决，普通右键只给出提示
                if (player.m_6144_()) {
                    endSession(p, true);
                    player.m_6674_(hand);
                    return InteractionResultHolder.m_19090_(stack);
                }
                message(p, "head_to_head_inside");
                return InteractionResultHolder.m_19100_(stack);
            }
            message(p, "head_to_head_hint");
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null || !(player instanceof ServerPlayer p)) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return isInside(player) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        // 对方块使用时，只有在竞技场内潜行才会结束对决
        if (!isInside(player)) return InteractionResult.PASS;
        if (player.m_6144_()) {
            endSession(p, true);
            player.m_6674_(context.m_43724_());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** 对实体使用：在竞技场外开始对决，在竞技场内潜行时结束对决。 */
    public boolean onEntityInteract(ServerPlayer shooter, Entity target, InteractionHand hand) {
        // A session in progress takes priority. Any entity interaction then only ends it or is
        // refused, and never picks a new target, so one shooter has at most one target.
        if (isInside(shooter)) {
            if (shooter.m_6144_()) {
                endSession(shooter, true);
                shooter.m_6674_(hand);
                return true;
            }
            return false;
        }
        if (!(target instanceof LivingEntity living) || !living.m_6084_() || living == shooter) return false;
        // 旁观者不可选；创造模式玩家只有在使用者同为创造或永久神明时才可选
        boolean creativeWielder = shooter.m_7500_() || PermanentGod.isPermanentGod(shooter);
        // By precedence this reads: spectator, OR creative while the wielder is neither creative
        // nor a permanent god. For example, a survival wielder cannot pick a creative player,
        // while a creative wielder can.
        if (living instanceof Player tp && (tp.m_5833_() || tp.m_7500_() && !creativeWielder)) return false;
        // Permanent gods are never valid targets, whatever the wielder is.
        if (living instanceof ServerPlayer gm && PermanentGod.isPermanentGod(gm)) return false;
        if (!DanmuJijiItem.requiresEye(shooter)) return false;
        // The hand swing runs only when start succeeded.
        boolean ok = start(shooter, living);
        if (ok) shooter.m_6674_(hand);
        return ok;
    }

    /**
     * Reads the flag that start sets. A tag without the key reads as false, so players who never
     * used the item count as outside.
     */
    public static boolean isInside(Player player) {
        return player.getPersistentData().m_128471_(INSIDE);
    }

    private static boolean start(ServerPlayer shooter, LivingEntity target) {
        if (isInside(shooter)) return false;
        if (!(shooter.m_9236_() instanceof ServerLevel level)) return false;

        // Return positions are recorded before anything moves, because endSession restores from
        // these values. For the target only the position is saved, not its rotation.
        CompoundTag tag = shooter.getPersistentData();
        tag.m_128347_(RET_X, shooter.m_20185_());
        tag.m_128347_(RET_Y, shooter.m_20186_());
        tag.m_128347_(RET_Z, shooter.m_20189_());
        tag.m_128350_(RET_YAW, shooter.m_146908_());
        tag.m_128350_(RET_PITCH, shooter.m_146909_());
        tag.m_128359_(TARGET, target.m_20149_());
        tag.m_128347_(TGT_X, target.m_20185_());
        tag.m_128347_(TGT_Y, target.m_20186_());
        tag.m_128347_(TGT_Z, target.m_20189_());
        tag.m_128379_(INSIDE, true);
        // Example: a session started at game time 1000 gets a timeout of 7000, and tick ends it on
        // the first tick past that, 7001.
        tag.m_128356_(TIMEOUT, level.m_46467_() + SESSION_TICKS);

        int ay = arenaY(level);
        level.m_46745_(new BlockPos(ARENA_X, ay, ARENA_Z)); // 先加载竞技场所在的区块
        // The arena is rebuilt on every start, which also wipes whatever a previous duel left
        // inside. The result is 2168 barrier shell blocks around 5832 air blocks.
        buildArena(level);
        // This sets the time for the whole level, not just the arena.
        level.m_8615_(SUNSET_TIME);

        // With SIZE 20 the center is 17000 + 10 + 0.5 = 17010.5 on both axes. A y of ay + 1 stands
        // on the barrier floor at ay.
        double centerX = ARENA_X + SIZE / 2.0 + 0.5;
        double centerZ = ARENA_Z + SIZE / 2.0 + 0.5;
        // The shooter starts at z 17004.5, six blocks from the target at the center, facing yaw 0.
        shooter.m_8999_(level, centerX, ay + 1, ARENA_Z + 4.5, 0f, 0f);

        target.m_5616_(0);
        placeAt(level, target, centerX, ay + 1, centerZ, 0f, 0f);

        // Clears any headless effect and pushes the target's new position to the shooter right
        // away.
        reveal(shooter, level, target);

        level.m_6263_(null, centerX, ay, centerZ, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8f, 1.2f);
        level.m_8767_(ParticleTypes.f_123760_, centerX, ay + 1.5, centerZ, 40, 0.4, 0.6, 0.4, 0.3);
        message(shooter, "head_to_head_start");
        SoundLoopManager.start(shooter, ModSounds.HEAD_TO_HEAD, HEAD_TO_HEAD_LOOP_TICKS);
        return true;
    }

    /** 每 tick 调用：检查玩家状态、超时和目标是否仍在，必要时结束对决。 */
    public static void tick(ServerPlayer shooter) {
        CompoundTag tag = shooter.getPersistentData();
        // Returns at once when no session is active, so calling this for every player is cheap.
        if (!tag.m_128471_(INSIDE) || !(shooter.m_9236_() instanceof ServerLevel level)) return;
        if (!shooter.m_6084_() || shooter.m_5833_()) {
            endSession(shooter, true);
            return;
        }
        // 循环音效中断时重新播放
        if (!SoundLoopManager.hasActiveLoop(shooter)) {
            SoundLoopManager.start(shooter, ModSounds.HEAD_TO_HEAD, HEAD_TO_HEAD_LOOP_TICKS);
        }

        long now = level.m_46467_();
        long timeout = tag.m_128454_(TIMEOUT);
        // A stored timeout of 0 or less counts as no limit.
        if (timeout > 0 && now > timeout) {
            endSession(shooter, true);
            return;
        }

        // 目标消失或死亡后，延迟 RETURN_DELAY tick 再结束
        LivingEntity target = resolveLiving(level, tag.m_128461_(TARGET));
        // An END_AT of 0 means no countdown yet. Example: a target first missing at tick 500 sets
        // 540, and the session ends at tick 540 or later.
        if (target == null || !target.m_6084_()) {
            long end = tag.m_128454_(END_AT);
            if (end <= 0) tag.m_128356_(END_AT, now + RETURN_DELAY);
            else if (now >= end) endSession(shooter, true);
        }
    }

    /** 玩家下线时结束对决，只重设位置而不传送。 */
    public static void onPlayerLogout(Player player) {
        if (!isInside(player)) return;
        // Passing false moves the shooter with m_7678_ instead of m_8999_ and sends no end
        // message.
        if (player instanceof ServerPlayer sp) endSession(sp, false);
    }

    /** 结束对决：把玩家和目标送回原位并清除所有记录。 */
    private static void endSession(ServerPlayer shooter, boolean teleportShooter) {
        CompoundTag tag = shooter.getPersistentData();
        // The sound loop is stopped before the guard, so even a stale or half-cleared tag silences
        // it.
        SoundLoopManager.stop(shooter);
        // Without the active flag or a server level there is nothing to restore, but leftover keys
        // are still removed.
        if (!tag.m_128471_(INSIDE) || !(shooter.m_9236_() instanceof ServerLevel level)) {
            clear(tag);
            return;
        }
        double rx = tag.m_128459_(RET_X), ry = tag.m_128459_(RET_Y), rz = tag.m_128459_(RET_Z);
        float yaw = tag.m_128457_(RET_YAW), pitch = tag.m_128457_(RET_PITCH);
        // f_19789_ is reset before the shooter is moved back.
        shooter.f_19789_ = 0;
        if (teleportShooter) {
            shooter.m_8999_(level, rx, ry, rz, yaw, pitch);
            message(shooter, "head_to_head_end");
        } else {
            shooter.m_7678_(rx, ry, rz, yaw, pitch);
        }

        // A target that died or cannot be resolved stays where it is; only the shooter returns.
        LivingEntity target = resolveLiving(level, tag.m_128461_(TARGET));
        if (target != null && target.m_6084_()) {
            // 目标回到进入竞技场前的位置并恢复可见
            placeAt(level, target,
                    tag.m_128459_(TGT_X), tag.m_128459_(TGT_Y), tag.m_128459_(TGT_Z),
                    target.m_146908_(), target.m_146909_());
            reveal(shooter, level, target);
        }
        clear(tag);
    }

    /** 让目标重新可见，移除无头效果，并向观察者同步目标的位置。 */
    private static void reveal(ServerPlayer viewer, ServerLevel level, LivingEntity target) {
        target.m_6842_(false);
        if (target.m_21023_(ModEffects.EXEC_HEADLESS.get())) {
            target.m_21195_(ModEffects.EXEC_HEADLESS.get());
            // The removal is paired with a ClientboundRemoveMobEffectPacket for the target's id,
            // so clients also drop the effect.
            level.m_7726_().m_8394_(target, new ClientboundRemoveMobEffectPacket(
                    target.m_19879_(), ModEffects.EXEC_HEADLESS.get()));
        }
        target.f_19864_ = true;
        // Only the viewing shooter gets this teleport packet, so that client sees the target's new
        // position immediately.
        viewer.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(target));
    }

    /**
     * Removes exactly the twelve keys declared above, END_AT included, and leaves anything else in
     * the tag alone.
     */
    private static void clear(CompoundTag tag) {
        tag.m_128473_(INSIDE);
        tag.m_128473_(TARGET);
        tag.m_128473_(TIMEOUT);
        tag.m_128473_(END_AT);
        tag.m_128473_(RET_X);
        tag.m_128473_(RET_Y);
        tag.m_128473_(RET_Z);
        tag.m_128473_(RET_YAW);
        tag.m_128473_(RET_PITCH);
        tag.m_128473_(TGT_X);
        tag.m_128473_(TGT_Y);
        tag.m_128473_(TGT_Z);
    }

    // ---------------------------------------------------------------------------------------------
    // 竞技场
    // ---------------------------------------------------------------------------------------------

    /** 竞技场的底部高度：下界较低，且不超过维度的高度上限。 */
    private static int arenaY(Level level) {
        // Example: in the nether with a limit of 256 this gives min(100, 256 - 21) = 100. With a
        // limit of 210 in another dimension it gives min(200, 189) = 189, keeping the 20-block
        // cube below the limit.
        int base = level.m_46472_() == Level.f_46429_ ? NETHER_Y : OVERWORLD_Y;
        return Math.min(base, level.m_151558_() - SIZE - 1);
    }

    /** 建造竞技场：外壳为屏障方块，内部填满空气。 */
    private static void buildArena(ServerLevel level) {
        int ay = arenaY(level);
        BlockState barrier = Blocks.f_50375_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Each call writes all 8000 positions of the cube. A position is shell when any of its
        // offsets is 0 or SIZE - 1.
        for (int dx = 0; dx < SIZE; dx++)
            for (int dy = 0; dy < SIZE; dy++)
                for (int dz = 0; dz < SIZE; dz++) {
                    boolean shell = dx == 0 || dx == SIZE - 1 || dy == 0 || dy == SIZE - 1 || dz == 0 || dz == SIZE - 1;
                    level.m_46597_(p.m_122178_(ARENA_X + dx, ay + dy, ARENA_Z + dz), shell ? barrier : air);
                }
    }

    /** 该位置是否为竞技场范围内的屏障方块。 */
    public static boolean isArenaBarrier(Level level, BlockPos pos) {
        // The coordinate bounds are checked first, so the block lookup happens only inside the
        // 20x20x20 cube. The y bounds use this level's arenaY, the same height buildArena uses.
        if (pos.m_123341_() < ARENA_X || pos.m_123341_() >= ARENA_X + SIZE) return false;
        if (pos.m_123343_() < ARENA_Z || pos.m_123343_() >= ARENA_Z + SIZE) return false;
        int ay = arenaY(level);
        if (pos.m_123342_() < ay || pos.m_123342_() >= ay + SIZE) return false;
        return level.m_8055_(pos).m_60713_(Blocks.f_50375_);
    }

    /** 把实体移到指定位置：先下坐骑，玩家用传送，其他实体直接移动，并清除摔落距离。 */
    private static void placeAt(ServerLevel level, LivingEntity entity, double x, double y, double z, float yaw, float pitch) {
        entity.m_8127_();
        // Players are moved through m_8999_ with the level; other living entities use m_7678_ in
        // their current level.
        if (entity instanceof ServerPlayer sp) {
            sp.m_8999_(level, x, y, z, yaw, pitch);
        } else {
            entity.m_7678_(x, y, z, yaw, pitch);
        }
        entity.m_183634_();
        entity.f_19864_ = true;
    }

    @Nullable
    private static LivingEntity resolveLiving(ServerLevel level, String uuid) {
        // Null or empty ids mean no target was stored. A malformed id makes UUID.fromString throw
        // IllegalArgumentException, which also yields null, as does an entity that is not a
        // LivingEntity.
        if (uuid == null || uuid.isEmpty()) return null;
        try {
            Entity e = level.m_8791_(UUID.fromString(uuid));
            return e instanceof LivingEntity living ? living : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static void message(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }

    /**
     * Adds one fixed gray tooltip line, whatever the stack or flag.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.head_to_head").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Returns true for every stack, regardless of its state.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
