/*
 * Implements a held item whose use opens a timed parry window, kept as game-time stamps in the
 * player's persistent NBT rather than on the stack. Use, in air or on a block, first tries a
 * desperate run when the player has the despair-collapse effect; otherwise it checks the eye
 * requirement and calls startParry. Outside callers then drive the rest: tryParry or tryDesperate
 * on an incoming hit consume the window, and tickCounter must run every server tick to play out
 * the 60-tick counter. Cleanup then hands over to a post-counter invulnerability stamp, and the
 * knocked-back attacker gets its own no-attack stamp.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DesperateRunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 弹幕激辱。
 *
 * 机制：右键 → 进入 10 秒反弹状态（需看破之眼或永恒神，非免费施放者有 5 秒冷却）。
 * 反弹期间受到攻击 → 消耗反弹、进入反击（冻结攻击者，白骨问号飞向对方后将其推飞）。
 * 反击结束后获得 5 秒无敌。
 * 处于绝望崩溃时，右键改为尝试开启临死奔逃。
 */
public class DanmuJijiItem extends Item {

    // ===== 时序常量（单位：tick） =====
    /** 反弹/触发窗口：10 秒。 */
    public static final int PARRY_TICKS = 200;
    /** 使用冷却：5 秒（100 tick）。 */
    public static final int USE_COOLDOWN_TICKS = 100;
    /** 反击总时长：3 秒。 */
    public static final int COUNTER_TOTAL = 60;
    /** 反击第 45 tick：推飞敌人。 */
    public static final int IMPACT_TICK = 45;
    /** 第 25 tick 起白骨问号开始飞向敌人。 */
    public static final int BONE_SPAWN_TICK = 25;
    /** 被推飞者「无法攻击」持续：30 秒（600 tick）。 */
    public static final int NO_ATTACK_TICKS = 600;
    /** 反击推飞力度。 */
    public static final double KNOCKBACK_STRENGTH = 3.0;
    /** 反击结束后的无敌时长：5 秒（100 tick）。 */
    public static final int COUNTER_INVULN_AFTER = 100;

    /**
     * The PARRY_END, COUNTER_START, NO_ATTACK_UNTIL and POST_INVULN entries hold absolute game
     * times, so 0, which the getter returns for a missing key, reads as inactive.
     */
    private static final String PARRY_END = "pjj_parry_end";
    private static final String COUNTER_START = "pjj_counter_start";
    /**
     * Attacker and bone are stored as UUID strings and looked up again through resolve, so a
     * despawned or unloaded entity yields null instead of a stale reference.
     */
    private static final String COUNTER_ATTACKER = "pjj_counter_attacker";
    private static final String COUNTER_BONE = "pjj_counter_bone";
    private static final String COUNTER_IMPACTED = "pjj_counter_impacted";
    private static final String NO_ATTACK_UNTIL = "pjj_no_attack_until";
    private static final String POST_INVULN = "pjj_post_invuln";

    public DanmuJijiItem(Properties properties) {
        super(properties);
    }

    // ===== 反弹启动（右键 / 方块右键，无需准星目标） =====

