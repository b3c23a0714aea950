/*
 * Defines a PathfinderMob that shadows a ServerPlayer. bindTo copies the player's stacks in six
 * slots and five attributes, fixes the side, and stores the owner both in a field and in synced
 * data. Each server-side m_8107_ call resolves the owner from the field and calls m_146870_ when
 * the owner is missing, in another level or not alive, or once the configured tick count is
 * reached. Otherwise it re-copies gear and one attribute, then sets motion and rotation from the
 * owner. mirrorAttack and mirrorUse are called from outside to replay the owner's actions. The
 * field and side go through the save tag.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A clone that follows its owner at a fixed side offset, copying the owner's gear,
 * attributes and pose, and mirroring attacks and uses on request. It is removed when the
 * owner is gone, dead or in another level, or when the configured lifetime runs out.
 */
public class TimeParadoxCloneEntity extends PathfinderMob {
    private static final String OWNER_KEY = "dex_paradox_owner";
    private static final String SIDE_KEY = "dex_paradox_side";
    private static final String SPAWNED_KEY = "dex_paradox_spawned";
    /**
     * Synced string form of the owner, which getOwnerUUID falls back to when the field is null.
     */
    private static final EntityDataAccessor<String> DATA_OWNER = SynchedEntityData.m_135353_(TimeParadoxCloneEntity.class, EntityDataSerializers.f_135030_);
    /** Every gear slot that is mirrored. */
    private static final EquipmentSlot[] COPIED_SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * owner() reads only this field, never the synced string, so a clone without it ends on its
     * first server-side m_8107_ pass.
     */
    private @Nullable UUID ownerUUID;
    /** -1 or +1: which side of the owner the clone holds. */
    private double side = 1.0D;

