package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ExecutionHeadHider -- hides a marked living entity's head part from its
 * own body render while {@code EXEC_HEADLESS} is active.
 *
 * <p>The {@code ExecutionHeadModelRenderer} draws the head flying to the holder's hand.
 *
 * <p>Head part resolution lives in {@code ExecutionHeadModelRenderer.headPartOf}.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class ExecutionHeadHider {

    private ExecutionHeadHider() {}

    /** The part hidden this frame + its prior visibility, restored in {@code onPost}. */
    private static ModelPart pendingHead;
    private static boolean pendingVisible;

    @SubscribeEvent
    public static void onPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Only entities carrying EXEC_HEADLESS are touched, so others render unchanged.
        if (entity.m_21124_(ModEffects.EXEC_HEADLESS.get()) == null) {
            return;
        }
        ModelPart head = ExecutionHeadModelRenderer.headPartOf(event.getRenderer().m_7200_());
        if (head == null) {
            return; // no known head part: the body renders unchanged
        }
        pendingHead = head;
        // The earlier visibility is stored so a head that was already hidden is not shown again by
        // onPost.
        pendingVisible = head.f_104207_;
        head.f_104207_ = false;
    }

    @SubscribeEvent
    public static void onPost(RenderLivingEvent.Post<?, ?> event) {
        // Holds a single slot: the head hidden in onPre is restored here and then cleared.
        if (pendingHead != null) {
            pendingHead.f_104207_ = pendingVisible;
            pendingHead = null;
        }
    }
}
