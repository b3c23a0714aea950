// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Quaternionf;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer of each entity type (players by skin model), the camera's orientation, light lookups. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final ItemRenderer itemRenderer;
    private final EntityModelSet modelSet;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet modelSet) {
        this.itemRenderer = itemRenderer;
        this.modelSet = modelSet;
    }

    /** Stand-in's own: the context renderers are made with. */
    public EntityRendererProvider.Context context() { return new EntityRendererProvider.Context(this, itemRenderer, modelSet); }

    /** Stand-in's own: makes and keeps the renderer of an entity type. */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        EntityRenderer<T> renderer = provider.create(context());
        renderers.put(type, renderer);
        return renderer;
    }

    /** Stand-in's own: the renderer made for an entity type, or null. */
    @Nullable
    public EntityRenderer<?> rendererOf(EntityType<?> type) { return renderers.get(type); }

    /** Stand-in's own: the player renderer of a skin model ("default" or "slim"). */
    public void registerSkin(String modelName, EntityRenderer<? extends AbstractClientPlayer> renderer) {
        playerRenderers.put(modelName, renderer);
    }

    /** Stand-in's own: the player renderers by skin model. */
    public Map<String, EntityRenderer<? extends AbstractClientPlayer>> skins() { return playerRenderers; }

    /** getRenderer: a player's by skin model, anything else's by type; null if none was registered */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<?> r = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() { return cameraOrientation; }

    /** getPackedLightCoords: full block and sky light here */
    public <E extends Entity> int m_114394_(E entity, float partialTick) { return 15 << 20 | 15 << 4; }
}
