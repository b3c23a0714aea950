/*
 * Counts a player's boss kills in persistent data and gives this item once after three of them. It
 * also lets the holder drive TrialManager: using the item in the air starts a trial, reports
 * status or lists members, while interact, used on another player, invites them or, when sneaking,
 * disbands the trial. Every reply goes through message, which prefixes the mod's message key and
 * passes the arguments to the translation.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Triple Trial.
 *
 * <p>累计击杀 {@value #BOSS_KILLS_REQUIRED} 个BOSS后获得本物品。
 * Right-click to start or check the trial, shift-right-click to list the members;
 * using it on another player invites them, shift-using it on a player disbands the trial.</p>
 *
 * <p>BOSS kills accumulate on the player's persisted NBT;
 * once {@link #BOSS_KILLS_REQUIRED} is reached the amulet is granted once (granted flag persists).</p>
 */
public class TripleTrialItem extends Item {

    /** NBT key for the cumulative BOSS kill counter (per player). */
    public static final String BOSS_KILLS_KEY  = "dex_trial_boss_kills";
    /** NBT flag: the amulet has already been granted to this player. */
    public static final String GRANTED_KEY     = "dex_trial_granted";
    /** BOSS kills required to obtain the amulet. */
    public static final int    BOSS_KILLS_REQUIRED = 3;

    public TripleTrialItem(Properties props) {
        super(props);
    }

    /**
     * Called when the player kills a BOSS; counts toward the amulet.
     */
    public static void onBossKill(ServerPlayer killer) {
        CompoundTag p = killer.getPersistentData();
        if (p.m_128471_(GRANTED_KEY)) return;     // already granted once
        // Kills count up only while GRANTED_KEY is unset. The first two kills show 1 and then 2 of
        // 3, the third sets the flag and gives the item, and later kills return at the check above
        // without counting.
        int kills = p.m_128451_(BOSS_KILLS_KEY) + 1;
        p.m_128405_(BOSS_KILLS_KEY, kills);
        if (kills >= BOSS_KILLS_REQUIRED) {
            p.m_128379_(GRANTED_KEY, true);
            ItemStack drop = new ItemStack(ModItems.TRIPLE_TRIAL.get());
            if (!killer.m_150109_().m_36054_(drop)) killer.m_36176_(drop, false);
            killer.m_213846_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.trial_granted")
                    .m_130940_(ChatFormatting.AQUA));
        } else {
            killer.m_5661_(Component.m_237110_(
                    "message.determination_extractor_mod_1789827457.trial_boss_progress",
                    kills, BOSS_KILLS_REQUIRED)
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns at once, so every trial state change happens on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        // Sneaking only reads state: it reports the member count and the names joined with 、, and
        // never starts a trial.
        if (player.m_36341_()) {
            if (TrialManager.inTrial(sp)) {
                List<String> names = TrialManager.memberNames(sp);
                message(sp, "trial_members", names.size(), String.join("、", names));
            } else {
                message(sp, "trial_not_in");
            }
        } else if (!TrialManager.inTrial(sp)) {
            // Using the item outside a trial starts one with this player. Inside a trial, isLeader
            // decides whether the player gets the already-joined notice or the status message.
            TrialManager.startTrial(sp);
            message(sp, "trial_started");
        } else if (!TrialManager.isLeader(sp)) {
            message(sp, "trial_already_joined");
        } else {
            message(sp, "trial_status");
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    public static boolean interact(ServerPlayer player, Player target, InteractionHand hand) {
        // Returns false only when the target is not a ServerPlayer; every other path returns true.
        if (!(target instanceof ServerPlayer invited)) return false;
        // Sneaking on a player disbands the user's own trial without involving the target.
        if (player.m_36341_()) {
            if (TrialManager.inTrial(player)) {
                TrialManager.disband(player);
                message(player, "trial_disbanded");
            } else {
                message(player, "trial_not_in");
            }
            player.m_6674_(hand);
            return true;
        }

        // Inviting with no trial first starts one so the invite has a trial to join. A member who
        // is not the leader cannot invite.
        if (!TrialManager.inTrial(player)) {
            TrialManager.startTrial(player);
        } else if (!TrialManager.isLeader(player)) {
            message(player, "trial_already_joined");
            return true;
        }

        // Only ADDED notifies both players. The other listed results tell the inviter only, and
        // any result not listed is silent.
        switch (TrialManager.invite(player, invited)) {
            case ADDED -> {
                message(player, "trial_invited", target.m_5446_());
                message(invited, "trial_joined_by", player.m_5446_());
            }
            case FULL -> message(player, "trial_full");
            case TARGET_BUSY -> message(player, "trial_target_busy", target.m_5446_());
            case ALREADY_MEMBER -> message(player, "trial_already_member", target.m_5446_());
            default -> { }
        }
        player.m_6674_(hand);
        return true;
    }

    /**
     * Every key gets the message.determination_extractor_mod_1789827457. prefix, and args fill the
     * translation placeholders.
     */
    private static void message(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457." + key, args), true);
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.triple_trial")
                .m_130940_(ChatFormatting.AQUA));
    }
}
