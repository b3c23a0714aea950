package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client renderer for CharaBossEntity.
 *
 * Uses a standard {@link HumanoidMobRenderer} + {@link PlayerModel} (player skin layout)
 * so the Chara model is the classic player shape with a boss texture.
 */
@OnlyIn(Dist.CLIENT)
public class CharaRenderer extends HumanoidMobRenderer<CharaBossEntity, PlayerModel<CharaBossEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/chara.png");

    public CharaRenderer(EntityRendererProvider.Context context) {
        // The 0.5f shadow radius here differs from Asgore's 0.9f. Every Chara entity shares one
        // texture.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(CharaBossEntity entity) {
        return TEXTURE;
    }
}
