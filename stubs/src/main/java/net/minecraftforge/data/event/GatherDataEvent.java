// Stand-in for Forge's net.minecraftforge.data.event.GatherDataEvent.
package net.minecraftforge.data.event;

import net.minecraft.data.DataGenerator;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on the mod bus when data generation runs. */
public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;
    private final boolean includeServer;

    public GatherDataEvent(DataGenerator generator, boolean includeServer) {
        this.generator = generator;
        this.includeServer = includeServer;
    }

    public DataGenerator getGenerator() { return generator; }

    public boolean includeServer() { return includeServer; }
}
