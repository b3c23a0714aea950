/*
 * Sets up a deferred registry for particle types under the mod's namespace, holding a single
 * simple particle entry that is created once register has been given an event bus.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "determination_extractor_mod_1789827457");

    public static final RegistryObject<SimpleParticleType> GASTER_BLASTER =
            PARTICLE_TYPES.register("gaster_blaster", () -> new SimpleParticleType(false));

    /**
     * Hooks the register onto the bus; GASTER_BLASTER cannot be resolved with get() before that
     * bus has run its registry event.
     */
    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
