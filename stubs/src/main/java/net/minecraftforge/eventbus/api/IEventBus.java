// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its instance @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    void unregister(Object target);

    /** The event type is taken from the listener itself (see EventBus). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener);

    /** Returns true if the event was cancelled. */
    boolean post(Event event);
}
