/*
 * Draws a flashing MYSTERYMAN picture on a quad behind each living entity that has OXY_LAST_STAND,
 * turned horizontally toward the camera. The handler runs at the AFTER_ENTITIES stage and scans
 * all entities in the client level. For each match it computes a world position from the look
 * vector, moves into camera-relative space, rotates by yaw, and emits four vertices through
 * drawQuad and vertex. Each entity's batch is ended as soon as its quad is written.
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

/** OXY_LAST_STAND 期间：角色身后闪烁一张水平面朝镜头的头像。 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class StatusBillboardRenderer {

    private static final ResourceLocation MYSTERYMAN =
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/mysteryman.png");
    /** 头像的高宽比（高/宽）。 */
    private static final float FRAME_ASPECT = 2.4761906F;

    private StatusBillboardRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // All other stages return at once, so the scan runs only at this stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The level and the local player must both exist before any entity is scanned.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        float partialTick = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // A shared buffer source; each entity's render type is ended with m_109912_ at the bottom
        // of the loop.
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            if (living.m_21124_(ModEffects.OXY_LAST_STAND.get()) == null) {
                continue;
            }
            // 每 10 tick 只亮 4 tick
            int tick = living.f_19797_ + living.m_19879_();
            // The picture shows for remainders 0 to 3. Example: tickCount 23 and id 5 give 28, and
            // 28 % 10 = 8, so it is hidden; three ticks later 31 % 10 = 1 shows it.
            if (tick % 10 >= 4) {
                continue;
            }

            RenderType renderType = RenderType.m_110473_(MYSTERYMAN);
            VertexConsumer consumer = bufferSource.m_6299_(renderType);

            // 贴在角色身后 0.9 格、往上 1 格
            Vec3 look = living.m_20154_();
            // The full look vector is used, so pitch also moves the quad. Looking straight down,
            // with look (0,-1,0), puts it 0.9 + 1 = 1.9 above the feet; looking straight up puts
            // it only 0.1 above.
            Vec3 pos = living.m_20182_().m_82546_(look.m_82490_(0.9)).m_82520_(0.0, 1.0, 0.0);
            // 高度按贴图比例，不拉伸
            float width = 1.4f;
            // 1.4 * 2.4761906 ≈ 3.47 blocks tall, centred on pos, so the picture reaches about
            // 1.73 above and below that point.
            float height = width * FRAME_ASPECT;
            // A light value is read for this entity at this partial tick and shared by all four
            // vertices.
            int packedLight = mc.m_91290_().m_114394_(living, partialTick);

            poseStack.m_85836_();
            // The pose stack is camera-relative, so the world position is shifted by the camera
            // position.
            poseStack.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
            // 只转水平 yaw 面向镜头，竖直方向保持不变
            float yaw = (float) Math.toDegrees(Math.atan2(cam.f_82479_ - pos.f_82479_, cam.f_82481_ - pos.f_82481_));
            // Example: a camera straight along -Z from pos gives atan2(0, -1) = 180 degrees; no
            // pitch is applied, so the quad always stays upright.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            drawQuad(consumer, poseStack.m_85850_(), width, height, packedLight);
            poseStack.m_85849_();

            // Ends this render type's batch after each entity, so every quad is submitted before
            // the loop moves on.
            bufferSource.m_109912_(renderType);
        }
    }

    /**
     * Builds a quad centred on the current origin in the local XY plane, with v=1 on the bottom
     * edge and v=0 on the top so the image stands upright.
     */
    private static void drawQuad(VertexConsumer consumer, PoseStack.Pose pose, float width, float height, int packedLight) {
        float hw = width * 0.5f;
        float hh = height * 0.5f;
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
