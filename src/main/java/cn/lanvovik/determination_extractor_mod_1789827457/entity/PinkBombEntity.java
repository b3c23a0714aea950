package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown pink bomb. The moment it lands on a block it stops, stays in place and arms its fuse. When the fuse
 * runs out it explodes, damaging every living entity in a cross-pattern of blocks around it. Never damages the
 * thrower, a PinkEntity or a PinkSoulEntity. Entities it touches in flight are ignored.
 */
public class PinkBombEntity extends ThrowableItemProjectile {
    /** How many blocks the cross reaches in each cardinal direction (5 → an 11-cell-wide plus shape). */
    public static final int SMALL_BLAST_ARM = 5;

    protected boolean landed;
    protected int fuse;

    public PinkBombEntity(EntityType<? extends PinkBombEntity> type, Level level) { super(type, level); }

    public PinkBombEntity(EntityType<? extends PinkBombEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public PinkBombEntity(EntityType<? extends PinkBombEntity> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }

    @Override
    protected Item m_7881_() { return ModItems.PINK_BOMB.get(); }

    // low gravity: a thrown bomb arcs gently instead of falling fast.
    @Override
    protected float m_7139_() { return 0.05F; }

    @Override
    public boolean m_5603_(Entity target) { return false; }

    /** Hook for {@link PinkBigBombEntity}: a longer fuse. */
    protected int fuseTicks() { return 20; }

    /** Hook for subclasses: the blast damage. */
    protected float blastDamage() { return 20f; }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (m_9236_().f_46443_) return;
        // Only the server arms the fuse. The client's landed stays false; it learns of the landing
        // from the synced no-gravity flag that arming sets.
        armFuse();
    }

    // hitting an entity in flight does nothing; only landing on a block arms the bomb.
    @Override
    protected void m_5790_(EntityHitResult result) {}

    /** Lands: arm the fuse and freeze the bomb in place. */
    protected void armFuse() {
        // Later block hits while the bomb sits still must not restart the fuse.
        if (landed) return;
        landed = true;
        fuse = fuseTicks();
        // Turning gravity off and zeroing velocity keeps the bomb where it landed.
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // fuse particles, only once it has landed
            if (landed || m_20068_()) {
                m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.3, m_20189_(), 0, 0.03, 0);
                m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 0, 0, 0);
            }
            return;
        }
        if (landed) {
            // Velocity is re-zeroed every tick so nothing drifts it off its spot.
            m_20256_(Vec3.f_82478_);
            // The fuse > 0 guard makes explode run exactly once, on the tick the fuse reaches 0.
            // For example, a 20-tick fuse blows on the 20th tick after landing.
            if (fuse > 0 && --fuse == 0) explode();
        }
    }

    /** Hurt every living entity in a + cross of blocks around the bomb. */
    protected void explode() {
        if (m_9236_() instanceof ServerLevel sl) {
            Entity thrower = m_19749_();
            DamageSource src = sl.m_269111_().m_269036_(this, thrower);
            List<BlockPos> cells = new ArrayList<>();
            BlockPos base = m_20183_();
            cells.add(base);
            // With arm 5 this builds the base cell plus 4 × 5, for 21 cells in total.
            for (int i = 1; i <= SMALL_BLAST_ARM; i++) {
                cells.add(base.m_7918_(i, 0, 0));
                cells.add(base.m_7918_(-i, 0, 0));
                cells.add(base.m_7918_(0, 0, i));
                cells.add(base.m_7918_(0, 0, -i));
            }
            // Neighbouring cell boxes overlap, so entity ids are tracked to damage each entity
            // only once.
            Set<Integer> hit = new HashSet<>();
            for (BlockPos c : cells) {
                // a 3-tall box around the cell, from one block below to two above
                AABB cell = new AABB(
                        c.m_123341_() - 0.5, c.m_123342_() - 1.0, c.m_123343_() - 0.5, c.m_123341_() + 1.5, c.m_123342_() + 2.0, c.m_123343_() + 1.5);
                for (Entity e : sl.m_45933_(this, cell)) {
                    if (e != thrower && e instanceof LivingEntity le && le.m_6084_()
                            && !(le instanceof PinkEntity) && !(le instanceof PinkSoulEntity)
                            && hit.add(le.m_19879_())) {
                        le.m_6469_(src, blastDamage());
                    }
                }
            }
            sl.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + 0.3, m_20189_(), 6, 0.4, 0.4, 0.4, 0.0);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        m_146870_();
    }

    @Override
    public boolean m_6087_() { return false; }
}
