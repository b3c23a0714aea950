// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientReloadListenersEvent.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mods add listeners told when client resources (re)load. */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener reloadListener) { listeners.add(reloadListener); }

    /** Stand-in's own: the listeners registered. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
