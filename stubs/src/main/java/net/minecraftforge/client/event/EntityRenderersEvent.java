// Stand-in for Forge's net.minecraftforge.client.event.EntityRenderersEvent.
package net.minecraftforge.client.event;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod-bus events that set up entity renderers. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Each entity type gets its renderer factory; the dispatcher makes and keeps the renderer. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            dispatcher.register(entityType, provider);
        }
    }

    /** Layers may be added to the made renderers, the player renderers by skin model. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, EntityRenderer<? extends AbstractClientPlayer>> skinMap;
        private final EntityModelSet modelSet;

        public AddLayers(Map<String, EntityRenderer<? extends AbstractClientPlayer>> skinMap, EntityModelSet modelSet) {
            this.skinMap = skinMap;
            this.modelSet = modelSet;
        }

        /** The player renderer of a skin model ("default" or "slim"), or null. */
        @Nullable
        public EntityRenderer<? extends AbstractClientPlayer> getSkin(String skinName) { return skinMap.get(skinName); }

        public EntityModelSet getEntityModels() { return modelSet; }
    }
}
