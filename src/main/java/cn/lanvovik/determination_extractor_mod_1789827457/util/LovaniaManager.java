/*
 * Gives an equippable item's wearer a flat attack bonus while bare-handed, repeated true-damage
 * punches, and a once-per-cooldown escape from death. tick is meant to run regularly: it removes
 * and re-adds fixed-UUID attribute modifiers so they follow the current state, and spawns
 * particles. onUnarmedHit reads the attack value that tick's modifier raised. trySaveLife records
 * the next allowed game time in persistent data and grants the run effect, which tick then turns
 * into a speed modifier.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.LovaniaItem;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lovania: while equipped, the player's unarmed strikes gain a flat attack
 * bonus and hit several times as true damage.
 *
 * When the player would die and the cooldown has expired, a run effect with a
 * large movement speed bonus is granted instead and the cooldown restarts.
 */
public final class LovaniaManager {

    public static final float UNARMED_BONUS = 100.0F;
    public static final int PUNCHES = 3;
    public static final int RUN_TICKS = 600;
    public static final int COOLDOWN_TICKS = 1200;
    /**
     * Fixed UUIDs let each refresh remove exactly the modifier added before, so at most one copy
     * of each is ever attached.
     */
    private static final UUID UNARMED_UUID = UUID.fromString("d5e6f7a8-0010-4000-8000-000000000010");
    private static final UUID RUN_SPEED_UUID = UUID.fromString("d5e6f7a8-0011-4000-8000-000000000011");
    /**
     * Holds a game time in the player's persistent data. A missing key reads as 0, so a player who
     * was never saved can be saved at once.
     */
    private static final String COOLDOWN_KEY = "dex_lovania_cd";
    /**
     * RGB colour (mostly blue) and particle size 1.4.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.1F, 0.2F, 0.95F), 1.4F);

    private LovaniaManager() {}

    public static boolean isEquipped(Player p) {
        return p != null && LovaniaItem.isEquipped(p);
    }

    public static boolean isRunning(Player p) {
        return p.m_21023_(ModEffects.LOV_RUN.get());
    }

    /**
     * Refreshes the unarmed attack bonus and the run speed bonus, and spawns the
     * blue aura/trail particles.
     */
    public static void tick(ServerPlayer p) {
        AttributeInstance attack = p.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            // Removing first drops the bonus as soon as the item is unequipped or the main hand
            // holds something; adding the same UUID again without removing it would fail.
            attack.m_22120_(UNARMED_UUID);
            if (LovaniaItem.isEquipped(p) && p.m_21205_().m_41619_()) {
                attack.m_22118_(new AttributeModifier(UNARMED_UUID, "lovania_unarmed",
                        ModConfig.lovaniaUnarmedBonus(), AttributeModifier.Operation.ADDITION));
            }
        }
        // Every fourth tick, an aura around mid-body; for a 1.8-tall player the centre is 0.9 up
        // and the vertical spread is 0.72.
        if (LovaniaItem.isEquipped(p) && p.f_19797_ % 4 == 0 && p.m_9236_() instanceof ServerLevel sl) {
            double half = p.m_20206_() * 0.5D;
            sl.m_8767_(BLUE, p.m_20185_(), p.m_20186_() + half, p.m_20189_(),
                    6, p.m_20205_() * 0.4D, half * 0.8D, p.m_20205_() * 0.4D, 0.01D);
        }
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(RUN_SPEED_UUID);
            if (isRunning(p)) {
                // MULTIPLY_TOTAL scales the final speed by 1 + 9, so 0.1 becomes 1.0.
                speed.m_22118_(new AttributeModifier(RUN_SPEED_UUID, "lovania_run",
                        9.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        // Trail near the feet every second tick while the run effect lasts.
        if (isRunning(p) && p.f_19797_ % 2 == 0 && p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(BLUE, p.m_20185_(), p.m_20186_() + 0.2D, p.m_20189_(),
                    8, 0.25D, 0.25D, 0.25D, 0.02D);
        }
    }

    /**
     * An unarmed hit while equipped lands repeated true-damage punches.
     */
    public static void onUnarmedHit(ServerPlayer p, LivingEntity target) {
        if (!LovaniaItem.isEquipped(p) || !p.m_21205_().m_41619_()) {
            return;
        }
        if (target == p || !target.m_6084_()) {
            return;
        }
        // Uses the full attack value, including the unarmed bonus from tick, and falls back to the
        // base value if the total is not positive.
        float punch = (float) p.m_21133_(Attributes.f_22281_);
        if (punch <= 0.0F) {
            punch = (float) p.m_21172_(Attributes.f_22281_);
        }
        // Stops early once the target dies, so no punches land on a corpse.
        for (int i = 0; i < ModConfig.lovaniaPunches() && target.m_6084_(); i++) {
            CombatHelper.applyTrueDamage(target, punch, p);
            if (p.m_9236_() instanceof ServerLevel sl) {
                Vec3 mid = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                sl.m_8767_(BLUE, mid.f_82479_, mid.f_82480_, mid.f_82481_, 16, 0.3D, 0.3D, 0.3D, 0.15D);
                sl.m_8767_(ParticleTypes.f_123813_, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                        2, 0.15D, 0.15D, 0.15D, 0.0D);
                sl.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                        SoundEvents.f_12313_, SoundSource.PLAYERS, 0.7f, 1.4f);
            }
        }
    }

    /**
     * Available when the stored next-save time is at or before the current game time.
     */
    public static boolean canSave(ServerPlayer p) {
        return LovaniaItem.isEquipped(p)
                && p.getPersistentData().m_128454_(COOLDOWN_KEY) <= p.m_9236_().m_46467_();
    }

    /**
     * Saves the player from death once per cooldown by starting the run effect.
     */
    public static boolean trySaveLife(ServerPlayer p) {
        if (!canSave(p)) {
            return false;
        }
        // For example, at game time 5000 with a 1200-tick cooldown, the next save is allowed from
        // 6200.
        p.getPersistentData().m_128356_(COOLDOWN_KEY,
                p.m_9236_().m_46467_() + ModConfig.lovaniaCooldownTicks());
        // Amplifier 0 with no ambient flag, no particles and no icon; tick turns the effect into
        // the speed modifier.
        p.m_7292_(new MobEffectInstance(ModEffects.LOV_RUN.get(),
                ModConfig.lovaniaRunTicks(), 0, false, false, false));
        // A saved player is taken out of any active trial.
        if (TrialManager.inTrial(p)) TrialManager.leave(p);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(BLUE, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                    60, 0.5D, 0.8D, 0.5D, 0.1D);
            sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
        message(p, "lovania_saved");
        return true;
    }

    private static void message(ServerPlayer p, String key) {
        // The true flag shows the translated message on the action bar.
        p.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + key), true);
    }
}
