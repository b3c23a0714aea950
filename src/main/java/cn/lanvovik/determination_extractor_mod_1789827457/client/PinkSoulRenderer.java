/*
 * Renders the pink soul entity as a slim-armed humanoid mob with a fixed texture. It overrides the
 * render-type choice so the model is always drawn with RenderType.m_110473_ on that texture. The
 * texture getter and the render type share the one TEXTURE constant.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkSoulEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PinkSoulRenderer extends HumanoidMobRenderer<PinkSoulEntity, PlayerModel<PinkSoulEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/pink_soul.png");

    public PinkSoulRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    protected RenderType m_7225_(PinkSoulEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The visibility, translucency and glow flags are ignored, so every state of the entity
        // gets this same render type for TEXTURE.
        return RenderType.m_110473_(TEXTURE);
    }

    @Override
    public ResourceLocation m_5478_(PinkSoulEntity entity) {
        return TEXTURE;
    }
}
