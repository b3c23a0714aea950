package cn.lanvovik.determination_extractor_mod_1789827457.block;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Papyrus's electric orb trap, placed near his target during the fight (light level 8).
 *
 * <p>Any living entity but Papyrus that walks into the orb gets 骨电 (PAPYRUS_SHOCK) for
 * {@link #SHOCK_TICKS} ticks, 10 damage a second, and the orb is used up.
 */
public class PapyrusOrbBlock extends PapyrusTrapBlock {

    /** PAPYRUS_SHOCK fires when the remaining duration is a multiple of 20: five hits of 10. */
    public static final int SHOCK_TICKS = 100;

    public PapyrusOrbBlock(BlockBehaviour.Properties properties) {
        super(properties, m_49796_(4, 0, 4, 12, 8, 12));
    }

    @Override
    protected void spring(Level level, BlockPos pos, LivingEntity living) {
        living.m_7292_(new MobEffectInstance(ModEffects.PAPYRUS_SHOCK.get(), SHOCK_TICKS, 0, false, true, true));
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123798_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.4, pos.m_123343_() + 0.5,
                    12, 0.3, 0.3, 0.3, 0.05);
        }
    }
}
