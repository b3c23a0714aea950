/*
 * Keeps a store of 决心 on the tablet stack through DeterminationHelper. Hits fill it by draining HP
 * from living targets, and right-click spends it. On the server, the use handler tries three
 * actions in order and stops at the first that works: a sneaking sweep that destroys nearby souls,
 * then reviving the nearest soul, then raising the holder's own max HP. Each successful action
 * ends in finishUse, which charges durability and sets the cooldown unless isFreeCaster holds, and
 * every deduction goes through spend. Drained non-player targets carry "dex_drained_by" in their
 * persistent data, and revived mobs carry "dex_owner", with undead also getting MELT_TICK_KEY.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MonsterSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 破心顽石 (Determination Extractor).
 *
 * Hitting things drains HP into 决心 (up to 100). Right-click spends 决心 to raise max HP,
 * revives a nearby soul if one is in reach, and shift-right-click destroys nearby souls for 决心.
 */
public class DeterminationExtractorItem extends Item {

    /**
     * Granted once per landed drain, including the free-caster kill path; destroyNearbySouls uses
     * its own literal 10 per soul instead.
     */
    public static final int DRAIN_PER_HIT = 10;       // 决心 gained per drain
    /**
     * Upper bound on drain damage: a target at 4 HP takes 4, a target at 30 HP takes 10. It is
     * ignored when the target's max HP is under 2.
     */
    public static final int DRAIN_HP_CAP = 10;        // HP taken per drain
    public static final int HEAL_OTHERS_COST = 10;
    public static final int HEAL_OTHERS_HP_BONUS = 10;
    public static final int HEAL_SELF_COST = 10;
    public static final int HEAL_SELF_HP_BONUS = 10;
    /**
     * The revive paths skip spend entirely for free casters, so unlike healing they do not refill
     * the stored 决心 to 100.
     */
    public static final int REVIVE_MONSTER_COST = 40;
    public static final int REVIVE_MONSTER_HP_BONUS = 20;
    public static final int REVIVE_PLAYER_COST = 60;
    public static final int REVIVE_PLAYER_HP_BONUS = 30;
    /** Ticks after which a tablet-revived undead melts away. */
    public static final int UNDEAD_MELT_TICKS = 1200;
    /** Use cooldown in ticks. */
    public static final int USE_COOLDOWN_TICKS = 10;
    /** On each use: 10% chance of a 200-tick lockout and 10 durability. */
    public static final float JAM_CHANCE = 0.10F;
    /**
     * When the roll in finishUse falls under JAM_CHANCE, these replace the normal 10-tick cooldown
     * and 1 point of durability.
     */
    public static final int JAM_DURABILITY_COST = 10, JAM_COOLDOWN_TICKS = 200;
    /** When its holder is hurt: 50% chance of an 80-tick cooldown and 10 durability. */
    public static final float COUNTERHIT_CHANCE = 0.50F;
    public static final int COUNTERHIT_DURABILITY_COST = 10, COUNTERHIT_COOLDOWN_TICKS = 80;
    /**
     * Tag key on a monster soul stack holding an entity type id as a string; reviveMonster parses
     * it into an entity type.
     */
    public static final String MONSTER_TYPE_KEY = "monster_type";
    public static final String MONSTER_NAME_KEY = "monster_name";
    /**
     * Persistent-data key on a revived undead mob holding an absolute game time: a revive at time
     * 5000 stores 5000 + 1200 = 6200.
     */
    public static final String MELT_TICK_KEY = "dex_melt_tick";

    public DeterminationExtractorItem(Properties props) {
        super(props);
    }

