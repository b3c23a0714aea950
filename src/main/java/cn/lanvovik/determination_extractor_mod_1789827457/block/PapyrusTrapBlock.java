package cn.lanvovik.determination_extractor_mod_1789827457.block;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A trap Papyrus places near his target: an outline with no collision, so any living entity but
 * Papyrus walks into it, uses it up and is caught by {@link #spring}.
 */
public abstract class PapyrusTrapBlock extends Block {

    /** Outline shape only; the collision shape is empty. */
    private final VoxelShape shape;

    protected PapyrusTrapBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties);
        this.shape = shape;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    /**
     * The empty collision shape lets entities step into the trap's space, which the walk-in
     * handler below relies on.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !(entity instanceof LivingEntity living)) {
            return;
        }
        // Papyrus walks over his own traps.
        if (living instanceof PapyrusEntity) {
            return;
        }
        // The trap is removed first, so one trap catches one entity once.
        level.m_7471_(pos, false);
        spring(level, pos, living);
    }

    /** What the trap does to the entity that walked in (the trap is already gone). */
    protected abstract void spring(Level level, BlockPos pos, LivingEntity living);
}
