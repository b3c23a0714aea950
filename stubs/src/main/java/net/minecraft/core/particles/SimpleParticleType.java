// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    SimpleParticleType(boolean overrideLimiter, String name) { super(overrideLimiter, name); }

    @Override public SimpleParticleType m_6012_() { return this; }
}
