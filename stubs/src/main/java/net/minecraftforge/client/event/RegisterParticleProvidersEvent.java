// Stand-in for Forge's net.minecraftforge.client.event.RegisterParticleProvidersEvent.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mods bind their particle types to providers. */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    /** The provider is made from the sprite set loaded for the type. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                              ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
    }

    /** Stand-in's own: the registrations, by particle type. */
    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> getSpriteSets() {
        return Collections.unmodifiableMap(spriteSets);
    }
}
