// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}

    public void m_5602_(@Nullable Entity owner) {  // setOwner
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    @Override @Nullable
    public Entity m_19749_() {  // getOwner: the cached entity, else looked up by UUID on the server
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
        // Where no lookup runs, as off the server, a removed cached owner is still returned; the
        // game returns null then.
        return cachedOwner;
    }

    /** shoot: sets the motion along (x, y, z) at the given speed, spread by inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        // The game spreads each axis with a triangular random in ±0.0172275 × inaccuracy from the
        // entity's own random, not this level-random jitter at 0.0075.
        double spread = 0.0075 * inaccuracy;
        Vec3 v = new Vec3(dir.f_82479_ + jitter() * spread, dir.f_82480_ + jitter() * spread,
                dir.f_82481_ + jitter() * spread).m_82490_(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, h)));
    }

    private double jitter() {  // roughly normal, mean 0, spread about 1
        var r = m_9236_().f_46441_;
        return (r.m_188500_() + r.m_188500_() + r.m_188500_() - 1.5) * 2.0;
    }

    public boolean m_5603_(Entity target) {  // canHitEntity: not its owner until it has flown clear of it
        return !target.m_5833_() && target.m_6084_() && target.m_6087_() && (leftOwner || target != m_19749_());
    }

    @Override
    public void m_8119_() {
        Entity owner = m_19749_();
        // The game also counts anything sharing the owner's root vehicle, and emits a
        // projectile-shoot game event on the first tick; neither happens here.
        if (!leftOwner) leftOwner = owner == null || !m_20191_().m_82369_(m_20184_()).m_82400_(1.0).m_82381_(owner.m_20191_());
        super.m_8119_();
    }

    protected void m_6532_(HitResult result) {  // onHit
        if (result instanceof EntityHitResult e) m_5790_(e);
        else if (result instanceof BlockHitResult b) m_8060_(b);
    }
    protected void m_5790_(EntityHitResult result) {}  // onHitEntity
    protected void m_8060_(BlockHitResult result) {}   // onHitBlock

    /** Stand-in helper: the first block or hittable entity on the way from here along the motion, or null. */
    @Nullable
    protected HitResult findHit() {
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        BlockHitResult block = null;
        int steps = (int) Math.ceil(motion.m_82553_() / 0.2) + 1;
        for (int i = 1; i <= steps && block == null; i++) {
            Vec3 p = from.m_82549_(motion.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(p);
            BlockState state = m_9236_().m_8055_(pos);
            if (!state.m_60795_() && !state.m_60812_(m_9236_(), pos).m_83281_()) {
                block = new BlockHitResult(p, face(motion), pos, false);
                to = p;
            }
        }
        EntityHitResult hit = null;
        double best = Double.MAX_VALUE;
        AABB sweep = m_20191_().m_82369_(motion).m_82400_(1.0);
        for (Entity e : m_9236_().m_45933_(this, sweep)) {
            if (!m_5603_(e)) continue;
            Vec3 at = e.m_20191_().m_82400_(0.3).m_82371_(from, to).orElse(null);
            if (at == null) continue;
            double d = from.m_82557_(at);
            if (d < best) { best = d; hit = new EntityHitResult(e, at); }
        }
        return hit != null ? hit : block;
    }

    private static Direction face(Vec3 m) {
        double ax = Math.abs(m.f_82479_), ay = Math.abs(m.f_82480_), az = Math.abs(m.f_82481_);
        if (ay >= ax && ay >= az) return m.f_82480_ > 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return m.f_82479_ > 0 ? Direction.WEST : Direction.EAST;
        return m.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128379_("LeftOwner", leftOwner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; }
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
