// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod-bus events that register tint handlers. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Item tints: each item gets its colour handler. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike item : items) colors.put(item.m_5456_(), itemColor);
        }

        /** Stand-in's own: the handlers registered, by item. */
        public Map<net.minecraft.world.item.Item, ItemColor> getColors() { return Collections.unmodifiableMap(colors); }
    }
}
