/*
 * Player render layer that, while HELL_CRUSH is active, draws the vanilla netherite helmet texture
 * on the head. It uses a separate armour model whose pose is copied from the parent player model
 * on each call.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 地狱碾压状态下，玩家头部渲染原版下界合金头盔的视觉外观。
 */
public class HellCrushHelmetLayer extends RenderLayer<AbstractClientPlayer,
        PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation NETHERITE_HELMET =
            new ResourceLocation("minecraft", "textures/models/armor/netherite_layer_1.png");

    /**
     * The armour model is built once in the constructor from layer f_171165_. Its state is
     * overwritten on every render call before use.
     */
    private final HumanoidArmorModel<AbstractClientPlayer> armorModel;

    public HellCrushHelmetLayer(RenderLayerParent<AbstractClientPlayer,
                                PlayerModel<AbstractClientPlayer>> parent,
                                EntityModelSet models) {
        super(parent);
        this.armorModel = new HumanoidArmorModel<>(models.m_171103_(ModelLayers.f_171165_));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_21124_(ModEffects.HELL_CRUSH.get()) == null) return;

        // 复制玩家模型的姿态到盔甲模型，使盔甲跟随头部
        this.m_117386_().m_102872_(armorModel);
        // m_8009_(false) is applied to the whole armour model first. The next two lines then set
        // f_104207_ true on f_102808_ and f_102809_, so those two end with the flag on.
        armorModel.m_8009_(false);
        armorModel.f_102808_.f_104207_ = true;
        armorModel.f_102809_.f_104207_ = true;

        // Render type m_110431_ is used with the vanilla netherite layer-1 armour texture.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110431_(NETHERITE_HELMET));
        // Only f_102808_ is rendered, with the layer's packedLight, so the flag set on f_102809_
        // does not change the output here.
        armorModel.f_102808_.m_104301_(poseStack, vc, packedLight, OverlayTexture.f_118083_);
    }
}
