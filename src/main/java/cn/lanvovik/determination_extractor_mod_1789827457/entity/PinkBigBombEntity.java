package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The big variant of {@link PinkBombEntity}: same behaviour, but a longer fuse and a far wider blast that deals
 * heavy damage to every living entity in the area.
 */
public class PinkBigBombEntity extends PinkBombEntity {
    /** About 4 seconds before the blast (vs the small bomb's 20 ticks). */
    public static final int FUSE_TICKS = 80;
    /** Blast half-extent in blocks: the bomb's bounding box is inflated by this much on every side. */
    public static final double BLAST_HALF_EXTENT = 8.0;

    public PinkBigBombEntity(EntityType<? extends PinkBombEntity> type, Level level) { super(type, level); }

    public PinkBigBombEntity(EntityType<? extends PinkBombEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public PinkBigBombEntity(EntityType<? extends PinkBombEntity> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }

    @Override
    protected int fuseTicks() { return FUSE_TICKS; }

    @Override
    protected void explode() {
        if (m_9236_() instanceof ServerLevel sl) {
            Entity thrower = m_19749_();
            DamageSource src = sl.m_269111_().m_269036_(this, thrower);
            // heavy damage to every living entity in a wide box around the bomb
            AABB blast = m_20191_().m_82400_(BLAST_HALF_EXTENT);
            // A single query returns each entity once, so unlike the small bomb no dedupe set is
            // needed.
            for (Entity e : sl.m_45933_(this, blast)) {
                if (e != thrower && e instanceof LivingEntity le && le.m_6084_()
                        && !(le instanceof PinkEntity) && !(le instanceof PinkSoulEntity)) {
                    // Fixed at 200 damage; blastDamage() is not used here.
                    le.m_6469_(src, 200f);
                }
            }
            sl.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0, 0, 0, 0);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0F, 0.6F);
        }
        // Removed after the blast. explode() is only reached from the server-side tick.
        m_146870_();
    }
}
