// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block's one state (the stand-in has no block-state properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is(Block) */
    public boolean m_60713_(Block b) { return block == b; }
    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) { return Block.TAGS.getOrDefault(tag, Set.of()).contains(block); }
    /** isAir */
    public boolean m_60795_() { return block.properties().isAir; }
    /** a full solid block (isRedstoneConductor) */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.Properties p = block.properties();
        return !p.isAir && p.hasCollision && p.canOcclude;
    }
    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, null);
    }
    /** getDestroySpeed (negative: unbreakable) */
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    /** hasBlockEntity (the stand-in has no block entities) */
    public boolean m_155947_() { return false; }
    /** isFaceSturdy */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return !m_60812_(level, pos).m_83281_();
    }
    /** canBeReplaced */
    public boolean m_247087_() { return block.properties().replaceable; }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
