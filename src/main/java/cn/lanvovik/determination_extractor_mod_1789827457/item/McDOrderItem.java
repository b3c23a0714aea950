/*
 * Summons a MaibaodangEntity in front of the player when the item is used. The summon sets a
 * cooldown unless the player is in creative mode or is a PermanentGod. The static hooks run a rage
 * phase driven by the MCD_RAGE effect. enrage applies the effect, sets the item cooldown and seeds
 * the dialogue progress in persistent data. Outside code must call tickRageDialogues and
 * tickRageTheme every tick to broadcast the lines on schedule and to start or stop the looped
 * theme. isAnimating marks the effect's first 300 ticks as the animation phase.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.MaibaodangEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * MCD 订单：右键在面前召唤麦宝当实体，并处理狂暴相关的台词与 BGM。
 */
public class McDOrderItem extends Item {

    /**
     * Ticks at 20 per second.
     */
    public static final int COOLDOWN_TICKS = 600; // 30 秒

    /**
     * Added to COOLDOWN_TICKS it gives the 1800 ticks that enrage applies.
     */
    public static final int RAGE_COOLDOWN_EXTRA = 1200; // 狂暴额外冷却（总计 90 秒）

    /** MCD 狂暴时依次推送的台词。 */
    public static final String[] RAGE_LINES = {
        "*\u53ef\u6076\u554a\uff0c\u4f60\u8fd9\u4e2a\u5916\u5356\u6740\u624b",
        "*\u5288\u4e86\u6211\u7684\u9ea6\u5f53\u5f53\uff0c\u8fd8\u780d\u4e86\u6211\u5fc3\u7231\u7684\u5939\u514b\u886b",
        "*\u4f60\u600e\u4e48\u90a3\u4e48\u81ea\u79c1\uff0c\u5478\uff01", "*\u6211\u4e0d\u660e\u767d",
        "*\u6211\u7a76\u7adf\u662f\u52a8\u4e86\u8c01\u7684\u86cb\u7cd5\uff0c\u8981\u8fd9\u4e48\u7d2b\u83dc\u6211",
        "*\u90a3\u4efd\u5916\u5356\uff0c\u53ef\u662f\u7528\u4e86\u6211\u8db3\u8db3 91\u5f20\u6298\u6263\u5238\u554a\uff01",
        "\u2026\u2026", "*\u591f\u4e86\uff01", "*\u8fd9\u4e8b\u8fd8\u6ca1\u5b8c\uff01",
        "*\u4e3a\u4e86\u5916\u5356\uff0c\u8fd9\u4f1a\u662f\u6211\u6700\u540e\u7684\u4e00\u573a\u6f14\u51fa",
        "*\u4e0d\u4f1a\u6709\u518d\u591a\u7684\u73a9\u7b11\u4e86",
        "*\u4e0d\u4f1a\u6709\u518d\u591a\u7684\u73a9\u6897\u4e86",
        "*\u8fd9\u91cc\u53ea\u6709\u3010\u865a\u7a7a\u53ec\u5524\u3011", "*\u8fd8\u6709",
        "*\u3010M i c h a e l J a c k s o n\u3011\uff01"
    };

