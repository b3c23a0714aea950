/*
 * Counts a player's deaths to boss-like entities separately for each entity type, hands out this
 * item on every fifth death to the same type, and runs a timed server-side cutscene for a player
 * who can use it. The cutscene starts from onPlayerDamaged when predicted health falls below half,
 * or from tick for creative players and permanent gods. tick must then run every server tick to
 * hold the pose, send subtitle lines, give the dual blade and finally set the second-phase flag.
 * All cutscene and phase state sits in the player's persistent data under the *_KEY constants, so
 * startCutscene, tick and reset work together only through those keys and SoundLoopManager.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/** 《诸法无我·不灭苦恼神》——悲剧再次上演。
 *
 * 装备后，需佩戴 JudgmentEye 或为 PermanentGod 才可使用。
 *   · 被同一种 BOSS 击杀每累计5次 → 获得本物品
 *   · 玩家血量首次降至50%以下时触发剧情：
 *     1. 强制玩家趴下 680 ticks
 *     2. SoundLoopManager 循环播放 DLG（1001 ticks）
 *     3. tick 0 起每 70 tick 下发一行台词，共 9 行（tick 0 ~ 560）
 *     4. tick 620: 给予DualBladeItem
 *     5. tick 680: 剧情结束，启动第二阶段
 *   posture payload:
 *     - setForcedPose(SWIMMING) per tick
 *     - player.m_6858_(false) per tick   -> stops sprinting
 *     - player.m_20256_(ZERO) per tick   -> zeroes velocity
 *
 * 第二阶段（dex_tragedy_phase = true）：
 *   · 反击：以玩家攻击力对攻击者造成 2 次伤害
 */
public class TragedyRepeatsItem extends Item {

    /** Cutscene duration in server ticks. */
    public static final int CUTSCENE_TICKS    = 680;
    /** Interval between each subtitle line (ticks). */
    public static final int LINE_INTERVAL_TICKS = 70;
    /** Total subtitle lines. */
    public static final int LINE_COUNT        = 9;
    /** Tick at which the dual blades are awarded. */
    public static final int BLADE_TICK        = 620;
    /** 反击命中概率（50%）。 */
    public static final float PARRY_CHANCE    = 0.5f;
    /** 获得本物品所需的同类BOSS击杀次数。 */
    public static final int KILLS_REQUIRED    = 5;
    /** dlg.ogg 时长（ticks）。 */
    public static final int DLG_LOOP_TICKS    = 1001; // 50.05s

