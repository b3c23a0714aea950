/*
 * A horizontal projectile that moves only on the server, half a block per tick along a unit
 * direction set by configure, until it meets a block with a collision shape or its life counter
 * reaches zero. Each step it gathers living entities around its box, filters them through canHit
 * and the blue movement rule, and damages each one at most once through
 * PapyrusEntity.dealPapyrusDamage. Length and the blue flag are mirrored into synced entity data,
 * so clients resize the box and read the flag. Direction, size, damage, remaining life and both
 * owner ids are saved to and restored from NBT.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A bone fired by Papyrus. It travels horizontally in a straight line and despawns when it runs into a
 *  block with a collision shape or when its lifetime runs out. A blue bone only hurts targets that are
 *  moving; a normal bone hurts regardless of movement. Never hurts Papyrus, its shooter, the owning
 *  player, or entities tagged with that player as owner. */
public class PapyrusBoneEntity extends Entity {
    /** Default damage of a bone. */
    public static final float BONE_DAMAGE = 12.0F;
    public static final float COOL_DAMAGE = 100F;
    /**
     * NBT keys for the saved state; the remaining life is stored under a separate literal key.
     */
    private static final String DIR_X = "Pdx";
    private static final String DIR_Z = "Pdz";
    private static final String LEN = "Plen";
    private static final String BLUE = "Pblue";
    private static final String DAMAGE = "Pdmg";
    private static final String OWNER = "Powner";
    private static final String OWNER_PLAYER = "PownerPlayer";
    /**
     * Synced copies of length and the blue flag, read on the client through the data-changed
     * callback.
     */
    private static final EntityDataAccessor<Float> DATA_LEN = SynchedEntityData.m_135353_(PapyrusBoneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_BLUE = SynchedEntityData.m_135353_(PapyrusBoneEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Unit horizontal direction from configure; both stay zero until it is called, so the bone
     * then stays in place.
     */
    private double dirX, dirZ;
    private float length = 1;
    private boolean blue;
    private float damage = BONE_DAMAGE;
    /**
     * Remaining lifetime in ticks, counted down on the server only.
     */
    private int life = 200;
    @Nullable
    private UUID shooterId;
    @Nullable
    private String ownerPlayerId;
    /**
     * UUIDs already struck by this bone; it is not written to NBT.
     */
    private final Set<UUID> hit = new HashSet<>();

    public PapyrusBoneEntity(EntityType<? extends PapyrusBoneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
    }

    /**
     * Example: dx=3, dz=4 normalises to (0.6, 0.8), and the yaw becomes atan2(0.8, 0.6) ≈ 53.13°
     * minus 90, about -36.87°.
     */
    public void configure(double dx, double dz, float len, boolean blue, float damage, @Nullable Entity shooter, @Nullable String ownerPlayerId) {
        Vec3 d = new Vec3(dx, 0, dz);
        // A near-zero direction would not normalise, so it falls back to +X.
        if (d.m_82556_() < 1.0E-4) d = new Vec3(1, 0, 0);
        d = d.m_82541_();
        this.dirX = d.f_82479_;
        this.dirZ = d.f_82481_;
        // Lengths below 1 are raised to 1.
        this.length = Math.max(1.0F, len);
        this.blue = blue;
        // Pushing to synced data lets clients pick up the new length and flag.
        this.f_19804_.m_135381_(DATA_LEN, this.length);
        this.f_19804_.m_135381_(DATA_BLUE, blue);
        this.damage = damage;
        this.shooterId = shooter == null ? null : shooter.m_20148_();
        this.ownerPlayerId = ownerPlayerId;
        // Recomputes the box, since its height depends on the new length.
        this.m_6210_();
        this.m_146922_((float) (Math.toDegrees(Math.atan2(dirZ, dirX)) - 90));
    }

    public boolean isBlue() { return blue; }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.7F, length); }
    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6097_() { return false; }
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_LEN, 1.0F);
        this.f_19804_.m_135372_(DATA_BLUE, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_LEN.equals(key)) { length = this.f_19804_.m_135370_(DATA_LEN); m_6210_(); }
        else if (DATA_BLUE.equals(key)) blue = this.f_19804_.m_135370_(DATA_BLUE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Aging, movement and damage run on the server only.
        if (m_9236_().f_46443_) return;
        if (--life <= 0) { m_146870_(); return; }
        // step horizontally; the bone is removed as soon as the block ahead has a collision shape
        double nx = m_20185_() + dirX * 0.5, nz = m_20189_() + dirZ * 0.5;
        BlockPos ahead = BlockPos.m_274561_(nx, m_20186_() + 0.5, nz);
        // The cell checked is at the next position, half a block above the bone's base.
        if (!m_9236_().m_8055_(ahead).m_60812_(m_9236_(), ahead).m_83281_()) { m_146870_(); return; }
        this.m_6034_(nx, m_20186_(), nz);
        strike();
    }

    private void strike() {
        // The search box is the bounding box grown by 0.2 on every side.
        AABB box = m_20191_().m_82400_(0.2);
        for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, box)) {
            // The hit set keeps repeated overlap on later ticks from damaging the same entity
            // again.
            if (!canHit(living) || hit.contains(living.m_20148_())) continue;
            // blue bones only hurt something that's moving; a normal bone strikes regardless of movement.
            if (blue && !isMoving(living)) continue;
            hit.add(living.m_20148_());
            PapyrusEntity.dealPapyrusDamage(living, damage, getShooter());
        }
    }

    /** An entity counts as moving when it has noticeable horizontal motion or its walk animation is running. */
    private static boolean isMoving(LivingEntity e) {
        Vec3 v = e.m_20184_();
        // Example: horizontal velocity (0.02, 0, 0.01) with walk-animation speed 0.1 still counts
        // as moving because 0.1 > 0.05.
        return Math.abs(v.f_82479_) > 0.03 || Math.abs(v.f_82481_) > 0.03 || e.f_267362_.m_267731_() > 0.05F;
    }

    private boolean canHit(LivingEntity living) {
        if (living instanceof PapyrusEntity) return false;
        if (living.m_5833_() || !living.m_6084_()) return false;
        if (shooterId != null && shooterId.equals(living.m_20148_())) return false;
        if (ownerPlayerId != null) {
            // Compares against the entity's UUID in string form, so ownerPlayerId must be in that
            // form to match.
            if (ownerPlayerId.equals(living.m_20149_())) return false;
            // entities tagged with the same owner are spared
            String owner = living.getPersistentData().m_128461_("dex_owner");
            if (!owner.isEmpty() && owner.equals(ownerPlayerId)) return false;
        }
        return true;
    }

    @Nullable
    private PapyrusEntity getShooter() {
        // Gives null on the client, when no shooter was set, or when the entity is missing or not
        // a PapyrusEntity.
        if (shooterId == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(shooterId);
        return e instanceof PapyrusEntity p ? p : null;
    }

    /**
     * Rounds to the nearest whole block.
     */
    public int getBoneLength() { return Math.round(length); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_(DIR_X, dirX);
        tag.m_128347_(DIR_Z, dirZ);
        tag.m_128350_(LEN, length);
        tag.m_128379_(BLUE, blue);
        tag.m_128350_(DAMAGE, damage);
        tag.m_128405_("Life", life);
        // Owner ids are written only when present.
        if (shooterId != null) tag.m_128362_(OWNER, shooterId);
        if (ownerPlayerId != null) tag.m_128359_(OWNER_PLAYER, ownerPlayerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        dirX = tag.m_128459_(DIR_X);
        dirZ = tag.m_128459_(DIR_Z);
        length = tag.m_128457_(LEN);
        blue = tag.m_128471_(BLUE);
        damage = tag.m_128457_(DAMAGE);
        life = tag.m_128451_("Life");
        // Owner ids are read only when their keys exist, so absent ones keep their current values.
        if (tag.m_128403_(OWNER)) shooterId = tag.m_128342_(OWNER);
        if (tag.m_128441_(OWNER_PLAYER)) ownerPlayerId = tag.m_128461_(OWNER_PLAYER);
        // Re-syncs the loaded length and flag so clients match the restored state.
        this.f_19804_.m_135381_(DATA_LEN, length);
        this.f_19804_.m_135381_(DATA_BLUE, blue);
        m_6210_();
    }
}
