package cn.lanvovik.determination_extractor_mod_1789827457.item;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/**
 * 桐崎的菜刀 (Kirisaki Knife) — weapon but NOT consumed on use.
 *
 * <p>Each right-click on a block triggers a ~2-second jump animation.
 * When the animation ends the player activates the Dark World.  The cooldown begins
 * at click time. While the player's Dark World is active, using the knife ends it.
 */
public class KirisakiKnifeItem extends SwordItem {

    /** Attack damage bonus above the base Iron tier. */
    private static final int ATTACK_MODIFIER = 3;

    /** NBT key for the animation end-time (game ticks, stored as long). */
    public static final String ANIM_UNTIL_KEY = "dex_kirisaki_anim_until";

    /** Animation duration in ticks (~2 s). */
    public static final int ANIM_TICKS = 40;

    /** Cooldown applied when the animation starts, in ticks. */
    private static final int COOLDOWN_TICKS = 640 + 20;

    public KirisakiKnifeItem(Properties properties) {
        // Iron tier with a bonus of 3 attack damage and an attack-speed modifier of -2.4.
        super(Tiers.IRON, ATTACK_MODIFIER, -2.4f, properties);
    }
    

    /**
     * Right-click a block face → start the jump animation and apply the cooldown.
     * If Dark World is already active, instantly end it.
     */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(
            net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.entity.player.Player player = context.m_43723_();
        if (player == null) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.level.Level level = context.m_43725_();
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;

        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // ── Dark World active → end it instantly ─────────────────────────
            if (cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager.ownsActive(sp)) {
                boolean ended = cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager.end(sp);
                if (ended) {
                    sp.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.dark_world_ended"), true);
                }
                // The swing and SUCCESS happen even when end reports that nothing was ended.
                sp.m_6674_(context.m_43724_());
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // ── Cooldown check ───────────────────────────────────────────────
            if (player.m_36335_().m_41519_(this)) {
                return net.minecraft.world.InteractionResult.FAIL;
            }

            // ── Start jump animation ─────────────────────────────────────────
            long end = level.m_46467_() + ANIM_TICKS;
            player.getPersistentData().m_128356_(ANIM_UNTIL_KEY, end);
            player.m_20334_(0, 1.1, 0);
            player.f_19864_ = true;
            player.f_19789_ = 0f;
            // 660 ticks (33 s) counted from the click, so the 40-tick animation uses part of it
            // before Dark World even starts.
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
            level.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12317_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // Anything other than a server player gets PASS with no animation or cooldown.
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Called every server tick.  When the animation window ends, activates Dark World.
     */
    public static void tick(net.minecraft.server.level.ServerPlayer player) {
        long end = player.getPersistentData().m_128454_(ANIM_UNTIL_KEY);
        // A value of 0 or less means no animation is pending.
        if (end <= 0) return;
        long now = player.m_9236_().m_46467_();
        // Stale guard — drop a timer that expired long ago
        if (now > end + ANIM_TICKS) {
            player.getPersistentData().m_128473_(ANIM_UNTIL_KEY);
            return;
        }
        if (now >= end) {
            // The key is removed first, so one click starts Dark World only once.
            player.getPersistentData().m_128473_(ANIM_UNTIL_KEY);
            // ── Fire Dark World ─────────────────────────────────
            if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                // Dark World starts at the player's position when the animation ends, not where
                // the block was clicked.
                cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager.start(
                        sl, player.m_20182_(), player);
            }
            return;
        }
        // Mid-animation: rise first, then slam down.
        long anim = now - (end - ANIM_TICKS);
        player.f_19789_ = 0f;
        // Ticks 0–15 after the click push up at 0.7; ticks 16–39 push down at 1.6.
        if (anim < 16) {
            player.m_20334_(0, 0.7, 0);
        } else {
            player.m_20334_(0, -1.6, 0);
        }
        player.f_19864_ = true;
    }

    /** Right-click ends an active Dark World; otherwise behaves like a sword. */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(
            net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        // Only the server, and only a player who owns an active Dark World, takes this path.
        // Everyone else gets normal sword use.
        if (!level.f_46443_ && player instanceof net.minecraft.server.level.ServerPlayer sp
                && cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager.ownsActive(sp)) {
            // Instant end while dark world is active
            if (cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager.end(sp)) {
                sp.m_5661_(
                    net.minecraft.network.chat.Component.m_237115_(
                        "message.determination_extractor_mod_1789827457.dark_world_ended"), true);
            }
            sp.m_6674_(hand);
            return net.minecraft.world.InteractionResultHolder.m_19090_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(
            net.minecraft.world.item.ItemStack stack,
            @javax.annotation.Nullable net.minecraft.world.level.Level level,
            java.util.List<net.minecraft.network.chat.Component> tooltip,
            net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(net.minecraft.network.chat.Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.kirisaki_knife")
                .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
    }

    @Override
    public boolean m_5812_(net.minecraft.world.item.ItemStack stack) {
        return true;
    }
}
