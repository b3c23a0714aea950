/*
 * Renders a decoy entity with its owner's skin and arm shape. Two player models are built at
 * construction. Before each draw, the render method sets the base class's f_115290_ field to the
 * slim or the wide model and then delegates, and m_7200_ returns whichever model is current. The
 * arm check and the texture lookup resolve the owner UUID in the same way against the decoy's
 * level.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.SpUlbDecoyEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 诱饵按主人的皮肤渲染：主人是 slim 体格就换细手臂模型，否则用宽手臂模型；
 * 找不到主人时回落到默认皮肤。
 */
@OnlyIn(Dist.CLIENT)
public class SpUlbDecoyRenderer extends HumanoidMobRenderer<SpUlbDecoyEntity, PlayerModel<SpUlbDecoyEntity>> {

    /**
     * The skin returned when the owner cannot be resolved to a client player.
     */
    private static final ResourceLocation FALLBACK = DefaultPlayerSkin.m_118626_();

    private final PlayerModel<SpUlbDecoyEntity> wideModel;
    private final PlayerModel<SpUlbDecoyEntity> slimModel;

    public SpUlbDecoyRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        // The wide model that the base class built is kept here, so both models survive the
        // swapping on each frame.
        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(SpUlbDecoyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 按主人皮肤的体格切换模型
        this.f_115290_ = isSlim(entity) ? slimModel : wideModel;
        // The swap must happen before this call; afterwards the field keeps the last choice until
        // the next frame.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public PlayerModel<SpUlbDecoyEntity> m_7200_() {
        // Returns the model currently in the field, which is whatever m_7392_ last chose.
        return this.f_115290_;
    }

    /**
     * Returns true only when the owner resolves to a client player whose model name is "slim".
     */
    private boolean isSlim(SpUlbDecoyEntity entity) {
        UUID owner = entity.getOwnerUUID();
        if (owner != null) {
            // If no player with this UUID is found, or it is not a client player, the instanceof
            // check fails and control falls through to false.
            Player player = entity.m_9236_().m_46003_(owner);
            if (player instanceof AbstractClientPlayer acp) {
                // Any value other than "slim", including null, counts as wide.
                return "slim".equals(acp.m_108564_());
            }
        }
        return false;
    }

    @Override
    public ResourceLocation m_5478_(SpUlbDecoyEntity entity) {
        UUID owner = entity.getOwnerUUID();
        if (owner != null) {
            Player player = entity.m_9236_().m_46003_(owner);
            if (player instanceof AbstractClientPlayer acp) {
                return acp.m_108560_();
            }
        }
        // Reached for a null owner or an unresolved player, which isSlim renders with the wide
        // model.
        return FALLBACK;
    }
}
