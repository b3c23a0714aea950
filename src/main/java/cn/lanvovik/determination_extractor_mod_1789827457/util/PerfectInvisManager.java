/*
 * Runs a timed invisibility ability for a server player, keeping all of its state in the player's
 * persistent tag rather than in fields. start spawns a decoy, records its UUID and an end tick,
 * and sets the active flag. tick is meant to run every tick: it calls end once game time reaches
 * the end tick, and until then it re-asserts invisibility and steers aggro to the decoy. end
 * restores the player, hands aggro back, spawns the bone and sets a linger deadline; when that
 * deadline passes, tick calls collapseToDust to remove both entities, and onDeath runs the same
 * cleanup at once.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SpUlbDecoyEntity;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Server-side logic for Perfect Invisibility. Starting it makes the player invisible, spawns a
 * decoy in their place, and transfers nearby mob aggro to the decoy. When it ends, the player
 * reappears, aggro returns to them, and a large bone display rises at the decoy. After a linger
 * time the decoy and bone are removed.
 *
 * State lives in the player's persistent data.
 */
public final class PerfectInvisManager {

    private static final String ACTIVE_KEY = "dex_spulb_active";
    private static final String UNTIL_KEY = "dex_spulb_until";
    private static final String DECOY_KEY = "dex_spulb_decoy";
    private static final String BONE_KEY = "dex_spulb_bone";
    private static final String BONE_UNTIL_KEY = "dex_spulb_bone_until";
    private static final String BONE_FX_KEY = "dex_spulb_bone_fx";
    /**
     * FX/FY/FZ hold the bone's start point, TX/TY/TZ its end point, and BONE_START the game tick
     * its rise began; animateBone reads all seven each tick.
     */
    private static final String BONE_FY_KEY = "dex_spulb_bone_fy";
    private static final String BONE_FZ_KEY = "dex_spulb_bone_fz";
    private static final String BONE_TX_KEY = "dex_spulb_bone_tx";
    private static final String BONE_TY_KEY = "dex_spulb_bone_ty";
    private static final String BONE_TZ_KEY = "dex_spulb_bone_tz";
    private static final String BONE_START_KEY = "dex_spulb_bone_start";

    /**
     * t is elapsed/8 clamped to [0,1], so a bone spawned at tick 100 is halfway at tick 104 and
     * stays at its end point from tick 108 on.
     */
    private static final int BONE_ERUPT_TICKS = 8;     // ticks for the bone to move from its start to its end point

    private PerfectInvisManager() {
    }

    /** Whether invisibility is currently on for this player. */
    public static boolean isActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    /**
     * Read from config on each call, so a changed value affects the next start, not the end tick
     * already stored for a running sequence.
     */
    private static int invisibleTicks() {
        return ModConfig.spulbInvisibleTicks();
    }

    private static int lingerTicks() {
        return ModConfig.spulbDecoyLingerTicks();
    }

    /** Total recharge time in ticks. */
    public static int cooldownTicks() {
        return ModConfig.spulbCooldownTicks();
    }

    /** Begins the sequence. No-op while one is already running. */
    public static void start(ServerPlayer player) {
        // Only a server level holds the entities and game time this relies on; on any other level
        // nothing happens.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // Checking the flag before spawning keeps a second start from leaving a second decoy whose
        // UUID would overwrite the first one's in the tag.
        if (tag.m_128471_(ACTIVE_KEY)) {
            return;
        }

        SpUlbDecoyEntity decoy = new SpUlbDecoyEntity(ModEntities.SP_ULB_DECOY.get(), level);
        // The decoy takes the player's position and yaw; spawnBone later uses that yaw to orient
        // the bone's path.
        decoy.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        decoy.setOwner(player);
        level.m_7967_(decoy);

        // This UUID is the only link to the decoy; end, transferAggro and collapseToDust each look
        // it up in the player's current level, so a decoy that is not found there is treated as
        // absent.
        tag.m_128362_(DECOY_KEY, decoy.m_20148_());
        tag.m_128379_(ACTIVE_KEY, true);
        // Example: started at game time 1000 with invisibleTicks 200, the sequence ends on the
        // first tick at or after 1200.
        tag.m_128356_(UNTIL_KEY, level.m_46467_() + invisibleTicks());

        player.m_7292_(new MobEffectInstance(ModEffects.PERFECT_INVISIBLE.get(), invisibleTicks(), 0, false, false, false));
        player.m_6842_(true);
        // Without this, particles from other effects would still show where the invisible player
        // stands.
        hideEffectParticles(player);

        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.5, 0.8, 0.5, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 1.0F);

