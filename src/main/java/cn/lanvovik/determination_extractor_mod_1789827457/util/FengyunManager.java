package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * The 风云 state ({@link ModEffects#FENGYUN}).
 *
 * While the effect runs, the wielder gets flight and a stamina bar that is kept full, and
 * every nearby entity hostile to the wielder is killed, except {@link #isImmune immune} ones.
 * A player who dies after activation is flagged as "no soul" (consumed by {@link #onDeath}).
 *
 * When the effect ends, a dissolution beat of {@link #DISSOLVE_TICKS} ticks shows particles and
 * then kills the wielder.
 */
public final class FengyunManager {

    /** Default duration of the 风云 effect in ticks. */
    public static final int FENGYUN_TICKS = 4528;
    /** Length of the dissolution beat in ticks. */
    public static final int DISSOLVE_TICKS = 80;
    public static final float DAMAGE_MULTIPLIER = 100.0F;
    /** Radius in blocks around the wielder in which hostiles are erased. */
    private static final double KILL_RADIUS = 32.0D;

    /** Set while the 风云 effect is live (game time of activation). */
    private static final String ACTIVE_KEY = "dex_fengyun_active";
    /** The dissolution beat's end tick (0 = not dissolving). */
    private static final String DISSOLVE_UNTIL_KEY = "dex_fengyun_dissolve_until";
    /** Pending — consumed by the next death (any cause), then cleared. */
    private static final String NO_SOUL_KEY = "dex_fengyun_no_soul";
    /** We turned on mayfly for the wielder (so we restore THEIR setting, not ours). */
    private static final String FLY_KEY = "dex_fengyun_fly";
    private static final String FLY_PREV_KEY = "dex_fengyun_fly_prev";

    private FengyunManager() {}

    /** Is the effect live right now? */
    public static boolean isActive(Player player) {
        return player.m_21023_(ModEffects.FENGYUN.get());
    }

    /** Is the player in the dissolution beat (between active and dead)? */
    public static boolean isDissolving(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(DISSOLVE_UNTIL_KEY);
        // The end tick is inclusive. tickDissolve kills at time >= until, so the last dissolving
        // tick is also the killing tick.
        return until > 0 && player.m_9236_().m_46467_() <= until;
    }

    /** All three items, in the inventory or a Curios slot. */
    public static boolean hasAllThree(ServerPlayer player) {
        return has(player, ModItems.OXYGEN_CYLINDER_WHOLESALER.get())
                && has(player, ModItems.NO_MORE_LAZINESS.get())
                && has(player, ModItems.DANMU_JIJI.get());
    }

    private static boolean has(ServerPlayer player, Item item) {
        // The inventory is checked first; the Curios slot is only consulted when the item is not
        // found there.
        if (player.m_150109_().m_36063_(new ItemStack(item))) return true;
        return CuriosCompat.isEquipped(player, item);
    }

    // ================= Activation / ending ============================

    /**
     * Arm 风云 now. Does not check {@link #hasAllThree} itself.
     */
    public static void start(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        // End any running last stand.
        data.m_128473_("oxy_last_stand");
        player.m_20331_(false);
        if (player.m_21023_(ModEffects.OXY_LAST_STAND.get()))
            player.m_21195_(ModEffects.OXY_LAST_STAND.get());

        // Any running loop is stopped before the one-shot 风云 sound plays.
        SoundLoopManager.stop(player);

        // Set at activation and kept after the effect ends. Only the next death consumes it,
        // whatever the cause.
        data.m_128379_(NO_SOUL_KEY, true);
        data.m_128356_(ACTIVE_KEY, player.m_9236_().m_46467_());
        // The duration comes from config, with amplifier 0.
        player.m_7292_(new MobEffectInstance(ModEffects.FENGYUN.get(),
                ModConfig.fengyunTicks(), 0, false, false, false));

        StaminaManager.setStamina(player, StaminaManager.getMax(player));

        SoundLoopManager.playOnce(player, ModSounds.FENGYUN);
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(new DustParticleOptions(new Vector3f(0.6f, 0.8f, 1.0f), 2.0f),
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    80, 0.8, 1.2, 0.8, 0.08);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.fengyun_started"), true);
    }

    /** Per-tick handler. */
    public static void tick(ServerPlayer player) {
        boolean dissolving = isDissolving(player);
        boolean active = player.m_21023_(ModEffects.FENGYUN.get());

        // Flight is handled before the early returns. This way it stays granted through the
        // dissolution beat and is restored on the first tick where neither state holds.
        tickFlight(player, active || dissolving);

        // The dissolving check must come before the active check. beginDissolve removes the effect
        // and clears ACTIVE_KEY, so during the beat the active branch is skipped and beginDissolve
        // cannot fire a second time.
        if (dissolving) {
            tickDissolve(player);
            return;
        }
        if (!active) {
            // The effect ran out while the state was still marked active.
            if (player.getPersistentData().m_128441_(ACTIVE_KEY))
                beginDissolve(player);
            return;
        }

        // Infinite stamina: keep the bar full every tick.
        StaminaManager.setStamina(player, StaminaManager.getMax(player));

        // Particles spawn every 2 ticks, and the hostile sweep runs every 5 ticks (4 times a
        // second at 20 ticks per second).
        if (player.m_9236_() instanceof ServerLevel sl && player.f_19797_ % 2 == 0) {
            sl.m_8767_(new DustParticleOptions(new Vector3f(0.6f, 0.8f, 1.0f), 1.3f),
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    10, 0.4, 0.7, 0.4, 0.02);
        }

        if (player.f_19797_ % 5 == 0) eraseHostiles(player);
    }

    /**
     * Kill every living, non-immune entity in range that is hostile to the wielder: mobs
     * targeting them, or neutral mobs angry at them.
     */
    private static void eraseHostiles(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        UUID me = player.m_20148_();
        AABB area = player.m_20191_().m_82400_(KILL_RADIUS);
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, area)) {
            if (e == player || e.m_5833_() || !e.m_6084_() || isImmune(e)) continue;
            // A mob counts as hostile only if it is currently targeting this player, or is a
            // neutral mob angry at this player's UUID. Other nearby mobs are spared.
            boolean hostile = (e instanceof Mob mob && mob.m_5448_() == player)
                    || (e instanceof NeutralMob neutral && me.equals(neutral.m_6120_()));
            // Only hostiles die; everything else is spared.
            if (hostile) {
                CombatHelper.kill(e, player);
            }
        }
    }

    /** Permanent gods and holders of the GOD effect are never erased. */
    public static boolean isImmune(LivingEntity e) {
        if (e instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp)) return true;
        return e.m_21023_(ModEffects.GOD.get());
    }

    // ================= Flight ========================================

    /**
     * Grant flight while active/dissolving, and restore the wielder's own ability once it
     * ends. The pre-effect state is recorded the first time flight is granted.
     */
    private static void tickFlight(ServerPlayer player, boolean shouldFly) {
        CompoundTag data = player.getPersistentData();
        Abilities ab = player.m_150110_();

        if (shouldFly) {
            if (!data.m_128471_(FLY_KEY)) {
                // The prior mayfly value is recorded only on the first grant. Later ticks would
                // otherwise overwrite it with the true this method sets.
                data.m_128379_(FLY_PREV_KEY, ab.f_35936_);
                data.m_128379_(FLY_KEY, true);
            }
            // The ability update is only sent when mayfly actually changes, not every tick.
            if (!ab.f_35936_) {
                ab.f_35936_ = true;
                player.m_6885_(); // syncs to the client
            }
            return;
        }

        // Nothing is restored unless this manager granted flight, so a player's own mayfly is
        // never touched otherwise.
        if (!data.m_128471_(FLY_KEY)) return;
        // Restore the wielder's previous mayfly; if they could not fly before, stop any flight.
        boolean prev = data.m_128471_(FLY_PREV_KEY);
        ab.f_35936_ = prev;
        if (!prev) ab.f_35935_ = false;
        data.m_128473_(FLY_KEY);
        data.m_128473_(FLY_PREV_KEY);
        player.m_6885_();
    }

    // ================= Dissolution & no-soul ==========================

    /** End the effect and open the dissolution beat. */
    private static void beginDissolve(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (player.m_21023_(ModEffects.FENGYUN.get()))
            player.m_21195_(ModEffects.FENGYUN.get());
        SoundLoopManager.stop(player);

        data.m_128473_(ACTIVE_KEY);
        // The beat ends DISSOLVE_TICKS after this tick. That is 80 ticks, or four seconds at 20
        // ticks per second.
        data.m_128356_(DISSOLVE_UNTIL_KEY, player.m_9236_().m_46467_() + DISSOLVE_TICKS);
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.fengyun_dissolve"), true);
    }

    /** The dissolution beat — particles, then the wielder's death. */
    private static void tickDissolve(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        long until = player.getPersistentData().m_128454_(DISSOLVE_UNTIL_KEY);
        double cx = player.m_20185_(), cy = player.m_20186_() + player.m_20206_() * 0.5, cz = player.m_20189_();
        sl.m_8767_(ParticleTypes.f_123746_, cx, cy, cz, 6, 0.35, 0.7, 0.35, 0.02);
        sl.m_8767_(new DustParticleOptions(new Vector3f(0.75f, 0.75f, 0.85f), 1.4f),
                cx, cy, cz, 14, 0.4, 0.8, 0.4, 0.02);

        if (sl.m_46467_() >= until) {
            // Clear the dissolution state and kill the wielder through the normal death path.
            CompoundTag data = player.getPersistentData();
            // The end tick is cleared before the kill. Otherwise a later tick could still see a
            // dissolving state, and onDeath would clear it again anyway.
            data.m_128473_(DISSOLVE_UNTIL_KEY);
            player.m_21153_(0.0f);
            player.m_6667_(player.m_269291_().m_287172_());
        }
    }

    // ================= Death integration =============================

    /**
     * Called on the player's death. Always restores the wielder's flight and ends the state.
     *
     * @return true if the death must NOT soul
     */
    public static boolean onDeath(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // This restores flight only if FLY_KEY is set. Deaths outside 风云 therefore leave abilities
        // unchanged.
        tickFlight(player, false); // restore the wielder's own flight setting
        // The no-soul flag is consumed by this death.
        boolean noSoul = data.m_128471_(NO_SOUL_KEY);
        // The flag is removed even when false, so each activation can mark at most one death as
        // no-soul.
        data.m_128473_(NO_SOUL_KEY);
        data.m_128473_(ACTIVE_KEY);
        data.m_128473_(DISSOLVE_UNTIL_KEY);
        if (player.m_21023_(ModEffects.FENGYUN.get()))
            player.m_21195_(ModEffects.FENGYUN.get());
        return noSoul;
    }
}
