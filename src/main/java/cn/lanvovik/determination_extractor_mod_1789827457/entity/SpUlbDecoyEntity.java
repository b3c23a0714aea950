/*
 * Defines an entity whose owner is a UUID string in synced entity data, written by setOwner and
 * parsed by getOwnerUUID. m_7380_ writes the parsed UUID to the tag under OWNER_KEY, and m_7378_
 * puts it back into the synced string, so the owner survives a save and load. m_6469_ returns
 * false for every source and amount without inspecting them.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * An immobile decoy bound to an owning player. It has no AI, takes no damage,
 * and is never despawned. The owner is synced to clients and saved with the entity.
 */
public class SpUlbDecoyEntity extends PathfinderMob {
    private static final String OWNER_KEY = "dex_decoy_owner";
    /**
     * The empty string registered in m_8097_ is the no-owner value, and getOwnerUUID maps it to
     * null.
     */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.m_135353_(SpUlbDecoyEntity.class, EntityDataSerializers.f_135030_);

    public SpUlbDecoyEntity(EntityType<? extends SpUlbDecoyEntity> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0E9D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_OWNER, "");
    }

    public void setOwner(ServerPlayer owner) {
        // A null owner leaves the current value in place instead of clearing it.
        if (owner != null) this.f_19804_.m_135381_(DATA_OWNER, owner.m_20149_());
    }

    public @Nullable UUID getOwnerUUID() {
        String raw = this.f_19804_.m_135370_(DATA_OWNER);
        if (raw == null || raw.isEmpty()) return null;
        // A malformed string yields null instead of throwing, so callers see the same result as
        // having no owner.
        try { return UUID.fromString(raw); } catch (IllegalArgumentException e) { return null; }
    }

    /** Take 0 damage from anything. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID owner = getOwnerUUID();
        // With no owner nothing is written, and m_7378_ then leaves the synced value at its
        // default.
        if (owner != null) tag.m_128362_(OWNER_KEY, owner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(OWNER_KEY)) this.f_19804_.m_135381_(DATA_OWNER, tag.m_128342_(OWNER_KEY).toString());
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
