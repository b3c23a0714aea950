package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Karma Rebound ({@code 因果反弹}).
 *
 * <p>Every HP the wielder loses accumulates {@link #KARMA_PER_DAMAGE} karma (stored in item NBT).
 * On activation (right-click):</p>
 * <ul>
 *   <li>If karma &le; 100: convert to <b>temporary HP</b> (absorption, {@value #HP_PER_KARMA} hp per karma),
 *       stacked on top of the existing buffer.</li>
 *   <li>If karma &gt; 100: enter <b>creative mode</b> for {@value #CREATIVE_TICKS} ticks
 *       (restoring the previous gamemode when it expires).</li>
 * </ul>
 *
 * <p>Karma is shown in the item's tooltip. When worn in a Curios slot, karma can be spent
 * automatically via {@link #tryCurioRescue}.</p>
 */
public class KarmaReboundItem extends Item {

    /** NBT key for the accumulated karma value (double). */
    public static final String KARMA_KEY = "KarmaRebound";

    /**
     * NBT persisted-data key (player.getPersistentData()) for the absolute game-time tick at
     * which the auto-inflicted creative mode should expire. Stored as a long.
     */
    public static final String CREATIVE_UNTIL_KEY = "karma_creative_end";

    /**
     * NBT persisted-data key holding the previous gamemode (stored by name)
     * so it can be restored when the creative window ends.
     */
    public static final String PREV_GAMEMODE_KEY = "karma_prev_gamemode";

    /** Duration of the auto-inflicted creative mode, in ticks (200 ticks = 10 s). */
    public static final int CREATIVE_TICKS = 200;

    /** Karma gained per point of HP lost. */
    public static final double KARMA_PER_DAMAGE = 0.1;

    /** Temporary HP granted per point of karma, unless karma exceeds {@link #CREATIVE_THRESHOLD}. */
    public static final double HP_PER_KARMA = 5.0;

    /** Threshold above which karma triggers creative mode instead of temporary HP. */
    public static final double CREATIVE_THRESHOLD = 100.0;

    /** Cooldown applied after each manual activation, in ticks. */
    public static final int USE_COOLDOWN_TICKS = 10;

    public KarmaReboundItem(Properties properties) {
        super(properties);
    }

    /**
     * The tooltip shows one decimal. An infinite stack shows INFINITE_DISPLAY, 1000.0, in place of
     * its stored karma.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.karma_rebound")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_(
                        "tooltip.determination_extractor_mod_1789827457.karma_value",
                        String.format("%.1f", isInfinite(stack) ? INFINITE_DISPLAY : getKarma(stack)))
                .m_130940_(ChatFormatting.GOLD));
    }

    // ── manual activation ─────────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once. Only the server changes karma, gamemode or cooldown.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
        // Free casters skip the cooldown check here, and activate applies no cooldown to them
        // either.
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        }
        activate(sp, stack);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Right-clicking a block while holding this item activates it as well.
     */
    @Override
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        // These are the same checks as right-clicking air, so clicking a block does not bypass the
        // cooldown.
        net.minecraft.world.entity.player.Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.FAIL;
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            if (player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;
        }
        activate(sp, context.m_43722_());
        player.m_6674_(context.m_43724_());
        return InteractionResult.SUCCESS;
    }

    /** Performs the karma → HP / creative conversion. Safe to call server-side only. */
    private static void activate(ServerPlayer p, ItemStack stack) {
        // An infinite stack always counts as 1000 karma, which is above CREATIVE_THRESHOLD. For
        // anyone who is not a permanent god it therefore always takes the creative branch,
        // whatever karma is stored.
        double karma = isInfinite(stack) ? INFINITE_DISPLAY : getKarma(stack);
        // The cooldown is applied before karma is checked, so an activation with no karma still
        // costs 10 ticks.
        if (!DeterminationExtractorItem.isFreeCaster(p)) {
            p.m_36335_().m_41524_(ModItems.KARMA_REBOUND.get(), USE_COOLDOWN_TICKS);
        }
        // Permanent gods return before karma is reset, so their karma is kept.
        if (PermanentGod.isPermanentGod(p)) {
            // Permanent gods toggle between Survival and Creative instead. No karma is consumed.
            net.minecraft.world.level.GameType current = p.f_8941_.m_9290_();
            net.minecraft.world.level.GameType next = (current == net.minecraft.world.level.GameType.CREATIVE)
                    ? net.minecraft.world.level.GameType.SURVIVAL
                    : net.minecraft.world.level.GameType.CREATIVE;
            // Clear any active timed-creative window.
            net.minecraft.nbt.CompoundTag persisted = p.getPersistentData();
            // Without this, tickCreative could later replace the toggled mode with an older stored
            // one.
            persisted.m_128473_(CREATIVE_UNTIL_KEY);
            persisted.m_128473_(PREV_GAMEMODE_KEY);
            p.m_143403_(next);
            p.m_5661_(
                    net.minecraft.network.chat.Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.karma_gamemode_switch"), true);
            return;
        }
        // Zero karma does nothing beyond the cooldown already set.
        if (karma <= 0.0) return;
        // Karma is zeroed before the effect, and all of it is spent, including any amount above
        // the threshold.
        setKarma(stack, 0.0);

        // Exactly 100 karma still gives HP (500). Anything above 100, even 100.1, gives creative
        // instead.
        if (karma > CREATIVE_THRESHOLD) {
            enterCreative(p);
            p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.karma_creative"), true);
        } else {
            // Example: 12 karma gives 60 temporary HP, added on top of the buffer already present.
            double hp = karma * HP_PER_KARMA;
            p.m_7911_(p.m_6103_() + (float) hp);
            playBurst(p, hp);
            p.m_5661_(
                    Component.m_237110_("message.determination_extractor_mod_1789827457.karma_temporary_hp", String.format("%.1f", hp)),
                    true);
        }
    }

    // ── karma accumulation hook ───────────────────────────────────────────────

    /**
     * Called from server-side damage handlers. Adds karma proportional to {@code dealt} damage
     * for whichever Karma Rebound item the player carries in inventory, offhand or a Curios slot.
     */
    public static void onPlayerDamaged(ServerPlayer p, float dealt) {
        // Zero or negative damage adds nothing.
        if (dealt <= 0) return;
        ItemStack stack = findInInventory(p);
        if (stack == null) return;
        // Each HP lost adds 0.1 karma. Reaching 100 karma takes 1000 HP lost, and 1000 karma takes
        // 10000.
        setKarma(stack, getKarma(stack) + dealt * KARMA_PER_DAMAGE);
        // Grant TUKB once when karma reaches 1000.
        if (getKarma(stack) >= 1000.0 && !cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager.persisted(p).m_128471_("dex_tukb_owned")) {
            // The flag is stored on the player, not the stack, so TUKB is granted once per player.
            // Spending karma and refilling it grants nothing more.
            cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager.persisted(p).m_128379_("dex_tukb_owned", true);
            ItemStack tukb = new ItemStack(cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems.TUKB.get());
            if (!p.m_150109_().m_36054_(tukb)) p.m_36176_(tukb, false);
            p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.tukb_obtained"), true);
        }
    }

    /** Finds the first Karma Rebound stack in the player's inventory, offhand or Curios slots, or {@code null}. */
    @Nullable
    public static ItemStack findInInventory(Player p) {
        // The search order is hotbar and main inventory, then offhand, then Curios. The first
        // match wins, so with several copies only that one gains karma.
        net.minecraft.world.entity.player.Inventory inv = p.m_150109_();
        // Vanilla layout: items array holds 0–35 as: 0–8 hotbar, 9–35 main inventory
        for (ItemStack s : inv.f_35974_) {
            if (s.m_41720_() instanceof KarmaReboundItem) return s;
        }
        // Offhand
        for (ItemStack s : inv.f_35976_) {
            if (s.m_41720_() instanceof KarmaReboundItem) return s;
        }
        // Check Curios accessory slots
        ItemStack curios = cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat.findEquipped(p, cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems.KARMA_REBOUND.get());
        if (curios != null) return curios;
        return null;
    }

    /** @return {@code true} if the player is equipped with Karma Rebound in a Curios slot. */
    public static boolean isWorn(net.minecraft.world.entity.LivingEntity entity) {
        return cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat.isEquipped(entity, cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems.KARMA_REBOUND.get());
    }

    /**
     * If the player wears Karma Rebound in a Curios accessory slot and its stack holds karma,
     * consumes all karma and grants the temporary-HP equivalent (karma × 5).
     * Returns {@code true} when the rescue was performed.
     */
    public static boolean tryCurioRescue(ServerPlayer p) {
        if (!isWorn(p)) return false;
        ItemStack stack = findInInventory(p);
        if (stack == null) return false;
        // This is the same 5 HP per karma as manual use, but with no threshold. It never enters
        // creative, an infinite stack yields 5000 HP, and no cooldown is applied.
        double karma = isInfinite(stack) ? INFINITE_DISPLAY : getKarma(stack);
        if (karma <= 0.0) return false;
        setKarma(stack, 0.0);
        double hp = karma * HP_PER_KARMA;
        p.m_7911_(p.m_6103_() + (float) hp);
        playBurst(p, hp);
        p.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.karma_auto_rescue",
                String.format("%.1f", hp)), true);
        return true;
    }

    // ── NBT helpers ──────────────────────────────────────────────────────────────────────

    /** Reads the accumulated karma from the stack's NBT; returns 0 if absent. */
    public static double getKarma(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0.0 : tag.m_128459_(KARMA_KEY);
    }

    /** {@link CompoundTag} key: stored as a boolean {@code true} when the Karma Rebound is infinite. */
    public static final String INFINITE_KEY = "KarmaReboundInfinite";

    /** Karma value used and shown while the stack is infinite. */
    public static final double INFINITE_DISPLAY = 1_000.0;

    /** @return {@code true} if the stack is marked as infinite. */
    public static boolean isInfinite(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(INFINITE_KEY);
    }

    /**
     * Marks the carried stack as infinite while the player is in creative mode or a permanent god,
     * and resyncs the inventory menu when that state changes.
     */
    public static void tickInfinite(ServerPlayer p) {
        ItemStack stack = findInInventory(p);
        if (stack == null) return;
        boolean free = p.m_7500_() || PermanentGod.isPermanentGod(p);
        // This call creates the tag, so a carried stack gets a tag on its first tick even while
        // the flag stays absent.
        CompoundTag tag = stack.m_41784_();
        boolean wasInfinite = tag.m_128471_(INFINITE_KEY);
        if (free) {
            tag.m_128379_(INFINITE_KEY, true);
        } else {
            tag.m_128473_(INFINITE_KEY);
        }
        // The menu is resynced only when the flag flips, so the per-tick call sends nothing while
        // the state is steady.
        if (free != wasInfinite) {
            p.f_36095_.m_38946_();
        }
    }

    /**
     * Sets (and persists) the karma value in the stack's NBT.
     * Creates the tag on first call so this can be used on a fresh ItemStack.
     *
     * @param stack the item stack to update
     * @param value new karma value (clamped to ≥ 0)
     */
    public static void setKarma(ItemStack stack, double value) {
        CompoundTag tag = stack.m_41784_();
        // Negative totals are stored as 0.
        tag.m_128347_(KARMA_KEY, Math.max(0.0, value));
    }

    // ── creative-mode helpers ────────────────────────────────────────────────

    /**
     * Switches the player into creative mode for {@link #CREATIVE_TICKS} ticks, storing the return
     * time and the previous gamemode in PersistentData so the tick handler can restore it.
     */
    private static void enterCreative(ServerPlayer p) {
        CompoundTag persisted = p.getPersistentData();
        // The previous mode is stored by name and read back by name in tickCreative.
        if (!persisted.m_128441_(CREATIVE_UNTIL_KEY)) {
            persisted.m_128359_(PREV_GAMEMODE_KEY, p.f_8941_.m_9290_().m_46405_());
        }
        // The expiry is an absolute game time. Entering at tick 5000 restores the mode at tick
        // 5200.
        persisted.m_128356_(CREATIVE_UNTIL_KEY, p.m_9236_().m_46467_() + CREATIVE_TICKS);
        p.m_143403_(GameType.CREATIVE);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123767_,
                    p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                    60, 0.6, 0.8, 0.6, 0.4);
            sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    /**
     * Called once per tick. When the karma-creative expiry tick is reached, restores the player's
     * previous gamemode and clears the tracking keys. Safe to call for players without
     * karma-creative active (no-op).
     *
     * @param player the server player for which to check the karma-creative timer
     */
    public static void tickCreative(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData();
        // Players with no pending window return here, so calling this every tick is a single key
        // check for them.
        if (!persisted.m_128441_(CREATIVE_UNTIL_KEY)) return;
        // Restore happens on the first tick at or after the stored expiry.
        if (player.m_9236_().m_46467_() < persisted.m_128454_(CREATIVE_UNTIL_KEY)) return;
        // Expiry — restore stored gamemode (fall back to survival).
        String name = persisted.m_128461_(PREV_GAMEMODE_KEY);
        // Both keys are removed before the switch, so one window can restore only once.
        persisted.m_128473_(CREATIVE_UNTIL_KEY);
        persisted.m_128473_(PREV_GAMEMODE_KEY);
        player.m_143403_(GameType.m_46402_(name, GameType.SURVIVAL));
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.karma_creative_end"), true);
    }

    // ── visual helper ────────────────────────────────────────────────────────

    /** Particle+sound burst announcing karma being converted to HP (magnitude-scaled). */
    private static void playBurst(ServerPlayer p, double hp) {
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;
        // The particle count is 10 plus the HP granted, capped at 80. For example, 5 HP gives 15
        // particles, and 70 HP or more gives 80.
        int count = (int) Math.min(80, 10 + hp);
        sl.m_8767_(ParticleTypes.f_123750_,
                p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                count, 0.5, 0.6, 0.5, 0.1);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7f, 1.4f);
    }
}
