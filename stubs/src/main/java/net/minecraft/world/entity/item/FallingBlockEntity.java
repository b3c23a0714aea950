// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    private int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** fall: lifts the block at pos out of the level as a falling entity. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Leaves air even for a waterlogged block; vanilla leaves the block's fluid behind.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (blockState.m_60795_()) { m_146870_(); return; }
        time++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_9236_().f_46443_) return;
        BlockPos pos = m_20183_();
        // Lands on the first solid block below: the block is placed back where the entity stands.
        if (m_20184_().f_82480_ <= 0 && !m_9236_().m_8055_(pos.m_7495_()).m_60795_()) {
            if (m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_7731_(pos, blockState, 3);
            m_146870_();
        } else if (time > 600 || pos.m_123342_() < m_9236_().m_141937_()) {
            m_146870_();
        }
    }

    /**
     * Only Time is saved, so a reloaded entity holds air and is discarded on its next tick;
     * vanilla also saves the block state.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Time", time); }
    @Override protected void m_7378_(CompoundTag tag) { time = tag.m_128451_("Time"); }
}
