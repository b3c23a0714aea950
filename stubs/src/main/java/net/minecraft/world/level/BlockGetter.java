// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Minecraft's BlockGetter also has block-entity and fluid lookups.
 */
public interface BlockGetter {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
}