    public TimeParadoxCloneEntity(EntityType<? extends TimeParadoxCloneEntity> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_OWNER, "");
    }

    public void bindTo(ServerPlayer owner, double side) {
        this.ownerUUID = owner.m_20148_();
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_20149_());
        // Any negative value becomes -1, and everything else, including 0, becomes +1.
        this.side = side < 0.0D ? -1.0D : 1.0D;
        for (EquipmentSlot slot : COPIED_SLOTS) {
            this.m_8061_(slot, owner.m_6844_(slot).m_41777_());
            // The gear is a copy of the owner's, so a killed clone must not drop it.
            this.m_21409_(slot, 0.0F);
        }
        copyAttribute(owner, Attributes.f_22276_);
        copyAttribute(owner, Attributes.f_22281_);
        copyAttribute(owner, Attributes.f_22284_);
        copyAttribute(owner, Attributes.f_22285_);
        copyAttribute(owner, Attributes.f_22279_);
        // This runs after the five attribute copies, so m_21233_ is read with the owner's values
        // already in place.
        this.m_21153_(this.m_21233_());
        // SPAWNED_KEY records m_46467_ in persistent data, while m_8107_ measures lifetime with
        // f_19797_ instead.
        this.getPersistentData().m_128356_(SPAWNED_KEY, this.m_9236_().m_46467_());
    }

    private void copyAttribute(ServerPlayer owner, Attribute attribute) {
        AttributeInstance source = owner.m_21051_(attribute);
        AttributeInstance target = this.m_21051_(attribute);
        // The value is written with m_22100_ only when both instances exist and the target's
        // m_22115_ differs from the source's m_22135_. This lets m_8107_ call it every tick
        // without rewriting an equal value.
        if (source != null && target != null && target.m_22115_() != source.m_22135_()) {
            target.m_22100_(source.m_22135_());
        }
    }

    public @Nullable UUID getOwnerUUID() {
        // The field is checked first and the synced string second, so an instance where only the
        // synced string was set can still report an owner.
        if (this.ownerUUID != null) return this.ownerUUID;
        String raw = this.f_19804_.m_135370_(DATA_OWNER);
        if (raw == null || raw.isEmpty()) return null;
        try { return UUID.fromString(raw); } catch (IllegalArgumentException e) { return null; }
    }

    private @Nullable ServerPlayer owner() {
        UUID id = this.ownerUUID;
        // Looks up the player through m_7654_().m_6846_() and returns null when m_7654_ gives
        // null, which m_8107_ treats as a missing owner.
        if (id == null || this.m_9236_().m_7654_() == null) return null;
        return this.m_9236_().m_7654_().m_6846_().m_11259_(id);
    }

    /** Mirror the owner: hit the same target and swing once. */
    public void mirrorAttack(LivingEntity target) {
        // Nothing happens when f_46443_ is set, for a null target, for itself, or for a target
        // failing m_6084_. Otherwise it swings the main hand once and then calls m_7327_ on the
        // target.
        if (this.m_9236_().f_46443_ || target == null || target == this) return;
        if (!target.m_6084_()) return;
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_7327_(target);
    }

    /** Mirror a use action with a server-side swing. */
    public void mirrorUse(InteractionHand hand) {
        if (this.m_9236_().f_46443_) return;
        this.m_6674_(hand);
    }

    /** Re-sync gear from the owner so swaps propagate. */
    private void syncEquipment(ServerPlayer owner) {
        for (EquipmentSlot slot : COPIED_SLOTS) {
            ItemStack current = this.m_6844_(slot);
            ItemStack wanted = owner.m_6844_(slot);
            // A slot is replaced only when m_41728_ reports a difference, so unchanged gear is not
            // set again each tick.
            if (!ItemStack.m_41728_(current, wanted)) this.m_8061_(slot, wanted.m_41777_());
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        ServerPlayer owner = owner();
        if (owner == null || owner.m_9236_() != this.m_9236_() || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Configurable lifetime; zero or less means unlimited.
        int lifeTicks = ModConfig.paradoxCloneTicks();
        // f_19797_ counts this clone's own ticks, so a lifeTicks of 600 ends it on the tick where
        // the count reaches 600.
        if (lifeTicks > 0 && this.f_19797_ >= lifeTicks) {
            this.m_146870_();
            return;
        }
        syncEquipment(owner);
        // Only this one attribute is re-copied each tick, and the other four keep the values
        // bindTo gave them.
        copyAttribute(owner, Attributes.f_22281_);
        // Hold a fixed lateral offset to the owner's side, then match the owner's pose.
        Vec3 look = owner.m_20154_();
        // (-z, 0, x) is the look vector turned a quarter turn in the horizontal plane. Looking
        // straight up or down makes it near zero, so +x is used instead.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (right.m_82556_() < 0.0001D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        // The anchor sits 1.4 along that direction, flipped by side. An owner facing +z gives
        // (-1,0,0), so side +1 anchors at x - 1.4 and side -1 at x + 1.4.
        Vec3 anchor = owner.m_20182_().m_82549_(right.m_82490_(1.4D * this.side));
        Vec3 to = anchor.m_82546_(this.m_20182_());
        // The whole horizontal gap becomes this tick's motion, while vertical motion copies the
        // owner's current vertical motion instead of tracking height.
        this.m_20334_(to.f_82479_, owner.m_20184_().f_82480_, to.f_82481_);
        this.f_19864_ = true;
        // Both the current rotations and f_19859_/f_19860_ are taken from the owner, along with
        // m_6080_ for the head.
        this.m_146922_(owner.m_146908_());
        this.f_19859_ = owner.f_19859_;
        this.m_146926_(owner.m_146909_());
        this.f_19860_ = owner.f_19860_;
        this.m_5616_(owner.m_6080_());
    }

    /** Puff away with particles and remove the clone. */
    public void dismiss() {
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 30, 0.4, 0.6, 0.4, 0.15);
        }
        this.m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (this.m_9236_() instanceof ServerLevel level) {
            // This is the same burst as dismiss but with 40 particles at speed 0.2 instead of 30
            // at 0.15. It runs before super for every death source.
            level.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 40, 0.4, 0.6, 0.4, 0.2);
        }
        super.m_6667_(source);
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_8023_() { return true; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.ownerUUID != null) tag.m_128362_(OWNER_KEY, this.ownerUUID);
        // The owner is written only from the field, while side is always written.
        tag.m_128347_(SIDE_KEY, this.side);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(OWNER_KEY)) {
            // Both the field and the synced string are restored, so owner() resolves again after
            // loading.
            this.ownerUUID = tag.m_128342_(OWNER_KEY);
            this.f_19804_.m_135381_(DATA_OWNER, this.ownerUUID.toString());
        }
        // A tag without SIDE_KEY falls back to +1.
        this.side = tag.m_128441_(SIDE_KEY) ? tag.m_128459_(SIDE_KEY) : 1.0D;
    }
}