    public McDOrderItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only reports success. Spawning and the cooldown happen on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl))
            return InteractionResultHolder.m_19100_(stack);

        // If the item is cooling down, the use fails quietly: no message and no entity.
        if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        // 在玩家前方 1.5 格生成麦宝当
        Vec3 look = sp.m_20154_();
        // Only the horizontal look components are used, so pitch shortens the offset. Facing +x at
        // x = 10 gives 11.5. Looking 60° down halves the horizontal components, placing the entity
        // 0.75 blocks away.
        double x = sp.m_20185_() + look.f_82479_ * 1.5;
        double y = sp.m_20186_();
        double z = sp.m_20189_() + look.f_82481_ * 1.5;
        MaibaodangEntity dang = new MaibaodangEntity(ModEntities.MAIBAODANG.get(), sl);
        // The entity copies the player's yaw, and its pitch is set to 0.
        dang.m_7678_(x, y, z, sp.m_146908_(), 0f);
        // The owner is set before the entity is added to the level.
        dang.setOwner(sp);
        sl.m_7967_(dang);
        sp.m_5661_(
            Component.m_237115_("message.determination_extractor_mod_1789827457.mcd_summoned"), true);

        // Creative-mode players and PermanentGod players skip the cooldown. The summon itself
        // happens either way.
        boolean free = sp.m_7500_() || cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod.isPermanentGod(sp);
        if (!free) {
            sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }
        sp.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 触发 MCD 狂暴：施加狂暴效果、锁定冷却并开始推送台词。 */
    public static void enrage(ServerPlayer owner) {
        if (!(owner.m_9236_() instanceof ServerLevel)) return;
        // Lasts 1500 ticks (75 s) at amplifier 0. The remaining time is what isAnimating measures
        // against.
        owner.m_7292_(new MobEffectInstance(
            cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.MCD_RAGE.get(),
            1500, 0, false, false, true));

        // 锁定 90 秒冷却
        owner.m_36335_().m_41524_(ModItems.MCD_ORDER.get(), 1800);

        // 初始化台词推送进度
        owner.getPersistentData().m_128405_("dex_mcd_dialog_index", 0);
        // Resetting the index to 0 makes a repeated enrage replay the lines from the start. The
        // first line is due 5 game ticks from now.
        owner.getPersistentData().m_128356_("dex_mcd_dialog_next", owner.m_9236_().m_46467_() + 5);
    }

    /** 狂暴 BGM 循环 tick：狂暴时以 3160 tick 为周期循环播放，结束时关闭。 */
    public static void tickRageTheme(ServerPlayer player) {
        // The theme starts only when the player is raging and the loop is not running, and stops
        // only in the opposite case. Calling this every tick therefore never restarts a loop that
        // is already playing.
        boolean raging = player.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.MCD_RAGE.get());
        boolean active = cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager
            .isActive(player, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.LV_THEME.get());
        if (raging && !active) {
            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager
                .start(player, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.LV_THEME, RAGE_THEME_LOOP_TICKS);
        } else if (!raging && active) {
            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stop(player);
        }
    }

    /** 狂暴效果剩余时间大于 1200 tick 时（前 15 秒）为召唤动画阶段。 */
    public static boolean isAnimating(ServerPlayer player) {
        // The effect's remaining ticks must exceed 1200. Out of 1500 that is the first 300 ticks.
        // Without the effect this returns false.
        MobEffectInstance mei = player.m_21124_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.MCD_RAGE.get());
        return mei != null && mei.m_19557_() > 1200;
    }

    /** 每 tick 推进狂暴台词；并在动画期做轻微抖动。 */
    public static void tickRageDialogues(ServerPlayer player) {
        MobEffectInstance inst = player.m_21124_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.MCD_RAGE.get());
        // Nothing happens without the effect. The server reference is checked because it is needed
        // for the broadcast below.
        if (inst == null || player.f_8924_ == null) return;
        boolean animating = isAnimating(player);
        if (animating) {
            // Each axis gets a random nudge in [-0.04, 0.04), added to the current velocity on
            // every animating tick.
            double jx = (player.m_217043_().m_188500_() - 0.5) * 0.08;
            double jz = (player.m_217043_().m_188500_() - 0.5) * 0.08;
            player.m_20256_(player.m_20184_().m_82520_(jx, 0, jz));
            player.f_19864_ = true;
        }
        int idx = player.getPersistentData().m_128451_("dex_mcd_dialog_index");
        // Once every line has been sent, the index equals the array length and this returns early
        // for good.
        if (idx >= RAGE_LINES.length) return;
        long now = player.m_9236_().m_46467_();
        long next = player.getPersistentData().m_128454_("dex_mcd_dialog_next");
        // Waits until game time reaches the stored due time.
        if (now < next) return;
        // 推送对话（广播给全部玩家）
        player.f_8924_.m_6846_().m_240416_(Component.m_237113_(RAGE_LINES[idx]), false);
        // After each broadcast, the index advances and the next line is scheduled 18 ticks later.
        // If called every tick, the 15 lines land at enrage + 5, 23, and so on up to 257. All of
        // them fall inside the 300-tick animation window.
        player.getPersistentData().m_128405_("dex_mcd_dialog_index", idx + 1);
        player.getPersistentData().m_128356_("dex_mcd_dialog_next", now + DIALOG_STEP);
    }

    private static final String DIALOG_INDEX_KEY = "dex_mcd_dialog_index";
    private static final String DIALOG_NEXT_KEY = "dex_mcd_dialog_next";
    private static final int DIALOG_STEP = 18; // 约 0.9 秒推一段

    /** BGM 循环长度：3160 tick ≈ 158 秒。 */
    public static final int RAGE_THEME_LOOP_TICKS = 3160;

    @Override
    public void m_7373_(ItemStack s, @Nullable Level l, List<Component> c, TooltipFlag f) {
        // Adds a single gold translated line to the tooltip.
        c.add(Component.m_237115_(
            "tooltip.determination_extractor_mod_1789827457.mcd_order").m_130940_(ChatFormatting.GOLD));
    }

    @Override public boolean m_5812_(ItemStack s) { return true; }
}
