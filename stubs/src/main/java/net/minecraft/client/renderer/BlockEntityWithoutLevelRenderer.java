// Stand-in for Minecraft's net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws items with a custom (block-entity style) renderer; the base draws nothing. */
public class BlockEntityWithoutLevelRenderer implements ResourceManagerReloadListener {
    /**
     * Drops both arguments, which Minecraft's renderer keeps.
     */
    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {}

    /**
     * Ignores reloads; Minecraft's rebakes its shield and trident models.
     */
    @Override
    public void m_6213_(ResourceManager resourceManager) {}

    /** renderByItem */
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose, MultiBufferSource buffer,
                          int packedLight, int packedOverlay) {}
}
