/*
 * Draws Asgore with a player-layout humanoid model and one fixed texture. The model is scaled each
 * frame by a value read from config.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client renderer for AsgoreEntity.
 *
 * A standard {@link HumanoidMobRenderer} + {@link PlayerModel} (player skin layout),
 * scaled by the configured Asgore scale.
 */
@OnlyIn(Dist.CLIENT)
public class AsgoreRenderer extends HumanoidMobRenderer<AsgoreEntity, PlayerModel<AsgoreEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("determination_extractor_mod_1789827457", "textures/entity/asgore.png");

    public AsgoreRenderer(EntityRendererProvider.Context context) {
        // The true flag builds the model with slim arms, and 0.9f is the shadow radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.9f);
    }

    @Override
    protected void m_7546_(AsgoreEntity entity, PoseStack poseStack, float partialTick) {
        // Runtime-configurable scale.
        float s = ModConfig.asgoreScale();
        // The scale is read every frame, so a config change shows at once. It is applied uniformly
        // on all three axes; for example, s = 2 doubles width and height.
        poseStack.m_85841_(s, s, s);
    }

    @Override
    public ResourceLocation m_5478_(AsgoreEntity entity) {
        // Every Asgore uses this texture whatever its state.
        return TEXTURE;
    }
}
