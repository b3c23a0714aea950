/*
 * Keeps two counters per player in persistent data: hits endured on the way to a one-time grant of
 * this item, and fatal blocks already used out of MAX_BLOCKS. onEndured raises the hit count and
 * gives the item once the count reaches HITS_REQUIRED. tryBlockFatal works only while this item is
 * equipped and Judgment Eye is worn; it spends one block, summons two Guardian Blasters if none of
 * the player's own remain, and returns true. The player's guardians are found by a search of the
 * box around the player's bounding box grown by 64, keeping only non-decorative guardians owned by
 * the player. hasLivingGuardians, spawnGuardians and clearGuardians all use this same search, and
 * resetOnDeath zeroes the blocks and removes the guardians.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Mysterious Enduring King (秘匿的屹立王) — 饰品。
 *
 * 使用者累计承受 6 次后获得一件本饰品（仅一次）。
 * 装备且 Judgment Eye 戴好时：
 * - 致命攻击最多可被抵挡 6 次；抵挡时若没有存活的炮台，则在两侧召唤 2 只 Guardian Blaster。
 * - 若使用者死亡，抵挡次数清空，炮台被移除。
 */
public class MysteriousEnduringKingItem extends Item {

    /**
     * Stores blocks already spent, not blocks left; remaining() converts one into the other.
     */
    public static final String BLOCKS_KEY = "dex_enduring_king_blocks";
    public static final String HITS_KEY = "dex_enduring_king_hits";
    /**
     * Once this flag is set, onEndured returns at once, so hits stop counting and the item is
     * never granted again.
     */
    public static final String GRANTED_KEY = "dex_enduring_king_granted";
    public static final int MAX_BLOCKS = 6;
    public static final int HITS_REQUIRED = 6;
    public static final float MIN_HIT = 20.0F;

    public MysteriousEnduringKingItem(Properties props) {
        super(props);
    }

    public static boolean isEquipped(LivingEntity entity) {
        return CuriosCompat.isEquipped(entity, ModItems.MYSTERIOUS_ENDURING_KING.get());
    }

    /** 累计承受次数，满 6 次后授予本饰品（仅一次） */
    public static void onEndured(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(GRANTED_KEY)) return;

