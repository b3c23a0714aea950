// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on the mod bus once per registry; DeferredRegisters fill their registry from it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.getRegistryKey(); }

    public IForgeRegistry<?> getForgeRegistry() { return registry; }

    /** Used by the stand-in's loader: one event per known registry, in ForgeRegistries order. */
    public static void fireAll(IEventBus modBus) {
        for (IForgeRegistry<?> registry : ForgeRegistries.all().toArray(new IForgeRegistry<?>[0]))
            modBus.post(new RegisterEvent(registry));
    }
}
