/*
 * Implements a hammer item that pulls a judge and a living target into a walled arena built high
 * above a fixed spot far from spawn, then drops a giant sword on the target to halve its max
 * health or execute it. All session state lives in the judge's persistent data, keyed by the jd_
 * constants: startJudgment writes it, tickJudgment reads it every tick, and endSession restores
 * both entities before clear wipes it. A strike is two-phase: strike spawns the sword and sets
 * PENDING, and tickJudgment moves it down through tickSword until applySentence runs on landing.
 * Guard armor stands and the sword are tracked by UUID strings so they can be found and removed
 * later.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 审判之锤：对生物使用 —— 把自己与目标带进审判场并锁住目标。
 * 在场内使用 —— 目标头顶落下一把圣剑；落下时削去目标一半血量上限，上限过低则处决。
 * 潜行使用 —— 结束审判并返回原处。
 */
public class JudgmentHammerItem extends Item {

    /**
     * Keys in the judge's persistent data; IN_HALL marks an active session, and clear removes
     * every one of these keys together when the session ends.
     */
    private static final String IN_HALL = "jd_in_hall";
    private static final String TARGET = "jd_target";
    private static final String SWORD = "jd_sword";
    private static final String STRIKE_START = "jd_strike_start";
    /**
     * True while a sword is falling, so strike refuses to spawn a second one until tickSword has
     * landed the first.
     */
    private static final String PENDING = "jd_pending";
    private static final String END_AT = "jd_end";
    /**
     * Absolute game time after which tickJudgment ends the session; a missing key reads as 0,
     * which the timeout > 0 check treats as no limit.
     */
    private static final String TIMEOUT = "jd_timeout";
    /**
     * Judge position and view saved at start; endSession sends the judge back to this pose.
     */
    private static final String RET_X = "jd_ret_x", RET_Y = "jd_ret_y", RET_Z = "jd_ret_z";
    private static final String RET_YAW = "jd_ret_yaw", RET_PITCH = "jd_ret_pitch";
    /**
     * Target position at start; endSession puts a living target back here.
     */
    private static final String TGT_X = "jd_tgt_x", TGT_Y = "jd_tgt_y", TGT_Z = "jd_tgt_z";

    // 两个守卫盔甲架的 UUID
    private static final String STAND_A = "jd_stand_a";
    private static final String STAND_B = "jd_stand_b";

    /**
     * Written on the executed target's own data right before it is killed, so clear never removes
     * it.
     */
    public static final String EXECUTED_KEY = "jd_executed";

    /** 玩家犯人身上的标记键。 */
    public static final String PRISONER_KEY = "jd_prisoner";

    /** 守卫盔甲架与犯人在 X、Z 方向上的偏移。 */
    private static final double GUARD_OFFSET = 2.0;

    /**
     * Arena centre in block coordinates; both judge and target are teleported relative to this
     * point, and the arena reaches HALL_RADIUS blocks from it in X and Z.
     */
    private static final int HALL_X = 16000;
    private static final int HALL_Z = 16000;
    private static final int HALL_RADIUS = 7;
    private static final int OVERWORLD_HALL_Y = 200;
    private static final int NETHER_HALL_Y = 100;

    /**
     * Ticks the sword takes to fall; tickSword uses elapsed / SWORD_FALL_TICKS as the
     * interpolation fraction.
     */
    private static final int SWORD_FALL_TICKS = 20;
    // 圣剑起始高度：目标头顶之上的距离
    private static final double SWORD_DROP = 12.0;
    /**
     * Uniform scale written into the sword display's transformation.
     */
    private static final float SWORD_SCALE = 6.0f;
    private static final long SESSION_TICKS = 6000;
    /**
     * Ticks to wait after the target is dead or missing before the session ends on its own.
     */
    private static final int RETURN_DELAY = 40;
    /**
     * Loop length handed to SoundLoopManager.start together with the judgment sound.
     */
    private static final int SHENPAN_LOOP_TICKS = 1070;

    public JudgmentHammerItem(Properties props) {
        super(props);
    }

