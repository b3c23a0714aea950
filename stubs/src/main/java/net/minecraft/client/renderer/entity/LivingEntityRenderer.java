// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Draws a living entity the way the game orders it: Forge's RenderLivingEvent.Pre (cancel skips it), the scale hook,
 * the model posed and drawn with its render type, the layers, the name tag, then RenderLivingEvent.Post.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.shadowRadius = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    /** getModel */
    @Override
    public M m_7200_() { return f_115290_; }

    /** scale: hook for sizing the entity before it is drawn */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}

    /** getRenderType: the model's type over the texture; null draws no body */
    @Nullable
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return bodyVisible ? f_115290_.m_103119_(m_5478_(entity)) : null;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer,
                        int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffer, packedLight)))
            return;
        M model = m_7200_();
        float age = entity.f_19797_ + partialTick;
        pose.m_85836_();
        pose.m_85841_(-1f, -1f, 1f);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0f, -1.501f, 0f);
        model.m_6839_(entity, 0f, 0f, partialTick);
        model.m_6973_(entity, 0f, 0f, age, 0f, 0f);
        RenderType type = m_7225_(entity, !entity.m_20145_(), false, false);
        if (type != null)
            model.m_7695_(pose, buffer.m_6299_(type), packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        for (RenderLayer<T, M> layer : layers)
            layer.m_6494_(pose, buffer, packedLight, entity, 0f, 0f, partialTick, age, 0f, 0f);
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffer, packedLight));
    }
}
