package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the Blue Pickup with its Geckolib model, scaled by the entity's render scale (its width
 * against the width the model was authored at).
 */
@OnlyIn(Dist.CLIENT)
public class BluePickupRenderer extends GeoEntityRenderer<BluePickupEntity> {

    public BluePickupRenderer(EntityRendererProvider.Context context) {
        super(context, new BluePickupModel());
    }

    @Override
    public void m_7392_(BluePickupEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Paired with the m_85849_ below, so the scale stays limited to this entity.
        poseStack.m_85836_();
        float s = entity.getRenderScale();
        poseStack.m_85841_(s, s, s);
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
