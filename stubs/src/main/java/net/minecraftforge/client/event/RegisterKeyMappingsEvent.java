// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) { keyMappings.add(key); }

    /** Stand-in's own: the mappings registered. */
    public List<KeyMapping> getKeyMappings() { return Collections.unmodifiableList(keyMappings); }
}