    /** 右键：启动反弹；绝望崩溃时优先尝试开启临死奔逃。 */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client stops here; parry state, cooldowns and messages are only touched on the
        // server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        // Free casters skip the cooldown check, matching startParry, which never sets a cooldown
        // for them.
        if (!DeterminationExtractorItem.isFreeCaster(player) && player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // 绝望崩溃：成功开启临死奔逃则无需看破之眼，否则继续走反弹判定
        if (player.m_21023_(ModEffects.DESPAIR_COLLAPSE.get()) && DesperateRunManager.startWithNearest(sp)) {
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!requiresEye(player)) return InteractionResultHolder.m_19100_(stack);

        startParry(sp);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 对方块右键：逻辑同右键。 */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // With no player in the context there is nothing to start, so the block interaction is
        // passed on.
        if (player == null) return InteractionResult.PASS;
        // Mirrors the in-air path step for step; a change to one branch needs the same change
        // here.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.FAIL;
        if (!DeterminationExtractorItem.isFreeCaster(player) && player.m_36335_().m_41519_(this)) {
            return InteractionResult.FAIL;
        }
        if (player.m_21023_(ModEffects.DESPAIR_COLLAPSE.get()) && DesperateRunManager.startWithNearest(sp)) {
            player.m_6674_(context.m_43724_());
            return InteractionResult.SUCCESS;
        }
        if (!requiresEye(player)) return InteractionResult.FAIL;

        startParry(sp);
        player.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    /** 进入反弹 10 秒；非免费施放者启动冷却；播放粒子与音效反馈。 */
    public static void startParry(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Example: started at game time 1000, PARRY_END becomes 1200 and isParrying is true
        // through tick 1199. Starting again overwrites the stamp rather than extending it.
        player.getPersistentData().m_128356_(PARRY_END, level.m_46467_() + PARRY_TICKS);
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            // The cooldown is set on the registered item, not on this, so it applies the same way
            // when startParry is called from outside.
            player.m_36335_().m_41524_(ModItems.DANMU_JIJI.get(), USE_COOLDOWN_TICKS);
        }

        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                24, 0.4, 0.6, 0.4, 0.1);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0f, 0.7f);
        message(player, "danmu_parry");
    }

    public static boolean isParrying(Player player) {
        // A missing key reads as 0, which the end > 0 test treats as no window.
        long end = player.getPersistentData().m_128454_(PARRY_END);
        return end > 0 && player.m_9236_().m_46467_() < end;
    }

    /** 反击进行中或反击结束后的无敌期内返回 true。 */
    public static boolean isCounterInvulnerable(Player player) {
        CompoundTag data = player.getPersistentData();
        // A stored counter start counts regardless of elapsed time, so the player is covered from
        // the parried hit until cleanup writes POST_INVULN.
        if (data.m_128454_(COUNTER_START) > 0) return true;
        long until = data.m_128454_(POST_INVULN);
        return until > 0 && player.m_9236_().m_46467_() < until;
    }

    // ===== 看破之眼判定 =====

    /** 未佩戴看破之眼且非永恒神时提示；返回是否可以使用。 */
    public static boolean requiresEye(Player player) {
        if (JudgmentEyeItem.isWorn(player) || PermanentGod.isPermanentGod(player)) return true;
        if (player instanceof ServerPlayer sp) message(sp, "requires_judgment_eye");
        return false;
    }

    // ===== 受击判定 =====

    /**
     * 若处于反弹窗口且未在反击中，则消耗反弹并进入反击。
     *
     * @return true 表示本次伤害已被反弹
     */
    public static boolean tryParry(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // Hits taken during a running counter are not parried, so one counter runs at a time;
        // removing PARRY_END below makes each activation parry at most one hit.
        if (data.m_128454_(COUNTER_START) > 0) return false;
        if (!isParrying(player)) return false;

        data.m_128473_(PARRY_END);
        startCounter(player, attacker, level);
        return true;
    }

    /**
     * 反弹窗口内受击时，若可触发临死奔逃则结束反弹并开启临死奔逃。
     *
     * @return true 表示已处理
     */
    public static boolean tryDesperate(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // Same guards as tryParry plus the desperate-run condition, and it also removes PARRY_END,
        // so once either succeeds the other returns false for that window.
        if (data.m_128454_(COUNTER_START) > 0) return false;
        if (!isParrying(player)) return false;
        if (!DesperateRunManager.canTrigger(player)) return false;

        data.m_128473_(PARRY_END);
        DesperateRunManager.start(player, attacker, level);
        return true;
    }

    /** 进入反击：播放反击音效，生成白骨问号，冻住敌人。 */
    private static void startCounter(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        data.m_128356_(COUNTER_START, level.m_46467_());
        data.m_128359_(COUNTER_ATTACKER, attacker.m_20148_().toString());
        // Starting with the flag false lets tickCounter fire its knockback exactly once.
        data.m_128379_(COUNTER_IMPACTED, false);

        // Frozen at once so the attacker cannot act before the first tickCounter call.
        freeze(attacker);

        // 白骨问号（骨头物品展示实体，billboard 居中始终朝向观察者）
        Display.ItemDisplay bone = new Display.ItemDisplay(EntityType.f_268643_, level);
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("billboard", "center");
        nbt.m_128405_("interpolation_duration", 0);
        bone.m_20258_(nbt);
        // Placed one block above the player's head; tickCounter moves it to the eye line on its
        // first tick once the attacker resolves.
        bone.m_6034_(player.m_20185_(), player.m_20186_() + player.m_20206_() + 1.0, player.m_20189_());
        bone.m_141942_(0).m_142104_(new ItemStack(Items.f_42500_));
        level.m_7967_(bone);
        // The UUID is saved so tickCounter and cleanup can find and remove the display later.
        data.m_128359_(COUNTER_BONE, bone.m_20148_().toString());

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f, 1.6f);
        message(player, "danmu_counter");
    }

    /** 对实体施加 30 秒「无法攻击」状态。 */
    public static void applyNoAttack(LivingEntity entity, ServerLevel level) {
        // Applying again restarts the full 600 ticks from now instead of adding to the time left.
        entity.getPersistentData().m_128356_(NO_ATTACK_UNTIL, level.m_46467_() + NO_ATTACK_TICKS);
    }

    /** 实体是否仍处于「无法攻击」状态。 */
    public static boolean isNoAttack(LivingEntity entity) {
        long until = entity.getPersistentData().m_128454_(NO_ATTACK_UNTIL);
        return until > 0 && entity.m_9236_().m_46467_() < until;
    }

    /** 清除实体的「无法攻击」状态。 */
    public static void clearNoAttack(LivingEntity entity) {
        entity.getPersistentData().m_128473_(NO_ATTACK_UNTIL);
    }

    // ===== 反击演出 =====

    /** 每 tick：冻结敌人、移动白骨问号、第 45 tick 推飞、第 60 tick 结束反击。 */
    public static void tickCounter(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long counterStart = data.m_128454_(COUNTER_START);
        // Returns when no counter is stored or the player is not in a server level, so it can be
        // called every tick without checks.
        if (counterStart <= 0 || !(player.m_9236_() instanceof ServerLevel level)) return;

        // elapsed counts ticks since startCounter; the phases key off it: freezing below 45, bone
        // flight from 25 to 45, impact at 45, cleanup at 60.
        long elapsed = level.m_46467_() - counterStart;
        Entity attacker = resolve(level, data.m_128461_(COUNTER_ATTACKER));
        // A missing or non-living attacker leaves living null, which skips freezing, bone movement
        // and knockback but still lets the counter run out.
        LivingEntity living = attacker instanceof LivingEntity l ? l : null;

        spawnCounterParticles(level, player);

        // 推飞前持续冻结敌人
        if (elapsed < IMPACT_TICK && living != null && living.m_6084_()) {
            // Repeated every tick because freeze only zeroes the current motion.
            freeze(living);
        }

        // 白骨问号在第 25～45 tick 间从玩家眼部飞向敌人眼部
        Entity bone = resolve(level, data.m_128461_(COUNTER_BONE));
        if (bone != null && living != null) {
            // Example: elapsed 35 gives (35 - 25) / 20 = 0.5, halfway; before tick 25 t clamps to
            // 0 so the bone waits at the player's eyes, and from 45 on it stays at 1.
            double t = Mth.m_14008_((elapsed - BONE_SPAWN_TICK) / (double) (IMPACT_TICK - BONE_SPAWN_TICK),
                    0.0, 1.0);
            Vec3 from = player.m_146892_();
            Vec3 to = living.m_146892_();
            bone.m_6034_(
                    Mth.m_14139_(t, from.f_82479_, to.f_82479_),
                    Mth.m_14139_(t, from.f_82480_, to.f_82480_),
                    Mth.m_14139_(t, from.f_82481_, to.f_82481_));
        }

        // 第 45 tick：推飞（仅一次）
        if (!data.m_128471_(COUNTER_IMPACTED) && elapsed >= IMPACT_TICK) {
            data.m_128379_(COUNTER_IMPACTED, true);
            if (living != null) {
                // Unfreeze runs even for a dead attacker so its flag is cleared; only a living one
                // is pushed.
                unfreeze(living);
                if (living.m_6084_()) knockAway(player, living, level);
            }
            if (bone != null) {
                level.m_8767_(ParticleTypes.f_123797_, bone.m_20185_(), bone.m_20186_(), bone.m_20189_(),
                        20, 0.3, 0.3, 0.3, 0.2);
                bone.m_146870_();
                // Removing the key lets cleanup skip the display already discarded here.
                data.m_128473_(COUNTER_BONE);
            }
        }

        // 第 3 秒末：清理，获得无敌
        if (elapsed >= COUNTER_TOTAL) {
            cleanup(player, data, level);
        }
    }

    /** 沿「玩家→敌人」的水平方向推飞；方向退化时改用玩家视线，再退化则朝 +Z。 */
    private static void knockAway(ServerPlayer player, LivingEntity attacker, ServerLevel level) {
        // Example: an attacker 3 blocks east and 4 north gives flat (3, 0, -4), normalized (0.6,
        // 0, -0.8), velocity (1.8, 0.9, -2.4).
        Vec3 dir = attacker.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A squared length below 1.0E-4 means the two stand within 0.01 blocks horizontally; a
        // straight up or down look degenerates the same way, hence the +Z fallback.
        if (flat.m_82556_() < 1.0E-4) {
            Vec3 look = player.m_20154_();
            flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        }
        if (flat.m_82556_() < 1.0E-4) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();

        // Vertical speed is a fixed 0.9 independent of KNOCKBACK_STRENGTH, so the target is always
        // lifted.
        attacker.m_20334_(flat.f_82479_ * KNOCKBACK_STRENGTH, 0.9, flat.f_82481_ * KNOCKBACK_STRENGTH);
        attacker.f_19864_ = true;
        // 被推飞者 30 秒内「无法攻击」
        applyNoAttack(attacker, level);

        level.m_8767_(ParticleTypes.f_123813_, attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.5,
                attacker.m_20189_(), 3, 0.2, 0.2, 0.2, 0.0);
        level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    /** 反击期间环绕玩家的粒子效果。 */
    private static void spawnCounterParticles(ServerLevel level, ServerPlayer player) {
        // Spreads are scaled to the player's hitbox so the effect fits any size.
        double h = player.m_20206_() * 0.5;
        double w = player.m_20205_() * 0.4;
        double cx = player.m_20185_();
        double cy = player.m_20186_();
        double cz = player.m_20189_();
        // 覆盖全身的粒子
        level.m_8767_(ParticleTypes.f_123765_, cx, cy + h, cz,
                12, w, h * 0.9, w, 0.01);
        // 眼睛处的尘粒
        Vec3 eyes = player.m_146892_();
        level.m_8767_(DustParticleOptions.f_123656_,
                eyes.f_82479_, eyes.f_82480_ - 0.05, eyes.f_82481_, 4, 0.15, 0.05, 0.15, 0.0);
        // 身体上半部散开的粒子
        level.m_8767_(ParticleTypes.f_123797_, cx, cy + h * 1.2, cz, 6, w, h * 0.6, w, 0.1);
    }

    // ===== 工具 =====

    private static void freeze(LivingEntity entity) {
        // Only Mob instances get the flag that unfreeze later clears; other living entities,
        // players included, are held only by the velocity reset repeated each tick.
        if (entity instanceof Mob mob) mob.m_21557_(true);
        entity.m_20334_(0.0, 0.0, 0.0);
        // Set after the velocity change, as in knockAway, to mark the entity's motion as changed.
        entity.f_19864_ = true;
    }

    private static void unfreeze(LivingEntity entity) {
        if (entity instanceof Mob mob) mob.m_21557_(false);
    }

    /** 清理白骨问号、解冻敌人、清空反击 NBT 并授予无敌。 */
    private static void cleanup(ServerPlayer player, CompoundTag data, ServerLevel level) {
        // Looks both entities up again rather than reusing tickCounter's objects, so it acts on
        // whatever still exists.
        Entity bone = resolve(level, data.m_128461_(COUNTER_BONE));
        if (bone != null) bone.m_146870_();
        Entity attacker = resolve(level, data.m_128461_(COUNTER_ATTACKER));
        if (attacker instanceof LivingEntity living) unfreeze(living);

        data.m_128473_(COUNTER_START);
        data.m_128473_(COUNTER_ATTACKER);
        data.m_128473_(COUNTER_BONE);
        data.m_128473_(COUNTER_IMPACTED);
        // Example: cleanup at game time 2060 stamps 2160, which isCounterInvulnerable honours once
        // COUNTER_START is gone.
        data.m_128356_(POST_INVULN, level.m_46467_() + COUNTER_INVULN_AFTER);
    }

    @Nullable
    private static Entity resolve(ServerLevel level, String uuid) {
        // getString returns an empty string for removed keys, so cleared state resolves to null
        // here.
        if (uuid == null || uuid.isEmpty()) return null;
        try {
            return level.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static void message(ServerPlayer player, String key) {
        // The true flag shows the text above the hotbar rather than in chat.
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the grey style is fixed here; the wording comes from the translation key.
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.danmu_jiji").m_130940_(ChatFormatting.GRAY));
    }
}