    public TragedyRepeatsItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    /** 装备判定：Curios 槽内。 */
    public static boolean isEquipped(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.TRAGEDY_REPEATS.get());
    }

    /** 能用：装备 + （佩戴 JudgmentEye / 永久神）。永久神不需要佩戴。 */
    public static boolean isUsable(LivingEntity entity) {
        if (!isEquipped(entity)) return false;
        // A permanent god skips the JudgmentEye requirement, but the item must still be equipped
        // because the equip check runs first.
        if (entity instanceof ServerPlayer godPlayer && PermanentGod.isPermanentGod(godPlayer)) return true;
        return JudgmentEyeItem.isWorn(entity);
    }

    // ── 状态 NBT Keys ─────────────────────────────────────────────────────────

    /** 剧情已播放完毕，第二阶段已激活。 */
    public static final String PHASE_KEY      = "dex_tragedy_phase";
    /** 剧情 gameTime 起点（0=未开始）。用服务器 gameTime 算进度。 */
    public static final String CUTSCENE_KEY   = "dex_tragedy_cutscene";
    /** 上一已播放的剧情行索引（-1=未播放首行）。 */
    public static final String LINE_KEY       = "dex_tragedy_line";
    /** 双刀已授予标记。 */
    public static final String BLADE_KEY      = "dex_tragedy_blade";
    /** BOSS击杀计数前缀（后接实体注册名）。 */
    public static final String BOSS_KILL_PREFIX = "dex_boss_kill_";

    // ── 工具方法 ──────────────────────────────────────────────────────────────

    public static boolean hasSecondPhase(Player player) {
        return player.getPersistentData().m_128471_(PHASE_KEY);
    }

    /**
     * startCutscene stores the game time here and tick removes the key at the end, and only a
     * value above 0 counts as active.
     */
    public static boolean isInCutscene(Player player) {
        return player.getPersistentData().m_128454_(CUTSCENE_KEY) > 0;
    }

    /** 判断生物是否属于 BOSS（#forge:bosses 标签或血量≥100）。 */
    public static boolean isBoss(LivingEntity entity) {
        return entity.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || entity.m_21233_() >= 100.0f;
    }

    // ── 击杀追踪 ──────────────────────────────────────────────────────────────

    /**
     * 玩家被BOSS击杀时调用——按BOSS类型记录击杀次数，同类每满5次获得本物品。
     * 计数存于持久化数据中。
     */
    public static void onPlayerKilledBy(ServerPlayer player, @Nullable Entity sourceEntity) {
        // Deaths to the player itself, to non-living sources, or to entities that isBoss rejects
        // are not counted.
        if (!(sourceEntity instanceof LivingEntity boss) || boss == player || !isBoss(boss)) return;
        CompoundTag p = SoulQualityManager.persisted(player);
        // The key ends with the text for the boss's type, so each type keeps its own counter.
        // These counters live in the tag from SoulQualityManager.persisted, not in
        // getPersistentData where the cutscene keys are kept.
        String key = BOSS_KILL_PREFIX + EntityType.m_20613_(boss.m_6095_());
        int count = p.m_128451_(key) + 1;
        p.m_128405_(key, count);
        // The counter is never reset, so the item is handed out again at 5, 10 and 15 deaths. For
        // example, a count of 7 gives progress 2, shown as 2 of 5.
        int progress = count % KILLS_REQUIRED;
        if (progress == 0) {
            ItemStack drop = new ItemStack(ModItems.TRAGEDY_REPEATS.get());
            // The stack is passed to m_36176_ only when m_36054_ returns false for it.
            if (!player.m_150109_().m_36054_(drop)) player.m_36176_(drop, false);
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.tragedy_granted"), false);
        } else {
            player.m_5661_(
                    Component.m_237110_("message.determination_extractor_mod_1789827457.tragedy_progress",
                            progress, KILLS_REQUIRED),
                    true); // action bar
        }
    }

    // ── 剧情触发：受伤检测 ──

    /**
     * 玩家即将受到伤害时调用。
     *
     * <p>血量首次降至50%以下时触发剧情。</p>
     *
     * @param player    受击玩家（服务端）
     * @param amount    伤害值
     * @param cancelled 为 true 时不做处理
     */
    public static void onPlayerDamaged(ServerPlayer player, float amount, boolean cancelled) {
        if (cancelled || !isUsable(player)) return;
        // Once the second phase is set or a cutscene is running, later damage is ignored, so the
        // cutscene starts only once until reset clears the keys.
        if (hasSecondPhase(player) || isInCutscene(player)) return;

        // 触发判断：受击伤害后剩余血量为正且严格小于最大血量 50%。
        float predicted = player.m_21223_() - amount;
        // Example with 20 from m_21233_ and 12 from m_21223_: a hit of 3 predicts 9, which is
        // below 10 and starts the cutscene. A hit of 12 predicts 0 and does not, so a killing blow
        // never starts it.
        if (predicted > 0 && predicted < player.m_21233_() * 0.5f) {
            startCutscene(player);
        }
    }

    /** 启动剧情。 */
    public static void startCutscene(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        ServerLevel sl = (ServerLevel) player.m_9236_();

        // 记录剧情起点（用 server gameTime）
        tag.m_128356_(CUTSCENE_KEY, sl.m_46467_());
        tag.m_128405_(LINE_KEY, -1);
        tag.m_128379_(BLADE_KEY, false);

        // 立即强制 SWIMMING pose
        player.setForcedPose(Pose.SWIMMING);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        // 入场音效
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0f, 0.7f);

        // DLG 循环播放
        SoundLoopManager.start(player, ModSounds.DLG, DLG_LOOP_TICKS);
    }

    // ── 每 tick 驱动 ──────────

    /**
     * 服务端 playerTick 驱动：
     * 1. 创造模式 / 永久神满足条件时直接开始剧情
     * 2. 行字幕按服务器计时下发
     * 3. 每 tick 强锁 forcedPose + velocity 归零
     * 4. BLADE_TICK：双刀授予 + 粒子
     * 5. 剧情结束：forcedPose 清除 + DLG 停 + 状态写入
     */
    public static void tick(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();

        // Creative players and permanent gods start the cutscene here without taking damage. The
        // phase and in-cutscene checks keep it from restarting on every tick.
        if (!hasSecondPhase(player) && !isInCutscene(player) && isUsable(player)
                && (player.m_7500_() || PermanentGod.isPermanentGod(player))) {
            startCutscene(player);
        }

        long startTime = tag.m_128454_(CUTSCENE_KEY);
        // With no cutscene running, nothing below applies, including the pose lock.
        if (startTime <= 0L) return;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;

        // elapsed is measured from the stored start game time, so progress follows game time
        // rather than the number of calls.
        long elapsed = sl.m_46467_() - startTime;

        // ── Force posture every tick ──
        player.setForcedPose(Pose.SWIMMING);
        player.m_6858_(false);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        // ── Subtitle playback ────
        // line i is sent at startTick + i * LINE_INTERVAL_TICKS
        int expectedLine = (int) (elapsed / LINE_INTERVAL_TICKS);
        if (expectedLine < LINE_COUNT && expectedLine > tag.m_128451_(LINE_KEY)) {
            tag.m_128405_(LINE_KEY, expectedLine);
            player.m_213846_(Component.m_237115_(
                    "dialogue.determination_extractor_mod_1789827457.tragedy." + expectedLine));
        }

        // ── 双刀授予 ──────────────────────────────────────────────────────
        if (!tag.m_128471_(BLADE_KEY) && elapsed >= BLADE_TICK) {
            // The flag is set first so the blade is given once per run, even though elapsed stays
            // at or above 620 for every remaining tick.
            tag.m_128379_(BLADE_KEY, true);
            ItemStack blade = new ItemStack(ModItems.DUAL_BLADE.get());
            if (!player.m_150109_().m_36054_(blade)) player.m_36176_(blade, false);
            // 不清除 forcedPose / 不停 DLG —— 剧情视觉要继续放完音轨。下面 elapsed>=CUTSCENE_TICKS 那块收尾。
            sl.m_8767_(ParticleTypes.f_123797_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    30, 0.4, 0.4, 0.4, 0.15);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // ── 剧情结束 ──
        if (elapsed >= CUTSCENE_TICKS) {
            // This block runs after the blade check, so a call that jumps past 680 still gives the
            // blade before ending. Removing CUTSCENE_KEY makes the next call return early, and
            // PHASE_KEY stops the start check above from firing again.
            tag.m_128473_(CUTSCENE_KEY);
            tag.m_128473_(LINE_KEY);
            tag.m_128473_(BLADE_KEY);
            tag.m_128379_(PHASE_KEY, true);
            player.setForcedPose(null);
            // The DLG loop was started for 1001 ticks and is stopped here at 680.
            SoundLoopManager.stop(player);
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.tragedy_phase"), false);
        }
    }

    // ── 第二阶段：反击 ──────────────────────────────

    /**
     * 反击攻击者：以玩家攻击力（至少 1）连续造成 2 次伤害。
     */
    public static void counterAttack(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        float baseDmg = (float) player.m_21133_(Attributes.f_22281_);
        // An attack value of 0 or less is replaced by 1. For example, a player with 0 still deals
        // 1 on each of the two hits, 2 in total.
        if (baseDmg <= 0) baseDmg = 1f;
        for (int hit = 0; hit < 2; hit++) {
            // Clearing the invulnerability window lets the second hit land.
            target.f_19802_ = 0;
            target.m_6469_(player.m_269291_().m_269075_(player), baseDmg);
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.2f);
        sl.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 2, 0.3, 0.3, 0.3, 0.0);
    }

    // ── 工具 ──

    /** 清除全部剧情与阶段状态。 */
    public static void reset(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // PHASE_KEY is cleared too, so after reset the damage trigger can start the cutscene
        // again, and for creative players or permanent gods so can the tick check.
        tag.m_128473_(PHASE_KEY);
        tag.m_128473_(CUTSCENE_KEY);
        tag.m_128473_(LINE_KEY);
        tag.m_128473_(BLADE_KEY);
        player.setForcedPose(null);
        SoundLoopManager.stop(player);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.tragedy_repeats")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
