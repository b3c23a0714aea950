// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** Holds only the provider-factory type Forge's registration takes. */
public class ParticleEngine {
    /** Makes a particle provider from the sprite set loaded for its type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private ParticleEngine() {}
}