    /**
     * Use in the air: on the server, sneaking ends the session and otherwise starts a strike, but
     * only while the judge is in the hall; outside it the judge just gets a hint.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client reports a sided success without touching any state; all session logic runs on
        // the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player instanceof ServerPlayer sp) {
            if (isInHall(player)) {
                if (player.m_6144_()) {
                    endSession(sp, true);
                } else {
                    strike(sp);
                }
            } else {
                message(sp, "judgment_hint");
            }
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        // A server-side Player that is not a ServerPlayer passes and does nothing.
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Use on a block acts like use in the air, but only inside the hall; outside it the call
     * passes so normal block interaction proceeds.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (context.m_43725_().f_46443_) {
            // The client cannot read the server's session flags reliably, so it only reports
            // success when its own copy of the data says the player is in the hall.
            return player != null && isInHall(player) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!isInHall(player)) return InteractionResult.PASS;
        if (player.m_6144_()) {
            endSession(sp, true);
        } else {
            strike(sp);
        }
        player.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    /**
     * Right-clicking an entity: returns true when the click was used to act on a session or to
     * start one, false when nothing happened.
     */
    public boolean onEntityInteract(ServerPlayer player, Entity target, InteractionHand hand) {
        // Inside the hall the clicked entity is ignored, and the click acts like any other hammer
        // use.
        if (isInHall(player)) {
            if (player.m_6144_()) {
                endSession(player, true);
            } else {
                strike(player);
            }
            player.m_6674_(hand);
            return true;
        }
        // Only a living entity other than the judge can be judged.
        if (target instanceof LivingEntity living && living.m_6084_() && living != player) {
            // 旁观者不可审判；创造模式玩家只有创造模式或永恒上帝的审判者才能审判
            boolean creativeJudge = player.m_7500_() || PermanentGod.isPermanentGod(player);
            if (living instanceof Player lp) {
                if (lp.m_5833_() || (lp.m_7500_() && !creativeJudge)) return false;
            }
            // 永恒上帝不可被审判
            if (living instanceof ServerPlayer vp && PermanentGod.isPermanentGod(vp)) return false;
            // The session only starts when DanmuJijiItem.requiresEye returns true for the judge.
            if (!DanmuJijiItem.requiresEye(player)) return false;
            boolean started = startJudgment(player, living);
            if (started) player.m_6674_(hand);
            return started;
        }
        return false;
    }

    /**
     * Reads the flag from the judge's persistent data, where a missing key reads as false.
     */
    public static boolean isInHall(Player player) {
        return player.getPersistentData().m_128471_(IN_HALL);
    }

    /** 是否为审判中的犯人。 */
    public static boolean isPrisoner(Player player) {
        return player.getPersistentData().m_128471_(PRISONER_KEY);
    }

    // ---------------------------------------------------------------------
    // 进入
    // ---------------------------------------------------------------------

    private static boolean startJudgment(ServerPlayer judge, LivingEntity target) {
        // A judge already in a session cannot start a second one, which stops the saved return
        // pose from being overwritten.
        if (isInHall(judge)) return false;
        if (!(judge.m_9236_() instanceof ServerLevel level)) return false;

        CompoundTag data = judge.getPersistentData();
        data.m_128347_(RET_X, judge.m_20185_());
        data.m_128347_(RET_Y, judge.m_20186_());
        data.m_128347_(RET_Z, judge.m_20189_());
        data.m_128350_(RET_YAW, judge.m_146908_());
        data.m_128350_(RET_PITCH, judge.m_146909_());
        // Stores the target's UUID as text; later lookups go through resolve, so a target that is
        // unloaded or in another level simply resolves to null.
        data.m_128359_(TARGET, target.m_20149_());
        data.m_128347_(TGT_X, target.m_20185_());
        data.m_128347_(TGT_Y, target.m_20186_());
        data.m_128347_(TGT_Z, target.m_20189_());
        data.m_128379_(IN_HALL, true);
        // The session length comes from ModConfig; SESSION_TICKS is not used here.
        data.m_128356_(TIMEOUT, level.m_46467_() + ModConfig.judgementHallSessionTicks());
        data.m_128379_(PENDING, false);
        // 玩家犯人挂上标记
        if (target instanceof Player) {
            target.getPersistentData().m_128379_(PRISONER_KEY, true);
        }

        int hy = hallY(level);
        // Loads the chunk at the arena centre before buildHall places blocks and entities there.
        level.m_46745_(new BlockPos(HALL_X, hy, HALL_Z));
        buildHall(level);

        judge.m_20331_(true);
        // Judge stands five blocks from the target at yaw 180, which faces negative Z, straight
        // toward the prisoner at the centre.
        judge.m_8999_(level, HALL_X + 0.5, hy, HALL_Z + 5.5, 180.0f, 0.0f);

        HardstoneItem.abortExecution(judge);

        if (target instanceof Mob mob) {
            // Makes the mob persistent so it is not despawned while held in the arena.
            mob.m_21530_();
        }
        placeAt(level, target, HALL_X + 0.5, hy, HALL_Z + 0.5, 0.0f, 0.0f);
        target.m_5616_(0.0f);
        // Freezes the target right away instead of waiting for the first tick, so it cannot move
        // between the teleport and tickJudgment.
        control(target);
        // 让犯人显形
        reveal(judge, level, target);
        spawnGuards(level, judge, target);

        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8f, 1.4f);
        level.m_8767_(ParticleTypes.f_123760_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            40, 0.4, 0.6, 0.4, 0.3);

