// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Collects suppliers by name; when the mod bus fires its registry's RegisterEvent, builds and registers them. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.get(key), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.putIfAbsent((RegistryObject<T>) ro, sup) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return ro;
    }

    public void register(IEventBus bus) {
        // Only RegisterEvent is listened for here. Forge's DeferredRegister also listens for
        // NewRegistryEvent, which it uses to create custom registries.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        // Matches by registry instance, where Forge matches by registry key; that works here
        // because ForgeRegistries.get keeps one registry per name.
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        entries.forEach((ro, sup) -> {
            T value = sup.get();
            registry.register(ro.getId(), value);
            ro.bind(value);
        });
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }
}
