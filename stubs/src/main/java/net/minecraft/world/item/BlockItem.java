// Stand-in for Minecraft's net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * Keeps no block field; Minecraft's BlockItem returns it from getBlock.
 */
public class BlockItem extends Item {
    public BlockItem(Block block, Properties properties) {
        super(properties);
        Block.ITEM_BY_BLOCK.put(block, this);
    }
}
