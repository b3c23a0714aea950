/*
 * Defines a short-lived homing projectile. On each server update it counts down its life. While
 * its stored target id resolves to a living entity, it resets its velocity toward that entity's
 * m_146892_ position at a fixed 0.55. Hitting a living entity other than m_19749_ deals DAMAGE and
 * removes the note, and any other hit only removes it. The target id is written to and read back
 * from a CompoundTag under TARGET_KEY, so a reloaded note keeps steering.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The music note thrown by Pink while she sings. It steers toward its
 * target, dealing 5 damage (2.5 hearts) on contact and vanishing after a
 * short lifetime.
 */
public class PinkNoteEntity extends ThrowableItemProjectile {

    public static final float DAMAGE = 5.0F;
    private static final double STEER_SPEED = 0.55D;
    private static final int LIFETIME_TICKS = 140;
    private static final String TARGET_KEY = "dex_pink_note_target";

    @Nullable
    private UUID target;
    /**
     * Counted down only on the server side, once per update after the superclass has run.
     */
    private int life = LIFETIME_TICKS;

    public PinkNoteEntity(EntityType<? extends PinkNoteEntity> type, Level level) {
        super(type, level);
    }

    public PinkNoteEntity(EntityType<? extends PinkNoteEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public PinkNoteEntity(EntityType<? extends PinkNoteEntity> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    /**
     * Without a call to this method the note never steers; it flies on its initial motion until
     * its life runs out or it hits something.
     */
    public void setTarget(UUID targetId) {
        this.target = targetId;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41859_;
    }

    @Override
    protected float m_7139_() {
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Life is checked before steering, so on its last update the note is removed without its
        // motion being changed.
        if (--this.life <= 0) {
            this.m_146870_();
            return;
        }
        if (this.target != null && this.m_9236_() instanceof ServerLevel level) {
            Entity entity = level.m_8791_(this.target);
            // If the target cannot be found or is dead, the note keeps its last velocity.
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                Vec3 dir = living.m_146892_().m_82546_(this.m_20182_());
                if (dir.m_82556_() > 1.0E-4D) {
                    this.m_20256_(dir.m_82541_().m_82490_(STEER_SPEED));
                }
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }
        Entity hit = result.m_82443_();
        // A hit on the owner or on a non-living entity deals no damage but still removes the note.
        if (hit instanceof LivingEntity living && hit != this.m_19749_()) {
            living.m_6469_(this.m_269291_().m_269425_(), DAMAGE);
        }
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!this.m_9236_().f_46443_) {
            this.m_146870_();
        }
    }

    /**
     * The key is written only when a target is set, and m_7378_ checks for the key before reading
     * it, so a note saved without a target loads with none.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.target != null) {
            tag.m_128362_(TARGET_KEY, this.target);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(TARGET_KEY)) {
            this.target = tag.m_128342_(TARGET_KEY);
        }
    }
}
