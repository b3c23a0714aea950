package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 贵州鱼王 — a right-click item. One use deals true damage of ten times the
 * wielder's max health to every living thing in a box of ±5 blocks around
 * the user, then hits the wielder just as hard. It is gated on Judgement Eye:
 * you must be wearing it, or nothing happens at all.
 */
public class GuizhouFishKingItem extends Item {

    /**
     * Half-extent of the kill box: ±5 around the user on every axis.
     */
    public static final double HALF_EXTENT = 5.0;
    public static final float MAX_HEALTH_MULTIPLIER = 10.0F;

    public GuizhouFishKingItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only reports success so the arm swings; every effect runs on the server
        // branch below.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Both server-side types are needed: one for the eye check and messages, the other for the
        // entity query and particles.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The fish requires the wielder to actually be wearing the eye.
        if (!JudgmentEyeItem.isWorn(sp)) {
            message(sp, "guizhou_needs_eye");
            return InteractionResultHolder.m_19100_(stack);
        }

        Vec3 centre = sp.m_20182_();
        // Read once, before the wielder is hurt, so a 20-health wielder deals 200 to every target.
        float burst = sp.m_21233_() * MAX_HEALTH_MULTIPLIER;
        // Centred on the wielder's feet, this gives a 10×10×10 cube.
        AABB box = new AABB(
                centre.f_82479_ - HALF_EXTENT, centre.f_82480_ - HALF_EXTENT, centre.f_82481_ - HALF_EXTENT,
                centre.f_82479_ + HALF_EXTENT, centre.f_82480_ + HALF_EXTENT, centre.f_82481_ + HALF_EXTENT);

        // True damage to every living thing in range, except the wielder,
        // players of the same group and the wielder's own summons.
        for (LivingEntity target : sl.m_45976_(LivingEntity.class, box)) {
            if (target == sp) continue;
            if (target instanceof ServerPlayer ally && TrialManager.isSameGroup(sp, ally)) continue;
            // Spare the wielder's own summons, just like the eye does.
            if (target.getPersistentData().m_128441_("dex_owner")
                    && target.getPersistentData().m_128461_("dex_owner").equals(sp.m_20149_())) {
                continue;
            }
            CombatHelper.applyTrueDamage(target, burst, sp);
        }

        // The explosion puffs spread over ±3 blocks (0.6 × 5), inside the kill box.
        sl.m_8767_(ParticleTypes.f_123812_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_,
                8, HALF_EXTENT * 0.6, HALF_EXTENT * 0.6, HALF_EXTENT * 0.6, 0.0);
        sl.m_8767_(ParticleTypes.f_123743_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_,
                200, HALF_EXTENT, HALF_EXTENT, HALF_EXTENT, 0.2);
        sl.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0F, 0.5F);

        // Its wielder goes too — creative players and permanent gods are spared.
        boolean exempt = sp.m_7500_()
                || PermanentGod.isPermanentGod(sp);
        if (!exempt) {
            // This goes through the normal hurt path with an explosion source, not CombatHelper's
            // true damage. The amount is recomputed from the current max health.
            sp.m_6469_(sp.m_269291_().m_269093_(sp, sp), sp.m_21233_() * MAX_HEALTH_MULTIPLIER);
        }
        // The stack is consumed after the self-hit, and not at all with instant build.
        if (!sp.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    private static void message(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457." + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.guizhou_fish_king")
                .m_130940_(ChatFormatting.RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
