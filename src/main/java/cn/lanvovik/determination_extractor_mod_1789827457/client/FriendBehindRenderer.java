/*
 * Draws a dark, camera-facing panel of friend.png behind two kinds of entity: SansBossEntity
 * instances in friend form, and players wearing FRIEND_INSIDE through CuriosCompat. It runs at the
 * AFTER_ENTITIES render stage. The loop computes a back position from each entity's look vector
 * and feet position, then turns the pose toward the camera. It draws through drawQuad and vertex,
 * and flushes the buffer per entity.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 在 Curios 中佩戴 FRIEND_INSIDE 的玩家，以及处于友好形态的 SansBossEntity，
 * 身后渲染一张暗色的 friend 贴图面片。
 *
 * <p>位置：沿实体视线反方向 0.9 格、脚部上方 1 格，面片始终水平朝向摄像机。</p>
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class FriendBehindRenderer {

    private FriendBehindRenderer() {}

    private static final ResourceLocation FRIEND = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/entity/friend.png");
    /**
     * The panel height is derived from this ratio: 1.6 × 24/28 ≈ 1.37 blocks.
     */
    private static final float FRAME_ASPECT = 24f / 28f;
    /** 所有像素的 RGB 强度 (alpha = 255)；40 ≈ 16% 强度。 */
    private static final int DARK_TINT = 40;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage; restricting it to AFTER_ENTITIES keeps one panel per
        // entity per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        float tn = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Every entity from m_104735_ is tested, so non-player, non-Sans entities are skipped by
        // the check below.
        for (var entity : mc.f_91073_.m_104735_()) {
            // 友好形态的 Sans 或佩戴饰品的玩家才渲染
            boolean friendForm = entity instanceof SansBossEntity s && s.isFriendForm()
                    || entity instanceof Player p && isCharmWorn(p);
            // && binds tighter than ||, so the test reads (Sans and isFriendForm) or (Player and
            // charm worn). An entity matching neither is skipped.
            if (!friendForm) continue;

            // The render type and consumer are fetched for each qualifying entity and flushed at
            // the end of its iteration.
            RenderType rt = RenderType.m_110473_(FRIEND);
            VertexConsumer vc = buffers.m_6299_(rt);

            // 身后: 沿视线的反方向挪 0.9 格, 脚部上方 1 格
            Vec3 look = entity.m_20154_();
            Vec3 feet = entity.m_20182_();
            // The panel sits at feet minus 0.9 × look, raised 1 block. With look (0, 0, 1) and
            // feet (10, 64, 5) it lands at (10, 65, 4.1). Because the whole look vector is used,
            // pitching up or down also shifts the panel vertically. The position is read without
            // partialTick blending.
            Vec3 backPos = feet.m_82546_(look.m_82490_(0.9)).m_82520_(0, 1.0, 0);

            // Panel size is fixed for every entity, regardless of the entity's own size.
            float worldWidth = 1.6f;
            float worldHeight = worldWidth * FRAME_ASPECT;
            // Light is sampled at the entity, not at the panel position.
            int light = mc.m_91290_().m_114394_(entity, tn);

            pose.m_85836_();
            // Translating by backPos minus the camera position makes the offset camera-relative.
            pose.m_85837_(backPos.f_82479_ - cam.f_82479_, backPos.f_82480_ - cam.f_82480_,
                    backPos.f_82481_ - cam.f_82481_);
            double dx = cam.f_82479_ - backPos.f_82479_;
            double dz = cam.f_82481_ - backPos.f_82481_;
            // atan2(dx, dz) is the XZ heading to the camera: 0° when the camera lies along +z, 90°
            // along +x. Only yaw is applied, so the panel stays vertical.
            float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            drawQuad(vc, pose.m_85850_(), worldWidth, worldHeight, light);
            pose.m_85849_();

            // Flushing inside the loop sends each entity's panel before the next one is queued.
            buffers.m_109912_(rt);
        }
    }

    /** 玩家是否在 Curios 中佩戴了 FRIEND_INSIDE。 */
    private static boolean isCharmWorn(Player player) {
        // The check is delegated entirely to CuriosCompat.isEquipped with the FRIEND_INSIDE item.
        return CuriosCompat.isEquipped(player, ModItems.FRIEND_INSIDE.get());
    }

    /** 在 pose 空间画一张 +z 朝向的 quad (宽 width、高 height)。 */
    private static void drawQuad(VertexConsumer vc, PoseStack.Pose pose,
                                 float w, float h, int light) {
        // Centred on the origin: for w = 1.6, x spans −0.8 to 0.8.
        float x1 = -w * 0.5f, x2 = w * 0.5f;
        float y1 = -h * 0.5f, y2 = h * 0.5f;
        vertex(vc, pose, x1, y1, 0, 0f, 1f, light);
        vertex(vc, pose, x2, y1, 0, 1f, 1f, light);
        vertex(vc, pose, x2, y2, 0, 1f, 0f, light);
        vertex(vc, pose, x1, y2, 0, 0f, 0f, light);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int light) {
        // 全图统一固定 RGB，alpha=255，由纹理自身决定哪些像素透明
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(DARK_TINT, DARK_TINT, DARK_TINT, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), 0f, 0f, 1f)
                .m_5752_();
    }
}
