/*
 * Implements an item whose use burns and damages living entities near the user, places fire blocks
 * on the ground around them, and shows particles and sounds. m_7203_ does all of this on the
 * server. It first returns when level.f_46443_ is set, when the player or level is not the server
 * type, or when JudgmentEyeItem.isWorn is false, in which case it sends a status message. The
 * radius and damage come from ModConfig on each use, and scorchGround reads the radius from
 * ModConfig again. Players in the user's group under TrialManager.isSameGroup are spared; every
 * other entity is hit.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Agem. On use, sets every living entity around the user that is not in the user's
 * group on fire, damages it, and sets the surrounding ground alight.
 * Requires the JudgmentEyeItem to be worn. Server-authoritative.
 */
public class AgemItem extends Item {
    public static final double RADIUS = 8.0;
    public static final float FIRE_DAMAGE = 8.0f;
    public static final int BURN_SECONDS = 10;

    public AgemItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When f_46443_ is true the method returns before any effect. The effects below run only
        // past the ServerPlayer and ServerLevel checks.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19100_(stack);
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.m_19100_(stack);

        if (!JudgmentEyeItem.isWorn(serverPlayer)) {
            message(serverPlayer, "agem_needs_eye");
            return InteractionResultHolder.m_19100_(stack);
        }

        Vec3 centre = serverPlayer.m_20182_();
        double radius = ModConfig.agemRadius();
        float fireDamage = ModConfig.agemFireDamage();
        // The area is an axis-aligned cube of side 2 × radius, not a sphere. With radius 8, an
        // entity offset 8 on every axis, about 13.9 blocks away diagonally, is still hit.
        AABB area = new AABB(centre.f_82479_ - radius, centre.f_82480_ - radius, centre.f_82481_ - radius,
                centre.f_82479_ + radius, centre.f_82480_ + radius, centre.f_82481_ + radius);

        for (LivingEntity candidate : serverLevel.m_45976_(LivingEntity.class, area)) {
            if (candidate == serverPlayer) continue;
            // Only other ServerPlayers in the user's group are skipped. Every other living entity
            // in the cube is set burning for BURN_SECONDS and then damaged with fireDamage.
            if (candidate instanceof ServerPlayer other && TrialManager.isSameGroup(serverPlayer, other)) continue;
            candidate.m_20254_(BURN_SECONDS);
            candidate.m_6469_(serverLevel.m_269111_().m_269549_(), fireDamage);
        }

        scorchGround(serverLevel, centre);

        // Particles: an outward flame ring + a central burst.
        for (int i = 0; i < 48; i++) {
            double angle = 2 * Math.PI * i / 48;
            // Each of the 48 directions, 7.5 degrees apart, gets a point at every whole distance
            // from 1 up to the radius. Radius 8 gives 48 × 8 = 384 particle calls of 2 particles
            // each.
            for (double r = 1.0; r <= radius; r += 1.0) {
                double x = centre.f_82479_ + Math.cos(angle) * r;
                double z = centre.f_82481_ + Math.sin(angle) * r;
                serverLevel.m_8767_(ParticleTypes.f_123744_, x, centre.f_82480_ + 0.2, z, 2, 0.1, 0.1, 0.1, 0.02);
            }
        }
        serverLevel.m_8767_(ParticleTypes.f_123812_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_, 1, 0, 0, 0, 0);
        serverLevel.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 0.7f);
        serverLevel.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 0.8f);

        player.m_6674_(hand);
        // The stack is returned unchanged on every completed use; nothing here shrinks or damages
        // it.
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Sets fire in air blocks resting on solid ground within the radius, at most 100 of them.
     */
    private static void scorchGround(ServerLevel level, Vec3 centre) {
        // The cap of 100 is checked by both outer loops. Each column adds at most one fire, so
        // scanning stops as soon as the cap is reached and later columns are left untouched.
        int placed = 0;
        // The radius is floored: 8.7 gives r = 8. The dx/dz test then keeps only columns inside
        // that circle, dx² + dz² ≤ 64.
        int r = (int) Math.floor(ModConfig.agemRadius());
        BlockPos base = BlockPos.m_274446_(centre);
        for (int dx = -r; dx <= r && placed < 100; dx++) {
            for (int dz = -r; dz <= r && placed < 100; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                // Each column is scanned from two below to one above the user's block. The first
                // position where m_60795_ holds ends the scan through the break, and fire goes
                // there only if the block beneath passes m_60804_. Otherwise the column gets no
                // fire.
                for (int dy = -2; dy <= 1; dy++) {
                    BlockPos pos = base.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(pos).m_60795_()) continue;
                    BlockPos below = pos.m_7495_();
                    if (level.m_8055_(below).m_60804_(level, below)
                            && level.m_8055_(pos).m_60795_()) {
                        level.m_46597_(pos, Blocks.f_50083_.m_49966_());
                        placed++;
                    }
                    break;
                }
            }
        }
    }

    private static void message(ServerPlayer player, String key) {
        // The key is appended to a fixed prefix, so "agem_needs_eye" becomes
        // message.determination_extractor_mod_1789827457.agem_needs_eye.
        player.m_5661_(
                Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                 List<Component> tooltip, TooltipFlag flag) {
        // Adds one translated tooltip line, coloured gold, whatever the stack or flag.
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.agem")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, regardless of its contents.
        return true;
    }
}
