// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    final String name; // vanilla constants only; registered types are named by their registry

    protected ParticleType(boolean overrideLimiter) { this(overrideLimiter, null); }

    ParticleType(boolean overrideLimiter, String name) { this.overrideLimiter = overrideLimiter; this.name = name; }

    @Override public String toString() { return name != null ? "minecraft:" + name : super.toString(); }
}
