/*
 * A dropped item entity holding one ModItems.MONSTER_SOUL stack, set up with the same inherited
 * calls as HumanSoulEntity but with no owner, quality or saved fields. Its server tick only passes
 * it to DeterminationHelper.clampToGroundLimit, and shatterAndDiscard plays particles and a sound
 * before removing it.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MonsterSoulEntity extends ItemEntity {
    public MonsterSoulEntity(EntityType<? extends MonsterSoulEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.m_32062_();
        this.m_20331_(true);
        // 6000 ticks, which is five minutes at 20 ticks per second and a quarter of
        // HumanSoulEntity's lifespan.
        this.lifespan = 6000;
    }

    public static MonsterSoulEntity create(ServerLevel level, Vec3 pos) {
        MonsterSoulEntity soul = ModEntities.MONSTER_SOUL.get().m_20615_(level);
        // Returns null when the entity type yields no instance, so callers must check before
        // adding the soul to the level.
        if (soul == null) {
            return null;
        }
        // Unlike HumanSoulEntity, pos is used without the 0.5 offset on its second component.
        soul.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        soul.m_32045_(new ItemStack(ModItems.MONSTER_SOUL.get()));
        return soul;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        DeterminationHelper.clampToGroundLimit(this);
    }

    public void shatterAndDiscard() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Emits 20 particles at an offset of 0.25, against 25 at 0.4 for a human soul; the
            // sound and its volume and pitch are the same.
            serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.25D, this.m_20189_(), 20, 0.2D, 0.2D, 0.2D, 0.04D);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
        this.m_146870_();
    }
}
