/*
 * While an entity counts as halved, hides its leg parts for one render and shifts the pose down by
 * DROP; the post event restores both. onPre records each hidden part and its earlier visibility in
 * the parallel lists HIDDEN and PREVIOUS. onPost writes the saved flags back and reverses the
 * shift only if something was hidden. Because the lists are shared static state, each Pre must be
 * followed by its own Post before another entity's Pre.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the legs of humanoid and hierarchical models while the entity is halved,
 * leaving a floating upper torso: model-part visibility plus a translate down by
 * 0.75 blocks.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class LegHider {

    private static final float DROP = 0.75f;
    private static final List<ModelPart> HIDDEN = new ArrayList<>();
    private static final List<Boolean> PREVIOUS = new ArrayList<>();

    private LegHider() { }

    @SubscribeEvent
    public static void onPre(RenderLivingEvent.Pre<?, ?> event) {
        // Starting from empty lists means onPost restores only the parts hidden for this entity.
        HIDDEN.clear();
        PREVIOUS.clear();
        if (!isHalved(event)) return;

        Object model = event.getRenderer().m_7200_();
        if (model instanceof HumanoidModel<?> hm) {
            hide(hm.f_102813_); // right leg
            hide(hm.f_102814_); // left leg
            // Player models also carry pants layers over the legs.
            if (model instanceof PlayerModel<?> pm) {
                hide(pm.f_103377_); // right pants
                hide(pm.f_103376_); // left pants
            }
        } else if (model instanceof HierarchicalModel<?> hm) {
            // Hierarchical models are checked by child name. A model whose legs use other names is
            // left as it is and, since nothing was hidden, is not shifted either.
            var root = hm.m_142109_();
            if (root.m_233562_("right_leg")) hide(root.m_171324_("right_leg"));
            if (root.m_233562_("left_leg")) hide(root.m_171324_("left_leg"));
        }
        if (HIDDEN.isEmpty()) return;

        event.getPoseStack().m_252880_(0f, -DROP, 0f);
    }

    private static boolean isHalved(RenderLivingEvent.Pre<?, ?> event) {
        if (event.getEntity().m_21124_(ModEffects.HALVED.get()) != null) return true;
        // Besides the HALVED effect, an entity also counts as halved when the state array synced
        // for its id has 1 at index 1.
        int[] st = ModNetwork.CutStatePacket.CLIENT_STATES.get(event.getEntity().m_19879_());
        return st != null && st[1] == 1;
    }

    private static void hide(ModelPart part) {
        HIDDEN.add(part);
        // Saves the current flag first, so a part that was already invisible stays invisible after
        // onPost.
        PREVIOUS.add(part.f_104207_);
        part.f_104207_ = false;
    }

    @SubscribeEvent
    public static void onPost(RenderLivingEvent.Post<?, ?> event) {
        boolean lowered = !HIDDEN.isEmpty();
        for (int i = 0; i < HIDDEN.size(); i++) {
            HIDDEN.get(i).f_104207_ = PREVIOUS.get(i);
        }
        HIDDEN.clear();
        PREVIOUS.clear();
        // Checks emptiness before the lists are cleared, so the upward shift happens exactly when
        // onPre made the downward one.
        if (lowered) event.getPoseStack().m_252880_(0f, DROP, 0f);
    }
}
