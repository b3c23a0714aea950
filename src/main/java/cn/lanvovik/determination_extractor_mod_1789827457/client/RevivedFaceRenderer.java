/*
 * After entities are drawn, walks every entity in the client level and draws a face quad just in
 * front of the eyes of each living one with REVIVED_MARKER. The quad turns horizontally toward the
 * camera. A per-entity tick value drives both a skip rule for flicker and a three-frame animation.
 * The quad is placed in camera-relative space and rotated by yaw, then drawQuad and vertex emit
 * it. Each entity's batch is ended as soon as its quad is written.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 带 REVIVED_MARKER 的生物眼前贴一张面朝镜头的面孔，三帧循环播放。
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class RevivedFaceRenderer {

    /**
     * The frame index is taken with floorMod over this array's length, so entries can be added or
     * removed without other changes.
     */
    private static final ResourceLocation[] FRAMES = new ResourceLocation[]{
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/revived_face_0.png"),
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/revived_face_1.png"),
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/revived_face_2.png")
    };
    /** 面孔贴图的高宽比（高/宽），渲染时用来保持原比例、不拉伸。 */
    private static final float FRAME_ASPECT = 0.65384614F;
    /** 从眼睛位置朝镜头方向挪出的距离（格） */
    private static final double CAMERA_OFFSET = 0.45;

    private RevivedFaceRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // All other stages return at once, so the scan runs only at the AFTER_ENTITIES stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The level and the local player must both exist, or there is nothing to scan.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        float partialTick = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // This buffer source is shared; each entity's render type is ended with m_109912_ at the
        // bottom of the loop.
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            if (living.m_21124_(ModEffects.REVIVED_MARKER.get()) == null) {
                continue;
            }
            // Adding the entity id offsets each entity's cycle. Example: tickCount 40 and id 9
            // give 49, and 49 % 7 == 0, so that frame is skipped.
            int tick = living.f_19797_ + living.m_19879_();
            // 每 7 tick 跳过一次不画，做出闪烁
            if (tick % 7 == 0) continue;
            // Each image lasts two ticks. Example: tick 50 gives 50/2 = 25, and 25 floorMod 3 = 1,
            // which selects revived_face_1. floorMod keeps the index non-negative even if tick
            // goes negative.
            ResourceLocation frame = FRAMES[Math.floorMod(tick / 2, FRAMES.length)];

            // The render type depends on the chosen frame, so the consumer can only be fetched
            // after the frame is known.
            RenderType renderType = RenderType.m_110458_(frame);
            VertexConsumer consumer = bufferSource.m_6299_(renderType);

            // 从眼睛位置朝镜头方向挪出一点再贴
            Vec3 eye = living.m_20299_(partialTick);
            Vec3 toCam = cam.m_82546_(eye);
            // When the camera sits on the eye point the direction is undefined, so a fixed +Z
            // direction is used instead of normalising a near-zero vector.
            Vec3 facing = toCam.m_82556_() > 1.0e-6 ? toCam.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
            double centerX = eye.f_82479_ + facing.f_82479_ * CAMERA_OFFSET;
            double centerY = eye.f_82480_ + facing.f_82480_ * CAMERA_OFFSET;
            double centerZ = eye.f_82481_ + facing.f_82481_ * CAMERA_OFFSET;

            // The width scales with m_20205_ but never drops below 0.9. Example: 0.6*1.4 = 0.84 is
            // raised to 0.9, giving a height of 0.9*0.6538 ≈ 0.59.
            float width = Math.max(0.9f, living.m_20205_() * 1.4f);
            float height = width * FRAME_ASPECT; // 贴图里面孔照原比例铺，不拉伸
            // A light value is read for this entity at this partial tick and given to all four
            // vertices.
            int packedLight = mc.m_91290_().m_114394_(living, partialTick);

            poseStack.m_85836_();
            // The pose stack is camera-relative, so the world-space centre is shifted by the
            // camera position.
            poseStack.m_85837_(centerX - cam.f_82479_, centerY - cam.f_82480_, centerZ - cam.f_82481_);
            // 只转水平 yaw 面朝镜头，竖直方向保持不变
            float yaw = (float) Math.toDegrees(Math.atan2(cam.f_82479_ - centerX, cam.f_82481_ - centerZ));
            // Example: a camera straight along +X from the centre gives atan2(1, 0) = 90 degrees
            // about the vertical axis; no pitch is applied, so a camera looking down sees the quad
            // foreshortened.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            drawQuad(consumer, poseStack.m_85850_(), width, height, packedLight);
            poseStack.m_85849_();

            // Ends this render type's batch after each entity, so every quad is submitted before
            // the next entity is handled.
            bufferSource.m_109912_(renderType);
        }
    }

    /**
     * Builds a width-by-height quad centred on the current origin in the local XY plane, with
     * vertices counter-clockwise from bottom-left as seen from +Z.
     */
    private static void drawQuad(VertexConsumer consumer, PoseStack.Pose pose, float width, float height, int packedLight) {
        float hw = width * 0.5f;
        float hh = height * 0.5f;
        // 下边取 v=1、上边取 v=0，贴图正着显示
        vertex(consumer, pose, -hw, -hh, 0.0f, 0.0f, 1.0f, packedLight);
        vertex(consumer, pose, hw, -hh, 0.0f, 1.0f, 1.0f, packedLight);
        vertex(consumer, pose, hw, hh, 0.0f, 1.0f, 0.0f, packedLight);
        vertex(consumer, pose, -hw, hh, 0.0f, 0.0f, 0.0f, packedLight);
    }

    /**
     * Emits one vertex with opaque white colour, the given UV, no overlay, the given light, and a
     * +Z normal passed through pose.m_252943_().
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int packedLight) {
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f)
                .m_5752_();
    }
}
