/*
 * Player render layer that draws the parent model a second time when GG_FELL or MCD_RAGE is
 * active. The copy is tinted red and scaled up slightly so it wraps the normal model.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 让「GG Fell」或 MCD 愤怒状态下的玩家渲染为红色的二次渲染层。
 * 重新渲染父模型, 复用原玩家当前的 PlayerModel 姿态, 但用红色 tint
 * 并微微放大 (1.02×)。
 */
@OnlyIn(Dist.CLIENT)
public class GGFellRedLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public GGFellRedLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // The layer returns early unless at least one of the two effects is present.
        if (entity.m_21124_(ModEffects.GG_FELL.get()) == null
                && entity.m_21124_(ModEffects.MCD_RAGE.get()) == null) return;
        // MCD 愤怒态用更深的暗红; 普通「GG Fell」保持鲜红
        boolean rage = entity.m_21124_(ModEffects.MCD_RAGE.get()) != null;
        // These are the colour multipliers passed at the render call below. When rage is on, green
        // and blue drop to 0.15 instead of 0.25, so MCD_RAGE wins when both effects are active.
        float r = 1.00f;
        float g = rage ? 0.15f : 0.25f;
        float b = rage ? 0.15f : 0.25f;

        // The scale is applied inside the m_85836_/m_85849_ pair, so the 1.02 factor does not
        // reach layers rendered after this one.
        poseStack.m_85836_();
        // 微微放大 1.02×, 叠在原模型外层
        poseStack.m_85841_(1.02f, 1.02f, 1.02f);

        // The texture comes from the entity's m_108560_(), drawn with render type m_110458_.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(entity.m_108560_()));
        this.m_117386_().m_7695_(poseStack, vc, packedLight,
                OverlayTexture.f_118083_, r, g, b, 1.0f);

        poseStack.m_85849_();
    }
}