    // --- Right-click: destroy souls / revive / raise own max HP ---

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns here without acting, so souls, 决心 and durability only change on the
        // server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        // Shift-right-click: every soul around you is destroyed at once and feeds this tablet.
        if (player.m_6144_() && destroyNearbySouls(player, stack, hand)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reviving a nearby soul comes before healing.
        if (tryReviveSoul(player, stack, hand)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // healSelf fails on cooldown or when 决心 runs short, and that failure picks the second
        // result holder.
        boolean used = healSelf(player, stack, hand);
        return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Shift-right-click: consume every soul within 6 blocks
     * (soul entities and dropped soul items). Each soul feeds the tablet 10 决心 and is gone for good.
     */
    private boolean destroyNearbySouls(Player player, ItemStack stack, InteractionHand hand) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return false;
        // The player's bounding box is grown by 6 on every side, so the search area is a box, not
        // a sphere, and its corners reach farther than 6.
        var box = player.m_20191_().m_82400_(6);
        int count = 0;
        for (Entity e : sl.m_45933_(player, box)) {
            boolean soul = e instanceof MonsterSoulEntity || e instanceof HumanSoulEntity;
            // Dropped items count too, but only when their stack is a monster or human soul item.
            if (!soul && e instanceof ItemEntity ie) {
                soul = ie.m_32055_().m_150930_(ModItems.MONSTER_SOUL.get())
                    || ie.m_32055_().m_150930_(ModItems.HUMAN_SOUL.get());
            }
            if (!soul) continue;
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 20, 0.3, 0.3, 0.3, 0.03);
            // Each entity is removed after its particles are sent, because the particle position
            // is read from the entity.
            e.m_146870_();
            // A dropped stack is one entity, so it adds one to the count whatever its size.
            count++;
        }
        // With nothing found the method reports false, and the use handler moves on to revive and
        // heal.
        if (count <= 0) return false;
        // Three souls add 3 × 10 = 30 决心.
        DeterminationHelper.addDetermination(stack, count * 10);
        message(player, "message.determination_extractor_mod_1789827457.mystery_soul_destroyed", count, count * 10);
        return true;
    }

    // --- Drain on hit ---

    /**
     * Drains up to {@link #DRAIN_HP_CAP} HP from the target for {@link #DRAIN_PER_HIT} 决心;
     * targets with under 2 max HP take lethal damage. Free casters kill the target outright.
     */
    public void drain(Player player, Entity target, ItemStack stack, InteractionHand hand) {
        // Runs only on the server and only with a real stack.
        if (player.m_9236_().f_46443_ || stack.m_41619_()) return;

        Entity resolved = target;
        // A hit on a part of a multipart entity is redirected to its living parent, so the whole
        // body is drained.
        if (target instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity parent) {
            resolved = parent;
        }
        if (!(resolved instanceof LivingEntity living) || living == player) return;

        // Free casters skip the cooldown check below and take the outright-kill branch.
        boolean permanentGod = isFreeCaster(player);
        if (!permanentGod && player.m_36335_().m_41519_(this)) return;

        // The free-caster branch tags and kills the target whatever its HP, grants DRAIN_PER_HIT
        // and returns; the tag is never cleared here.
        if (permanentGod) {
            if (!(living instanceof Player)) {
                living.getPersistentData().m_128359_("dex_drained_by", player.m_20148_().toString());
                if (living.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
                    living.getPersistentData().m_128379_("dex_drained_boss", true);
                }
            }
            player.m_6674_(hand);
            ServerLevel sl = (ServerLevel) player.m_9236_();
            spawnDrainParticles(sl, living, player);
            sl.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.9F, 1.4F);
            CombatHelper.kill(living);
            DeterminationHelper.addDetermination(stack, DRAIN_PER_HIT);
            finishUse(player, stack, hand);
            message(player, "message.determination_extractor_mod_1789827457.drained_kill");
            return;
        }

        float maxHp = living.m_21233_();
        // Worked example: max HP 1.5 gives willExecute with Float.MAX_VALUE damage; max HP 20 with
        // 6 current HP gives min(10, 6) = 6 damage.
        boolean willExecute = maxHp < 2.0F;
        float damage = willExecute ? Float.MAX_VALUE : Math.min(DRAIN_HP_CAP, living.m_21223_());
        // A target already at 0 current HP gets 0 damage and yields no 决心.
        if (damage <= 0.0F) return;

        // Non-player targets are tagged with the drainer for the duration of the damage event.
        boolean tagged = !(living instanceof Player);
        // The tag is written before the damage so that handlers running during it can see the
        // drainer; it is removed below if the target survives, so only a death keeps it.
        if (tagged) {
            living.getPersistentData().m_128359_("dex_drained_by", player.m_20148_().toString());
            if (living.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
                living.getPersistentData().m_128379_("dex_drained_boss", true);
            }
        }
        if (willExecute && permanentGod) {
            CombatHelper.kill(living);
        } else {
            // The damage is credited to the player. `hurt` is false when the target rejects the
            // damage.
            boolean hurt = living.m_6469_(player.m_269291_().m_269075_(player), damage);
            if (tagged && living.m_6084_()) {
                living.getPersistentData().m_128473_("dex_drained_by");
            }
            // A survivor gains an extraction level even when the damage was rejected, but the
            // early return below then withholds the 决心.
            if (living.m_6084_()) {
                applyExtraction(living);
            }
            if (!hurt) return;
        }

