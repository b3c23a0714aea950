// Stand-in for Forge's net.minecraftforge.registries.RegistryObject.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Empty until its DeferredRegister handles the RegisterEvent of its registry. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /**
     * Forge looks its id up in the registry; here only its DeferredRegister binds it.
     */
    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() { return id; }

    public boolean isPresent() { return value != null; }

    public Optional<Holder<T>> getHolder() {
        return value == null ? Optional.empty() : Optional.of(Holder.m_205709_(value));
    }
}
