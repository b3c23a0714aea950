// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Every registry, by registry name, in the order RegisterEvent is fired for them (sounds, effects,
 * particles, blocks, entity types, items). Registries the mod names only by a vanilla key (creative tabs) are made on first use.
 */
public class ForgeRegistries {
    private static final Map<ResourceLocation, IForgeRegistry<?>> ALL = new LinkedHashMap<>();

    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make(Keys.MOB_EFFECTS);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make(Keys.PARTICLE_TYPES);
    public static final IForgeRegistry<Block> BLOCKS = make(Keys.BLOCKS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<Item> ITEMS = make(Keys.ITEMS);

    static {
        // EntityType, MobEffects and Items register their vanilla constants here from their own static
        // initializers; touching them makes lookups by id see those before anything else loads them.
        Object vanillaTypes = EntityType.f_20532_;
        Object vanillaEffects = MobEffects.f_19596_;
        Object vanillaItems = Items.f_41852_;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = key("particle_type");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.m_135788_(new ResourceLocation(name));
        }
    }

    private static <T> IForgeRegistry<T> make(ResourceKey<Registry<T>> key) {
        IForgeRegistry<T> registry = new ForgeRegistry<>(key);
        ALL.put(key.m_135782_(), registry);
        return registry;
    }

    /** The registry with this key's name, made empty if none exists yet. */
    @SuppressWarnings("unchecked")
    static synchronized <T> IForgeRegistry<T> get(ResourceKey<? extends Registry<T>> key) {
        IForgeRegistry<?> found = ALL.get(key.m_135782_());
        return found != null ? (IForgeRegistry<T>) found : make((ResourceKey<Registry<T>>) key);
    }

    static Collection<IForgeRegistry<?>> all() { return Collections.unmodifiableCollection(ALL.values()); }
}
