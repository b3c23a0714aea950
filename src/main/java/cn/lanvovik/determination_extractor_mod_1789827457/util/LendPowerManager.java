/*
 * Runs a two-step power merge for a player: a first use opens a 200-tick window and sends each
 * other online player who passes the dead and spectator checks a clickable invite, and a second
 * use inside the window gathers the accepted players and the owner's creatures from all loaded
 * levels. Static maps keyed by player UUID hold the window deadlines, pending invites, acceptances
 * and active fusions, shared by every caller on the server. The owner's tick then drives a fusion
 * through 300 ticks of staged absorption, a fused stretch with attribute modifiers and an ability
 * flag set, and finally endFusion, which respawns saved mobs, returns players and applies parting
 * effects.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * "力量借用" — the owner invites the other online players; accepted players and
 * the owner's own creatures are absorbed, lending the owner their health, attack
 * and flight for a while. When the fusion ends players are returned and mobs are
 * summoned again, and everyone involved receives parting effects.
 */
public final class LendPowerManager {

    /** Ticks the invitation/selection window stays open. */
    public static final int SELECT_TICKS = 200;
    /** Pre-fusion absorb animation length. */
    public static final int ANIM_TICKS = 300;
    /** Length of the fused state after the animation. */
    public static final int FUSION_TICKS = 4218;
    /**
     * Duration given to each of the three parting effects in debuff.
     */
    public static final int PARTING_DEBUFF_TICKS = 600;
    public static final double RANGE = 5.0D;
    /**
     * Fixed modifier ids let beginFusion and endFusion remove exactly the modifier this class
     * added, even after a restart of the fusion.
     */
    public static final String HP_UUID_STR = "b2c3d4e5-0030-4000-8000-000000000030";
    public static final String ATK_UUID_STR = "b2c3d4e5-0031-4000-8000-000000000031";

    private static final UUID HP_UUID = UUID.fromString(HP_UUID_STR);
    private static final UUID ATK_UUID = UUID.fromString(ATK_UUID_STR);

    private static final String FLY_KEY = "dex_lend_fly";
    private static final String FLY_PREV_KEY = "dex_lend_fly_prev";

    /**
     * Owner UUID to the level tick at which that owner's selection window closes.
     */
    private static final Map<UUID, Long> SELECTIONS = new HashMap<>();
    /**
     * Invitee UUID to the inviting owner's UUID, so a player holds at most one pending invite and
     * a newer invite replaces an older one.
     */
    private static final Map<UUID, UUID> INVITES = new HashMap<>();
    /**
     * Owner UUID to the set of invitees who clicked accept; read once by collectTargets and
     * cleared when the fusion starts or ends.
     */
    private static final Map<UUID, Set<UUID>> ACCEPTED = new HashMap<>();
    /**
     * Owner UUID to the running fusion; presence here is what isFused reports.
     */
    private static final Map<UUID, Fusion> FUSIONS = new HashMap<>();

    private LendPowerManager() {}

    /**
     * Mutable per-owner fusion record; the timing fields are fixed at creation, the rest is filled
     * in by absorb and beginFusion and reset by endFusion.
     */
    private static final class Fusion {
        final ServerPlayer owner;
        final long animEnd;
        final long fusionEnd;
        /**
         * Targets in the order collectTargets found them; absorbed is the index of the next one to
         * take.
         */
        final List<Entity> pending;
        final List<AbsorbedMob> mobs = new ArrayList<>();
        final List<UUID> players = new ArrayList<>();
        /**
         * Running sums of the attribute values of every absorbed target, applied in one modifier
         * each when the fused stage begins.
         */
        float bonusHealth;
        float bonusAttack;
        int absorbed;
        /**
         * Set once by tick so beginFusion runs a single time, and checked by endFusion to undo
         * only what beginFusion applied.
         */
        boolean started;
        boolean flying;
        boolean flyPrevious;

        /**
         * With now = 1000 the animation ends at tick 1300 and the fusion at 1300 + 4218 = 5518.
         */
        Fusion(ServerPlayer owner, List<Entity> targets, long now) {
            this.owner = owner;
            this.pending = targets;
            this.animEnd = now + ANIM_TICKS;
            this.fusionEnd = this.animEnd + FUSION_TICKS;
        }
    }

    /**
     * Saved copy of an absorbed mob; nbt includes the "id" key so endFusion can rebuild the entity
     * from the tag alone.
     */
    private static final class AbsorbedMob {
        final String type;
        final CompoundTag nbt;
        AbsorbedMob(String type, CompoundTag nbt) {
            this.type = type;
            this.nbt = nbt;
        }
    }

