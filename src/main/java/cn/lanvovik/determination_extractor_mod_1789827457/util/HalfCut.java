package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Cut-in-half state of a living entity:
 * <ul>
 *   <li>marker stored as {@link #CUT_KEY} in persistent data.</li>
 *   <li>cut victims lose half their max HP and cannot move or attack.</li>
 *   <li>applied via attribute modifiers (max HP, movement speed, attack damage).</li>
 *   <li>mobs have their AI switched off.</li>
 *   <li>a visible effect marker keeps the cut recognizable.</li>
 * </ul>
 *
 * <p>This class owns only the cut modifier lifecycle; limb state is pushed through
 * {@link ArmSevering}.
 */
public final class HalfCut {

    public static final String CUT_KEY = "dex_cut_in_half";

    /**
     * Fixed ids let apply detect a modifier already present and let clear remove exactly these;
     * changing them would leave already attached modifiers unremovable.
     */
    private static final UUID HALF_HP_ID = UUID.fromString("1c6d4b3a-2e5f-4a71-9c88-6d3f2b1a0e5d");
    private static final UUID NO_MOVE_ID = UUID.fromString("2d7e5c4b-3f60-4b82-ad99-7e4f3c2b1f6e");
    private static final UUID NO_ATTACK_ID = UUID.fromString("3e8f6d5c-4a71-4c93-be0a-8f5a4d3c2a7f");

    private HalfCut() {}

    public static boolean isCut(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(CUT_KEY);
    }

    /** only entities that still have arms can be cut. */
    public static boolean canBeCut(LivingEntity entity) {
        return ArmSevering.hasArms(entity);
    }

    /** cut an entity in half: permanent half hp + no-move, no-attack. returns false if already cut or not cuttable. */
    public static boolean cut(LivingEntity target) {
        // Already cut or armless: returns false and changes nothing.
        if (isCut(target) || !canBeCut(target)) return false;
        target.getPersistentData().m_128379_(CUT_KEY, true);
        apply(target);
        syncMarker(target, true);
        ArmSevering.pushState(target);
        return true;
    }

    /** enforce the cut-in-half modifiers/effect for an already-marked entity. */
    public static void maintain(LivingEntity entity) {
        if (!isCut(entity)) return;
        apply(entity);
        // The marker is only resent when missing, so repeated calls don't broadcast a packet each
        // time.
        if (entity.m_21124_(ModEffects.HALVED.get()) == null) {
            syncMarker(entity, true);
        }
    }

    private static void apply(LivingEntity entity) {
        AttributeInstance hp = entity.m_21051_(Attributes.f_22276_);
        // The presence check keeps apply repeatable. MULTIPLY_TOTAL by -0.5 halves the total, e.g.
        // 20 max HP becomes 10.
        if (hp != null && hp.m_22111_(HALF_HP_ID) == null) {
            hp.m_22118_(new AttributeModifier(HALF_HP_ID, "dex_halved_hp",
                    -0.5D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance move = entity.m_21051_(Attributes.f_22279_);
        // MULTIPLY_TOTAL by -1.0 multiplies the total by zero.
        if (move != null && move.m_22111_(NO_MOVE_ID) == null) {
            move.m_22118_(new AttributeModifier(NO_MOVE_ID, "dex_halved_move",
                    -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null && attack.m_22111_(NO_ATTACK_ID) == null) {
            attack.m_22118_(new AttributeModifier(NO_ATTACK_ID, "dex_halved_attack",
                    -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (entity instanceof Mob mob) {
            // a bisected creature shouldn't act: freeze its ai
            mob.m_21557_(true);
        }
        // clamp hp to the new (half) cap
        if (entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }

    /** sync the client-visible half marker effect. */
    public static void syncMarker(LivingEntity entity, boolean on) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        // Removed first so turning it on re-adds a fresh instance and turning it off only removes.
        entity.m_21195_(ModEffects.HALVED.get());
        // Duration -1 keeps the marker until it is removed.
        if (on) entity.m_7292_(new MobEffectInstance(ModEffects.HALVED.get(), -1, 0, false, false, false));
        if (level.m_7654_() == null) return;
        // broadcast the effect, or its removal, to players in the same level within 64 blocks
        MobEffectInstance inst = entity.m_21124_(ModEffects.HALVED.get());
        Packet<?> pkt;
        if (!on) pkt = new ClientboundRemoveMobEffectPacket(entity.m_19879_(), ModEffects.HALVED.get());
        else if (inst != null) pkt = new ClientboundUpdateMobEffectPacket(entity.m_19879_(), inst);
        else return;
        for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
            // 4096 is a squared distance: 64 blocks.
            if (sp.m_9236_() == level && sp.m_20280_(entity) < 4096.0D) {
                sp.f_8906_.m_9829_(pkt);
            }
        }
    }

    /** set the {@link #CUT_KEY} marker directly. */
    public static void setCut(LivingEntity entity, boolean cut) {
        // Passing false only drops the marker and effect; the modifiers stay until clear is
        // called.
        CompoundTag tag = entity.getPersistentData();
        tag.m_128379_(CUT_KEY, cut);
        if (cut) apply(entity);
        syncMarker(entity, cut);
        ArmSevering.pushState(entity);
    }

    /** full reset — undo the marker, modifiers and effect. */
    public static void clear(LivingEntity entity) {
        entity.getPersistentData().m_128473_(CUT_KEY);
        AttributeInstance hp = entity.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22120_(HALF_HP_ID);
        AttributeInstance move = entity.m_21051_(Attributes.f_22279_);
        if (move != null) move.m_22120_(NO_MOVE_ID);
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null) attack.m_22120_(NO_ATTACK_ID);
        // AI is switched back on for any mob, even one that was frozen for another reason.
        if (entity instanceof Mob mob) mob.m_21557_(false);
        syncMarker(entity, false);
        ArmSevering.pushState(entity);
    }
}
