package cn.lanvovik.determination_extractor_mod_1789827457.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Papyrus's spaghetti trap, placed near his target during the fight.
 *
 * <p>Any living entity but Papyrus that walks into the plate stops to eat it: it is held in place
 * for {@link #HOLD_TICKS} ticks, and the plate is used up.
 */
public class PapyrusSpaghettiBlock extends PapyrusTrapBlock {

    public static final int HOLD_TICKS = 60;

    public PapyrusSpaghettiBlock(BlockBehaviour.Properties properties) {
        super(properties, m_49796_(3, 0, 3, 13, 2, 13));
    }

    @Override
    protected void spring(Level level, BlockPos pos, LivingEntity living) {
        // Slowness at amplifier 100 leaves no movement, as the undying melt uses it.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, HOLD_TICKS, 100, false, false, true));
        living.m_20334_(0.0D, living.m_20184_().f_82480_, 0.0D);
        living.f_19864_ = true;
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.3, pos.m_123343_() + 0.5,
                    10, 0.3, 0.2, 0.3, 0.02);
        }
    }
}
