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
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This runs on both sides, so a client on cooldown gets no swing either.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            swing(sp, sl);
            // The cooldown is set only after a server-side swing; 600 ticks is 30 seconds at 20
            // ticks per second.
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** Hits everything in the facing cone ahead of the player,
     *  then draws the white crescent. */
    private static void swing(Player player, ServerLevel level) {
        Vec3 look = player.m_20154_();
        // Keep the cutting wave horizontal — looking up/down must not shrink
        // the sweep into a plain straight line.
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves no usable horizontal direction, so it falls
        // back to +Z. The threshold means a horizontal length under 0.01.
        if (horiz.m_82556_() < 1e-4) horiz = new Vec3(0, 0, 1);
        horiz = horiz.m_82541_();
        Vec3 eye = player.m_146892_();

        // This box is only a coarse filter; the exact reach is measured from the eye below.
        AABB box = player.m_20191_().m_82400_(REACH);
        for (Entity e : level.m_45933_(null, box)) {
            if (!(e instanceof LivingEntity target)) continue;
            if (target == player || target.m_21224_() || target.m_5833_()) continue;
            // The permanent god is untouchable even by this.
            if (target instanceof ServerPlayer tp && PermanentGod.isPermanentGod(tp)) continue;
            // The aim is at the target's mid-height, so tall and short mobs are judged by their
            // centre.
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = to.m_82553_();
            // The lower bound avoids normalizing a zero vector for a target at the eye position.
            if (dist > REACH || dist < 1e-4) continue;
            // A cosine of 0.35 allows roughly 69 degrees either side of the look direction.
            if (to.m_82541_().m_82526_(look) < CONE) continue;
            // Routed through HalfCut first: if it cuts, that is the kill;
            // otherwise the target takes a heavy blow instead.
            if (!HalfCut.cut(target)) {
                target.m_6469_(player.m_269291_().m_269075_(player), UNCUTTABLE_DAMAGE);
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
            Vec3 pos = eye.m_82549_(look.m_82490_(ahead))
                    .m_82549_(new Vec3(-horiz.f_82481_, 0, horiz.f_82479_).m_82490_(bulge));
            // Drawn 0.4 below the eye so the arc sits about at blade height.
            level.m_8767_(white, pos.f_82479_, pos.f_82480_ - 0.4, pos.f_82481_, 4, 0.1, 0.3, 0.1, 0.0);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.4F, 0.9F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.chai_chai_half")
                .m_130940_(ChatFormatting.WHITE));
    }
}