        message(judge, "judgment_start");
        // Starts the looping judgment sound for the judge; endSession stops it.
        SoundLoopManager.start(judge, ModSounds.SHENPAN, SHENPAN_LOOP_TICKS);
        return true;
    }

    // ---------------------------------------------------------------------
    // 落刀
    // ---------------------------------------------------------------------

    private static void strike(ServerPlayer judge) {
        // Spawns the sword over the target's head and records when it started; the blow itself
        // lands later, in tickSword.
        CompoundTag data = judge.getPersistentData();
        if (data.m_128471_(PENDING)) return;
        if (!(judge.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = resolveLiving(level, data.m_128461_(TARGET));
        // Does nothing if the stored target is gone or dead, leaving the session to its return
        // countdown.
        if (target == null || !target.m_6084_()) return;

        data.m_128379_(PENDING, true);
        long now = level.m_46467_();
        data.m_128356_(STRIKE_START, now);

        // 圣剑：放大的物品展示实体
        Display.ItemDisplay sword = new Display.ItemDisplay(EntityType.f_268643_, level);
        CompoundTag ddTag = new CompoundTag();
        ddTag.m_128359_("billboard", "center");
        ddTag.m_128405_("interpolation_duration", 0);
        ddTag.m_128365_("transformation", scaleTransform(SWORD_SCALE));
        sword.m_20258_(ddTag);
        sword.m_6034_(target.m_20185_(), swordStartY(target), target.m_20189_());
        sword.m_141942_(0).m_142104_(new ItemStack(Items.f_42393_));
        level.m_7967_(sword);
        // The sword's UUID is saved so tickSword can move it each tick and endSession can remove
        // it if the session ends mid-fall.
        data.m_128359_(SWORD, sword.m_20148_().toString());

        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0f, 0.5f);
        message(judge, "judgment_swing");
    }

    /**
     * Moves the sword down linearly from swordStartY to the target's mid-height. For a target 1.8
     * tall with feet at Y 200, from is 213.8 and to is 200.9; at elapsed 10, t is 0.5 and the
     * sword sits at 207.35.
     */
    private static void tickSword(ServerPlayer judge, CompoundTag data, ServerLevel level,
                                  LivingEntity target, long now) {
        if (!data.m_128471_(PENDING)) return;
        long elapsed = now - data.m_128454_(STRIKE_START);
        // The clamp keeps the sword at mid-height even if ticks were skipped and elapsed is
        // already past the fall time.
        double t = Mth.m_14008_(elapsed / (double) SWORD_FALL_TICKS, 0.0, 1.0);

        // The sword may have been removed by other means; in that case the sentence still lands on
        // schedule, just without the visual.
        Entity sword = resolve(level, data.m_128461_(SWORD));
        if (sword != null) {
            double from = swordStartY(target);
            double to = target.m_20186_() + target.m_20206_() * 0.5;
            sword.m_6034_(target.m_20185_(), Mth.m_14139_(t, from, to), target.m_20189_());
        }

        if (elapsed < SWORD_FALL_TICKS) return;

        // 落下：清掉剑，执刑
        if (sword != null) {
            level.m_8767_(ParticleTypes.f_123813_,
                sword.m_20185_(), sword.m_20186_(), sword.m_20189_(), 3, 0.2, 0.2, 0.2, 0.0);
            sword.m_146870_();
        }
        // PENDING and the sword keys are cleared before the sentence is applied, so a new strike
        // is allowed afterwards whatever the outcome.
        data.m_128379_(PENDING, false);
        data.m_128473_(STRIKE_START);
        data.m_128473_(SWORD);

        applySentence(judge, target, level);
    }

    /**
     * Halves the target's max health, or executes it when the halved value would fall under 2 (any
     * max below 4). Max 20 gives penalty 10 and leaves 10, so only the cap is cut; max 3 gives
     * penalty 1.5 and leaves 1.5, which is lethal.
     */
    private static void applySentence(ServerPlayer judge, LivingEntity target, ServerLevel level) {
        // 同组试炼成员不可被审判
        if (target instanceof ServerPlayer tp && TrialManager.isSameGroup(judge, tp)) {
            message(judge, "judgment_cut");
            return;
        }
        // 永恒上帝不可被审判
        if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) {
            message(judge, "judgment_cut");
            return;
        }
        float max = target.m_21233_();
        float penalty = max * 0.5f;
        boolean lethal = max - penalty < 2.0f;

        level.m_8767_(ParticleTypes.f_123766_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
            12, 0.4, 0.3, 0.4, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0f, 0.6f);

        // The cut goes through DeterminationHelper; newMax is read back afterwards so the code
        // acts on what actually changed.
        DeterminationHelper.addMaxHealthPenalty(target, -penalty);
        float newMax = target.m_21233_();

        // 未致死且上限确实下降 → 只削一半血量上限，不执刑
        if (!lethal && !(newMax >= max)) {
            // 当前血量不超过新上限
            if (target.m_21223_() > newMax) target.m_21153_(newMax);
            message(judge, "judgment_cut");
            return;
        }

        // 执刑前的免死判定
        if (target instanceof ServerPlayer tp && CombatHelper.tryNegateExecution(tp)) {
            message(judge, "judgment_cut");
            return;
        }

        // 执刑
        level.m_8767_(ParticleTypes.f_123812_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // 标记为被处决
        target.getPersistentData().m_128379_(EXECUTED_KEY, true);
        // The target's inventory and effects are cleared before the kill.
        CombatHelper.clearInventoryAndBuffs(target);
        target.m_6074_();

        message(judge, "judgment_execute");
    }

    /**
     * The sword starts SWORD_DROP blocks above the top of the target's head.
     */
    private static double swordStartY(LivingEntity target) {
        return target.m_20186_() + SWORD_DROP + target.m_20206_();
    }

    // ---------------------------------------------------------------------
    // 会话 tick
    // ---------------------------------------------------------------------

    public static void tickJudgment(ServerPlayer player) {
        // Runs every tick for a player; it returns at once unless that player is a judge in an
        // active session.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(IN_HALL)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // A dead or spectating judge ends the session immediately.
        if (!player.m_6084_() || player.m_5833_()) {
            endSession(player, true);
            return;
        }
        // Applies invulnerability again each tick in case something else cleared it during the
        // session.
        if (!player.m_20147_()) player.m_20331_(true);

        long now = level.m_46467_();
        long timeout = data.m_128454_(TIMEOUT);
        if (timeout > 0 && now > timeout) {
            endSession(player, true);
            return;
        }

        LivingEntity target = resolveLiving(level, data.m_128461_(TARGET));
        // On the first tick with no living target, END_AT is set RETURN_DELAY ticks ahead; the
        // session ends once game time reaches it. END_AT is not reset here if the target
        // reappears.
        if (target == null || !target.m_6084_()) {
            long endAt = data.m_128454_(END_AT);
            if (endAt <= 0) data.m_128356_(END_AT, now + RETURN_DELAY);
            else if (now >= endAt) endSession(player, true);
            return;
        }

        // Freeze, position and facing are applied again every tick so outside effects on the
        // prisoner do not last.
        control(target);
        holdInPlace(level, target);
        facePrisoner(player, target);
        // Shows the prisoner's health and max health, each rounded, on the judge's action bar.
        player.m_5661_(
            Component.m_237113_("HP " + Math.round(target.m_21223_()) + "/" + Math.round(target.m_21233_())),
            true);

        // The sword is advanced last, after the target has been put back in place, so its X and Z
        // follow the target's held position.
        tickSword(player, data, level, target, now);
    }

    /** 让犯人的头/身体始终转向你。 */
    private static void facePrisoner(ServerPlayer judge, LivingEntity target) {
        // Worked case: the judge 5 blocks toward +Z gives dx 0, dz 5, atan2 90°, yaw 0, which
        // faces +Z toward the judge.
        double dx = judge.m_20185_() - target.m_20185_();
        double dz = judge.m_20189_() - target.m_20189_();
        double dy = (judge.m_20186_() + judge.m_20192_()) - (target.m_20186_() + target.m_20192_());
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // 等价于 MC 的 atan2(-dx, dz)
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));

        target.m_146922_(yaw);
        target.m_5616_(yaw);
        target.m_5618_(yaw);
        target.m_146926_(pitch);
        // 玩家的视角需通过连接同步
        if (target instanceof ServerPlayer sp && sp.f_8906_ != null) {
            // A player's view is set through a connection teleport to the current spot; without
            // it, the server-side rotation alone would not turn the player's camera.
            sp.f_8906_.m_9774_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), yaw, pitch);
        }
    }

    /**
     * Disables mob AI and stops its path, makes the target visible and vulnerable, turns off
     * gravity, zeroes motion and fall distance, and marks it so the change is sent to clients.
     */
    private static void control(LivingEntity target) {
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        target.m_6842_(false);
        target.m_20331_(false);
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_19864_ = true;
    }

    /**
     * 揭露：解除犯人的隐身与无敌，移除无头效果并通知周围客户端，
     * 再向审判者发送犯人的传送包以刷新位置。
     */
    private static void reveal(ServerPlayer viewer, ServerLevel level, LivingEntity target) {
        // Clears invisibility and invulnerability like control does, and also removes the headless
        // effect and tells tracking clients it is gone.
        target.m_6842_(false);
        target.m_20331_(false);
        if (target.m_21023_(ModEffects.EXEC_HEADLESS.get())) {
            target.m_21195_(ModEffects.EXEC_HEADLESS.get());
            level.m_7726_().m_8394_(target,
                new ClientboundRemoveMobEffectPacket(target.m_19879_(), ModEffects.EXEC_HEADLESS.get()));
        }
        target.f_19864_ = true;
        // Only the judge gets the teleport packet, so the judge's client sees the prisoner at its
        // new arena position.
        viewer.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(target));
    }

    /**
     * Only players need this, because frozen mobs have no AI or gravity; a player more than 0.25
     * blocks (squared 0.0625) from the centre is teleported back.
     */
    private static void holdInPlace(ServerLevel level, LivingEntity target) {
        if (target instanceof ServerPlayer sp) {
            double cx = HALL_X + 0.5, cy = hallY(level), cz = HALL_Z + 0.5;
            if (sp.m_20275_(cx, cy, cz) > 0.0625) {
                sp.m_8999_(level, cx, cy, cz, sp.m_146908_(), sp.m_146909_());
            }
        }
    }

    /**
     * Restores AI and gravity that control turned off, but leaves visibility and invulnerability
     * as they are.
     */
    private static void unfreeze(LivingEntity target) {
        if (target instanceof Mob mob) mob.m_21557_(false);
        target.m_20242_(false);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_19864_ = true;
    }

    /**
     * Dismounts first so the target is not left on a vehicle; players go through the player
     * teleport that also updates their client, and other entities are moved directly.
     */
    private static void placeAt(ServerLevel level, LivingEntity target,
                                double x, double y, double z, float yaw, float pitch) {
        target.m_8127_();
        if (target instanceof ServerPlayer sp) {
            sp.m_8999_(level, x, y, z, yaw, pitch);
        } else {
            target.m_7678_(x, y, z, yaw, pitch);
        }
        target.m_183634_();
        target.f_19864_ = true;
    }

    // ---------------------------------------------------------------------
    // 两个无敌的守卫盔甲架，站在犯人两侧并面向犯人。
    // ---------------------------------------------------------------------

    private static void spawnGuards(ServerLevel level, ServerPlayer judge, LivingEntity target) {
        // Clears any earlier guards first so repeated sessions do not stack armor stands, then
        // places one guard on each diagonal of the prisoner.
        CompoundTag data = judge.getPersistentData();
        removeGuards(level, data);
        double px = target.m_20185_(), py = target.m_20186_(), pz = target.m_20189_();
        // 在犯人的两个对角方向各隔 GUARD_OFFSET 放一个
        placeGuard(level, data, STAND_A, px - GUARD_OFFSET, py, pz - GUARD_OFFSET, target);
        placeGuard(level, data, STAND_B, px + GUARD_OFFSET, py, pz + GUARD_OFFSET, target);
    }

    /**
     * Yaw is atan2(-(tx - x), tz - z) so the stand faces the target; guard A at (-2, -2) from the
     * target gives atan2(-2, 2) = -45°.
     */
    private static void placeGuard(ServerLevel level, CompoundTag data, String key,
                                   double x, double y, double z, LivingEntity target) {
        ArmorStand stand = new ArmorStand(EntityType.f_20529_, level);
        float yaw = (float) Math.toDegrees(Math.atan2(-(target.m_20185_() - x), target.m_20189_() - z));
        stand.m_7678_(x, y, z, yaw, 0.0f);
        stand.m_5616_(yaw);
        stand.m_5618_(yaw);
        stand.m_31675_(true);
        stand.m_20331_(true);
        stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
        stand.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
        stand.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
        stand.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        stand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42393_));
        level.m_7967_(stand);
        data.m_128359_(key, stand.m_20148_().toString());
    }

    /**
     * Removes the two stands by their saved UUIDs, then removes every armor stand in a box
     * reaching 9 blocks out from the arena centre and from 2 below to 7 above the hall floor, so
     * stands whose UUIDs were lost are cleared too.
     */
    private static void removeGuards(ServerLevel level, CompoundTag data) {
        removeGuard(level, data, STAND_A);
        removeGuard(level, data, STAND_B);
        int hy = hallY(level);
        AABB box = new AABB(HALL_X - 9, hy - 2, HALL_Z - 9, HALL_X + 9, hy + 7, HALL_Z + 9);
        for (ArmorStand s : level.m_45976_(ArmorStand.class, box)) s.m_146870_();
    }

    /**
     * The key is removed whether or not the entity was found.
     */
    private static void removeGuard(ServerLevel level, CompoundTag data, String key) {
        Entity e = resolve(level, data.m_128461_(key));
        if (e != null) e.m_146870_();
        data.m_128473_(key);
    }

    // ---------------------------------------------------------------------
    // 退出 / 清理
    // ---------------------------------------------------------------------

    private static void endSession(ServerPlayer player, boolean teleportPlayer) {
        // Stops the sound loop before checking the session flag, so the loop stops even when no
        // session is active.
        CompoundTag data = player.getPersistentData();
        SoundLoopManager.stop(player);
        if (!data.m_128471_(IN_HALL)) return;
        // Outside a server level nothing can be restored, so only the keys are cleared.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            clear(data);
            return;
        }

        double rx = data.m_128459_(RET_X);
        double ry = data.m_128459_(RET_Y);
        double rz = data.m_128459_(RET_Z);
        float yaw = data.m_128457_(RET_YAW);
        float pitch = data.m_128457_(RET_PITCH);

        player.m_20331_(false);
        player.f_19789_ = 0.0f;
        // On logout the judge is moved without the teleport call or message, so the saved position
        // is where they will be when they return.
        if (teleportPlayer) {
            player.m_8999_(level, rx, ry, rz, yaw, pitch);
            message(player, "judgment_end");
        } else {
            player.m_7678_(rx, ry, rz, yaw, pitch);
        }

        LivingEntity target = resolveLiving(level, data.m_128461_(TARGET));
        if (target != null) {
            // The prisoner mark is removed from any resolvable target, dead or alive, but only a
            // living one is unfrozen and sent back.
            target.getPersistentData().m_128473_(PRISONER_KEY);
        }
        if (target != null && target.m_6084_()) {
            unfreeze(target);
            placeAt(level, target,
                data.m_128459_(TGT_X), data.m_128459_(TGT_Y), data.m_128459_(TGT_Z),
                target.m_146908_(), target.m_146909_());
        }

        Entity sword = resolve(level, data.m_128461_(SWORD));
        if (sword != null) sword.m_146870_();
        removeGuards(level, data);

        clear(data);
    }

    /**
     * A logging-out prisoner ends every session in its level that targets it, checked over a
     * snapshot of the player list; a logging-out judge ends its own session without a teleport.
     */
    public static void onPlayerLogout(Player player) {
        if (player instanceof ServerPlayer pp && isPrisoner(pp) && pp.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer judge : List.copyOf(level.m_6907_())) {
                if (isInHall(judge) && pp.m_20149_().equals(judge.getPersistentData().m_128461_(TARGET))) {
                    endSession(judge, true);
                }
            }
        }
        if (!isInHall(player) || !(player instanceof ServerPlayer sp)) return;
        endSession(sp, false);
    }

    /**
     * Removes only the judge-side keys; PRISONER_KEY and EXECUTED_KEY on the target are handled
     * elsewhere.
     */
    private static void clear(CompoundTag data) {
        data.m_128473_(IN_HALL);
        data.m_128473_(TARGET);
        data.m_128473_(SWORD);
        data.m_128473_(STRIKE_START);
        data.m_128473_(PENDING);
        data.m_128473_(END_AT);
        data.m_128473_(TIMEOUT);
        data.m_128473_(RET_X); data.m_128473_(RET_Y); data.m_128473_(RET_Z);
        data.m_128473_(RET_YAW); data.m_128473_(RET_PITCH);
        data.m_128473_(TGT_X); data.m_128473_(TGT_Y); data.m_128473_(TGT_Z);
        data.m_128473_(STAND_A);
        data.m_128473_(STAND_B);
    }

    /**
     * The Nether uses a lower base height, and the result is capped 10 below the level's build
     * limit. With a build limit of 256, the overworld value is min(200, 246) = 200.
     */
    private static int hallY(Level level) {
        int base = level.m_46472_() == Level.f_46429_ ? NETHER_HALL_Y : OVERWORLD_HALL_Y;
        return Math.min(base, level.m_151558_() - 10);
    }

    /**
     * Builds a 15×15 arena around the centre: six air layers above the floor, a solid floor one
     * block below the standing height, 4-high perimeter walls, and at each (±6, ±6) corner a
     * 5-high pillar topped by a lamp block.
     */
    private static void buildHall(ServerLevel level) {
        int floor = hallY(level) - 1;
        int r = HALL_RADIUS;
        BlockState stone = Blocks.f_50735_.m_49966_();
        BlockState wall = Blocks.f_50375_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = 1; dy <= 6; dy++) {
                    level.m_46597_(pos.m_122178_(HALL_X + dx, floor + dy, HALL_Z + dz), air);
                }
            }
        }
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                level.m_46597_(pos.m_122178_(HALL_X + dx, floor, HALL_Z + dz), stone);
            }
        }
        for (int dy = 1; dy <= 4; dy++) {
            for (int d = -r; d <= r; d++) {
                level.m_46597_(pos.m_122178_(HALL_X + d, floor + dy, HALL_Z - r), wall);
                level.m_46597_(pos.m_122178_(HALL_X + d, floor + dy, HALL_Z + r), wall);
                level.m_46597_(pos.m_122178_(HALL_X - r, floor + dy, HALL_Z + d), wall);
                level.m_46597_(pos.m_122178_(HALL_X + r, floor + dy, HALL_Z + d), wall);
            }
        }
        BlockState pillar = Blocks.f_50333_.m_49966_();
        BlockState lamp = Blocks.f_50386_.m_49966_();
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                int px = HALL_X + sx * 6, pz = HALL_Z + sz * 6;
                for (int dy = 1; dy <= 5; dy++) level.m_46597_(pos.m_122178_(px, floor + dy, pz), pillar);
                level.m_46597_(pos.m_122178_(px, floor + 6, pz), lamp);
            }
        }
    }

    /**
     * Display transformation NBT with no translation, identity quaternions (0, 0, 0, 1) for both
     * rotations, and the same scale on every axis.
     */
    private static CompoundTag scaleTransform(float s) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("translation", floats(0, 0, 0));
        tag.m_128365_("left_rotation", floats(0, 0, 0, 1));
        tag.m_128365_("scale", floats(s, s, s));
        tag.m_128365_("right_rotation", floats(0, 0, 0, 1));
        return tag;
    }

    /**
     * Wraps each value in a FloatTag, in order, as the display transformation lists expect.
     */
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.m_128566_(v));
        return list;
    }

    /**
     * Returns null unless the UUID resolves to a living entity.
     */
    @Nullable
    private static LivingEntity resolveLiving(ServerLevel level, String uuid) {
        Entity e = resolve(level, uuid);
        return e instanceof LivingEntity living ? living : null;
    }

    /**
     * Empty or missing keys read as an empty string and give null; malformed UUID text is caught
     * and also gives null; otherwise the level looks up the entity among those loaded in it.
     */
    @Nullable
    private static Entity resolve(ServerLevel level, String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        try {
            return level.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Sends a translated message under the mod's message prefix to the action bar rather than
     * chat.
     */
    private static void message(ServerPlayer player, String key) {
        player.m_5661_(
            Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }

    /**
     * Adds one gray translated tooltip line.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.time_of_judgment")
            .m_130940_(ChatFormatting.GRAY));
    }
}
