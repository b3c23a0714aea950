/*
 * Runs an in-game infection stored as a boolean in each player's persistent data, so it persists
 * until it is cleared. infect sets the flag and applies an endless ZAIN effect, doubled max health
 * and attack damage, and a looping sound. tick reapplies whatever is missing. Unless the PURIFIED
 * effect is active, tick also drives the player to chase and hit the nearest valid target, and
 * such hits can spread the infection to other players. Desperate hits grant PURIFIED and may cure
 * the player; death and permanent-god status clear the infection.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class ZainVirusManager {
    private ZainVirusManager() {}

    public static final String INFECTED_KEY = "dex_zain_infected";
    public static final float INFECT_CHANCE = 0.01f;
    public static final float SPREAD_CHANCE = 0.20f;
    public static final int PURIFIED_TICKS = 100;
    public static final int ZAIN_LOOP_TICKS = 1672;
    private static final double RAGE_RANGE = 16;
    private static final double MELEE_REACH = 3.0;
    private static final double RAGE_SPEED = 0.65;
    /**
     * Fixed UUIDs let applyDoubling find its own modifier and avoid stacking it, and let
     * removeDoubling remove exactly that modifier.
     */
    private static final UUID HP_UUID = UUID.fromString("c0ffee00-0000-4000-8000-0000000000a1");
    private static final UUID ATK_UUID = UUID.fromString("c0ffee00-0000-4000-8000-0000000000a2");

    public static boolean isInfected(Player p) { return p.getPersistentData().m_128471_(INFECTED_KEY); }
    public static boolean isPurified(Player p) { return p.m_21023_(ModEffects.PURIFIED.get()); }

    /**
     * Each call is one roll: a nextFloat in [0,1) below the configured chance infects. For
     * example, a chance of 0.01 infects on about one call in a hundred.
     */
    public static void tryInfectFromGuard(ServerPlayer victim) {
        if (victim.m_217043_().m_188501_() >= ModConfig.zainInfectChance()) return;
        infect(victim);
    }

    public static void trySpread(ServerPlayer attacker, ServerPlayer victim) {
        if (victim.m_217043_().m_188501_() >= ModConfig.zainSpreadChance()) return;
        infect(victim);
    }

    /**
     * Players who are already infected, permanent gods, and holders of DESPERATE_RUN cannot be
     * infected.
     */
    public static boolean canInfect(ServerPlayer p) {
        if (isInfected(p)) return false;
        if (PermanentGod.isPermanentGod(p)) return false;
        if (p.m_21023_(ModEffects.DESPERATE_RUN.get())) return false;
        return true;
    }

    public static void infect(ServerPlayer p) {
        if (!canInfect(p)) return;
        p.getPersistentData().m_128379_(INFECTED_KEY, true);
        if (TrialManager.inTrial(p)) TrialManager.leave(p);
        applyInfection(p);
        message(p, "zain_infected");
    }

    public static void cure(ServerPlayer p, String messageKey) {
        if (!isInfected(p)) return;
        p.getPersistentData().m_128473_(INFECTED_KEY);
        removeInfection(p);
        message(p, messageKey);
    }

    private static void applyInfection(ServerPlayer p) {
        // A duration of -1 makes an effect with no end; tick adds it again if it is removed.
        p.m_7292_(new MobEffectInstance(ModEffects.ZAIN.get(), -1, 0, false, false, true));
        applyDoubling(p);
        if (!SoundLoopManager.isActive(p, ModSounds.ZAIN.get())) SoundLoopManager.start(p, ModSounds.ZAIN, ZAIN_LOOP_TICKS);
    }

    private static void removeInfection(ServerPlayer p) {
        p.m_21195_(ModEffects.ZAIN.get());
        p.m_21195_(ModEffects.PURIFIED.get());
        removeDoubling(p);
        SoundLoopManager.stopTrack(p, ModSounds.ZAIN);
    }

    // doubles max health and attack damage while infected
    private static void applyDoubling(ServerPlayer p) {
        // The null-modifier check stops the per-tick calls from adding a second modifier with the
        // same UUID. An amount of 1.0 with MULTIPLY_TOTAL multiplies the final value by 2, so 20
        // max health becomes 40.
        var hp = p.m_21051_(Attributes.f_22276_);
        if (hp != null && hp.m_22111_(HP_UUID) == null)
            hp.m_22118_(new AttributeModifier(HP_UUID, "zain_hp", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        var atk = p.m_21051_(Attributes.f_22281_);
        if (atk != null && atk.m_22111_(ATK_UUID) == null)
            atk.m_22118_(new AttributeModifier(ATK_UUID, "zain_atk", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeDoubling(ServerPlayer p) {
        var hp = p.m_21051_(Attributes.f_22276_); if (hp != null) hp.m_22120_(HP_UUID);
        var atk = p.m_21051_(Attributes.f_22281_); if (atk != null) atk.m_22120_(ATK_UUID);
    }

    public static void tick(ServerPlayer p) {
        if (!isInfected(p)) return;
        if (PermanentGod.isPermanentGod(p)) { cure(p, "zain_cured_god"); return; }
        if (!(p.m_9236_() instanceof ServerLevel level)) return;
        if (!p.m_21023_(ModEffects.ZAIN.get())) p.m_7292_(new MobEffectInstance(ModEffects.ZAIN.get(), -1, 0, false, false, true));
        if (!SoundLoopManager.isActive(p, ModSounds.ZAIN.get())) SoundLoopManager.start(p, ModSounds.ZAIN, ZAIN_LOOP_TICKS);
        // Purification suspends the doubling and the rampage without curing. The flag stays set,
        // so both come back once the effect ends.
        if (isPurified(p)) { removeDoubling(p); return; }
        applyDoubling(p);
        rampage(p, level);
    }

    private static void rampage(ServerPlayer p, ServerLevel level) {
        LivingEntity target = nearestVictim(p);
        if (target == null) {
            var mv = p.m_20184_();
            // With no target, horizontal motion is zeroed so the player stands still. The field
            // set next makes the new motion be sent to the client.
            if (mv.f_82479_ != 0 || mv.f_82481_ != 0) { p.m_20334_(0, mv.f_82480_, 0); p.f_19864_ = true; }
            return;
        }
        p.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
        double dx = target.m_20185_() - p.m_20185_(), dz = target.m_20189_() - p.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Normalizing the horizontal offset gives a speed of RAGE_SPEED at any distance. When the
        // target is almost straight above or below (length under 1e-4), the tiny raw offset is
        // kept rather than dividing by nearly zero.
        if (len > 1e-4) { dx /= len; dz /= len; }
        p.m_20334_(dx * RAGE_SPEED, p.m_20184_().f_82480_, dz * RAGE_SPEED);
        p.f_19864_ = true;
        p.m_6858_(true);
        CombatHelper.smashPath(level, p, dx, dz);
        // Strikes only within 3 blocks horizontally and with a full attack strength scale, then
        // resets the cooldown, so hits land at the player's normal attack rate. The spread roll
        // happens before the hit.
        if (len <= MELEE_REACH && p.m_36403_(0.5f) >= 1.0f) {
            if (target instanceof ServerPlayer tp) {
                if (canInfect(tp)) trySpread(p, tp);
            }
            p.m_5706_(target); p.m_36334_();
        }
    }

    private static LivingEntity nearestVictim(ServerPlayer p) {
        // The box reaches 16 blocks out in every direction, making a cube. Candidates are ranked
        // by squared distance, so the nearest entity inside the cube wins.
        AABB box = p.m_20191_().m_82400_(RAGE_RANGE);
        LivingEntity best = null; double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : p.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isValidVictim(p, e)) continue;
            double dist = p.m_20280_(e);
            if (dist < bestDist) { bestDist = dist; best = e; }
        }
        return best;
    }

    private static boolean isValidVictim(ServerPlayer p, LivingEntity e) {
        // Skips self, spectators and dead or dying entities. Players count only if not infected,
        // and non-players of one particular mob type are skipped.
        if (e == p || e.m_5833_() || e.m_21224_() || !e.m_6084_()) return false;
        if (e instanceof Player target) return !isInfected(target);
        return e.m_6336_() != MobType.f_21641_;
    }

    public static void onDesperateHit(ServerPlayer p, float damage) {
        if (!isInfected(p)) return;
        p.m_7292_(new MobEffectInstance(ModEffects.PURIFIED.get(), ModConfig.zainPurifiedTicks(), 0, false, true, true));
        // The threshold is half of max health, taken before removeDoubling, so while doubled it is
        // half the doubled value. Example: max 40 gives a threshold of 20. With health 25, a
        // damage of 6 leaves 19, below 20, so the player is cured; a damage of 4 leaves 21, so the
        // player is only purified.
        float hp = p.m_21233_() * 0.5f;
        removeDoubling(p);
        if (p.m_21223_() < hp || p.m_21223_() - damage < hp) cure(p, "zain_cured_purified");
        else message(p, "zain_purified");
    }

    /**
     * Clears the infection without any message.
     */
    public static void onDeath(ServerPlayer p) {
        if (!isInfected(p)) return;
        p.getPersistentData().m_128473_(INFECTED_KEY);
        removeInfection(p);
    }

    private static void message(ServerPlayer p, String key) {
        p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }
}
