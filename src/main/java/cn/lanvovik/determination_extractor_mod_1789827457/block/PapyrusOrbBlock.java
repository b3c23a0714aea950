package cn.lanvovik.determination_extractor_mod_1789827457.block;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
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
 * Papyrus's electric orb trap, placed near his target during the fight (light level 8).
 *
 * <p>Any living entity but Papyrus that walks into the orb gets 骨电 (PAPYRUS_SHOCK) for
 * {@link #SHOCK_TICKS} ticks, 10 damage a second, and the orb is used up.
 */
public class PapyrusOrbBlock extends Block {

    /** PAPYRUS_SHOCK fires when the remaining duration is a multiple of 20: five hits of 10. */
    public static final int SHOCK_TICKS = 100;

    /** Outline shape only; the collision shape is empty. */
    private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 8, 12);

    public PapyrusOrbBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The empty collision shape lets entities step into the orb's space, which the walk-in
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
        // The orb is removed first, so one orb shocks one entity once.
        level.m_7471_(pos, false);
        living.m_7292_(new MobEffectInstance(ModEffects.PAPYRUS_SHOCK.get(), SHOCK_TICKS, 0, false, true, true));
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123798_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.4, pos.m_123343_() + 0.5,
                    12, 0.3, 0.3, 0.3, 0.05);
        }
    }
}
