// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld: the position at the start of the tick
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean invulnerable, noGravity, glowingTag, invisible, sprinting, shiftKeyDown, onGround;
    private int remainingFireTicks;

    protected final SynchedEntityData f_19804_; // entityData
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    public int f_19797_; // tickCount
    public boolean f_19864_; // hurtMarked
    public int f_19802_; // invulnerableTime
    public float f_19789_; // fallDistance
    public float f_19859_, f_19860_; // yRotO, xRotO
    public boolean f_19862_; // horizontalCollision
    public boolean f_19794_; // noPhysics

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.m_20680_();
        this.bb = makeBox();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();                    // defineSynchedData
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {} // onSyncedDataUpdated
    protected abstract void m_7378_(CompoundTag tag);     // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag);     // addAdditionalSaveData

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    // identity
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; } // setLevel
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; } // setUUID
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; } // getRandom
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // position and box
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = makeBox();
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); } // teleportTo
    protected AABB makeBox() {
        double w = dimensions.f_20377_ / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }
    public AABB m_20191_() { return bb; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); } // getDimensions
    /**
     * Always sizes for the standing pose, whereas Minecraft's uses the entity's current pose and
     * posts a Forge size event.
     */
    public void m_6210_() { this.dimensions = m_6972_(Pose.STANDING); this.bb = makeBox(); } // refreshDimensions
    public float m_20205_() { return dimensions.f_20377_; } // bbWidth
    public float m_20206_() { return dimensions.f_20378_; } // bbHeight
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; } // eyeHeight
    public double m_20188_() { return y + m_20192_(); } // getEyeY
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); } // getEyePosition
    /**
     * Both this and the next method ignore partialTick and return the current position;
     * Minecraft's interpolate from the position at the start of the tick.
     */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); } // getEyePosition(partial)
    public Vec3 m_20318_(float partialTick) { return m_20182_(); } // getPosition(partial)
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); } // distanceToSqr
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); } // distanceTo
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    // rotation and look
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }         // getYHeadRot
    public void m_5616_(float yHeadRot) {}          // setYHeadRot
    public void m_5618_(float yBodyRot) {}          // setYBodyRot
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) { // lookAt
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(yRot);
        f_19860_ = xRot; f_19859_ = yRot;
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); } // getLookAngle
    /**
     * partialTick is ignored here; Minecraft's blends the previous and current rotation.
     */
    public Vec3 m_20252_(float partialTick) {        // getViewVector
        double yr = Math.toRadians(-yRot), xr = Math.toRadians(-xRot);
        double c = Math.cos(xr);
        return new Vec3(Math.sin(yr) * c, Math.sin(xr), Math.cos(yr) * c);
    }

    // motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double mx, double my, double mz) { this.deltaMovement = new Vec3(mx, my, mz); }
    public void m_5997_(double dx, double dy, double dz) { // push
        this.deltaMovement = deltaMovement.m_82520_(dx, dy, dz);
    }
    /**
     * Horizontal motion passes through blocks, and only the single block column under the
     * destination x and z stops a fall, so a box wider than a block can sink past an edge;
     * Minecraft's collides the whole box on all axes.
     */
    public void m_6478_(MoverType type, Vec3 motion) { // move: only a fall is stopped, on the top of a block with collision
        double dy = motion.f_82480_;
        onGround = false;
        if (level != null && dy <= 0) {
            int bx = (int) Math.floor(x + motion.f_82479_), bz = (int) Math.floor(z + motion.f_82481_);
            for (int by = (int) Math.floor(y + 1.0E-7) - 1; !onGround && by + 1 >= y + dy - 1.0E-7; by--) {
                BlockPos below = new BlockPos(bx, by, bz);
                if (!level.m_8055_(below).m_60812_(level, below).m_83281_()) { dy = by + 1 - y; onGround = true; }
            }
            if (onGround) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
        }
        m_6034_(x + motion.f_82479_, y + dy, z + motion.f_82481_);
        // as a move ends, each block the box is now inside is told (entityInside)
        if (level == null) return;
        for (int bx = (int) Math.floor(bb.f_82288_ + 1.0E-7); bx <= (int) Math.floor(bb.f_82291_ - 1.0E-7); bx++)
            for (int by = (int) Math.floor(bb.f_82289_ + 1.0E-7); by <= (int) Math.floor(bb.f_82292_ - 1.0E-7); by++)
                for (int bz = (int) Math.floor(bb.f_82290_ + 1.0E-7); bz <= (int) Math.floor(bb.f_82293_ - 1.0E-7); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_()) state.m_60734_().m_7892_(state, level, pos, this);
                }
    }

    // ticking and removal
    public void m_8119_() { // tick
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        // Fire immunity and water are not checked, so every burning entity takes this damage;
        // Minecraft's skips it for fire-immune types and puts fire out in water.
        if (remainingFireTicks > 0) { // burning: 1 fire damage a second
            if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().m_269549_(), 1.0F);
            remainingFireTicks--;
        }
        if (f_19802_ > 0) f_19802_--;
        if (y < level.m_141937_() - 64 && !level.f_46443_) m_6088_(); // checkBelowWorld
        for (Entity p : passengers) p.m_6034_(x, y + m_6048_(), z);
    }
    public void m_142687_(RemovalReason reason) { // remove
        if (removalReason == null) removalReason = reason;
        m_8127_();
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }
    protected void m_6088_() { m_146870_(); } // onBelowWorld
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }      // kill
    public boolean m_213877_() { return removalReason != null; }    // isRemoved
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }               // isAlive
    public boolean m_5833_() { return false; }                      // isSpectator

    // damage
    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources
    /**
     * Fire-immune types and creative players get no extra protection here, unlike Minecraft's.
     */
    public boolean m_6673_(DamageSource source) { // isInvulnerableTo
        return m_213877_() || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }
    /**
     * Also leaves f_19864_ unset, while Minecraft's marks the entity hurt before returning false.
     */
    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt: plain entities take no damage
    public boolean m_6097_() { return true; }   // isAttackable
    public void m_183634_() { f_19789_ = 0.0F; } // resetFallDistance
    public void m_19970_(LivingEntity attacker, Entity target) {} // doEnchantDamageEffects (no enchantment effects in the stand-in)
    public boolean m_6087_() { return false; }  // isPickable
    public boolean m_6094_() { return false; }  // isPushable
    public void m_7822_(byte id) {}             // handleEntityEvent
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // interact

    // flags
    public void m_20331_(boolean v) { invulnerable = v; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20242_(boolean v) { noGravity = v; }
    public boolean m_20068_() { return noGravity; }
    public void m_146915_(boolean v) { glowingTag = v; } // setGlowingTag
    public void m_6842_(boolean v) { invisible = v; }    // setInvisible
    public boolean m_20145_() { return invisible; }      // isInvisible
    public void m_6858_(boolean v) { sprinting = v; }    // setSprinting
    public boolean m_20142_() { return sprinting; }      // isSprinting
    public void m_20260_(boolean v) { shiftKeyDown = v; } // setShiftKeyDown
    public boolean m_6144_() { return shiftKeyDown; }    // isShiftKeyDown
    public boolean m_6047_() { return shiftKeyDown; }    // isCrouching
    public boolean m_20096_() { return onGround; }       // onGround
    public void m_6853_(boolean v) { onGround = v; }     // setOnGround
    /**
     * Water and lava are never detected here, unlike Minecraft's, which tracks fluid contact each
     * tick.
     */
    public boolean m_20069_() { return false; }          // isInWater
    public boolean m_20077_() { return false; }          // isInLava
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }   // clearFire
    public boolean m_20310_(int level) { return false; } // hasPermissions

    // tags
    public Set<String> m_19880_() { return tags; }
    public boolean m_20137_(String tag) { return tags.size() < 1024 && tags.add(tag); } // addTag

    // names
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { customName = name; } // setCustomName
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); } // getName
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public void m_213846_(Component message) {}      // sendSystemMessage

    // riding
    public boolean m_7998_(Entity vehicle, boolean force) { // startRiding
        if (vehicle == this || vehicle == this.vehicle) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void m_8127_() { // stopRiding
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return passengers; }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    @Nullable public LivingEntity m_6688_() { return null; } // getControllingPassenger
    public double m_6048_() { return m_20206_() * 0.75; }    // getPassengersRidingOffset

    // drops
    @Nullable public ItemEntity m_19983_(ItemStack stack) { // spawnAtLocation
        // The item is spawned at the feet with no pickup delay; Minecraft's gives it the default
        // pickup delay.
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // save and load
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x)); pos.add(DoubleTag.m_128500_(y)); pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82479_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82480_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rot = new ListTag();
        rot.add(FloatTag.m_128566_(yRot)); rot.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowingTag) tag.m_128379_("Glowing", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }
    /**
     * Positions are taken as stored with no check for non-finite values, and f_19790_ through
     * f_19792_ keep their old values; Minecraft's rejects bad positions and resets the previous
     * position too.
     */
    public void m_20258_(CompoundTag tag) { // load
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rot = tag.m_128437_("Rotation", 5);
        m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        m_146922_(rot.m_128775_(0)); m_146926_(rot.m_128775_(1));
        f_19859_ = yRot; f_19860_ = xRot;
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        glowingTag = tag.m_128471_("Glowing");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("Tags", 8)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        m_7378_(tag);
    }
}