        // Reached only when the hit landed.
        DeterminationHelper.addDetermination(stack, DRAIN_PER_HIT);

        player.m_6674_(hand);
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        spawnDrainParticles(serverLevel, living, player);
        serverLevel.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
            SoundEvents.f_12404_, SoundSource.PLAYERS, 0.9F, 1.4F);
        finishUse(player, stack, hand);
        // The message shows the stored total after this gain.
        message(player, "message.determination_extractor_mod_1789827457.drained", DeterminationHelper.getDetermination(stack));
    }

    /**
     * Stacks one more level of the extraction effect on the target; if the effect cannot be applied,
     * a max health penalty is used instead. Current HP is clamped to the new max.
     */
    public static void applyExtraction(LivingEntity target) {
        // Targets under the GOD effect are left unchanged.
        if (target.m_21023_(ModEffects.GOD.get())) return;
        MobEffect effect = ModEffects.EXTRACTION.get();
        MobEffectInstance current = target.m_21124_(effect);
        // Amplifier goes up one level per call: no effect gives 0, and an existing amplifier of 2
        // gives 3.
        int amplifier = current == null ? 0 : current.m_19564_() + 1;
        MobEffectInstance instance = new MobEffectInstance(effect, -1, amplifier, false, true);
        target.m_7292_(instance);
        MobEffectInstance active = target.m_21124_(effect);
        // The effect is read back to check it took at the expected level; if not, the second add
        // call is tried.
        if (active == null || active.m_19564_() != amplifier) {
            target.m_147215_(instance, null);
            active = target.m_21124_(effect);
            if (active == null || active.m_19564_() != amplifier) {
                // If both attempts fail, a −10 max health penalty stands in for the effect.
                DeterminationHelper.addMaxHealthPenalty(target, -10.0);
            }
        }
        // Current HP is clamped to the lowered max, so a target at 20/20 whose max falls to 10
        // ends at 10.
        if (target.m_21223_() > target.m_21233_()) {
            target.m_21153_(target.m_21233_());
        }
    }

    // --- Right-click an entity: raise its max HP ---

    public boolean healOther(Player player, LivingEntity target, ItemStack stack, InteractionHand hand) {
        // Same gate as the other actions: free casters pass, others must be off cooldown.
        if (!isFreeCaster(player) && player.m_36335_().m_41519_(this)) return false;
        // 决心 is deducted before any effect; when spend fails, nothing else changes.
        if (!spend(player, stack, HEAL_OTHERS_COST)) return false;
        DeterminationHelper.addMaxHealthBonus(target, HEAL_OTHERS_HP_BONUS);
        // The cast requires a server call site; healOther itself has no client check.
        ServerLevel sl = (ServerLevel) player.m_9236_();
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
            target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_(), 6, 0.3, 0.2, 0.3, 0.02);
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5F, 1.6F);
        finishUse(player, stack, hand);
        message(player, "message.determination_extractor_mod_1789827457.heal_other");
        return true;
    }

    /**
     * Reached only from the use handler, after its server check.
     */
    private boolean healSelf(Player player, ItemStack stack, InteractionHand hand) {
        if (!isFreeCaster(player) && player.m_36335_().m_41519_(this)) return false;
        if (!spend(player, stack, HEAL_SELF_COST)) return false;
        DeterminationHelper.addMaxHealthBonus(player, HEAL_SELF_HP_BONUS);
        ServerLevel sl = (ServerLevel) player.m_9236_();
        sl.m_8767_(ParticleTypes.f_123750_,
            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.3, 0.3, 0.3, 0.02);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5F, 1.6F);
        finishUse(player, stack, hand);
        message(player, "message.determination_extractor_mod_1789827457.heal_self");
        return true;
    }

    // --- Soul revive ---

    public boolean reviveMonster(Player player, ItemEntity soulEntity, ItemStack stack, InteractionHand hand) {
        if (!isFreeCaster(player) && player.m_36335_().m_41519_(this)) return false;
        ItemStack soulStack = soulEntity.m_32055_();

        // Reads the entity type id stored on the soul stack.
        String idStr = soulStack.m_41784_().m_128461_(MONSTER_TYPE_KEY);
        net.minecraft.world.entity.EntityType<?> type = null;
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(idStr);
            // Only ids present in the entity type registry are accepted; a malformed id throws
            // inside the parse and is swallowed, leaving type null.
            if (rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        } catch (RuntimeException ignored) {}

        // An unknown type fails before any 决心 is spent.
        if (type == null) {
            message(player, "message.determination_extractor_mod_1789827457.revive_failed");
            return false;
        }

        // Paid only after the type is known, so an invalid soul costs nothing.
        if (!isFreeCaster(player) && !spend(player, stack, REVIVE_MONSTER_COST)) return false;

        ServerLevel sl = (ServerLevel) player.m_9236_();
        Entity ent = type.m_20615_(sl);
        // Only Mob instances are revived; other entity types fall through to the refund below.
        if (ent instanceof net.minecraft.world.entity.Mob mob) {
            // The mob is placed at the soul's position with a random yaw between 0 and 360.
            mob.m_7678_(soulEntity.m_20185_(), soulEntity.m_20186_(), soulEntity.m_20189_(),
                sl.f_46441_.m_188501_() * 360F, 0F);
            mob.m_21530_();
            // Stores the reviver's UUID as a string under "dex_owner".
            mob.getPersistentData().m_128359_("dex_owner", player.m_20148_().toString());
            DeterminationHelper.addMaxHealthBonus(mob, REVIVE_MONSTER_HP_BONUS);

            // Revived undead are invulnerable but melt away after UNDEAD_MELT_TICKS.
            if (mob.m_6336_() == MobType.f_21641_) {
                mob.m_20331_(true);
                mob.getPersistentData().m_128356_(MELT_TICK_KEY, sl.m_46467_() + UNDEAD_MELT_TICKS);
            }

            // The mob enters the world only after its bonus and tags are set.
            sl.m_7967_(mob);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(), 20, 0.3, 0.4, 0.3, 0.05);
            sl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_11862_, SoundSource.PLAYERS, 0.9F, 1.2F);

            // The soul item is consumed only on success.
            soulEntity.m_146870_();
            finishUse(player, stack, hand);
            message(player, "message.determination_extractor_mod_1789827457.revive_monster");
            // LendPowerItem is notified only for server players.
            if (player instanceof ServerPlayer sp) LendPowerItem.onTabletRevive(sp);
            return true;
        }
        // Not a mob: refund the cost.
        if (!isFreeCaster(player)) DeterminationHelper.addDetermination(stack, REVIVE_MONSTER_COST);
        message(player, "message.determination_extractor_mod_1789827457.revive_failed");
        return false;
    }

    /**
     * Brings back the player whose soul this is: a player in soul state is revived in place,
     * a dead player is respawned at the soul's position. Either way they gain max HP.
     */
    public boolean revivePlayer(ServerPlayer player, HumanSoulEntity soul, ItemStack stack, InteractionHand hand) {
        if (!isFreeCaster(player) && player.m_36335_().m_41519_(this)) return false;
        // A soul with no owner UUID is skipped without a message.
        if (soul.getOwnerUUID() == null) return false;
        MinecraftServer server = player.f_8924_;
        // The owner is looked up among online players, so an offline owner fails.
        ServerPlayer target = server.m_6846_().m_11259_(soul.getOwnerUUID());
        if (target == null) {
            message(player, "message.determination_extractor_mod_1789827457.revive_failed");
            return false;
        }
        // Only an owner in soul state, or a dead one, can be revived.
        boolean spirit = SoulMechanics.isSoulActive(target);
        if (!spirit && target.m_6084_()) { // alive and bodied: nothing to revive
            message(player, "message.determination_extractor_mod_1789827457.revive_failed");
            return false;
        }
        // The cost is taken only after every check has passed.
        if (!isFreeCaster(player) && !spend(player, stack, REVIVE_PLAYER_COST)) return false;

        ServerLevel sl = (ServerLevel) soul.m_9236_();
        // The position is captured before the soul is shattered, because both revive paths use it
        // afterwards.
        double rx = soul.m_20185_(), ry = soul.m_20186_(), rz = soul.m_20189_();
        soul.shatterAndDiscard();
        if (spirit) {
            SoulMechanics.reviveFromSoulState(target, sl, rx, ry, rz);
            CombatHelper.markTabletRevived(target);
            DeterminationHelper.addMaxHealthBonus(target, REVIVE_PLAYER_HP_BONUS);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                rx, ry + 0.5, rz, 30, 0.4, 0.5, 0.4, 0.06);
            sl.m_6263_(null, rx, ry, rz, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
            message(target, "message.determination_extractor_mod_1789827457.revived");
            message(player, "message.determination_extractor_mod_1789827457.revive_player");
            finishUse(player, stack, hand);
            LendPowerItem.onTabletRevive(player);
            return true;
        }
        // Dead: respawn the owner at the soul's position.
        var newChar = server.m_6846_().m_11236_(target, true);
        newChar.f_8906_.f_9743_ = newChar;
        // newChar is moved to the soul's level and coordinates, keeping its own two angle values.
        newChar.m_8999_(sl, rx, ry, rz, newChar.m_146908_(), newChar.m_146909_());
        CombatHelper.markTabletRevived(newChar);
        DeterminationHelper.addMaxHealthBonus(newChar, REVIVE_PLAYER_HP_BONUS);
        // The respawn keeps the dead player's 0 health, so the revived owner is set to full health.
        newChar.m_21153_(newChar.m_21233_());
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
            rx, ry + 0.5, rz, 30, 0.4, 0.5, 0.4, 0.06);
        sl.m_6263_(null, rx, ry, rz, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        message(newChar, "message.determination_extractor_mod_1789827457.revived");
        message(player, "message.determination_extractor_mod_1789827457.revive_player");
        finishUse(player, stack, hand);
        LendPowerItem.onTabletRevive(player);
        return true;
    }

    /**
     * Revives the nearest human soul or dropped monster soul in reach, if any.
     */
    public boolean tryReviveSoul(Player player, ItemStack stack, InteractionHand hand) {
        // Returns false on the client, or when the player is neither a free caster nor off
        // cooldown.
        if (player.m_9236_().f_46443_ || !(isFreeCaster(player) || !player.m_36335_().m_41519_(this))) return false;
        net.minecraft.world.entity.Entity found = findSoulNearby(player);
        // Human souls need a ServerPlayer caster, since revivePlayer takes one.
        if (found instanceof HumanSoulEntity soul && player instanceof ServerPlayer sp) return revivePlayer(sp, soul, stack, hand);
        // Among item entities, only monster soul items are revived here; dropped human soul items
        // are ignored.
        if (found instanceof ItemEntity soulItem && soulItem.m_32055_().m_150930_(ModItems.MONSTER_SOUL.get())) {
            return reviveMonster(player, soulItem, stack, hand);
        }
        return false;
    }

    @Nullable
    private net.minecraft.world.entity.Entity findSoulNearby(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return null;
        // The search box is grown by 4 on x and z and 2 on y, a smaller reach than the 6 used by
        // destroyNearbySouls.
        var box = player.m_20191_().m_82377_(4, 2, 4);
        net.minecraft.world.entity.Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity e : sl.m_6249_(player, box, x ->
                x instanceof HumanSoulEntity
                || (x instanceof ItemEntity ie && ie.m_32055_().m_150930_(ModItems.MONSTER_SOUL.get())))) {
            double d = player.m_20280_(e);
            // Keeps the entity with the smallest m_20280_ value; on a tie the first one found
            // wins.
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /**
     * Creative players and permanent gods use the tablet for free: {@link #spend} never fails for them,
     * and {@link #finishUse} skips durability and cooldown.
     */
    static boolean isFreeCaster(Player player) {
        // Package-private so DirtyBloodItem can apply the same exemption.
        return player.m_7500_() || PermanentGod.isPermanentGod(player);
    }

    private boolean spend(Player player, ItemStack stack, int cost) {
        if (isFreeCaster(player)) {
            // Instead of deducting, a free caster's store is set to 100, so free healing refills
            // the tablet.
            DeterminationHelper.setDetermination(stack, 100);
            return true;
        }
        // Example: with 8 stored and a cost of 10, the player gets a message and nothing is
        // deducted.
        if (DeterminationHelper.getDetermination(stack) < cost) {
            message(player, "message.determination_extractor_mod_1789827457.not_enough");
            return false;
        }
        DeterminationHelper.addDetermination(stack, -cost);
        return true;
    }

    private void finishUse(Player player, ItemStack stack, InteractionHand hand) {
        if (isFreeCaster(player)) {
            // Clears any existing cooldown for free casters instead of setting one.
            player.m_36335_().m_41527_(this);
            return;
        }
        int cooldownTicks = USE_COOLDOWN_TICKS;
        int durabilityCost = 1;
        // A single roll per use: under 0.10 jams the tablet for 200 ticks and 10 durability,
        // otherwise it costs 10 ticks and 1 durability.
        if (player.m_217043_().m_188501_() < JAM_CHANCE) {
            cooldownTicks = JAM_COOLDOWN_TICKS;
            durabilityCost = JAM_DURABILITY_COST;
        }
        // The callback runs with the hand the tablet was used from.
        stack.m_41622_(durabilityCost, player, s -> s.m_21190_(hand));
        player.m_36335_().m_41524_(this, cooldownTicks);
        if (player instanceof ServerPlayer sp) {
            // Push the changed stack to the client.
            sp.f_36095_.m_38946_();
            // The open container is refreshed as well, when it differs from the inventory menu.
            if (sp.f_36096_ != sp.f_36095_) sp.f_36096_.m_38946_();
        }
    }

    /**
     * Holder was hurt: {@link #COUNTERHIT_CHANCE} roll for a {@link #COUNTERHIT_COOLDOWN_TICKS}-tick
     * cooldown plus {@link #COUNTERHIT_DURABILITY_COST} durability. Free casters just have the cooldown cleared.
     */
    public void onHolderHurt(Player player, ItemStack stack, InteractionHand hand) {
        if (isFreeCaster(player)) {
            player.m_36335_().m_41527_(this);
            return;
        }
        // Rolls of 0.5 or more leave the tablet untouched, so about half of the hits to the holder
        // cost nothing.
        if (player.m_217043_().m_188501_() >= COUNTERHIT_CHANCE) return;
        player.m_36335_().m_41524_(this, COUNTERHIT_COOLDOWN_TICKS);
        stack.m_41622_(COUNTERHIT_DURABILITY_COST, player, s -> s.m_21190_(hand));
    }

    private static void spawnDrainParticles(ServerLevel level, LivingEntity target, Player player) {
        Vec3 from = target.m_146892_();
        Vec3 to = player.m_146892_();
        // Thirteen points at t = 0, 1/12, …, 1 trace a line from the target to the player,
        // including both ends.
        for (int i = 0; i <= 12; i++) {
            double t = i / 12.0;
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                from.f_82481_ + (to.f_82481_ - from.f_82481_) * t,
                1, 0, 0, 0, 0);
        }
        // A burst of 10 particles at the target's mid-height.
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123798_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            10, 0.3, 0.4, 0.3, 0.02);
    }

    private static void message(Player player, String key, Object... args) {
        // Sends the translatable key with its arguments to the player only.
        player.m_5661_(Component.m_237110_(key, args), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int det = DeterminationHelper.getDetermination(stack);
        // Shows the stored 决心 out of 100, 100 being the value spend sets for free casters.
        tooltip.add(Component.m_237110_(
            "tooltip.determination_extractor_mod_1789827457.determination", det, 100)
            .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.hint")
            .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Glints when full of 决心.
        return DeterminationHelper.getDetermination(stack) >= 100;
    }

    @Override
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        // Right-click on a block (not sneaking) still revives a nearby soul.
        Player player = context.m_43723_();
        // Acts only on the server and only when the player is not sneaking; any other case returns
        // PASS.
        if (player != null && !player.m_36341_() && !player.m_9236_().f_46443_
                && tryReviveSoul(player, context.m_43722_(), context.m_43724_()))
            return InteractionResult.SUCCESS;
        return InteractionResult.PASS;
    }
}
