/*
 * Player render layer that, while the FENGYUN effect is present, draws fengyun_eyes.png over the
 * head part of the parent model. It shows only on alternating three-tick windows.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 凤云状态下，玩家头部叠加闪烁的发光眼睛贴图：
 * - 直接用玩家模型头部方块的几何与 UV 渲染 fengyun_eyes.png；
 * - 以 (entity.tickCount/3) 的奇偶控制显隐，每 3 tick 切换一次。
 */
@OnlyIn(Dist.CLIENT)
public class FengyunEyeLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation EYES = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/entity/fengyun_eyes.png");

    public FengyunEyeLayer(RenderLayerParent<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // A null result from m_21124_ means the effect is absent, so nothing is drawn.
        if (entity.m_21124_(ModEffects.FENGYUN.get()) == null) return;
        // 闪烁：每 3 tick 切换一次显隐
        if (((entity.f_19797_ / 3) & 1) != 0) return;

        // The head part is rendered with the fixed light value 0xF00000 rather than packedLight,
        // so the eyes' brightness does not come from the light passed to this layer.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(EYES));
        // 直接调用 head cube 的渲染，保持原版 head 的几何形状
        this.m_117386_().f_102808_.m_104301_(poseStack, vc, 0xF00000, OverlayTexture.f_118083_);
    }
}
