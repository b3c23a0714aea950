/*
 * Implements a sweep attack limited by a cooldown. m_7203_ refuses use while the item is on the
 * player's cooldown, runs swing only on the server, and then starts a COOLDOWN_TICKS cooldown.
 * swing picks living entities within REACH of the player's eye and inside a cone around the look
 * vector, skipping permanent-god players. It calls ArmSevering.severOneArm on each; where that
 * returns false, the target takes ARMLESS_DAMAGE attributed to the player. A white dust arc and a
 * sound follow whether or not anything was hit.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.ArmSevering;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Chai-Chai Arm — a sweeping "severing" attack in front of the user, limited by a cooldown.
 * <p>
 * Each target in the cone gets one arm severed; targets where no arm could be severed
 * take damage instead.
 */
public class ArmRemoverItem extends Item {
    private static final int COOLDOWN_TICKS = 200;
    private static final double REACH       = 4.5;
    private static final double CONE        = 0.35;   // cos of max angle from look vector
    private static final float ARMLESS_DAMAGE = 20.0f;

    public ArmRemoverItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The cooldown test comes before the side check, so a cooling item is refused on either
        // side. The cooldown itself is started only after a server-side swing.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel))
            return InteractionResultHolder.m_19098_(stack);

        swing(serverPlayer, serverLevel);
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        return InteractionResultHolder.m_19090_(stack);
    }

    private static void swing(Player player, ServerLevel level) {
        Vec3 look  = player.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When the horizontal part of the look vector is nearly zero, as when looking straight up
        // or down, a fixed direction replaces it so the normalization below has a non-zero vector.
        if (flatLook.m_82556_() < 1e-4) flatLook = new Vec3(0, 0, 1);
        flatLook = flatLook.m_82541_();

        Vec3 eye = player.m_146892_();
        // The scan box is the player's box grown by REACH on every side, so it covers more than
        // the reach. The distance and cone tests below narrow it.
        AABB scan = player.m_20191_().m_82400_(REACH);

        for (Entity e : level.m_45933_(null, scan)) {
            if (!(e instanceof LivingEntity target)) continue;
            if (target == player || target.m_21224_() || target.m_5833_()) continue;
            // Permanent gods are never affected.
            if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) continue;
            // The aim point is the target's position raised by half its height, measured from the
            // eye.
            Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = toTarget.m_82553_();
            // Targets beyond REACH are dropped, and a near-zero distance is skipped so a
            // zero-length vector is never normalized.
            if (dist > REACH || dist < 1e-4) continue;
            // With CONE 0.35 the limit is about 69.5 degrees from the full 3D look vector, pitch
            // included.
            if (toTarget.m_82541_().m_82526_(look) < CONE) continue;

            if (!ArmSevering.severOneArm(target)) {
                // No arm was severed — deal damage instead.
                target.m_6469_(player.m_269291_().m_269075_(player), ARMLESS_DAMAGE);
            }
        }

        // White particle arc
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
        // Fifteen points, i from 0 to 14 with t = i/14, run along the look vector from the eye out
        // to REACH.
        for (int i = 0; i <= 14; i++) {
            double t = (double) i / 14.0;
            // The sideways bulge is 0 at both ends and peaks at 1.4 when i = 7 (t = 0.5).
            double arc = Math.sin(t * Math.PI) * 1.4;
            Vec3 p = eye.m_82549_(look.m_82490_(t * REACH));
            // right is flatLook turned a quarter turn in the horizontal plane: a flatLook of (0,
            // 0, 1) gives (-1, 0, 0).
            Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
            p = p.m_82549_(right.m_82490_(arc));
            // Each point is drawn 0.4 below the computed spot, with 3 particles and a small
            // spread.
            level.m_8767_(dust, p.f_82479_, p.f_82480_ - 0.4, p.f_82481_, 3, 0.1, 0.25, 0.1, 0);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.2f, 1.1f);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        // Adds one translated tooltip line, coloured white, whatever the stack or flag.
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.chai_chai_arm")
                .m_130940_(ChatFormatting.WHITE));
    }
}
