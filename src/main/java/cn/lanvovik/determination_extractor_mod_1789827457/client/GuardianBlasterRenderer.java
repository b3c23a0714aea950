/*
 * Renders GuardianBlasterEntity as a single square billboard of gaster_blaster.png. The colour is
 * orange or blue depending on the entity's variant. m_7392_ orients the pose to the camera, builds
 * four vertices with the packed colour, then hands off to the base renderer.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class GuardianBlasterRenderer extends EntityRenderer<GuardianBlasterEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/particle/gaster_blaster.png");

    /**
     * Colours are packed ARGB; vertex unpacks them into separate channels.
     */
    private static final int ORANGE = 0xFFFF8C33; // #FF8C33
    private static final int BLUE   = 0xFF5599FF; // #5599FF

    public GuardianBlasterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(GuardianBlasterEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GuardianBlasterEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // 始终朝向摄像机，同时绕 Y 轴翻转 180°
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180));

        // size is a half-extent, so the quad spans 2.6 × 2.6 blocks around the entity origin.
        float size = 1.3F;
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Only variant 1 is blue; every other value, including 0, is orange.
        int col = (entity.getVariant() == 1) ? BLUE : ORANGE;

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEXTURE));

        // 四个顶点：左下、右下、右上、左上
        vertex(vc, pose, -size, -size, 0.0F, 0.0F, 1.0F, packedLight, col);
        vertex(vc, pose,  size, -size, 0.0F, 1.0F, 1.0F, packedLight, col);
        vertex(vc, pose,  size,  size, 0.0F, 1.0F, 0.0F, packedLight, col);
        vertex(vc, pose, -size,  size, 0.0F, 0.0F, 0.0F, packedLight, col);

        // The base renderer is called after the pose is restored, so it does not inherit the
        // camera-facing rotation.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose,
                               float x, float y, float z,
                               float u, float v, int packedLight, int col) {
        // Bytes are read from high to low: BLUE 0xFF5599FF gives a = 255, r = 85, g = 153, b =
        // 255.
        int a = (col >> 24) & 0xFF;
        int r = (col >> 16) & 0xFF;
        int g = (col >>  8) & 0xFF;
        int b =  col        & 0xFF;
        // Unlike the other panels, the normal (0, 0, 1) is passed as raw values without a normal
        // matrix.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0, 0, 1)
                .m_5752_();
    }
}