        // Each call adds one hit; the call that stores 6 reaches HITS_REQUIRED and grants the
        // item.
        int hits = data.m_128451_(HITS_KEY) + 1;
        data.m_128405_(HITS_KEY, hits);
        if (hits >= HITS_REQUIRED) {
            data.m_128379_(GRANTED_KEY, true);
            ItemStack stack = new ItemStack(ModItems.MYSTERIOUS_ENDURING_KING.get());
            // The second call runs only when the first one returns false, so the stack is handed
            // over by one route or the other.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            player.m_213846_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.enduring_king_granted")
                    .m_130940_(ChatFormatting.GOLD));
        } else {
            player.m_5661_(Component.m_237110_(
                    "message.determination_extractor_mod_1789827457.enduring_king_progress", hits, HITS_REQUIRED)
                    .m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    /**
     * 若玩家装备了本饰品且 Judgment Eye 戴好、仍有剩余抵挡次数，
     * 则消耗一次次数、必要时召唤 2 只炮台并返回 true（伤害已免疫）。
     */
    public static boolean tryBlockFatal(ServerPlayer player) {
        // Both conditions must hold; otherwise no block is spent, and returning false lets the
        // damage go ahead.
        if (!isEquipped(player) || !JudgmentEyeItem.isWorn(player)) return false;
        CompoundTag data = player.getPersistentData();
        int blocks = data.m_128451_(BLOCKS_KEY);
        // Counts 0 to 5 each allow a block, so after six blocks this returns false until
        // resetOnDeath stores 0 again.
        if (blocks >= MAX_BLOCKS) return false;

        // The stored count rises first, but the blocks == 0 test below still sees the old value,
        // so only the first block plays the UB sound.
        data.m_128405_(BLOCKS_KEY, blocks + 1);
        // 没有存活的炮台时重新召唤
        if (!hasLivingGuardians(player)) spawnGuardians(player);

        // 首次格挡播放 UB 音乐
        if (blocks == 0) {
            SoundLoopManager.playOnce(player, ModSounds.UB);
        }

        player.m_213846_(Component.m_237113_("我可还不能倒下！")
                .m_130940_(ChatFormatting.GOLD));
        // Particles and sound need a ServerLevel; without one the block has still been counted and
        // true is still returned.
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.3);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return true;
    }

    /** 检查是否仍有存活的非装饰 guardian */
    public static boolean hasLivingGuardians(ServerPlayer user) {
        if (!(user.m_9236_() instanceof ServerLevel sl)) return false;
        // Guardians outside the box are not found, so this can return false even while farther
        // guardians still exist.
        List<GuardianBlasterEntity> alive = sl.m_6443_(GuardianBlasterEntity.class,
                user.m_20191_().m_82400_(64),
                g -> !g.isDecorative() && user.m_20148_().equals(g.getOwnerUUID()));
        return !alive.isEmpty();
    }

    private static void spawnGuardians(ServerPlayer user) {
        if (!(user.m_9236_() instanceof ServerLevel sl)) return;
        // 清除旧 guardians
        for (GuardianBlasterEntity old : sl.m_6443_(GuardianBlasterEntity.class,
                user.m_20191_().m_82400_(64),
                g -> !g.isDecorative() && user.m_20148_().equals(g.getOwnerUUID()))) {
            // Existing guardians inside the box are removed first, so at most two of the player's
            // non-decorative guardians remain there after spawning.
            old.m_146870_();
        }
        // 左右两侧各召唤一只
        spawnGuardian(sl, user, 0, 1.0);    // 变种 0 = 右侧
        spawnGuardian(sl, user, 1, -1.0);   // 变种 1 = 左侧
    }

    private static void spawnGuardian(ServerLevel sl, ServerPlayer user, int variant, double side) {
        GuardianBlasterEntity blaster = ModEntities.GUARDIAN_BLASTER.get().m_20615_(sl);
        // If creating the entity gives null, that side gets no guardian while the other side still
        // spawns.
        if (blaster == null) return;
        Vec3 look = user.m_20154_();
        // (-z, 0, x) is level and at right angles to the look vector; for example, look (0, 0, 1)
        // gives (-1, 0, 0). Side -1 mirrors it.
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        // When looking almost straight up or down the level part is near zero, so a fixed x axis
        // is used instead of normalising a zero vector.
        if (right.m_82556_() < 1.0E-4) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        // Placed 1.8 blocks to the chosen side of the player's position and 1.6 blocks above it.
        Vec3 pos = user.m_20182_().m_82549_(right.m_82490_(1.8 * side)).m_82520_(0, 1.6, 0);
        blaster.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, user.m_146908_(), 0);
        blaster.setVariant(variant);
        blaster.setOwnerUUID(user.m_20148_());
        blaster.setSide(side);
        sl.m_7967_(blaster);
    }

    /** 清除玩家的所有非装饰 guardian */
    public static void clearGuardians(ServerPlayer user) {
        if (!(user.m_9236_() instanceof ServerLevel sl)) return;
        // Uses the same filter as hasLivingGuardians, so decorative guardians and those of other
        // owners are left alone.
        List<GuardianBlasterEntity> list = sl.m_6443_(GuardianBlasterEntity.class,
                user.m_20191_().m_82400_(64),
                g -> !g.isDecorative() && user.m_20148_().equals(g.getOwnerUUID()));
        for (GuardianBlasterEntity g : list) g.m_146870_();
    }

    /** 剩余抵挡次数（六次用完后为 0） */
    public static int remaining(ServerPlayer player) {
        // Clamped at 0 so a stored count above MAX_BLOCKS never gives a negative result.
        return Math.max(0, MAX_BLOCKS - player.getPersistentData().m_128451_(BLOCKS_KEY));
    }

    /** 玩家死亡：清空六次抵挡 + 炮台 */
    public static void resetOnDeath(ServerPlayer player) {
        // Only the block count resets; HITS_KEY and GRANTED_KEY are kept, so a death never leads
        // to the item being granted again.
        player.getPersistentData().m_128405_(BLOCKS_KEY, 0);
        clearGuardians(player);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
                        TooltipFlag flag) {
        // Adds one translated tooltip line in gold.
        tooltipComponents.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.mysterious_enduring_king")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack.
        return true;
    }
}
