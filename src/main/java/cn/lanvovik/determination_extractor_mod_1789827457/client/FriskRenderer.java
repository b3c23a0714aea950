/*
 * Renders FriskEntity as a humanoid mob on a PlayerModel baked from ModelLayers.f_171162_, always
 * textured with frisk.png.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FriskRenderer extends HumanoidMobRenderer<FriskEntity, PlayerModel<FriskEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("determination_extractor_mod_1789827457",
                    "textures/entity/frisk.png");

    public FriskRenderer(EntityRendererProvider.Context ctx) {
        // The false argument selects the wide-arm player model, and 0.5f is the shadow radius
        // passed to the mob renderer.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false),
                0.5f);
    }

    @Override
    public ResourceLocation m_5478_(FriskEntity entity) {
        // The same texture is returned for every FriskEntity, whatever its state.
        return TEXTURE;
    }
}