        message(player, "spulb_hidden");
    }

    /** Ends invisibility and spawns the bone at the decoy (does NOT remove the decoy). */
    public static void end(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128471_(ACTIVE_KEY)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Clearing the flag first stops tick from steering aggro to the decoy, and makes a
        // repeated end call return early.
        tag.m_128473_(ACTIVE_KEY);
        tag.m_128473_(UNTIL_KEY);
        player.m_21195_(ModEffects.PERFECT_INVISIBLE.get());
        player.m_6842_(false);
        // Runs while the decoy still exists, since it must find the decoy to hand its targets back
        // to the player.
        transferAggro(player, level, false);

        // Spawn the bone at the decoy and start its rise.
        Entity decoy = resolve(level, tag.m_128441_(DECOY_KEY) ? tag.m_128342_(DECOY_KEY) : null);
        // If the decoy is not found no bone is spawned, but the linger deadline below is still
        // set, so collapseToDust later clears the stored keys.
        if (decoy != null) {
            spawnBone(level, decoy, tag);
        }
        // An existing deadline is kept rather than pushed later.
        if (!tag.m_128441_(BONE_UNTIL_KEY)) {
            tag.m_128356_(BONE_UNTIL_KEY, level.m_46467_() + lingerTicks());
        }

        message(player, "spulb_revealed");
    }

    /** Per-tick upkeep: end-on-timer, re-apply effect, move the bone, collapse on expiry. */
    public static void tick(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();

        if (tag.m_128471_(ACTIVE_KEY)) {
            // The sequence times out here, so end runs from tick without any other caller.
            if (level.m_46467_() >= tag.m_128454_(UNTIL_KEY)) {
                end(player);
            } else {
                // If invisibility or the effect is lost before the end tick, it comes back on the
                // next tick.
                if (!player.m_20145_()) {
                    player.m_6842_(true);
                }
                if (!player.m_21023_(ModEffects.PERFECT_INVISIBLE.get())) {
                    player.m_7292_(new MobEffectInstance(ModEffects.PERFECT_INVISIBLE.get(),
                            invisibleTicks(), 0, false, false, false));
                }
                // Runs every tick, so mobs that start targeting the player after start are also
                // moved to the decoy.
                transferAggro(player, level, true);
            }
        }

        // Checked even when inactive, because the linger phase begins after end has cleared the
        // active flag.
        if (tag.m_128441_(BONE_UNTIL_KEY) && level.m_46467_() >= tag.m_128454_(BONE_UNTIL_KEY)) {
            collapseToDust(level, tag);
        }

        // Runs after the collapse check, so on the expiry tick the bone's keys are already gone
        // and it is not moved.
        animateBone(level, tag);
    }

    /** Linearly moves the bone from its stored start point to its end point. */
    private static void animateBone(ServerLevel level, CompoundTag tag) {
        if (!tag.m_128441_(BONE_KEY) || !tag.m_128441_(BONE_START_KEY)) {
            return;
        }
        Entity bone = resolve(level, tag.m_128342_(BONE_KEY));
        if (bone == null) {
            return;
        }
        // Example: 3 ticks after the start, elapsed is 3/8 = 0.375, placing the bone 37.5% of the
        // way along each axis; values above 1 are clamped, holding it at the end point.
        double elapsed = (level.m_46467_() - tag.m_128454_(BONE_START_KEY)) / (double) BONE_ERUPT_TICKS;
        double t = Mth.m_14008_(elapsed, 0.0, 1.0);

        double fx = tag.m_128459_(BONE_FX_KEY), fy = tag.m_128459_(BONE_FY_KEY), fz = tag.m_128459_(BONE_FZ_KEY);
        double tx = tag.m_128459_(BONE_TX_KEY), ty = tag.m_128459_(BONE_TY_KEY), tz = tag.m_128459_(BONE_TZ_KEY);

        bone.m_6034_(Mth.m_14139_(t, fx, tx), Mth.m_14139_(t, fy, ty), Mth.m_14139_(t, fz, tz));

        // Particles appear only on even game ticks and only while the bone is still rising.
        if (t < 1.0 && level.m_46467_() % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123797_, bone.m_20185_(), bone.m_20186_(), bone.m_20189_(),
                    10, 0.3, 0.6, 0.3, 0.2);
        }
    }

    /** On death: clears invisibility if active and removes the decoy and bone. */
    public static void onDeath(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // Clears the active state directly rather than through end, so no bone spawns and aggro is
        // not handed back.
        if (tag.m_128471_(ACTIVE_KEY)) {
            tag.m_128473_(ACTIVE_KEY);
            tag.m_128473_(UNTIL_KEY);
            player.m_21195_(ModEffects.PERFECT_INVISIBLE.get());
            player.m_6842_(false);
        }
        // Called whether or not the sequence was active, so a decoy and bone still lingering after
        // end are removed too.
        collapseToDust(level, tag);
    }

    /** Redirects aggro from the player to their decoy, or from the decoy back to the player. */
    private static void transferAggro(ServerPlayer player, ServerLevel level, boolean toDecoy) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_(DECOY_KEY)) {
            return;
        }
        Entity decoy = resolve(level, tag.m_128342_(DECOY_KEY));
        if (decoy == null) {
            return;
        }
        // Only mobs inside a 64-block box around the player are touched; mobs farther away keep
        // their targets.
        for (Mob mob : level.m_45976_(Mob.class, player.m_20191_().m_82400_(64.0))) {
            if (toDecoy) {
                // Reference equality is used, so only mobs aimed at this exact player entity
                // change; if the decoy is not a living entity, those mobs are left with no target.
                if (mob.m_5448_() == player) {
                    mob.m_6710_(decoy instanceof LivingEntity le ? le : null);
                }
            } else {
                if (mob.m_5448_() == decoy) {
                    mob.m_6710_(player);
                }
            }
            // Neutral mobs also keep an anger-target UUID apart from their current target, so that
            // UUID is swapped in the same direction.
            if (mob instanceof NeutralMob neutralMob) {
                UUID anger = neutralMob.m_6120_();
                if (toDecoy && player.m_20148_().equals(anger)) {
                    neutralMob.m_6925_(decoy.m_20148_());
                } else if (!toDecoy && decoy.m_20148_().equals(anger)) {
                    neutralMob.m_6925_(player.m_20148_());
                }
            }
        }
    }

    /**
     * Spawns an item display bone below and behind the decoy and stores the path it rises along,
     * ending in front of and above the decoy.
     */
    private static void spawnBone(ServerLevel level, Entity decoy, CompoundTag tag) {
        Display.ItemDisplay bone = new Display.ItemDisplay(EntityType.f_268643_, level);

        // Start 4 blocks behind and below the decoy, end 2 blocks in front of it, above its feet.
        float yaw = decoy.m_146908_() * Mth.f_14127_;
        // side is a horizontal unit vector from the decoy's yaw in radians; at yaw 0 it is (0, 0,
        // 1), so the bone travels from z−4 to z+2 while rising from 1.5 below to 0.8 above the
        // decoy's feet.
        Vec3 side = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        double fx = decoy.m_20185_() - side.f_82479_ * 4.0;
        double fy = decoy.m_20186_() - 1.5;
        double fz = decoy.m_20189_() - side.f_82481_ * 4.0;
        double tx = decoy.m_20185_() + side.f_82479_ * 2.0;
        double ty = decoy.m_20186_() + 0.8;
        double tz = decoy.m_20189_() + side.f_82481_ * 2.0;

        ItemStack ghostBone = new ItemStack(Items.f_42500_);
        CompoundTag displayTag = new CompoundTag();
        displayTag.m_128359_("billboard", "center");
        displayTag.m_128405_("interpolation_duration", 0);
        // Scaled up sixfold and raised slightly.
        Transformation transformation = new Transformation(
                new Vector3f(0.0F, 0.6F, 0.0F), new Quaternionf(), new Vector3f(6.0F, 6.0F, 6.0F),
                new Quaternionf());
        // The transformation is encoded to NBT with its codec and loaded with the other display
        // fields; if encoding fails, the key is not written.
        Transformation.f_268620_.encodeStart(NbtOps.f_128958_, transformation).result()
                .ifPresent(encoded -> displayTag.m_128365_("transformation", encoded));
        bone.m_20258_(displayTag);
        // Placed at the path's start, which matches where animateBone puts it at t = 0.
        bone.m_6034_(fx, fy, fz);
        bone.m_141942_(0).m_142104_(ghostBone);

        level.m_7967_(bone);

        // Stored in the same tick the bone spawns, so animateBone can find it and time the rise
        // from this tick.
        tag.m_128362_(BONE_KEY, bone.m_20148_());
        tag.m_128347_(BONE_FX_KEY, fx);
        tag.m_128347_(BONE_FY_KEY, fy);
        tag.m_128347_(BONE_FZ_KEY, fz);
        tag.m_128347_(BONE_TX_KEY, tx);
        tag.m_128347_(BONE_TY_KEY, ty);
        tag.m_128347_(BONE_TZ_KEY, tz);
        tag.m_128356_(BONE_START_KEY, level.m_46467_());

        level.m_8767_(ParticleTypes.f_123745_, decoy.m_20185_(), decoy.m_20186_() + 1.0, decoy.m_20189_(),
                60, 0.5, 1.0, 0.5, 0.05);
        level.m_6263_(null, decoy.m_20185_(), decoy.m_20186_(), decoy.m_20189_(),
                SoundEvents.f_11708_, SoundSource.PLAYERS, 1.4F, 0.6F);
    }

    /** Removes the decoy with a particle burst, removes the bone, and clears their stored state. */
    private static void collapseToDust(ServerLevel level, CompoundTag tag) {
        Entity decoy = resolve(level, tag.m_128441_(DECOY_KEY) ? tag.m_128342_(DECOY_KEY) : null);
        Entity bone = resolve(level, tag.m_128441_(BONE_KEY) ? tag.m_128342_(BONE_KEY) : null);

        if (decoy != null) {
            level.m_8767_(ParticleTypes.f_123783_, decoy.m_20185_(), decoy.m_20186_() + 1.0, decoy.m_20189_(),
                    60, 0.5, 1.0, 0.5, 0.02);
            decoy.m_146870_();
        }
        if (bone != null) {
            bone.m_146870_();
        }

        // All four keys are removed even when the entities were not found, so cleanup does not
        // repeat each tick; the path coordinates stay, but animateBone does nothing without the
        // bone and start keys.
        tag.m_128473_(DECOY_KEY);
        tag.m_128473_(BONE_KEY);
        tag.m_128473_(BONE_UNTIL_KEY);
        tag.m_128473_(BONE_START_KEY);
    }

    /** Re-applies every other visible effect with its particles and icon hidden. */
    private static void hideEffectParticles(ServerPlayer player) {
        // Copied first because removing and re-adding effects while iterating the live collection
        // would change it mid-loop.
        List<MobEffectInstance> snapshot = new ArrayList<>(player.m_21220_());
        for (MobEffectInstance instance : snapshot) {
            // Each visible effect other than the invisibility one is replaced with the same type,
            // duration, amplifier and ambient flag.
            if (instance.m_19572_() && instance.m_19544_() != ModEffects.PERFECT_INVISIBLE.get()) {
                player.m_21195_(instance.m_19544_());
                player.m_7292_(new MobEffectInstance(instance.m_19544_(), instance.m_19557_(), instance.m_19564_(),
                        instance.m_19571_(), false, false));
            }
        }
    }

    /**
     * A null UUID or an entity not loaded in this level gives null.
     */
    private static @Nullable Entity resolve(ServerLevel level, @Nullable UUID uuid) {
        return uuid == null ? null : level.m_8791_(uuid);
    }

    private static void message(ServerPlayer player, String key) {
        // The boolean argument sends the text to the action bar; the translation key is the mod's
        // message prefix plus the given key.
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }
}
