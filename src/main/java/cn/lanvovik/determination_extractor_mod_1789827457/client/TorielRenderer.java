/*
 * Renders the Toriel mob with the slim-arm player model and a fixed texture, enlarged to 1.25
 * times normal size.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TorielRenderer extends HumanoidMobRenderer<TorielEntity, PlayerModel<TorielEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/toriel.png");

    public TorielRenderer(EntityRendererProvider.Context ctx) {
        // The true flag selects slim arms, matching the slim layer; 0.5 is the shadow radius,
        // which the scale hook below does not enlarge.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    protected void m_7546_(TorielEntity entity, PoseStack poseStack, float partialTick) {
        // The superclass calls this hook before drawing the model, so a 1.25 factor grows the
        // model, and for example a 2-block-tall figure becomes 2.5 blocks.
        float s = 1.25f;
        poseStack.m_85841_(s, s, s); // 放大到 1.25 倍
    }

    @Override
    public ResourceLocation m_5478_(TorielEntity entity) {
        return TEXTURE;
    }
}