    public static boolean isFused(ServerPlayer player) {
        return FUSIONS.containsKey(player.m_20148_());
    }

    /**
     * The deadline is exclusive: at tick until itself the window is already closed.
     */
    public static boolean isSelecting(ServerPlayer player) {
        Long until = SELECTIONS.get(player.m_20148_());
        return until != null && player.m_9236_().m_46467_() < until;
    }

    /** Item use entry point: start selection, then trigger the merge on a second use while selecting. */
    public static boolean use(ServerPlayer player) {
        // A use while fused ends the fusion early, even during the absorb animation.
        Fusion existing = FUSIONS.get(player.m_20148_());
        if (existing != null) {
            endFusion(existing);
            return true;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        long now = level.m_46467_();
        if (isSelecting(player)) {
            List<Entity> targets = collectTargets(player);
            // An empty target list closes the window, so the next use starts a fresh selection and
            // resends invites.
            if (targets.isEmpty()) {
                SELECTIONS.remove(player.m_20148_());
                player.m_5661_(
                        Component.m_237115_("message.determination_extractor_mod_1789827457.lend_no_targets"), true);
                return true;
            }
            // collectTargets has already read ACCEPTED, so clearing it here is safe; invites still
            // pointing at this owner are dropped so late accepts return false.
            SELECTIONS.remove(player.m_20148_());
            ACCEPTED.remove(player.m_20148_());
            INVITES.entrySet().removeIf(e -> e.getValue().equals(player.m_20148_()));
            FUSIONS.put(player.m_20148_(), new Fusion(player, targets, now));
            SoundLoopManager.playOnce(player, ModSounds.FLOWER_MAN);
            player.m_5661_(
                    Component.m_237115_("message.determination_extractor_mod_1789827457.lend_start"), true);
            return true;
        }

        // Open the selection window and invite every other online player.
        SELECTIONS.put(player.m_20148_(), now + SELECT_TICKS);
        // Counts only players who passed the filter, and this count is shown to the owner.
        int invited = 0;
        if (player.f_8924_ != null) {
            for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                // The owner and dead or spectating players are skipped, which also skips players
                // already absorbed into another fusion, since absorb puts them in spectator mode.
                if (other == player || other.m_21224_() || other.m_5833_()) {
                    continue;
                }
                // The accept and deny parts carry click events that run the dexmerge command,
                // which is expected to reach accept or deny below.
                INVITES.put(other.m_20148_(), player.m_20148_());
                invited++;
                other.m_213846_(
                        Component.m_237110_(
                                "message.determination_extractor_mod_1789827457.lend_invite", player.m_7755_())
                                .m_7220_(Component.m_237113_(" "))
                                .m_7220_(Component.m_237115_(
                                                "message.determination_extractor_mod_1789827457.lend_accept")
                                        .m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/dexmerge accept"))))
                                .m_7220_(Component.m_237113_(" "))
                                .m_7220_(Component.m_237115_(
                                                "message.determination_extractor_mod_1789827457.lend_deny")
                                        .m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/dexmerge deny")))));
            }
        }
        player.m_5661_(
                Component.m_237110_(
                        "message.determination_extractor_mod_1789827457.lend_selecting", invited), true);
        return true;
    }

    /**
     * Removing the invite first means each invite can be answered once; a second click finds
     * nothing and returns false.
     */
    public static boolean accept(ServerPlayer player) {
        UUID owner = INVITES.remove(player.m_20148_());
        if (owner == null) {
            return false;
        }
        ACCEPTED.computeIfAbsent(owner, ignored -> new HashSet<>()).add(player.m_20148_());
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.lend_accepted"), true);
        return true;
    }

    public static boolean deny(ServerPlayer player) {
        UUID owner = INVITES.remove(player.m_20148_());
        if (owner == null) {
            return false;
        }
        // getOrDefault hands back a throwaway set when the owner has no acceptances, so no empty
        // entry is created in ACCEPTED.
        ACCEPTED.getOrDefault(owner, new HashSet<>()).remove(player.m_20148_());
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.lend_denied"), true);
        return true;
    }

    /**
     * Returns accepted living players plus creatures owned by the owner, from every level the
     * server has; returns an empty list when there is no server.
     */
    private static List<Entity> collectTargets(ServerPlayer owner) {
        List<Entity> targets = new ArrayList<>();
        Set<UUID> accepted = ACCEPTED.getOrDefault(owner.m_20148_(), new HashSet<>());
        MinecraftServer server = owner.f_8924_;
        if (server == null) {
            return targets;
        }
        // The box spans the full horizontal world range and a tall vertical range, so every living
        // entity loaded in each level is examined.
        AABB wholeWorld = new AABB(-3e7D, -4096.0D, -3e7D, 3e7D, 4096.0D, 3e7D);
        for (ServerLevel level : server.m_129785_()) {
            for (LivingEntity entity : level.m_45976_(LivingEntity.class, wholeWorld)) {
                if (entity == owner) {
                    continue;
                }
                // Players count only when they accepted and pass the alive, dead and spectator
                // checks; any other living entity counts only through isOwnedBy.
                if (entity instanceof ServerPlayer other) {
                    if (accepted.contains(other.m_20148_())
                            && other.m_6084_() && !other.m_21224_() && !other.m_5833_()) {
                        targets.add(other);
                    }
                } else if (isOwnedBy(owner, entity)) {
                    targets.add(entity);
                }
            }
        }
        return targets;
    }

    /**
     * Checks the ownership markers in a fixed order and returns true on the first match; dead or
     * spectating living entities and non-living entities are never owned.
     */
    public static boolean isOwnedBy(ServerPlayer owner, Entity entity) {
        if (!(entity instanceof LivingEntity living) || living.m_21224_() || living.m_5833_()) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // This tag holds the owner id as a string compared with the owner's string id, while the
        // later tags are read as UUID values.
        if (data.m_128441_("dex_owner") && data.m_128461_("dex_owner").equals(owner.m_20149_())) {
            return true;
        }
        if (data.m_128403_("dex_mcd_owner") && data.m_128342_("dex_mcd_owner").equals(owner.m_20148_())) {
            return true;
        }
        if (entity instanceof GuardianBlasterEntity blaster && owner.m_20148_().equals(blaster.getOwnerUUID())) {
            return true;
        }
        if (entity instanceof TimeParadoxCloneEntity clone && owner.m_20148_().equals(clone.getOwnerUUID())) {
            return true;
        }
        if (data.m_128403_("dex_pink_soul_owner") && data.m_128342_("dex_pink_soul_owner").equals(owner.m_20148_())) {
            return true;
        }
        // Covers vanilla tameable mobs; a null owner id never matches.
        if (entity instanceof OwnableEntity ownable) {
            UUID id = ownable.m_21805_();
            if (id != null && id.equals(owner.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called each tick per player: expires an unused selection window, then advances that player's
     * fusion through animation, fused stage and end.
     */
    public static void tick(ServerPlayer player) {
        Long until = SELECTIONS.get(player.m_20148_());
        // A window is left in place while fused; endFusion removes it.
        if (until != null && ((ServerLevel) player.m_9236_()).m_46467_() >= until && !isFused(player)) {
            SELECTIONS.remove(player.m_20148_());
        }

        Fusion fusion = FUSIONS.get(player.m_20148_());
        if (fusion == null) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        long now = level.m_46467_();
        if (now < fusion.animEnd) {
            tickAnimation(fusion, level, now);
            return;
        }
        // Between animEnd and fusionEnd the fused stage runs, applying bonuses only on its first
        // tick.
        if (now < fusion.fusionEnd) {
            if (!fusion.started) {
                fusion.started = true;
                beginFusion(fusion);
            }
            RainbowTrail.emit(player);
            // Particles on even ticks only, halving their rate.
            if (now % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(),
                        player.m_20186_() + player.m_20206_() * 0.6, player.m_20189_(),
                        6, 0.4, 0.5, 0.4, 0.02);
            }
            return;
        }
        // Reached at or after fusionEnd; endFusion removes the FUSIONS entry, so this branch runs
        // once.
        endFusion(fusion);
    }

    /**
     * Absorbs pending targets in stages during the animation and emits particles around the owner;
     * with no targets the method returns before emitting anything.
     */
    private static void tickAnimation(Fusion fusion, ServerLevel level, long now) {
        int total = fusion.pending.size();
        if (total == 0) {
            return;
        }
        // animEnd minus ANIM_TICKS is the start tick, so elapsed counts from 0.
        long elapsed = now - (fusion.animEnd - ANIM_TICKS);
        // The target count grows by max(8, total) per 150 ticks starting at 1; for 20 targets,
        // elapsed 15 gives 1 + 300/150 = 3, and all 20 are reached by elapsed 143.
        int shouldHaveAbsorbed = (int) Math.min(total, 1 + elapsed * Math.max(8, total) / Math.max(1, ANIM_TICKS / 2));
        // When integer division leaves the target count stalled, four more are taken this tick;
        // with 10 targets on consecutive ticks from elapsed 0, counts go 1, 5, 9, 10.
        if (fusion.absorbed < total && shouldHaveAbsorbed <= fusion.absorbed) {
            shouldHaveAbsorbed = fusion.absorbed + 4;
        }
        // The index advances even when absorb skips a removed or dead target, so such targets are
        // passed over rather than retried.
        while (fusion.absorbed < shouldHaveAbsorbed && fusion.absorbed < total) {
            Entity target = fusion.pending.get(fusion.absorbed);
            absorb(fusion, level, target);
            fusion.absorbed++;
        }
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.2F), 1.2F),
                fusion.owner.m_20185_(), fusion.owner.m_20186_() + fusion.owner.m_20206_() * 0.5, fusion.owner.m_20189_(),
                12, 1.2, 1.2, 1.2, 0.04);
    }

    /**
     * Adds one target's health and attack to the fusion and takes it out of play; already removed,
     * dead or spectating targets add nothing.
     */
    private static void absorb(Fusion fusion, ServerLevel level, Entity target) {
        if (target.m_213877_() || (target instanceof LivingEntity dead && (dead.m_21224_() || dead.m_5833_()))) {
            return;
        }
        ServerPlayer owner = fusion.owner;
        level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 30, 0.4, 0.6, 0.4, 0.05);
        // Players are switched to spectator, passed to m_9213_ with the owner, moved to the
        // owner's position in this level and remembered by UUID for return.
        if (target instanceof ServerPlayer victim) {
            victim.m_143403_(GameType.SPECTATOR);
            victim.m_9213_(owner);
            victim.m_8999_(level, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
            fusion.players.add(victim.m_20148_());
            fusion.bonusHealth += (float) victim.m_21133_(Attributes.f_22276_);
            fusion.bonusAttack += (float) victim.m_21133_(Attributes.f_22281_);
        } else if (target instanceof LivingEntity living) {
            // A null registry key leaves the tag without an "id", which endFusion needs to rebuild
            // the mob.
            ResourceLocation key = EntityType.m_20613_(living.m_6095_());
            CompoundTag nbt = new CompoundTag();
            // The full tag is saved before m_146870_ is called below, so the mob can be recreated
            // with its data.
            living.m_20240_(nbt);
            if (key != null) {
                nbt.m_128359_("id", key.toString());
            }
            fusion.mobs.add(new AbsorbedMob(key == null ? "" : key.toString(), nbt));
            fusion.bonusHealth += (float) living.m_21133_(Attributes.f_22276_);
            AttributeInstance atk = living.m_21051_(Attributes.f_22281_);
            // Mobs without the attack attribute add 0 to the attack bonus.
            fusion.bonusAttack += atk == null ? 0.0F : (float) atk.m_22135_();
            living.m_146870_();
        }
    }

    /**
     * Runs on the first fused tick: absorbs any targets the animation did not reach, then sets the
     * ability flag and applies the summed bonuses.
     */
    private static void beginFusion(Fusion fusion) {
        ServerPlayer owner = fusion.owner;
        ServerLevel level = (ServerLevel) owner.m_9236_();
        // Ensures every pending target is handled even if animation ticks were missed.
        while (fusion.absorbed < fusion.pending.size()) {
            absorb(fusion, level, fusion.pending.get(fusion.absorbed));
            fusion.absorbed++;
        }

        fusion.flying = true;
        Abilities abilities = owner.m_150110_();
        // The previous flag value is kept so endFusion can restore it rather than force it off.
        fusion.flyPrevious = abilities.f_35936_;
        abilities.f_35936_ = true;
        owner.m_6885_();

        AttributeInstance hp = owner.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // Any earlier modifier with the same id is removed first, since adding a second with
            // that id would fail.
            hp.m_22120_(HP_UUID);
            hp.m_22118_(new AttributeModifier(HP_UUID, "lend_hp", fusion.bonusHealth,
                    AttributeModifier.Operation.ADDITION));
            // Health is set to the new maximum after the bonus, e.g. 20 base plus two absorbed
            // 20-point players gives 60.
            owner.m_21153_(owner.m_21233_());
        }
        AttributeInstance atk = owner.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22120_(ATK_UUID);
            atk.m_22118_(new AttributeModifier(ATK_UUID, "lend_atk", fusion.bonusAttack,
                    AttributeModifier.Operation.ADDITION));
        }
        owner.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.lend_fused"), true);
    }

    /**
     * Tears down a fusion at any stage; removing all map entries first keeps later ticks from
     * ending it again.
     */
    private static void endFusion(Fusion fusion) {
        ServerPlayer owner = fusion.owner;
        FUSIONS.remove(owner.m_20148_());
        SELECTIONS.remove(owner.m_20148_());
        ACCEPTED.remove(owner.m_20148_());
        INVITES.entrySet().removeIf(e -> e.getValue().equals(owner.m_20148_()));
        ServerLevel level = (ServerLevel) owner.m_9236_();

        // Modifiers and the flag are undone only if beginFusion ran; before that none were
        // applied.
        if (fusion.started) {
            AttributeInstance hp = owner.m_21051_(Attributes.f_22276_);
            if (hp != null) {
                hp.m_22120_(HP_UUID);
            }
            AttributeInstance atk = owner.m_21051_(Attributes.f_22281_);
            if (atk != null) {
                atk.m_22120_(ATK_UUID);
            }
            Abilities abilities = owner.m_150110_();
            abilities.f_35936_ = fusion.flyPrevious;
            // When the flag was off before, the other ability flag is cleared too.
            if (!fusion.flyPrevious) {
                abilities.f_35935_ = false;
            }
            owner.m_6885_();
        }

        for (AbsorbedMob mob : fusion.mobs) {
            // Each mob is rebuilt in its own try block, so one failing tag does not stop the rest
            // from respawning.
            try {
                EntityType.m_20642_(mob.nbt, level).ifPresent(entity -> {
                    // Mobs appear on a circle of radius 1.5 around the owner; an angle of 0 places
                    // one at owner x + 1.5, same z.
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double x = owner.m_20185_() + Math.cos(angle) * 1.5;
                    double z = owner.m_20189_() + Math.sin(angle) * 1.5;
                    entity.m_7678_(x, owner.m_20186_(), z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
                    level.m_7967_(entity);
                    debuff(entity);
                });
            } catch (Exception ignored) {
            }
        }
        // Players not found in the server's list are skipped and left as absorb left them.
        for (UUID id : fusion.players) {
            ServerPlayer victim = owner.f_8924_ == null ? null : owner.f_8924_.m_6846_().m_11259_(id);
            if (victim == null) {
                continue;
            }
            victim.m_9213_(null);
            victim.m_143403_(GameType.SURVIVAL);
            victim.m_8999_(level, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
            debuff(victim);
        }
        // Lists and totals are cleared so the discarded record holds no entity references.
        fusion.pending.clear();
        fusion.mobs.clear();
        fusion.players.clear();
        fusion.absorbed = 0;
        fusion.bonusHealth = 0.0F;
        fusion.bonusAttack = 0.0F;
        // The owner also receives the parting effects, then the fusion sound loop and track are
        // stopped.
        debuff(owner);
        SoundLoopManager.stop(owner);
        SoundLoopManager.stopTrack(owner, ModSounds.FLOWER_MAN);
        owner.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457.lend_end"), true);
    }

    /**
     * Applies three effects for PARTING_DEBUFF_TICKS, two at amplifier 2 and one at 0; non-living
     * entities get nothing.
     */
    private static void debuff(Entity entity) {
        if (entity instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, PARTING_DEBUFF_TICKS, 2));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, PARTING_DEBUFF_TICKS, 2));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, PARTING_DEBUFF_TICKS, 0));
        }
    }

    /**
     * Ends any fusion, returning absorbed players and mobs, and closes a pending selection window.
     */
    public static void onOwnerDeath(ServerPlayer owner) {
        Fusion fusion = FUSIONS.get(owner.m_20148_());
        if (fusion != null) {
            endFusion(fusion);
        }
        SELECTIONS.remove(owner.m_20148_());
    }

    /**
     * Drops every record about this player, as invitee or owner, and ends a fusion they own;
     * acceptances this player gave to another owner stay in that owner's set.
     */
    public static void forget(ServerPlayer player) {
        INVITES.remove(player.m_20148_());
        SELECTIONS.remove(player.m_20148_());
        ACCEPTED.remove(player.m_20148_());
        Fusion fusion = FUSIONS.get(player.m_20148_());
        if (fusion != null) {
            endFusion(fusion);
        }
    }
}
