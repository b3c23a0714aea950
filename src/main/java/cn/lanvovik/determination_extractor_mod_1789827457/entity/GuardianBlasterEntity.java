/*
 * Keeps a floating mob that moves through blocks hovering beside a player identified by a stored
 * UUID, with all logic on the server. Each AI step it looks the owner up in the server's player
 * list and removes itself if the owner is absent, dead or in another level. Otherwise it sets its
 * velocity toward a point beside the owner and copies the owner's rotation. The colour variant
 * travels to clients as synced entity data, while owner, decorative flag, side and variant are
 * saved to and restored from NBT.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A guardian blaster that hovers beside its owning player, following their position
 * and rotation. It is discarded as soon as the owner is missing, dead or in another level.
 */
public class GuardianBlasterEntity extends PathfinderMob {

    /** Colour variants: 0 orange, 1 blue. */
    public static final int VARIANT_ORANGE = 0;
    public static final int VARIANT_BLUE = 1;

    /**
     * Registered with orange as its default in m_8097_, so every blaster starts orange until
     * setVariant or loading changes it.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(GuardianBlasterEntity.class, EntityDataSerializers.f_135028_);

    private static final String OWNER_KEY = "dex_guardian_owner";
    private static final String DECORATIVE_KEY = "dex_guardian_deco";
    private static final String SIDE_KEY = "dex_guardian_side";
    private static final String VARIANT_KEY = "dex_guardian_variant";

    /**
     * Null until set or loaded; while null, owner() returns null and the next server step removes
     * the blaster.
     */
    @Nullable private UUID ownerUUID;
    /** Decorative blasters ignore all damage. */
    private boolean decorative;
    /** Side next to the owner: +1 = right, -1 = left. */
    private double side = 1.0;

    public GuardianBlasterEntity(EntityType<? extends GuardianBlasterEntity> type, Level level) {
        super(type, level);
        // Floats and passes through blocks; never despawns.
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_21530_();
        // No experience on death.
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, VARIANT_ORANGE);
    }

    public int getVariant() { return this.f_19804_.m_135370_(DATA_VARIANT); }

    public void setVariant(int variant) { this.f_19804_.m_135381_(DATA_VARIANT, variant); }

    public boolean isDecorative() { return decorative; }

    public void setDecorative(boolean decorative) { this.decorative = decorative; }

    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    @Nullable
    public UUID getOwnerUUID() { return this.ownerUUID; }

    /**
     * Any negative value becomes -1 and everything else, zero included, becomes +1, so the
     * sideways offset is always exactly 1.8 blocks.
     */
    public void setSide(double side) { this.side = side < 0 ? -1.0 : 1.0; }

    @Nullable
    private ServerPlayer owner() {
        // Without a UUID or a server there is no owner to resolve.
        if (this.ownerUUID == null || this.m_9236_().m_7654_() == null) return null;
        // Finds only players currently on the server, so an owner who has logged out also yields
        // null.
        return this.m_9236_().m_7654_().m_6846_().m_11259_(this.ownerUUID);
    }

    /** Decorative blasters are invulnerable; others take damage normally. */
    @Override
    public boolean m_6673_(DamageSource source) {
        return this.decorative || super.m_6673_(source);
    }

    /** Cannot be pushed. */
    @Override public boolean m_6094_() { return false; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        ServerPlayer owner = owner();
        // The level check uses reference identity, so an owner in any other dimension counts as
        // gone.
        if (owner == null || owner.m_9236_() != this.m_9236_() || !owner.m_6084_()) {
            // Without a present, living owner it is discarded.
            this.m_146870_();
            return;
        }

        // Move toward a point 1.8 blocks to the owner's side and 1.6 blocks up.
        Vec3 look = owner.m_20154_();
        // Rotates the horizontal look vector by 90 degrees; for example, look (0, 0, 1) gives (-1,
        // 0, 0).
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        // Looking straight up or down leaves x and z near zero, so a fixed axis replaces the
        // vector before it is normalised.
        if (right.m_82556_() < 1.0E-4) right = new Vec3(1.0, 0.0, 0.0);
        right = right.m_82541_();
        Vec3 desired = owner.m_20182_()
                .m_82549_(right.m_82490_(1.8 * this.side))
                .m_82520_(0.0, 1.6, 0.0);
        Vec3 delta = desired.m_82546_(this.m_20182_());
        // Velocity is 45% of the remaining offset, so the approach slows as it nears: 2 blocks
        // away gives 0.9 blocks per tick, and 0.2 blocks away gives 0.09.
        this.m_20256_(delta.m_82490_(0.45));
        // Force the new motion to be synced to clients.
        this.f_19864_ = true;
        // Copy the owner's rotation.
        this.m_146922_(owner.m_146908_());
        // Copying the previous-tick rotations as well keeps interpolation between ticks in step
        // with the owner.
        this.f_19859_ = owner.f_19859_;
        this.m_146926_(owner.m_146909_());
        this.f_19860_ = owner.f_19860_;
        this.m_5616_(owner.m_6080_());
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Particles are only spawned from the server level, which sends them to clients.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(), 30, 0.4, 0.5, 0.4, 0.05);
        }
        super.m_6667_(source);
    }

    @Override public boolean m_6785_(double dist) { return false; }

    @Override public boolean m_8023_() { return true; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.ownerUUID != null) tag.m_128362_(OWNER_KEY, this.ownerUUID);
        tag.m_128379_(DECORATIVE_KEY, this.decorative);
        tag.m_128347_(SIDE_KEY, this.side);
        tag.m_128405_(VARIANT_KEY, this.getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(OWNER_KEY)) this.ownerUUID = tag.m_128342_(OWNER_KEY);
        this.decorative = tag.m_128471_(DECORATIVE_KEY);
        // A missing key falls back to the right side; a stored value is used as it is.
        this.side = tag.m_128441_(SIDE_KEY) ? tag.m_128459_(SIDE_KEY) : 1.0;
        // Without a stored variant, the synced default of orange stays.
        if (tag.m_128441_(VARIANT_KEY)) this.setVariant(tag.m_128451_(VARIANT_KEY));
    }
}
