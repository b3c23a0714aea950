// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes an entity renderer from the renderer context (usually a constructor reference). */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> create(Context context);

    /** What a renderer may take while it is made: the dispatcher, the item renderer and the model layers. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final EntityModelSet modelSet;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.modelSet = modelSet;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() { return entityRenderDispatcher; }

        /** getItemRenderer */
        public ItemRenderer m_174025_() { return itemRenderer; }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); }
    }
}
