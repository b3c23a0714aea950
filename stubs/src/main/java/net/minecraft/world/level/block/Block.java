// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    /** Stand-in's own: the item of each block (BlockItem puts itself here). */
    public static final Map<Block, Item> ITEM_BY_BLOCK = new HashMap<>();
    /** Stand-in's own: block tag contents, filled by whoever loads tags. */
    public static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    @Override
    public Item m_5456_() { return ITEM_BY_BLOCK.get(this); }

    /** box: a shape from pixel coordinates (0..16) */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** popResource: drops the stack as an item entity at the block's centre */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }

    /** Stand-in's own: the block's properties (BlockState reads them). */
    public BlockBehaviour.Properties properties() { return properties; }
}
