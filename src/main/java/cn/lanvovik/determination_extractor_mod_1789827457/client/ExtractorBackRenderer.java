/*
 * Draws a flat textured panel hovering behind every player who holds the extractor item, once per
 * frame at the AFTER_ENTITIES stage. onRenderLevelStage loops over the level's players and skips
 * those for whom holdsExtractor finds no DeterminationExtractorItem. For each remaining player it
 * blends the position and yaw with partialTick, places the panel centre BEHIND_DISTANCE blocks
 * opposite the facing direction, and turns it about the vertical axis toward the camera. drawQuad
 * then emits the corners through vertex. All panels go into one shared consumer, which is flushed
 * once after the loop and only if something was drawn.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 当有玩家手持 [意志提取装置] 时, 在其身后悬浮渲染装置的贴图面片。
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class ExtractorBackRenderer {

    private ExtractorBackRenderer() {}

    private static final ResourceLocation MACHINE_TEXTURE = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/entity/extractor_machine.png");
    /** 10 格 × 0.8 = 8 格 */
    private static final float MACHINE_HEIGHT = 10.0f * 0.8f;
    /**
     * The width keeps the texture's 17:24 ratio: 8 × 17/24 ≈ 5.67 blocks wide for 8 blocks tall.
     */
    private static final float MACHINE_WIDTH = MACHINE_HEIGHT * (17f / 24f);
    /** 身后距离 */
    private static final double BEHIND_DISTANCE = 3.0;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; without this filter the panel would be
        // emitted once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Minecraft mc = Minecraft.m_91087_();
        // Rendering needs both client fields; the player loop below reads f_91073_.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        float partialTick = event.getPartialTick();
        Vec3 camPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110458_(MACHINE_TEXTURE);
        // One consumer for this render type is fetched before the loop and shared by every panel
        // drawn this frame.
        VertexConsumer vc = buffers.m_6299_(renderType);

        // This stays false when no player qualifies, so the flush at the end is skipped on an
        // empty frame.
        boolean drewAny = false;

        for (AbstractClientPlayer other : mc.f_91073_.m_6907_()) {
            if (!holdsExtractor(other)) continue;

            // Each axis blends the f_19790_/f_19791_/f_19792_ field with the current coordinate by
            // partialTick, so the panel follows the player between ticks.
            double px = Mth.m_14139_(partialTick, other.f_19790_, other.m_20185_());
            double py = Mth.m_14139_(partialTick, other.f_19791_, other.m_20186_());
            double pz = Mth.m_14139_(partialTick, other.f_19792_, other.m_20189_());
            float yaw = Mth.m_14189_(partialTick, other.f_20884_, other.f_20883_);
            double yawRad = Math.toRadians(yaw);

            // 身后悬浮：沿玩家面朝反方向, 面片底边与脚部平齐
            double mx = px + Math.sin(yawRad) * BEHIND_DISTANCE;
            // drawQuad centres the panel on the origin, so lifting the centre by half the height
            // puts the bottom edge at the feet: 8 × 0.5 = 4, so the panel spans py to py + 8. With
            // yaw 0, sin = 0 and cos = 1, so the centre lands at (px, _, pz − 3).
            double my = py + MACHINE_HEIGHT * 0.5;
            double mz = pz - Math.cos(yawRad) * BEHIND_DISTANCE;

            poseStack.m_85836_();
            // Offsets are taken relative to camPos, the same camera-relative frame the facing math
            // below uses.
            poseStack.m_85837_(mx - camPos.f_82479_, my - camPos.f_82480_, mz - camPos.f_82481_);

            // 让平面朝向摄影机
            double dx = camPos.f_82479_ - mx;
            double dz = camPos.f_82481_ - mz;
            // atan2(dx, dz) is the heading from the panel to the camera in the XZ plane. A camera
            // straight along +z gives 0°, and a camera along +x gives 90°. Only yaw is applied, so
            // the panel stays upright.
            float faceYaw = (float) Math.toDegrees(Math.atan2(dx, dz));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(faceYaw));

            // Light is sampled for the player entity, not for the panel's own position three
            // blocks away.
            int light = mc.m_91290_().m_114394_(other, partialTick);
            drawQuad(vc, poseStack.m_85850_(), MACHINE_WIDTH, MACHINE_HEIGHT, light);
            poseStack.m_85849_();
            drewAny = true;
        }

        // Only this render type is flushed, and only once, after all panels are queued.
        if (drewAny) buffers.m_109912_(renderType);
    }

    /**
     * Only the two stacks returned by m_21205_ and m_21206_ are checked; a match in either is
     * enough.
     */
    private static boolean holdsExtractor(Player p) {
        return p.m_21205_().m_41720_() instanceof DeterminationExtractorItem
                || p.m_21206_().m_41720_() instanceof DeterminationExtractorItem;
    }

    /**
     * The quad lies in the z = 0 plane, centred on the origin, with corners ordered bottom-left,
     * bottom-right, top-right, top-left. v = 1 sits at the bottom so the texture is upright. For w
     * ≈ 5.67, x runs from about −2.83 to 2.83.
     */
    private static void drawQuad(VertexConsumer vc, PoseStack.Pose pose,
                                 float w, float h, int light) {
        float x1 = -w * 0.5f;
        float x2 =  w * 0.5f;
        float y1 = -h * 0.5f;
        float y2 =  h * 0.5f;
        ExtractorBackRenderer.vertex(vc, pose, x1, y1, 0f, 0f, 1f, light);
        ExtractorBackRenderer.vertex(vc, pose, x2, y1, 0f, 1f, 1f, light);
        ExtractorBackRenderer.vertex(vc, pose, x2, y2, 0f, 1f, 0f, light);
        ExtractorBackRenderer.vertex(vc, pose, x1, y2, 0f, 0f, 0f, light);
    }

    /**
     * Colour is full white with alpha 255, so the texture shows untinted. Every vertex carries the
     * same normal (0, 0, 1) together with the pose's m_252943_() matrix.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int light) {
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), 0f, 0f, 1f)
                .m_5752_();
    }
}
