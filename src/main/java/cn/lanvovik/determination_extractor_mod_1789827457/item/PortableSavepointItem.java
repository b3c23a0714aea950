/*
 * Lets a player keep one savepoint per dimension. A use places a SAVEPOINT block at the player's
 * feet and records its position, a sneaking use removes it, and trySave later consumes it to heal
 * the player and move them beside it. All three paths share one compound in
 * SoulQualityManager.persisted(player) under SAVEPOINTS_KEY, with children keyed by the dimension
 * id string that hold the packed position as a long. State changes run only for a ServerPlayer in
 * a ServerLevel. Cooldowns go through applyCooldown, which skips creative players and permanent
 * gods.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 便携存档点: 右键在脚下放置存档点方块(每个维度最多一个), 蹲右键销毁;
 * 同维度内可由 {@link #trySave} 消耗该存档点并在其旁复活.
 */
public class PortableSavepointItem extends Item {
    /**
     * Name of the per-player compound; each child key is a dimension id such as
     * minecraft:overworld, so placing again in the same dimension overwrites the previous entry.
     */
    public static final String SAVEPOINTS_KEY = "dex_portable_savepoints";
    /** 复活(消耗存档点)冷却, tick */
    public static final int REVIVE_COOLDOWN_TICKS = 1200;
    /** 销毁自己冷却, tick */
    public static final int DESTROY_COOLDOWN_TICKS = 600;
    /** 放置冷却, tick */
    public static final int USE_COOLDOWN_TICKS = 600;
    /** 掉落概率 */
    public static final float DROP_CHANCE = 0.5f;

    public PortableSavepointItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set the call returns right away, so persisted data and blocks are
        // only touched in the ServerLevel branch below.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // 冷却中则不响应
        if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        // 创造/不朽上帝不进冷却
        boolean free = sp.m_7500_() || PermanentGod.isPermanentGod(sp);
        // 蹲右键 = 销毁, 普通右键 = 放置
        if (sp.m_6144_()) {
            // destroyOwn reports false when this dimension has no record; only a real removal
            // costs the destroy cooldown, so a sneaking use with nothing placed just shows the
            // none message.
            boolean removed = destroyOwn(sp);
            if (removed) {
                applyCooldown(sp, DESTROY_COOLDOWN_TICKS, free);
                sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.portable_savepoint_removed"), true);
            } else {
                sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.portable_savepoint_none"), true);
            }
            return InteractionResultHolder.m_19090_(stack);
        }
        // Placement happens before healing and cooldown; any older savepoint in this dimension is
        // broken inside placeSavepoint, keeping one record per dimension.
        placeSavepoint(sp, sl);
        // 回满血 + 灭火
        sp.m_21153_(sp.m_21233_());
        sp.m_20095_();
        applyCooldown(sp, USE_COOLDOWN_TICKS, free);
        sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.portable_savepoint_placed"), false);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * 若当前维度有存档点, 则消耗它并在其旁复活玩家。
     *
     * @return true = 已消费并复活
     */
    public static boolean trySave(ServerPlayer player) {
        // Each early false leaves the player, the world and the cooldown untouched.
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        CompoundTag persist = SoulQualityManager.persisted(player);
        if (!persist.m_128425_(SAVEPOINTS_KEY, 10)) return false;
        CompoundTag saves = persist.m_128469_(SAVEPOINTS_KEY);
        String dimKey = level.m_46472_().m_135782_().toString();
        if (!saves.m_128441_(dimKey)) return false;
        BlockPos pos = BlockPos.m_122022_(saves.m_128454_(dimKey));

        // The record is deleted before anything else, so one savepoint gives one revival; a second
        // call in the same dimension returns false until a new one is placed.
        saves.m_128473_(dimKey);

        // 拆方块
        if (level.m_8055_(pos).m_60713_(ModBlocks.SAVEPOINT.get())) {
            level.m_7471_(pos, false);
        }
        // 特效
        level.m_8767_(ParticleTypes.f_123750_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 50, 0.5, 0.8, 0.5, 0.05);
        level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.4f);

        // 手动传送、补血、灭火、给无敌帧
        player.m_6021_(pos.m_123341_() + 1.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.f_19802_ = 20;

        boolean free = player.m_7500_() || PermanentGod.isPermanentGod(player);
        applyCooldown(player, REVIVE_COOLDOWN_TICKS, free); // 复活后进入冷却
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.portable_savepoint_revived"), true);
        return true;
    }

    private static void placeSavepoint(ServerPlayer player, ServerLevel level) {
        CompoundTag persist = SoulQualityManager.persisted(player);
        CompoundTag saves = persist.m_128425_(SAVEPOINTS_KEY, 10)
                ? persist.m_128469_(SAVEPOINTS_KEY) : new CompoundTag();
        String dimKey = level.m_46472_().m_135782_().toString();
        // 拆掉同维旧的, 保证最多一个
        if (saves.m_128441_(dimKey)) {
            BlockPos old = BlockPos.m_122022_(saves.m_128454_(dimKey));
            // The old block is broken only if it is still a SAVEPOINT, so any other block now at
            // that spot survives.
            if (level.m_8055_(old).m_60713_(ModBlocks.SAVEPOINT.get())) level.m_7471_(old, false);
        }
        BlockPos pos = player.m_20183_();
        // The position is recorded even when the block cannot be placed below, so trySave can
        // still revive the player at a spot with no visible savepoint.
        saves.m_128356_(dimKey, pos.m_121878_());
        // Writing the compound back is what stores a freshly created one; without it the first
        // placement would not be kept.
        persist.m_128365_(SAVEPOINTS_KEY, saves);
        // 只有空气/可替换块(草等)处才放置方块
        if (level.m_8055_(pos).m_247087_()) {
            level.m_46597_(pos, ModBlocks.SAVEPOINT.get().m_49966_());
        }
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 20, 0.3, 0.4, 0.3, 0.02);
        level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Returns true whenever a record existed in this dimension, even if its block was already
     * gone, which makes the use handler apply the destroy cooldown.
     */
    private static boolean destroyOwn(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        CompoundTag persist = SoulQualityManager.persisted(player);
        if (!persist.m_128425_(SAVEPOINTS_KEY, 10)) return false;
        CompoundTag saves = persist.m_128469_(SAVEPOINTS_KEY);
        String dimKey = level.m_46472_().m_135782_().toString();
        if (!saves.m_128441_(dimKey)) return false;
        BlockPos pos = BlockPos.m_122022_(saves.m_128454_(dimKey));
        saves.m_128473_(dimKey);
        if (level.m_8055_(pos).m_60713_(ModBlocks.SAVEPOINT.get())) level.m_7471_(pos, false);
        level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.02);
        return true;
    }

    /**
     * Sets the cooldown on the registered item from ModItems rather than on an instance, so the
     * static trySave can apply it too.
     */
    private static void applyCooldown(ServerPlayer sp, int ticks, boolean free) {
        if (free) return;
        sp.m_36335_().m_41524_(ModItems.PORTABLE_SAVEPOINT.get(), ticks);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.portable_savepoint")
                .m_130940_(ChatFormatting.YELLOW));
    }
}
