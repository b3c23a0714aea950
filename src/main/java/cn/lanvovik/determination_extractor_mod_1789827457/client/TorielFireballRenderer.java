/*
 * Draws the fireball as one textured square that always turns to face the camera. Giant fireballs
 * are scaled up to a much larger square. The render method sets up scale and orientation on the
 * pose stack. It then hands the resulting pose to quad, which emits the four vertices.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielFireballEntity;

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

@OnlyIn(Dist.CLIENT)
public class TorielFireballRenderer extends EntityRenderer<TorielFireballEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/firebullet.png");

    public TorielFireballRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(TorielFireballEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(TorielFireballEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The push here and the pop at the end keep the scale and rotations from leaking into
        // whatever is drawn after this entity.
        poseStack.m_85836_();
        // quad spans -1..1, so the drawn square is 2 × scale blocks wide: 3.2 for a normal
        // fireball and 11 for a giant one.
        float scale = entity.isGiant() ? 5.5f : 1.6f;
        poseStack.m_85841_(scale, scale, scale);
        // Applies the dispatcher's camera orientation so the flat quad turns toward the viewer
        // wherever they stand.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The extra half-turn flips the quad so its textured front, rather than its back, faces
        // the camera.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        quad(vertexConsumer, pose, packedLight, 1.0f);
        poseStack.m_85849_();
    }

    private static void quad(VertexConsumer vertexConsumer, PoseStack.Pose pose, int packedLight, float s) {
        // Corners go counterclockwise from bottom-left, with v = 1 at the bottom and v = 0 at the
        // top so the image is upright. Each vertex gets opaque white color, no overlay tint, the
        // given light and a normal along +z.
        vertexConsumer.m_252986_(pose.m_252922_(), -s, -s, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
        vertexConsumer.m_252986_(pose.m_252922_(), s, -s, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
        vertexConsumer.m_252986_(pose.m_252922_(), s, s, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
        vertexConsumer.m_252986_(pose.m_252922_(), -s, s, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
    }
}
