/*
 * Renders time-paradox clones with player models, and mirrors the owner's look when the owning
 * player can be found on this client. The renderer's model and texture are both chosen per entity
 * by looking up the owner UUID in the clone's level. The render method picks between two prebuilt
 * arm variants and stores the choice in the shared model field before delegating to the
 * superclass. m_7200_ then reports that same field, so callers see whichever variant was set last.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;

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
 * 分身渲染：若能在客户端找到主人玩家，则使用其皮肤与对应的宽/窄臂模型，
 * 否则退回默认皮肤。
 */
@OnlyIn(Dist.CLIENT)
public class TimeParadoxCloneRenderer
        extends HumanoidMobRenderer<TimeParadoxCloneEntity, PlayerModel<TimeParadoxCloneEntity>> {

    // 默认皮肤
    private static final ResourceLocation FALLBACK = DefaultPlayerSkin.m_118626_();

    // 宽/窄臂两套模型，按皮肤切换
    private final PlayerModel<TimeParadoxCloneEntity> wideModel;
    /**
     * Built from the slim-arm layer with the slim flag true; the wide model is the one handed to
     * the superclass.
     */
    private final PlayerModel<TimeParadoxCloneEntity> slimModel;

    public TimeParadoxCloneRenderer(EntityRendererProvider.Context ctx) {
        // The superclass starts with the wide-arm model (slim flag false) and a shadow radius of
        // 0.5.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(TimeParadoxCloneEntity entity, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        // One renderer instance serves every clone, so this must be reassigned on each call;
        // otherwise a slim owner's clone would leave the next clone drawn slim as well.
        this.f_115290_ = isSlim(entity) ? this.slimModel : this.wideModel;
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    @Override
    public PlayerModel<TimeParadoxCloneEntity> m_7200_() {
        return this.f_115290_;
    }

    /**
     * Returns true only when the owner UUID is set, that player is loaded in the clone's level as
     * a client player, and its model name equals "slim"; a missing owner or any other case gives
     * the wide model.
     */
    private boolean isSlim(TimeParadoxCloneEntity entity) {
        java.util.UUID owner = entity.getOwnerUUID();
        if (owner != null) {
            net.minecraft.world.entity.player.Player p = entity.m_9236_().m_46003_(owner);
            if (p instanceof AbstractClientPlayer ac) {
                return "slim".equals(ac.m_108564_());
            }
        }
        return false;
    }

    /**
     * Uses the same owner lookup as isSlim, so texture and arm shape agree; if the owner is absent
     * or not a client player, the default skin is used.
     */
    @Override
    public ResourceLocation m_5478_(TimeParadoxCloneEntity entity) {
        java.util.UUID owner = entity.getOwnerUUID();
        if (owner != null) {
            net.minecraft.world.entity.player.Player p = entity.m_9236_().m_46003_(owner);
            if (p instanceof AbstractClientPlayer ac) {
                return ac.m_108560_();
            }
        }
        return FALLBACK;
    }
}
