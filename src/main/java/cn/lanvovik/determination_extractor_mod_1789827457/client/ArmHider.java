package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ArmHider -- hides a living entity's arm model parts while {@code DISARMED}
 * is active or a synced cut state says arms were removed.
 *
 * <p>Only the arms go; the rest of the body still renders.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class ArmHider {

    private ArmHider() {}

    /** Parts touched this frame and their prior visibility, restored in {@code onPost}. */
    private static final List<ModelPart> HIDDEN = new ArrayList<>();
    /**
     * Kept in step with HIDDEN: index i here holds the visibility HIDDEN[i] had before it was
     * hidden.
     */
    private static final List<Boolean> PREVIOUS = new ArrayList<>();

    @SubscribeEvent
    public static void onPre(RenderLivingEvent.Pre<?, ?> event) {
        // Restore and clear leftovers from a frame that never reached its matching Post.
        for (int i = HIDDEN.size() - 1; i >= 0; i--) {
            HIDDEN.get(i).f_104207_ = PREVIOUS.get(i);
        }
        HIDDEN.clear();
        PREVIOUS.clear();
        int hidden = armsRemoved(event);
        // Zero or less means nothing is hidden and nothing is recorded, so onPost restores
        // nothing.
        if (hidden <= 0) {
            return;
        }
        EntityModel<?> model = event.getRenderer().m_7200_();
        if (model instanceof HumanoidModel<?> humanoid) {
            // The right arm goes first. A count of 1 hides only the right arm, and 2 or more hides
            // both.
            if (hidden >= 1) hide(humanoid.f_102811_); // rightArm
            if (hidden >= 2) hide(humanoid.f_102812_); // leftArm
            // Player models also carry sleeve layers over the arms.
            if (model instanceof PlayerModel<?> pm) {
                if (hidden >= 1) hide(pm.f_103375_);
                if (hidden >= 2) hide(pm.f_103374_);
            }
        } else if (model instanceof HierarchicalModel<?> hierarchical) {
            // A model with a single "arms" part loses it whole; otherwise each arm is hidden separately.
            ModelPart root = hierarchical.m_142109_();
            // A shared "arms" part is hidden even when the count is 1, because it cannot lose just
            // one arm.
            if (root.m_233562_("arms")) {
                hide(root.m_171324_("arms"));
            } else {
                if (hidden >= 1 && root.m_233562_("right_arm")) hide(root.m_171324_("right_arm"));
                if (hidden >= 2 && root.m_233562_("left_arm")) hide(root.m_171324_("left_arm"));
            }
        }
    }

    /** How many arms are hidden -- the larger of the DISARMED level and the synced cut state. */
    private static int armsRemoved(RenderLivingEvent.Pre<?, ?> event) {
        int hidden = 0;
        MobEffectInstance arm = event.getEntity().m_21124_(ModEffects.DISARMED.get());
        if (arm != null) {
            // Worked example: amplifier 0 gives 1 and a cut state of 2 gives max(1, 2) = 2, so
            // both arms are hidden.
            hidden = arm.m_19564_() + 1; // amplifier 0 = one arm, 1 = both
        }
        int[] state = ModNetwork.CutStatePacket.CLIENT_STATES.get(event.getEntity().m_19879_());
        if (state != null) {
            hidden = Math.max(hidden, state[0]);
        }
        return hidden;
    }

    private static void hide(ModelPart part) {
        HIDDEN.add(part);
        // The earlier visibility is stored rather than assuming true, so a part that was already
        // hidden stays hidden after onPost.
        PREVIOUS.add(part.f_104207_);
        part.f_104207_ = false;
    }

    @SubscribeEvent
    public static void onPost(RenderLivingEvent.Post<?, ?> event) {
        for (int i = 0; i < HIDDEN.size(); i++) {
            // Restores the parts in the order they were hidden, then empties both lists for the
            // next entity.
            HIDDEN.get(i).f_104207_ = PREVIOUS.get(i);
        }
        HIDDEN.clear();
        PREVIOUS.clear();
    }
}
