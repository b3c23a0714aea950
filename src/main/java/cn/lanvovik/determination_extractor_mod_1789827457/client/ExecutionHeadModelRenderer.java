package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HardstoneItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.FoxModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.ShulkerModel;
import net.minecraft.client.model.SnowGolemModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ExecutionHeadModelRenderer -- draws the severed HEAD as a 3D model while it
 * flies from the victim's eye to the nearest holder's hand.
 *
 * <p>The head is the entity's own head model part with its own texture.
 * The flight takes 20 ticks, measured from the remaining duration of
 * {@code EXEC_HEADLESS}; the head faces the camera and is drawn at full brightness.
 *
 * <p>Only types for which {@link HardstoneItem#usesModelHead} is true and whose
 * head part {@link #headPartOf} can resolve are drawn here.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class ExecutionHeadModelRenderer {

    private ExecutionHeadModelRenderer() {}

    /** Scale of the drawn head. */
    private static final float HEAD_SCALE = 1.15F;
    /** Squared distance within which a holder is picked. */
    private static final double HOLDER_RANGE_SQR = 64.0;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The head is drawn once per frame, after the bodies have rendered with their heads
        // hidden.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        float pt = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity victim)) {
                continue;
            }
            if (victim.m_21124_(ModEffects.EXEC_HEADLESS.get()) == null
                    || !HardstoneItem.usesModelHead(victim.m_6095_())) {
                continue; // not marked, or this type is not drawn as a model head
            }
            // With no holder within range the head is not drawn anywhere, and the body still
            // renders headless.
            Player holder = nearestHolder(victim, mc);
            if (holder == null) {
                continue;
            }
            renderHead(victim, holder, pt, pose, buffers, cam);
        }
    }

    private static void renderHead(LivingEntity victim, Player holder, float pt,
                                   PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderer<? super LivingEntity> victimRenderer =
                mc.m_91290_().m_114382_(victim);
        if (!(victimRenderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return;
        }
        EntityModel<?> model = livingRenderer.m_7200_();
        ModelPart head = headPartOf(model);
        if (head == null) {
            return;
        }
        // Pose the model, then reset the head part's own rotation.
        setupModel(model, victim, pt);
        // The head's own rotation is cleared so it does not keep the victim's look angles; it is
        // turned to face the camera below instead.
        head.f_104203_ = 0.0F;
        head.f_104204_ = 0.0F;
        head.f_104205_ = 0.0F;

        ResourceLocation skin = victimRenderer.m_5478_(victim);
        RenderType type = RenderType.m_110458_(skin);
        VertexConsumer consumer = buffers.m_6299_(type);

        // --- Flight from the victim's eye to the holder's hand over 20 ticks ---
        MobEffectInstance marker = victim.m_21124_(ModEffects.EXEC_HEADLESS.get());
        // Worked example: with 110 ticks remaining, t = 10 and tLin = 0.5, so the head is halfway
        // from eye to hand. With no marker the head is placed at the hand.
        double t = marker == null ? 20.0 : (120 - marker.m_19557_());
        double tLin = Mth.m_14008_(t / 20.0, 0.0, 1.0);
        Vec3 eyePos = victim.m_20299_(pt);
        Vec3 handPos = HardstoneItem.handPos(holder, pt);
        Vec3 pos = eyePos.m_165921_(handPos, tLin);

        pose.m_85836_();
        pose.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
        // Turn the head toward the camera...
        float yaw = (float) Math.toDegrees(Math.atan2(cam.f_82479_ - pos.f_82479_, cam.f_82481_ - pos.f_82481_));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw + 180.0F));
        pose.m_85841_(HEAD_SCALE, -HEAD_SCALE, HEAD_SCALE); // y-flip like the entity bake
        // ...and offset by the head's pivot so it is drawn about its joint
        pose.m_252880_(-head.f_104200_ / 16.0F, -head.f_104201_ / 16.0F, -head.f_104202_ / 16.0F);

        head.m_104301_(pose, consumer, 15728880, OverlayTexture.f_118083_); // full brightness
        pose.m_85849_();
        // The batch for this texture is flushed right away, so each head is drawn before the next
        // victim's model is posed.
        buffers.m_109912_(type);
    }

    /** Runs the model's animation setup with no limb swing. */
    @SuppressWarnings("unchecked")
    private static void setupModel(EntityModel<?> model, LivingEntity victim, float pt) {
        // The cast holds because the model came from this victim's own renderer.
        EntityModel<LivingEntity> typed = (EntityModel<LivingEntity>) model;
        typed.m_6839_(victim, 0.0F, 0.0F, pt);
        typed.m_6973_(victim, 0.0F, 0.0F, victim.f_19797_ + pt, 0.0F, 0.0F);
    }

    /** The closest player with {@code EXEC_HOLDING} within range of the victim. */
    @Nullable
    private static Player nearestHolder(LivingEntity victim, Minecraft mc) {
        Player best = null;
        // Starting at the range limit means only players strictly closer than 64 squared (8
        // blocks) can be picked; the nearest one wins.
        double bestDist = HOLDER_RANGE_SQR;
        for (Player candidate : mc.f_91073_.m_6907_()) {
            if (candidate.m_21124_(ModEffects.EXEC_HOLDING.get()) == null) {
                continue;
            }
            double d = candidate.m_20280_(victim);
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * The head part of a known model type, or null:
     * <ul>
     *   <li>{@link HeadedModel} -- its head part;</li>
     *   <li>Cow, Snow Golem, Shulker -- their head accessors;</li>
     *   <li>Fox -- its head field.</li>
     * </ul>
     */
    @Nullable
    public static ModelPart headPartOf(Model model) {
        // HeadedModel is checked first, so a model that also matches a later type uses its
        // HeadedModel head.
        if (model instanceof HeadedModel headed) {
            return headed.m_5585_();
        }
        if (model instanceof CowModel<?> cow) {
            return cow.m_102450_();
        }
        if (model instanceof SnowGolemModel<?> sg) {
            return sg.m_103851_();
        }
        if (model instanceof ShulkerModel<?> shulker) {
            return shulker.m_103743_();
        }
        if (model instanceof FoxModel<?> fox) {
            return fox.f_102638_;
        }
        return null;
    }
}
