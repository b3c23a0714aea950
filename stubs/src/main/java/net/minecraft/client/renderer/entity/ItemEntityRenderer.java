// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemEntityRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;

/** Draws a dropped item. */
public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    /**
     * Never draws the item, unlike Minecraft's; only name-tag handling.
     */
    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.15f;
    }

    @Override
    public ResourceLocation m_5478_(ItemEntity entity) { return TextureAtlas.f_118259_; }
}
