/*
 * Renders the Papyrus entity as a humanoid mob. It uses a player model with slim arms (the true
 * flag), baked from the ModelLayers.f_171166_ layer, a 0.5 shadow radius and one fixed texture.
 * The texture getter ignores the entity and always returns the same resource.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PapyrusRenderer extends HumanoidMobRenderer<PapyrusEntity, PlayerModel<PapyrusEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/papyrus.png");

    public PapyrusRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(PapyrusEntity entity) {
        return TEXTURE;
    }
}
