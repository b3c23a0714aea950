// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ThrownItemRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws a thrown projectile as its item. */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(T entity) { return TextureAtlas.f_118259_; }
}
