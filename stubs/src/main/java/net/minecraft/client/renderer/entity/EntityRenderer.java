// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/** Draws an entity. The base asks Forge about the name tag and records the tag it would draw. */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    protected float shadowRadius;
    /** Stand-in's own: the name tag drawn by the last render, or null. */
    public Component lastNameTag;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.m_174022_(); }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer,
                        int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), this, pose, buffer, packedLight,
                partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        lastNameTag = event.getResult() == Event.Result.DENY ? null : event.getContent();
    }
}
