package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.HalfCut;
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
 * 拆拆阝 (chai chai half) — a blade that cleaves targets in two via {@link
 * cn.lanvovik.determination_extractor_mod_1789827457.util.HalfCut}.
 *
 * <p>A right-click performs a horizontal sweep: every living thing within
 * 5 blocks in the facing cone is cut, or takes a heavy blow if it cannot be
 * cut, and a white crescent of particles marks the swing.
 */
public class HalfCutterItem extends Item {

    /** Cooldown between swings. */
    private static final int COOLDOWN_TICKS = 600;
    /** Reach of the sweep along the facing direction. */
    private static final double REACH = 5.0;
    /** Facing-cone width (cosine threshold) of the sweep. */
    private static final double CONE = 0.35;
    /** Damage dealt to targets that HalfCut does not cut. */
    private static final float UNCUTTABLE_DAMAGE = 99.0F;

    public HalfCutterItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This runs on both sides, so a client on cooldown gets no swing either.
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            swing(sp, sl);
            // The cooldown is set only after a server-side swing; 600 ticks is 30 seconds at 20
            // ticks per second.
            player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** Hits everything in the facing cone ahead of the player,
     *  then draws the white crescent. */
    private static void swing(Player player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        // Keep the cutting wave horizontal — looking up/down must not shrink
        // the sweep into a plain straight line.
        Vec3 horiz = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves no usable horizontal direction, so it falls
        // back to +Z. The threshold means a horizontal length under 0.01.
        if (horiz.lengthSqr() < 1e-4) horiz = new Vec3(0, 0, 1);
        horiz = horiz.normalize();
        Vec3 eye = player.getEyePosition();

        // This box is only a coarse filter; the exact reach is measured from the eye below.
        AABB box = player.getBoundingBox().inflate(REACH);
        for (Entity e : level.getEntities(null, box)) {
            if (!(e instanceof LivingEntity target)) continue;
            if (target == player || target.isDeadOrDying() || target.isSpectator()) continue;
            // The permanent god is untouchable even by this.
            if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) continue;
            // The aim is at the target's mid-height, so tall and short mobs are judged by their
            // centre.
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eye);
            double dist = to.length();
            // The lower bound avoids normalizing a zero vector for a target at the eye position.
            if (dist > REACH || dist < 1e-4) continue;
            // A cosine of 0.35 allows roughly 69 degrees either side of the look direction.
            if (to.normalize().dot(look) < CONE) continue;
            // Routed through HalfCut first: if it cuts, that is the kill;
            // otherwise the target takes a heavy blow instead.
            if (!HalfCut.cut(target)) {
                target.hurt(player.damageSources().playerAttack(player), UNCUTTABLE_DAMAGE);
            }
        }

        // The white crescent: a wave outward along the look direction,
        // bulging to one side like a blade swung in a horizontal arc.
        DustParticleOptions white = new DustParticleOptions(new Vector3f(1F, 1F, 1F), 1.0F);
        // 16 rows give 17 points from the eye out to full reach, 68 particles in all.
        int rows = 16;
        for (int i = 0; i <= rows; i++) {
            double t = (double) i / rows;
            double ahead = REACH * t;
            // Sine bulge: nothing at the wings, widest in the middle.
            double bulge = Math.sin(t * Math.PI) * (REACH * 0.32);
            Vec3 pos = eye.add(look.scale(ahead))
                    .add(new Vec3(-horiz.z, 0, horiz.x).scale(bulge));
            // Drawn 0.4 below the eye so the arc sits about at blade height.
            level.sendParticles(white, pos.x, pos.y - 0.4, pos.z, 4, 0.1, 0.3, 0.1, 0.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.4F, 0.9F);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.determination_extractor_mod_1789827457.chai_chai_half")
                .withStyle(ChatFormatting.WHITE));
    }
}
