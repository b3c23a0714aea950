/*
 * Represents a player's soul as a dropped item entity bound to one owner. create places it,
 * records the owner's UUID, name and SoulQuality, and swaps in the stack that quality produces. On
 * the server, each tick emits particles, passes the entity to
 * DeterminationHelper.clampToGroundLimit, and shatters it when the owner cannot be resolved, is in
 * another level, or passes owner.m_6084_() while SoulMechanics reports the soul inactive. Owner
 * and quality survive saving through the three dex_ keys, and loading rebuilds the stack from the
 * stored quality.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HumanSoulEntity extends ItemEntity {
    private static final String OWNER_KEY = "dex_owner_uuid";
    private static final String OWNER_NAME_KEY = "dex_owner_name";
    private static final String QUALITY_KEY = "dex_soul_quality";

    /**
     * Null means unowned, and the next server tick then shatters the soul; within this class only
     * create and loading assign it.
     */
    private UUID ownerUUID;
    private String ownerName = "";
    private SoulQuality quality = SoulQuality.DETERMINATION;
    /**
     * Counts server ticks since this instance was built; it is not saved, so the particle rhythm
     * restarts after a reload.
     */
    private int soulTick;

    public HumanSoulEntity(EntityType<? extends HumanSoulEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.m_32062_();
        this.m_20331_(true);
        // Counted in ticks: 24000 is twenty minutes at the standard 20 ticks per second.
        this.lifespan = 24000;
        // Gives an instance built without create a DETERMINATION stack; create and loading both
        // replace it.
        this.m_32045_(SoulQuality.DETERMINATION.createStack());
    }

    public static HumanSoulEntity create(ServerLevel level, Vec3 pos, UUID ownerUUID, String ownerName, SoulQuality quality) {
        HumanSoulEntity soul = ModEntities.HUMAN_SOUL.get().m_20615_(level);
        // Returns null when the entity type yields no instance, so callers must check before
        // adding the soul to the level.
        if (soul == null) {
            return null;
        }
        // The 0.5 added to the vector's second component lifts the soul off pos, and the angle is
        // a random fraction times 360 degrees.
        soul.m_7678_(pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        soul.ownerUUID = ownerUUID;
        // A null name becomes an empty string and a null quality falls back to DETERMINATION, so
        // the saving code never meets null for either; the stack is set after quality so it always
        // matches it.
        soul.ownerName = ownerName == null ? "" : ownerName;
        soul.quality = quality == null ? SoulQuality.DETERMINATION : quality;
        soul.m_32045_(soul.quality.createStack());
        return soul;
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public SoulQuality getQuality() {
        return this.quality;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        this.soulTick++;
        // Every fourth tick emits two particles: soulTick values 4, 8 and 12 emit, and the ticks
        // between them do not.
        if (this.soulTick % 4 == 0) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.35D, this.m_20189_(), 2, 0.15D, 0.2D, 0.15D, 0.01D);
        }
        DeterminationHelper.clampToGroundLimit(this);

        // Without a server no owner lookup is possible, so the soul is left alone rather than
        // shattered.
        if (this.m_9236_().m_7654_() == null) {
            return;
        }
        // Each failed check below shatters the soul and returns, so the later checks never run on
        // a discarded entity.
        if (this.ownerUUID == null) {
            this.shatterAndDiscard();
            return;
        }

        ServerPlayer owner = this.m_9236_().m_7654_().m_6846_().m_11259_(this.ownerUUID);
        if (owner == null) {
            this.shatterAndDiscard();
            return;
        }

        // Both conditions must hold: when owner.m_6084_() is false the soul survives whatever
        // SoulMechanics reports.
        if (owner.m_6084_() && !SoulMechanics.isSoulActive(owner)) {
            this.shatterAndDiscard();
            return;
        }
        // Compares the keys of the two levels, so a soul left behind after its owner moves to
        // another level is shattered.
        if (!owner.m_9236_().m_46472_().equals(this.m_9236_().m_46472_())) {
            this.shatterAndDiscard();
        }
    }

    public void shatterAndDiscard() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 25, 0.3D, 0.3D, 0.3D, 0.05D);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
        this.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The UUID is written only when present; loading then leaves ownerUUID null, which makes
        // the soul shatter on its next tick.
        if (this.ownerUUID != null) {
            tag.m_128362_(OWNER_KEY, this.ownerUUID);
        }
        tag.m_128359_(OWNER_NAME_KEY, this.ownerName);
        // Quality is stored by its id and read back through SoulQuality.byName.
        tag.m_128359_(QUALITY_KEY, this.quality.id());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(OWNER_KEY)) {
            this.ownerUUID = tag.m_128342_(OWNER_KEY);
        }
        this.ownerName = tag.m_128461_(OWNER_NAME_KEY);
        SoulQuality saved = SoulQuality.byName(tag.m_128461_(QUALITY_KEY));
        // An unrecognised saved name keeps the current quality, which is DETERMINATION for a
        // freshly built entity.
        if (saved != null) {
            this.quality = saved;
        }
        // Rebuilding the stack after super.m_7378_ keeps the held item consistent with the loaded
        // quality, whatever the parent call restored.
        this.m_32045_(this.quality.createStack());
    }
}
