package cn.lanvovik.determination_extractor_mod_1789827457.block;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DesperateRunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The TorielPieBlock -- the placed Mercy block.
 *
 * <p>Right-click eats it: full heal + full food. A HOSTILE entity walking
 * into it gains mercy instead of being hurt, and the pie is consumed.
 *
 * <p>Hostile means: a monster, or a player who is infected, on a desperate
 * run, or at LOVE level 19+. Toriel, a calmed or friendly Asgore, dex-owned
 * mobs and tamed animals are never hostile.
 */
public class TorielPieBlock extends Block {

    /** Mercy granted per pie; spared at 100. */
    public static final int MERCY_PER_PIE = 50;

    /** Outline shape only; the collision shape is empty. */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 3, 13);

    /**
     * Properties come from ModBlocks; this class adds only shapes, right-click eating and the
     * walk-in mercy rule.
     */
    public TorielPieBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The empty collision shape lets players and mobs step into the pie's space, which the walk-in
     * handler below relies on.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the other branch heals, feeds or removes the block; this side just reports SUCCESS.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) {
            FoodData food = sp.m_36324_();
            food.m_38705_(20);           // full food bar
            food.m_38717_(20.0F);        // full saturation
            sp.m_21153_(sp.m_21233_());  // full heal
            // Runs after the heal, so Asgore's reaction sees a player who is already at full
            // health and food.
            AsgoreEntity.notifyPieEaten(sp, pos);
        } else {
            // A player that is not a ServerPlayer is healed but not fed, and Asgore is not told.
            player.m_21153_(player.m_21233_());
        }
        // The pie is used up on every server-side right-click, whichever branch ran.
        level.m_7471_(pos, false);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !(entity instanceof LivingEntity living)) {
            return;
        }
        // A non-hostile entity leaves the pie in place, so it can still be eaten or used on a
        // later hostile visitor.
        if (!isHostile(living)) {
            return; // non-hostile entities pass over pies freely
        }
        // The block is removed before mercy is added, so one pie can grant its 50 only once.
        level.m_7471_(pos, false);
        // At 100 mercy a player is sent to the overworld spawn, any other entity is spared.
        int newMercy = MercyManager.addMercy(living, MERCY_PER_PIE);
        // Worked example: starting at 0, the first pie gives 50 and the second gives 100. A player
        // is then reset to 0 and sent to spawn; another entity is spared.
        if (living instanceof ServerPlayer sp) {
            // Skipped when sp.f_8924_ is null; the mercy then stays at 100 or above.
            if (newMercy >= 100 && sp.f_8924_ != null) {
                // Mercy is reset before the teleport, so a player arriving at spawn starts again
                // from 0.
                MercyManager.setMercy(sp, 0);
                net.minecraft.server.level.ServerLevel overworld = sp.f_8924_.m_129783_();
                net.minecraft.core.BlockPos spawn = overworld.m_220360_();
                sp.m_8999_(overworld,
                        spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                        sp.m_146908_(), sp.m_146909_());
                sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                                "message.determination_extractor_mod_1789827457.toriel_pie_spawn"),
                        false);
            }
        } else if (newMercy >= 100 && level instanceof net.minecraft.server.level.ServerLevel sl) {
            MercyManager.beginSpare(living, sl);
        }
        // The particles appear for every hostile trigger, whether or not the entity reached 100.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    10, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** The spare trigger's hostility rule (see class doc). */
    public static boolean isHostile(LivingEntity entity) {
        // The exemptions are checked before the player and monster tests, so a Monster tagged
        // dex_owner or a tamed one is never hostile.
        if (entity instanceof TorielEntity) {
            return false;
        }
        if (entity instanceof AsgoreEntity asg && (asg.isFriendForm() || asg.isCalmed())) {
            return false; // a peaceful boss is not a threat
        }
        if (entity.getPersistentData().m_128441_("dex_owner")) {
            return false;
        }
        // A tamed animal is never hostile.
        if (entity instanceof net.minecraft.world.entity.TamableAnimal tamed && tamed.m_21824_()) {
            return false;
        }
        if (entity instanceof ServerPlayer sp) {
            // LOVE counts from 19 inclusive. Any one of the three conditions is enough.
            return ZainVirusManager.isInfected(sp)
                    || DesperateRunManager.isActive(sp)
                    || LoveSystem.getLevel(sp) >= 19;
        }
        // Anything left that is neither a player nor a Monster, such as a passive animal, is not
        // hostile.
        return entity instanceof Monster;
    }
}
