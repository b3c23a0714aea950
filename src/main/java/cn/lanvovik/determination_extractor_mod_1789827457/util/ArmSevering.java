package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/**
 * Arm severing for creatures with vanilla arms: each cut drops the held item,
 * halves outgoing attack damage and marks the entity with the "Disarmed"
 * effect, whose amplifier is the number of cuts minus one. The cut count is
 * kept in the entity's persistent data.
 */
public final class ArmSevering {

    private ArmSevering() {}

    public static final String ARMS_KEY = "dex_arms_removed";

    /**
     * A missing key counts as no cuts; every other method reads the count through here.
     */
    public static int getRemoved(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(ARMS_KEY);
    }

    public static boolean isArmless(LivingEntity entity) {
        // Two cuts is the limit: the main hand first, then the off hand.
        return getRemoved(entity) >= 2;
    }

    /**
     * Only these types can be cut, so severOneArm returns false for every other entity, even one
     * holding items.
     */
    public static boolean hasArms(LivingEntity entity) {
        return entity instanceof Player
            || entity instanceof Zombie
            || entity instanceof AbstractSkeleton
            || entity instanceof AbstractIllager
            || entity instanceof AbstractVillager
            || entity instanceof IronGolem
            || entity instanceof SnowGolem
            || entity instanceof AbstractPiglin
            || entity instanceof EnderMan
            || entity instanceof ArmorStand
            || entity instanceof Giant;
    }

    /** Cuts one arm (main hand first, then off hand), dropping whatever it held.
     *  Returns true when an arm was severed, false when nothing remained to
     *  cut or the entity has no arms. */
    public static boolean severOneArm(LivingEntity target) {
        int removed = getRemoved(target);
        // Stopping at 2 keeps the count at most the number of hands, so the Disarmed amplifier
        // never exceeds 1.
        if (removed >= 2 || !hasArms(target)) return false;
            // A count of 1 therefore always means the main hand is gone and the off hand remains.
            InteractionHand hand = removed == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack held = target.m_21120_(hand);
            if (!held.m_41619_()) {
                target.m_21008_(hand, ItemStack.f_41583_);
                // The hand is emptied on both sides, but the item is dropped only off the client
                // side, the same check pushState uses.
                if (!target.m_9236_().f_46443_) {
                    target.m_19983_(held);
                }
            }
            // The count must be stored before the three calls below, because pushState rereads it
            // from persistent data and would otherwise send the old value.
            removed += 1;
            target.getPersistentData().m_128405_(ARMS_KEY, removed);
            applyHalfDamage(target);
            syncMarker(target, removed);
            pushState(target);

            return true;
    }

    /** Pushes the authoritative cut/half flags to the client. */
    public static void pushState(LivingEntity entity) {
        // Calls on the client side do nothing, so only the server's count is ever sent.
        if (entity.m_9236_().f_46443_) return;
        ModNetwork.sendCutState(entity, getRemoved(entity), HalfCut.isCut(entity));
    }

    /** Per-tick upkeep for a disarmed entity: re-applies the half-damage
     *  modifier and re-syncs the marker effect when it is missing or its
     *  amplifier no longer matches the cut count. */
    public static void maintain(LivingEntity entity) {
        int removed = getRemoved(entity);
        // Intact entities get no upkeep; a modifier is removed by clear or by setRemoved with zero.
        if (removed <= 0) return;
        applyHalfDamage(entity);
        MobEffectInstance current = entity.m_21124_(ModEffects.DISARMED.get());
        // The amplifier is the count minus one (1 cut gives 0, 2 cuts give 1). Resyncing only on a
        // mismatch avoids removing, re-adding and re-sending the effect every tick.
        if (current == null || current.m_19564_() != removed - 1) {
            syncMarker(entity, removed);
        }
    }

    /**
     * A fixed id lets applyHalfDamage detect an existing modifier and lets clear remove it.
     */
    private static final UUID HALF_DAMAGE_ID =
        UUID.fromString("5e4a2c1e-9f3b-4c7d-9a21-7b6e5d4c3b2a");

    /** Halves attack damage with a multiply-total attribute modifier, added
     *  only if it is not already present. */
    private static void applyHalfDamage(LivingEntity entity) {
        AttributeInstance attribute =
            entity.m_21051_(Attributes.f_22281_);
        // The id check keeps a single modifier, so two cuts still halve damage rather than quarter
        // it.
        if (attribute != null && attribute.m_22111_(HALF_DAMAGE_ID) == null) {
            // With MULTIPLY_TOTAL, -0.5 scales the final value by 0.5; for example, 8 attack
            // damage becomes 4.
            attribute.m_22118_(new AttributeModifier(
                HALF_DAMAGE_ID, "dex_disarmed", -0.5D,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeHalfDamage(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22281_);
        if (attribute != null) {
            attribute.m_22120_(HALF_DAMAGE_ID);
        }
    }

    public static void syncMarker(LivingEntity entity, int removed) {
        // Calls on the client side return before touching effects.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        // Remove the marker, then (removed > 0) re-add it with amplifier removed - 1.
        entity.m_21195_(ModEffects.DISARMED.get());
        if (removed <= 0) return;
        // The amplifier is rebuilt as removed - 1 so that maintain's mismatch check passes on
        // later ticks.
        entity.m_7292_(new MobEffectInstance(
            ModEffects.DISARMED.get(), -1, removed - 1, false, false, false));
        // Send the new effect state directly to players within 64 blocks.
        if (level.m_7654_() == null) return;
        MobEffectInstance instance = entity.m_21124_(ModEffects.DISARMED.get());
        if (instance == null) return;
        ClientboundUpdateMobEffectPacket packet =
            new ClientboundUpdateMobEffectPacket(
                entity.m_19879_(), instance);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Squared distance is compared with 64 * 64 = 4096, which avoids a square root;
            // players in other levels are skipped.
            if (player.m_9236_() == level && player.m_20280_(entity) < 64 * 64) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }

    /** Whether the stack is a sword (by class or item tag). */
    public static boolean isWeapon(ItemStack stack) {
        return !stack.m_41619_()
            && (stack.m_41720_() instanceof SwordItem
                || stack.m_204117_(ItemTags.f_271388_));
    }

    /** Sets the amputation count directly, clamped to 0–2. */
    public static void setRemoved(LivingEntity entity, int count) {
        CompoundTag tag = entity.getPersistentData();
        // The count is clamped to 0–2; for example, 5 becomes 2 and -3 becomes 0.
        tag.m_128405_(ARMS_KEY, Math.max(0, Math.min(2, count)));
        if (tag.m_128451_(ARMS_KEY) > 0) {
            applyHalfDamage(entity);
        } else {
            removeHalfDamage(entity);
        }
        // The clamped value is read back so the marker matches what was stored, not the raw
        // argument.
        syncMarker(entity, tag.m_128451_(ARMS_KEY));
        pushState(entity);
    }

    /** Clears the amputation state and removes the half-damage modifier. */
    public static void clear(LivingEntity entity) {
        // The key is removed rather than set, so getRemoved reads it as never cut.
        entity.getPersistentData().m_128473_(ARMS_KEY);
        removeHalfDamage(entity);
        syncMarker(entity, 0);
        pushState(entity);
    }
}
