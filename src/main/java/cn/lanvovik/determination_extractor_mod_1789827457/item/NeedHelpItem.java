/*
 * Using the item while Judgment Eye is worn opens a guard window of GUARD_TICKS. The window is
 * stored as an absolute game time in the tag from SoulQualityManager.persisted. When another
 * player is hit, intercept takes the first player in the server list who is in the same level, is
 * in the same group and is guarding. It moves that guard to the victim, deals them the same damage
 * while REDIRECT_KEY is set, counts the block, and has them strike back. recordBlock grants Tain
 * once after UPGRADE_BLOCKS redirected hits.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Need Help (守护之渴望)。
 *
 * 需戴好 Judgment Eye。右键后进入 30 秒守护状态：同组的其他玩家若在此期间
 * 被攻击，攻击转由你承受，并由你对攻击者反击。
 *
 * 当你代受了 100 次后，获得 Tain（仅一次）。
 */
public class NeedHelpItem extends Item {

    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second, the window length given in the
     * class description.
     */
    public static final int GUARD_TICKS = 600;
    /**
     * Holds the game time at which guarding ends, not the time it started.
     */
    public static final String GUARD_UNTIL_KEY = "dex_guard_until";
    public static final String REDIRECT_KEY = "dex_guard_redirect";
    public static final String BLOCK_COUNT_KEY = "dex_need_help_blocks";
    public static final int UPGRADE_BLOCKS = 100;

    public NeedHelpItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns early; only the server writes the guard time.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        if (!JudgmentEyeItem.isWorn(sp)) {
            message(sp, "need_help_needs_eye");
            return InteractionResultHolder.m_19100_(stack);
        }
        // Example: at game time 1000 this stores 1600, and isGuarding holds while the time is
        // below 1600. Using the item again overwrites the stored time.
        SoulQualityManager.persisted(sp)
                .m_128356_(GUARD_UNTIL_KEY, level.m_46467_() + GUARD_TICKS);
        message(sp, "need_help_guard");
        player.m_36335_().m_41524_(this, GUARD_TICKS);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 是否处于守护窗口内（守护者） */
    public static boolean isGuarding(ServerPlayer player) {
        long until = SoulQualityManager.persisted(player).m_128454_(GUARD_UNTIL_KEY);
        // until must be positive, so a stored zero never counts as guarding.
        return until > 0 && player.m_9236_().m_46467_() < until;
    }

    /** 清除玩家的守护状态 */
    public static void clearGuard(ServerPlayer player) {
        SoulQualityManager.persisted(player).m_128473_(GUARD_UNTIL_KEY);
    }

    public static boolean isRedirecting(ServerPlayer player) {
        return player.getPersistentData().m_128471_(REDIRECT_KEY);
    }

    /**
     * 若有同组玩家正处于守护窗口，将本次伤害转由该守护者承受，
     * 守护者随后对 attacker 反击。
     *
     * @return 是否已转移（true 则取消玩家本次伤害）
     */
    public static boolean intercept(ServerPlayer victim, @Nullable LivingEntity attacker,
                                    DamageSource source, float amount) {
        // A ServerLevel with a server is needed to list the online players; otherwise the damage
        // is not redirected.
        if (!(victim.m_9236_() instanceof ServerLevel sl) || sl.m_7654_() == null) return false;
        ServerPlayer guard = null;
        // The first matching player in list order is chosen; any other guarding teammates are not
        // used for this hit.
        for (ServerPlayer p : sl.m_7654_().m_6846_().m_11314_()) {
            if (p == victim) continue;
            // Only players in the same level as the victim can be chosen as guard.
            if (p.m_9236_() != victim.m_9236_()) continue;
            if (TrialManager.isSameGroup(p, victim) && isGuarding(p)) {
                guard = p;
                break;
            }
        }
        if (guard == null) return false;

        // 守护者置于受护者远离攻击者的一侧；无攻击者时置于受护者身后
        Vec3 awayDir = attacker != null
                ? victim.m_20182_().m_82546_(attacker.m_20182_())
                : victim.m_20154_().m_82490_(-1);
        // If the attacker stands exactly on the victim the difference is zero, so a fixed +z
        // direction is used instead of normalising it.
        if (awayDir.m_82556_() < 1.0E-4) awayDir = new Vec3(0, 0, 1);
        else awayDir = awayDir.m_82541_();
        // Example: victim at x = 0 and attacker at x = 5 give awayDir (-1, 0, 0), so the guard
        // lands at x = -0.8. Only x and z are offset; y stays the victim's.
        guard.m_6021_(victim.m_20185_() + awayDir.f_82479_ * 0.8, victim.m_20186_(),
                      victim.m_20189_() + awayDir.f_82481_ * 0.8);
        if (attacker != null) {
            // 面向攻击者
            guard.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    attacker.m_20182_());
        }

        // 标记重定向后由守护者承受本次伤害
        guard.getPersistentData().m_128379_(REDIRECT_KEY, true);
        guard.m_6469_(source, amount);
        // The flag is removed straight after the damage call, so it is set only while that call
        // runs; isRedirecting reads it.
        guard.getPersistentData().m_128473_(REDIRECT_KEY);
        recordBlock(guard); // 统计代受次数，满 100 次获得 Tain

        // 攻击者为僵尸时尝试感染守护者
        if (attacker instanceof Zombie) {
            ZainVirusManager.tryInfectFromGuard(guard);
        }

        // 守护者对攻击者反击
        if (attacker != null && attacker != guard) {
            // Skipped when the guard is the attacker, so a guard never counter-attacks themself.
            TragedyRepeatsItem.counterAttack(guard, attacker);
        }

        if (guard.m_9236_() instanceof ServerLevel gsl) {
            gsl.m_6263_(null, guard.m_20185_(), guard.m_20186_(), guard.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.1F);
        }
        return true;
    }

    private static void recordBlock(ServerPlayer guard) {
        CompoundTag tag = SoulQualityManager.persisted(guard);
        // The count keeps rising past 100, and every call from 100 on reaches the owned check
        // below, which stops Tain from being granted again.
        int count = tag.m_128451_(BLOCK_COUNT_KEY) + 1;
        tag.m_128405_(BLOCK_COUNT_KEY, count);
        // 未满 100 次不授予 Tain；已获得过则不再重复
        if (count < UPGRADE_BLOCKS) return;
        if (tag.m_128471_("dex_tain_owned")) return;
        tag.m_128379_("dex_tain_owned", true);
        ItemStack tain = new ItemStack(ModItems.TAIN.get());
        // Tain goes to the inventory, or through the fallback call when that first call returns
        // false.
        if (!guard.m_150109_().m_36054_(tain)) guard.m_36176_(tain, false);
        guard.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.tain_obtained"), true);
    }

    /**
     * The key is appended to the mod's message prefix to build the translation key.
     */
    private static void message(ServerPlayer player, String key) {
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
                        TooltipFlag flag) {
        // Adds one translated tooltip line in aqua.
        tooltipComponents.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.need_help")
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack.
        return true;
    }
}
