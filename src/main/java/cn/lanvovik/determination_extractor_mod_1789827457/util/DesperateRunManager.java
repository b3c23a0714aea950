/*
 * Runs a once-per-life emergency state tied to the DESPERATE_RUN effect. start sets NBT flags,
 * walls off and freezes a chosen attacker, spawns a scaled bone display that flies toward it,
 * applies the effect and plays the theme once. Pin data (attacker, origin, wall snapshot, bone)
 * lives only in the static PINS map keyed by player UUID, while the once-per-life and running
 * flags live in player NBT. Each tick keeps the attacker pinned while the effect lasts; on the
 * first tick after it is gone with RUNNING still set, everything is torn down and a weak period
 * locks horizontal movement until its deadline. onDeath and releaseAll undo pins on death and
 * shutdown.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 决绝逃亡：
 *   • 施加 {@link ModEffects#DESPERATE_RUN}，持续时长来自配置
 *   • 播放 {@code desperate_run_theme}（通过 {@link SoundLoopManager#playOnce}）
 *   • 在攻击者身侧砌一道 5 宽 5 高的墙（只替换空气或可替换方块），并把攻击者禁锢在原地
 *   • 生成一个放大的骨头展示实体，从玩家眼部飞向攻击者
 *
 * 效果结束后：放开攻击者、拆墙（还原原方块）、移除骨头，进入一段配置时长的虚弱期。
 *
 * 每条命只触发一次，靠 {@link #TRIGGERED_KEY}（死亡时清除）。
 */
public final class DesperateRunManager {
    private DesperateRunManager() {}

    public static final int DURATION_TICKS = 1140;   // 57 秒
    public static final int WEAK_TICKS     = 600;    // 30 秒
    public static final float DAMAGE_MULTIPLIER   = 5.0f;
    public static final float UNDEAD_MULTIPLIER   = 10.0f;

    /** 骨头从玩家飞到攻击者所需刻数 */
    private static final int BONE_FLY_TICKS       = 12;
    /** 墙中心相对攻击者的侧向偏移（格） */
    private static final double WALL_SIDE_OFFSET  = 2.0;
    /** 墙半宽（格）—— 总宽 2*WALL_HALF+1 = 5 */
    private static final int    WALL_HALF         = 2;
    /** 墙高（格）—— 5 高 */
    private static final int    WALL_HEIGHT       = 5;

    /**
     * Blocks canTrigger for the rest of the life; only onDeath removes it.
     */
    private static final String TRIGGERED_KEY  = "dex_desperate_triggered";
    /**
     * RUNNING outlives the effect: tick notices the effect's disappearance by finding RUNNING
     * still set, which makes endState run once.
     */
    private static final String RUNNING_KEY    = "dex_desperate_running";
    private static final String WEAK_UNTIL_KEY = "dex_desperate_weak_until";

    /** 玩家 UUID → 当前禁锢信息（仅服务端内存） */
    private static final Map<UUID, Pin> PINS = new HashMap<>();

    /** 墙方块快照：位置 + 被覆盖前的原方块状态 */
    private record PlacedBlock(BlockPos pos, BlockState previous) {}

    /** 禁锢信息：攻击者 + 原地坐标 + 开始时间 + 骨头实体 + 墙方块快照 */
    private static final class Pin {
        final UUID attacker;
        final ResourceKey<Level> dimension;
        final double x, y, z;
        final long start;
        /**
         * Not final because it is filled in after the display entity is spawned; resolveEntity
         * accepts it being null.
         */
        UUID bone;
        final List<PlacedBlock> wall = new ArrayList<>();

        Pin(LivingEntity attacker, long start) {
            // The origin is captured before pinMove runs, so every later tick teleports the
            // attacker back to where it stood at trigger time.
            this.attacker = attacker.m_20148_();
            this.dimension = attacker.m_9236_().m_46472_();
            this.x = attacker.m_20185_();
            this.y = attacker.m_20186_();
            this.z = attacker.m_20189_();
            this.start = start;
        }
    }

