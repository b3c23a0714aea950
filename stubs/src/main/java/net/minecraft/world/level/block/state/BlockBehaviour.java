// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** getShape (outline) */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    /** use: right-click on the placed block */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** entityInside: an entity stands in the block's space */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        /**
         * Minecraft starts destroy time at 0 until strength is set; unset blocks take 1.0 here.
         */
        float destroyTime = 1.0F;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        /**
         * Null when unset, unlike Minecraft, which defaults to the stone sound.
         */
        SoundType soundType;
        PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * Null unless set, unlike Minecraft, which defaults every state to no colour.
         */
        MapColor mapColor;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** mapColor */
        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        /** instabreak */
        public Properties m_60966_() { this.destroyTime = 0.0F; return this; }
        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }
        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; return this; }
        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        /** sound */
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }

        /** Stand-in's own (for Blocks): air, replaceable, unbreakable. */
        public Properties air() { this.isAir = true; this.replaceable = true; return m_60910_(); }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties unbreakable() { this.destroyTime = -1.0F; return this; }
    }
}
