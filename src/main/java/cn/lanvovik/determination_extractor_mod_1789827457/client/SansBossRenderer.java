/*
 * Renders the Sans boss as a humanoid mob with a wide-armed player model baked from the
 * ModelLayers.f_171162_ layer, a 0.5 shadow radius and one fixed texture. The texture getter
 * returns that texture for every entity.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SansBossRenderer extends HumanoidMobRenderer<SansBossEntity, PlayerModel<SansBossEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/sans.png");

    public SansBossRenderer(EntityRendererProvider.Context context) {
        // The false flag, together with the f_171162_ layer, gives wide arms, unlike the
        // slim-armed renderers.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(SansBossEntity entity) {
        return TEXTURE;
    }
}
