package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown cinnamon pie. Homing: it steers toward its target's eyes every tick at a constant speed and expires
 * after a fixed travel distance. On hitting a living entity other than its thrower it applies the pie effect,
 * optionally adding mercy.
 */
public class PieProjectile extends ThrowableItemProjectile {
    public static final double MAX_TRAVEL = 10.0;
    private static final double STEER_SPEED = 0.6;  // homing cruise speed
    private static final String TARGET_KEY = "dex_pie_target";
    private static final String MERCY_KEY = "dex_pie_mercy";
    /**
     * 10 squared is 100, so the distance can be compared without a square root.
     */
    private static final double MAX_TRAVEL_SQ = MAX_TRAVEL * MAX_TRAVEL;  // squared for cheap dist checks

    @Nullable
    private UUID target;
    private boolean addMercy;
    @Nullable
    private Vec3 startPos;  // captured on the first tick -> the travel budget measures from here

    public PieProjectile(EntityType<? extends PieProjectile> type, Level level) { super(type, level); }

    public PieProjectile(EntityType<? extends PieProjectile> type, LivingEntity thrower, Level level) { super(type, thrower, level); }

    public PieProjectile(EntityType<? extends PieProjectile> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }

    public void setTarget(UUID target) { this.target = target; }

    public void setAddMercy(boolean addMercy) { this.addMercy = addMercy; }

    @Override
    protected Item m_7881_() { return ModItems.CINNAMON_PIE.get(); }

    @Override
    protected float m_7139_() {
        // no gravity: the pie flies straight along its steered course
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // startPos is never written to the tag, so after a reload the budget measures from the
        // position where the pie was loaded.
        if (startPos == null) startPos = m_20182_();
        // the pie has a fixed travel budget — it flies at most MAX_TRAVEL blocks from where it was
        // thrown, then quietly expires in the air (no hit, no splash).
        if (m_20182_().m_82557_(startPos) > MAX_TRAVEL_SQ) { m_146870_(); return; }
        if (target != null && m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(target);
            // If the target is missing or dead, the pie keeps its last velocity and flies straight
            // until the budget runs out.
            if (e instanceof LivingEntity living && living.m_6084_()) {
                // constant-speed steering
                Vec3 toTarget = living.m_146892_().m_82546_(m_20182_());
                // Within 0.01 blocks (squared 1e-4), steering is skipped to avoid normalizing a
                // zero vector.
                if (toTarget.m_82556_() > 1.0E-4) m_20256_(toTarget.m_82541_().m_82490_(STEER_SPEED));
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_() instanceof ServerLevel sl) {
            Entity hit = result.m_82443_();
            Entity thrower = m_19749_();
            // the thrower is never affected by its own pie
            if (hit instanceof LivingEntity living && hit != thrower)
                FriskEntity.applyPieEffect(living, addMercy, sl);
            // The pie is removed even when the hit entity is not living or is the thrower.
            m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // The generic hit handler runs for block and entity hits alike, so every impact on the
        // server removes the pie.
        if (!m_9236_().f_46443_) { m_9236_().m_7605_(this, (byte) 3); m_146870_(); }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (target != null) tag.m_128362_(TARGET_KEY, target);
        // Always written. A tag without the key reads back as false.
        tag.m_128379_(MERCY_KEY, addMercy);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(TARGET_KEY)) target = tag.m_128342_(TARGET_KEY);
        addMercy = tag.m_128471_(MERCY_KEY);
    }
}