    // ==================================================================
    // 查询
    // ==================================================================

    public static boolean isActive(Player player) {
        return player.m_21023_(ModEffects.DESPERATE_RUN.get());
    }

    /** 是否处于决绝逃亡结束后的虚弱期。 */
    public static boolean isWeak(Player player) {
        long until = player.getPersistentData().m_128454_(WEAK_UNTIL_KEY);
        // Zero means no weak period; the check is strict, so at the game time equal to the
        // deadline the player is no longer weak.
        return until > 0 && player.m_9236_().m_46467_() < until;
    }

    /**
     * 是否满足触发条件：每条命一次 + 未在进行中 + 耐力低于满值 10% + 血量低于 10%。
     */
    public static boolean canTrigger(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(TRIGGERED_KEY) || isActive(player)) return false;
        // Example: max stamina 100 requires stamina below 10, and max health 20 requires health
        // below 2; both bounds are strict.
        if (StaminaManager.getStamina(player) >= StaminaManager.getMax(player) * 0.10f) return false;
        return player.m_21223_() < player.m_21233_() * 0.10f;
    }

    // ==================================================================
    // 触发入口
    // ==================================================================

    /**
     * 以 64 格范围内最近的存活敌对或中立生物为目标发动决绝逃亡；
     * 附近没有可用目标则不发动。
     * @return 实际发动时返回 true
     */
    public static boolean startWithNearest(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        if (isActive(player)) return false;

        Mob attacker = null;
        // The search box is inflated by 64 on every side, so its corners lie farther than 64;
        // comparing squared distance with 4096 trims it to a sphere, and ties keep the first mob
        // found.
        double best = 64.0 * 64.0;   // 距离平方上限
        for (Mob m : level.m_45976_(Mob.class,
                player.m_20191_().m_82400_(64.0))) {
            if (player.m_20148_().equals(m.m_20148_())) continue;
            if (!m.m_6084_()) continue;
            // Only hostile or neutral mobs qualify; passive mobs are skipped.
            if (!(m instanceof Enemy || m instanceof NeutralMob)) continue;
            double d = m.m_20280_(player);
            if (d < best) { best = d; attacker = m; }
        }
        if (attacker == null) return false;
        start(player, attacker, level);
        return true;
    }

    /** 启动决绝逃亡：状态 + 墙 + 禁锢攻击者 + 飞骨头。 */
    public static void start(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // TRIGGERED is set before anything else, making canTrigger false for the rest of this
        // life; startWithNearest checks isActive, but start itself does not.
        data.m_128379_(TRIGGERED_KEY, true);
        data.m_128379_(RUNNING_KEY, true);

        buildAndPin(player, attacker, level);

        // The effect's configured lifetime alone decides when tick ends the run and calls
        // endState.
        player.m_7292_(new MobEffectInstance(
                ModEffects.DESPERATE_RUN.get(), ModConfig.desperateDurationTicks(), 0, false, false, false));
        // 独立音轨，只播放一次
        SoundLoopManager.playOnce(player, ModSounds.DESPERATE_RUN_THEME);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.2f, 0.8f);
        message(player, "desperate_run_started");
    }

    /** 在攻击者身侧砌墙，禁锢攻击者，并生成从玩家飞向攻击者的骨头。 */
    private static void buildAndPin(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        // 玩家 → 攻击者 向量（屏蔽 Y）
        Vec3 front = new Vec3(attacker.m_20185_() - player.m_20185_(), 0, attacker.m_20189_() - player.m_20189_());
        // When the attacker stands almost straight above or below, the player's horizontal look is
        // used, then +Z if that is vertical too, so normalisation never receives a zero vector.
        if (front.m_82556_() < 1e-4) {
            Vec3 look = player.m_20154_();
            front = new Vec3(look.f_82479_, 0, look.f_82481_);
        }
        if (front.m_82556_() < 1e-4) front = new Vec3(0, 0, 1);
        front = front.m_82541_();
        // 侧向 = front 旋转 90°
        Vec3 left = new Vec3(front.f_82481_, 0, -front.f_82479_);

        // The wall starts at the attacker's foot block and rises five blocks.
        int baseY = Mth.m_14107_(attacker.m_20186_());
        double cx = attacker.m_20185_() + left.f_82479_ * WALL_SIDE_OFFSET;
        double cz = attacker.m_20189_() + left.f_82481_ * WALL_SIDE_OFFSET;

        Pin pin = new Pin(attacker, level.m_46467_());

        // 砌墙：5 宽（w = -2..2，沿 front 展开）×5 高
        for (int w = -WALL_HALF; w <= WALL_HALF; w++) {
            for (int h = 0; h < WALL_HEIGHT; h++) {
                BlockPos pos = new BlockPos(
                        Mth.m_14107_(cx + front.f_82479_ * w),
                        baseY + h,
                        Mth.m_14107_(cz + front.f_82481_ * w));
                // Only air or replaceable blocks are overwritten, each snapshotted first, so
                // releasePin restores exactly those positions; solid blocks in the footprint are
                // left as they are.
                if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_247087_()) {
                    pin.wall.add(new PlacedBlock(pos, level.m_8055_(pos)));
                    level.m_46597_(pos, Blocks.f_50453_.m_49966_());
                }
            }
        }

        // 禁锢攻击者
        pinMove(level, attacker, pin.x, pin.y, pin.z);

        // 骨头展示实体：生成在玩家眼部，放大 4.5 倍，始终面向镜头
        Display.ItemDisplay bone = new Display.ItemDisplay(EntityType.f_268643_, level);
        Vec3 eyes = player.m_146892_();
        // The display is configured through its NBT load path: centred billboard, no
        // interpolation, and a 4.5 scale encoded with the Transformation codec; if encoding gives
        // no result, no transformation entry is written.
        CompoundTag boneTag = new CompoundTag();
        boneTag.m_128359_("billboard", "center");
        boneTag.m_128405_("interpolation_duration", 0);
        Transformation boneTf = new Transformation(
                new Vector3f(0f, 0f, 0f),
                new Quaternionf(),
                new Vector3f(4.5f, 4.5f, 4.5f),
                new Quaternionf());
        Transformation.f_268620_.encodeStart(NbtOps.f_128958_, boneTf)
                .result().ifPresent(tag -> boneTag.m_128365_("transformation", tag));
        bone.m_20258_(boneTag);
        bone.m_6034_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
        bone.m_141942_(0).m_142104_(new ItemStack(Items.f_42500_));
        level.m_7967_(bone);
        // Only the UUID is kept, so later ticks look the entity up again and handle it being gone.
        pin.bone = bone.m_20148_();

        // A later pin for the same player replaces this entry in the map.
        PINS.put(player.m_20148_(), pin);

        level.m_6263_(null, cx, baseY + 1.0, cz,
                SoundEvents.f_11711_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_8767_(ParticleTypes.f_123746_,
                attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.5, attacker.m_20189_(),
                40, 0.4, 0.6, 0.4, 0.05);
    }

    // ==================================================================
    // Tick —— 玩家服务端每 tick 调用
    // ==================================================================

    public static void tick(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = player.getPersistentData();

        if (isActive(player)) {
            // 每 3 刻刷新一次光环粒子
            if (player.f_19797_ % 3 == 0) aura(player, level);
            keepPinned(player, level);
        } else if (data.m_128471_(RUNNING_KEY)) {
            endState(player, data, level);
        }

        // 虚弱期间锁住水平移动，到点自动解除
        if (data.m_128454_(WEAK_UNTIL_KEY) > 0) tickWeak(player, level, data);
    }

    /** 光环：环绕玩家的粒子 + 眼部红色粉尘。 */
    private static void aura(ServerPlayer player, ServerLevel level) {
        // The particle spread scales with the player's height and width.
        double half = player.m_20206_() * 0.5;
        double width = player.m_20205_() * 0.4;
        level.m_8767_(ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20186_() + half, player.m_20189_(),
                16, width, half * 0.9, width, 0.01);
        Vec3 eyes = player.m_146892_();
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.02f, 0.02f), 1.4f),
                eyes.f_82479_, eyes.f_82480_ - 0.05, eyes.f_82481_,
                10, 0.15, 0.05, 0.15, 0.0);
        level.m_8767_(ParticleTypes.f_123797_,
                player.m_20185_(), player.m_20186_() + half * 1.2, player.m_20189_(),
                8, width, half * 0.6, width, 0.1);
    }

    /** 持续禁锢攻击者并移动飞骨头。 */
    private static void keepPinned(ServerPlayer player, ServerLevel level) {
        Pin pin = PINS.get(player.m_20148_());
        if (pin == null) return;
        LivingEntity attacker = resolve(level, pin.attacker);
        // If the attacker is missing from this level, dead or removed, the pin stays in PINS, but
        // neither the mob nor the bone is updated until release.
        if (attacker == null || !attacker.m_6084_() || attacker.m_213877_()) return;
        pinMove(level, attacker, pin.x, pin.y, pin.z);

        // 骨头：从玩家眼部飞向攻击者眼部（进度 0→1）
        Entity boneEntity = resolveEntity(level, pin.bone);
        if (boneEntity != null) {
            // Example: 6 ticks after start gives t = 0.5, placing the bone halfway between the
            // player's eyes and the attacker's; from tick 12 on, t is clamped to 1 and the bone
            // sits at the attacker's eyes, following both each tick.
            double t = Mth.m_14008_((level.m_46467_() - pin.start) / (double) BONE_FLY_TICKS, 0, 1);
            Vec3 from = player.m_146892_();
            Vec3 now = attacker.m_146892_();
            boneEntity.m_6034_(
                    Mth.m_14139_(t, from.f_82479_, now.f_82479_),
                    Mth.m_14139_(t, from.f_82480_, now.f_82480_),
                    Mth.m_14139_(t, from.f_82481_, now.f_82481_));
        }
    }

    /** 让攻击者原地动不了（无 AI + 无重力 + 速度清零 + 传送回原点）。 */
    private static void pinMove(ServerLevel level, LivingEntity attacker, double x, double y, double z) {
        // NoAi stops mobs from acting; other living entities only get gravity off, zero velocity
        // and the teleport.
        if (attacker instanceof Mob mob) mob.m_21557_(true);
        attacker.m_20242_(true);
        attacker.m_20256_(Vec3.f_82478_);
        attacker.m_7678_(x, y, z, attacker.m_146908_(), attacker.m_146909_());
        // Marking the entity as hurt makes the server send the reset velocity to clients.
        attacker.f_19864_ = true;
    }

    /** 决绝效果结束：清标记、停音轨、解除禁锢，进入虚弱期。 */
    private static void endState(ServerPlayer player, CompoundTag data, ServerLevel level) {
        // Removing RUNNING first makes this one-shot: the next tick finds neither the effect nor
        // the flag.
        data.m_128473_(RUNNING_KEY);
        SoundLoopManager.stopTrack(player, ModSounds.DESPERATE_RUN_THEME);
        releasePin(player.m_20148_(), level);
        // 决绝逃亡结束 → 进入虚弱期
        int weakTicks = ModConfig.desperateWeakTicks();
        // Example: ending at game time 5000 with 600 configured weak ticks gives a deadline of
        // 5600, matching the effect applied next.
        data.m_128356_(WEAK_UNTIL_KEY, level.m_46467_() + weakTicks);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, weakTicks, 0, false, false, false));
        message(player, "desperate_run_weak");
    }

    /** 虚弱期间：每 tick 清除水平速度并取消疾跑，到点结束。 */
    private static void tickWeak(ServerPlayer player, ServerLevel level, CompoundTag data) {
        // At the deadline the key is removed, so tick stops calling this method.
        if (level.m_46467_() >= data.m_128454_(WEAK_UNTIL_KEY)) {
            data.m_128473_(WEAK_UNTIL_KEY);
            return;
        }
        Vec3 v = player.m_20184_();
        if (v.f_82479_ != 0.0 || v.f_82481_ != 0.0) {
            // Only horizontal velocity is zeroed; vertical velocity is kept, so falling and
            // jumping still work.
            player.m_20334_(0.0, v.f_82480_, 0.0);
            player.f_19864_ = true;
        }
        // Sprinting is cancelled every tick of the weak period, not just once.
        player.m_6858_(false);
    }

    /**
     * 释放禁锢：恢复攻击者 AI 与重力、移除飞骨头、拆掉墙（还原原方块）。
     */
    private static void releasePin(UUID owner, ServerLevel level) {
        // Removing the entry first means a second release for the same owner finds nothing and
        // returns.
        Pin pin = PINS.remove(owner);
        if (pin == null) return;
        // The pin's own dimension is used when the server has it, so a player who changed
        // dimension still gets the wall taken down where it was built; otherwise the passed level
        // is used.
        ServerLevel pinLevel = level.m_7654_().m_129880_(pin.dimension);
        if (pinLevel != null) level = pinLevel;
        LivingEntity attacker = resolve(level, pin.attacker);
        // A dead or missing attacker is not restored, but the bone and the wall are still cleaned
        // up.
        if (attacker != null && attacker.m_6084_()) {
            attacker.m_20242_(false);
            if (attacker instanceof Mob mob) mob.m_21557_(false);
            attacker.m_20256_(Vec3.f_82478_);
            attacker.f_19864_ = true;
        }
        Entity boneEntity = resolveEntity(level, pin.bone);
        if (boneEntity != null) boneEntity.m_146870_();
        // 拆墙（还原）
        for (PlacedBlock pb : pin.wall) {
            // Each snapshot puts back the exact earlier block state, including air.
            level.m_46597_(pb.pos(), pb.previous());
        }
    }

    /** 服务器关闭：禁锢只存在内存里，关服前全部释放（连同已下线玩家的），否则墙和被禁锢的生物会永远留下。 */
    public static void releaseAll(MinecraftServer server) {
        // Keys are copied first because releasePin removes from PINS during the loop; the
        // overworld is only a fallback, since releasePin switches to each pin's dimension.
        for (UUID owner : new ArrayList<>(PINS.keySet())) releasePin(owner, server.m_129783_());
    }

    /** 死亡：清标记、解除禁锢、拆墙并停 theme。 */
    public static void onDeath(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Clearing TRIGGERED re-arms canTrigger for the next life, and clearing WEAK_UNTIL ends
        // the movement lock.
        data.m_128473_(TRIGGERED_KEY);
        data.m_128473_(RUNNING_KEY);
        data.m_128473_(WEAK_UNTIL_KEY);
        if (player.m_9236_() instanceof ServerLevel level) releasePin(player.m_20148_(), level);
        SoundLoopManager.stopTrack(player, ModSounds.DESPERATE_RUN_THEME);
    }

    // ==================================================================

    @Nullable
    private static LivingEntity resolve(ServerLevel level, UUID id) {
        Entity e = level.m_8791_(id);
        // Yields null when no entity with that UUID is found in this level or when it is not a
        // living entity.
        return e instanceof LivingEntity le ? le : null;
    }

    @Nullable
    private static Entity resolveEntity(ServerLevel level, @Nullable UUID id) {
        return id == null ? null : level.m_8791_(id);
    }

    private static void message(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + key), true);
    }
}
